package app.checkitems.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

public class RecordViewHolder extends RecyclerView.ViewHolder{
  public TextView titleView;
  public TextView updateTimeView;
  public ImageView deleteButton;

  public RecordViewHolder(View itemView, RecordAdapter listAdapter) {
    super(itemView);
    titleView = (TextView) itemView.findViewById(R.id.tvTitle);
    updateTimeView = (TextView) itemView.findViewById(R.id.tvUpdateTime);
    deleteButton = (ImageView) itemView.findViewById(R.id.ivDel);
    ImageView editButton = (ImageView) itemView.findViewById(R.id.ivEdit);
  }
}

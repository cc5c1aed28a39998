/*
 * Holds the title, update time and delete button views of one record row. They are looked up once
 * from the row view, so binding need not search again.
 */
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

  public RecordViewHolder(View itemView) {
    super(itemView);
    titleView = itemView.findViewById(R.id.tvTitle);
    updateTimeView = itemView.findViewById(R.id.tvUpdateTime);
    deleteButton = itemView.findViewById(R.id.ivDel);
  }
}

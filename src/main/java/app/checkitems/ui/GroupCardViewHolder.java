package app.checkitems.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

/**
 * Holds the views of one group card; the adapter fills contentContainer with one row per result on
 * each bind.
 */
public class GroupCardViewHolder extends RecyclerView.ViewHolder {
    public TextView groupTitle;
    public LinearLayout contentContainer;
    public LinearLayout headRoot;
    public ImageView editButton, deleteButton;

    public GroupCardViewHolder(View v) {
        super(v);

        groupTitle = (TextView) v.findViewById(R.id.tvGroup);
        TextView tvCheckRecord = (TextView) v.findViewById(R.id.tvCheckRecord);
        contentContainer = (LinearLayout) v.findViewById(R.id.llRoot);
        headRoot = (LinearLayout) v.findViewById(R.id.llHeadRoot);
        editButton = (ImageView) v.findViewById(R.id.ivEdit);
        deleteButton = (ImageView) v.findViewById(R.id.ivDel);
    }
}

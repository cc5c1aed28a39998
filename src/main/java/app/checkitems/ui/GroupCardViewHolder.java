/*
 * Finds the views of a cell_checkmain card once, when the cell is created, so every later bind
 * reuses these references instead of searching the tree again. The fields are public so the
 * adapter can fill the title and add rows to contentContainer directly.
 */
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

        groupTitle = v.findViewById(R.id.tvGroup);
        contentContainer = v.findViewById(R.id.llRoot);
        headRoot = v.findViewById(R.id.llHeadRoot);
        editButton = v.findViewById(R.id.ivEdit);
        deleteButton = v.findViewById(R.id.ivDel);
    }
}

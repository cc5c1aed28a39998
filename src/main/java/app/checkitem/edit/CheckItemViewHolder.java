/*
 * Holds the views of one check item card. Each view is looked up once by id when the holder is
 * created, so later binds need no search.
 */
package app.checkitem.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

/**
 *  RecyclerView ViewHolder for card cells
 **/
public class CheckItemViewHolder extends RecyclerView.ViewHolder {
    public CardView rootCard;
    public TextView contentText;
    public TextView checkModeText;
    public TextView itemModeText;
    public ImageView deleteIcon;
    public ImageView icon;

    /**
     * Any id missing from the inflated layout leaves its field null.
     */
    public CheckItemViewHolder(View itemView) {
        super(itemView);
        contentText = itemView.findViewById(R.id.tvContent);
        checkModeText = itemView.findViewById(R.id.tvCheckMode);
        itemModeText = itemView.findViewById(R.id.tvItemMode);
        deleteIcon = itemView.findViewById(R.id.ivDel);
        icon = itemView.findViewById(R.id.ivIcon);
        rootCard = itemView.findViewById(R.id.cvRoot);
    }
}

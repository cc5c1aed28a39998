/*
 * Shows a check item row with the GPS icon and, when bound, lets the base holder show the recorded
 * value in place of the check-mode text.
 */
package app.checkitem.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.soho.solvira.checkitems.R;

import app.checklist.CheckItem;

public class GpsItemHolder extends BaseItemHolder {
    public ImageView selectIcon;

    public GpsItemHolder(View itemView) {
        super(itemView);
        selectIcon = itemView.findViewById(R.id.ivSelect);
        selectIcon.setImageResource(R.drawable.ic_gps);
    }

    @Override
    public void bindItem(Context context, CheckItem item) {
        bindValue(context, item);
    }

}

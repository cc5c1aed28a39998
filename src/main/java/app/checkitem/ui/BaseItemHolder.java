/*
 * Binds the common text views of a check item row: the content, the check-mode line and an
 * optional description. bindItem shows the plain content on a theme-coloured card. bindValue, used
 * by subclasses, puts the recorded value in place of the check-mode line once one exists.
 */
package app.checkitem.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.soho.solvira.checkitems.R;

import app.checklist.CheckItem;
import app.data.ViewHolder;
import app.util.AppUtils;
import app.util2.ValidationUtil;

public class BaseItemHolder extends ViewHolder {
    public TextView contentView;
    public TextView checkModeView;
    public TextView descView;  // 選項描述，可選填
    public CardView cardView;

    public BaseItemHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.tvContent);
        checkModeView = itemView.findViewById(R.id.tvCheckMode);
        descView = itemView.findViewById(R.id.tvItemDesc);
        cardView = itemView.findViewById(R.id.cvRoot);
    }

    public void bindItem(Context context, CheckItem data) {
        bindContent(data);
        cardView.setCardBackgroundColor(AppUtils.getThemeColor(context));
    }

    protected void bindContent(CheckItem data){
        contentView.setText(data.getString("content"));
        checkModeView.setText(data.getString("checkMode"));
        String desc = data.getString("itemDesc");
        // findViewById gives null when a row layout has no description view, so it is only touched
        // when found; an empty description hides it.
        if (descView != null) {
            if (TextUtils.isEmpty(desc)) {
                descView.setVisibility(TextView.GONE);
            } else {
                descView.setText(desc);
                descView.setVisibility(TextView.VISIBLE);
            }
        }
    }

    protected void bindValue(Context context, CheckItem data) {
        bindContent(data);
        String value = data.getString("itemValue");
        // A value counts as recorded only when recordMode is 1 and the text is non-empty; a
        // multi-part value stored as "a@@b" shows as "a, b".
        if (data.getInt("recordMode") == 1 && value.length() > 0) {
            checkModeView.setTextColor(ValidationUtil.getColor(context, R.color.itemRecordTextColor));
            checkModeView.setText(value.replaceAll("@@", ", "));
        } else {
            checkModeView.setTextColor(ValidationUtil.getColor(context, R.color.itemCheckModeTextColor));
            checkModeView.setText(data.getString("checkMode"));
        }
    }
}

/*
 * Handles a delete tap on a group card by showing a confirmation dialog. The confirm listener
 * later reads this listener's item, position and adapter to carry out the delete.
 */
package app.checkitem.edit;

import android.app.Dialog;
import android.view.View;

import com.soho.solvira.checkitems.R;

import app.checklist.CheckMain;
import app.util2.DialogUtil;

class DeleteClickListener implements View.OnClickListener {
    final CheckMain item;
    final int position;
    /**
     * The adapter's context is used both for the dialog and for its strings.
     */
    final CheckItemAdapter adapter;

    DeleteClickListener(CheckItemAdapter adapter, CheckMain item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        /*@ Show confirmation dialog when user want to delete data */
        Dialog dialog = DialogUtil.createConfirmDialog(adapter.context, adapter.context.getString(R.string.DelData), adapter.context.getString(R.string.AreYouSure), new DeleteConfirmListener(this));
        dialog.show();
    }
}

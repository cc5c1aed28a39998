/*
 * Starts a row delete: the delete button opens a confirm dialog. Its answer goes to
 * ConfirmDeleteListener, which reads this object's adapter, record and position.
 */
package app.checkitems.ui;

import android.view.View;

import com.soho.solvira.checkitems.R;

import app.checklist.JobRecord;
import app.util2.DialogUtil;

class DeleteClickListener implements View.OnClickListener {
  final RecordAdapter adapter;
  final JobRecord item;
  /**
   * This is the row index at bind time; ConfirmDeleteListener removes this index from the adapter
   * after a successful delete.
   */
  final int position;

  DeleteClickListener(RecordAdapter adapter, JobRecord item, int position){
    this.adapter = adapter;
    this.item = item;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    DialogUtil.createConfirmDialog(adapter.context, adapter.context.getString(R.string.DelData),
      adapter.context.getString(R.string.AreYouSure), new ConfirmDeleteListener(this)).show();
  }
}

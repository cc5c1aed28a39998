/*
 * Handles the answer to the delete confirmation. On the positive button it deletes the job record
 * from the database. Only if that succeeds does it remove the folder named by the record id under
 * AppUtils.filesDir and drop the row from the adapter at the position captured when the row was
 * bound.
 */
package app.checkitems.ui;

import android.content.DialogInterface;

import app.checklist.JobRecordDao;
import app.util.AppUtils;
import app.util.CachedView;
import app.data.DatabaseManager;

import java.io.File;

class ConfirmDeleteListener implements DialogInterface.OnClickListener{
  final DeleteClickListener deleteListener;

  ConfirmDeleteListener(DeleteClickListener deleteListener){
    this.deleteListener = deleteListener;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Any other button does nothing, so the record and its files stay untouched.
    if(which == DialogInterface.BUTTON_POSITIVE){
      DatabaseManager manager = new CachedView(deleteListener.adapter.context);
      boolean success = JobRecordDao.deleteRecord(manager.getDatabase(), deleteListener.item);
      manager.close();

      if(success){
        File file = new File(AppUtils.filesDir, deleteListener.item.getString("id"));
        AppUtils.deleteRecursively(file);
        file.delete();
        deleteListener.adapter.removeItem(deleteListener.position);
      }
    }
  }
}

package app.checkitem.edit;

import android.content.DialogInterface;

import java.io.File;
import java.util.List;

import app.checklist.CheckItemDao;
import app.checklist.CheckMainDao;
import app.util.AppUtils;
import app.util.CachedView;
import app.data.DatabaseManager;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteClickListener;

    DeleteConfirmListener(DeleteClickListener b) {
        deleteClickListener = b;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button deletes. Any other button does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String topicId = deleteClickListener.item.getString("topicId");
            DatabaseManager db = new CachedView(deleteClickListener.adapter.context);
            // File names are queried before the group's rows are deleted, since they can't be
            // looked up afterwards.
            List<String> filenames = CheckItemDao.queryOptionValues(db.getDatabase(), topicId, deleteClickListener.item.getString("itemGroup"));
            boolean i = CheckMainDao.deleteGroup(db.getDatabase(), deleteClickListener.item.getString("itemGroup"));
            // Files and the list row are removed only if the database delete succeeded. Files live
            // in filesDir/topicId, for example topic "t1" gives "<filesDir>/t1".
            if (i) {
                String folderName = String.format("%1$s/%2$s", AppUtils.filesDir, topicId);
                for (int j=0; j<filenames.size(); j++) {
                    File f = new File(folderName, filenames.get(j));
                    if (f.exists()) f.delete();
                }
                deleteClickListener.adapter.removeItem(deleteClickListener.position);
            }
            db.close();

        }
    }
}

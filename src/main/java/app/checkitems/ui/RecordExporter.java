/*
 * Builds a plain-text report of one topic's check items and writes it as data.txt in the external
 * cache directory. It then zips the photo folder named by the first row's id into photo.zip, and
 * puts both files into temp.zip. temp.zip is copied to the target URI, and the three temporary
 * files are deleted only when that copy succeeds. A null cursor or no rows returns false without
 * any message, and every other failure shows a toast.
 */
package app.checkitems.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.soho.solvira.checkitems.R;

import app.checklist.CheckItemDao;
import app.util.AppUtils;
import app.util.CachedView;
import app.util.ImageUtils;
import app.data.DatabaseManager;
import app.data.SqlBuilder;
import app.util2.DialogUtil;
import app.util2.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RecordExporter {

    private Context context;
    private String topicId;
    private Uri targetUri;

    public RecordExporter(Context context, String topicId, Uri targetUri) {
        this.context = context;
        this.topicId = topicId;
        this.targetUri = targetUri;
    }

    private boolean compressFile(String srcFileName, String saveFileName) {
        // Example: a srcFileName of "12" gives "<filesDir>/12".
        String srcPath = String.format("%1$s/%2$s", AppUtils.filesDir, srcFileName);
        return ImageUtils.zipDirectory(srcPath, saveFileName);
    }

    public boolean exportToZip() {
        DatabaseManager dbManager = new CachedView(context);

        Cursor cr = CheckItemDao.queryTopicItems(
                dbManager.getDatabase(), topicId, null
        );

        // A null cursor or an empty result returns false before any file work and without a toast.
        if (cr == null) {
            dbManager.close();
            return false;
        } else if (cr.getCount() == 0) {
            cr.close();
            dbManager.close();
            return false;
        }

        // index is the current group number, and itemNumber is the item's position within that
        // group.
        int index = 0,
                itemNumber = 0;

        StringBuilder sb = new StringBuilder();
        String u, groupid = "", recordId = "", fileName = "";


        // Moves before the first row, so the loop's moveToNext starts at row 0.
        cr.moveToPosition(-1);
        while (cr.moveToNext()) {
            // header lines are written until the first group is reached
            if (index == 0) {
                // recordId comes from the first row only and picks the photo folder that is
                // zipped.
                recordId = SqlBuilder.getStringColumn(cr, "id");
                String title = SqlBuilder.getStringColumn(cr, "title");
                DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                Date date = new Date(System.currentTimeMillis());
                fileName = String.format("%1$s-%2$s", title, df.format(date));
                fileName = fileName.replaceAll(":", "-");

                sb.append("\n");
                sb.append(String.format("%1$s: %2$s\n", context.getString(R.string.topic), title));
                sb.append(String.format("%1$s: %2$s\n", context.getString(R.string.Description), SqlBuilder.getStringColumn(cr, "subTitle")));
            }

            u = SqlBuilder.getStringColumn(cr, "itemGroup");
            // A group change raises index and resets itemNumber to 1, giving numbers like "2.3". A
            // group that reappears after another gets a new number, so rows of one group must be
            // consecutive.
            if (!groupid.equals(u)) {
                groupid = u;
                index++;
                itemNumber = 1;

                sb.append("\n");
                sb.append(String.format("%1$d: %2$s\n", index, SqlBuilder.getStringColumn(cr, "groupItem")));
            }

            // A group without items has one row with no item columns.
            if (SqlBuilder.getStringColumn(cr, "selectMode") == null) {
                continue;
            }
            // Puts a blank line between items of one group, but not before the first item.
            if (itemNumber > 1) {
                sb.append("\n");
            }
            sb.append(String.format("\u3000%1$d.%2$d: %3$s\n", index, itemNumber, SqlBuilder.getStringColumn(cr, "contentItem")));
            int selectMode = Integer.parseInt(SqlBuilder.getStringColumn(cr, "selectMode"));
            // In this mode "@@" is replaced by commas, so "x@@y" becomes "x,y", and a null value
            // prints as empty.
            if (999999 == selectMode) {
                u = SqlBuilder.getStringColumn(cr, "itemValue");
                u = String.format("\u3000%1$s: %2$s\n", context.getString(R.string.Result), u == null ? "" : u.replaceAll("@@", ","));
            } else {
                u = SqlBuilder.getStringColumn(cr, "itemValue");
                if (u != null) {
                    // Each line break gets a full-width space after it, so continuation lines
                    // align under the result. A null value is formatted as "null".
                    u = u.replaceAll("\n", "\n　");
                }
                u = String.format("\u3000%1$s: %2$s\n", context.getString(R.string.Result), u);
            }
            sb.append(u);

            u = SqlBuilder.getStringColumn(cr, "itemDesc");
            // The note line is written only for a non-empty itemDesc.
            if (!TextUtils.isEmpty(u)) {
                sb.append(String.format("\u3000%1$s: %2$s\n", context.getString(R.string.note), u));
            }
            itemNumber++;
        }
        cr.close();
        dbManager.close();

        String parentPath = context.getExternalCacheDir().getAbsolutePath();

        BufferedWriter bw;
        File f;

        try {
            // files list
            ArrayList<String> files = new ArrayList<>();

            // txt
            files.add(String.format("%1$s/data.txt", parentPath, fileName));
            f = new File(files.get(0));
            bw = new BufferedWriter(new FileWriter(f));
            try {
                bw.write(sb.toString());
                bw.flush();
            } finally {
                // Closes the writer even if the write throws. The IOException then reaches the
                // outer catch.
                bw.close();
            }
            // images
            files.add(String.format("%1$s/photo.zip", parentPath, fileName));

            // If the photo zip fails, nothing is copied, and the method ends with the error toast.
            if (compressFile(recordId, files.get(1))) {
                f = new File(parentPath + "/" + "temp.zip");
                ImageUtils.zipFiles(files, f.getPath());

                Uri uri = Uri.fromFile(f);
                // If the copy fails, the temporary files are left in the cache and the error toast
                // is shown.
                if (FileUtil.copyUri(context, uri, targetUri)) {
                    String displayPath = FileUtil.getDisplayPath(context, targetUri);
                    String msg = String.format(context.getString(R.string.exportOK), parentPath, displayPath);
                    DialogUtil.showAlertMessage(context, msg);

                    // clear temp files
                    f = new File(files.get(0));
                    if (f.exists()) {
                        f.delete();
                    }
                    f = new File(files.get(1));
                    if (f.exists()) {
                        f.delete();
                    }
                    // Turns the file URI back into temp.zip's path so that file can be deleted
                    // too.
                    f = new File(Uri.parse(uri.toString()).getPath());
                    if (f.exists()) {
                        f.delete();
                    }
                    return true;
                }
            }
        } catch (IOException ex) {
            // The exception is only printed. Execution then reaches the shared error toast and
            // returns false.
            ex.printStackTrace();
        }

        DialogUtil.showShortToast(context, R.string.processErr);
        return false;
    }
}

/*
 * Builds open-document and create-document intents and copies bytes between content Uris, app
 * files and file paths. The Uri copies open both streams through the ContentResolver and share
 * copyStream, which closes both; the path copies use their own loop. Every copy logs a failure and
 * returns false instead of throwing, and the Uri-to-File copy deletes the partial target.
 * getDisplayPath gives a name to show for a Uri and falls back to the Uri text when the provider
 * has none.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Document intents (storage access framework) and copies through the ContentResolver.
 */
public class FileUtil {

    //開啟指定類型的文件
    public static Intent createIntent(String mime) {
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream,
        // filtered by the given mime type.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);
        return intent;
    }

    //建立文件, name 為建議的檔名
    public static Intent createIntent(String mime, String name) {
        // ACTION_CREATE_DOCUMENT lets the user choose where the new file goes; EXTRA_TITLE only
        // proposes a name, and the user may change it.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_TITLE, name);
        return intent;
    }

    /**
     * Copies the content of src over dst; false on any failure.
     */
    public static boolean copyUri(Context context, Uri src, Uri dst) {
        try {
            ContentResolver resolver = context.getContentResolver();
            // "wt" truncates, so a shorter copy leaves no tail of an older file.
            return copyStream(resolver.openInputStream(src), resolver.openOutputStream(dst, "wt"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean copyUri(Context context, Uri src, File dst) {
        try {
            // FileOutputStream creates dst or truncates an existing one, so a copy never appends
            // to old content.
            return copyStream(context.getContentResolver().openInputStream(src), new FileOutputStream(dst));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Removes whatever was already written to dst, so a failed copy leaves no partial
            // file.
            dst.delete();
            return false;
        }
    }

    /**
     * A file path for file Uris, else the document's display name, else the Uri text.
     */
    public static String getDisplayPath(Context context, Uri uri) {
        // A file Uri maps straight to a path; any other scheme needs the provider's display name.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        String name = null;
        Cursor c = null;
        try {
            // Only DISPLAY_NAME is requested, so column 0 is that name; a null cursor, an empty
            // cursor or a query error leaves name null.
            c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst())
                name = c.getString(0);
        } catch (Exception ignored) {
        } finally {
            if (c != null)
                c.close();
        }
        // For example, a provider that returns no row shows the full content Uri text.
        return name != null ? name : uri.toString();
    }

    private static boolean copyStream(InputStream in, OutputStream out) throws Exception {
        try {
            // The loop ends at end of stream. Both streams are closed in finally whether the copy
            // worked or threw, and an exception still reaches the caller's catch.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } finally {
            in.close();
            out.close();
        }
    }

    //複製檔案
    public static boolean copyFile(String strSource, String strTarget) {
        // Returns false on any failure, which is only logged; an existing target file is
        // overwritten.
        try (FileInputStream input = new FileInputStream(strSource);
             FileOutputStream output = new FileOutputStream(strTarget)) {

            // Copies 2048 bytes per read until read returns -1 at end of file.
            byte[] buf = new byte[2048];
            int i = 0;
            while ((i = input.read(buf)) > 0) {
                output.write(buf, 0, i);
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    //複製檔案到指定目錄
    public static boolean copyFileToDir(String strFile, String strSourceDir, String strTargetDir) {

        // Target directories are created before the source is checked. A missing source directory
        // still returns true; a failed copy returns false.
        File fTarget = new File(strTargetDir);
        // mkdirs also creates missing parents; its result is not checked, so a failure there only
        // shows up as a failed copy.
        if (!fTarget.exists()) {
            fTarget.mkdirs();
        }

        File f = new File(strSourceDir);
        // Only the source directory is checked here; a missing file inside it makes copyFile
        // return false.
        if (f.exists()) {

            //要注意 strSourceDir 與 strTargetDir 沒加上 File.separator，還要判斷「目錄結尾字便」是不是 File.separator。
            //若少了則要補上 File.separator。

            //補上目錄分隔符號
            if (strSourceDir.lastIndexOf(File.separator) != strSourceDir.length()) {
                strSourceDir += File.separator;
            }
            if (strTargetDir.lastIndexOf(File.separator) != strTargetDir.length()) {
                strTargetDir += File.separator;
            }

            try {
                return copyFile(strSourceDir + strFile, strTargetDir + strFile);
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }
}

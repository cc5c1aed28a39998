/*
 * Shared static helpers for the checklist app. They format timestamps, map numeric input-type
 * codes to labels and icons, clear the checklist tables, copy and delete directory trees, and tint
 * the theme color. The static filesDir is refreshed by initFilesDir, which setInputType and
 * makeDirectory call before it is used.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import app.checklist.CheckInfoTable;
import app.checklist.CheckItemDao;
import app.checklist.CheckItemListDao;
import app.checklist.CheckMainDao;
import app.checklist.TopicDao;
import app.util2.FileUtil;
import app.util2.ValidationUtil;

import com.soho.solvira.checkitems.R;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppUtils {
    public static  int inputType;
    /**
     * Starts at 1 and is changed only through setInputType.
     */
    public static int currentInputType = 1;
    /**
     * Holds "" until initFilesDir runs, so reading it earlier gives an empty path.
     */
    public static String filesDir = "";

    public static String currentTimestamp() {
        // 時間格式：yyyy-MM-dd HH:mm:ss
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // SimpleDateFormat uses the full millisecond value, so the time of day is kept even though
        // java.sql.Date is passed. The result is 19 characters with a 24-hour clock.
        return sdf.format(new Date(System.currentTimeMillis()));
    }


    /**
     * 取得輸入型態的文字
     *
     * @return String
     */
    public static String getInputTypeLabel(Context context, int value) {
        // Any unlisted code returns the fixed, untranslated text "No define", so getString is
        // never reached with id -1.
        int id = -1;
        // Codes 52 and 53 return their text directly; every other listed code sets id and falls
        // through to the single getString call.
        switch (value) {
            case 0:
                id = R.string.smShowOnly;
                break;
            case 1:
                id = R.string.smSingleSelectCheck;
                break;
            case 10:
                id = R.string.smSingleSelect;
                break;
            case 20:
                id = R.string.smMultipleSelect;
                break;
            case 30:
                id = R.string.smSingleText;
                break;
            case 31:
                id = R.string.smSingleTextNoDesc;
                break;
            case 40:
                id = R.string.smMultipleText;
                break;
            case 50:
                id = R.string.smDate;
                break;
            case 51:
                id = R.string.smTime;
                break;
            case 52: // 定位
                return context.getString(R.string.smGPS);
            case 53: // 條碼
                return context.getString(R.string.smBarcode);
            case 60:
                id = R.string.smSignature;
                break;
            case 999999:
                id = R.string.smPhoto;
                break;
            default:
                return "No define";
        }
        return context.getString(id);
    }

    public static String formatDate(Date d) {
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).format(d);
    }

    /**
     * Also refreshes filesDir, so it must be given a Context that can reach external storage.
     */
    public static void setInputType (int value, Context context) {
        currentInputType = value;
        initFilesDir(context);
    }

    public static void setInputTypeIcon(Context context, int inputType, ImageView icon) {
        int resId = -1;
        // Code 0 clears the icon. Codes 30 and 31 share one drawable. An unlisted code leaves
        // resId at -1.
        switch (inputType) {
            case 0:     // 只顯示文字，不給輸入
                icon.setImageDrawable(null);
                return;
            case 1:    // 單選清單
                resId = R.drawable.ic_first_select;
                break;
            case 10:    // 單選資料項目
                resId = R.drawable.ic_radio;
                break;
            case 20:   // 多選項目
                resId = R.drawable.ic_check_box;
                break;
            case 30:
            case 31:   // 單行文字項目
                resId = R.drawable.ic_input;
                break;
            case 40:   // 多行文字
                resId = R.drawable.ic_multi_input;
                break;
            case 50: // 日期
                resId = R.drawable.ic_calendar;
                break;
            case 51: // 時間
                resId = R.drawable.ic_access_time;
                break;
            case 52: // GPS
                resId = R.drawable.ic_gps;
                break;
            case 53: // 條碼
                resId = R.drawable.ic_barcode;
                break;
            case 60: //簽名
                resId = R.drawable.ic_signature;
                break;
            case 999999: // 相片
                resId = R.drawable.ic_camera;
                break;
        }

        // For unlisted codes this skips the update, so the view keeps whatever image it already
        // showed.
        if (resId > -1)
            icon.setImageResource(resId);
    }

    /**
     * Empties the topic, item list, item, main and check-info tables. CheckItemsRequest calls it
     * before an import and again after a failed insert.
     */
    public static void initTables(SQLiteDatabase db) {
        TopicDao.deleteAllTopics(db);
        CheckItemListDao.clear(db);
        CheckItemDao.clear(db);
        CheckMainDao.deleteAll(db);
        CheckInfoTable.clear(db);
    }

    /**
     * Deletes the contents of file but not file itself, so file must be an existing directory.
     * Each child directory is emptied first, because File.delete fails on a non-empty directory.
     */
    public static void deleteRecursively(File file) {
        String[] fileNames = file.list();
        File f = null;
        for (int i=0; i<fileNames.length; i++){
            f = new File(file.getAbsolutePath(),fileNames[i]);
            if (f.exists()) {
                if (f.isDirectory())
                    deleteRecursively(f);
                f.delete();
            }
        }
    }


    /**
     * A missing source does nothing. mkdir creates only the last level of the target.
     * Subdirectories are made before the recursion, and plain files are copied by name through
     * FileUtil.copyFileToDir.
     */
    public static void copyDirectory(File sourceLocation , File targetLocation) {
        if (!sourceLocation.exists()) {
            return;
        }
        if (!targetLocation.exists()) {
            targetLocation.mkdir();
        }

        String[] fileNames = sourceLocation.list();
        File f = null;
        for (int i=0; i<fileNames.length; i++){
            f = new File(sourceLocation.getAbsolutePath(),fileNames[i]);
            if (f.exists()) {
                if (f.isDirectory()) {
                    File file = new File(targetLocation.getAbsolutePath(), fileNames[i]);
                    file.mkdir();
                    copyDirectory(f, file);
                } else {
                    FileUtil.copyFileToDir(fileNames[i], sourceLocation.getAbsolutePath(), targetLocation.getAbsolutePath());
                }
            }
        }
    }

    public static boolean initFilesDir(Context context) {
        // getExternalFilesDir("") returns the app's external files root. The method always reports
        // true.
        filesDir = context.getExternalFilesDir("").getAbsolutePath();
        return true;
    }

    /**
     * Resolves dateStr under filesDir; for example, "photos" becomes filesDir + "/photos". It
     * returns true if that directory already exists or if mkdirs creates it with any missing
     * parents.
     */
    public static boolean makeDirectory(String dateStr, Context context) {
        boolean returnValue = initFilesDir(context);
        if (returnValue) {
            dateStr = String.format("%1$s/%2$s", filesDir, dateStr);
            File file = new File(dateStr);
            returnValue = file.exists();
            if (!returnValue) // 目錄不存在時建立
                returnValue = file.mkdirs();
            else
                returnValue = true;
        }

        return returnValue;
    }

    public static int getThemeColor(Context context) {
        int transparency = 0x33; // 透明度範圍16進制：0~0xFF
        int color = ValidationUtil.getColor(context, R.color.colorPrimary);
        // Keeps the RGB bits and ANDs the alpha with 0x33. An opaque 0xFF3F51B5 becomes
        // 0x333F51B5, about 20% opacity. An alpha of 0x80 becomes 0x00, since 0x80 & 0x33 is 0.
        color &= (transparency<<24 | 0xFFFFFF);
        return color;
    }
}

/*
 * Database manager bound to the checklist database. It reports CheckDbHelper's file name and
 * creates a CheckDbHelper in the constructor only when none is set.
 */
package app.util;

import android.content.Context;

import app.checklist.CheckDbHelper;
import app.data.DatabaseManager;

public class CachedView extends DatabaseManager {

    public CachedView(Context context) {
        super(context);
        initHelper();
    }

    @Override
    public String getFileName() {
        return CheckDbHelper.getDbFileName();
    }

    protected void initHelper() {
        if (helper==null) {
            helper = new CheckDbHelper(context, "");
        }
    }
}

package app.util;

import android.content.Context;

import app.checklist.CheckDbHelper;
import app.data.DatabaseManager;

public class CheckDatabase extends DatabaseManager {

    public CheckDatabase(Context context) {
        super(context);
        initCache();
    }

    @Override
    public String getPathPrefix() {
        return CheckDbHelper.getDbFileName();
    }

    /**
     * Runs after the superclass constructor and keeps any helper already set there.
     */
    protected void initCache() {
        if (helper==null) {
            helper = new CheckDbHelper(context, "");
        }
    }
}

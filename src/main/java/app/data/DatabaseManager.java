package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseManager {
    protected Context context;
    protected SQLiteOpenHelper helper = null;
    public DatabaseManager(Context _context)
    {
        context = _context;
    }
    /**
     * Clears context as well, so getDatabase and getRelativePath throw once this has run.
     */
    public void                 close()
    {


        if(helper != null){
            helper.close();
            helper = null;
        }
        context = null;

    }
    public SQLiteDatabase       getDatabase()
    {
        return helper.getWritableDatabase();
    }
    public String               getRelativePath()
    {
        SQLiteDatabase db0 = helper.getWritableDatabase();
        // replaceAll reads the prefix as a regular expression, so regex characters in it are not
        // matched literally.
        String path = db0.getPath().replaceAll(getPathPrefix(), "");
        // db0 is the helper's shared handle, which close() releases.
        return path;
    }
    public abstract String      getPathPrefix();
}

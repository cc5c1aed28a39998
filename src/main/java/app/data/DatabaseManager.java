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
     * Clears context as well, so getDatabase and getDirectoryPath throw once this has run.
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
    public String               getDirectoryPath()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // replaceAll reads the file name as a regular expression, so regex characters in it are
        // not matched literally.
        String path = db.getPath().replaceAll(getFileName(), "");
        // db is the helper's shared handle, which close() releases.
        return path;
    }
    public abstract String      getFileName();
}

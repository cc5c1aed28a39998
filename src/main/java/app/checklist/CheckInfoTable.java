/*
 * Empties the checkinfo table, returning false instead of throwing when the SQL fails.
 */
package app.checklist;

import android.database.sqlite.SQLiteDatabase;

public class CheckInfoTable {
  public static boolean clear(SQLiteDatabase db){
    try{
      db.execSQL(" delete from checkinfo");
      return true;
    }catch (Exception ex){
      return false;
    }
  }
}

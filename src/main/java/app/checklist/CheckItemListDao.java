/*
 * Maintains checkitemlist, the option rows tied to a check item by checkItemId and ordered by
 * itemInx, each holding content and a noteRequire value. CheckItemDao calls it to replace, import
 * or delete options. The delete methods and insertNote return false on error, while insertLists
 * throws JSONException to its caller.
 */
package app.checklist;

import android.database.sqlite.SQLiteDatabase;

import app.checkitem.edit.ContentItem;
import app.data.SqlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckItemListDao {
  public static boolean clear(SQLiteDatabase db){
    try{
      db.execSQL(" delete from checkitemlist");
      return true;
    }catch (Exception ex){
      return false;
    }
  }

  /**
   * Takes content from the note's name and noteRequire from its require. Only checkItemId is
   * bound; itemInx is formatted in as an int.
   */
  public static boolean insertNote(SQLiteDatabase db, String checkItemId, int itemInx, ContentItem note){
    boolean success = false;
    try{
      String sql = SqlBuilder.buildInsert("checkitemlist")+
        String.format("(%1$s,%2$s,%3$s,%4$s)values(",
          "checkItemId", "itemInx", "content", "noteRequire")+
        " ?"+
        String.format(", %1$d", itemInx)+
        SqlBuilder.appendQuotedFields("name", note)+
        SqlBuilder.appendQuotedFields("require", note)+
        ")";
      db.execSQL(sql, new Object[]{checkItemId});
      success = true;
    }catch (Exception ex){
    }
    return success;
  }

  public static boolean deleteByItemId(SQLiteDatabase db, String checkItemId){
    try{
      db.execSQL(" delete from checkitemlist"+
        String.format(" where %1$s=?", "checkItemId"), new Object[]{checkItemId}
      );
      return true;
    }catch (Exception ex){
      return false;
    }
  }

  /**
   * Finds option rows through checkitem, so it must run while the group's checkitem rows still
   * exist.
   */
  public static boolean deleteByGroup(SQLiteDatabase db, String itemGroup){
    try{
      db.execSQL(" delete from checkitemlist"+
        String.format(" where %1$s in (select id from %2$s where  %3$s=?)",
          "checkItemId", "checkitem",
          "itemGroup"), new Object[]{itemGroup}
      );
      return true;
    }catch (Exception ex){
      return false;
    }
  }

  /**
   * Both selectItems and noteRequire must be present, and noteRequire needs an entry for every
   * option index. Otherwise getJSONArray or getInt throws, and the rows already inserted stay.
   * Option i gets itemInx i and the noteRequire value at index i.
   */
  public static void insertLists(SQLiteDatabase db, String parentItemId, JSONObject jsonItem) throws JSONException{
    JSONArray itemList = jsonItem.getJSONArray("selectItems");
    JSONArray requireList = jsonItem.getJSONArray("noteRequire");

    for(int i=0; i < itemList.length(); i++){
      String sql = SqlBuilder.buildInsert("checkitemlist")+
        String.format("(%1$s,%2$s,%3$s,%4$s)values(",
          "checkItemId", "itemInx", "content", "noteRequire")+
        " ?"+
        String.format(", %1$s", i)+
        ", ?"+
        String.format(", '%1$s'",requireList.getInt(i))+
        ")";
      db.execSQL(sql, new Object[]{parentItemId, itemList.getString(i)});
    }
  }
}

/*
 * Reads and writes check item rows and, through CheckItemListDao, their option rows in
 * checkitemlist. Queries join checkmain to checkitem on itemgroup so items can be picked by topic
 * and group, and fillItems and fillResults turn a cursor into CheckItem or CheckItemResult beans.
 * Most writers return false instead of throwing, but insertFromJson lets JSONException out so
 * insertAll can stop. Deletes remove option rows before their parent items, and updateWithList and
 * deleteById run in their own transactions.
 */
package app.checklist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.checkitem.edit.ContentItem;
import app.data.Record;
import app.data.SqlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckItemDao {
  public static boolean clear(SQLiteDatabase db){
    try{
      db.execSQL(" delete from checkitem");
      return true;
    }catch (Exception ex){
      return false;
    }
  }

  /**
   * Writes back recordMode, itemValue, itemDesc, updateTime and resultlevel for the row whose id
   * matches. RecordListActivity calls it for each stored item when restoring a record, and any SQL
   * or builder error gives false with the trace printed.
   */
  public static boolean updateRecord(SQLiteDatabase db, Record record){
    try{
      String updateSql = SqlBuilder.buildUpdate("checkitem")+
        SqlBuilder.intCondition("recordMode", record)+
        SqlBuilder.appendEqualsFields("itemValue", record)+
        SqlBuilder.appendEqualsFields("itemDesc", record)+
        SqlBuilder.appendEqualsFields("updateTime", record)+
        SqlBuilder.appendUpdateFields("resultlevel", record)+
        SqlBuilder.appendQuotedEquals("where", "id", record);
      db.execSQL(updateSql);
      return true;
    }catch (Exception ex){
      ex.printStackTrace();
      return false;
    }
  }

  //clears the recorded values of all check items of a topic
  public static boolean resetTopicValues(SQLiteDatabase db, String topicId){
    try{
      // Only items whose group is listed in checkmain for this topic are blanked, and recordMode
      // returns to 0.
      db.execSQL(" update checkitem set itemValue='', itemDesc='', updateTime='', recordMode=0 "+
        " where itemGroup in( select itemgroup from checkmain where topicid=?)", new Object[]{topicId});
      return true;
    }catch (Exception ex){
      return false;
    }
  }

  /**
   * Updates content, checkMode and minAmount first. Only when itemList has entries does it replace
   * the item's option rows, so entry i gets itemInx i. An empty list leaves the existing option
   * rows as they are, and nothing is kept unless every step succeeds.
   */
  public static boolean updateWithList(SQLiteDatabase db, Record record, List<ContentItem> itemList){
    boolean success = false;

    db.beginTransaction();
    try{
      String updateSql = SqlBuilder.buildUpdate("checkitem")+
        SqlBuilder.equalsQuoted("content", record)+
        SqlBuilder.appendEqualsFields("checkMode", record)+
        SqlBuilder.appendUpdateFields("minAmount", record)+
        SqlBuilder.appendQuotedEquals("where", "id", record);
      db.execSQL(updateSql);

      String itemId = record.getString("id");

      success = true;
      if(itemList.size() > 0){
        success = CheckItemListDao.deleteByItemId(db, itemId);

        if(success){
          for(int i=0; i < itemList.size(); i++){
            success = CheckItemListDao.insertNote(db, itemId, i, itemList.get(i));
            if(!success){
              break;
            }
          }
        }
      }

      if(success){
        db.setTransactionSuccessful();
        success = true;
      }
    }catch (Exception ex){
      ex.printStackTrace();
    }
    // Reached on both the success and exception paths, so the transaction always ends and rolls
    // back when it was not marked successful.
    db.endTransaction();

    return success;
  }

  public static Cursor queryItemsByGroup(SQLiteDatabase db, String topicId, String groupItem){
    try{
      // Returns every checkitem column for one group of the topic in itemInx order, or null if the
      // query throws; the caller closes the cursor.
      String sql = baseSelectSql()+
        " where A.topicId=?"+
        " and A.itemgroup=?"+
        " order by B.Itemgroup,B.iteminx";
      Cursor cursor = db.rawQuery(sql, new String[]{topicId, groupItem});
      return cursor;
    }catch (Exception ex){
      return null;
    }
  }

  public static Cursor queryCheckItems(SQLiteDatabase db, String topicId, String groupItem){
    try{
      // The left join keeps items that have no option rows, and for those group_concat yields
      // null. An item with options A and B gives contentlist A@@B.
      String sql ="SELECT B.id,B.itemgroup,B.iteminx,B.itemvalue,B.itemdesc,B.recordmode,B.selectmode "+
        ",B.content,B.checkmode,B.minamount,B.resultlevel "+
        ",group_concat(C.content,'@@') contentlist "+
        ",group_concat(C.noterequire,'@@') noterequirelist "+
        "from checkmain A "+
        "inner join checkitem B on(B.itemgroup=A.itemgroup) "+
        "left outer join checkitemlist C on(C.checkitemid=B.id) "+
        "where A.topicId=? "+
        "and A.itemgroup=? "+
        "group by B.id,B.itemgroup,B.iteminx,B.itemvalue,B.recordmode,B.selectmode,B.content,B.checkmode "+
        "order by B.itemgroup,B.iteminx";
      Cursor cursor = db.rawQuery(sql, new String[]{topicId, groupItem});
      return cursor;
    }catch (Exception ex){
      ex.printStackTrace();
      return null;
    }
  }

  private static String baseSelectSql(){
    // Shared by queryItemsByGroup and queryOptionValues; B.* returns checkitem columns only, none
    // from checkmain.
    return " SELECT B.* FROM checkMain A inner join checkitem B on(B.itemgroup=A.itemgroup)";
  }

  public static Cursor queryTopicItems(SQLiteDatabase db, String topicId, Integer recordMode){
    try{
      String sql = " SELECT A.id, A.title,A.subtitle"+
        " , b.itemgroup, b.content groupitem"+
        " , C.selectmode, C.content contentitem, C.itemvalue, C.itemdesc, C.updatetime, C.recordmode, C.checkmode";
      sql += String.format(" FROM %1$s A", "topic");
      sql += String.format(" left outer join %1$s B on(B.topicid=A.id)", "checkmain");
      sql += String.format(" left outer join %1$s C on(C.itemgroup=B.itemgroup)", "checkitem");
      sql += " where A.id=?";
      // The mode is formatted in as an integer. With a mode set, rows whose checkitem side is null
      // fail the filter, so groups with no matching item drop out of the result.
      if(recordMode != null){
        sql += String.format(" and C.recordmode=%1$d", recordMode);
      }
      sql += " order by b.iteminx, b.content, c.iteminx, c.content";
      Cursor cursor = db.rawQuery(sql, new String[]{topicId});
      return cursor;
    }catch(Exception ex){
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Rewinds to before the first row so the whole cursor is read even if it was already moved.
   * Integer columns are read as strings and parsed, so one unparsable value stops the loop and
   * returns false, leaving the items added so far in the list. A null or empty cursor adds nothing
   * and returns true.
   */
  public static boolean fillItems(List<CheckItem> itemList, Cursor cursor){
    try {
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
          int selectMode = Integer.parseInt(SqlBuilder.getStringColumn(cursor, "selectMode"));
          itemList.add(new CheckItem(
            SqlBuilder.getStringColumn(cursor, "id"),
            SqlBuilder.getStringColumn(cursor, "itemGroup"),
            Integer.parseInt(SqlBuilder.getStringColumn(cursor, "itemInx")),
            SqlBuilder.getStringColumn(cursor, "content"),
            SqlBuilder.getStringColumn(cursor, "checkMode"),
            SqlBuilder.getStringColumn(cursor, "itemValue"),
            SqlBuilder.getStringColumn(cursor, "itemDesc"),
            Integer.parseInt(SqlBuilder.getStringColumn(cursor, "recordMode")),
            selectMode,
            Integer.parseInt(SqlBuilder.getStringColumn(cursor, "minAmount")),
            SqlBuilder.getStringColumn(cursor, "contentList"),
            SqlBuilder.getStringColumn(cursor, "noteRequirelist"),
            Integer.parseInt(SqlBuilder.getStringColumn(cursor, "resultlevel"))
          ));
        }
      }
      return true;
    }catch (Exception ex){
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Follows the same reading rules as fillItems but builds CheckItemResult beans, which keep
   * updateTime and drop index, check mode and option lists.
   */
  public static boolean fillResults(List<CheckItemResult> itemList, Cursor cursor){
    try {
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
          int selectMode = Integer.parseInt(SqlBuilder.getStringColumn(cursor, "selectMode"));
          itemList.add(new CheckItemResult(
            SqlBuilder.getStringColumn(cursor, "id"),
            SqlBuilder.getStringColumn(cursor, "itemGroup"),
            SqlBuilder.getStringColumn(cursor, "itemValue"),
            Integer.parseInt(SqlBuilder.getStringColumn(cursor, "recordMode")),
            SqlBuilder.getStringColumn(cursor, "updateTime"),
            selectMode,
            SqlBuilder.getStringColumn(cursor, "itemDesc"),
            SqlBuilder.getStringColumn(cursor, "content"),
            Integer.parseInt(SqlBuilder.getStringColumn(cursor, "resultlevel"))
          ));
        }
      }
      return true;
    }catch (Exception ex){
      ex.printStackTrace();
      return false;
    }
  }

  public static boolean deleteByGroup(SQLiteDatabase db, String itemGroup){
    try{
      // Option rows go first because CheckItemListDao.deleteByGroup finds them through the group's
      // checkitem rows. No transaction is opened here.
      if(CheckItemListDao.deleteByGroup(db, itemGroup)){
        db.execSQL(" delete from checkitem"+
          String.format(" where %1$s=?", "itemGroup"), new Object[]{itemGroup}
        );
        return true;
      }else
        return false;
    }catch (Exception ex){
      return false;
    }
  }

  /**
   * Removes option rows and then the item in one transaction; any exception rolls both back and
   * returns false.
   */
  public static boolean deleteById(SQLiteDatabase db, String itemId){
    boolean success = false;
    db.beginTransaction();
    try{
      if(CheckItemListDao.deleteByItemId(db, itemId)){
        db.execSQL(" delete from checkitem"+
          String.format(" where %1$s=?", "id"), new Object[]{itemId}
        );
        db.setTransactionSuccessful();
        success = true;
      }
    }catch (Exception ex){
    }
    db.endTransaction();
    return success;
  }

//取得所有選項的內容值
  public static List queryOptionValues(SQLiteDatabase db, String topicId, String groupItem){
    List contentList = new ArrayList();
    try{
      String sql = baseSelectSql()+
        " where A.topicId=?"+
        " and A.itemgroup=?"+
        " order by B.Itemgroup,B.iteminx";
      Cursor cursor = db.rawQuery(sql, new String[]{topicId, groupItem});

      if(cursor != null && cursor.getCount() > 0){
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
          int selectMode = Integer.parseInt(SqlBuilder.getStringColumn(cursor, "selectMode"));
          if(selectMode == 999999){
            String content = SqlBuilder.getStringColumn(cursor, "itemValue");
            if(!TextUtils.isEmpty(content)){
              String[] contentItems = content.split("@@");
              for(int i=0; i < contentItems.length; i++){
                if(!TextUtils.isEmpty(contentItems[i])){
                  contentList.add(contentItems[i]);
                }
              }
            }
          }
        }
      }
      if(cursor != null){
        cursor.close();
      }
    }catch (Exception ex){
    }
    return contentList;
  }

  /**
   * Inserts each JSON item with its option rows in order. The first error stops the loop and gives
   * false, and earlier items stay written unless the caller holds a transaction.
   */
  public static boolean insertAll(SQLiteDatabase db, JSONArray jItems){
    try{
      for(int i=0;i < jItems.length(); i++){
        JSONObject jItem = jItems.getJSONObject(i);
        insertFromJson(db, jItem);
      }
      return true;
    }catch (Exception ex){
      ex.printStackTrace();
      return false;
    }
  }


  /**
   * Builds the insert from the record's values through SqlBuilder. It writes no option rows, and
   * any failure returns false.
   */
  public static boolean insert(SQLiteDatabase db, Record item){
    try{
      String sql = SqlBuilder.buildInsert("checkitem")+
        String.format("(%1$s,%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s)values(",
          "id","itemGroup","itemInx","content","checkMode","selectMode","itemValue","minAmount")+
        SqlBuilder.quotedValue("id", item)+
        SqlBuilder.appendQuotedFields("itemGroup", item)+
        SqlBuilder.appendQuotedFields("itemInx", item)+
        SqlBuilder.appendQuotedFields("content", item)+
        SqlBuilder.appendQuotedFields("checkMode", item)+
        SqlBuilder.appendIntFields("selectMode", item)+
        SqlBuilder.appendQuotedFields("itemValue", item)+
        SqlBuilder.appendIntFields("minAmount", item)+
        ")";

      db.execSQL(sql);
      return true;
    }catch (Exception ex){
      return false;
    }
  }

  public static void insertFromJson(SQLiteDatabase db, JSONObject jItem) throws JSONException{
    String itemId = "";
    // A missing id gets a random UUID, so the same JSON imported twice without ids yields two
    // items.
    if(jItem.has("id") == false){
      itemId = UUID.randomUUID().toString();
    }else{
      itemId = jItem.getString("id");
    }

    String itemValue = "";
    // Joins the value array with @@, the separator queryOptionValues splits on: [x, y] becomes
    // x@@y, and an empty array gives an empty string. valueItems only sets the loop length.
    if(jItem.has("value")) {
      JSONArray jValues = jItem.getJSONArray("value");
      String[] valueItems = new String[jValues.length()];
      String divitem = "";
      for (int y = 0; y < valueItems.length; y++) {
        itemValue += divitem + jValues.getString(y);
        divitem = "@@";
      }
    }

    String sql = SqlBuilder.buildInsert("checkitem")+
      String.format("(%1$s,%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s)values(",
        "id","itemGroup","itemInx","content","checkMode","selectMode","itemValue","minAmount")+
      " ?, ?, ?, ?, ?, ?, ?, ?"+
      ")";

    // Values are bound as parameters. A missing itemGroup, itemInx, content, checkMode, selectMode
    // or minAmount throws JSONException before the insert runs.
    db.execSQL(sql, new Object[]{
      itemId,
      jItem.getString("itemGroup"),
      jItem.getString("itemInx"),
      jItem.getString("content"),
      jItem.getString("checkMode"),
      jItem.getInt("selectMode"),
      itemValue,
      jItem.getInt("minAmount")
    });
    // Runs after the checkitem row exists and uses the same itemId, so the option rows point at
    // it.
    CheckItemListDao.insertLists(db, itemId, jItem);
  }

  /**
   * Sets itemInx to the given int for the record's id and returns false on any failure.
   */
  public static boolean updateItemInx(SQLiteDatabase db, Record item, int value){
    try{
      String sql = SqlBuilder.buildUpdate("checkitem")+
        String.format(" %1$s=%2$d ", "itemInx", value)+
        SqlBuilder.appendQuotedEquals("where", "id", item);
      db.execSQL(sql);
      return true;
    }catch (Exception ex){
      return false;
    }
  }
}

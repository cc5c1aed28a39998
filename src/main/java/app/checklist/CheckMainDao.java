/*
 * Reads and writes display groups in checkmain and runs per-topic queries that join them with
 * checkitem through the group id. Inserts and updates are built as SQL text through SqlBuilder,
 * while group deletes and all queries bind the id as a parameter. Most methods catch every
 * exception and report failure as false or a null cursor, so callers must test the result.
 */
package app.checklist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.Record;
import app.data.SqlBuilder;

public class CheckMainDao {

	// 寫入 json 資料
	public static void insertJsonRow(SQLiteDatabase db, JSONObject obj) throws JSONException {
		String sql = SqlBuilder.buildInsert("checkmain");
		// The column order here must match the order of the four values appended below. SQLite
		// column names ignore case, so topicId matches the topicid column.
		sql += String.format("(%1$s,%2$s,%3$s,%4$s)values(", "topicId", "itemGroup", "itemInx", "content");
		sql += SqlBuilder.quotedJsonValue("topicId", obj)
				+ SqlBuilder.appendJsonStrings("itemGroup", obj) + SqlBuilder.appendJsonInts("itemInx", obj)
				+ SqlBuilder.appendJsonStrings("content", obj) + ")";

		db.execSQL(sql);
	}

	/** 刪除全部紀錄 **/
	public static boolean deleteAll(SQLiteDatabase db) {

		try {
			// Removes only group rows; checkitem rows stay. Any SQL error returns false instead of
			// throwing.
			db.execSQL(" delete from checkmain");
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	// 寫入顯示群組
	public static boolean insertNewGroup(SQLiteDatabase db, Record rec) {
		try {
			// A random UUID becomes the itemGroup key, so a new group never collides with the
			// seeded A to D or with another topic's groups.
			String beanId = UUID.randomUUID().toString();
			String sql = " insert into checkmain";
			// Values follow the column list. itemInx is fixed at 99999, which places a new group
			// after the seeded groups (0 to 3) in both queries' ordering.
			sql += String.format("(%1$s,%2$s,%3$s,%4$s)values(99999, ", "itemInx", "itemGroup", "content", "topicId");
			sql += String.format("'%1$s'", beanId);
			sql += SqlBuilder.appendQuotedFields("content", rec);
			sql += SqlBuilder.appendQuotedFields("topicId", rec);
			sql += ")";
			db.execSQL(sql);
			// The record gets its id only after the insert succeeded; on failure it keeps its old
			// state.
			rec.put("itemGroup", beanId);
			rec.setBeanId(beanId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 更新顯示群組內容
	public static boolean updateGroup(SQLiteDatabase db, Record rec) {
		try {
			String sql = SqlBuilder.buildUpdate("checkmain");
			sql += SqlBuilder.equalsQuoted("content", rec);
			sql += SqlBuilder.appendQuotedEquals("where", "itemGroup", rec);
			db.execSQL(sql);
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	// 更新顯示群組的排序
	public static boolean updateGroupIndex(SQLiteDatabase db, Record rec,int inx) {
		try {
			String sql = SqlBuilder.buildUpdate("checkmain");
			sql += String.format(" %1$s=%2$d ","itemInx",inx); 
			sql += SqlBuilder.appendQuotedEquals("where", "itemGroup", rec);
			db.execSQL(sql);
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	// 刪除顯示群組及項目
	public static boolean deleteGroup(SQLiteDatabase db, String groupId) {

		// The checkmain row is deleted only if CheckItemDao.deleteByGroup reports success.
		// Otherwise, or on any exception, the transaction ends unmarked and the item deletions
		// roll back too.
		db.beginTransaction();
		boolean ret = false;
		try {
			if ( CheckItemDao.deleteByGroup(db,groupId) ) {
				String sql = " delete from checkmain";
				sql += String.format(" where %1$s=?","itemGroup");
				db.execSQL(sql, new Object[] { String.valueOf(groupId) });
				db.setTransactionSuccessful();	
				ret = true;
			}
		} catch (Exception e) {

		}
		db.endTransaction();
		return ret;
	}

	/** 從 json 資料寫入 **/
	public static boolean insertJsonRows(SQLiteDatabase db, JSONArray array) {

		try {
			// Stops at the first bad object and returns false; rows inserted before it stay, since
			// no transaction is opened here.
			for (int i = 0; i < array.length(); i++) {
				JSONObject item;
				item = array.getJSONObject(i);
				insertJsonRow(db, item);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 讀取遊標資料 **/
	public static boolean readRows(List<CheckMain> list, Cursor cur) {

		try {
			if (cur != null && cur.getCount() > 0) {
				// Rewinds so every row is read whatever the cursor's earlier position, and leaves
				// the cursor open for the caller. A non-numeric count returns false, with the rows
				// read so far already in list.
				cur.moveToPosition(-1);
				while (cur.moveToNext()) {
					CheckMain item = new CheckMain(
							SqlBuilder.getStringColumn(cur, "topicId"),
							SqlBuilder.getStringColumn(cur, "itemGroup"),
							SqlBuilder.getStringColumn(cur, "content"), 
							Integer.parseInt(SqlBuilder.getStringColumn(cur, "itemcount")),
							Integer.parseInt(SqlBuilder.getStringColumn(cur, "reccount")),
							Integer.parseInt(SqlBuilder.getStringColumn(cur, "itemInx"))
							);
					 
					list.add(item);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/** 查詢顯示資料 **/
	public static Cursor queryCheckedItems(SQLiteDatabase db, String topicId) {

		try {
			// The inner join drops groups with no items. Per group, itemcount is the number of
			// items and reccount the sum of recordmode: group B with 7 items, 3 of them recorded,
			// gives 7 and 3.
			String sql = " SELECT A.topicId,A.Itemgroup,A.content, count(A.Itemgroup)"
					+ " itemcount, sum(B.recordmode) reccount,A.iteminx"
					+ " FROM checkmain A inner join checkitem B on(B.itemgroup=A.itemgroup)"
					+ " where A.topicId=?" + " group by A.topicId,A.Itemgroup,A.content"
					+ " order by A.iteminx,A.content";
			return db.rawQuery(sql, new String[] { String.valueOf(topicId) });
		} catch (Exception e) {
		}
		return null;
	}
	
	/** 查詢顯示項目 **/
	public static Cursor queryAllItems(SQLiteDatabase db, String topicId) {

		try {
			// The left join keeps groups that have no items, and coalesce turns their reccount
			// into 0 instead of null.
			String sql = " SELECT A.topicId,A.Itemgroup,A.content, count(A.Itemgroup)"
					+ " itemcount, sum(coalesce(B.recordmode,0)) reccount,A.iteminx"
					+ " FROM checkmain A left outer join checkitem B on(B.itemgroup=A.itemgroup)"
					+ " where A.topicId=?" + " group by A.topicId,A.Itemgroup,A.content"
					+ " order by A.iteminx,A.content";
			return db.rawQuery(sql, new String[] { String.valueOf(topicId) });
		} catch (Exception e) {
		}
		return null;
	}
	
	// 更新或新增群組
	public static boolean saveGroup(SQLiteDatabase db,Record rec) {
		if ( rec.isNew() ) {
			return insertNewGroup(db, rec);
		}
		return updateGroup(db, rec);		
	}
	
	// 檢查主題是否已經完成？
	public static boolean isTopicPassed(SQLiteDatabase db,String topicId) {
		boolean ret=false;
		String recAmount="sum(coalesce(C.recordmode,0)) recordcount";
		// Only items with selectmode above 0 take part, and selectmode 999999 takes part only with
		// minamount above 0. For the seeded Topic01 this leaves 7 items in A, 7 in B, 5 in C and 5
		// in D, 24 in all.
		String selectMode=String.format("( (C.selectmode>0 and C.selectmode!=%1$d) or (C.selectmode=%1$d and C.minamount>0))",999999); 
		Cursor cur=null;
		try {
			String sql = " SELECT count(A.topicid) itemcount, "+ recAmount +" FROM checkmain A";
			sql+=     String.format(" left outer join checkItem C on(C.itemgroup=A.itemgroup and %1$s )",selectMode);
			sql+=     " where A.topicid=?" ;
			cur=db.rawQuery( sql, new String[] { String.valueOf(topicId) });
			// An aggregate without group by yields one row. The topic passes when the summed
			// recordmode equals the row count, so 24 rows with 23 recorded gives false. reccount
			// above 0 stops a topic with no groups (0 equals 0) from passing.
			if ( cur!=null && cur.getCount()>0 ) {
				cur.moveToPosition(-1);
				while ( cur.moveToNext() ) {
					int itemcount=Integer.parseInt( SqlBuilder.getStringColumn(cur,"itemcount") );
					int reccount=Integer.parseInt( SqlBuilder.getStringColumn(cur,"recordcount") );
					if ( reccount>0 && itemcount==reccount ) {
						ret=true;
					} else {
						ret=false;
					}
				}
			}
		} catch ( Exception ex ) { ex.printStackTrace(); }		
		if ( cur!=null ) {
			cur.close();
		}
		return ret;
	}
	
	// 檢查主題是否沒有任何已記錄的項目
	public static boolean hasNoRecordedItems(SQLiteDatabase db,String topicId) {
		boolean ret=false;
		Cursor cur=null;
		try {
			String sql = " SELECT C.id amount FROM checkmain A";
			sql+=     " inner join checkItem C on(C.itemgroup=A.itemgroup and C.recordmode=1)"; 
			sql+=     " where A.topicid=?" ;
			cur=db.rawQuery( sql, new String[] { String.valueOf(topicId) });
			// True only when the query ran and found no item of the topic with recordmode 1; a
			// failed query leaves false.
			if ( cur!=null && cur.getCount()==0 ) {
				ret=true;
			}
		} catch ( Exception ex ) { ex.printStackTrace(); }		
		if ( cur!=null ) {
			cur.close();
		}
		return ret;
	}
}

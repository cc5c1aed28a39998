/*
 * Keeps per-job copies of check items in jobcheckitem: addItemsForJob replaces a job's rows with
 * the checkitem rows linked to a topic through checkmain, queryByJobId returns them as a cursor,
 * and readItems turns such a cursor into CheckItemRecord objects.
 */
package app.checklist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.data.SqlBuilder;

public class JobCheckItemDao {
	public static boolean deleteByItemId(SQLiteDatabase db, String id) {
		try {
			db.execSQL(String.format(
					"delete from %1$s where %2$s=? ",
					"jobcheckitem", "itemId"), new Object[] { id });
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean addItemsForJob(SQLiteDatabase db, String topicId, String jobId) {
		boolean result = true;
		// The delete and the insert share one transaction; an exception leaves it unmarked, so
		// endTransaction rolls both back and false is returned.
		db.beginTransaction();
		try {
			if (deleteByJobId(db, jobId)) {
				// Each checkitem whose itemgroup matches a checkmain row of the topic yields one
				// row; the first bound value fills jobId, the second filters by topic.
				String sql = "insert into " + "jobcheckitem"
						+ String.format(" (%1$s,%2$s,%3$s,%4$s,%5$s,%6$s)",
								"jobId", "itemId", "itemValue", "itemDesc", "recordMode", "updateTime") 
						+ String.format(" select ?,B.id,B.itemvalue,B.itemDesc,B.recordmode,B.updatetime from checkmain A")
						+ String.format(" inner join checkitem B on(B.itemgroup=A.itemgroup) ")
						+ String.format(" where A.topicid=?");
				db.execSQL(sql, new Object[] { jobId, topicId });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		db.endTransaction();
		return result;
	}
	
	public static boolean readItems(List<CheckItemRecord> result, Cursor c) {
		try {
			if (c != null && c.getCount() > 0) {
				// Rewinding lets the loop read every row even if the cursor was moved before.
				c.moveToPosition(-1);
				for (; c.moveToNext();) {
					// A null or non-numeric recordMode throws, so false is returned with the
					// earlier rows already in result.
					CheckItemRecord r = new CheckItemRecord(
							SqlBuilder.getStringColumn(c, "itemId"), 
							SqlBuilder.getStringColumn(c, "itemValue"),
							SqlBuilder.getStringColumn(c, "itemDesc"),
							Integer.parseInt(SqlBuilder.getStringColumn(c, "recordMode")),
							SqlBuilder.getStringColumn(c, "updateTime"));
					result.add(r);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean deleteByJobId(SQLiteDatabase db, String id) {
		try {
			db.execSQL(String.format(
					"delete from %1$s where %2$s=? ",
					"jobcheckitem", "jobId"), new Object[] { id });
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static Cursor queryByJobId(SQLiteDatabase db, String jobId) {
		try {
			// a null id is bound as the text "null"
			Cursor c = db.rawQuery(String.format(
					" select * from %1$s " + " where %2$s=? ",
					"jobcheckitem", "jobId"), new String[] { String.valueOf(jobId) });
			return c;
		} catch (Exception e) {
			return null;
		}
	}	
}

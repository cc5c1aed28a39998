/*
 * Reads and writes job rows in jobrecord and keeps their check items in jobcheckitem in step:
 * deleting a job or a topic's jobs removes the matching check items first. Saving dispatches on
 * isNew to an insert that generates a UUID id or to an update keyed by id. Queries return either a
 * JobRecord or an open cursor for readRecords.
 */
package app.checklist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.UUID;

import app.data.Record;
import app.data.SqlBuilder;

public class JobRecordDao {
	/**
	 * Check items go first; if that delete fails, the transaction is never marked successful, so
	 * endTransaction rolls back and false is returned.
	 */
	public static boolean deleteRecord(SQLiteDatabase db, Record r) {
		boolean result = false;
		db.beginTransaction();
		try {
			String id = r.getString("id");
			if (JobCheckItemDao.deleteByJobId(db, id)) {
				String sql = SqlBuilder.buildDelete("jobrecord")
						+ SqlBuilder.appendQuotedEquals("where", "id", r);
				db.execSQL(sql);
				db.setTransactionSuccessful();
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
		return result;
	}
	
	public static boolean deleteByTopicId(SQLiteDatabase db, String topicId) {
		try {
			// The check items must be deleted while the jobrecord rows still exist, because the
			// subquery finds their job ids through those rows.
			db.execSQL(String.format(" delete from %1$s where %2$s in",
					"jobcheckitem", "jobId")
					+ String.format(" (select id from %1$s where %2$s=?)",
							"jobrecord", "topicId"), new Object[] { topicId });
			db.execSQL(String.format("delete from %1$s where %2$s=?",
					"jobrecord", "topicId"), new Object[] { topicId });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static boolean readRecords(List<JobRecord> result, Cursor c) {
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToPosition(-1);
				for (; c.moveToNext();) {
					JobRecord r = new JobRecord(
							SqlBuilder.getStringColumn(c, "id"), 
							SqlBuilder.getStringColumn(c, "title"),
							SqlBuilder.getStringColumn(c, "topicId"),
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

	public static JobRecord queryById(SQLiteDatabase db, String id) {
		JobRecord result = null;
		try {
			// a null id is bound as the text "null"
			Cursor c = db.rawQuery(
					"SELECT  * FROM " + "jobrecord"
							+ " where id=?", new String[] { String.valueOf(id) });
			// Only the first matching row is read; with no match, or when the query throws, null
			// is returned.
			if (c != null && c.getCount() > 0) {
				c.moveToPosition(-1);
				c.moveToNext();
				result = new JobRecord(
						SqlBuilder.getStringColumn(c, "id"), 
						SqlBuilder.getStringColumn(c, "title"),
						SqlBuilder.getStringColumn(c, "topicId"),
						SqlBuilder.getStringColumn(c, "updateTime"));
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
		return result;
	}
	
	public static boolean insertRecord(SQLiteDatabase db, Record r) {
		try {
			// A new UUID becomes the id; it is copied onto r only after execSQL succeeds, so a
			// failed insert leaves r without it.
			String id = UUID.randomUUID().toString();
			String sql = " insert into jobrecord"
					+ String.format("(%1$s,%2$s,%3$s,%4$s)values(", 
							"id", "title", "topicId", "updateTime")
					+ String.format("'%1$s'", id)
					+ SqlBuilder.appendQuotedFields("title", r)
					+ SqlBuilder.appendQuotedFields("topicId", r)
					+ SqlBuilder.appendQuotedFields("updateTime", r)
					+ ")";
			db.execSQL(sql);
			r.setBeanId(id);
			r.put("id", id);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Newest rows come first; the caller must close the returned cursor, and null means the query
	 * threw.
	 */
	public static Cursor queryByTopicId(SQLiteDatabase db, String topicId) {
		Cursor c;
		try {
			// a null id is bound as the text "null"
			c = db.rawQuery(String.format("SELECT * FROM %1$s where topicid=? order by updatetime desc",
					"jobrecord"), new String[] { String.valueOf(topicId) });
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return c;
	}

	public static boolean saveRecord(SQLiteDatabase db, Record r) {
		if (r.isNew()) {
			return insertRecord(db, r);
		} else {
			return updateRecord(db, r);
		}
	}
	
	/**
	 * Writes title, topicId and updateTime from r to the row whose id equals r's id.
	 */
	public static boolean updateRecord(SQLiteDatabase db, Record r) {
		try {
			String sql = SqlBuilder.buildUpdate("jobrecord")
					+ SqlBuilder.equalsQuoted("title", r)
					+ SqlBuilder.appendEqualsFields("topicId", r)
					+ SqlBuilder.appendEqualsFields("updateTime", r)
					+ SqlBuilder.appendQuotedEquals("where", "id", r);
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}

/*
 * Manages topic rows: creating them one by one or in bulk from JSON, editing title, subtitle and
 * the linked jobId, deleting them, and reading them back. findTopicById builds a single TopicInfo.
 * queryTopicSummaries returns a cursor that adds per-topic item counts from checkmain and
 * checkitem, and readTopics converts that cursor into TopicInfo objects.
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

public class TopicDao {
	public static TopicInfo findTopicById(SQLiteDatabase db, String id) {
		TopicInfo result = null;
		try {
			// a null id is bound as the text "null"
			Cursor c = db.rawQuery(String.format(
					"select * from %1$s where id=?",
					"topic"), new String[] { String.valueOf(id) });
			if (c != null && c.getCount() > 0) {
				c.moveToPosition(-1);
				c.moveToNext();
				// The no-argument TopicInfo already holds itemCount and recordCount of 0, so a
				// topic found here always has both counts at 0.
				result = new TopicInfo();
				result.put("id", SqlBuilder.getStringColumn(c, "id"));
				result.put("title", SqlBuilder.getStringColumn(c, "title"));
				result.put("subTitle", SqlBuilder.getStringColumn(c, "subTitle"));
				result.put("jobId", SqlBuilder.getStringColumn(c, "jobId"));
			} else {
				result = null;
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Unlike the other writers, this method lets JSONException reach the caller; itemInx is the
	 * column that queryTopicSummaries orders by.
	 */
	public static void insertTopicJson(SQLiteDatabase db, JSONObject json) throws JSONException {
		db.execSQL(SqlBuilder.buildInsert("topic") + String.format(
				"(%1$s,%2$s,%3$s,%4$s)values(", 
				"id",
				"title",
				"subTitle",
				"itemInx") + 
				SqlBuilder.quotedJsonValue("id", json) + 
				SqlBuilder.appendJsonStrings("title", json) + 
				SqlBuilder.appendJsonStrings("subTitle", json) + 
				SqlBuilder.appendJsonInts("itemInx", json) + ")");
	}
	
	public static boolean deleteAllTopics(SQLiteDatabase db) {
		try {
			db.execSQL(" delete from topic");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean deleteTopic(SQLiteDatabase db, Record r) {
		try {
			db.execSQL(SqlBuilder.buildDelete("topic")
					+ SqlBuilder.appendQuotedEquals("where", "id", r));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean updateTopicJobId(SQLiteDatabase db, String id, String jobId) {
		try {
			db.execSQL(String.format(
					"update %1$s set jobid=? where id=?",
					"topic"), new Object[] { jobId, id });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean insertTopicsJson(SQLiteDatabase db, JSONArray json) {
		try {
			// The loop stops at the first element that fails and returns false; the statements for
			// the elements before it have already run.
			for (int i = 0; i < json.length(); ++i) {
				insertTopicJson(db, json.getJSONObject(i));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean readTopics(List<TopicInfo> result, Cursor c) {
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToPosition(-1);
				for (; c.moveToNext();) {
					// Both counts are parsed from text; a null or non-numeric value throws and
					// makes the method return false after earlier topics were added.
					TopicInfo r = new TopicInfo(
							SqlBuilder.getStringColumn(c, "id"), 
							SqlBuilder.getStringColumn(c, "title"),
							SqlBuilder.getStringColumn(c, "subTitle"),
							SqlBuilder.getStringColumn(c, "jobId"),
							Integer.parseInt(SqlBuilder.getStringColumn(c, "itemCount")),
							Integer.parseInt(SqlBuilder.getStringColumn(c, "recordCount")));
					result.add(r);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static Cursor queryTopicSummaries(SQLiteDatabase db) {
		try {
			// Left outer joins keep every topic, and one with no matching items still gives
			// itemcount 0 through count(C.id) and recordcount 0 through coalesce. An item counts
			// when its selectmode is above zero but not 999999, or equals 999999 with minamount
			// above zero. For example, items with selectmode 1 and recordmode 1, selectmode 2 and
			// recordmode 0, and selectmode 999999 with minamount 0 give itemcount 2 and
			// recordcount 1.
			String sql = " SELECT A.id, A.title, A.subtitle, A.jobid"
					+ ", count(C.id) itemcount, sum(coalesce(C.recordmode,0)) recordcount"
					+ " FROM topic A"
					+ String.format(" left outer join %1$s B on(B.topicid=A.id)", "checkmain")
					+ String.format(" left outer join %1$s C on(C.itemgroup=B.itemgroup and ( (C.selectmode>0 and C.selectmode!=%2$d) or (C.selectmode=%2$d and C.minamount>0)) )",
							"checkitem", 999999)
					+ " group by A.title, A.subtitle"
					+ ", A.id, A.jobId order by A.iteminx"
					+ ",A.title, A.subtitle";
			Cursor c = db.rawQuery(sql, null);
			return c;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * As in insertRecord, a fresh UUID is the id and is put on r only after the insert succeeds;
	 * itemInx and jobId are left unset.
	 */
	public static boolean insertTopicEntity(SQLiteDatabase db, Record r) {
		try {
			String id = UUID.randomUUID().toString();
			String sql = " insert into topic" + 
					String.format("(%1$s,%2$s,%3$s)values(", 
							"id", "title", "subTitle")
					+ String.format("'%1$s'", id)
					+ SqlBuilder.appendQuotedFields("title", r)
					+ SqlBuilder.appendQuotedFields("subTitle", r)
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

	public static boolean saveTopic(SQLiteDatabase db, Record r) {
		if (r.isNew()) {
			return insertTopicEntity(db, r);
		} else {
			return updateTopic(db, r);
		}
	}
	
	public static boolean updateTopic(SQLiteDatabase db, Record r) {
		try {
			String sql = SqlBuilder.buildUpdate("topic")
					+ SqlBuilder.equalsQuoted("title", r)
					+ SqlBuilder.appendEqualsFields("subTitle", r)
					+ SqlBuilder.appendEqualsFields("jobId", r)
					+ SqlBuilder.appendQuotedEquals("where", "id", r);
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}

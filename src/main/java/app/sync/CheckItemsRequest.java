/*
 * Builds a request to the getCheckItems.php endpoint on the configured server, and imports the
 * checklist JSON that the endpoint returns into SQLite. importCheckItems checks that the "topic",
 * "checkMain" and "checkItem" arrays are all non-empty before it touches the database. It then
 * clears the checklist tables and inserts the three arrays in that order. Any insert that returns
 * false clears the tables again and returns false. Malformed JSON is caught and also yields false.
 */
package app.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.CheckItemDao;
import app.checklist.CheckMainDao;
import app.checklist.TopicDao;
import app.network.HttpRequest;
import app.util.AppUtils;
import app.util.ServerConfig;
import app.util2.ValidationUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckItemsRequest extends HttpRequest {

    public CheckItemsRequest(String query, String body) {
        // query is appended as the raw query string, so callers must encode it.
        super(ServerConfig.url, "getCheckItems.php?" + query, body);
    }

    public static boolean importCheckItems(String json, SQLiteDatabase db, Context context) {
        boolean returnValue = false;
        try {
            JSONObject jsonObject = new JSONObject(json);

            // An empty object such as {} is rejected before any key is looked up.
            if (jsonObject.length() == 0) {
                ValidationUtil.logDebug("items.length");
                return false;
            }

            // getJSONArray throws when the key is absent, so a missing array lands in the catch
            // block and the method returns false.
            JSONArray resultArray = jsonObject.getJSONArray("topic");
            if (resultArray == null || resultArray.length()==0) {
                ValidationUtil.logDebug("[topic]");
                return false;
            }

            resultArray = jsonObject.getJSONArray("checkMain");
            if (resultArray == null || resultArray.length()==0) {
                ValidationUtil.logDebug("[checkMain]");
                return false;
            }

            resultArray = jsonObject.getJSONArray("checkItem");
            if (resultArray == null || resultArray.length()==0) {
                ValidationUtil.logDebug("[checkItem]");
                return false;
            }

            // Existing rows are wiped only after all three arrays pass validation, so a rejected
            // payload leaves the old data in place.
            AppUtils.initTables(db);

            if (!TopicDao.insertTopicsJson(db, jsonObject.getJSONArray("topic"))) {
                ValidationUtil.logDebug("areaGroupIndex Err");
                AppUtils.initTables(db);
                return false;
            }

            if (!CheckMainDao.insertJsonRows(db, jsonObject.getJSONArray("checkMain"))) {
                ValidationUtil.logDebug("CheckMain Err");
                AppUtils.initTables(db);
                return false;
            }

            if (!CheckItemDao.insertAll(db, jsonObject.getJSONArray("checkItem"))) {
                ValidationUtil.logDebug("checkItem Err");
                AppUtils.initTables(db);
                return false;
            }

            returnValue = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }
}

/*
 * Static helpers that build SQL statement fragments as strings from table names, Record beans and
 * JSON objects. Values read as text are wrapped in single quotes with any embedded quotes doubled,
 * while integer values are written bare. Most fragments begin with a space and a separator such as
 * a comma, so a statement is built by concatenating a leading keyword fragment with a run of field
 * fragments.
 */
package app.data;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class SqlBuilder {

    public static String buildDelete(String tableName)
    {
        return String.format(" delete from %1$s ", tableName);
    }
    public static String buildInsert(String tableName)
    {
        return String.format(" insert into %1$s ", tableName);
    }
    public static String buildUpdate(String tableName)
    {
        return String.format(" update %1$s set ", tableName);
    }
    public static String appendJsonStrings(String fieldName, JSONObject jsBean)throws JSONException
    {
        return appendJsonString(",", fieldName, jsBean);
    }
    public static String appendIntFields(String fieldName, Record bean)
    {
        return appendIntField(",", fieldName, bean);
    }
    public static String appendJsonString(String sepString, String fieldName, JSONObject jsBean)throws JSONException
    {
        // JSONObject.getString throws JSONException when the field is absent, so a missing JSON
        // field fails instead of falling back to a default the way Record fields do.
        return String.format(" %1$s %2$s", sepString, quote(jsBean.getString(fieldName)));
    }
    public static String appendJsonInts(String fieldName, JSONObject jsBean)throws JSONException
    {
        return appendJsonInt(",", fieldName, jsBean);
    }
    public static String appendJsonInt(String sepString, String fieldName, JSONObject jsBean)throws JSONException
    {
        return String.format(" %1$s %2$s", sepString, jsBean.getInt(fieldName));
    }
    public static String appendEqualsFields(String fieldName, Record bean)
    {
        return appendQuotedEquals(",", fieldName, bean);
    }
    public static String appendQuotedFields(String fieldName, Record bean)
    {
        return appendQuotedField(",", fieldName, bean);
    }
    public static String appendUpdateFields(String fieldName, Record bean)
    {
        // Writes field=integer through getInt, so a missing key produces field=-9999.
        return appendIntValue(",", fieldName, bean);
    }
    public static String intCondition(String fieldName, Record bean)
    {
        return equalsInt(fieldName, bean.getInt(fieldName));
    }
    public static String getStringColumn(Cursor cursor, String columnName)
    {
        // The column name is lowercased before the index lookup.
        return cursor.getString(cursor.getColumnIndex(columnName.toLowerCase()));
    }
    public static String appendIntField(String sepString, String fieldName, Record bean)
    {
        // A missing key prints as -9999, the getInt default.
        return String.format(" %1$s %2$s", sepString, bean.getInt(fieldName));
    }
    public static String appendQuotedField(String sepString, String fieldName, Record bean)
    {
        return String.format(" %1$s %2$s", sepString, quote(bean.getString(fieldName)));
    }
    public static String quotedValue(String fieldName, Record bean)
    {
        return quote(bean.getString(fieldName));
    }
    public static String quotedJsonValue(String fieldName, JSONObject jsBean)throws JSONException
    {
        return quote(jsBean.getString(fieldName));
    }
    public static String equalsQuoted(String fieldName, Record bean)
    {
        // Produces a field='value' test with no separator in front.
        return fieldName + "=" + quote(bean.getString(fieldName));
    }
    public static String equalsInt(String fieldName, int value)
    {
        return fieldName + "=" + value;
    }
    public static String appendIntValue(String sepString, String fieldName, Record bean)
    {
        return appendIntAssignment(sepString, fieldName, bean.getInt(fieldName));
    }
    public static String appendIntAssignment(String sepString, String fieldName, int value)
    {
        // Example: separator "," with age and 30 gives " , age=30"; the caller picks the
        // separator, so the first assignment after " update t set " needs one that keeps the
        // statement valid.
        return String.format(" %1$s %2$s=%3$d", sepString, fieldName, value);
    }
    public static String appendQuotedEquals(String sepString, String fieldName, Record bean)
    {
        return String.format(" %1$s %2$s=%3$s", sepString, fieldName, quote(bean.getString(fieldName)));
    }
    public static String quote(String var)
    {
        // Single quotes inside the value are doubled, so O'Neil becomes 'O''Neil'. A null value
        // throws NullPointerException, which can happen when a MapBean has allowNull set.
        return "'" + var.replaceAll("'", "''") + "'";
    }
}

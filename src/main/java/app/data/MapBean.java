/*
 * Key-value record backed by a HashMap, with typed getters that return defaults for missing keys,
 * and an id string whose value "-1" marks a bean not yet stored. saveState and restoreState copy
 * the id and the whole map into a Bundle under keys built from a suffix, so several beans can
 * share one Bundle.
 */
package app.data;

import android.os.Bundle;

import java.util.HashMap;

public class                MapBean  implements Record
{
    private HashMap<String,Object> values;
    protected String beanId = "-1";
    /**
     * When true, getString returns null for a missing key instead of an empty string.
     */
    public boolean allowNull = false;
    public          MapBean()
    {

        this(new HashMap<String, Object>());

    }
    public          MapBean(HashMap<String,Object> _values)
    {

        values = _values;
        // The supplied map is itself changed: an _id of -1 is written into it.
        _values.put("_id", -1);
    }
    public          Boolean isNew()
    {
        return "-1".equals(beanId);
    }
    public void     saveState(Bundle varInput, String suffix)
    {
        varInput.putString("beanKey" + suffix, getBeanId());
        // The map is stored under the id plus the suffix, so restoreState must read the id back
        // before it can find the map.
        varInput.putSerializable(beanId + suffix, getValues());
    }
    public String   getBeanId()
    {
        return beanId;
    }
    public void     setBeanId(String beanId)
    {
        this.beanId = beanId;
    }
    public void     put(String key, Object value)
    {

        getValues().put(key, value);

    }

    public boolean  restoreState(Bundle savedState, String suffix)
    {
        if (savedState.containsKey("beanKey" + suffix))
            beanId = savedState.getString("beanKey" + suffix);
        String key = beanId + suffix;
        if (!savedState.containsKey(key))
            return false;
        setValues((HashMap<String, Object>) savedState.getSerializable(key));
        return true;
    }
    public HashMap<String, Object>
                    getValues()
    {
        return values;
    }
    public void     setValues(HashMap<String,Object> values)
    {
        this.values = values;
    }
    public Integer  getInt(String key)
    {
        Object obj = get(key);
        // A missing key yields -9999. A Long is cast to its low 32 bits, so 4294967297L becomes 1,
        // and any other non-Integer value throws ClassCastException.
        if (obj == null)
            return  -9999;
        if (obj instanceof Long)
            return (int) (((Long) obj) & 0xFFFFFFFF);
        return (Integer) obj;
    }
    public String getString(String key)
    {
        Object obj = get(key);
        if (obj == null && allowNull)
            return null;
        if (obj == null)
            return "";
        return obj.toString().trim();
    }
    public Object   get(String key)
    {
        return getValues().get(key);
    }
}

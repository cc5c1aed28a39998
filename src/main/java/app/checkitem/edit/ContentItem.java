/*
 * Map-backed record that stores a name and a require value under those keys.
 */
package app.checkitem.edit;

import app.data.MapBean;

public class ContentItem extends MapBean {

    public ContentItem(String name, String require) {
        getValues().put("name", name);
        getValues().put("require", require);
    }
}

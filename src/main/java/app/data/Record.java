/*
 * Interface for beans read and written through string keys, with typed getters and Bundle saving.
 */
package app.data;

import android.os.Bundle;

public interface Record {
    String      getString(String key);
    Integer     getInt(String key);
    void        put(String key, Object object);
    void        setBeanId(String id);
    void        saveState(Bundle varInput, String suffix);
    Boolean     isNew();
}

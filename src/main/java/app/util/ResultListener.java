/*
 * Callback that receives a result code and a MapBean of returned values.
 */
package app.util;

import app.data.MapBean;

/**
 * 處理回傳值的介面
 */

public interface ResultListener {
    void onResult(int resultCode, MapBean map);
}

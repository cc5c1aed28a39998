/*
 * Map-backed bean for one check item's recorded result, built by CheckItemDao.fillResults from a
 * cursor row. It keeps value, description, modes, update time, content and result level under
 * fixed keys.
 */
package app.checklist;

import app.data.MapBean;

public class CheckItemResult extends MapBean {
  public CheckItemResult(
    String id, String itemGroup, String itemValue,
    int recordMode, String updateTime, int selectMode, String itemDesc, String content, int resultLevel
  ){
    getValues().put("id", id);
    getValues().put("itemGroup", itemGroup);
    getValues().put("itemValue", itemValue);
    getValues().put("recordMode", recordMode);
    getValues().put("updateTime", updateTime);
    getValues().put("selectMode", selectMode);
    getValues().put("itemDesc", itemDesc);
    getValues().put("content", content);
    getValues().put("resultlevel", resultLevel);
  }
}

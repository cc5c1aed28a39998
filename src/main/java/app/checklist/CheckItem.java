/*
 * Map-backed bean for one check item. It carries its option contents and note requirements as the
 * contentList and noteRequirelist strings read from a cursor. The no-arg constructor seeds an
 * empty id, and the full constructor calls it first and then overwrites id. Result level and note
 * list are stored under the spellings resultlevel and noteRequirelist.
 */
package app.checklist;

import app.data.MapBean;

//儲存中是 checkItem, checkItemList
//讀取時合併為一個 object
public class CheckItem extends MapBean {
  public CheckItem(){
    getValues().put("id", "");
  }

  public CheckItem(
    String id, String itemGroup, int itemInx, String content,
    String checkMode, String itemValue, String itemDesc,
    int recordMode, int selectMode, int minAmount,
    String contentList, String noteRequireList, int resultLevel){
    this();

    getValues().put("itemGroup", itemGroup);
    getValues().put("itemInx", itemInx);
    getValues().put("content", content);
    getValues().put("checkMode", checkMode);
    getValues().put("id", id);
    getValues().put("itemValue", itemValue);
    getValues().put("itemDesc", itemDesc);
    getValues().put("recordMode", recordMode);
    getValues().put("selectMode", selectMode);
    getValues().put("minAmount", minAmount);
    getValues().put("resultlevel", resultLevel);
    getValues().put("contentList", contentList);
    getValues().put("noteRequirelist", noteRequireList);
  }
}

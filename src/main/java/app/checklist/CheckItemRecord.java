/*
 * Wraps one item result in a MapBean, storing the item id under both itemId and id and starting
 * resultlevel at 0.
 */
package app.checklist;

import app.data.MapBean;

public class CheckItemRecord extends MapBean {

	public CheckItemRecord(String itemId,String itemvalue,String itemdesc,int recordMode,String updatetime) {
		 
		getValues().put("itemId", itemId);
		getValues().put("id", itemId);
		getValues().put("itemValue", itemvalue);	
		getValues().put("itemDesc", itemdesc);	
		getValues().put("recordMode", recordMode);
		getValues().put("updateTime", updatetime);
		getValues().put("resultlevel", 0);
	}
	
	
	 
}

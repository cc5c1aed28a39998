/*
 * Holds one job row (id, title, topicId, updateTime) as map values, with beanId set to the id.
 */
package app.checklist;

import app.data.MapBean;

public class JobRecord extends MapBean {
	public JobRecord() {
	}
	
	public JobRecord(String id, String title, String topicId, String date) {
		this.beanId = id;
		getValues().put("id", id);
		getValues().put("title", title);
		getValues().put("topicId", topicId);
		getValues().put("updateTime", date);
	}
}

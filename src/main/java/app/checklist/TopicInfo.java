/*
 * Holds one topic as map values, including itemCount and recordCount, which the no-argument
 * constructor presets to 0 for callers that fill fields one at a time.
 */
package app.checklist;

import app.data.MapBean;

public class TopicInfo extends MapBean {

	public TopicInfo() {
		getValues().put("itemCount", 0);
		getValues().put("recordCount", 0);
	}
	
	public TopicInfo(String id, String title, String subTitle, String jobId, Integer itemCount, Integer recordCount) {
		this.beanId = id;
		getValues().put("id", id);
		getValues().put("title", title);
		getValues().put("subTitle", subTitle);
		getValues().put("jobId", jobId);
		getValues().put("itemCount", itemCount);
		getValues().put("recordCount", recordCount);
	}

}

/*
 * Map-backed bean for one check group of a topic, keyed by topicId and itemGroup. The full
 * constructor also stores the counts and index and uses itemGroup as the bean id.
 */
package app.checklist;

import app.data.MapBean;

public class CheckMain extends MapBean {
  public CheckMain(){
  }

  public CheckMain(String topicId){
    getValues().put("topicId", topicId);
  }

  public CheckMain(
    String topicId, String itemGroup, String groupStr, Integer itemcount, Integer reccount, Integer itemInx
  ){
    getValues().put("topicId", topicId);
    getValues().put("itemGroup", itemGroup);
    getValues().put("content", groupStr);
    getValues().put("itemcount", itemcount);
    getValues().put("reccount", reccount);
    getValues().put("itemInx", itemInx);
    setBeanId(getString("itemGroup"));
  }
}

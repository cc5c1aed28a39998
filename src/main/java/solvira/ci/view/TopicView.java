/*
 * Exposes the topic MainActivity under this package without adding any behaviour.
 */
package solvira.ci.view;

import app.topic.MainActivity;

public class TopicView extends MainActivity {

}

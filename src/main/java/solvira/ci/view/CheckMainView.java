/*
 * Opens the checkitems CheckItemActivity for a TopicInfo and expects a result. saveItemBean packs
 * the topic into a Bundle sent as extras, and the launch uses request code 1000.
 */
package solvira.ci.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.checklist.TopicInfo;
import app.checkitems.ui.CheckItemActivity;

public class CheckMainView extends CheckItemActivity {
    public static int requestCode = 1000;

    public static void start(Activity context, TopicInfo topicInfo) {
        Intent intent = new Intent(context, CheckMainView.class);
        Bundle bundle = new Bundle();
        CheckItemActivity.saveItemBean(bundle, topicInfo);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }
}

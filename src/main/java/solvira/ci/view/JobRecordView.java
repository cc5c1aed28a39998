/*
 * Opens the record list for a TopicInfo and expects a result under the literal code 1100.
 * RecordListActivity.saveItemBean puts the topic into the extras Bundle.
 */
package solvira.ci.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.checklist.TopicInfo;
import app.checkitems.ui.RecordListActivity;

public class JobRecordView extends RecordListActivity  {
    public static void start(Activity context, TopicInfo record) {
        Intent intent = new Intent(context, JobRecordView.class);
        Bundle bundle = new Bundle();
        RecordListActivity.saveItemBean(bundle, record);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 1100);
    }
}

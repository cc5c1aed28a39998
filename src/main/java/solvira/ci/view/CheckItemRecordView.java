/*
 * Opens the record screen for a CheckMain and expects a result. CheckItemActivity.saveState writes
 * the state into a Bundle that travels as intent extras. The code 1100 matches both check-item
 * edit launchers.
 */
package solvira.ci.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.checklist.CheckMain;
import app.checkitem.ui.CheckItemActivity;

public class CheckItemRecordView extends CheckItemActivity {
    public static int requestCode = 1100;

    public static void start(Activity context, CheckMain main) {
        Intent intent = new Intent(context, CheckItemRecordView.class);
        Bundle bundle = new Bundle();
        CheckItemActivity.saveState(bundle, main);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }
}

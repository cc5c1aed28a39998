/*
 * Opens the CheckItemActivity editor for a CheckMain and expects a result. saveArgs packs the
 * arguments into a Bundle sent as intent extras. Its request code 1100 matches the content and
 * record launchers.
 */
package solvira.ci.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.checklist.CheckMain;
import app.checkitem.edit.CheckItemActivity;

public class CheckItemEditView extends CheckItemActivity {
    public static int requestCode = 1100;

    public static void start(Activity context, CheckMain main) {
        Intent intent = new Intent(context, CheckItemEditView.class);
        Bundle bundle = new Bundle();
        CheckItemActivity.saveArgs(bundle, main);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }
}

/*
 * Opens the main-item editor and expects a result. It passes an action name and a category through
 * CheckMainActivity.saveArgs as intent extras. Its request code 1000 matches the one CheckMainView
 * uses.
 */
package solvira.ci.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.checkitem.edit.CheckMainActivity;

public class CheckMainEditView extends CheckMainActivity {
    public static int requestCode = 1000;

    public static void start(Activity context, String actionName, String category) {
        Intent intent = new Intent(context, CheckMainEditView.class);
        Bundle bundle = new Bundle();
        CheckMainActivity.saveArgs(bundle, actionName, category);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }
}

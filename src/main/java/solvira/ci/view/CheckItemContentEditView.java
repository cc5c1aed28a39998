/*
 * Opens the check-item content editor and expects a result. CheckItemEditActivity.saveItem writes
 * the item into a Bundle, which is attached as extras and launched under requestCode. The context
 * must be an Activity, because it is cast before launching.
 */
package solvira.ci.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.checklist.CheckItem;
import app.checkitem.edit.CheckItemEditActivity;

public class CheckItemContentEditView extends CheckItemEditActivity {
    public static int requestCode = 1100;

    public static void start(Context context, CheckItem checkItem) {
        Intent intent = new Intent(context, CheckItemContentEditView.class);
        Bundle bundle = new Bundle();
        CheckItemEditActivity.saveItem(bundle, checkItem);
        intent.putExtras(bundle);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }
}

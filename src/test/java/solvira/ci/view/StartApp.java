/*
 * Launches the app through AppStart. It prints the action bar's title and subtitle and the text of
 * every visible, non-empty TextView in tree order. It then draws the decor view into a bitmap and
 * writes that bitmap as a PNG. NATIVE graphics mode makes the drawing produce real pixels, and the
 * fixed qualifiers fix the screen at 360×640 dp, which is 720×1280 px at xhdpi.
 */
package solvira.ci.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * Starts the app as a user would (`mvn -q test -Dtest=StartApp`): the launcher activity, the privacy
 * terms accepted on its screen, then prints the title and the visible texts and saves a screenshot
 * to target/screenshot.png. Surefire leaves it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TopicView main = AppStart.launch().get();
        System.out.println("Title: " + main.getSupportActionBar().getTitle() + " / " + main.getSupportActionBar().getSubtitle());
        printTexts(main.getWindow().getDecorView(), "");
        View root = main.getWindow().getDecorView();
        // The size comes from the laid-out decor view, so the bitmap matches what the window drew.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // A GONE or INVISIBLE view returns before its children are visited, so its whole subtree
        // is left out.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        // The indent is passed on unchanged, so every text prints at the same indent.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i), indent);
    }
}

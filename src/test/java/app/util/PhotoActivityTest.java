/*
 * Drives the photo screen end to end under Robolectric. It launches the app, writes a 64×48 JPEG
 * into AppUtils.filesDir, asks ImageDisplayView to start for that path, and builds the activity
 * from the intent the launcher recorded. Touch events then go straight to the ImageTouchView
 * through touch. After each gesture, values reads the view's image matrix back and compares it
 * with an earlier snapshot. The gestures run in order on one shared matrix, so each step's
 * expectations rest on the matrix the step before left behind.
 */
package app.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.soho.solvira.checkitems.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import solvira.ci.view.AppStart;
import solvira.ci.view.ImageDisplayView;
import solvira.ci.view.TopicView;
import solvira.imageview.ImageTouchView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: a photo full screen; a tap keeps it in place, a drag moves it and a pinch scales it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @Test
    public void showsPhotoWithTapDragAndPinch() throws Exception {
        TopicView main = AppStart.launch().get();
        File jpeg = new File(AppUtils.filesDir, "p1.jpg");
        // ImageIO.write returns false when it has no writer for the format, so a missing JPEG
        // writer fails here rather than later, when the photo is decoded.
        assertTrue(ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg));

        ImageDisplayView.start(main, jpeg.getAbsolutePath());
        // Robolectric does not run a started activity by itself; the intent is taken from the
        // launcher's shadow and the screen is built from it on the next line.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImageDisplayView view = Robolectric.buildActivity(ImageDisplayView.class, intent).setup().get();
        // Runs what the new activity queued on the main looper before the subtitle and the
        // drawable are read.
        AppStart.idle();
        assertEquals("p1.jpg", view.getSupportActionBar().getSubtitle().toString());
        ImageTouchView image = view.findViewById(R.id.imageView);
        // The 64 and 48 checks tie the shown bitmap to the file written above.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());

        // Tap: a touch with no move leaves the fitted photo where it is.
        float[] fitted = values(image);
        assertNotEquals(0f, fitted[Matrix.MTRANS_X], 0.01f); // centred, not at the top-left
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_UP, 100, 100);
        AppStart.idle();
        assertArrayEquals(fitted, values(image), 0.01f);
        Thread.sleep(300); // past the double-tap window

        // Drag: down at (100,100), move to (130,90) shifts the image by (30,-10).
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // The snapshot is taken after a MOVE at the DOWN point, so the differences below hold only
        // the step to (130,90): 130 - 100 = 30 across and 90 - 100 = -10 down.
        touch(image, MotionEvent.ACTION_MOVE, 100, 100);
        float[] start = values(image);
        touch(image, MotionEvent.ACTION_MOVE, 130, 90);
        float[] moved = values(image);
        assertEquals(30f, moved[Matrix.MTRANS_X] - start[Matrix.MTRANS_X], 0.01f);
        assertEquals(-10f, moved[Matrix.MTRANS_Y] - start[Matrix.MTRANS_Y], 0.01f);

        // Two fingers put down within 10 px of each other and spread keep dragging.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 90, 135, 90);
        // The second finger moves to 230 while the first stays put, and the matrix must still
        // equal the snapshot taken after the drag.
        touch(image, MotionEvent.ACTION_MOVE, 130, 90, 230, 90);
        assertArrayEquals(moved, values(image), 0.01f);
        // Lifting pointer 1 ends this two-finger contact, so the pinch below starts from a fresh
        // POINTER_DOWN.
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 90, 230, 90);

        // Pinch: two fingers 100 px apart spread to 150 px scale the image by 1.5.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 90, 230, 90);
        // Each finger moves 25 px outward: the spacing goes from 230 - 130 = 100 to 255 - 105 =
        // 150, and 150 / 100 gives the expected factor of 1.5.
        touch(image, MotionEvent.ACTION_MOVE, 105, 90, 255, 90);
        float[] zoomed = values(image);
        assertEquals(1.5f * moved[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.01f);
        assertEquals(1.5f * moved[Matrix.MSCALE_Y], zoomed[Matrix.MSCALE_Y], 0.01f);
    }

    /**
     * Matrix.getValues fills the nine entries in the order the Matrix.MSCALE_X, MTRANS_X, ...
     * constants index.
     */
    private static float[] values(ImageTouchView image) {
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        return v;
    }

    /** Sends a touch with one pointer per (x, y) pair. */
    private static void touch(ImageTouchView view, int action, float... xy) {
        // Integer division drops an odd trailing value, so "x, y, x" sends one pointer.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids equal indices, so the pointer index packed into a POINTER_DOWN or POINTER_UP
            // action names pointer id i.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // After the pointer arrays come metaState 0, buttonState 0, x and y precision 1, deviceId
        // 0, edgeFlags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // dispatchTouchEvent takes the view's full touch path, including any attached touch
        // listener, and it returns before the next line.
        view.dispatchTouchEvent(event);
        // The event has been handled by the time dispatch returns, so it can go back to the pool
        // at once.
        event.recycle();
    }
}

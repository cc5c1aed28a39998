/*
 * Checks how FrameTextView draws by handing it a Recorder instead of a real canvas. inflate builds
 * the view, with the launched main screen as its context, from attributes that set a red outer
 * colour, row lines on, a frame width of 4 and blue text. draw measures and lays the view out at
 * 400×400 and draws it once into a fresh Recorder. The Recorder counts drawLine calls and notes a
 * "style width colour" string per text draw. From these, the tests check one row line per text
 * line and the stroke pass before the fill pass.
 */
package solvira.lib.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.R;
import solvira.ci.view.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 23: the outlined text view and its c_outerColor, c_rowLine and c_frameWidth attributes. */
@RunWith(RobolectricTestRunner.class)
public class FrameTextViewTest {

    // Plain text: row lines, then the glyphs stroked in the outer colour, then filled in the text colour.
    @Test
    public void drawsOutlineAndRowLines() {
        FrameTextView view = inflate();
        view.setText("AB\nCD");
        Recorder canvas = draw(view);
        // "AB\nCD" lays out as two lines, so two drawLine calls are expected when c_rowLine is
        // true.
        assertEquals(view.getLineCount(), canvas.lines);
        assertTrue(canvas.texts.size() >= 2);
        // Paint.Style.STROKE prints as "STROKE". The width 4.0 comes from c_frameWidth "4" and
        // Color.RED is the #ffff0000 given as c_outerColor.
        assertEquals("STROKE 4.0 " + Color.RED, canvas.texts.get(0));
        // The last text draw is the fill pass: a FILL style, stroke width 0 and the #ff0000ff text
        // colour.
        assertEquals("FILL 0.0 " + Color.BLUE, canvas.texts.get(canvas.texts.size() - 1));
    }

    // Spanned text takes its own path: the outline is drawn with the outer colour, line by line.
    @Test
    public void drawsSpannedOutline() {
        FrameTextView view = inflate();
        view.setText(new SpannableString("AB\nCD"));
        Recorder canvas = draw(view);
        assertEquals("STROKE 4.0 " + Color.RED, canvas.texts.get(0));
        assertEquals(view.getLineCount(), canvas.lines);
        // The outline draws the view's own lines: a single-line view shows the text on one line.
        view.setSingleLine(true);
        // Only the drawText(String, x, y, Paint) overload adds to outlines, so one entry means the
        // single line was drawn in one call.
        assertEquals(Collections.singletonList("AB CD"), draw(view).outlines);
    }

    private static FrameTextView inflate() {
        // The expected strings in the tests come from these values: red, 4 and blue.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.c_outerColor, "#ffff0000")
                .addAttribute(R.attr.c_rowLine, "true")
                .addAttribute(R.attr.c_frameWidth, "4")
                .addAttribute(android.R.attr.textColor, "#ff0000ff")
                .build();
        // Each call launches the app anew, so the view's context is a fully started TopicView with
        // the privacy terms accepted.
        return new FrameTextView(AppStart.launch().get(), attrs);
    }

    private static Recorder draw(FrameTextView view) {
        // EXACTLY 400 in both directions keeps the size independent of the text, so the line count
        // is fixed before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        // A new Recorder per draw starts every count and list empty, so the second draw in
        // drawsSpannedOutline sees only its own calls.
        Recorder canvas = new Recorder(view);
        view.draw(canvas);
        return canvas;
    }

    /**
     * Notes the paint of every text draw and counts the lines drawn. The layout draws with copies
     * of the view's paint, so for those the view's paint and current text colour are noted.
     */
    private static class Recorder extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<String> outlines = new ArrayList<>();
        final FrameTextView view;
        int lines;

        Recorder(FrameTextView view) {
            this.view = view;
        }

        /**
         * Reads the view's paint at the moment of the call, so a stroke setting shows up only if
         * the view puts it on its own paint before the layout draws.
         */
        private void text(Paint p) {
            Paint v = view.getPaint();
            texts.add(v.getStyle() + " " + v.getStrokeWidth() + " " + view.getCurrentTextColor());
        }

        /**
         * The fixed 400×400 clip covers the whole view, so a layout that limits drawing to the
         * clip still draws every line.
         */
        @Override public boolean getClipBounds(android.graphics.Rect r) { r.set(0, 0, 400, 400); return true; }
        /**
         * Every drawLine counts, whatever its coordinates.
         */
        @Override public void drawLine(float x0, float y0, float x1, float y1, Paint p) { lines++; }
        /**
         * This overload alone records the text itself and reads style, width and colour from the
         * paint it is given.
         */
        @Override public void drawText(String t, float x, float y, Paint p) {
            outlines.add(t);
            texts.add(p.getStyle() + " " + p.getStrokeWidth() + " " + p.getColor());
        }
        /**
         * The remaining text overloads all go to text(p), so a text draw is noted whichever path
         * the platform takes.
         */
        @Override public void drawText(String t, int s, int e, float x, float y, Paint p) { text(p); }
        @Override public void drawText(char[] t, int i, int n, float x, float y, Paint p) { text(p); }
        @Override public void drawText(CharSequence t, int s, int e, float x, float y, Paint p) { text(p); }
        @Override public void drawTextRun(char[] t, int i, int n, int ci, int cn, float x, float y, boolean rtl, Paint p) { text(p); }
        @Override public void drawTextRun(android.graphics.text.MeasuredText t, int s, int e, int cs, int ce, float x, float y, boolean rtl, Paint p) { text(p); }
        @Override public void drawGlyphs(int[] g, int go, float[] pos, int po, int n, android.graphics.fonts.Font f, Paint p) { text(p); }
        @Override public void drawTextRun(CharSequence t, int s, int e, int cs, int ce, float x, float y, boolean rtl, Paint p) { text(p); }
    }
}

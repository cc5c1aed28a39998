/*
 * A text view that can draw an outline around its glyphs and a rule under each line, set up from
 * the c_outerColor, c_rowLine and c_frameWidth attributes or from the setters. onDraw chooses a
 * path by whether setText last received a Spanned. Plain text goes through the parent twice: first
 * stroked in the outer colour, then filled in the original colour. Spanned text is drawn line by
 * line with a separate outline paint, and then the parent draws it normally. Swapping colours
 * works by writing TextView's mCurTextColor field through reflection.
 */
package solvira.lib.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.common.R;

import java.lang.reflect.Field;

/**
 * 
 * 重新實作 onDraw
 * rowLine:畫出行與行之間的間隔線
 * frameWidth:外框寬度
 * 
 */
public class FrameTextView extends androidx.appcompat.widget.AppCompatTextView {

	private TextPaint paint;

	private Spanned spannedText = null;
	private TextPaint outlinePaint;

	/**
	 * Outline colour, dark grey unless the attribute or setTextOuterColor changes it.
	 */
	int outerColor = 0xff555555;
	boolean rowLine = false;
	/**
	 * Outline stroke width in pixels; 0 turns the outline pass off.
	 */
	int frameWidth = 0;

	/**
	 * Delegates to the three-argument constructor first so the paints exist, then reads the styled
	 * attributes.
	 */
	public FrameTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameTextView);
		outerColor = a.getColor(R.styleable.FrameTextView_c_outerColor, 0xff555555);
		rowLine = a.getBoolean(R.styleable.FrameTextView_c_rowLine, false);
		frameWidth = a.getInteger(R.styleable.FrameTextView_c_frameWidth,0);
		a.recycle();
	}

	public FrameTextView(Context context) {
		this(context, null);
	}

	public FrameTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = getPaint();
		// Copy of the text paint, so outline settings for spanned text don't change the paint the
		// parent draws with.
		outlinePaint = new TextPaint(paint);
	}

	private Layout createLayout(Spanned text) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		return new StaticLayout(text, getPaint(), width,
				Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
	}

	/**
	 * Draws a rule 5 px below each line's baseline, across that line's bounds. It uses the text
	 * paint, so the rule takes the paint's current colour and stroke.
	 */
	private void drawRowLines(Canvas canvas) {
		int count = getLineCount();
		Rect r = new Rect();
		for (int i = 0; i < count; i++) {
			int baseline = getLineBounds(i, r);
			canvas.drawLine(r.left, baseline + 5, r.right, baseline + 5, getPaint());			
		}
	}

	private void drawSpannedText(Canvas canvas) {
		Layout textLayout = getLayout();
		int lineCount = getLineCount();
		Rect r = new Rect();
		for (int i = 0; i < lineCount; i++) {
			int baseline = getLineBounds(i, r);
			if (rowLine) {
				canvas.drawLine(r.left, baseline + 5, r.right, baseline + 5, getPaint());				
			}
			int start = 0;
			if (i > 0) {
				start = textLayout.getLineEnd(i - 1);
			}
			CharSequence text = textLayout.getText().subSequence(start, textLayout
					.getLineEnd(i));
			// With a frame width of 0, the outline paint keeps whatever style and colour it last
			// had.
			if (frameWidth > 0) {
				outlinePaint.setColor(outerColor);
				outlinePaint.setStyle(Paint.Style.STROKE);
				outlinePaint.setStrokeWidth(frameWidth);
			} 
			// Position and line content both come from the view's own layout.
			canvas.drawText(text.toString(), r.left, baseline, outlinePaint);
		}
		// The parent then draws the spanned text on top, filled and with its spans.
		super.onDraw(canvas);
	}

	/**
	 * Sets TextView's current-colour field directly, along with the paint, so the next parent draw
	 * uses this colour. Failures are only logged, and the paint colour is still set.
	 */
	private void setTextColorUseReflection(int color) {
		Field textColorField;
		try {
		    textColorField = TextView.class.getDeclaredField("mCurTextColor");
		    textColorField.setAccessible(true);
		    textColorField.set(this, color);
		    textColorField.setAccessible(false);
		} catch(NoSuchFieldException e) {
			e.printStackTrace();
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		} catch(IllegalAccessException e) {
			e.printStackTrace();
		}
	    paint.setColor(color);
	}
	
	private void drawPlainText(Canvas canvas) {
		if (rowLine) {
			drawRowLines(canvas);
		}
		// Captured before the outline pass so that the fill pass can restore its default colour.
		ColorStateList oldTextColor = getTextColors();
		if (frameWidth > 0) {
			setTextColorUseReflection(outerColor);
			paint.setStrokeWidth(frameWidth);
			paint.setStyle(Paint.Style.STROKE);
			super.onDraw(canvas);
		}
		setTextColorUseReflection(oldTextColor.getDefaultColor());
		// Stroke width 0 and FILL return the shared paint to normal drawing, both for the fill
		// pass and for later draws.
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		super.onDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(spannedText!=null) {
			drawSpannedText(canvas);
		}
		else {
			drawPlainText(canvas);
		}
	}

	public void setTextOuterColor(int color) {
		outerColor = color;
	}

	public void setRowLine(boolean showRowLine) {
		rowLine = showRowLine;
	}

	public void setFrameWidth(int width) {
		frameWidth = width;
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Cleared first, so replacing spanned text with plain text switches onDraw back to the
		// plain path.
		spannedText = null;
		if (text instanceof Spanned) {
			spannedText = (Spanned) text;
		}
		super.setText(text, type);
	}
}

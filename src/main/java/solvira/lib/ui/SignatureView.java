/*
 * Captures a finger-drawn signature as a smoothed path over an optional background bitmap, with an
 * optional rotated red title. Touches arrive through dispatchTouchEvent while capturing is on. A
 * down starts the path, and each move adds a quadratic segment ending at the midpoint of the last
 * two points and invalidates only the area around it. onDraw paints the background scaled to the
 * view, then the path, then the title. getSignatureBitmap renders the same layers into a new
 * bitmap and adds a timestamp.
 */
package solvira.lib.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SignatureView extends View {

	/**
	 * When false, dispatchTouchEvent returns false and the view ignores touches.
	 */
	private boolean capturing = true;

	private float strokeWidth = 8f;

	private int strokeColor = Color.BLACK;

	/**
	 * Background image, stretched to the view bounds beneath the path.
	 */
	private Bitmap signatureBitmap = null;

	private Paint strokePaint;

	/**
	 * Holds every stroke drawn so far. Only init resets it, so successive strokes accumulate.
	 */
	private Path path;

	/**
	 * last is the previous touch point and mid is where the last segment ended. The next segment
	 * runs from mid, with last as its control point, to the new midpoint.
	 */
	private float lastX, lastY, midX, midY;

	private final Rect dirtyRect = new Rect();
	/**
	 * Half-size, in pixels, of the box invalidated around each point.
	 */
	private int dirtyPadding = 10;

	private Paint textPaint;
	private String title = null;
	private Context context;

	public SignatureView(Context context) {
		super(context);
		init(context);
	}

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}


	/**
	 * For example, 24 dp on a screen with density 2.0 gives 48 px; the float result is truncated.
	 */
	private int dpToPx(Context context, float dp) {
		Resources resource = context.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
	}

	private void init(Context context) {
		this.context = context;
		setWillNotDraw(false);
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setDither(true);
		path = new Path();
		path.reset();
		
		textPaint = new Paint();
		textPaint.setTextSize(dpToPx(this.context, 24));
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.RED);
	}

	/**
	 * Rotates the canvas 90° counter-clockwise about the centre, so the text reads bottom to top.
	 * In the rotated frame the view's top-left sits at ((w-h)/2, (h-w)/2), and the text adds a 20
	 * px margin plus its own height. For example, w=400 and h=800 give x=-180 and y=220+height.
	 */
	private void drawTitle(Canvas canvas) {
		Rect bounds = new Rect();
		textPaint.getTextBounds(title, 0, title.length(), bounds);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		canvas.save();
		canvas.rotate(-90, w / 2, h / 2);
		canvas.drawText(title, (w - h) / 2 + 20, (h - w) / 2 + bounds.height() + 20,
				textPaint);
		canvas.restore();
	}
	
	/**
	 * Uses the same rotated frame as drawTitle. With a title, the timestamp moves right by the
	 * title's width plus 20 px and shifts by half the height difference so both texts share a
	 * line. Without a title, it takes the title's place.
	 */
	private void drawTimestamp(Canvas canvas) {
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
				.format(new Date(System.currentTimeMillis()));
		Rect bounds = new Rect();
		textPaint.getTextBounds(timestamp, 0, timestamp.length(), bounds);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int xpos = 0, ypos = 0;
		if(title!=null)  {
			Rect titleBounds = new Rect();
			textPaint.getTextBounds(title, 0, title.length(), titleBounds);
			xpos =titleBounds.width() + 20;
			ypos = (titleBounds.height() - bounds.height())/2;
		}
		canvas.save();
		canvas.rotate(-90, w / 2, h / 2);
		canvas.drawText(timestamp, (w - h) / 2 + 20 + xpos, (h - w) / 2 + bounds.height() + 20 + ypos,
				textPaint);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(signatureBitmap != null) {
			// Stretched to the full view, whatever the bitmap's own size.
			canvas.drawBitmap(signatureBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
		canvas.drawPath(path, strokePaint);
		if(title!=null) {
			drawTitle(canvas);
		}
	}

	/**
	 * Starts a new subpath at the touch point. mid is set to the same point, so the first move's
	 * dirty box starts there.
	 */
	private void startStroke(MotionEvent event) {
		final float evX = event.getX();
		final float evY = event.getY();
		lastX = evX;
		lastY = evY;
		path.moveTo(evX, evY);
		int p = dirtyPadding;
		dirtyRect.set((int) evX - p, (int) evY - p, (int) evX + p, (int) evY + p);
		midX = evX;
		midY = evY;
	}

	/**
	 * Curves from the previous segment's end to the midpoint of the last two touch points, using
	 * the last point as control, which rounds off corners. For example, a previous point of (0,0)
	 * and a new one of (10,20) give a midpoint of (5,10). The dirty box covers the old midpoint,
	 * the control point and the new midpoint, each padded by 10 px.
	 */
	private Rect updateStroke(MotionEvent event) {
		final float evX = event.getX();
		final float evY = event.getY();
		final float prevX = lastX;
		final float prevY = lastY;
		final Rect r = dirtyRect;
		final int p = dirtyPadding;
		r.set((int) midX - p, (int) midY - p, (int) midX + p, (int) midY + p);
		midX = (evX + prevX) / 2;
		midY = (evY + prevY) / 2;
		path.quadTo(prevX, prevY, midX, midY);
		r.union((int) prevX - p, (int) prevY - p, (int) prevX + p, (int) prevY + p);
		r.union((int) midX - p, (int) midY - p, (int) midX + p, (int) midY + p);
		lastX = evX;
		lastY = evY;
		return r;
	}

	private void finishStroke(MotionEvent event, boolean cancel) {
	}

	/**
	 * Moves repaint only the dirty box, while down, up and cancel repaint the whole view. Any
	 * other action value, including the masked multi-pointer ones, returns false.
	 */
	private boolean handleTouch(final MotionEvent event) {
		Rect r;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startStroke(event);
			break;
		case MotionEvent.ACTION_MOVE:
			r = updateStroke(event);
			if (r != null) {
				invalidate(r);
			}
			return true;
		case MotionEvent.ACTION_UP:
			finishStroke(event, false);
			break;
		case MotionEvent.ACTION_CANCEL:
			finishStroke(event, true);
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		// The result of handleTouch is ignored: while capturing, every event is consumed. View's
		// own touch listeners and onTouchEvent are bypassed because super is not called.
		if (capturing) {
			handleTouch(event);
			result = true;
		}
		return result;
	}
	
	/**
	 * With no strokes, it returns the background bitmap itself, possibly null, with no title or
	 * timestamp. Otherwise it draws the background or a white fill into a view-sized bitmap, then
	 * the path, the title and the current time.
	 */
	public Bitmap getSignatureBitmap() {
		if (path.isEmpty()) {
			return signatureBitmap;
		}
		// The view must be laid out, because createBitmap fails for a width or height of 0.
		Bitmap returnedBitmap = Bitmap.createBitmap(
				getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		if(signatureBitmap != null) {
			canvas.drawBitmap(signatureBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
		else {
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(returnedBitmap, 0, 0, strokePaint);
		}
		canvas.drawPath(path, strokePaint);
		if(title!=null) {
			drawTitle(canvas);
		}
		drawTimestamp(canvas);
		return returnedBitmap;
	}

	public float getSignatureWidth() {
		return strokePaint.getStrokeWidth();
	}

	public void setIsCapturing(boolean isCapturing) {
		capturing = isCapturing;
	}

	public void setSignatureBitmap(Bitmap signature) {
		signatureBitmap = signature;
		invalidate();
	}

	/**
	 * Changes the paint for the whole path, so earlier strokes also take the new colour. There is
	 * no invalidate here, so the change appears at the next redraw.
	 */
	public void setSignatureColor(int color) {
		strokeColor = color;
		strokePaint.setColor(color);
	}

	/**
	 * Applies to the whole accumulated path and redraws at once.
	 */
	public void setSignatureWidth(float width) {
		strokeWidth = width;
		strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	/**
	 * Takes effect at the next redraw; null hides the title and leaves it out of exported bitmaps.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}

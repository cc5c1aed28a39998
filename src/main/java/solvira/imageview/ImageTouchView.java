/*
 * Shows an image fetched from a URL and lets the user drag it with one finger, pinch-zoom it with
 * two and double-tap to refit it. A background download, either an AsyncTask or TaskLauncher as
 * showProgress chooses, fills imageData and requests a redraw, and onDraw then decodes those bytes
 * into the displayed bitmap. onTouchEvent keeps a mode flag and a base matrix saved at the start
 * of each gesture, and rebuilds the working matrix from that base on every move. handleTap times
 * consecutive downs with a 250 ms thread to tell single taps from double taps.
 */
package solvira.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.util2.BooleanStringTask;
import app.util2.TaskLauncher;
import app.util2.ValidationUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

/**
 * 縮放 + 移動
 */
public class ImageTouchView extends androidx.appcompat.widget.AppCompatImageView {

	/**
	 * Raw bytes of the last downloaded image, written by either loader off the UI thread and read
	 * by onDraw. While it is null or empty, nothing is decoded and the view keeps whatever
	 * drawable it already has.
	 */
	private byte[] imageData = null;
	private Context context;
	/**
	 * Chooses the loader in setImageUrl. No method of this class sets it, so setImageUrl takes the
	 * AsyncTask path.
	 */
	private boolean showProgress = false;

	public ImageTouchView(Context context){
		super(context);
		this.context = context;
	}
	
	public ImageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Decodes the bytes again on every draw while they are held. A decode failure is
		// swallowed, and the previous image stays on screen.
		if(imageData != null && imageData.length>0) {
			try {
				Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				setImageBitmap(bm);
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Reads the URL in 500-byte chunks until read returns -1 and keeps the whole body in memory.
	 * It reports success so that onPostExecute can request the redraw on the UI thread.
	 */
	private class ImageLoadTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String imageUrl = params[0];
			try{
				BufferedInputStream bis = new BufferedInputStream(new URL(imageUrl)
						.openConnection().getInputStream());
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[500];
			    while(true) {
			         int length = bis.read(buffer, 0, buffer.length);
			         if(length==-1) break;
			         output.write(buffer, 0, length);
			    }
			    // The field is assigned once, with the fully read array, so onDraw gets either the
			    // old bytes or the complete new ones.
			    imageData = output.toByteArray();
			    return true;
			}
			catch(Exception e) {
				// On any failure imageData keeps its previous value and no redraw is requested.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// invalidate leads to onDraw, which decodes the new imageData.
			if(result) {
				invalidate();
			}
		}
	}
	
	/**
	 * showProgress picks the TaskLauncher path; otherwise a plain AsyncTask downloads the image.
	 */
	public void setImageUrl(String imageUrl) {
		if(showProgress) {
			loadImage(imageUrl);
		}
		else {
			new ImageLoadTask().execute(imageUrl);
		}
	}
	
	private void loadImage(final String imageUrl) {
		new TaskLauncher(context, new BooleanStringTask() {
			@Override
			public Boolean execute(String... params) {
				try{
					BufferedInputStream bis = new BufferedInputStream(new URL(imageUrl)
							.openConnection().getInputStream());
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] buffer = new byte[500];
				    while(true) {
				         int length = bis.read(buffer, 0, buffer.length);
				         if(length==-1) break;
				         output.write(buffer, 0, length);
				    }
				    imageData = output.toByteArray();
				    return true;
				}
				catch(Exception e) {
				}
				// Unlike the AsyncTask path, a failed download here clears imageData, so the next
				// draw decodes nothing.
				imageData = null;
				return false;
			}
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only message code 9999 triggers the redraw; any other message is ignored.
				if (msg.what == 9999) {
					invalidate();
				}
			}
		});
	}

	/**
	 * Euclidean distance between the first two pointers; for example, pointers at (0,0) and
	 * (30,40) give 50. The event must carry at least two pointers.
	 */
	private static float calculatePointerDistance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float)Math.sqrt(x * x + y * y);
	}

	///////////// PINCH TO ZOOM //////////////////////

	private PointF downPoint = new PointF();
	/**
	 * Zoom pivot. It is set only when a zoom starts and stays null until the first two-finger
	 * touch whose spacing exceeds MIN_ZOOM_DISTANCE.
	 */
	private PointF midPoint;
	/**
	 * Image matrix captured when a drag or zoom starts. Each move rebuilds matrix from it, so
	 * offsets and scales are measured from the start of the gesture instead of piling up event by
	 * event.
	 */
	private Matrix savedMatrix = new Matrix();
	private int mode = TOUCH_MODE_NONE;
	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_DRAG = 1;
	private static final int TOUCH_MODE_ZOOM = 2;
	private static final int MIN_ZOOM_DISTANCE = 10;
	/**
	 * Finger spacing when the zoom starts, used as scale = newSpacing / oldSpacing; for example,
	 * 100 px at the start and 150 px now gives 1.5.
	 */
	private float oldSpacing = 0;
	/**
	 * Working matrix, applied to the view after every touch event.
	 */
	private Matrix matrix = new Matrix();

	/*
	 * A second ACTION_DOWN within 250 ms counts as a double tap,
	 * otherwise the first ACTION_DOWN counts as a single tap.
	 */
	private volatile boolean tapPending = true;

	/**
	 * Called from the timer thread in handleTap, not from the UI thread.
	 */
	private void onSingleTap(MotionEvent event) {

	}

	/**
	 * FIT_CENTER drops the custom matrix so the image is fitted to the view again; the next
	 * ACTION_DOWN switches the view back to MATRIX.
	 */
	private void fitToCenter(MotionEvent event) {
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * The first down clears tapPending and starts a 250 ms timer thread. A down that arrives
	 * before the timer fires sets tapPending back to true and fits the image. The timer then finds
	 * tapPending true and skips onSingleTap. If the timer fires first, it resets tapPending itself
	 * and reports a single tap.
	 */
	public void handleTap(final MotionEvent event) {
		if(tapPending) {
			tapPending = false;
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						sleep(250);
						if(!tapPending) {
							tapPending = true;
							onSingleTap(event);
						}
					} catch(InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			};
			t.start();
		}
		else {
			tapPending = true;
			fitToCenter(event);
		}
	}

	/**
	 * Average of the first two pointers; for example, (0,0) and (30,40) give (15,20).
	 */
	private static PointF computeMidPoint(MotionEvent event) {
		float x = event.getX(1) + event.getX(0);
		float y = event.getY(1) + event.getY(0);
		return new PointF(x / 2, y / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ValidationUtil.logDebug("onTouchEvent");
		super.onTouchEvent(event);
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// setImageMatrix only takes effect in MATRIX scale type, so the first touch
				// switches the view to it.
				if(getScaleType()!=ScaleType.MATRIX) {
					setScaleType(ScaleType.MATRIX);
				}
				mode = TOUCH_MODE_DRAG;
				savedMatrix.set(getImageMatrix());
				matrix.set(savedMatrix);
				// Drag offsets on each move are measured from this point.
				downPoint.set(event.getX(), event.getY());
				handleTap(event);
				break;
			// Lifting either finger ends the gesture. The remaining finger does not drag again
			// until a new ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				mode = TOUCH_MODE_NONE;
				break;
			case MotionEvent.ACTION_UP:
				mode = TOUCH_MODE_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
					if (mode == TOUCH_MODE_DRAG) {
						// The translation is the total offset from downPoint, applied to
						// savedMatrix. For example, a down at (100,100) followed by a move to
						// (130,90) shifts the image by (30,-10).
						float dx = event.getX() - downPoint.x;
						float dy = event.getY() - downPoint.y;
						matrix.set(savedMatrix);
						matrix.postTranslate(dx, dy);
					} else if (mode == TOUCH_MODE_ZOOM) {
						float newSpacing = calculatePointerDistance(event);
						// Moves with the fingers 10 px apart or closer leave the matrix unchanged.
						if (newSpacing > MIN_ZOOM_DISTANCE) {
							float scale = newSpacing / oldSpacing;
							matrix.set(savedMatrix);
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
					break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldSpacing = calculatePointerDistance(event);
				// Zooming, with its midpoint and base matrix, starts only when the fingers are more
				// than 10 pixels apart; closer fingers keep dragging.
				if(oldSpacing>MIN_ZOOM_DISTANCE) {
					mode = TOUCH_MODE_ZOOM;
					midPoint = computeMidPoint(event);
					// The zoom base is the image matrix at this moment, so it includes any drag
					// already applied during this gesture.
					savedMatrix.set(getImageMatrix());
				}
				break;
		}

		// Applied on every event, including down and up, which simply reapply the current working
		// matrix.
		setImageMatrix(matrix);
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}
}

/*
 * Runs a camera scanning screen. It opens the back camera on resume, shows the preview through a
 * custom ViewGroup that also draws a dimmed overlay with a framed scan window, and passes preview
 * frames to a background thread for recognition. onResume opens the camera, hands it to
 * PreviewLayout, sets the display orientation and registers a one-shot preview callback.
 * onPreviewFrame starts RecognizeThread lazily and queues each frame. The thread computes the scan
 * window under the activity lock, calls recognizeCard, and asks for the next frame while the
 * result is SCAN_TOO_MUCH. The window geometry comes from intent extras and is shared between
 * overlay drawing and the thread through borderRect.
 */
package com.pelrofen.exp.sdk.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Base scanning activity. recognizeCard and updatePreviewUI are public hooks whose base bodies
 * return SCAN_TOO_MUCH and do nothing, respectively.
 */
public class ISBaseScanActivity extends Activity implements Camera.PreviewCallback {

	/**
	 * Intent extra keys, read in onCreate; absent extras fall back to the defaults given there.
	 */
	public static final String EXTRA_KEY_ORIENTATION = "EXTRA_KEY_ORIENTATION";
	public static final String EXTRA_KEY_COLOR_MATCH = "EXTRA_KEY_COLOR_MATCH";
	public static final String EXTRA_KEY_COLOR_NORMAL = "EXTRA_KEY_COLOR_NORMAL";
	public static final String EXTRA_KEY_SHOW_CLOSE = "EXTRA_KEY_SHOW_CLOSE";
	
	/**
	 * ARGB colour painted over the overlay area outside the scan window; the default is
	 * translucent black.
	 */
	public static final String EXTRA_KEY_COLOR_CLIP = "EXTRA_KEY_COLOR_CLIP";
	/**
	 * A size in dp: it is the scan window's height in the vertical geometry and its width in the
	 * other branch of getPositionWithArea.
	 */
	public static final String EXTRA_KEY_PREVIEW_HEIGHT = "EXTRA_KEY_PREVIEW_HEIGHT";
	

	/**
	 * Offsets in dp of the scan window from the top and left of the overlay, used only in the
	 * vertical geometry.
	 */
	public static final String EXTRA_KEY_PREVIEW_MATCH_TOP = "EXTRA_KEY_PREVIEW_MATCH_TOP";
	public static final String EXTRA_KEY_PREVIEW_MATCH_LEFT = "EXTRA_KEY_PREVIEW_MATCH_LEFT";
	public static final String EXTRA_KEY_BOOL_CONTIUE_AUTOFOCUS = "EXTRA_KEY_BOOL_CONTIUE_AUTOFOCUS";
	public static final String EXTRA_KEY_BOOL_ALL_SCREEN = "EXTRA_KEY_BOOL_ALL_SCREEN";
	public static final String EXTRA_KEY_BOOL_BAR = "EXTRA_KEY_BOOL_BAR";
	public static final String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";
	
	public static final String ORIENTATION_VERTICAL = "ORIENTATION_VERTICAL";
	public static final String ORIENTATION_HORIZONTAL = "ORIENTATION_HORIZONTAL";

	
	private RelativeLayout rootLayout;
	private boolean allScreen = true;
	private boolean continueAutoFocus = false;
	private int cameraCount;
	private int cameraId;
	private boolean flagK = false;
	
	boolean paused = false;
	private boolean horizontalOrientation = true;

	/**
	 * The recognition result that keeps RecognizeThread requesting frames; any other value ends
	 * its loop.
	 */
	private static final int SCAN_TOO_MUCH = 0;
	
	private int normalColor = 0xff2a7df3;
	private int matchColor = 0xff01d2ff;
	private int clipColor = 0x66000000;
	

	private String appKey = null;
	private PreviewLayout previewLayout;
	
	/**
	 * Set at the end of each onResume and cleared when the surface is destroyed; a true value on
	 * resume means the surface survived, so its callbacks are replayed by hand.
	 */
	boolean resumed = false;
	
	private TextView hintView;
	/**
	 * Default scan window height in dp, replaced by EXTRA_KEY_PREVIEW_HEIGHT when present.
	 */
	private float previewHeight = 50;

	private float matchTop = 180;
	private float matchLeft = 60;
	boolean showBar = false;
	/**
	 * Holds four children added in this order: SurfaceView, CropOverlayView, tip text and status
	 * text. onLayout depends on indexes 0 and 1.
	 */
	final class PreviewLayout extends ViewGroup implements
	SurfaceHolder.Callback {

		SurfaceView surfaceView;
		SurfaceHolder holder;
		/**
		 * Picked in onMeasure from supportedSizes and applied to the camera in surfaceChanged.
		 */
		private Camera.Size previewSize;
		private List supportedSizes;
		private ISBaseScanActivity activity;
		
		private Camera camera;
		private CropOverlayView cropView;

		PreviewLayout(Context context) {
			super(context);
			activity = ISBaseScanActivity.this;
			// No density, tipView or statusView field exists in this class, so these writes set
			// the activity's fields, which onLayout later reads back through activity.
			density = getResources().getDisplayMetrics().density;
			surfaceView = new SurfaceView(context);
			addView(surfaceView);
			cropView = new CropOverlayView(context);
			addView(cropView);

			tipView = new TextView(ISBaseScanActivity.this);
			tipView.setGravity(Gravity.CENTER);
			tipView.setText("");
			tipView.setTextSize(12);
			tipView.setTextColor(Color.YELLOW);
			addView(tipView);

			statusView = new TextView(ISBaseScanActivity.this);
			statusView.setGravity(Gravity.CENTER);
			statusView.setText("");
			statusView.setTextColor(Color.RED);

			statusView.setTextSize(18);
			addView(statusView);


			holder = surfaceView.getHolder();
			// Registers for surface lifecycle events, so preview start and stop follow the
			// surface.
			holder.addCallback(this);
		}

		/**
		 * Caches the camera's supported preview sizes and requests a layout so onMeasure can
		 * choose previewSize. Passing null only drops the camera reference and leaves the cached
		 * sizes in place.
		 */
		public void setCamera(Camera camera) {

			this.camera = camera;
			if (this.camera != null) {
				try {
					supportedSizes = camera.getParameters()
							.getSupportedPreviewSizes();
					requestLayout();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Children are placed only when the bounds change, not on every layout pass.
			if (changed && getChildCount() > 0) {
				final View child = getChildAt(0);

				final int width = r - l;
				final int height = b - t;

				// Without the allScreen flag, the preview's aspect comes from the sensor size with
				// width and height swapped for portrait. For example, previewSize 1280x720 gives
				// 720 by 1280; in a 1080x2000 view, 1080*1280 is less than 2000*720, so the else
				// branch scales the height to 1280*1080/720 = 1920 and centers it 40 px from the
				// top.
				int previewWidth = width;
				int previewHeight = height;
				if (!((ISBaseScanActivity) activity).allScreen
						&& previewSize != null) {
					previewWidth = previewSize.height;
					previewHeight = previewSize.width;
				}

				// Center the child SurfaceView within the parent.
				if (width * previewHeight > height * previewWidth) {
					final int scaledChildWidth = previewWidth * height
							/ previewHeight;
					child.layout((width - scaledChildWidth) / 2, 0,
							(width + scaledChildWidth) / 2, height);

					cropView.layout((width - scaledChildWidth) / 2, 0,
							(width + scaledChildWidth) / 2, height);
				} else {
					final int scaledChildHeight = previewHeight * width
							/ previewWidth;
					child.layout(0, (height - scaledChildHeight) / 2, width,
							(height + scaledChildHeight) / 2);

					cropView.layout(0, (height - scaledChildHeight) / 2, width,
							(height + scaledChildHeight) / 2);

				}
				// Child 1 is the crop overlay, so this call replaces the centered bounds set just
				// above and stretches the overlay over the whole layout.
				getChildAt(1).layout(l, t, r, b);

				// Places the text bands in dp above the bottom edge: the tip from 192 dp to 96 dp
				// and the status from 96 dp to 48 dp, each inset 8 dp from the right.
				activity.tipView
						.layout(l, (int) (b - activity.density * 192), (int) (r - activity.density * 8),
								(int) (b - activity.density * 96));
				activity.statusView.layout(l, (int) (b - activity.density * 96), 
						(int) (r - activity.density * 8),(int) (b - activity.density * 48));
				
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// We purposely disregard child measurements because act as a
			// wrapper to a SurfaceView that centers the camera preview instead
			// of stretching it.
			final int width = resolveSize(getSuggestedMinimumWidth(),
					widthMeasureSpec);
			final int height = resolveSize(getSuggestedMinimumHeight(),
					heightMeasureSpec);
			setMeasuredDimension(width, height);
			// The target is 720 unless the measured width is from 721 to 1080, in which case the
			// width itself is used. Example: a 1080x1920 layout gives a target of 1080 and a ratio
			// of 1920/1080, about 1.78.
			if (supportedSizes != null) {
				int tmpWidth = 720;
				if (width > 720 && width <= 1080) {
					tmpWidth = width;
				}
				
				// The width target is passed as the targetHeight parameter, because sensor sizes
				// are landscape and their height lines up with the portrait width.
				previewSize = getOptimalPreviewSize(supportedSizes, tmpWidth,
						(double) height / width);
			}
		}

		/**
		 * Applies previewSize in NV21 format, copies its size into the overlay for scaling,
		 * optionally sets focus mode and area, then starts the preview. If previewSize is still
		 * null, the exception is caught and startPreview is not reached.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w,
				int h) {
			final Camera camera = this.camera;
			if (camera != null) {
				try {
					Camera.Size size = previewSize;
					Camera.Parameters parameters = camera.getParameters();
					parameters.setPreviewSize(size.width, size.height);
					parameters.setPreviewFormat(ImageFormat.NV21);
					requestLayout();
					cropView.previewWidth = size.width;
					cropView.previewHeight = size.height;
					camera.setParameters(parameters);
					
					if (((ISBaseScanActivity) activity).continueAutoFocus) {
						// Builds a square as wide as the surface, centred horizontally and
						// vertically on the middle of the scan window. For example, if dp2px gives
						// 540 for matchTop and 150 for the window height on a 1080x1920 surface,
						// centerY is 615 and the rect is (0, 75, 1080, 1155).
						int centerX = previewLayout.surfaceView.getWidth() / 2;
						int centerY = ScreenUtil.dp2px(activity, matchTop)
								+ ScreenUtil.dp2px(activity, previewHeight) / 2;
						int length = previewLayout.surfaceView.getWidth() / 2;

						Rect rect = new Rect(centerX - length, centerY - length,
								centerX + length, centerY + length);

						// Maps surface pixels to the camera area range of -1000 to 1000. With the
						// rect above: left = 0*2000/1080-1000 = -1000, top = 75*2000/1920-1000 =
						// -922, right = 1000, bottom = 1155*2000/1920-1000 = 203.
						int left = rect.left * 2000 / previewLayout.surfaceView.getWidth() - 1000;
						int top = rect.top * 2000 / previewLayout.surfaceView.getHeight() - 1000;
						int right = rect.right * 2000 / previewLayout.surfaceView.getWidth() - 1000;
						int bottom = rect.bottom * 2000 / previewLayout.surfaceView.getHeight() - 1000;

						// Only the sides that can pass the range are clamped: left and top below,
						// right and bottom above.
						if (left < -1000)
							left = -1000;
						if (top < -1000)
							top = -1000;
						if (right > 1000)
							right = 1000;
						if (bottom > 1000)
							bottom = 1000;

						final int touchFocusTop = top;
						final int touchFocusLeft = left;
						final int touchFocusBottom = bottom;
						final int touchFocusRight = right;

						// Reads the parameters again after setParameters above, so the preview
						// size just applied is kept.
						final Camera tempCamera = activity.camera;
						if (tempCamera != null) {

							Camera.Parameters param = tempCamera.getParameters();

							List<String> focusModes = param
															.getSupportedFocusModes();
							// Focus mode is chosen in this order: continuous picture, fixed,
							// infinity, then the first mode the camera lists.
							if (focusModes
															.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
								param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
							} else if (focusModes
															.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
								param.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
							} else if (focusModes
															.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
								param.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
							} else {
								param.setFocusMode(focusModes.get(0));
							}

							// Cancels any autofocus in progress before the new mode and area take
							// effect.
							activity.camera.cancelAutoFocus();

							// Focus areas are set only on cameras that report support for them;
							// 1000 is the largest area weight.
							if (param.getMaxNumFocusAreas() > 0) {
								List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
								focusAreas.add(new Camera.Area(new Rect(
										touchFocusLeft, touchFocusTop,
										touchFocusRight, touchFocusBottom), 1000));
								param.setFocusAreas(focusAreas);
							}
							activity.camera.setParameters(param);
						}
					}
					
					
					camera.startPreview();
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {
			// Binds the camera to the new surface. A failure finishes the activity, since a
			// preview cannot be shown.
			try {
				final Camera camera = this.camera;
				if (camera != null) {
					camera.setPreviewDisplay(surfaceholder);
				}
			} catch (Exception ioexception) {
				activity.exit();
				Log.e("ISCardScanActivity",
						"IOException caused by setPreviewDisplay()", ioexception);
			}
		}

		/**
		 * Stops the preview and clears resumed, so the next onResume waits for the recreated
		 * surface to fire its own callbacks instead of replaying them.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {

			final Camera tempCamera = this.camera;
			if (tempCamera != null) {
				try {
					tempCamera.stopPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			activity.resumed = false;

		}

		/**
		 * Runs in two passes. The first keeps sizes whose width/height is within 0.2 of
		 * aspectRatio and also within 0.02 of about 16:9, then picks the one whose height is
		 * closest to the target. If none qualifies, the second pass picks the closest height of
		 * any ratio. Example: target 1080 and ratio 1.78; both 1920x1080 (difference 0) and
		 * 1280x720 (difference 360) pass the ratio filter, so 1920x1080 wins.
		 */
		private Camera.Size getOptimalPreviewSize(List sizes, int targetHeight, double aspectRatio) {
			final double ASPECT_RATIO = 1.77f;
			final double ASPECT_TOLERANCE = 0.2;
			final double ASPECT_RATIO_TOLERANCE = 0.02;

			// A null list yields null, which leaves previewSize null.
			if (sizes == null)
				return null;
			
			Camera.Size optimalSize = null;
			double minDiff = Double.MAX_VALUE;

			for (Object size : sizes) {
				double ratio = (double) ((Camera.Size) size).width
						/ ((Camera.Size) size).height;
				if (Math.abs(ratio - aspectRatio) > ASPECT_TOLERANCE)
					continue;
				if (Math.abs(((Camera.Size) size).height - targetHeight) < minDiff
						&& Math.abs(ratio - ASPECT_RATIO) < ASPECT_RATIO_TOLERANCE) {
					optimalSize = (Camera.Size) size;
					minDiff = Math.abs(((Camera.Size) size).height - targetHeight);
				}

			}
			

			// Example: a 1080x2160 layout gives ratio 2.0, so a 16:9 size at 1.78 differs by more
			// than 0.2 and fails the first pass; this pass then takes the height nearest the
			// target.
			if (optimalSize == null) {
				minDiff = Double.MAX_VALUE;
				for (Object size : sizes) {
					if (Math.abs(((Camera.Size) size).height - targetHeight) < minDiff) {
						optimalSize = (Camera.Size) size;
						minDiff = Math.abs(((Camera.Size) size).height - targetHeight);
					}
				}
			}

			return optimalSize;
		}
	}

	
	private RecognizeThread recognizeThread;

	
	private boolean showClose = true;
	/**
	 * The only consumer of preview frames. It stops when it takes a one-byte sentinel or gets a
	 * result other than SCAN_TOO_MUCH.
	 */
	final class RecognizeThread extends Thread {
		/**
		 * Capacity 1 means at most one frame waits for recognition.
		 */
		private ArrayBlockingQueue frameQueue = new ArrayBlockingQueue(1);

		private ISBaseScanActivity activity;
		
		RecognizeThread() {
			super();
			activity = ISBaseScanActivity.this;
		}
		
		/**
		 * Clears the queue first so the sentinel fits; offer on a full queue would drop it and
		 * leave the thread blocked.
		 */
		public final void quit() {
			frameQueue.clear();
			enqueueFrame(new byte[1], -1, -1);
		}

		private int previewWidth;
		private int previewHeight;

		/**
		 * A non-positive width marks the quit sentinel and leaves the stored frame size unchanged.
		 * The queue holds one frame, and a frame offered while it is full is dropped.
		 */
		public final void enqueueFrame(byte[] data, int w, int h) {
			Log.e("ISCardScanActivity", "xxx adddetect " + w + " " + h);
			if (w > 0) {
				previewWidth = w;
				previewHeight = h;
			}
			frameQueue.offer(data);
		}

		@Override
		public final void run() {
			
			try {
				while (true) {
					// Blocks until a frame or the sentinel arrives.
					byte[] data = (byte[]) frameQueue.take();

					// A one-byte array is the quit sentinel; real NV21 frames are far longer.
					if (data.length == 1)
						break;
					
					int[] border;
					// getPositionWithArea is synchronized on the activity and writes borderRect,
					// which onDraw also rewrites on the UI thread. Holding the same lock here lets
					// the clone capture the values from this call.
					synchronized (activity) {
						// The rotated preview is passed as width = previewHeight and height =
						// previewWidth, with a scale of 1, so borderRect holds top, left, bottom,
						// right for unscaled dp offsets.
						activity.getPositionWithArea(previewHeight, previewWidth, 1.0f, 1.0f);
						border = activity.borderRect.clone();
					}
					

					// showBar is passed in the position of the isVertical parameter.
					int result = activity.recognizeCard(data, previewWidth, previewHeight, border, activity.showBar);
					
					// Any result other than SCAN_TOO_MUCH ends the loop without asking the camera
					// for another frame.
					if (result != SCAN_TOO_MUCH)
						break;

					// Frames are requested one at a time through the one-shot callback, so a new
					// frame arrives only after the previous one has been recognized.
					if (activity.camera != null && !activity.isFinishing()) {
						try {
							activity.camera.setOneShotPreviewCallback(activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Switches the flash to torch mode only when the camera lists torch and is not already in it;
	 * null parameters or a null mode list make it do nothing.
	 */
	public static void turnLightOn(Camera camera) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters == null) {
			return;
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes == null) {
			return;
		}
		String flashMode = parameters.getFlashMode();

		final String torch = "torch";
		if (!torch.equals(flashMode)) {
			if (flashModes.contains(torch)) {
				parameters.setFlashMode(torch);
				camera.setParameters(parameters);
			}
		}

	}

	/**
	 * The base version always returns SCAN_TOO_MUCH, so the loop keeps requesting frames until a
	 * subclass returns something else. coordinate holds top, left, bottom, right.
	 */
	public int recognizeCard(byte[] data, int previewWidth, int previewHeight, int[] coordinate, boolean isVertical) {
		return SCAN_TOO_MUCH;
	}

	/**
	 * Sets the flash to off when it is not already off and the camera supports that mode;
	 * otherwise it only logs.
	 */
	public static void turnLightOff(Camera camera) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters == null) {
			return;
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		String flashMode = parameters.getFlashMode();
		if (flashModes == null) {
			return;
		}

		if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			} else {
				Log.d("turnLightOff", "FLASH_MODE_OFF not supported");
			}
		}
	}

	/**
	 * Returns false for a null list and true when key is found by equals.
	 */
	public boolean isSupported(String key, List supported) {
		return supported == null ? false : supported.indexOf(key) >= 0;
	}
	
	/**
	 * Called in onResume right after the camera opens, inside the try, so a RuntimeException
	 * thrown here also finishes the activity.
	 */
	public void updatePreviewUI(RelativeLayout rootLayout, Camera mCamera) {
	}
	/**
	 * The latest scan window as top, left, bottom, right, guarded by the activity's monitor.
	 */
	int[] borderRect = new int[4];
	/**
	 * Computes the scan window in a newWidth by newHeight space, stores it in borderRect and
	 * returns the same edges as Floats. In the vertical layout at density 3 with scale 1: left =
	 * 180, right = newWidth - 180, top = 540, bottom = 690. In the other layout with newHeight
	 * 1920 and scaleH 1: top = (1920 - 1000)/2 = 460 and bottom = 1460.
	 */
	public synchronized Map getPositionWithArea(int newWidth, int newHeight, float scale, float scaleH) {
	
		// Computed before the branch; the bar case replaces it with a one-dp strip.
		float len = ScreenUtil.dp2px(this, previewHeight) * scaleH;
		Map map = new HashMap();
		float left;
		float right;
		float top;
		float bottom;
		
		if (verticalLayout) {

			int tempLeft = ScreenUtil.dp2px(this, matchLeft);
			int tempTop = ScreenUtil.dp2px(this, matchTop);
			
			// In bar mode the window spans the full width and is one dp tall, scaled by scaleH.
			if (showBar) {
				len = ScreenUtil.dp2px(this, 1) * scaleH;
				left = 0;
				right = newWidth;
			} else {
				left = tempLeft * scale;
				right = newWidth - left;
			}
			
			top = tempTop * scaleH;
			bottom = len + top;
			
		} else {
			// Centres a window previewHeight dp wide and 1000*scaleH tall.
			float width = ScreenUtil.dp2px(this, previewHeight) * scale;
			left = ((float) newWidth - width) / 2;
			right = newWidth - left;
			top = (newHeight - 1000 * scaleH) / 2;
			bottom = newHeight - top;
		}
		
		borderRect[0] = (int) top;
		borderRect[1] = (int) left;
		borderRect[2] = (int) bottom;
		borderRect[3] = (int) right;
		
		
		Log.e("preview", "newWidth:" + newWidth
				+ "newHeight:" + newHeight + "scale:" + scale + ",scaleH:" + scaleH
				+ ",border：" + Arrays.toString(borderRect));
		
		// The values are boxed as Float; callers unbox them with a (Float) cast.
		map.put("left", left);
		map.put("right", right);
		map.put("top", top);
		map.put("bottom", bottom);
		return map;
	}

	/**
	 * Dims everything outside the scan window, draws corner brackets on it and a guide line across
	 * its middle.
	 */
	final class CropOverlayView extends View {
		private Path clipPath = new Path();
		private RectF cropRect = new RectF();
		private float cornerRadius = 12;
		private float cornerLength = 40;
		private float strokeWidth = 8;
		private Paint paint = new Paint();
		private Paint maskPaint;
		private ISBaseScanActivity activity;
		

		public CropOverlayView(Context context) {
			super(context);
			activity = ISBaseScanActivity.this;
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			float density = getResources().getDisplayMetrics().density;
			cornerRadius = 12 * density;
			paint.setTextSize(16 * density);
			// clipPath with Region.Op.DIFFERENCE is used in onDraw, which hardware rendering does
			// not support on older API levels.
			if (Build.VERSION.SDK_INT > 11) {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速

			}

			maskPaint = new Paint();
			maskPaint.setColor(0xFFEEEEEE);
			maskPaint.setAntiAlias(true);
			strokeWidth = density * 4;
		}

		/**
		 * Preview size in sensor orientation, set by surfaceChanged; both are zero until then.
		 */
		int previewWidth, previewHeight;
		
		@Override
		final protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			

		}

		@Override
		final public void onDraw(Canvas canvas) {
			// the preview is rotated, so the view width maps to the preview height
			float widthRatio = getWidth() / (float) previewHeight;
			// Example: a 1080x1920 view over a 1280x720 preview gives 1080/720 = 1.5 and 1920/1280
			// = 1.5, so the dp offsets grow by the preview-to-view scale.
			float heightRatio = getHeight() / (float) previewWidth;

			float density = getResources().getDisplayMetrics().density;
			// Forces square corners and replaces the radius set in the constructor.
			cornerRadius = 0;
			if (Build.VERSION.SDK_INT > 11) {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速

			}

			strokeWidth = 4 * density;
					
			// Besides returning the edges, this call overwrites borderRect.
			Map position = activity.getPositionWithArea(getWidth(), getHeight(), widthRatio, heightRatio);
			
			
			float left = (Float) position.get("left"); 
			float right = (Float) position.get("right");
			float top = (Float) position.get("top");
			float bottom = (Float) position.get("bottom"); 

			clipPath.reset();
			cropRect.set(left, top, right, bottom);
			clipPath.addRoundRect(cropRect, cornerRadius, cornerRadius,
					Path.Direction.CW);

			// The DIFFERENCE clip limits drawColor to the area outside the window, leaving the
			// preview visible inside it.
			canvas.save();
			canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
			canvas.drawColor(activity.clipColor);
			canvas.drawRoundRect(cropRect, cornerRadius, cornerRadius, paint);
			// Restoring removes the clip, so the corner lines below can draw over the window edge.
			canvas.restore();

			// draw corner
			paint.setColor(activity.normalColor);
			// Each corner gets two lines of cornerLength pixels, shifted in by half a stroke so
			// the stroke stays inside the rect. At density 3 the stroke is 12 and the shift is 6.
			float len = cornerLength;
			float strokeMargin = strokeWidth;
			paint.setStrokeWidth(strokeWidth);
			canvas.drawLine(cropRect.left, cropRect.top + strokeMargin / 2,
					cropRect.left + len + strokeMargin / 2, cropRect.top
							+ strokeMargin / 2, paint);
			canvas.drawLine(cropRect.left + strokeMargin / 2, cropRect.top
					+ strokeMargin / 2, cropRect.left + strokeMargin / 2,
					cropRect.top + len + strokeMargin / 2, paint);

			canvas.drawLine(cropRect.right - len - strokeMargin / 2, cropRect.top
					+ strokeMargin / 2, cropRect.right, cropRect.top
					+ strokeMargin / 2, paint);
			canvas.drawLine(cropRect.right - strokeMargin / 2, cropRect.top
					+ strokeMargin / 2, cropRect.right - strokeMargin / 2,
					cropRect.top + len + strokeMargin / 2, paint);

			canvas.drawLine(cropRect.right - len - strokeMargin / 2,
					cropRect.bottom - strokeMargin / 2, cropRect.right,
					cropRect.bottom - strokeMargin / 2, paint);
			canvas.drawLine(cropRect.right - strokeMargin / 2, cropRect.bottom
					- len - strokeMargin / 2, cropRect.right - strokeMargin / 2,
					cropRect.bottom - strokeMargin / 2, paint);

			canvas.drawLine(cropRect.left, cropRect.bottom - strokeMargin / 2,
					cropRect.left + len + strokeMargin / 2, cropRect.bottom
							- strokeMargin / 2, paint);
			canvas.drawLine(cropRect.left + strokeMargin / 2, cropRect.bottom
					- len - strokeMargin / 2, cropRect.left + strokeMargin / 2,
					cropRect.bottom - strokeMargin / 2, paint);
			
			// Same arguments as the call above, so it yields the same edges.
			Map linePosition = activity.getPositionWithArea(getWidth(), getHeight(), widthRatio, heightRatio);
			
			
			float lineLeft = (Float) linePosition.get("left"); 
			float lineRight = (Float) linePosition.get("right"); 
			float lineTop = (Float) linePosition.get("top"); 
			float lineBottom = (Float) linePosition.get("bottom"); 

			paint.setColor(0xFFF6B26B);
			paint.setStrokeWidth(1.0f);

			
			// The vertical layout gets a horizontal line through the window's vertical middle; the
			// other layout gets a vertical line through its horizontal middle.
			if (activity.verticalLayout) {
				float y = (float) ((lineBottom - lineTop) / 2 + lineTop);
				canvas.drawLine(lineLeft, y, lineRight, y, paint);
			} else {
				float x = (float) ((lineRight - lineLeft) / 2 + lineLeft);
				canvas.drawLine(x, lineTop, x, lineBottom, paint);
			}
		}
	}

	Camera camera;
	TextView tipView;


	/**
	 * Posts to the UI thread, so it can be called from the recognition thread.
	 */
	public void showView(String strResult, String strTip, Set cards) {
		runOnUiThread(new ShowViewRunnable(this, cards, strResult, strTip));
	}


	/**
	 * Chooses the geometry branch in getPositionWithArea and the guide line's direction.
	 */
	boolean verticalLayout = true;
	/**
	 * Replaced with the real display density when PreviewLayout is built.
	 */
	private float density = 2.0f;
	private boolean layoutAdded = false;
	TextView statusView;
	
	/**
	 * Locks portrait, goes fullscreen, reads extras, builds the view tree with the hint and
	 * optional buttons, picks the back camera and attaches the preview click listener. The camera
	 * itself is opened later in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must come before setContentView below; window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// API 12 to 18 hide the system UI through the decor view; 19 and up use immersive sticky
		// flags.
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower
																		// api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= 19) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
		if (Build.VERSION.SDK_INT >= 19) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		String orientation = null;
		
		
		Intent intent = getIntent();
		if (intent != null) {
			orientation = intent.getStringExtra(EXTRA_KEY_ORIENTATION);
			// showClose defaults to false here, although its field starts true; showBar defaults
			// to true, although its field starts false.
			matchColor = intent.getIntExtra(EXTRA_KEY_COLOR_MATCH, 0xff01d2ff);
			normalColor = intent.getIntExtra(EXTRA_KEY_COLOR_NORMAL, 0xff2a7df3);
			showClose = intent.getBooleanExtra(EXTRA_KEY_SHOW_CLOSE, false);
			
			
			
			clipColor = intent.getIntExtra(EXTRA_KEY_COLOR_CLIP, clipColor);
			previewHeight = intent.getFloatExtra(EXTRA_KEY_PREVIEW_HEIGHT, previewHeight);
			
			matchLeft = intent.getFloatExtra(EXTRA_KEY_PREVIEW_MATCH_LEFT, matchLeft);
			matchTop = intent.getFloatExtra(EXTRA_KEY_PREVIEW_MATCH_TOP, matchTop);
			continueAutoFocus = intent.getBooleanExtra(EXTRA_KEY_BOOL_CONTIUE_AUTOFOCUS, false);

			
			allScreen = intent.getBooleanExtra(EXTRA_KEY_BOOL_ALL_SCREEN, true);
			showBar = intent.getBooleanExtra(EXTRA_KEY_BOOL_BAR, true);

		}
		// Only ORIENTATION_HORIZONTAL is checked; any other value leaves the field unchanged.
		if (orientation != null && orientation.equals(ORIENTATION_HORIZONTAL)) {
			horizontalOrientation = true;
		}
		
		
		
		previewLayout = new PreviewLayout(this);
		float density = getResources().getDisplayMetrics().density;
		RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundColor(0xaa666666);
		
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		rl.addView(previewLayout, previewLayoutParams);
		
		
		RelativeLayout.LayoutParams statusLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		statusLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		statusLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		statusLayoutParams.bottomMargin = (int) (50 * density);
		
		
		
		setContentView(rl);
		
		rootLayout = rl;
		// a missing asset image skips adding the hint and buttons
		addViews:
		if (!layoutAdded) {
			hintView = new TextView(ISBaseScanActivity.this);
			hintView.setTextSize(16);
			hintView.setTextColor(Color.WHITE);
			hintView.setText(null);

			final ImageView btnSetting = new ImageView(this);
			final ImageView btnFlash = new ImageView(this);

			RelativeLayout.LayoutParams localLayoutParams1 = null;
			RelativeLayout.LayoutParams localLayoutParams2 = null;
			RelativeLayout.LayoutParams localLayoutParams3 = null;
			
			// Example: widthPixels 1080 at density 3 gives margin 60 and rightMargin -480. The
			// full-width hint then sticks 480 px past the right edge, so after a 90-degree turn
			// about its center, it runs vertically 60 px from that edge.
			if (!horizontalOrientation && Build.VERSION.SDK_INT >= 11) {
				
				int widthPixels = getResources().getDisplayMetrics().widthPixels;
				density = getResources().getDisplayMetrics().density;
				RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(
						widthPixels,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				int margin = (int) (20 * density);
				layoutParams0.rightMargin = margin - widthPixels / 2;
				hintView.setRotation(90);
				hintView.setGravity(Gravity.CENTER);
				layoutParams0.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				
				localLayoutParams1 = layoutParams0;
				
				if (showClose) {
					

					InputStream is = null;
					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 1;
						is = getAssets().open("cui_close.png");

						Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
						is.close();

						// Leaving the labelled block skips adding any views, and layoutAdded stays
						// false.
						if (bitmap == null) {
							break addViews;
						}
					
						btnSetting.setImageBitmap(bitmap);
						
						
						
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						Log.e("density", density + "");
						Log.e("width", "" + widthPixels);
						layoutParams1.rightMargin = margin;
						layoutParams1.bottomMargin = (int) (30 * density);
						
						localLayoutParams2 = layoutParams1;
						
						btnSetting.setFocusableInTouchMode(false);
						btnSetting
						.setOnClickListener(new CloseButtonListener(this));
						
						opts = new BitmapFactory.Options();
						opts.inSampleSize = 1;
						InputStream is2 = getAssets().open("cui_flash.png");
						Bitmap bitmap2 = BitmapFactory.decodeStream(is2, null, opts);
						is2.close();
						InputStream is3 = getAssets().open("cui_flash_close.png");
						Bitmap bitmap3 = BitmapFactory.decodeStream(is3, null, opts);
						is3.close();

						if (bitmap2 == null || bitmap3 == null) {
							break addViews;
						}
					
						btnFlash.setImageBitmap(bitmap3);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams2.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
						layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						Log.e("density", density + "");
						Log.e("width", "" + widthPixels);
						layoutParams2.rightMargin = margin;
						layoutParams2.topMargin = layoutParams1.bottomMargin;
						
						localLayoutParams3 = layoutParams2;
						
						btnFlash.setFocusableInTouchMode(false);
						// Starts with the flash-close image; the listener receives both bitmaps
						// and the view.
						btnFlash.setOnClickListener(new FlashButtonListener(this, btnFlash, bitmap3, bitmap2));

					} catch (IOException e) {
						break addViews;
					}
				}
				
			} else {
				density = getResources().getDisplayMetrics().density;
				RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams0.topMargin = 100; // 竖排 提示位置
				hintView.setGravity(Gravity.CENTER);
				layoutParams0.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				
				localLayoutParams1 = layoutParams0;
				
				
				
				if (showClose) {
					

					InputStream is = null;
					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 1;
						is = getAssets().open("cui_close.png");

						Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
						is.close();

						btnSetting.setImageBitmap(bitmap);
					
						final RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						layoutParams1.leftMargin = (int) (20 * density);
						layoutParams1.topMargin = (int) (30 * density);
						
						localLayoutParams2 = layoutParams1;
						
						btnSetting.setFocusableInTouchMode(false);
						btnSetting
								.setOnClickListener(new CloseButtonFallbackListener(this));
						
						opts = new BitmapFactory.Options();
						opts.inSampleSize = 1;
						

						InputStream is2 = getAssets().open("cui_flash.png");
						Bitmap bitmap2 = BitmapFactory.decodeStream(is2, null, opts);
						is2.close();
						InputStream is3 = getAssets().open("cui_flash_close.png");
						Bitmap bitmap3 = BitmapFactory.decodeStream(is3, null, opts);
						is3.close();

						if (bitmap2 == null || bitmap3 == null) {
							break addViews;
						}
					
						btnFlash.setImageBitmap(bitmap3);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						layoutParams2.rightMargin = layoutParams1.leftMargin;
						layoutParams2.topMargin = layoutParams1.topMargin;
						
						btnFlash.setFocusableInTouchMode(false);
						btnFlash.setOnClickListener(new FlashButtonFallbackListener(this, btnFlash, bitmap3, bitmap2));

						localLayoutParams3 = layoutParams2;

					} catch (IOException noImgEx) {
						// Unlike the rotated branch, an IOException here still lets the hint be
						// added, and any buttons whose params were set before the failure.
						noImgEx.printStackTrace();
					}
				}

			}
			rootLayout.addView(hintView, localLayoutParams1);
			
			if (showClose) {
				// A button is added only when its layout params were set, meaning its assets
				// loaded that far.
				if (localLayoutParams2 != null) {
					rootLayout.addView(btnSetting, localLayoutParams2);
				}
				if (localLayoutParams3 != null) {
					rootLayout.addView(btnFlash, localLayoutParams3);
				}
			}
			layoutAdded = true;
		}
		
		// Takes the first back-facing camera; if there is none, cameraId stays 0.
		cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}

		// Creates a bcs directory under external storage if it does not exist.
		String sdDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		File file = new File(sdDir + "/bcs");
		file.mkdir();
		
		previewLayout.setOnClickListener(new PreviewClickListener(this));
		
	}

	/**
	 * Sends the quit sentinel to the recognition thread and drops pending message 100 from the
	 * handler.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (recognizeThread != null) {
			recognizeThread.quit();
		}
		handler.removeMessages(100);
		
	}

	/**
	 * Clears the frame callback before release, so no frame is delivered to a released camera.
	 * Nulling the field also stops RecognizeThread from asking for more frames.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		final Camera camera = this.camera;
		if (camera != null) {
			try {
				camera.setOneShotPreviewCallback(null);
				previewLayout.setCamera(null);
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.camera = null;
		}
	}

	/**
	 * Starts the recognition thread on the first delivered frame and, unless continuous autofocus
	 * is on, schedules message 100 after 100 ms. Each frame is queued with the camera's current
	 * preview size.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (recognizeThread == null) {
			recognizeThread = new RecognizeThread();
			recognizeThread.start();
			if (!continueAutoFocus) {
				handler.sendEmptyMessageDelayed(100, 100L);
			}
		}

		recognizeThread.enqueueFrame(data, size.width, size.height);
	}

	final void exit() {
		finish();
	}

	Handler handler = new ScanHandler(this);


	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A RuntimeException, for example when the camera is held elsewhere, finishes the
			// activity.
			camera = Camera.open(cameraId);
			updatePreviewUI(rootLayout, camera);
		} catch (RuntimeException e) {
			e.printStackTrace();
			finish();
			return;
		}
		previewLayout.setCamera(camera);
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degree = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 0;
			break;
		case Surface.ROTATION_90:
			degree = 90;
			break;
		case Surface.ROTATION_180:
			degree = 180;
			break;
		case Surface.ROTATION_270:
			degree = 270;
			break;
		}

		// Example: a back sensor mounted at 90 on a display at ROTATION_0 gives 90; at ROTATION_90
		// it gives 0.
		int mDisplayOrientation = (cameraInfo.orientation - degree + 360) % 360;

		try {
			camera.setDisplayOrientation(mDisplayOrientation);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// Requests the first frame, which starts the chain of onPreviewFrame and
			// RecognizeThread.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// On a repeat resume the surface already exists and will not fire its callbacks again, so
		// they are called directly to rebind and restart the preview; message 100 is scheduled
		// here whatever the autofocus setting.
		if (resumed == true) {
			previewLayout.surfaceCreated(previewLayout.holder);
			previewLayout.surfaceChanged(previewLayout.holder, 0, previewLayout.surfaceView.getWidth(), previewLayout.surfaceView.getHeight());

			handler.sendEmptyMessageDelayed(100, 100L);
		}
			
		resumed = true;
		
	}
	boolean flagH = false;
}

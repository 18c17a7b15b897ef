package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import com.zenvitor.Soldier;
import com.newland.pdalibrary.CodeCoordinate;
import com.newland.pdalibrary.IntentDef;
import com.vellaVo.OCRController;
import com.vellaVo.hwocr.HwOcr;
import com.vellaVo.hwocr.OcrHandler;
import com.vellaVo.tool.model.NV21Frame;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：扫一扫页面（提供扫条码和二维码的界面）
 */
public class PdaActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
		View.OnTouchListener, ScanResultCallback, Handler.Callback,
		IntentDef.OnImageListener, OcrHandler, OCRController.OcrHandler {

	private Paint mPaint;

	private HwOcr hwOcr;
	private Bitmap mBitmap;
	private OCRController ocrController;
	private static final String TAG;
	private SurfaceView surfeceView = null;
	private Rect mCropRect = null;
	private boolean scanMobileLock = false;
	private int mRotateDegrees = 0;

	private String regEngine = "cn";
	private String currentNo = "";

	private float ratio = 1.0F;

	/**
	 * createBitmap may return the same instance when nothing changes. The source is recycled only
	 * when a new bitmap was made, so callers must not use the argument after this call.
	 */
	private Bitmap scaleBitMap(Bitmap bitmap, float sc) {
		Bitmap newBitmap;
		if(bitmap == null) {
			return null;
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.preScale(sc, sc);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
			if(newBitmap.equals(bitmap)) {
				return newBitmap;
			} else {
				bitmap.recycle();
				return newBitmap;
			}
		}
	}
	/**
	 * YV12 stores the full Y plane, then the whole V plane, then the whole U plane; NV21 keeps Y
	 * and follows it with interleaved V,U pairs. The input must hold at least w*h*3/2 bytes, and
	 * w*h should be divisible by 4. For a 4x4 frame, Y is bytes 0..15, V is 16..19 and U is
	 * 20..23; the output chroma at 16..23 reads V0,U0,V1,U1,...
	 */
	private byte[] yv12Tonv21(byte[] data, int w, int h){
		byte[] converted = new byte[w * h *3/2];
		System.arraycopy(data,0,converted,0,w*h);//Y
		int index=0;
		// i counts interleaved chroma bytes (w*h/2 in total), while index steps once per pair
		// through each w*h/4 plane.
		for (int i=0;i<w*h/2;){
			//V (Cr)
			converted[w*h+i] = data[w*h+index];
			i++;
			//U (Cb)
			converted[w*h+i] = data[w*h+w*h/4+index];
			i++;
			index++;
		}

		return converted;
	}
	private void drawBitmap(final Bitmap bitmap, int offsetX, int offsetY, CodeCoordinate result, int iDecodeState) {
		if (surfeceView == null || surfeceView.getHolder() == null) return;
		Canvas mCanvas = surfeceView.getHolder().lockCanvas();
		float fx1 = 0f;
		float fx2 = 0f;
		float fx3 = 0f;
		float fx4 = 0f;

		float fy1 = 0f;
		float fy2 = 0f;
		float fy3 = 0f;
		float fy4 = 0;

		try {
			if (bitmap != null) {
				int mBitWidth = bitmap.getWidth();
				int mBitHeigth = bitmap.getHeight();

				// The rotation is applied before any drawing, so the frame, brackets and decode
				// outline all turn about the view centre.
				if (mRotateDegrees != 0) {
					Matrix mMatrix = new Matrix();
					mMatrix.postRotate(mRotateDegrees, surfeceView.getWidth() / 2f, surfeceView.getHeight() / 2f);
					mCanvas.setMatrix(mMatrix);
				}

				mCanvas.drawBitmap(bitmap, offsetX, offsetY, mPaint);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.WHITE);
				mPaint.setStrokeWidth(4);

				if ("true".equals(getSystemProp("persist.sys.nls.crossshow", "false"))) {
					mCanvas.drawLine(surfeceView.getWidth() / 2f - 16, surfeceView.getHeight() / 2f, surfeceView.getWidth() / 2f + 16, surfeceView.getHeight() / 2f, mPaint);
					mCanvas.drawLine(surfeceView.getWidth() / 2f, surfeceView.getHeight() / 2f - 16, surfeceView.getWidth() / 2f, surfeceView.getHeight() / 2f + 16, mPaint);
				}

				// corner brackets, inset by 1/18 of the bitmap size
				Path mPath = new Path();
				float w = .05555555555555555555555555555556f;
				float h = .05555555555555555555555555555556f;
				// For a 720-pixel-wide bitmap, cornerW is 40, so the top brackets span x 40..80
				// and 640..680 before the offset.
				float cornerW = mBitWidth * w;
				float cornerH = mBitHeigth * h;

				float leftX = cornerW + offsetX;
				float innerLeftX = cornerW + cornerW + offsetX;
				float innerRightX = mBitWidth - (cornerW + cornerW) + offsetX;
				float rightX = mBitWidth - cornerW + offsetX;

				float topY = cornerH + offsetY;
				float innerTopY = cornerH + cornerH + offsetY;
				float innerBottomY = mBitHeigth - (cornerH + cornerH) + offsetY;
				float bottomY = mBitHeigth - cornerH + offsetY;

				mPath.moveTo(leftX, innerTopY);
				mPath.lineTo(leftX, topY);
				mPath.lineTo(innerLeftX, topY);

				mPath.moveTo(innerRightX, topY);
				mPath.lineTo(rightX, topY);
				mPath.lineTo(rightX, innerTopY);

				mPath.moveTo(rightX, innerBottomY);
				mPath.lineTo(rightX, bottomY);
				mPath.lineTo(innerRightX, bottomY);

				mPath.moveTo(innerLeftX, bottomY);
				mPath.lineTo(leftX, bottomY);
				mPath.lineTo(leftX, innerBottomY);

				mCanvas.drawPath(mPath, mPaint);
				mPaint.setColor(Color.GREEN);
				if (iDecodeState == 1 && result != null) {
					Log.d(TAG, result.toString());
					// Decoder corners are scaled by ratio and shifted by the same offset as the
					// frame. Points 1 to 4 are taken as neighbours in that order.
					fx1 = offsetX + result.getX1() * ratio;
					fx2 = offsetX + result.getX2() * ratio;
					fx3 = offsetX + result.getX3() * ratio;
					fx4 = offsetX + result.getX4() * ratio;

					fy1 = offsetY + result.getY1() * ratio;
					fy2 = offsetY + result.getY2() * ratio;
					fy3 = offsetY + result.getY3() * ratio;
					fy4 = offsetY + result.getY4() * ratio;

					// at each corner, short strokes reaching 1/8 of the way to both neighbours
					Path mPath2 = new Path();

					// Example: corner (0,0) with neighbour (80,0) gives a stroke end at (10,0).
					mPath2.moveTo((7 * fx1 + fx4) / 8, (7 * fy1 + fy4) / 8);
					mPath2.lineTo(fx1, fy1);
					mPath2.lineTo((7 * fx1 + fx2) / 8, (7 * fy1 + fy2) / 8);
					mPath2.moveTo((7 * fx2 + fx1) / 8, (7 * fy2 + fy1) / 8);
					mPath2.lineTo(fx2, fy2);
					mPath2.lineTo((7 * fx2 + fx3) / 8, (7 * fy2 + fy3) / 8);
					mPath2.moveTo((7 * fx3 + fx2) / 8, (7 * fy3 + fy2) / 8);
					mPath2.lineTo(fx3, fy3);
					mPath2.lineTo((7 * fx3 + fx4) / 8, (7 * fy3 + fy4) / 8);
					mPath2.moveTo((7 * fx4 + fx3) / 8, (7 * fy4 + fy3) / 8);
					mPath2.lineTo(fx4, fy4);
					mPath2.lineTo((7 * fx4 + fx1) / 8, (7 * fy4 + fy1) / 8);
					mCanvas.drawPath(mPath2, mPaint);
				}
			}
		} catch (Exception mE) {
			mE.printStackTrace();
		} finally {
			// The canvas is posted only when lockCanvas returned one, keeping each lock paired
			// with one unlock.
			if (mCanvas != null) {
				surfeceView.getHolder().unlockCanvasAndPost(mCanvas);
			}
		}
	}

	public File saveFile(Bitmap bm, String fileName, int quality) throws IOException
	{
		// Writes into the app's private files directory, replacing any file of the same name. The
		// returned File points there.
		FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		bos.flush();
		bos.close();
		File mFiles = new File(getFilesDir(), fileName);
		Log.e("myCaptureFile", mFiles.getPath());
		return mFiles;
	}

	@Override
	public void OnPreViewCallBack(final byte[] data, final int width, final int height, final int iDecodeState, final CodeCoordinate result) {
		// Accepts one frame, then drops every callback until the thread below clears the lock
		// about 3 seconds later.
		if(this.scanMobileLock) {
			return;
		} else {
			this.scanMobileLock = true;
		}
		(new Thread() {
			public void run() {
				super.run();
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				PdaActivity.this.scanMobileLock = false;
			}
		}).start();

		final byte[] nv21 = yv12Tonv21(data,width,height);
		mBitmap = yuv2Bitmap(nv21, width, height);
		new Thread(new Runnable() {
			public void run() {
				if (PdaActivity.this.mBitmap != null) {
					int offX = 0;
					int offY = 0;
					// For ratio in (0,1] the scaled frame is centred on the view. For example,
					// width 1280, ratio 0.75 and view width 720 give offX (960-720)/2 = 120, and
					// the frame is drawn at x = -120. A larger ratio centres the unscaled frame,
					// and a ratio <= 0 leaves the offsets at 0.
					if(PdaActivity.this.ratio > 0.0F && PdaActivity.this.ratio <= 1.0F) {
						offX = (int)(((float)width * PdaActivity.this.ratio - (float)PdaActivity.this.surfeceView.getWidth()) / 2.0F);
						offY = (int)(((float)height * PdaActivity.this.ratio - (float)PdaActivity.this.surfeceView.getHeight()) / 2.0F);
					} else if(PdaActivity.this.ratio > 0.0F) {
						offX = (width - PdaActivity.this.surfeceView.getWidth()) / 2;
						offY = (height - PdaActivity.this.surfeceView.getHeight()) / 2;
					}

					PdaActivity.this.drawBitmap(PdaActivity.this.mBitmap, -offX, -offY, result, iDecodeState);

					try {
						// Saves the frame as "<currentNo>.jpg" only when Soldier.instockPhoto is
						// positive and a number is set.
						if (Soldier.instockPhoto > 0 && !PdaActivity.this.currentNo.equals("")) {
							Soldier.scanedNo = PdaActivity.this.currentNo;
							String e = Soldier.scanedNo + ".jpg";
							PdaActivity.this.saveFile(PdaActivity.this.mBitmap, e, 80);
						}
					} catch (Exception ex) {
						Log.e(TAG, ex.toString(), ex);
					}

				}
			}
		}).start();

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// With "cn", the NV21 frame goes to ocrController; otherwise the bitmap goes
					// to hwOcr.
					if(regEngine == "cn") {
						ocrController.onFrame(new NV21Frame(nv21,width,height,0,1));
					} else {
						hwOcr.ocrMobileHw(mBitmap);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
				}

			}
		});
	}

	public Rect getCropRect() {
		return this.mCropRect;
	}

	private int getStatusBarHeight() {
		try {
			// Reads the status bar height through reflection. Any failure yields 0.
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object o = dimenClass.newInstance();
			int height = Integer.parseInt(dimenClass.getField("status_bar_height").get(o).toString());
			return this.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public int getTitleHeight() {
		try {
			// The title height is the content view's top minus the status bar height. It is 0 if
			// either lookup fails.
			return this.getWindow().findViewById(android.R.id.content).getTop() - this.getStatusBarHeight();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void onScanFailed() {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}

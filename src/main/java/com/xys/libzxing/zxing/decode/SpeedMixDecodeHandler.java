/*
 * Turns camera preview frames into scan results on a decode thread and posts them back to the
 * activity's handler. Each decode message carries an NV21 frame. Depending on the Soldier.iScanTip
 * flag, the handler either looks for a CODE_128 or CODE_39 barcode in the rotated luma plane and
 * then reads phone numbers from a cropped, upright JPEG of the frame, or it reads phone numbers
 * alone. Phone OCR goes through one of three engines chosen by the stored
 * "user_instock_ocr_scan_model" preference. Results leave as decode_failed, decode_succeeded,
 * ocr_succeeded or ocr_failed messages whose bundle carries the barcode text, a name and an
 * optional cropped image. The reader, text analyzer and compiled patterns are built once in the
 * constructor and shared by every frame.
 */
package com.xys.libzxing.zxing.decode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.xtgyl.soldier.R;

import com.alibaba.fastjson.JSON;
import com.dorridex.station.OcrResult;
import com.dorridex.station.OcrUtil;
import com.dorridex.station.PddOcrTextModel;
import com.zenvitor.Soldier;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.text.MLLocalTextSetting;
import com.huawei.hms.mlsdk.text.MLText;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;
import com.pelrofen.exp.sdk.ExpScannerCardUtil;
import com.vellaVo.AntImageOCREngine;
import com.vellaVo.OCRController;
import com.vellaVo.YUV420spRotateUtils;
import com.xys.libzxing.zxing.activity.SpeedMixActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handler run on the decode thread's looper. Each frame arrives as a message, and each result
 * leaves as a message to the activity's handler, which is fetched again from the activity on every
 * decode call.
 */
public class SpeedMixDecodeHandler extends Handler {
    private final SpeedMixActivity activity;
    /**
     * Reused across frames; decode resets it after each attempt so reader state from one frame
     * does not carry into the next.
     */
    private final MultiFormatReader multiFormatReader;

    private ExpScannerCardUtil expScannerCardUtil = null;
    /**
     * Built from the expression Soldier supplies for this activity. findMobileHw only applies it
     * to lines whose number match is exactly 11 characters.
     */
    private Pattern mobilePattern;
    /**
     * Its first match in an OCR line is measured, and only a match of 11 characters leads on to
     * the mobile check.
     */
    private Pattern numberPattern;

    /**
     * Text analyzer that runs on the device, created once in the constructor and shared by every
     * ocrMobileHw call.
     */
    private MLTextAnalyzer analyzer;
    OCRController ocrController;
    String lastRecgResultString =null;
    private Camera camera;
    /**
     * Cleared by the quit message; after that every message, including decode requests already
     * queued, is ignored.
     */
    private boolean running = true;
    public Camera.Size cameraPreviewSize;
    private ImageView hintImage;

    /**
     * The hints map passed in is changed in place: a charset, TRY_HARDER and a format list are
     * added before the reader takes it. An exception while setting hints is only logged, which
     * leaves the reader with whatever hints it had. The activity's camera manager is queried here,
     * so it must exist before this handler is built.
     */
    public SpeedMixDecodeHandler(SpeedMixActivity activity, Map<DecodeHintType, Object> hints) {
        multiFormatReader = new MultiFormatReader();
        try {
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码
            hints.put(DecodeHintType.TRY_HARDER, true);
            // Only these two one-dimensional formats are tried, so other symbologies in view, such
            // as QR codes, are never reported.
            Collection<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.CODE_39);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

            multiFormatReader.setHints(hints);


        } catch (Exception e) {

            e.printStackTrace();
            Log.i("jdoe", e.getMessage());

        }
        this.activity = activity;

        this.camera = activity.getCameraManager().getCamera();

        // OCR mode 1 with Chinese as the recognized language; the analyzer comes from the local
        // factory method, so recognition runs on the device.
        MLLocalTextSetting setting = new MLLocalTextSetting.Factory()
                .setOCRMode(1)
                // Specify languages that can be recognized.
                .setLanguage("zh")
                .create();
        this.analyzer = MLAnalyzerFactory.getInstance().getLocalTextAnalyzer(setting);


        mobilePattern = Pattern.compile(Soldier.getMobileExp(activity));
        numberPattern = Pattern.compile(Soldier.numberExp);

    }


    /**
     * Renders the source's thumbnail into an ARGB bitmap, compresses it as JPEG at quality 50 and
     * stores the bytes under "barcode_bitmap". A receiver can rebuild the image with
     * BitmapFactory.decodeByteArray.
     */
    private static void bundleThumbnail(PlanarYUVLuminanceSource source,
                                        Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width,
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        bundle.putByteArray("barcode_bitmap", baos.toByteArray());
    }

    /**
     * Messages are handled one at a time on this handler's looper, so frames are decoded in the
     * order they were posted. A decode message carries the NV21 frame in obj, the width in arg1
     * and the height in arg2. Quit stops the looper of the thread running this method, which ends
     * the decode thread's message loop.
     */
    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            Looper.myLooper().quit();
        }
    }


    /**
     * Decode the data within the viewfinder rectangle, and time how long it took. For efficiency, reuse the same reader
     * objects from one decode to the next.
     *
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {

        // The preview size, not the message's width and height, drives the rotation and cropping
        // below. If the camera manager reports no size yet, the frame is dropped without any reply
        // message.
        Camera.Size size = activity.getCameraManager().getPreviewSize();
        Handler handler = activity.getHandler();
        if (size == null) {
            return;
        }

        // A flag value of 1 selects barcode-then-phone scanning; any other value scans for phone
        // numbers only.
        if (Soldier.iScanTip == 1) {
            long startTime = System.currentTimeMillis();
            Result rawResult = null;
            Rect cropRect = activity.getCropRect();

            // Rotates only the Y plane 90 degrees clockwise: pixel (x, y) goes to row x, column
            // height - 1 - y. For a 4x3 frame, pixel (0,0) lands at index 0*3+3-0-1 = 2. The bytes
            // after width*height stay zero, and ZXing reads luminance only.
            byte[] rawResultByte = new byte[data.length];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    rawResultByte[x * size.height + size.height - y - 1] = data[x + y * size.width];
                }
            }
            // The Size is swapped to match the rotated buffer. It is swapped back before the
            // original, unrotated frame is used below.
            int tmp = size.width;
            size.width = size.height;
            size.height = tmp;
            // The crop rectangle is applied in rotated coordinates. When the activity has no crop
            // rectangle, buildLuminanceSource returns null and the frame counts as having no
            // barcode.
            PlanarYUVLuminanceSource source = buildLuminanceSource(rawResultByte,
                    size.width, size.height);

            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // A ReaderException means there is no barcode in this frame and leaves
                    // rawResult null. The reset in finally runs on success and on failure alike.
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // continue
                } finally {
                    multiFormatReader.reset();
                }
            }

            Log.i("timee", String.valueOf(System.currentTimeMillis() - startTime));



            if (rawResult != null) {
                ResultPoint[] points = rawResult.getResultPoints();
                for (ResultPoint resultPoint : points) {

                    Log.i("hwocr-points-x", String.valueOf(resultPoint.getX()));
                    Log.i("hwocr-points-y", String.valueOf(resultPoint.getY()));
                }


                String decodeBarCodeNo = rawResult.getText();
                // A decoded code that Soldier does not accept as a recipient number is handled
                // like no barcode: the activity gets decode_failed and no OCR runs.
                if (!Soldier.isRecipientNo(decodeBarCodeNo)) {
                    Message message = Message.obtain(handler, R.id.decode_failed);
                    message.sendToTarget();
                    return;
                }

                if (handler != null) {
                    // Restores landscape dimensions, because the YuvImage below wraps the
                    // original, unrotated frame.
                    int ptmp = size.width;
                    size.width = size.height;
                    size.height = ptmp;

                    YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                    YuvImage yuvImageCopy = image;
                    Rect rect = activity.getCropRectMobile();
                    ByteArrayOutputStream fos = new ByteArrayOutputStream();
                    // The mobile crop rectangle has its x and y coordinates exchanged (left taken
                    // from top, top from left, and so on) before it crops the landscape frame.
                    Rect rectImage = new Rect(rect.top, rect.left, rect.bottom, rect.right);
                    // Quality falls as frame height rises; for a 720-line frame getQuality gives
                    // 66.
                    int quality = getQuality(size.height);
                    image.compressToJpeg(rectImage,
                            quality, fos);


                    // The JPEG holds only the cropped area. Decoding it and rotating by 90 degrees
                    // gives an upright bitmap for the OCR engines; for example, a 300x200 crop
                    // becomes 200x300.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(fos.toByteArray(), 0, fos.size());

                    //90度
                    Bitmap rotateBitmap = rotateToDegrees(bitmap, 90f);



                    //手机号识别
                    SharedPreferences conf = activity.getSharedPreferences("soldier", Context.MODE_PRIVATE);
                    // Defaults to "0". Values "0" and "1" go to ocrMobileYiLong, "3" runs OcrUtil
                    // on the raw frame, and any other value uses the on-device analyzer in
                    // ocrMobileHw.
                    String instockOcrScanModel = conf.getString("user_instock_ocr_scan_model", "0");

                    // Every branch below sets this to rawResult, so the photo thread later names
                    // its file after the barcode text.
                    Result emptyResult = null;

                    //易珑
                    if(instockOcrScanModel.equals("0")||instockOcrScanModel.equals("1")){
                        emptyResult = rawResult;
                        // ocrMobileYiLong sends the final message itself. It sends ocr_succeeded
                        // with the phones and the barcode in "no", or decode_succeeded with the
                        // barcode alone.
                        ocrMobileYiLong( rotateBitmap,
                                emptyResult);
                    }

                    //多多
                    else if(instockOcrScanModel.equals("3")){

                        Log.i("mobile - pdd", "开始识别手机号");
                        // This branch rotates the whole NV21 frame using the message's width and
                        // height, then passes the two dimensions to OcrUtil in swapped order with
                        // 90 as the rotation argument.
                        byte[]localData=YUV420spRotateUtils.rotateYUVDegree90(data,width,height);
                        OcrResult localOcrResult= OcrUtil.recognizeAll(localData,height,width,90);
                        boolean isFailed = false;
                        String message = "";
                        String no = decodeBarCodeNo;


                        try{

                            // First source of numbers is OcrUtil's JSON text list; each entry
                            // whose text is exactly 11 characters is appended with a trailing
                            // comma. A JSON parse error is swallowed by the inner catch and leaves
                            // model null, so it does not set isFailed.
                            if (localOcrResult.ocrTexts != null && localOcrResult.ocrTexts.length() > 0) {

                                List<PddOcrTextModel> model = null;
                                try {
                                    model = JSON.parseArray(localOcrResult.ocrTexts, PddOcrTextModel.class);
                                }catch (Exception e){}
                                if(model!=null && model.size() > 0){
                                    for (int i = 0; i < model.size(); i++) {
                                        PddOcrTextModel modelItem = model.get(i);
                                        if (modelItem.text != null && modelItem.text.length() == 11) {
                                            message += modelItem.text + ",";
                                        }
                                    }
                                }
                            }

                        }catch (Exception e){
                            // Only an exception outside the JSON parse, such as one from reading
                            // ocrTexts, reaches here.
                            isFailed = true;
                        }

                        // text parsing failed: fall back to the recognized phone list
                        if (isFailed && localOcrResult.phoneList.size() > 0) {
                            System.out.println("ocrResult=>" + localOcrResult);
                            // Each phoneList entry is passed through getPhoneNum and kept only if
                            // it comes back as 11 characters.
                            for (int i = 0; i < localOcrResult.phoneList.size(); i++) {
                                String r = localOcrResult.phoneList.get(i);
                                r = getPhoneNum(r);
                                if(!r.isEmpty()&&r.length()==11){
                                    message += r + ",";
                                }
                            }

                            //过滤掉最后一位逗号
                            message=message.substring(0,message.length()-1);
                            // The bundle carries the barcode text as "no", an empty name and no
                            // image.
                            Bundle textBundle = new Bundle();
                            textBundle.putString("no",no);
                            textBundle.putString("name", "");
                            textBundle.putParcelable("resultImage",null);
                            Message message1 = Message.obtain(handler, R.id.ocr_succeeded, message);
                            message1.setData(textBundle);
                            message1.sendToTarget();
                        }


                        // When the JSON texts produced any numbers, the phoneList entries are
                        // appended too. For example, a text "13800000000" plus a phoneList entry
                        // "139****0000" gives "13800000000,139****0000" once the final comma is
                        // removed.
                        if (message.length() > 0) {
                            for (int i = 0; i < localOcrResult.phoneList.size(); i++) {
                                String r = localOcrResult.phoneList.get(i);
                                r = getPhoneNum(r);
                                if(!r.isEmpty()&&r.length()==11){
                                    message += r + ",";
                                }

                            }
                            message=message.substring(0,message.length()-1);
                            Bundle textBundle = new Bundle();
                            textBundle.putString("no",no);
                            textBundle.putString("name", "");
                            textBundle.putParcelable("resultImage",null);
                            Message resultMessage = Message.obtain(handler, R.id.ocr_succeeded,message);
                            resultMessage.setData(textBundle);
                            resultMessage.sendToTarget();

                            emptyResult = rawResult;
                        }
                        else{
                            emptyResult = rawResult;
                            // rawResult is non-null inside this block, so this sends
                            // decode_succeeded with the barcode and no phone.
                            Message message1 = Message.obtain(handler, emptyResult==null?R.id.ocr_failed:R.id.decode_succeeded, emptyResult);
                            message1.sendToTarget();
                        }

                    }
                    //华为
                    else{
                        emptyResult = rawResult;
                        // ocrMobileHw replies from its listeners, so this frame's reply can arrive
                        // after decode has returned.
                        ocrMobileHw(rotateBitmap,emptyResult);

                    }

                // When the photo flag is positive, a separate thread saves a JPEG of the barcode
                // crop area (getCropRect, with coordinates exchanged as above). The image is
                // rotated upright, stored at quality 30 and named after the barcode text, and that
                // text is recorded in Soldier.scanedNo. The thread runs alongside the OCR reply,
                // so the file may be written after the activity has the result.
                if(Soldier.instockPhoto>0) {
                    final Result finalEmptyResult = emptyResult;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                ByteArrayOutputStream fos = new ByteArrayOutputStream();

                                yuvImageCopy.compressToJpeg(new Rect(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right),
                                        getQuality(size.height), fos);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(fos.toByteArray(), 0, fos.size());
                                Bitmap rotateBitmap = rotateToDegrees(bitmap,90f);

                                // The same barcode text gives the same file name, and saveFile's
                                // private mode replaces the earlier file.
                                String fileName = finalEmptyResult.getText() + ".jpg";
                                Soldier.scanedNo = finalEmptyResult.getText();
                                saveFile(rotateBitmap, fileName,30);

                            } catch (IOException e) {
                                // A write failure is only logged; the scan result already sent is
                                // not affected.
                                Log.e("myCaptureFile", e.getMessage());
                            }

                        }
                    }).start();


                }


                }
            } else {
                // With no barcode the activity gets decode_failed; when there is no handler,
                // nothing is sent.
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.decode_failed);
                    message.sendToTarget();
                }
            }
        } else    //手机号扫描
        {
            Log.i("mobile - ", "扫码手机号");
            Rect rect = activity.getCropRect();

            int canWidth = (int) rect.width();
            int canHeight = (int) rect.height();
            int cropX = rect.left;
            int cropY = rect.top;
            // In this path the Size was never swapped, so the YuvImage matches the frame as
            // delivered.
            final YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
            ByteArrayOutputStream fos = new ByteArrayOutputStream();

            // The mobile rectangle is cropped with exchanged axes, as in the barcode path, and the
            // result is then rotated upright.
            Rect rect1 = activity.getCropRectMobile();
            image.compressToJpeg(new Rect(rect1.top, rect1.left, rect1.bottom, rect1.right),
                    getQuality(size.height), fos);
            final Bitmap bitmap = BitmapFactory.decodeByteArray(fos.toByteArray(), 0, fos.size());

            final Bitmap resultBitmap = rotateToDegrees(bitmap,90f);

            SharedPreferences conf = activity.getSharedPreferences("soldier", Context.MODE_PRIVATE);
            // Same preference dispatch as the barcode path, but with no barcode result, so the
            // engines report ocr_failed rather than decode_succeeded when they find no phone.
            String instockOcrScanModel = conf.getString("user_instock_ocr_scan_model", "0");

            //易珑
            if (instockOcrScanModel.equals("0") || instockOcrScanModel.equals("1")) {
                ocrMobileYiLong(resultBitmap, null);
            }
            //多多
            else if(instockOcrScanModel.equals("3")){
                Log.i("mobile - pdd", "开始识别手机号");
                // Same clockwise luma rotation and Size swap as at the start of the barcode path.
                // OcrUtil then receives the rotated buffer with its rotated width and height.
                byte[]localData=new byte[data.length];
                for (int y1 = 0; y1 < size.height; y1++) {
                    for (int x1 = 0; x1 < size.width; x1++) {
                        localData[x1 * size.height + size.height - y1 - 1] = data[x1 + y1 * size.width];
                    }
                }

                int tmp = size.width;
                size.width = size.height;
                size.height = tmp;

                OcrResult localOcrResult= OcrUtil.recognizeAll(localData,size.width,size.height,90);

                String message = "";
                // When phoneList is empty, nothing is sent for this frame; only a non-empty list
                // leads to ocr_failed or ocr_succeeded.
                if (localOcrResult.phoneList.size() > 0) {
                    System.out.println("ocrResult=>" + localOcrResult);
                    for (int i1 = 0; i1 < localOcrResult.phoneList.size(); i1++) {
                        String r = localOcrResult.phoneList.get(i1);
                        r = getPhoneNum(r);
                        // No length check is needed here, because getPhoneNum returns only empty
                        // or 11-character strings.
                        if(!r.isEmpty()){
                            message += r + ",";
                        }

                    }

                    if (message.equals("")) {
                        Message failedMessage = Message.obtain(handler, R.id.ocr_failed, null);
                        failedMessage.sendToTarget();
                    } else {
                        //过滤掉最后一位逗号
                        message=message.substring(0,message.length()-1);
                        Bundle textBundle = new Bundle();
                        // "no" holds the literal string "no", since this path has no barcode.
                        textBundle.putString("no","no");
                        textBundle.putString("name", "");
                        textBundle.putParcelable("resultImage",null);
                        Message messagef = Message.obtain(handler, R.id.ocr_succeeded, message);
                        messagef.setData(textBundle);
                        messagef.sendToTarget();

                    }

                }



            }
            else//华为
            {
                ocrMobileHw(resultBitmap, null);
            }
        }

    }


    /**
     * Runs the engine named by the preference on the upright bitmap, synchronously on the decode
     * thread. It joins every phone number found into a comma-separated string and crops the area
     * of the first phone word as the result image. rawResult is null in phone-only scanning and
     * holds the barcode otherwise. It decides between ocr_failed and decode_succeeded when no
     * phone is found, and it fills "no" on success.
     */
    private void ocrMobileYiLong(final Bitmap resultBitmap,final Result rawResult){

        Bitmap ocrBitmap=null;
        Handler handler = activity.getHandler();
        Log.i("mobile - ", "开始识别手机号");

        SharedPreferences conf = activity.getSharedPreferences("soldier", Context.MODE_PRIVATE);
        String instockOcrScanModel = conf.getString("user_instock_ocr_scan_model", "0");
        // Mode "1" picks the "fast" model; any other value, including "0", uses "pda_phone_num".
        String model = "pda_phone_num";
        if (instockOcrScanModel != null) {
            model = instockOcrScanModel.equals("1") ? "fast" : "pda_phone_num";
        }
        Log.i("instock_ocr_scan_model=", model);

        AntImageOCREngine.Result result = AntImageOCREngine.getInstance(this.activity, model).newOcr(resultBitmap);

        String message = "";
        List<String> words = result.words;

        if (words != null && !words.isEmpty()) {
            for (int i = 0; i < words.size(); i++) {
                String phone = getPhoneNum(words.get(i));
                if(!phone.isEmpty()){
                    message += phone + ",";
                }
                // Only the first word containing a phone number gets a crop. Later matches still
                // go into message but leave ocrBitmap unchanged.
                if (ocrBitmap == null) {
                    Log.i("OCR3识别的文字:", phone);
                    phone = getPhoneNum(phone);
                    Log.i("OCR3识别的手机号:", phone);
                    if (!phone.isEmpty()) {
                        // Points are multiplied by the bitmap size, so they are fractions of width
                        // and height: (0.25, 0.5) on a 400x200 bitmap is (100, 100). result.result
                        // is indexed with the same i as words, so the two lists must line up entry
                        // for entry.
                        PointF[] pointFs = result.result.get(i).points;
                        int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
                        for (int j = 0; j < pointFs.length; j++) {
                            PointF pos = pointFs[j];
                            int posX = (int) (pos.x * resultBitmap.getWidth());
                            int posY = (int) (pos.y * resultBitmap.getHeight());
                            left = Math.min(left, posX);
                            top = Math.min(top, posY);

                            right = Math.max(right, posX);
                            bottom = Math.max(bottom, posY);
                        }

                        // Bounding box of all points. A negative top is clamped to 0, and the
                        // height is trimmed to end at the bottom edge; for example, top 180 with
                        // height 40 on a 200-high bitmap gives height 20.
                        Rect rect = new Rect(left, top, right, bottom);
                        int tp = rect.top < 0 ? 0 : rect.top;
                        int rectw = rect.width();
                        int recth = rect.height();

                        if (tp + recth > resultBitmap.getHeight()) {
                            recth = resultBitmap.getHeight() - tp;
                        }

                        ocrBitmap = Bitmap.createBitmap(resultBitmap,
                                rect.left,
                                tp,
                                rectw,
                                recth);

                    }
                }

            }
        }
        // No phone found: with a barcode the activity still gets decode_succeeded carrying it, and
        // without one it gets ocr_failed.
        if (message.equals("")) {
            Message failedMessage = null;
            if (rawResult == null){
                failedMessage=Message.obtain(handler, R.id.ocr_failed, rawResult);
            }else{
                failedMessage=Message.obtain(handler, R.id.decode_succeeded, rawResult);
            }
            failedMessage.sendToTarget();
        } else {
            //过滤掉最后一位逗号
            message=message.substring(0,message.length()-1);
            // On success obj is the phone string. The bundle holds the barcode under "no" only
            // when there is one, plus an empty name and the crop of the first phone word.
            Bundle textBundle = new Bundle();
            if(rawResult!=null){
                textBundle.putString("no", rawResult.getText());
            }
            textBundle.putString("name", "");
            textBundle.putParcelable("resultImage",ocrBitmap);
            Message messageSucceeded = Message.obtain(handler, R.id.ocr_succeeded, message);
            messageSucceeded.setData(textBundle);

            messageSucceeded.sendToTarget();
        }
    }


    /**
     * Returns the last 11-character mobile match in the text, or an empty string. A match needs a
     * 1, a digit from 3 to 9, one digit, four digits or asterisks, then four digits, with no digit
     * directly before or after. So "收138****1234" gives "138****1234", while "013800000000" gives
     * nothing because the leading 0 blocks a match at index 1. origString must be non-null.
     */
    public static String getPhoneNum(String origString) {
        String MOBILE = "(?<!\\d)(1[3-9]\\d[0-9*]{4}\\d{4})(?!\\d)";
        origString = origString.trim();
        // Tabs and line breaks are removed, so a number split across OCR lines can still match as
        // one run.
        origString = origString.replaceAll("[\\t\\n\\r]", "");
        Pattern p;
        p = Pattern.compile(MOBILE);
        final Matcher m = p.matcher(origString);
        String match = "";
        // keeps the last match
        while (m.find()) {
            match = m.group();
        }
        // Fallback for masked numbers the regex rejects: "1*8****1234" fails at its second
        // character but is returned whole, because it has 11 characters and contains '*'.
        if (match.length() == 0 && origString.length() == 11 && origString.contains("*")) {
            match = origString;
        }
        return match;
    }

    /**
     * Sends the upright bitmap to the shared analyzer and lets findMobileHw pick the phone, name
     * and line box from the recognized text. The reply is sent only from the success or failure
     * listener. It is ocr_succeeded with the phone when one was found; otherwise it is
     * decode_succeeded with rawResult when a barcode exists, or ocr_failed when none does.
     */
    private void ocrMobileHw(Bitmap resultBitmap,final Result rawResult){

          long startTime=System.currentTimeMillis();
          final Handler handler = activity.getHandler();
          final Bitmap bitmap=resultBitmap;
          MLFrame frame = MLFrame.fromBitmap(resultBitmap);

          analyzer.asyncAnalyseFrame(frame).addOnSuccessListener(new OnSuccessListener<MLText>() {
                @Override
                public void onSuccess(MLText mlText) {
                      long endTime=System.currentTimeMillis();
                      Log.i("hwocr","text");
                      Log.i("hwocr",mlText.getStringValue());
                      final Map mapResult= findMobileHw(mlText);
                      String strMobile=(String)mapResult.get("mobile");
                      String strName=(String)mapResult.get("name");
                      Rect rect=(Rect)mapResult.get("rect");
                      // findMobileHw always stores a non-null "mobile" string, empty when no phone
                      // was found, so equals needs no null check.
                      if(!strMobile.equals("")){
                          Log.i("hwocr",strMobile);
                          Bundle textBundle = new Bundle();
                          if( rawResult != null) textBundle.putString("no", rawResult.getText());
                          textBundle.putString("name", strName);


                          if(rect!=null){

                            // The crop grows downward by the line's own height when that still
                            // fits inside the bitmap. For example, top 100 and bottom 140 on a
                            // 400-high bitmap becomes bottom 180.
                            if(rect.bottom+(rect.bottom - rect.top) <bitmap.getHeight()){
                                rect.bottom+=rect.bottom - rect.top;
                            }

                              // Width and height are first limited to the bitmap size, then cut so
                              // the crop stops at the right and bottom edges. For example, left
                              // 350 and width 100 on a 400-wide bitmap gives width 50.
                              int rectw=rect.right - rect.left;
                              rectw=rectw>bitmap.getWidth()?bitmap.getWidth():rectw;

                              int recth=rect.bottom - rect.top;
                              recth=recth>bitmap.getHeight()?bitmap.getHeight():recth;

                              int maxX=bitmap.getWidth();
                              int left=rect.left;

                              rectw=(rect.left+rectw)>bitmap.getWidth()?bitmap.getWidth()-rect.left:rectw;

                              recth=(rect.top+recth)>bitmap.getHeight()?bitmap.getHeight()-rect.top:recth;

                              Bitmap ocrBitmap = Bitmap.createBitmap(bitmap,
                                      rect.left,
                                      rect.top,
                                      rectw,
                                      recth);
                              textBundle.putParcelable("resultImage",ocrBitmap);
                          }
                          endTime=System.currentTimeMillis();
                          // obj carries only the phone string; the barcode, the name and any crop
                          // travel in the bundle.
                          Message message = Message.obtain(handler, R.id.ocr_succeeded, strMobile);
                          message.setData(textBundle);
                          message.sendToTarget();                     }
                      else{
                          Log.i("hwocr","empty");
                          Message message = null;
                          if( rawResult != null)
                            message =Message.obtain(handler, R.id.decode_succeeded, rawResult);
                          else
                              message=Message.obtain(handler, R.id.ocr_failed, rawResult);
                          message.sendToTarget();
                      }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.i("ocr","fail");
                    Message message = null;
                    // An analysis failure is reported exactly like finding no phone.
                    if( rawResult != null)
                        message =Message.obtain(handler, R.id.decode_succeeded, rawResult);
                    else
                        message=Message.obtain(handler, R.id.ocr_failed, rawResult);
                    message.sendToTarget();

                }
            });

    }

    /**
     * Copies an objectWidth by objectHeight window of the luma plane into a new buffer, rotating
     * it. Output index j*objectHeight + i reads the source pixel at row srcHeight - top - i - 1,
     * column left + j. For srcHeight 480, top 0 and left 10, output index 0 reads row 479, column
     * 10. The output has objectHeight columns and objectWidth rows. The window must lie inside the
     * source.
     */
    private static byte[] cropAndRotateYuv(byte[] yuvSrc, int srcWidth, int srcHeight,
                                           int top, int left, int objectHeight, int objectWidth) {
        byte[] media = new byte[objectWidth * objectHeight];
        for (int i = 0; i < objectHeight; ++i) {
            for (int j = 0; j < objectWidth; ++j) {
                media[j * objectHeight + i] = yuvSrc[(srcHeight - top - i - 1) * srcWidth + left + j];
            }
        }
        return media;
    }

    /**
     * Scans the recognized lines in block order and stops at the first line holding a phone
     * number. It returns a map with "mobile" (empty if none), "name" and "rect" (that line's
     * border, or null). Lines without a phone become the running name candidate. When the phone
     * starts its line, the name is the previous line's text; when text precedes the phone on the
     * same line, that text becomes the name.
     */
    public Map findMobileHw(MLText mlText){
        Map mapResult= new HashMap();
        Rect rectImg = null;

        String strName="";
        String strMobile="";
        boolean found = false;
        List<MLText.Block> blocks=mlText.getBlocks();
        int iBlocks = blocks.size();
        if (iBlocks > 0) {
            Rect rectLast=null;

                 blockLoop:
                 for(MLText.Block block:blocks){
                     List<MLText.TextLine> lines=block.getContents();
                     if(lines.size()>0){
                         for (MLText.TextLine tl:lines){
                             String lineText=tl.getStringValue();
                             // Spaces are removed before matching, and strName and strMobile are
                             // normally cut from this spaceless text.
                             lineText = lineText.replace(" ", "");
                             if(lineText.equals("")) continue;
                             Matcher  mobileMatcher=null;
                             Matcher numberMatcher=numberPattern.matcher(lineText);
                             if(numberMatcher.find()){
                                 String findNumberString=lineText.substring(numberMatcher.start(), numberMatcher.end());
                                 // Only a first number match of exactly 11 characters makes the
                                 // line a phone candidate. Shorter matches leave mobileMatcher
                                 // null, and the line becomes the name candidate.
                                 if(findNumberString.length()==11){
                                         mobileMatcher = mobilePattern.matcher(lineText);
                                 }
                                 else if(findNumberString.length()>11)//矫正手机号
                                 {
                                     // When removing spaces made the match longer than 11, the
                                     // original text with spaces is tried instead. If its first
                                     // match is 11 characters, the mobile pattern runs on that
                                     // spaced text, and strMobile and strPre are later cut from
                                     // it.
                                     lineText= tl.getStringValue();
                                     numberMatcher=numberPattern.matcher(lineText);
                                     if(numberMatcher.find()){
                                         findNumberString=lineText.substring(numberMatcher.start(), numberMatcher.end());
                                         if(findNumberString.length()==11){
                                             mobileMatcher = mobilePattern.matcher(lineText);
                                         }
                                     }
                                 }

                             }

                             if (mobileMatcher==null)//not mobile
                             {
                                 // Each non-phone line overwrites strName and rectLast, so only
                                 // the line just before the phone line is remembered.
                                 strName = lineText;
                                 rectLast = tl.getBorder();
                                 continue;
                             }

                             if (mobileMatcher.find()) {
                                    strMobile = lineText.substring(mobileMatcher.start(), mobileMatcher.end());
                                    String strPre = lineText.substring(0, mobileMatcher.start());
                                    strPre = strPre.replace(" ", "");

                                    Rect rect= tl.getBorder();
                                    // rectImg is the same Rect object as rect, so the left-edge
                                    // changes below are what ocrMobileHw receives.
                                    rectImg=rect;
                                    // The phone starts the line, so the box is widened left toward
                                    // the previous line. With the previous line at left 30 and
                                    // this one at 120, left becomes 30 and stays there because 30
                                    // is below 40. When the previous line is not further left,
                                    // left moves 90, or goes to 0 when it is 90 or less. With no
                                    // previous line, the box is unchanged.
                                    if (strPre.equals("") ) {
                                       if(rectLast!=null)
                                       {
                                                if(rectLast.left < rect.left)
                                                  {
                                                    rect.left=rectLast.left;
                                                    if(rect.left >=40) rect.left-=40;
                                                  }
                                                else if(rect.left<=90)
                                                    rect.left=0;
                                                else
                                                {
                                                    rect.left-=90;
                                                }
                                       }
                                    } else {
                                        // Text before the phone is the name, with a leading 收
                                        // dropped, so "收ABC" gives "ABC". The box then moves 40
                                        // left when that keeps it at or above 0.
                                        if (strPre.startsWith("收")) {
                                            strName = strPre.substring(1);
                                        }
                                        else strName = strPre;
                                        if(rect.left >=40)
                                            rect.left-=40;
                                    }
                                    Log.i("hwocr",String.valueOf(rect.bottom));
                                    Log.i("hwocr",lineText);
                                    Log.i("hwocr",String.valueOf(rect.bottom));
                                    Log.i("hwocr",String.valueOf(rect.top));
                                    Log.i("hwocr", String.valueOf(rect.left));
                                    Log.i("hwocr", String.valueOf(rect.right));
                                    System.out.println(strMobile);
                                    found = true;
                                    // The labelled break leaves both loops at the first phone
                                    // found.
                                    break blockLoop;
                            }
                            else{
                                 // The mobile pattern did not match despite an 11-character
                                 // number, so this line is treated like any other non-phone line.
                                 strName = lineText;
                                 rectLast = tl.getBorder();
                             }

                         }
                     }
                 }
        }
        // no mobile found: drop the collected name
        if(!found) strName="";
        // A five-character candidate is cleared; a four-character one is kept.
        if(strName.length()>4) strName="";
        mapResult.put("mobile",strMobile);
        mapResult.put("name",strName);
        mapResult.put("rect",rectImg);
        return mapResult;

    }

    /**
     * Writes the bitmap as JPEG into the app's private files directory, replacing any file with
     * that name, and returns a File for that path. The stream is flushed and closed before the
     * path is built.
     */
    public File saveFile(Bitmap bm, String fileName, int quality) throws IOException {
        FileOutputStream fos = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        bos.flush();
        bos.close();
        File file = new File(activity.getFilesDir(), fileName);
        Log.e("myCaptureFile", file.getPath());
        return file;


    }

    // 图片缩放
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        // Scales to exactly w by h with independent factors, so aspect ratio is not kept: 200x100
        // to 100x100 uses 0.5 horizontally and 1.0 vertically. Filtering is on, and a new bitmap
        // is returned.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scalWidht = ((float) w / width);
        float scalHeight = ((float) h / height);
        matrix.postScale(scalWidht, scalHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;

    }

    // 度旋转
    public static Bitmap rotateToDegrees(Bitmap bitmap, float degrees) {

        Matrix matrix = new Matrix();

        matrix.reset();

        matrix.setRotate(degrees);

        // createBitmap sizes the result to the rotated bounds, so a 90-degree turn of a 640x480
        // bitmap yields 480x640; the source bitmap is left as it was.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                .getHeight(), matrix, true);
    }


    /**
     * Uses the activity's crop rectangle as the region ZXing reads, with no horizontal flip. The
     * rectangle must lie inside width by height, or the PlanarYUVLuminanceSource constructor
     * throws IllegalArgumentException. decode calls this after swapping dimensions, so the
     * rectangle is read in the rotated frame.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = activity.getCropRect();
        if (rect == null) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * Keeps JPEG quality at 100 up to 480 lines and scales it by 480/height above that, truncating
     * the result: 720 gives 66 and 1080 gives 44.
     */
    private int getQuality(int height) {
        if (height > 480) {
            int quality = (int) (480f / height * 100);
            return quality;
        } else {
            return 100;
        }
    }



}

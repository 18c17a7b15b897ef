/*
 * Decodes camera preview frames for a courier scan screen on a dedicated looper thread, combining
 * barcode reading with OCR of a phone number. handleMessage receives decode requests and hands
 * them to decode. decode either runs OCR alone on the cropped frame, or first reads a
 * CODE_128/CODE_39 barcode from a rotated luminance copy and then runs OCR on the same crop. A
 * stored preference picks one of two OCR engines. Both extract phone numbers from the recognized
 * text and report to the activity's handler with ocr_succeeded, decode_succeeded, ocr_failed or
 * decode_failed messages. After the quit message, the running flag makes the handler ignore later
 * messages.
 */
package com.xys.libzxing.zxing.decode;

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

import com.zenvitor.Soldier;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.text.MLLocalTextSetting;
import com.huawei.hms.mlsdk.text.MLText;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;
import com.pelrofen.exp.sdk.ExpScannerCardUtil;
import com.vellaVo.AntImageOCREngine;
import com.vellaVo.OCRController;
import com.xys.libzxing.zxing.activity.CaptureMixCourierActivity;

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

public class MixCourierDecodeHandler extends Handler {

    public static final String APP_KEY = "YOUR_APP_KEY";

    private final CaptureMixCourierActivity activity;
    private final MultiFormatReader multiFormatReader;
    /**
     * Cleared by the quit message; once false, handleMessage ignores whatever message still
     * reaches it.
     */
    private boolean running = true;
    private Camera camera;
    public Camera.Size cameraPreviewSize;
    private ImageView hintImage;
    private ExpScannerCardUtil expScannerCardUtil = null;
    /**
     * Compiled once in the constructor from expressions supplied by Soldier and used only by
     * findMobileHw. The length of numberPattern's first match decides whether mobilePattern is run
     * on a line at all.
     */
    private Pattern mobilePattern;
    private Pattern numberPattern;

    OCRController ocrController;
    String lastRecgResultString = null;

    /**
     * On-device text analyzer configured for Chinese in the constructor; ocrMobileHw submits
     * bitmaps to it asynchronously.
     */
    private MLTextAnalyzer analyzer;

    /**
     * Writes UTF-8, TRY_HARDER and a POSSIBLE_FORMATS list of CODE_128 and CODE_39 into the
     * caller's hints map before giving it to the reader. This replaces whatever formats the decode
     * thread placed there, so these two symbologies are the ones requested. If anything throws
     * first, the error is logged and setHints is not reached.
     */
    public MixCourierDecodeHandler(CaptureMixCourierActivity activity, Map<DecodeHintType, Object> hints) {
        multiFormatReader = new MultiFormatReader();
        try {
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            Collection<BarcodeFormat> decodeFormats = new ArrayList<>();
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.CODE_39);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

            multiFormatReader.setHints(hints);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("zww", e.getMessage());
        }
        this.activity = activity;

        camera = activity.getCameraManager().getCamera();

        //华为的OCR
        MLLocalTextSetting setting = new MLLocalTextSetting.Factory()
                .setOCRMode(1)
                .setLanguage("zh")
                .create();
        this.analyzer = MLAnalyzerFactory.getInstance().getLocalTextAnalyzer(setting);

        mobilePattern = Pattern.compile(Soldier.getMobileExp(activity));
        numberPattern = Pattern.compile(Soldier.numberExp);
    }

    /**
     * Renders the luminance source's thumbnail into an ARGB bitmap, compresses it to JPEG at
     * quality 50 and stores the bytes in the bundle under MixDecodeThread.BARCODE_BITMAP.
     */
    private static void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        bundle.putByteArray(MixDecodeThread.BARCODE_BITMAP, out.toByteArray());
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            // The frame bytes travel in obj and the frame size in arg1 and arg2, but decode takes
            // the dimensions from the camera manager's preview size instead.
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            // Ends the loop started in the decode thread's run, so this thread finishes.
            Looper.myLooper().quit();
        }
    }

    /**
     * Chooses between OCR only and barcode then OCR according to Soldier.iScanTip. Results reach
     * the activity's handler as messages, posted either here or by the OCR method called.
     */
    private void decode(byte[] data, int width, int height) {
        Camera.Size size = activity.getCameraManager().getPreviewSize();

        Handler handler = activity.getHandler();

        // Any value other than 1 skips barcode reading. The crop is compressed to JPEG, decoded,
        // turned upright and passed to OCR with no barcode result, so an OCR miss reports
        // ocr_failed.
        if (Soldier.iScanTip != 1) {
            Log.i("mobile - ", "扫码手机号");

            //====================裁剪图片======================

            //获取扫框（要裁剪的图）
            Rect cropRect = activity.getCropRect();
            int prewidth = cropRect.left;
            int preheight = cropRect.top;
            int prefull_width = cropRect.right;
            int prefull_height = cropRect.bottom;
            YuvImage yuv_image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
            //选取裁剪区域
            Rect rect = new Rect(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);//左上右下
            ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
            //压缩
            yuv_image.compressToJpeg(rect, getQuality(size.height), output_stream);
            //获取输出到流中的字节
            byte[] jpeg_raw_data = output_stream.toByteArray();

            Bitmap map = BitmapFactory.decodeByteArray(jpeg_raw_data, 0, output_stream.size());
            // Turning the landscape crop by 90 degrees gives the OCR engines an upright image.
            map = rotateToDegrees(map, 90);

            SharedPreferences shared = activity.getSharedPreferences("soldier", activity.MODE_PRIVATE);
            // Values "0" and "1" select ocrMobileYiLong; "3" and every other value select the
            // asynchronous ocrMobileHw.
            String ocr_scan_model = shared.getString("user_instock_ocr_scan_model", "0");
            if (ocr_scan_model.equals("0") || ocr_scan_model.equals("1")) {
                ocrMobileYiLong(map, null);
            } else if (ocr_scan_model.equals("3")) {
                ocrMobileHw(map, null);
            } else {
                ocrMobileHw(map, null);
            }

        } else {//iScanTip == 1
            // Without a preview size the frame cannot be laid out, so the method returns without
            // posting any message.
            if (size == null) {
                return;
            }

            //获取扫框
            long timeStart = System.currentTimeMillis();
            Rect cropRect = activity.getCropRect();

            // 相机默认拿的是横屏数据，先将其旋转90度
            byte[] rotatedData = new byte[data.length];
            // Rotates only the luminance plane (the first width*height bytes of NV21) 90 degrees
            // clockwise: source pixel (x, y) lands at row x, column height-1-y of a height-wide
            // image. For a 4x2 frame, (0,0) goes to index 1 and (3,1) to index 6. The chroma bytes
            // of rotatedData stay zero, which suffices because the luminance source reads only the
            // first plane.
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    rotatedData[x * size.height + size.height - y - 1] =
                            data[x + y * size.width];

                }
            }
            // 旋转后宽高互换
            int tmp = size.width;
            // The size object is changed in place so the luminance source sees portrait
            // dimensions; the success branch below swaps the values back before building the
            // YuvImage.
            size.width = size.height;
            size.height = tmp;

            // Returns null when the activity has no crop rectangle, which leaves rawResult null
            // and leads to decode_failed.
            PlanarYUVLuminanceSource source = buildLuminanceSource(rotatedData, size.width, size.height);

            Result rawResult = null;
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // Uses the hints set in the constructor; reset in finally clears the reader's
                    // per-decode state whether a barcode was found or a ReaderException was
                    // thrown.
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // continue
                } finally {
                    multiFormatReader.reset();
                }
            }

            //如果识别到了条码
            Log.i("timee", String.valueOf(System.currentTimeMillis() - timeStart));
            if (rawResult != null) {

                //如果不是运单号格式
                if (!Soldier.isRecipientNo(rawResult.getText())) {
                    // A barcode that Soldier.isRecipientNo rejects counts as no result, and OCR is
                    // not attempted.
                    Message message = Message.obtain(handler, R.id.decode_failed);
                    message.sendToTarget();
                    return;
                }

                if (handler != null) {
                    // Restores landscape dimensions, because the JPEG crop below is cut from the
                    // original unrotated data, not from rotatedData.
                    int tmp2 = size.width;
                    size.width = size.height;
                    size.height = tmp2;

                    YuvImage yuv_image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                    //选取裁剪区域
                    Rect rect = new Rect(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);//左上右下
                    ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
                    //压缩
                    yuv_image.compressToJpeg(rect, getQuality(size.height), output_stream);
                    //获取输出到流中的字节
                    rotatedData = output_stream.toByteArray();

                    Bitmap map = BitmapFactory.decodeByteArray(rotatedData, 0, output_stream.size());
                    map = rotateToDegrees(map, 90);
                    SharedPreferences shared = activity.getSharedPreferences("soldier", activity.MODE_PRIVATE);
                    String ocr_scan_model = shared.getString("user_instock_ocr_scan_model", "0");
                    if (ocr_scan_model.equals("0") || ocr_scan_model.equals("1")) { //Pad摄像头OCR
                        // The barcode result is passed on so OCR can attach its text under "no",
                        // or report decode_succeeded with it when no phone number is found.
                        ocrMobileYiLong(map, rawResult);
                    } else if (ocr_scan_model.equals("3")) { //华为OCR
                        ocrMobileHw(map, rawResult);
                    } else {
                        ocrMobileHw(map, rawResult);
                    }
                    // A positive Soldier.instockPhoto saves the upright crop as the barcode text
                    // plus ".jpg" at JPEG quality 30. The save runs right after the OCR call
                    // returns, so on the asynchronous path it does not wait for recognition.
                    int instock_photo = Soldier.instockPhoto;
                    //运单入库拍照（保存图片）
                    if (instock_photo > 0) {
                        try {
                            saveFile(map, rawResult.getText() + ".jpg", 30);
                        } catch (IOException e) {
                            // A failed save is only logged; the scan result messages are
                            // unaffected.
                            Log.e("myCaptureFile", e.getMessage());
                        }
                    }
                }
            } else {
                if (handler != null) {
                    // No barcode was read, so the activity receives decode_failed.
                    Message message = Message.obtain(handler, R.id.decode_failed);
                    message.sendToTarget();
                }
            }
        }
    }

    /**
     * Runs OCR synchronously on this thread through AntImageOCREngine. It gathers every phone
     * number found in the recognized words, crops the bitmap around the first word that yields
     * one, and posts the outcome to the activity's handler. Preference "1" selects the engine's
     * "fast" mode; anything else, including "0", selects "pda_phone_num".
     */
    private void ocrMobileYiLong(final Bitmap map, final Result rawResult_) {
        final Handler handler = activity.getHandler();
        Log.i("mobile - ", "开始识别手机号");

        SharedPreferences shared = activity.getSharedPreferences("soldier", activity.MODE_PRIVATE);
        String ocr_scan_model = shared.getString("user_instock_ocr_scan_model", "0");
        String ocrMode;
        if (ocr_scan_model != null && ocr_scan_model.equals("1")) {
            ocrMode = "fast";
        } else {
            ocrMode = "pda_phone_num";
        }
        Log.i("instock_ocr_scan_model=", ocrMode);
        AntImageOCREngine.Result ocrResult = AntImageOCREngine.getInstance(activity, ocrMode).newOcr(map);
        // The same index i is used for words and ocrResult.result, pairing each word with the
        // outline points of the entry at that position.
        List<String> words = ocrResult.words;

        String phoneNumRes = "";
        Bitmap resizeBitmap = null;
        if (words != null && !words.isEmpty()) {
            String firstPhone = "";
            for (int i = 0; i < words.size(); i++) {
                String phoneNum = getPhoneNum(words.get(i));
                if (!phoneNum.isEmpty()) {
                    // Numbers are joined with a trailing comma that is stripped before sending.
                    // For example, words "收13812345678" and "tel 139****1111" give
                    // "13812345678,139****1111".
                    phoneNumRes = phoneNumRes + phoneNum + ",";
                }
                // 只对第一个识别到的手机号裁剪结果图片
                if (firstPhone.isEmpty()) {
                    Log.i("OCR3识别的文字:", phoneNum);
                    // An empty phoneNum leaves firstPhone empty, so the crop is tried again on the
                    // next word.
                    firstPhone = getPhoneNum(phoneNum);
                    Log.i("OCR3识别的手机号:", firstPhone);
                    if (!firstPhone.isEmpty()) {
                        // 识别区域的顶点为相对坐标，换算成像素后取外接矩形
                        PointF[] points = ocrResult.result.get(i).points;
                        int top = Integer.MAX_VALUE;
                        int left = Integer.MAX_VALUE;
                        int bottom = Integer.MIN_VALUE;
                        int right = Integer.MIN_VALUE;
                        for (PointF point : points) {
                            int x = (int) (point.x * map.getWidth());
                            int y = (int) (point.y * map.getHeight());
                            left = Math.min(left, x);
                            top = Math.min(top, y);
                            right = Math.max(right, x);
                            bottom = Math.max(bottom, y);
                        }
                        Rect rect = new Rect(left, top, right, bottom);
                        int width = rect.width();
                        int height = rect.height();
                        // Only the height is clamped to the bitmap's bottom edge; the width is
                        // used as measured.
                        if (rect.top + height > map.getHeight()) {
                            height = map.getHeight() - rect.top;
                        }
                        // 裁剪成识别范围的图片
                        resizeBitmap = Bitmap.createBitmap(map, rect.left, rect.top, width, height);
                    }
                }
            }
        }

        if (phoneNumRes.equals("")){
            // With no phone number, a barcode result becomes decode_succeeded carrying that
            // result; without a barcode the activity gets ocr_failed with a null obj.
            int what = rawResult_ != null ? R.id.decode_succeeded : R.id.ocr_failed;
            Message message = Message.obtain(handler, what, rawResult_);
            message.sendToTarget();
        }else {
            phoneNumRes = phoneNumRes.substring(0, phoneNumRes.length() - 1);
            Bundle bundle = new Bundle();
            if (rawResult_ != null) {
                bundle.putString("no", rawResult_.getText());
            }
            bundle.putString("name", "");

            bundle.putParcelable("resultImage", resizeBitmap);

            // obj carries the comma-separated numbers, while the barcode text, an empty name and
            // the cropped image go in the bundle.
            Message message = Message.obtain(handler, R.id.ocr_succeeded, phoneNumRes);

            message.setData(bundle);
            message.sendToTarget();
        }


    }

    /**
     * 对收件人信息进行过滤得到手机号（去除数字前面及后面的所有字母和汉字等）
     */
    public static String getPhoneNum(String str) {
        str = str.trim();
        // Removing tabs and line breaks lets a number broken across lines form one match.
        str = str.replaceAll("[\\t\\n\\r]", "");
        // Matches 11 characters: 1, a digit from 3 to 9 and any digit, then four digits or
        // asterisks (so masked numbers such as 138****5678 match), then four digits. The
        // lookarounds reject a match that sits inside a longer digit run. When several numbers
        // appear, the loop keeps the last one; with none, the empty string is returned.
        final String regEx = "(?<!\\d)(1[3-9]\\d[0-9*]{4}\\d{4})(?!\\d)";
        // 编译正则表达式
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        // 查找字符串中是否有匹配正则表达式的字符/字符串
        String result = "";
        while (matcher.find()) {
            result = matcher.group();
        }
        return result;
    }

    /**
     * Submits the bitmap to the text analyzer and returns at once; a listener posts the result
     * later. A phone number from findMobileHw yields ocr_succeeded. Success without a number, or
     * an analyzer failure, falls back to decode_succeeded with the barcode result, or to
     * ocr_failed when there is none.
     */
    private void ocrMobileHw(final Bitmap bitmap, final Result rawResult__) {
        final long timeStart = System.currentTimeMillis();
        final Handler handler = this.activity.getHandler();
        MLFrame frame = MLFrame.fromBitmap(bitmap);
        Task<MLText> task = this.analyzer.asyncAnalyseFrame(frame);
        task.addOnSuccessListener(new OnSuccessListener<MLText>() {
            @Override
            public void onSuccess(MLText mlt) {
                Log.i("timeMix", String.valueOf(System.currentTimeMillis() - timeStart));
                Log.i("hwocr", "text");
                Log.i("hwocr", mlt.getStringValue());
                Map<String, Object> mobile = findMobileHw(mlt);
                String phone = (String) mobile.get("mobile");
                String name = (String) mobile.get("name");
                Rect rect = (Rect) mobile.get("rect");
                // phone is not null here, because findMobileHw stores a string under "mobile" on
                // each of its paths.
                if (!phone.equals("")) {
                    Log.i("hwocr", phone);
                    Bundle bundle = new Bundle();
                    if (rawResult__ != null) {
                        bundle.putString("no", rawResult__.getText());
                    }
                    bundle.putString("name", name);
                    if (rect != null) {
                        // 在图片范围内时，将裁剪区域向下扩展一倍高度
                        int bottomSize = rect.bottom - rect.top;
                        if ((rect.bottom + bottomSize) < bitmap.getHeight()) {
                            rect.bottom = rect.bottom + bottomSize;
                        }

                        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top,
                                rect.right - rect.left, rect.bottom - rect.top);
                        bundle.putParcelable("resultImage", resizeBitmap);
                    }
                    Log.i("timeMix", String.valueOf(System.currentTimeMillis() - timeStart));
                    Message message = Message.obtain(handler, R.id.ocr_succeeded, phone);
                    message.setData(bundle);
                    message.sendToTarget();
                } else {
                    Log.i("hwocr", "empty");
                    int what = rawResult__ != null ? R.id.decode_succeeded : R.id.ocr_failed;
                    Message message = Message.obtain(handler, what, rawResult__);
                    message.sendToTarget();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("ocr", "fail");
                int what = rawResult__ != null ? R.id.decode_succeeded : R.id.ocr_failed;
                Message message = Message.obtain(handler, what, rawResult__);
                message.sendToTarget();
            }
        });
    }

    /**
     * Copies a cropHeight x cropWidth block of the luminance plane while rotating it: output row
     * r, column c reads source row srcHeight-top-c-1, column left+r. With srcHeight 10, top 2 and
     * left 3, output (0,0) reads source row 7, column 3.
     */
    private static byte[] cropAndRotateYuv(byte[] src, int srcWidth, int srcHeight, int top, int left, int cropWidth, int cropHeight) {
        byte[] rawImage = new byte[cropHeight * cropWidth];
        for (int row = 0; row < cropHeight; row++) {
            for (int col = 0; col < cropWidth; col++) {
                rawImage[row * cropWidth + col] = src[((srcHeight - top - col) - 1) * srcWidth + left + row];
            }
        }
        return rawImage;
    }

    /**
     * Walks the analyzer's blocks and lines in order and stops at the first line holding a mobile
     * number. It returns a map with "mobile", "name" and "rect" (that line's border, widened to
     * the left). Each earlier non-matching line leaves its text as the name candidate and its
     * border as lastRect, so a number on a line of its own takes the previous line as its name.
     * With no match, or with no blocks, mobile and name are empty and rect is null.
     */
    public Map findMobileHw(MLText mlTextObj) {
        Map<String, Object> map2 = new HashMap();
        List<MLText.Block> mlTextBlocks = mlTextObj.getBlocks();
        if (mlTextBlocks.size() > 0) {
            Rect rect = null;
            String name = "";
            String mobile = "";
            Rect lastRect = null;
            boolean found = false;

            search:
            for (MLText.Block block : mlTextBlocks) {
                List<MLText.TextLine> vertlines = block.getContents();
                if (vertlines.size() > 0) {
                    for (MLText.TextLine line : vertlines) {
                        // Spaces are removed first, so a number written in spaced groups can still
                        // form one match.
                        String text = line.getStringValue().replace(" ", "");
                        if (!text.equals("")) {
                            Matcher numberMatcher = this.numberPattern.matcher(text);
                            if (numberMatcher.find()) {
                                String str = text.substring(numberMatcher.start(), numberMatcher.end());
                                Matcher mobileMather;
                                // Only a first numberPattern match of exactly 11 characters goes
                                // on to mobilePattern. A longer one may come from runs joined by
                                // space removal, so the spaced text is matched again and kept only
                                // if its first match is then 11 characters long. Shorter matches
                                // are skipped.
                                if (str.length() == 11) {
                                    mobileMather = this.mobilePattern.matcher(text);
                                } else if (str.length() > 11) {
                                    text = line.getStringValue();
                                    numberMatcher = this.numberPattern.matcher(text);
                                    if (numberMatcher.find()) {
                                        str = text.substring(numberMatcher.start(), numberMatcher.end());
                                        if (str.length() == 11) {
                                            mobileMather = this.mobilePattern.matcher(text);
                                        } else {
                                            mobileMather = null;
                                        }
                                    } else {
                                        mobileMather = null;
                                    }
                                } else {
                                    mobileMather = null;
                                }

                                if (mobileMather != null && mobileMather.find()) {
                                    mobile = text.substring(mobileMather.start(), mobileMather.end());
                                    // Text before the number, without spaces, is the name
                                    // candidate, with a leading 收 dropped. If mobilePattern
                                    // matched the digits in "收张三13812345678", the name would be
                                    // 张三.
                                    String subText = text.substring(0, mobileMather.start()).replace(" ", "");
                                    rect = line.getBorder();
                                    if (!subText.equals("")) {
                                        if (subText.startsWith("收")) {
                                            subText = subText.substring(1);
                                        }

                                        name = subText;
                                        // Moves the left edge 40 pixels further left, only when
                                        // left is at least 40, so it cannot go negative.
                                        if (rect.left >= 40) {
                                            rect.left -= 40;
                                        }
                                    } else if (lastRect != null) {
                                        // A number alone on its line: if the previous line starts
                                        // further left, the crop starts there, less 40 pixels when
                                        // room allows. Otherwise the crop moves 90 pixels left,
                                        // clamped at 0. For example, rect.left 70 with
                                        // lastRect.left 80 becomes 0, and rect.left 200 with
                                        // lastRect.left 250 becomes 110.
                                        if (lastRect.left < rect.left) {
                                            rect.left = lastRect.left;
                                            if (rect.left >= 40) {
                                                rect.left -= 40;
                                            }
                                        } else if (rect.left <= 90) {
                                            rect.left = 0;
                                        } else {
                                            rect.left -= 90;
                                        }
                                    }
                                    Log.i("hwocr", String.valueOf(rect.bottom));
                                    Log.i("hwocr", text);
                                    Log.i("hwocr", String.valueOf(rect.bottom));
                                    Log.i("hwocr", String.valueOf(rect.top));
                                    Log.i("hwocr", String.valueOf(rect.left));
                                    Log.i("hwocr", String.valueOf(rect.right));
                                    System.out.println(mobile);
                                    found = true;
                                    // The labelled break leaves both the line loop and the block
                                    // loop at the first accepted number.
                                    break search;
                                }
                            }

                            // Reached for every non-empty line not accepted above, including lines
                            // whose number had the wrong length or failed mobilePattern.
                            name = text;
                            lastRect = line.getBorder();
                        }
                    }
                }
            }

            // 未找到手机号时不返回姓名
            if (!found) {
                mobile = "";
                name = "";
            }

            // Drops a name longer than four characters, counted in UTF-16 units.
            if (name.length() > 4) {
                name = "";
            }

            map2.put("mobile", mobile);
            map2.put("name", name);
            map2.put("rect", rect);
            return map2;
        } else {
            map2.put("mobile", "");
            map2.put("name", "");
            map2.put("rect", null);
            return map2;
        }
    }

    /**
     * Writes the bitmap as JPEG into the app's private files directory, replacing any file of the
     * same name, and returns a File for that path under getFilesDir. Write errors reach the caller
     * as IOException.
     */
    public File saveFile(Bitmap bm, String fileName, int quality) throws IOException {
        FileOutputStream fos = activity.openFileOutput(fileName, activity.MODE_PRIVATE);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        bos.flush();
        bos.close();
        File file = new File(activity.getFilesDir(), fileName);
        Log.e("myCaptureFile", file.getPath());
        return file;
    }

    /**
     * 缩放Bitmap图片
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own to exactly w by h, so the aspect ratio is not kept. For
        // example, 200x100 scaled to 100x100 uses factors 0.5 and 1.0.
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }


    public static Bitmap rotateToDegrees(Bitmap bitmap, float degrees) {
        // Returns a new filtered bitmap rotated by the given degrees; at 90 degrees a w x h bitmap
        // becomes h x w.
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop rectangle is applied to the rotated portrait frame and must fit inside width x
        // height, or PlanarYUVLuminanceSource throws IllegalArgumentException. A null rectangle
        // returns null, which decode treats as no barcode.
        Rect rect = activity.getCropRect();
        if (rect == null) {
            return null;
        }

        // Go ahead and assume it's YUV rather than die.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * Keeps quality 100 up to 480 rows and scales it by 480/height above that. For example, height
     * 720 gives (480/720)*100 = 66.7, truncated to 66.
     */
    private int getQuality(int height) {
        int size = height;
        int quality = 100;
        if (size > 480) {
            quality = (int) (((float) 480 / size) * 100);
        }
        return quality;
    }

}

/*
 * Runs each camera frame through Huawei's on-device OCR. When Soldier.iScanTip is 1, it first runs
 * a ZXing decode of CODE_128 or CODE_39 barcodes in the frame's upper part. detectInImage clears
 * and fills the shared rawResult field synchronously, then starts the asynchronous text analysis;
 * onSuccess later reads rawResult together with the OCR text. onSuccess uses findMobileHw to find
 * the first 11-digit phone number, a recipient name and a border rectangle, draws the match on the
 * overlay and posts the outcome to the handler given at construction. stop closes the analyzer.
 */
package com.xys.libzxing.zxing.transactor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.xtgyl.soldier.R;

import com.zenvitor.Soldier;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.text.MLLocalTextSetting;
import com.huawei.hms.mlsdk.text.MLText;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;
import com.xys.libzxing.zxing.activity.CaptureStreamActivity;
import com.xys.libzxing.zxing.hwcamera.FrameMetadata;
import com.xys.libzxing.zxing.utils.SharedPreferencesUtil;
import com.xys.libzxing.zxing.views.CameraImageGraphic;
import com.xys.libzxing.zxing.views.GraphicOverlay;
import com.xys.libzxing.zxing.views.LocalTextGraphic;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 华为本地OCR识别类
 */
 public class LocalTextTransactor extends BaseTransactor<MLText> {

    private static final String TAG = "TextRecProc";

    //huawei ocr

    private final MLTextAnalyzer detector;
    /**
     * Buffer of the most recent frame given to detectInImage; getTransactingImage returns it.
     */
    private ByteBuffer latestImage;
    /**
     * Metadata of the frame whose OCR last succeeded; it is set in onSuccess, not in
     * detectInImage.
     */
    private FrameMetadata latestImageMetaData;

    private MLText mlText;
    private Context mContext;

    //zxing
    private final MultiFormatReader multiFormatReader;   // 解码工具
    /**
     * Receives the ocr_succeeded, decode_succeeded or ocr_failed messages posted from onSuccess.
     */
    private Handler mHandler;

    int mCount=0;

     /**
      * Barcode search region set by getRawResult; buildLuminanceSource dereferences it, so
      * getRawResult must have run at least once before that call.
      */
     Rect rect = null;
    /**
     * 匹配手机号码的规则
     */
    private  Pattern mobilePattern;

    /**
     * 匹配数字串的规则
     */
    private  Pattern numberPattern;


    /**
     * Barcode found in the current frame, or null. It is cleared at the start of every
     * detectInImage call and read in onSuccess to fill "no" or to choose decode_succeeded.
     */
    private Result rawResult;


    /**
     * The OCR setting fixes the language to "zh"; the value returned by getLanguage is only
     * logged. Both phone and digit patterns are compiled once here and reused for every frame.
     */
    public LocalTextTransactor(Handler handler,Context mContext) {
        this.mContext = mContext;

        // Create the text detector.
        Log.d(TAG,"language:" + getLanguage());
        MLLocalTextSetting setting = new MLLocalTextSetting.Factory()
                .setOCRMode(1)
                .setLanguage("zh")
                .create();
        detector = MLAnalyzerFactory.getInstance().getLocalTextAnalyzer(setting);

        this.mHandler = handler;

        mobilePattern = Pattern.compile(Soldier.getMobileExp(mContext));
        numberPattern = Pattern.compile(Soldier.numberExp);


        multiFormatReader = new MultiFormatReader();


        try {

            Map<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();

            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");


            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);//增加解码成功率(速度变慢)

            // Restricting the formats to these two linear codes means the reader ignores QR and
            // every other symbology.
            Collection<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();// 可以解析的编码类型

                decodeFormats.add(BarcodeFormat.CODE_128);
                decodeFormats.add(BarcodeFormat.CODE_39);

            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            multiFormatReader.setHints(hints);

        }catch (Exception e){
            e.printStackTrace();
            Log.i("zww",e.getMessage());
        }


    }

    /**
     * Maps the stored "positionkey" to a language code: "0" gives zh, "2" or "3" gives ja, and
     * "1", "4" or any other value keeps en.
     */
    private String getLanguage() {
        SharedPreferencesUtil config = SharedPreferencesUtil.getInstance(mContext);
        String position = config.getStringValue("positionkey");
        Log.d(TAG,"position: " + position);
        String lan = "en" ;
        switch (position) {
            case "0":
                lan = "zh";
                break;
            case "1" :
            case "4":
                break;
            case "2":
            case "3":
                lan = "ja";
                break;
            default:
                Log.d(TAG,"default value!");
                break;
        }
        return lan;
    }

    @Override
    public  void stop() {
        try {
            detector.close();
        } catch (IOException e) {
            Log.e(TAG, "Exception thrown while trying to close text transactor: " + e.getMessage());
        }
    }

    /**
     * The barcode decode runs on the calling thread before the OCR task is started, so its
     * duration adds to every frame's latency when scanning is enabled.
     */
    @Override
    protected Task<MLText> detectInImage(MLFrame image) {

        Log.i("time22","detectInImage");
        latestImage = image.getByteBuffer();

        rawResult = null;

        if (Soldier.iScanTip==1){
            long start =System.currentTimeMillis();

            getRawResult(image.getPreviewBitmap());
            long times =System.currentTimeMillis()-start;
            Log.i("bbbbtime",String.valueOf(times));
        }

        return detector.asyncAnalyseFrame(image);

    }

    //华为获取条码

    public static byte[] bytebuffer2ByteArray( ByteBuffer buffer) {
        // 重置 limit 和postion 值否则 buffer 读取数据不对
        ((Buffer) buffer).flip();
        // 获得大小 Buffer 中 remaining 的大小
        int len = buffer.limit() - buffer.position();
        // flip moves limit to the old position and position to 0, so len equals the bytes written
        // so far. For example, position 100 before the call gives a 100-byte array, while a buffer
        // already at position 0 gives an empty one.
        byte[] data = new byte[len];

        // 读取后，将position 置为 limit，等待下一次读写。
        for (int i = 0; i < data.length; i++) {
            data[i] = buffer.get();
        }
        return data;
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data,int width, int height) {

        // The data is treated as a planar YUV frame of width by height, cropped to rect and
        // mirrored horizontally (last argument true). ZXing throws IllegalArgumentException if
        // rect does not fit inside width by height.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left,rect.top,rect.width(), rect.height(), true);
    }

    public ByteBuffer getTransactingImage() {
        return latestImage;
    }

    public FrameMetadata getTransactingMetaData() {
        return latestImageMetaData;
    }

    public MLText getLastResults() {
        return mlText;
    }

    /**
     * Decodes a barcode from the top 58% of the bitmap into rawResult. A ReaderException leaves
     * rawResult null.
     */
    public void getRawResult(Bitmap bitmap) {

        int height = bitmap.getHeight();
        int width  = bitmap.getWidth();

        // For example, a 1000-pixel-high frame gives wHeight 580, so only rows 0 to 579 are
        // scanned.
        int wHeight =   (int) (height*0.58);  //上半部分条码区域高度


        rect = new  Rect(0, 0, width, wHeight);

        int[] pixels = new int[width * wHeight];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, wHeight);
        try {
            // decodeWithState reuses the hints set in the constructor instead of resetting them
            // for each call.
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, wHeight, pixels))));
            //运单入库拍照（保存图片）, named after the barcode text as input() attaches it
            if (Soldier.instockPhoto > 0) {
                // The JPEG is written to app-private storage at quality 30 and named after the
                // decoded text. A text containing a path separator makes openFileOutput throw
                // IllegalArgumentException, which is logged.
                try (FileOutputStream out = mContext.openFileOutput(rawResult.getText() + ".jpg", Context.MODE_PRIVATE)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                } catch (IOException | IllegalArgumentException e) {
                    Log.e("myCaptureFile", e.getMessage());
                }
            }
        } catch (ReaderException e) {
            // no barcode in this frame's region
        } finally {
            // Clears the reader's internal state so the next frame starts fresh, whether decoding
            // succeeded or not.
            multiFormatReader.reset();
        }
    }



    /**
     * Keeps the result and metadata for the getters and clears the overlay. On API 23 and below it
     * draws the camera bitmap as the overlay background. The phone search and handler message
     * happen only while mlsNeedToDetect is set.
     */
    @Override
    protected void onSuccess(Bitmap bitmap,  MLText mlText, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        this.mlText = mlText;
        this.latestImageMetaData = frameMetadata;
        graphicOverlay.clear();

       mlText.getBlocks();

        if (Build.VERSION.SDK_INT <= 23) {

            if (bitmap !=null){
                graphicOverlay.addGraphic(new CameraImageGraphic(graphicOverlay, bitmap));
            }

        }
        Log.i("hwocr", mlText.getStringValue());
        if (CaptureStreamActivity.MsgHandler.mlsNeedToDetect) {
            Map<String, Object> reMap = findMobileHw(mlText, graphicOverlay);
            String mobile = (String) reMap.get("mobile");
            String name = (String) reMap.get("name");
            Rect rect = (Rect) reMap.get("rect");
            // mobile is never null, because findMobileHw always stores a String, possibly empty.
            if (!mobile.equals("")) {
                Log.i("hwocr", mobile);
                Bundle bundle = new Bundle();

                if (rawResult !=null){
                    bundle.putString("no", rawResult.getText() );
                }


                bundle.putString("name",name);
                if(rect!=null && bitmap!=null){

                    // Extends the crop downward by the line's own height when it stays inside the
                    // bitmap. For example, top 200 and bottom 260 become bottom 320 on a
                    // 1000-pixel-high image.
                    if (rect.bottom+(rect.bottom-rect.top)< bitmap.getHeight()){
                        rect.bottom = rect.bottom+(rect.bottom-rect.top);
                    }


                    Bitmap bitmap1 = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                    bundle.putParcelable("resultImage", bitmap1);

                }

                // The message carries the phone number as obj. Its bundle carries "name", plus
                // "no" when a barcode was decoded and "resultImage" when a crop was made.
                Message message = Message.obtain(mHandler,R.id.ocr_succeeded,mobile);
                message.setData(bundle);
                message.sendToTarget();
            }else{
                Log.i("hwocr","empty");

                // With no phone number found, a decoded barcode alone still counts as success;
                // otherwise ocr_failed is sent with a null obj.
                int successOcr = rawResult != null ? R.id.decode_succeeded : R.id.ocr_failed;
               Message.obtain(mHandler,successOcr,rawResult).sendToTarget();
            }

            // 刷新画布
            graphicOverlay.postInvalidate();
        }

    }

    /**
     * Only logs; no handler message is sent for a frame whose OCR fails.
     */
    @Override
    protected void onFailure(Exception e) {
        Log.e(TAG, "Text detection failed: " + e.getMessage());
    }

    /**
     * 从ocr中获取手机号
     */
    public Map findMobileHw(MLText mlText,GraphicOverlay graphicOverlay) {
        // Walks blocks and lines in OCR order and stops at the first line holding an 11-character
        // digit run whose text also matches the mobile pattern. It returns the map keys "mobile",
        // "name" and "rect".
        Map<String, Object> m = new HashMap<>();

        String mobile = "";
         String name = "";

        List<MLText.Block> blocks = mlText.getBlocks();

        Rect rect =null;

        int size = blocks.size();
        // Leaving this labelled block through break search skips the clearing at its end. Falling
        // out normally means no number was found, so mobile and name are reset to empty.
        search:
        {
        if (size > 0) {
            Rect preRc = null;

            for (MLText.Block block: blocks) {
                List<MLText.TextLine> lines = block.getContents();

                if (lines.size() > 0) {

                    for (MLText.TextLine line : lines) {
                        String opText = line.getStringValue();

                        // Empty lines are skipped entirely, so they update neither preRc nor name.
                        if (!opText.equals("")) {

                            Matcher numberMatcher = numberPattern.matcher(opText);
                            while (numberMatcher.find()) {
                                String ch = opText.substring(numberMatcher.start(), numberMatcher.end());

                                //取出11位手机号码
                                int chLength = ch.length();
                                if (chLength == 11) {
                                    // The mobile pattern is applied to the whole line, so the text
                                    // it returns may sit elsewhere in the line than the 11-digit
                                    // run that triggered the search.
                                    Matcher mobileMatcher = mobilePattern.matcher(opText);
                                    if (mobileMatcher.find()) {
                                        mobile = opText.substring(mobileMatcher.start(), mobileMatcher.end());


                                        // For example, "收ABC 13800000000" gives left "收ABC", and
                                        // the next step drops the leading 收 to give name "ABC".
                                        String left = opText.substring(0, mobileMatcher.start()).replace(" ","");

                                        Rect rect1 = line.getBorder();

                                        boolean match = true;



                                        if (!left.equals("")) {

                                            if (left.startsWith("收")){
                                                name = left.substring(1);
                                            }else{
                                                name = left;
                                            }



                                            // Widens the box 40 px left to take in the name
                                            // margin, but only when that keeps left non-negative:
                                            // 100 becomes 60, while 30 stays 30.
                                            if (rect1.left >= 40) {

                                                rect1.left = rect1.left - 40;


                                            }
                                        }else {


                                            // With nothing before the number, the previous
                                            // non-empty line supplies the name and preRc. If that
                                            // line starts further left, its left minus 40 is used
                                            // (50 becomes 10). Otherwise the current left moves 90
                                            // px left, clamped to 0 (120 becomes 30, 60 becomes
                                            // 0). With no previous line, left is unchanged and
                                            // name stays empty.
                                            if (preRc!=null){

                                                    if (preRc.left < rect1.left){
                                                        //用前面的left

                                                        rect1.left = preRc.left;
                                                        if (rect1.left >= 40) {
                                                            rect1.left = rect1.left - 40;
                                                        }
                                                    }else {
                                                        //用当前的left
                                                        if (rect1.left <=90){
                                                            rect1.left = 0;
                                                        }else {
                                                            rect1.left = rect1.left - 90;
                                                        }

                                                    }


                                            }

                                        }

                                        rect =  rect1;
                                        /**
                                         * 在图像滤镜的顶部创建一个图形实例，以在摄影机图像顶部渲染图像实例叠加。
                                         */
                                        long times1 =System.currentTimeMillis();
                                        // match is always true at this point, as nothing changes
                                        // it after it is set.
                                        graphicOverlay.addGraphic(new LocalTextGraphic(graphicOverlay,line, match));

                                        long times2 =System.currentTimeMillis()-times1;

                                        Log.i("time1",String.valueOf(times2));


                                        Log.i("hwocr",String.valueOf(rect1.bottom));


                                        Log.i("hwocr",opText);

                                        Log.i("hwocr",String.valueOf(rect1.bottom));

                                        Log.i("hwocr",String.valueOf(rect1.top));
                                        Log.i("hwocr",String.valueOf(rect1.left));
                                        Log.i("hwocr",String.valueOf(rect1.right));


                                        System.out.println(mobile);
                                        break search;
                                    }
                                }
                            }


                            // 记录上一行的位置和文字，手机号前无姓名时使用
                            preRc = line.getBorder();
                            // Every non-empty line without a phone number overwrites name, so name
                            // holds the line just before the number's line.
                            name = opText;

                        }
                    }
                }
            }

        }

            // 未找到手机号
            mobile = "";
            name = "";
        }

            // Names longer than four characters are dropped, whether they came from the same line
            // or the previous one.
            if (name.length()>4){

                name = "";
            }


        m.put("mobile",mobile);

        m.put("name",name);
        // rect is null when no number was found; onSuccess then skips the crop.
        m.put("rect",rect);



        return m;

    }



    /**
     * Returns 100 for sizes up to 480. Larger sizes scale down linearly and truncate: 960 gives 50
     * and 1000 gives 48.
     */
    private int getQuality(int size){
        //如果已经小于最大尺寸
        if(size <= 480){
            return  100;
        }

        float p = 480f / size;
        int quality = (int) (p * 100);

        return quality;


    }






}

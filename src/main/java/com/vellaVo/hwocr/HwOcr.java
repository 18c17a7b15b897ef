/*
 * Runs ML Kit text recognition on a bitmap to find a mobile number and a short name written before
 * it, then hands the result to the host. The constructor picks the analyzer and compiles two
 * patterns. ocrMobileHw starts an asynchronous analysis; on success it calls findMobileHw to scan
 * the recognized lines, crops the matching region from the bitmap and passes a list to the
 * OcrHandler.
 */
package com.vellaVo.hwocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.zenvitor.Soldier;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.text.MLLocalTextSetting;
import com.huawei.hms.mlsdk.text.MLRemoteTextSetting;
import com.huawei.hms.mlsdk.text.MLText;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HwOcr {

	private MLTextAnalyzer analyzer;
	private OcrHandler ocrHandler;
	private Pattern mobilePattern;
	private Pattern numberPattern;

	private boolean localMode = false;

	public HwOcr(Context context) {
		// The context must implement OcrHandler, otherwise this cast throws ClassCastException;
		// results are delivered back to it.
		ocrHandler = (OcrHandler) context;

		// localMode starts false and is not changed in this class, so the remote analyzer for
		// Chinese is the one built here.
		if (localMode) {
			MLLocalTextSetting setting = new MLLocalTextSetting.Factory().setOCRMode(1)
					.setLanguage("zh").create();
			analyzer = MLAnalyzerFactory.getInstance().getLocalTextAnalyzer(setting);
		} else {
			List<String> langList = new ArrayList<>();
			langList.add("zh");
			MLRemoteTextSetting setting = new MLRemoteTextSetting.Factory()
					.setTextDensityScene(2).setLanguageList(langList)
					.setBorderType("NGON").create();
			analyzer = MLAnalyzerFactory.getInstance().getRemoteTextAnalyzer(setting);
		}
		// Both pattern strings come from Soldier. findMobileHw uses numberPattern to find
		// candidates and mobilePattern to extract the number.
		mobilePattern = Pattern.compile(Soldier.getMobileExp(context));
		numberPattern = Pattern.compile(Soldier.numberExp);
	}

	public void ocrMobileHw(final Bitmap bitmap) {
		Log.i("hwocrmobile", "1");
		MLFrame frame = MLFrame.fromBitmap(bitmap);
		Log.i("hwocrmobile", "2");
		// Analysis runs asynchronously and the listeners below fire later, so this method returns
		// before any result exists.
		Task<MLText> task = analyzer.asyncAnalyseFrame(frame);
		Log.i("hwocrmobile", "21");
		task.addOnSuccessListener(new OnSuccessListener<MLText>() {
			@Override
			public void onSuccess(MLText mlText) {
				Log.i("hwocrmobile", "3");
				Log.i("hwocr", mlText.getStringValue());
				Map map = findMobileHw(mlText);
				Log.i("hwocrmobile", "4");
				OcrResult ocrResult = new OcrResult();
				String mobile = (String) map.get("mobile");
				String name = (String) map.get("name");
				Rect border = (Rect) map.get("rect");
				List<OcrResult> ocrResults = new ArrayList<>();
				// An empty mobile means no match; the handler is still called, with an empty list.
				if (!mobile.equals("")) {
					Log.i("hwocrmobile", mobile);
					ocrResult.setMobile(mobile);
					ocrResult.setName(name);
					if (border != null) {
						// Extends the box downward by its own height when that stays inside the
						// bitmap. For example, top 100 and bottom 140 give y 180, so the crop
						// becomes 80 pixels tall.
						int y = border.bottom + (border.bottom - border.top);
						if (y < bitmap.getHeight()) {
							border.bottom = y;
						}
						Bitmap ab = Bitmap.createBitmap(bitmap, border.left, border.top, (border.right - border.left),
								(border.bottom - border.top));

						ocrResult.setResultImage(ab);
					}
					ocrResults.add(ocrResult);
				}
				ocrHandler.handleHwOcrResult(ocrResults);
			}
		})
		.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Only logs and reads the error details; the handler is not called on failure.
				Log.i("ocr", "fail");
				try {
					MLException mlException = (MLException) e;
					int errorCode = mlException.getErrCode();
					String errorMessage = mlException.getMessage();
				} catch (Exception error) {
				}
			}
		});
	}

	/**
	 * Walks blocks and their lines in order and stops at the first line that holds an 11-character
	 * numberPattern match and also contains a mobilePattern match. The map holds mobile (empty if
	 * none), name (empty unless a match was found and it is at most 4 characters) and rect (the
	 * matching line's border with its left edge widened, or null).
	 */
	public Map findMobileHw(MLText result) {
		Map<String, Object> map = new HashMap<>();
		Rect rect = null;
		String mobile = "";
		String name = "";
		boolean matchFind = false;
		List<MLText.Block> blocks = result.getBlocks();
		if (blocks.size() > 0) {
			Rect preRect = null;
			searchLoop:
			for (MLText.Block block : blocks) {
				List<MLText.TextLine> textLines = block.getContents();
				if (textLines.size() > 0) {
					for (MLText.TextLine textLine : textLines) {
						String lineValue = textLine.getStringValue();
						if(!lineValue.equals("")){
							Matcher matcher = numberPattern.matcher(lineValue);
							while(matcher.find()){
								String value = lineValue.substring(matcher.start(), matcher.end());
								// Only the first 11-character candidate triggers the mobile
								// search. mobilePattern runs on the whole line, so the stored
								// mobile is its first match in the line, not necessarily this
								// candidate.
								if(!matchFind && value.length() == 11){
									// 再过滤符合手机号正则的数字字符串
									Matcher matcher2 = mobilePattern.matcher(lineValue);
									if(matcher2.find()){
										mobile = lineValue.substring(matcher2.start(), matcher2.end());
										// Text left of the number, with spaces removed, is the
										// name candidate. For example, front '收 ABC' becomes 'ABC'
										// after the leading 收 is dropped.
										String front = lineValue.substring(0, matcher2.start());
										front = front.replace(" ", "");
										rect = textLine.getBorder();
										if(!front.equals("")){
											if(front.startsWith("收")){
												name = front.substring(1);
											}else{
												name = front;
											}
											// Moves the left edge 40 pixels out so the crop
											// includes the name; edges under 40 are left as they
											// are.
											if(rect.left>=40){
												rect.left = rect.left - 40;
											}
										}else{
											// With no text before the number, the name stays as
											// the previous non-empty line's text. The box borrows
											// that line's left edge minus 40 when it lies further
											// left; otherwise it is moved 90 left, clamped at 0.
											if(preRect!=null){
												if(preRect.left<rect.left){
													rect.left = preRect.left;
													if(rect.left>=40){
														rect.left = rect.left - 40;
													}
												}else{
													if(rect.left>90){
														rect.left -= 90;
													}else{
														rect.left = 0;
													}

												}
											}
										}
										Log.i("hwocr",String.valueOf(rect.bottom));
										Log.i("hwocr",lineValue);
										Log.i("hwocr",String.valueOf(rect.bottom));
										Log.i("hwocr",String.valueOf(rect.top));
										Log.i("hwocr",String.valueOf(rect.left));
										Log.i("hwocr",String.valueOf(rect.right));
										matchFind = true;
										// Leaves only the while loop; the matchFind check below
										// exits both outer loops.
										break;
									}
								}
							}
							if(matchFind) {
								//手机号已找到，退出循环
								System.out.println(mobile);
								break searchLoop;
							}else{
								// A line without a mobile becomes the fallback for the next line:
								// its border and whole text are kept, even across block
								// boundaries.
								preRect = textLine.getBorder();
								name = lineValue;
							}
						}
					}
				}
			}
		}
		//未找到手机号或name长度超长，即作废
		if(!matchFind || name.length()>4){
			name = "";
		}
		map.put("mobile", mobile);
		map.put("name", name);
		map.put("rect",rect);
		return map;
	}

}

/*
 * Collects the values of one tracking event: seed, case and model ids, a cost time in ms, a result
 * that defaults to 1, and named extra values. inSampling decides whether an event at a given
 * sampling frequency should be recorded.
 */
package com.vellaVo.tool;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TrackEvents {

    private String mSeedId;
    private String mModelId;
    private String mCaseId;

    private long mCostTime = 0;
    private int mResult = 1;

    private Map<String, String> mExtraEvents = new HashMap<>();

    public final static String INIT = "INIT";


    public TrackEvents(String seedId, String case_id, String model_id) {
        mSeedId = seedId;
        mModelId = model_id;
        mCaseId = case_id;
    }

    /**
     * 打点 cost 的内容
     * @param time ms
     */
    public void putCostTime(long time) {
        mCostTime = time;
    }

    /**
     * 打点 result 的内容
     * @param result 结果值
     */
    public void putResult(int result) {
        mResult = result;
    }

    public void putExtraEvent(String eventName, String result) {
        mExtraEvents.put(eventName, result);
    }


    public boolean inSampling(int olpFrequency) {
        //采样率为0时不采样，直接返回
        if (olpFrequency == 0) {
            return false;
        }
        //采样率为1时无需计算直接全采样
        boolean result = (olpFrequency == 1);
        if (result) {
            return true;
        }

        //根据Random产生[0, olpFrequency)范围内的随机数
        //随机数等于 olpFrequency / 2 时采样
        if (new Random().nextInt(olpFrequency) == olpFrequency / 2) {
            result = true;
        }
        return result;
    }
}

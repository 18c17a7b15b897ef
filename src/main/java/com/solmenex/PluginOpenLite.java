/*
 * Gives the web page a bridge call that reads a userId from JSON options and asks WeChat, through
 * its OpenSDK, to open a mini program page carrying that id. Argument 0 is the callback id and
 * argument 1 is the options as JSON text. A parse failure goes to the error callback and stops
 * there.
 */
package com.solmenex;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginOpenLite extends StandardFeature {
    public void open(IWebview pWebview, JSONArray pArgs) {
        String callbackID = pArgs.optString(0);
        try {
            JSONObject options = new JSONObject(pArgs.optString(1));
            // getString throws JSONException when userId is absent or null, so a missing id takes
            // the error branch.
            String user_id = options.getString("userId");
            String APP_ID = "YOUR_WECHAT_APP_ID";
            String userName = "YOUR_MINI_PROGRAM_ID";

            IWXAPI wxapi = WXAPIFactory.createWXAPI(pWebview.getContext(), APP_ID);
            WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
            launchMiniProgramReq.userName = userName;//小程序原始id
            // The id is appended without URL encoding; for example, userId 42 gives
            // pages/expressSendup/expressSendup?user_id=42.
            launchMiniProgramReq.path = "pages/expressSendup/expressSendup?user_id=" + user_id;//拉起小程序页面的可带参路径-不填默认拉起小程序首页
            launchMiniProgramReq.miniprogramType = 0;
            wxapi.sendReq(launchMiniProgramReq);
        } catch (JSONException e) {
            e.printStackTrace();
            JSUtil.execCallback(pWebview, callbackID, e.getMessage(), JSUtil.ERROR, false);
            return;
        }
        // This success callback runs only after the launch request was sent.
        String success = "设置成功";
        JSUtil.execCallback(pWebview, callbackID, success, JSUtil.OK, false);
    }
}

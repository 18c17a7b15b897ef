package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** 极速入库 help: how to hold the label; closing it returns no result to SpeedActivity. */
public class TipActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setPadding(48, 48, 48, 48);
        tip.setText("将面单上的运单号条码和收件人手机号一同放入扫描框内，识别后自动入库。");
        setContentView(tip);
    }
}

/*
 * Forwards the incoming intent to the Matrix SDK: an intent whose extras cannot be read is
 * dropped, otherwise it is tagged with function code 2070 and executed, and the activity then
 * finishes without showing any content.
 */
package com.tortatix.zhuxian.one360.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class WXEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // 读取附加数据失败时说明该Intent无法解析，直接结束
        try {
            intent.getStringExtra("try");
        } catch (Throwable tr) {
            this.finish();
            return;
        }

        intent.putExtra("function_code", 2070);
        Matrix.execute(this, intent, null);
        this.finish();
    }
}

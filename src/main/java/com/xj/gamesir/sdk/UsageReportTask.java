/*
 * Posts one usage report and logs the status field of the reply; a missing or unparsable reply is
 * only logged, never thrown to the caller.
 */
package com.xj.gamesir.sdk;

import android.util.Log;

import com.xj.gamesir.sdk.bluetooth.HttpUtil;

import java.util.List;

import org.json.JSONObject;

final class UsageReportTask implements Runnable {
    private final List params;

    UsageReportTask(List list) {
        this.params = list;
    }

    @Override
    public final void run() {
        String response = HttpUtil.Post("https://api.controller-vendor.example/clientapi/", this.params, 10, 10);
        try {
            Log.d("GamesirListener", "report usage = " + new JSONObject(response).getInt("status"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GamesirListener", e.toString());
        }
    }
}

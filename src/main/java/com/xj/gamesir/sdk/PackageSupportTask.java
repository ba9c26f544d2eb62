/*
 * Fetches the package-support answer off the main thread, then on the main thread applies it to
 * the live config and caches it in the preferences that InputInterceptor.checkPackageSupport
 * reads. Whatever the response, GamesirUnityInput.updateDataFinished ends up true, so code waiting
 * on it is released even after a failure.
 */
package com.xj.gamesir.sdk;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.xj.gamesir.floatwindow.Config;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HttpUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class PackageSupportTask extends AsyncTask {
    private final List postParams;
    private final SharedPreferences sp;

    PackageSupportTask(List list, SharedPreferences sharedPreferences) {
        this.postParams = list;
        this.sp = sharedPreferences;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Returns the raw response, which AsyncTask hands unchanged to onPostExecute.
        return HttpUtil.Post("https://api.controller-vendor.example/clientapi/", this.postParams, 10, 10);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String responsePkgMode = (String) result;
        try {
            JSONObject res = new JSONObject(responsePkgMode);
            // Only status 1 updates anything; other statuses skip to the finished flag and leave
            // ISFIRST and LASTTIME untouched, so the next start asks again.
            if (1 == res.getInt("status")) {
                int forbiddenMode = res.getInt("forbidden");
                // Only turns support off; any other value is saved below and takes effect from the
                // cache on the next start.
                if (1 == forbiddenMode) {
                    GamesirUnityInput.setPackageNameSupport(false);
                }
                JSONArray connArray = res.getJSONArray("connect");
                // Stops at the first hid entry; HID support is only ever switched on here, never
                // off.
                for (int i = 0; i < connArray.length(); i++) {
                    if ("hid".equals(connArray.getString(i))) {
                        Config.setSupportHID(true);
                        this.sp.edit().putBoolean(Config.GAMESIR_SUPPORTHID, true).commit();
                        break;
                    }
                }
                this.sp.edit().putInt(Config.GAMESIR_FORBIDDEN, forbiddenMode).commit();
                this.sp.edit().putBoolean(Config.GAMESIR_ISFIRST, false).commit();
                this.sp.edit().putLong(Config.GAMESIR_LASTTIME, System.currentTimeMillis()).commit();
                String gamesirList = res.getJSONArray("gamesirList").toString();
                this.sp.edit().putString(Config.GAMESIR_GAMESIRLIST, gamesirList).commit();
                // The fresh list counts at once, not only from the next start.
                GamesirUtil.setGamesirList(gamesirList);
            }
            GamesirUnityInput.updateDataFinished = true;
            LogUtil.d("GamesirListener", "GamesirUnityInput.updateDataFinished = true");
            LogUtil.d("GamesirListener", "getPackageNameSupportMode response = " + responsePkgMode);
        } catch (Exception e) {
            e.printStackTrace();
            // A null or malformed response or a missing key lands here, and the finished flag is
            // still set.
            GamesirUnityInput.updateDataFinished = true;
            LogUtil.e("GamesirListener", "getPackageNameSupportMode error", e);
        }
        super.onPostExecute(responsePkgMode);
    }
}

package com.xj.gamesir.sdk;

import android.os.Build;
import android.util.Pair;

import com.unity3d.player.UnityPlayer;
import com.xj.gamesir.floatwindow.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The gamepad SDK's side of the game: gamepad states go to the game object "Gamesir", and the
 * usage report goes to the vendor's client API.
 */
public class GamesirUnityInput {

    /** Set once the package-support answer is in (or could not be had). */
    public static boolean updateDataFinished = false;

    /** Cleared when the vendor forbids this package: gamepad states then stay away from the game. */
    private static boolean packageNameSupport = true;

    public static void setPackageNameSupport(boolean support) {
        packageNameSupport = support;
    }

    /**
     * Hands one gamepad's state to the game as "index:values", values being the 24 comma-ended
     * numbers of GamesirDataParser.stateOf.
     */
    public static void messgae(int gamepadIndex, String values) {
        if (packageNameSupport) {
            UnityPlayer.UnitySendMessage("Gamesir", "OnGamepadState", gamepadIndex + ":" + values);
        }
    }

    /** The parameters every post to the client API carries, the command first. */
    static List<Pair<String, String>> postParams(String command) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create("command", command));
        params.add(Pair.create("package", InputInterceptor.packageName));
        params.add(Pair.create("version", InputInterceptor.versionName));
        params.add(Pair.create("app", InputInterceptor.appName));
        params.add(Pair.create("sdk", Config.SDK_VERSION));
        params.add(Pair.create("android", Build.VERSION.RELEASE));
        return params;
    }

    /** Reports a connected gamepad, off the main thread. */
    public static void report_usage(String device, String model, String mode) {
        List<Pair<String, String>> params = postParams("report_usage");
        params.add(Pair.create("device", device));
        params.add(Pair.create("model", model));
        params.add(Pair.create("mode", mode));
        new Thread(new UsageReportTask(params)).start();
    }
}

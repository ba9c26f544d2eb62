package com.pelnotec.twwl;

import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.PlatformHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The program's start: launches UnityPlayerActivity under Robolectric, then plays the game's
 * scripts. Each line of standard input is a jniCall: the first word is the name, the rest of the
 * line its argument. It prints every UnitySendMessage and each answer; at the end of input the
 * activity is paused, stopped and destroyed.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        private int printed = 0;

        @Test
        public void run() throws Exception {
            ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            // The game's scripts start the sprite SDK once the engine runs.
            controller.get().initSprite();
            printMessages();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] call = line.trim().split(" ", 2);
                String answer = PlatformHelper.jniCall(call[0], call.length > 1 ? call[1] : "");
                ShadowLooper.idleMainLooper();
                printMessages();
                System.out.println(answer);
            }
            controller.pause().stop().destroy();
            printMessages();
        }

        private void printMessages() {
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
            for (; printed < messages.size(); printed++) {
                System.out.println("UnitySendMessage " + messages.get(printed).msg);
            }
        }
    }
}

package com.pelnotec.twwl;

import static org.junit.Assert.assertEquals;

import com.wm.shh.wl.PlatformHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void launchJoinsPlatformHelperToTheActivity() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals("1", PlatformHelper.jniCall("getGameVersion", ""));
    }
}

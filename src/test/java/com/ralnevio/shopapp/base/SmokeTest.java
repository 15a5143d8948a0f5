package com.ralnevio.shopapp.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmokeTest {
    @Test
    public void appName() {
        assertEquals("逛街网", RuntimeEnvironment.getApplication().getString(com.chanceapp.guangjiewang.R.string.app_name));
    }
}

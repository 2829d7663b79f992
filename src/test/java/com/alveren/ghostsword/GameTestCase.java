package com.alveren.ghostsword;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the game as Android does, against the backend on this machine, with a fresh engine log. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected static final String DEVICE_ID = "5a7e1e2b3c4d5f60";
    protected SharedPreferences settings;

    @Before
    public void clearEngine() {
        ShadowGameActivity.calls.clear();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /** Each test's GameApplication sets Parse up anew. */
    @After
    public void resetParse() {
        ParseReset.reset();
    }

    protected static GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }
}

/*
 * Stand-in for the native engine (libcocos2dcpp, C++, not in this repo): GameActivity's native
 * half. It loads no library and records every native call with its arguments, printing each, so
 * that a run shows them and tests read them.
 */
package com.alveren.ghostsword;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowNativeActivity {
    /** What the engine received, oldest first, e.g. "awardCrystal(1, false)". */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    private static void receive(String call) {
        System.out.println("engine <- " + call);
        calls.add(call);
    }

    /** Runs the main looper until the engine has received a call named name, then returns it. */
    public static String await(String name) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : calls) {
                if (call.startsWith(name + "(")) {
                    return call;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the engine received no " + name + "; it has " + calls);
    }

    @Implementation
    protected void sendRankingList(String rankResult) {
        receive("sendRankingList(" + rankResult + ")");
    }

    @Implementation
    protected void awardCrystal(int nTotal, boolean isWeekend) {
        receive("awardCrystal(" + nTotal + ", " + isWeekend + ")");
    }

    @Implementation
    protected void addCrystal(int nIndex) {
        receive("addCrystal(" + nIndex + ")");
    }

    @Implementation
    protected void nativeOnWindowFocusChanged(boolean hasFocus) {
        receive("nativeOnWindowFocusChanged(" + hasFocus + ")");
    }
}

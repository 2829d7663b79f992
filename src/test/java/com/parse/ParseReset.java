package com.parse;

/** Lets the next test's GameApplication set Parse up anew. */
public final class ParseReset {
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}

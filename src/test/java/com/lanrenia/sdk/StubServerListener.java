package com.lanrenia.sdk;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.MarketServer;

/**
 * Starts the SDK servers' stand-in before any test or start runs, before Robolectric sets up.
 */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        MarketServer.start();
    }
}

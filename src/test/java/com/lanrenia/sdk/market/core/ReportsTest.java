/*
 * Runs the reporters against MarketServer, which StubServerListener starts before the run. Tests
 * switch the network with networkDown and networkUp and read the results from prefs and the MixSDK
 * log.
 */
package com.lanrenia.sdk.market.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrenia.sdk.SdkTestCase;
import com.lanrenia.sdk.market.config.ApiUrls;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * CPS and event reports against the report server's stand-in.
 */
public class ReportsTest extends SdkTestCase {

    /**
     * With the network down, the failed login report is kept in prefs under its url, while install
     * leaves nothing there. Once the network is back, a role report also resends the stored login,
     * which clears the entry and logs a code 1 reply.
     */
    @Test
    public void installIsReportedOnceAndAFailedReportIsResentAfterTheNextOne() throws Exception {
        Activity activity = startDemo();
        networkDown();
        CpsReporter.getInstance().reportInstall(activity);
        CpsReporter.getInstance().reportLogin(activity, "1", "name");
        waitFor(() -> !Prefs.getString(activity, ApiUrls.loginUrl, "").isEmpty());
        // Gives late callbacks time to land before the install entry is checked.
        Thread.sleep(200);
        idleFor(0);
        assertEquals("", Prefs.getString(activity, ApiUrls.installUrl, ""));

        networkUp();
        CpsReporter.getInstance().reportRole(activity, role(3, 1));
        waitFor(() -> Prefs.getString(activity, ApiUrls.loginUrl, "").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MixSDK").stream()
                .anyMatch(l -> l.msg.startsWith(ApiUrls.loginUrl + "?") && l.msg.contains(" 1 ok")));
    }

    /**
     * The pay start record stays pending until the demo's init resends it and clears the key.
     */
    @Test
    public void pendingPayStartIsResentAtTheNextInit() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        OrderInfo order = new OrderInfo();
        order.setAmount(100);
        CpsReporter.getInstance().reportPayStart(game, role(3, 1), order, "MO1");
        assertFalse(Prefs.getString(game, CpsReporter.PAY_PATCHING_KEY, "").isEmpty());
        startDemo();
        assertEquals("", Prefs.getString(game, CpsReporter.PAY_PATCHING_KEY, ""));
    }

    @Test
    public void startUpEventMarksTheFirstDayDevice() {
        Activity activity = startDemo();
        waitFor(() -> "true".equals(Prefs.getString(activity, GameEventReporter.KEY_FIRST_DAY_DEVICE, null)));
    }
}

/*
 * Tests AdjustHelper through Adjust, whose log lines show what reached the SDK: which tokens are
 * rejected, how environment and log level are chosen, and how JSON parameters, amounts and
 * currencies are passed on.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AdjustHelperTest extends BridgeTest {

    @Before
    public void startUninitialized() {
        // AdjustHelper keeps these in static fields, so each test starts from an uninitialized
        // helper.
        ReflectionHelpers.setStaticField(AdjustHelper.class, "sIsInitialized", false);
        ReflectionHelpers.setStaticField(AdjustHelper.class, "sGoogleAdId", "");
        launch();
    }

    @Test
    public void initSkipsBadTokensThenCreatesTheSdkAndFetchesTheAdIdOffTheUiThread() throws Exception {
        AdjustHelper.init(" ", "sandbox", true);
        AdjustHelper.init("YOUR_APP_TOKEN", "sandbox", true);
        // A blank token and the example token are both rejected before the SDK is created.
        assertEquals("", log("Adjust"));

        // The token is trimmed and the environment matched without regard to case; the true flag
        // gives VERBOSE logging.
        AdjustHelper.init(" app123token ", "SandBox", true);
        assertEquals("onCreate: appToken=app123token, environment=sandbox, logLevel=VERBOSE, sendInBackground=true\n",
                log("Adjust"));
        assertFalse(AdjustHelper.getAdid().isEmpty());
        // The advertising id is fetched on another thread, so poll for up to 5 s (100 × 50 ms).
        for (int i = 0; i < 100 && AdjustHelper.getGaid().isEmpty(); i++) Thread.sleep(50);
        assertEquals(36, AdjustHelper.getGaid().length());
    }

    @Test
    public void anyOtherEnvironmentIsProduction() {
        // A null environment falls to production, and a false flag gives SUPRESS logging.
        AdjustHelper.init("app123token", null, false);
        assertTrue(log("Adjust").contains("environment=production, logLevel=SUPRESS"));
    }

    @Test
    public void eventsAreDroppedBeforeInitOrWithABadTokenAndCarryTheJsonPairs() {
        // Dropped: the helper is not initialized yet.
        AdjustHelper.trackEvent("evt001", null);
        AdjustHelper.init("app123token", "sandbox", false);
        AdjustHelper.trackEvent("EVENT_TOKEN_HERE", null);
        // The token is trimmed and each JSON pair is added to both callback and partner
        // parameters.
        AdjustHelper.trackEvent(" evt001 ", "{\"level\":3,\"mode\":\"pvp\"}");
        // Unreadable JSON still sends the event, with no parameters.
        AdjustHelper.trackEvent("evt002", "{not json");
        assertEquals("onCreate: appToken=app123token, environment=sandbox, logLevel=SUPRESS, sendInBackground=true\n"
                + "trackEvent: token=evt001, revenue=null null, orderId=null, callbackParameters={level=3, mode=pvp},"
                + " partnerParameters={level=3, mode=pvp}\n"
                + "trackEvent: token=evt002, revenue=null null, orderId=null, callbackParameters={}, partnerParameters={}\n",
                log("Adjust"));
    }

    @Test
    public void revenueUpperCasesTheCurrencyDefaultsToUsdAndReadsABadAmountAsZero() {
        AdjustHelper.trackRevenue("rev001", 4.99, "eur", "o-1", null);
        AdjustHelper.init("app123token", "sandbox", false);
        AdjustHelper.trackRevenue("rev001", 4.99, " eur ", " o-1 ", null);
        // An amount given as text is trimmed and parsed; an empty currency becomes USD.
        AdjustHelper.trackRevenue("rev001", " 12.5 ", "", null, "{\"sku\":\"gems\"}");
        // An amount that does not parse counts as 0.0, and a blank order id becomes null.
        AdjustHelper.trackRevenue("rev001", "abc", null, " ", null);
        String log = log("Adjust");
        assertTrue(log.contains("token=rev001, revenue=4.99 EUR, orderId=o-1, callbackParameters={}"));
        assertTrue(log.contains("token=rev001, revenue=12.5 USD, orderId=null, callbackParameters={sku=gems}"));
        assertTrue(log.contains("token=rev001, revenue=0.0 USD, orderId=null"));
        // onCreate plus three revenue events; the call made before init left no line.
        assertEquals(4, log.split("\n").length);
    }
}

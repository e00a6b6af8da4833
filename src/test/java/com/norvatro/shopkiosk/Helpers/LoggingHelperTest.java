/*
 * Checks that logging an action sends a request carrying the shop phone, and that nothing is sent
 * when the shop has no phone. Each test counts a log's lines before acting and reads only the
 * lines added afterwards, so entries from earlier runs are not counted.
 */
package com.norvatro.shopkiosk.Helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvatro.shopkiosk.Kiosk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/**
 * Job 19: action logging, each request sent before log returns. The web stand-in keeps every
 * request in stubs/target/web.log and each logged action in stubs/target/actions.log.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        GlobalState.shopPhone = "";
        // AsyncTask work runs on the calling thread, so each request is written before log returns
        // and the logs can be read immediately.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void actionReachesTheEndpointWithTheShopPhone() throws Exception {
        int before = Kiosk.linesAfter("actions.log", 0).size();
        LoggingHelper.log(context, LoggingHelper.MOBILE_ACTION_EMAIL);
        assertTrue(Kiosk.linesAfter("actions.log", before).contains("ShopPhone=5559870000 ActionTypeID=20"));
    }

    @Test
    public void nothingIsSentWithoutAShopPhone() throws Exception {
        int before = Kiosk.linesAfter("web.log", 0).size();
        SQLConnection sql = new SQLConnection(context);
        sql.Execute("UPDATE SM.ShopInfo SET Phone = ''");
        try {
            LoggingHelper.log(context, LoggingHelper.MOBILE_ACTION_NEW_CANNED_JOB);
        } finally {
            // Restored in finally, before the assertion, so the phone is back for other tests even
            // if log throws or the assertion fails.
            sql.Execute("UPDATE SM.ShopInfo SET Phone = '5559870000'");
        }
        assertFalse(Kiosk.linesAfter("web.log", before).stream().anyMatch(line -> line.endsWith("ActionTypeID=3")));
    }
}

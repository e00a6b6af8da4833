package com.norvatro.shopkiosk.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.norvatro.shopkiosk.Activities.MainActivity;
import com.norvatro.shopkiosk.Kiosk;

import net.solrovio.data.model.CDataRowSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLConnectionTest {

    private SQLConnection sql;

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        GlobalState.weather = null;
        sql = new SQLConnection(RuntimeEnvironment.getApplication());
    }

    @Test
    public void kioskTablesAreMadeAndUpgradedOnce() throws Exception {
        sql.Execute("DROP TABLE SM.BOT_Kiosk_Version; DROP TABLE SM.BOT_Kiosk_Joblist;"
                + " DROP TABLE SM.BOT_Kiosk_Weather_Hist; DROP TABLE SM.BOT_Kiosk_Upsell_Jobs");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Kiosk.waitFor(() -> GlobalState.weather != null);
        GlobalState.weather = null;
        main.pause().resume();
        Kiosk.waitFor(() -> GlobalState.weather != null);

        assertEquals(1, count("SELECT COUNT(*) AS N FROM SM.BOT_Kiosk_Version WHERE VersionNumber = 2"));
        assertEquals(1, count("SELECT COUNT(*) AS N FROM SM.BOT_Kiosk_Joblist WHERE Title = 'Oil Change'"));
        assertEquals(1, count("SELECT COUNT(*) AS N FROM SM.BOT_Kiosk_Upsell_Jobs WHERE Title = 'Wiper Blades'"));
        assertNotNull(sql.Fill("SELECT COUNT(*) AS N FROM SM.BOT_Kiosk_Weather_Hist"));
    }

    @Test
    public void aSqlErrorReachesTheCallerAsNull() {
        assertNull(sql.Fill("SELECT Nothing FROM SM.NoSuchTable"));

        List<CDataRowSet> delivered = new ArrayList<>();
        SQLHelper helper = new SQLHelper(RuntimeEnvironment.getApplication());
        helper.setQueryCompleteListener(results -> delivered.add(results));
        helper.fill("SELECT Nothing FROM SM.NoSuchTable");
        Kiosk.waitFor(() -> !delivered.isEmpty());

        assertNull(delivered.get(0));
    }

    private int count(String query) throws Exception {
        CDataRowSet results = sql.Fill(query);
        results.next();
        return results.getInt("N");
    }
}

/*
 * Checks SQLConnection and SQLHelper against the kiosk database in three ways. First, the welcome
 * screen creates and seeds the kiosk tables without duplicating rows when its setup runs again.
 * Second, SQL errors reach callers as null, as false, or as a logged message. Third, no call
 * leaves a connection open. count reads a single number from a column named N, and sessions uses
 * it to count open database sessions.
 */
package com.norvatro.shopkiosk.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import com.norvatro.shopkiosk.Activities.MainActivity;
import com.norvatro.shopkiosk.Kiosk;

import net.casper.data.model.CDataRowSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class SQLConnectionTest {

    private SQLConnection sql;

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        // Cleared so a test can wait for the welcome screen's setup by watching this field become
        // non-null.
        GlobalState.weather = null;
        sql = new SQLConnection(RuntimeEnvironment.getApplication());
    }

    @Test
    public void kioskTablesAreMadeAndUpgradedOnce() throws Exception {
        // All four kiosk tables are dropped so the screen must create and seed them from nothing.
        sql.Execute("DROP TABLE SM.BOT_Kiosk_Version; DROP TABLE SM.BOT_Kiosk_Joblist;"
                + " DROP TABLE SM.BOT_Kiosk_Weather_Hist; DROP TABLE SM.BOT_Kiosk_Upsell_Jobs");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Kiosk.waitFor(() -> GlobalState.weather != null);
        // Clearing the field again and resuming reruns setup on tables that now exist. The exact
        // counts of 1 below then show that seeding did not repeat.
        GlobalState.weather = null;
        main.pause().resume();
        Kiosk.waitFor(() -> GlobalState.weather != null);

        assertEquals(1, count("SELECT COUNT(*) AS N FROM SM.BOT_Kiosk_Version WHERE VersionNumber = 2"));
        assertEquals(1, count("SELECT COUNT(*) AS N FROM SM.BOT_Kiosk_Joblist WHERE Title = 'Oil Change'"));
        assertEquals(1, count("SELECT COUNT(*) AS N FROM SM.BOT_Kiosk_Upsell_Jobs WHERE Title = 'Wiper Blades'"));
        // The history table is only checked to exist; its rows are not counted.
        assertNotNull(sql.Fill("SELECT COUNT(*) AS N FROM SM.BOT_Kiosk_Weather_Hist"));
    }

    @Test
    public void aSqlErrorReachesTheCaller() {
        // Synchronous calls report a failed statement as a null row set or as false instead of
        // throwing.
        assertNull(sql.Fill("SELECT Nothing FROM SM.NoSuchTable"));
        assertFalse(sql.Execute("DELETE FROM SM.NoSuchTable"));

        List<CDataRowSet> delivered = new ArrayList<>();
        SQLHelper helper = new SQLHelper(RuntimeEnvironment.getApplication());
        // Each result, null or not, is appended in arrival order, so each index below matches the
        // order of the calls.
        helper.setQueryCompleteListener(results -> delivered.add(results));
        helper.fill("SELECT Nothing FROM SM.NoSuchTable");
        Kiosk.waitFor(() -> delivered.size() == 1);
        helper.execute("DELETE FROM SM.NoSuchTable");
        Kiosk.waitFor(() -> delivered.size() == 2);
        // WHERE 1 = 0 gives a valid statement that changes nothing. It must still deliver a
        // non-null result, which is how success is told apart from failure.
        helper.execute("UPDATE SM.SharedSettings SET [Value] = [Value] WHERE 1 = 0");
        Kiosk.waitFor(() -> delivered.size() == 3);

        assertNull(delivered.get(0));
        assertNull(delivered.get(1));
        assertNotNull(delivered.get(2));

        // A statement run in the background leaves its error in the log.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // With autoflush on, each error line reaches the buffer as soon as it is printed. The
        // original stream is restored in finally.
        System.setErr(new PrintStream(log, true));
        try {
            sql.ExecuteAsync("DELETE FROM SM.NoSuchTable");
            Kiosk.waitFor(() -> log.toString().contains("NoSuchTable"));
        } finally {
            System.setErr(err);
        }
    }

    /**
     * Every open connection is a session of the stand-in's database, the one counting included. A
     * dropped connection stays open until garbage collection, so the wait is short.
     */
    @Test
    public void everyCallClosesItsConnection() throws Exception {
        // Taken after setUp; the count includes the session that this count itself opens.
        int before = sessions();
        sql.Fill("SELECT 1 AS N");
        sql.Execute("UPDATE SM.SharedSettings SET [Value] = [Value] WHERE 1 = 0");
        // The background call has no callback, so the test detects completion by the shared pool's
        // completed-task count rising.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        sql.ExecuteAsync("UPDATE SM.SharedSettings SET [Value] = [Value] WHERE 1 = 0");
        Kiosk.waitFor(() -> pool.getCompletedTaskCount() > done);

        // Polls for at most 100 × 20 ms = 2 s, giving closed sessions time to leave the count.
        for (int wait = 0; wait < 100 && sessions() != before; wait++)
            Thread.sleep(20);
        assertEquals(before, sessions());
    }

    private int sessions() {
        try {
            return count("SELECT COUNT(*) AS N FROM INFORMATION_SCHEMA.SESSIONS");
        } catch (Exception ex) {
            // Wrapped as an AssertionError so a database failure while counting fails the test
            // directly.
            throw new AssertionError(ex);
        }
    }

    private int count(String query) throws Exception {
        CDataRowSet results = sql.Fill(query);
        // Reads only the first row. If the query fails, Fill's null result makes this line throw.
        results.next();
        return results.getInt("N");
    }
}

/*
 * Runs one two-row query through SQLConnection.Fill after Kiosk.useStandIns() and checks that
 * CDataRowSet reads an integer, a decimal, a datetime, a short text and a long text column back by
 * name in any letter case, and how an all-NULL row reads.
 */
package net.casper.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Kiosk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CDataRowSetTest {

    @Test
    public void rowsOfEachTypeReadBackByNameInAnyCase() throws Exception {
        Kiosk.useStandIns();
        // The second SELECT of the UNION ALL supplies the all-NULL row, and REPEAT builds a
        // 5000-character string whose full length must come back.
        CDataRowSet results = new SQLConnection(RuntimeEnvironment.getApplication()).Fill(
                "SELECT 7 AS [Num], CAST(12.5 AS DECIMAL(6,2)) AS Price, CAST('2024-03-05 10:30:00' AS DATETIME) AS Stamp,"
                + " 'Oil Change' AS Title, REPEAT('x', 5000) AS LongText"
                + " UNION ALL SELECT NULL, NULL, NULL, NULL, NULL");

        // The column name keeps the case of its alias and drops the brackets around [Num].
        assertEquals("Num", results.getMetaDefinition().getColumnName(1));
        assertTrue(results.next());
        assertEquals(7, results.getInt("NUM"));
        assertEquals(12.5f, results.getFloat("price"), 0);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 30).getTime(), results.getDate("stamp"));
        assertEquals("Oil Change", results.getString("title"));
        assertEquals(5000, results.getString("LongText").length());
        // A name that is not a column throws CDataGridException rather than returning null.
        assertThrows(CDataGridException.class, () -> results.getString("Missing"));

        assertTrue(results.next());
        // NULL numbers read as 0, while a NULL date or text reads as null.
        assertEquals(0, results.getInt("Num"));
        assertEquals(0, results.getFloat("Price"), 0);
        assertNull(results.getDate("Stamp"));
        assertNull(results.getString("Title"));
        assertFalse(results.next());
    }
}

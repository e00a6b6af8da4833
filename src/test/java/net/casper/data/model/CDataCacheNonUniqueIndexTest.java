/*
 * Checks that a non-unique index on column 0 keeps every row that shares a key, in the order the
 * rows were indexed, gives an empty array for an unknown or null key, and that update drops all
 * that was indexed before.
 */
package net.casper.data.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CDataCacheNonUniqueIndexTest {

    private final CDataRow firstA = new CDataRow(new Object[] {"A", 1});
    private final CDataRow secondA = new CDataRow(new Object[] {"A", 2});
    private final CDataRow onlyB = new CDataRow(new Object[] {"B", 3});

    @Test
    public void rowsAreFoundByKeyAndByKeys() throws Exception {
        CDataCacheNonUniqueIndex index = new CDataCacheNonUniqueIndex("Code", 0);
        index.index(new CDataRow[] {firstA, onlyB, secondA});

        assertArrayEquals(new CDataRow[] {firstA, secondA}, index.get("A"));
        assertEquals(0, index.get("Z").length);
        assertEquals(0, index.get((Object) null).length);
        // With an array of keys, the matches come key by key in the order given, a repeated key
        // repeats its rows and an unknown key adds nothing, so B, A, Z, B gives onlyB, firstA,
        // secondA, onlyB.
        assertArrayEquals(new CDataRow[] {onlyB, firstA, secondA, onlyB},
                index.get(new Object[] {"B", "A", "Z", "B"}));
    }

    @Test
    public void updateReplacesWhatWasIndexed() throws Exception {
        CDataCacheNonUniqueIndex index = new CDataCacheNonUniqueIndex("Code", 0);
        index.index(new CDataRow[] {firstA, onlyB});

        index.update(new CDataRow[] {secondA});

        assertArrayEquals(new CDataRow[] {secondA}, index.get("A"));
        assertEquals(0, index.get("B").length);
    }
}

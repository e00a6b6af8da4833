/*
 * Indexes cached rows by the value in one column and allows many rows per value: each distinct
 * value maps to a LinkedList of the rows that hold it, in the order they were indexed. index
 * appends rows to that map. update discards everything and rebuilds the map from a new array. The
 * get methods copy the matching lists into new arrays. columnIndex, inherited from
 * CDataCacheIndex, picks the column read from each row.
 */
package net.casper.data.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

public class CDataCacheNonUniqueIndex extends CDataCacheIndex implements Serializable {

    /**
     * Raw HashMap from column value to a LinkedList of CDataRow; HashMap accepts a null column
     * value as a key.
     */
    private HashMap indexMap = new HashMap();
    /**
     * Counts rows indexed, not distinct keys; three rows that share one value add 3.
     */
    private int numElements = 0;

    public CDataCacheNonUniqueIndex(String columnName, int columnIndex) throws CDataGridException {
        super(columnName, columnIndex);
    }

    @Override
    public boolean contains(Object key) throws CDataGridException {
        if (indexMap == null) {
            return false;
        }

        return indexMap.containsKey(key);
    }

    @Override
    public CDataRow[] get(Object key) throws CDataGridException {
        CDataRow[] returnRows;

        // A null key always gives an empty array, even if rows with a null column value were
        // indexed and contains(null) reports true.
        if (key == null) {
            returnRows = new CDataRow[0];
        } else {
            LinkedList keyRows = (LinkedList) indexMap.get(key);
            if (keyRows == null) {
                returnRows = new CDataRow[0];
            } else {
                returnRows = new CDataRow[keyRows.size()];
                keyRows.toArray(returnRows);
            }
        }
        
        return returnRows;
    }

    @Override
    public CDataRow[] get(Object[] keys) throws CDataGridException {
        CDataRow[] returnRows;

        if ((keys == null) || (keys.length < 1)) {
            returnRows = new CDataRow[0];
        } else {
            LinkedList rows = new LinkedList();
            // Rows are concatenated in key order; a repeated key adds its rows again, and keys
            // with no entry are skipped. Example: map {a:[r1,r2], b:[r3]} with keys [b, x, a]
            // gives [r3, r1, r2].
            for (int i = 0; i < keys.length; i++) {
                LinkedList keyRows = (LinkedList) indexMap.get(keys[i]);
                if (keyRows != null) {
                    rows.addAll(keyRows);
                }
            }

            if (rows.size() < 1) {
                returnRows = new CDataRow[0];
            } else {
                returnRows = new CDataRow[rows.size()];
                rows.toArray(returnRows);
            }
        }
        
        return returnRows;
    }

    @Override
    public void index(CDataRow[] dataRows) throws CDataGridException {
        if (indexMap == null) {
            indexMap = new HashMap();
        }

        if ((dataRows != null) && (dataRows.length >= 1)) {
            for (int i = 0; i < dataRows.length; i++) {
                CDataRow currentRow = dataRows[i];
                // Rows are never deduplicated: indexing the same row twice puts it in its list
                // twice.
                Object keyVal = currentRow.getValue(columnIndex);
                LinkedList keyRows = (LinkedList) indexMap.get(keyVal);
                if (keyRows == null) {
                    keyRows = new LinkedList();
                    indexMap.put(keyVal, keyRows);
                }
                keyRows.add(currentRow);
            }

            numElements += dataRows.length;
        }
    }

    @Override
    public void update(CDataRow[] dataRows) throws CDataGridException {
        // Clearing first drops the rows from earlier index calls; passing null or an empty array
        // leaves the index empty with numElements 0.
        indexMap.clear();
        numElements = 0;

        index(dataRows);
    }
}

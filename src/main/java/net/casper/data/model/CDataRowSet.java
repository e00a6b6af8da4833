/*
 * Walks an array of cached rows with a cursor. next moves the cursor forward, and each typed
 * getter looks the column up by name and reads that column in the current row. getMetaDefinition
 * exposes the names by position.
 */
package net.casper.data.model;

import java.util.Date;

/**
 * A cursor over cached rows. Columns are found by name, whatever its case; a NULL reads as null
 * from getString and getDate and as 0 from getInt and getFloat.
 */
public class CDataRowSet {

    private String[] columnNames;
    private CDataRow[] rows;
    private int position = -1;

    public CDataRowSet(String[] columnNames, CDataRow[] rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public boolean next() {
        // The cursor stops one past the last row, so further calls keep returning false without
        // the position growing. An empty row set returns false on the first call.
        if (position < rows.length) {
            position++;
        }
        return position < rows.length;
    }

    public CRowMetaData getMetaDefinition() {
        return new CRowMetaData(columnNames);
    }

    private Object getValue(String columnName) throws CDataGridException {
        // Reading before the first next, or after next has returned false, throws here rather than
        // indexing outside the array.
        if (position < 0 || position >= rows.length) {
            throw new CDataGridException("No current row");
        }
        for (int i = 0; i < columnNames.length; i++) {
            // The first matching name wins, so when two columns share a name only the earlier one
            // is read.
            if (columnNames[i].equalsIgnoreCase(columnName)) {
                return rows[position].getValue(i);
            }
        }
        throw new CDataGridException("Unknown column: " + columnName);
    }

    public String getString(String columnName) throws CDataGridException {
        Object value = getValue(columnName);
        return value == null ? null : value.toString();
    }

    public int getInt(String columnName) throws CDataGridException {
        Object value = getValue(columnName);
        if (value == null) {
            return 0;
        }
        // Values that are not Numbers are parsed from their trimmed text, so " 42 " gives 42,
        // while text that is not a number throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    public float getFloat(String columnName) throws CDataGridException {
        Object value = getValue(columnName);
        if (value == null) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim());
    }

    public Date getDate(String columnName) throws CDataGridException {
        // This is a plain cast, so a value that is not a Date throws ClassCastException.
        return (Date) getValue(columnName);
    }
}

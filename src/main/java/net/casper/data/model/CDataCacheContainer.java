/*
 * Reads every row from a CBuilder into memory when constructed, and getAll hands them out as a new
 * row set with its cursor before the first row.
 */
package net.casper.data.model;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds every row a builder reads.
 */
public class CDataCacheContainer {

    private String[] columnNames;
    private ArrayList<CDataRow> rows = new ArrayList<>();

    public CDataCacheContainer(CBuilder builder) throws IOException {
        builder.open();
        try {
            columnNames = builder.getColumnNames();
            Object[] values;
            while ((values = builder.readRow()) != null) {
                rows.add(new CDataRow(values));
            }
        } finally {
            // Closes the builder even when reading a row throws.
            builder.close();
        }
    }

    public CDataRowSet getAll() {
        return new CDataRowSet(columnNames, rows.toArray(new CDataRow[0]));
    }
}

/*
 * Adapts a JDBC ResultSet to CBuilder. open reads the column labels and classes from the result's
 * metadata. Each readRow call then copies one row's values, and close releases the result. The
 * column names stay null until open runs, so readRow needs open to be called first. SQL errors
 * surface as IOException, and loadData runs the whole cycle through CDataCacheContainer.
 */
package net.casper.data.model;

import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;

/**
 * Builds a cache from a JDBC result, reading its rows one at a time. Long text (a Clob) is kept as
 * its text.
 */
public class CDataCacheDBAdapter implements CBuilder {

    private ResultSet resultSet;
    private String name;
    private String[] primaryKeys;
    private Map concreteMap;
    private String[] columnNames;
    private Class[] columnTypes;

    public CDataCacheDBAdapter(ResultSet resultSet, String name, String[] primaryKeys, Map concreteMap) {
        this.resultSet = resultSet;
        this.name = name;
        this.primaryKeys = primaryKeys;
        this.concreteMap = concreteMap;
    }

    public static CDataCacheContainer loadData(ResultSet resultSet, String name, String[] primaryKeys, Map concreteMap) throws IOException {
        return new CDataCacheContainer(new CDataCacheDBAdapter(resultSet, name, primaryKeys, concreteMap));
    }

    public String getName() { return name; }

    public String[] getColumnNames() { return columnNames; }

    public Class[] getColumnTypes() { return columnTypes; }

    public String[] getPrimaryKeyColumns() { return primaryKeys; }

    public Map getConcreteMap() { return concreteMap; }

    public void open() throws IOException {
        try {
            ResultSetMetaData meta = resultSet.getMetaData();
            columnNames = new String[meta.getColumnCount()];
            columnTypes = new Class[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                // Uses the label, not the name, so a column aliased with AS is found under its
                // alias. JDBC counts columns from 1, which is why the index is shifted by one.
                columnNames[i] = meta.getColumnLabel(i + 1);
                try {
                    columnTypes[i] = Class.forName(meta.getColumnClassName(i + 1));
                } catch (ClassNotFoundException ex) {
                    // A column class that cannot be loaded is recorded as Object, so open still
                    // succeeds.
                    columnTypes[i] = Object.class;
                }
            }
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Returns null after the last row.
     */
    public Object[] readRow() throws IOException {
        try {
            if (!resultSet.next()) {
                // Returning null ends the container's read loop.
                return null;
            }
            Object[] row = new Object[columnNames.length];
            for (int i = 0; i < row.length; i++) {
                Object value = resultSet.getObject(i + 1);
                if (value instanceof Clob) {
                    Clob clob = (Clob) value;
                    // Clob positions start at 1, so this takes the text from the first character
                    // to the last.
                    value = clob.getSubString(1, (int) clob.length());
                }
                row[i] = value;
            }
            return row;
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    public void close() {
        try {
            // A failure to close is swallowed, so reading the rows counts as a success even if the
            // close fails.
            resultSet.close();
        } catch (SQLException ex) {
        }
    }
}

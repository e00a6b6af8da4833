package net.casper.data.model;

/**
 * Column names of a row set; positions count from 1, as JDBC's metadata does.
 */
public class CRowMetaData {

    private String[] columnNames;

    public CRowMetaData(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public String getColumnName(int column) {
        // getColumnName(1) is the first column; 0 throws ArrayIndexOutOfBoundsException.
        return columnNames[column - 1];
    }
}

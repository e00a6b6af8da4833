/*
 * Abstract base for an index on one column of cached rows. It keeps the column's name and
 * position, and subclasses build it with index, refresh it with update, and answer lookups through
 * contains and the get overloads.
 */
package net.casper.data.model;

/**
 * An index over one column of cached rows.
 */
public abstract class CDataCacheIndex {

    protected String columnName;
    protected int columnIndex;

    public CDataCacheIndex(String columnName, int columnIndex) throws CDataGridException {
        this.columnName = columnName;
        this.columnIndex = columnIndex;
    }

    public abstract boolean contains(Object key) throws CDataGridException;

    public abstract CDataRow[] get(Object key) throws CDataGridException;

    public abstract CDataRow[] get(Object[] keys) throws CDataGridException;

    public abstract void index(CDataRow[] dataRows) throws CDataGridException;

    public abstract void update(CDataRow[] dataRows) throws CDataGridException;
}

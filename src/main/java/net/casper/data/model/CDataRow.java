package net.casper.data.model;

import java.io.Serializable;

/**
 * One cached row; values are held in column order.
 */
public class CDataRow implements Serializable {

    private Object[] values;

    public CDataRow(Object[] values) {
        // The array passed in is kept as is, so later changes to it show through getValue.
        this.values = values;
    }

    /**
     * Position counts from 0.
     */
    public Object getValue(int columnIndex) {
        // A position past the end throws ArrayIndexOutOfBoundsException.
        return values[columnIndex];
    }
}

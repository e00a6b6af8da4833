package net.casper.data.model;

/**
 * Thrown by the data cache, its indexes and its row sets.
 */
public class CDataGridException extends Exception {

    /**
     * Takes only a message; there is no constructor that keeps a cause.
     */
    public CDataGridException(String message) {
        super(message);
    }
}

package net.casper.data.model;

import java.io.IOException;
import java.util.Map;

/**
 * Raw Class[] and Map types carry no element types, so values come back untyped.
 */
public interface CBuilder {
	public String getName();
	public String[] getColumnNames();
	public Class[] getColumnTypes();
	public String[] getPrimaryKeyColumns();
	public void open() throws IOException;
	public Object[] readRow() throws IOException;
	public void close();
	public Map getConcreteMap();
}

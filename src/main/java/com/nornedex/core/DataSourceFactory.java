/*
 * Opens a data source from a DataSourceConfig and returns whatever type the implementation builds.
 */
package com.nornedex.core;

public interface DataSourceFactory {
	
	public <T> T  open(DataSourceConfig config) throws Exception;

}

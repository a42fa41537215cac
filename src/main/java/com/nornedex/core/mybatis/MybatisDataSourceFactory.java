/*
 * Opens a data source by passing the config to SqlSessionFactoryBuilder.build and casting the
 * result to the caller's T without a check, so a mismatched T fails with ClassCastException at the
 * caller's assignment.
 */
package com.nornedex.core.mybatis;

import com.nornedex.core.DataSourceConfig;
import com.nornedex.core.DataSourceFactory;
import com.nornedex.core.SqlSessionFactoryBuilder;

public class MybatisDataSourceFactory implements DataSourceFactory{

	@Override
	public <T> T open(DataSourceConfig config) throws Exception {
		return (T) new SqlSessionFactoryBuilder().build(config);
	}

}

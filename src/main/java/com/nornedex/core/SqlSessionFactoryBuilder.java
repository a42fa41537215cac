/*
 * Builds a MyBatis SqlSessionFactory from a DataSourceConfig, using a pooled data source and JDBC
 * transactions in an environment named default. The factory is registered with SessionFactory
 * before it is returned.
 */
package com.nornedex.core;

import com.db.execute.imp.mybatis.SessionFactory;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

/**
 * 按数据源配置创建MyBatis的SqlSessionFactory, 并注册到SessionFactory, 供SQLExecutor使用
 */
public class SqlSessionFactoryBuilder {

	public SqlSessionFactory build(DataSourceConfig config) {
		PooledDataSource dataSource = new PooledDataSource(config.getDriver(), config.getUrl(),
				config.getUser(), config.getPassword());
		Environment environment = new Environment("default", new JdbcTransactionFactory(), dataSource);
		// The MyBatis builder is fully qualified because this class has the same simple name.
		SqlSessionFactory factory = new org.apache.ibatis.session.SqlSessionFactoryBuilder()
				.build(new Configuration(environment));
		// Registration runs on every call, so each build registers a new factory backed by its own
		// connection pool.
		SessionFactory.registSessionFactory(factory);
		return factory;
	}
}

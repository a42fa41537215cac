/*
 * Holds the one SqlSessionFactory for the process and opens sessions from it. registSessionFactory
 * must run first: it adds ExecuteSqlMapper to the factory's configuration and stores the factory,
 * replacing any earlier one. Before that, openSession throws NullPointerException when it
 * synchronizes on the null field.
 */
package com.db.execute.imp.mybatis;

import com.db.execute.imp.mybatis.mapper.ExecuteSqlMapper;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionFactory {
	private static final Logger LOGGER = LoggerFactory.getLogger(SessionFactory.class);

	private static SqlSessionFactory sessionFactory;
	public static void registSessionFactory(SqlSessionFactory sessionFactory) {
		LOGGER.debug(new StringBuilder("注册sessionFactory:").append(sessionFactory).toString());
		synchronized (sessionFactory) {
			sessionFactory.getConfiguration().addMapper(ExecuteSqlMapper.class);
			SessionFactory.sessionFactory = sessionFactory;
		}
	}
	public static SqlSession openSession() {
		synchronized (sessionFactory) {
			return sessionFactory.openSession();
		}
	}
}

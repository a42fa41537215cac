/*
 * MyBatis mapper that runs the parameter's sql text, spliced in unescaped by ${}, and returns the
 * affected row count.
 */
package com.db.execute.imp.mybatis.mapper;

import com.db.execute.SQL;

import org.apache.ibatis.annotations.Insert;

public interface ExecuteSqlMapper {

    @Insert("${sql}")
    public int executeSql(SQL sql) throws Exception;
}

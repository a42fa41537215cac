package com.galronia.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 导入导出实体类
 * @class Excel
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Excel {
	/**
	 * header在导出Excel时,如果不设置 默认就是字段的名字
	 * @return
	 */
	String headerName() default "";
	
	/**
	 * filedName 在导入Excel时，填入需要注入值的字段名
	 * @return
	 */
	String filedName() default "";
	
	/**
	 * customRole 在导入Excel时如果存在一个自定义的字段和Excel列头，填入该处将动态的加入值
	 * @return
	 */
	String customRole() default "";
	
	/**
	 * 在导出时需要自定义一个class中列表字段的顺序时使用，可设定该属性进行列表中的顺序规定。
	 * @return
	 */
	int index() default Integer.MAX_VALUE;
	
	// These three members are read nowhere; they default to the empty string like the other
	// text members.
	String KEY_HEADER() default "";
	String KEY_DATA() default "";
	String KEY_INDEX() default "";
}

/*
 * Marks fields for the JSON encoder and decoder, and is kept at run time so they can read it by
 * reflection. Each field must give a level. The other settings are optional and cover the output
 * name, element type, value swaps, HTML handling, pinyin and date format.
 */
package cn.galronia.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Json {

	/**
	 * <li>字段级别</li> 字段解析级别，可以用来控制字段输出 从0开始，0:使用默认的转换</li> level标记的越深，就越在json的底层输出
	 * 
	 * @return
	 */
	public int level();

	/**
	 * 指定了当前字段的类型， 因为类的泛型并不能获得到真实类型，如果字段是List,Map等类型，需要指出他们泛型的真实类型
	 * 
	 * @return
	 */
	public Class<?> type() default Object.class;

	/**
	 * 转换后的字段名字， 默认是should-->shoulds,force-->forces,people-->peoples
	 * 
	 * @return
	 */
	public String field() default "@default";
	/**
	 * 转化后的值，当key值等于第偶数个值的时候，替换成第奇数个值
	 * @return
	 */
	public String[] changeValueTo() default {};
	/**
	 * 是否对生成的json串中的html标签执行toString方法
	 * @return
	 */
	public boolean doToString() default false;
	/**
	 * 当long,int,double,boolean,string中的值是从对象取值得到的
	 * 	则根据对象的名字，选择简单类型中的值
	 * @return
	 */
	public String[] simpleObjectRule() default {};
	/**
	 * 是否将HTML中的标签去除
	 * @return
	 */
	public boolean clearHTML() default false;
	/**
	 * 将字符串转化为拼音
	 * @return
	 */
	public boolean toPinYin() default false;
	/**
	 * 日期格式
	 * @return
	 */
	public String dataTimeFormatter() default "yyyy-MM-dd";
}

package com.galronia.excel.callback;

/**
 * 自定义类型的对象创建器, 在导入Excel时将单元格的值转换为该类型的对象
 * @package com.galronia.excel.callback
 * @param <T> 创建的对象类型
 */
public abstract class ObjcetCreater<T> {
	private Class<T> type;

	/**
	 * @param type 该创建器负责创建的类型
	 */
	public ObjcetCreater(Class<T> type) {
		this.type = type;
	}

	public Class<T> getType() {
		return type;
	}

	/**
	 * 创建一个新的对象, 无法创建时返回null
	 * @return
	 */
	public T newInstance() {
		// Needs an accessible no-argument constructor; any failure gives null instead of an
		// exception.
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 将Excel中的值放入新建的对象
	 * @param attrName 字段上 Excel 注解的 filedName, 没有设置时为null
	 * @param val 单元格的值
	 * @param nowObj 新建的对象
	 * @return 放入值之后的对象, 返回null时该值不写入
	 */
	public abstract T excelValue2Object(String attrName, Object val, T nowObj);

	/**
	 * 对象创建成功之后
	 * @param val 创建成功的对象
	 */
	public abstract void objectCreateSuccess(T val);
}

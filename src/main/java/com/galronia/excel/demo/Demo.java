/*
 * Reads goods rows from an Excel file into Goods objects and writes them back out to a second
 * file, timing both steps. It first registers the POI implementation with ExcelIOBuilder, then
 * builds two object creators that fill GoodsType and User instances from cell values. It passes
 * them to a ReadExcelConfig that maps "是"/"否" to booleans. After reading, it attaches a generated
 * user list to every Goods and writes the list with a WriteExcelConfig that drops two headers,
 * merges cells and maps the booleans back to "是"/"否".
 */
package com.galronia.excel.demo;

import com.galronia.excel.callback.ObjcetCreater;
import com.galronia.excel.io.API.POIExcelIO;
import com.galronia.excel.io.ExcelIO;
import com.galronia.excel.io.ExcelIOBuilder;
import com.galronia.excel.io.ReadExcelConfig;
import com.galronia.excel.io.WriteExcelConfig;
import com.zh.base.utils.ClassUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Demo {

	@SuppressWarnings({ "unchecked", "unused" })
	public static void main(String[] args) {
		//POI方式的实现
		ExcelIOBuilder.initApi(new POIExcelIO());
		try {
			//POI方式的实现
			ExcelIOBuilder.initApi(new POIExcelIO());
			//创建类型为GoodsType的对象创建器
			ObjcetCreater<GoodsType> creater = new ObjcetCreater<GoodsType>(GoodsType.class) {
				// Finds the declared field named attrName and its setter by type, converts val to
				// that field's type by name, and invokes the setter; any reflection or conversion
				// failure is printed, and nowObj is still returned.
				@Override
				public GoodsType excelValue2Object(String attrName, Object val, GoodsType nowObj) {
					if(nowObj == null)
						return null;
					if(attrName == null)
						return null;
					try {
						//为nowObj对象的attrName属性插入值
						Field attribute = nowObj.getClass().getDeclaredField(attrName);
						//获取set方法
						Method method = nowObj.getClass().getMethod(ClassUtil.getGetOrSetMethodByAttribute("set", attrName), attribute.getType());
						//调用set
						method.invoke(nowObj, ClassUtil.String2ObjectByType(val, attribute.getType().getName()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return nowObj;
				}

				@Override
				public void objectCreateSuccess(GoodsType val) {
					//当建立成功之后
					val.setName("111");
				}
			};
			ObjcetCreater<User> creater2 = new ObjcetCreater<User>(User.class) {
				// Ignores attrName and val, so every cell handled here sets the id to 2 on the
				// same object.
				@Override
				public User excelValue2Object(String attrName, Object val, User nowObj) {
					nowObj.setId(2);
					return nowObj;
				}
				
				@Override
				public void objectCreateSuccess(User val) {
					val.setName("123");
				}
			};
			// The empty override makes columns whose header matches no field be skipped silently.
			ReadExcelConfig<Goods> readExcelConfig = new ReadExcelConfig<Goods>(creater, creater2) {
				@Override
				public void headerNotFound(String header, Object val, Goods nowObj) {
					//找不到对应字段的列头不做处理
				}
			};
			long time = System.currentTimeMillis();
			//将读取到的"是"/"否"转换为布尔值
			readExcelConfig.changeValue("isValid", "是", true);
			readExcelConfig.changeValue("isValid", "否", false);
			//读取excel
			List<Goods> goods = ExcelIO.read(new FileInputStream("excel/goods.xls"), Goods.class, readExcelConfig);
			//读取出来之后
			System.out.println(goods.get(goods.size() - 1).isValid());
			//读取的速度
			long time2 = System.currentTimeMillis();
			System.err.println("读取速度:"+(time2 - time) + "ms");
			
			
			
			//生成User List
			List<User> users = new ArrayList<User>();
			for (int j = 0; j < 10; j++) {
				User user = new User();
				user.setId(-j);
				user.setName("张三"+j);
				user.setNumber(j);
				users.add(user);
			}
			// Every Goods receives the same list instance, so changing it in place would change
			// them all.
			for(Goods goods2 : goods) {
				goods2.setUsers(users);
			}
			Goods g = goods.get(10);
			// The copy lets goods 10 get an extra user without altering the shared list; get(10)
			// needs at least eleven rows read.
			List<User> u = new ArrayList<User>(g.getUsers());
			User user = new User();
			user.setId(-11);
			user.setName("李四999");
			user.setNumber(999);
			u.add(user);
			g.setUsers(u);
			time2 = System.currentTimeMillis();
			WriteExcelConfig config = new WriteExcelConfig();
			//编号和条码不导出出来
			config.setFilter("编号","条码");
			//设置合并单元格
			config.addMerge(0, 0, 1, 0);
			config.addMerge(0, 4, 6, 2);
			// The reverse of the read mapping, turning booleans back into the cell text when
			// writing.
			config.changeValue("isValid", true, "是");
			config.changeValue("isValid", false, "否");
			ExcelIO.write(new FileOutputStream(new File("excel/test.xls")), goods, config);
			long time3 = System.currentTimeMillis();
			System.err.println("写入速度:"+(time3 - time2) + "ms");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

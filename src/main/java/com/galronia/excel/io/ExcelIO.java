/*
 * Offers static entry points for turning object lists into Excel and back, handing the sheet work
 * to the ExcelApi returned by ExcelIOBuilder.getApi. read prepares a ReadExcelConfig with the
 * target type, lets the API feed it cells, then collects its objects. write flattens each object
 * into one or more maps keyed by field name and passes them to the API with a Header for each
 * column. toHTML uses POI directly. The package-level helpers for field order, header names, list
 * element types and setting values are shared with ReadExcelConfig.
 */
package com.galronia.excel.io;

import com.galronia.excel.annotation.Excel;
import com.taldatec.creator.Header;
import com.zh.base.utils.ClassUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hssf.converter.ExcelToHtmlConverter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.w3c.dom.Document;

/**
 * Excel的导入导出, 通过 ExcelIOBuilder 设置的 ExcelApi 读写
 * @class ExcelIO
 */
public class ExcelIO {
	private ExcelIO(){}

	/**
	 * 读取Excel, 第一行为列头, 之后的每一行数据生成一个type的对象
	 * @param in 输入流
	 * @param type 对象类型
	 * @param config 读取的配置
	 * @return 读取到的对象
	 * @throws Exception
	 */
	public static <T> List<T> read(InputStream in, Class<T> type, ReadExcelConfig<T> config) throws Exception {
		// setType must come first: it builds the header-to-field map and drops results left by an
		// earlier read with the same config.
		config.setType(type);
		ExcelIOBuilder.getApi().read(in, config);
		// getList flushes the pending last row; reading the list any other way would miss it.
		return config.getList();
	}

	/**
	 * 导出Excel: 列头为字段的 Excel 注解(按index排序), 列表字段的每个元素占一行
	 * @param out 输出流
	 * @param list 导出的对象
	 * @param config 导出的配置
	 * @throws Exception
	 */
	public static <T> void write(OutputStream out, List<T> list, WriteExcelConfig config) throws Exception {
		List<Header> headers = new ArrayList<Header>();
		List<Map<?, ?>> casts = new ArrayList<Map<?, ?>>();
		// Columns come from the first element's runtime class, so an empty list produces a header
		// row with no columns.
		List<Field> fields = list.isEmpty() ? new ArrayList<Field>() : getFields(list.get(0).getClass());
		for (Field field : fields) {
			// Every non-static field becomes a column, annotated or not.
			headers.add(new Header(field.getName(), getHeaderName(field), field.getType()));
		}
		for (T obj : list) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			// Row 0 always exists and holds the scalar fields; list fields add rows as needed.
			rows.add(new HashMap<String, Object>());
			for (Field field : fields) {
				Object value = ClassUtil.getValueByField(obj, field, field.getType());
				if (value instanceof Collection) {
					int i = 0;
					for (Object item : (Collection<?>) value) {
						// A list spills into further maps. With three users, element 0 shares row
						// 0 and elements 1 and 2 open rows 1 and 2, whose scalar columns stay
						// empty. Two list fields fill the same extra rows side by side.
						if (i == rows.size())
							rows.add(new HashMap<String, Object>());
						rows.get(i++).put(field.getName(), toCellValue(field, item, config));
					}
				} else {
					// Scalar values, including nulls replaced by valueIsNull, go only into the
					// first map.
					rows.get(0).put(field.getName(), toCellValue(field, value, config));
				}
			}
			// An object's rows are appended together, so its continuation rows follow it directly.
			casts.addAll(rows);
		}
		ExcelIOBuilder.getApi().write(out, headers, casts, config);
	}

	/**
	 * Excel(.xls, .xlsx)转换为HTML, 不需要设置 ExcelApi; .xlsx 的单元格按显示文本转入 .xls 后转换
	 * @param xls Excel文件路径
	 * @param html 生成的HTML文件路径
	 * @throws Exception
	 */
	public static void toHTML(String xls, String html) throws Exception {
		Workbook workbook;
		// The input is closed once the workbook is loaded, whether or not loading succeeds.
		InputStream in = new FileInputStream(xls);
		try {
			workbook = WorkbookFactory.create(in);
		} finally {
			in.close();
		}
		ExcelToHtmlConverter converter = new ExcelToHtmlConverter(
				DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		// processWorkbook takes an HSSFWorkbook, so other formats such as .xlsx are first copied
		// through toHSSF.
		converter.processWorkbook(workbook instanceof HSSFWorkbook ? (HSSFWorkbook) workbook : toHSSF(workbook));
		Document document = converter.getDocument();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.METHOD, "html");
		OutputStream out = new FileOutputStream(html);
		try {
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} finally {
			out.close();
		}
	}

	/**
	 * Copies sheet names, cell positions, displayed text and merged regions only; styles, formulas
	 * and numeric types are lost, and every copied cell holds a string.
	 */
	private static HSSFWorkbook toHSSF(Workbook workbook) {
		HSSFWorkbook hssf = new HSSFWorkbook();
		DataFormatter formatter = new DataFormatter();
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			Sheet sheet = workbook.getSheetAt(i);
			Sheet copy = hssf.createSheet(sheet.getSheetName());
			for (Row row : sheet) {
				Row r = copy.createRow(row.getRowNum());
				for (Cell cell : row)
					r.createCell(cell.getColumnIndex()).setCellValue(formatter.formatCellValue(cell));
			}
			for (int m = 0; m < sheet.getNumMergedRegions(); m++)
				copy.addMergedRegion(sheet.getMergedRegion(m));
		}
		return hssf;
	}

	private static Object toCellValue(Field field, Object value, WriteExcelConfig config) {
		// A null goes to valueIsNull with the field's declared type; for a list field that is the
		// collection class, not the element type.
		if (value == null)
			return config.valueIsNull(field.getName(), field.getType());
		// Values whose class ClassUtil counts as a base class pass through unchanged. Anything
		// else, such as a GoodsType, goes to typeIsCustom with the field's @Excel annotation.
		if (ClassUtil.isBaseClass(value.getClass()))
			return value;
		return config.typeIsCustom(field.getName(), value, field.getAnnotation(Excel.class));
	}

	/**
	 * 类(含父类)中非static的字段, 按 Excel 注解的index排序
	 */
	static List<Field> getFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		// Walks up the superclass chain and stops at Object, so inherited fields are collected
		// too.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()))
					fields.add(field);
			}
		}
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field f1, Field f2) {
				// Unannotated fields get Integer.MAX_VALUE and sort after annotated ones.
				// Integer.compare avoids the overflow that subtraction would hit with that value.
				// Collections.sort is stable, so ties keep their collected order.
				return Integer.compare(getIndex(f1), getIndex(f2));
			}
		});
		return fields;
	}

	private static int getIndex(Field field) {
		Excel excel = field.getAnnotation(Excel.class);
		return excel == null ? Integer.MAX_VALUE : excel.index();
	}

	/**
	 * 字段的列头: Excel 注解的headerName, 默认为字段名
	 */
	static String getHeaderName(Field field) {
		Excel excel = field.getAnnotation(Excel.class);
		// An @Excel with an empty headerName also falls back to the field name.
		return excel == null || excel.headerName().length() == 0 ? field.getName() : excel.headerName();
	}

	/**
	 * 列表字段的元素类型
	 */
	static Class<?> getListType(Field field) {
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			// Only the first type argument is checked. A raw List, a wildcard or a type variable
			// yields Object.class.
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof Class)
				return (Class<?>) arg;
		}
		return Object.class;
	}

	/**
	 * 通过set方法设置字段的值, 没有set方法时直接设置
	 */
	static void setValue(Object obj, Field field, Object value) throws Exception {
		// Uses the setter ClassUtil finds for the field; without one, the field is written
		// directly after setAccessible, which also reaches private fields.
		Method method = ClassUtil.getSetMethodByField(obj.getClass(), field, field.getType());
		if (method != null) {
			method.invoke(obj, value);
		} else {
			field.setAccessible(true);
			field.set(obj, value);
		}
	}

	/**
	 * 向列表字段加入一个元素, 列表为null时新建
	 */
	@SuppressWarnings("unchecked")
	static void addListValue(Object obj, Field field, Object value) throws Exception {
		// The field's own collection is changed in place. When it is null, a new ArrayList is
		// stored first, so the field's type must accept an ArrayList.
		Collection<Object> values = (Collection<Object>) ClassUtil.getValueByField(obj, field, field.getType());
		if (values == null) {
			values = new ArrayList<Object>();
			setValue(obj, field, values);
		}
		values.add(value);
	}
}

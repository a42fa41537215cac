/*
 * Implements ExcelApi with Apache POI. read opens the first sheet, takes its first row as headers
 * and passes each later cell to the config row by row as text from getValue. write builds an .xls
 * workbook with a header row of unfiltered headers and one row per map, converts values through
 * the config, applies its merges and writes to the stream. Both report each cell through before,
 * then success or exception, so the config can track its position.
 */
package com.galronia.excel.io.API;

import com.galronia.excel.io.ExcelApi;
import com.galronia.excel.io.ExcelIOConfig;
import com.galronia.excel.io.WriteExcelConfig;
import com.taldatec.creator.Header;
import com.zh.base.utils.DateTimeUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * ExcelApi 的POI实现: 读取 .xls/.xlsx 的第一个工作表, 导出为 .xls
 * @class POIExcelIO
 */
public class POIExcelIO implements ExcelApi {
	/**
	 * The same pattern formats dates read as text and styles date cells on write.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 第一行为列头; 之后的每个单元格依次通知 config.before(行, 列) 和 config.success(列头, 值), 空单元格的值为null
	 */
	@Override
	public void read(InputStream is, ExcelIOConfig config) throws Exception {
		Workbook workbook = WorkbookFactory.create(is);
		Sheet sheet = workbook.getSheetAt(0);
		Row headerRow = sheet.getRow(sheet.getFirstRowNum());
		if (headerRow == null)
			return;
		List<String> headers = new ArrayList<String>();
		// getLastCellNum is one past the last cell, so every header column is visited. Blank
		// headers become empty strings so column positions stay aligned.
		for (int c = 0; c < headerRow.getLastCellNum(); c++) {
			String header = getValue(headerRow.getCell(c));
			headers.add(header == null ? "" : header.trim());
		}
		// Data starts right after the header row and includes the last row. Missing rows are
		// skipped without any before call.
		for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
			Row row = sheet.getRow(r);
			if (row == null)
				continue;
			// Only columns that have a header are read; cells to the right of the last header are
			// ignored.
			for (int c = 0; c < headers.size(); c++) {
				config.before(r, c);
				String value = null;
				try {
					// A failure in getValue or in success goes to exception, with value still null
					// if the conversion itself failed, and reading moves on to the next cell.
					value = getValue(row.getCell(c));
					config.success(headers.get(c), value);
				} catch (Exception e) {
					config.exception(value, e);
				}
			}
		}
	}

	@Override
	public void write(OutputStream os, List<Header> headers, List<Map<?, ?>> casts) throws Exception {
		write(os, headers, casts, new WriteExcelConfig());
	}

	/**
	 * 第一行写列头(去掉config中过滤的列头), 之后每个Map一行, 值按字段经 config.changeValue 转换
	 */
	@Override
	public void write(OutputStream os, List<Header> headers, List<Map<?, ?>> casts, WriteExcelConfig writeExcelConfig) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		List<Header> shows = new ArrayList<Header>();
		for (Header header : headers) {
			// Filtering matches the header text, not the field name.
			if (!writeExcelConfig.getFilter().contains(header.getHeader()))
				shows.add(header);
		}
		Row headerRow = sheet.createRow(0);
		for (int c = 0; c < shows.size(); c++) {
			headerRow.createCell(c).setCellValue(shows.get(c).getHeader());
		}
		CellStyle dateStyle = workbook.createCellStyle();
		// One date style is created here and shared by every date cell.
		dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat(DATE_FORMAT));
		for (int r = 0; r < casts.size(); r++) {
			// Entry r of casts goes to sheet row r + 1, below the header, and before receives that
			// same row index.
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < shows.size(); c++) {
				writeExcelConfig.before(r + 1, c);
				String field = shows.get(c).getField();
				// The value is looked up by the header's field name and passed through the
				// config's change map before it is written.
				Object value = writeExcelConfig.getChangeValue(field, casts.get(r).get(field));
				try {
					setValue(row.createCell(c), value, dateStyle);
					writeExcelConfig.success(field, value);
				} catch (Exception e) {
					writeExcelConfig.exception(value == null ? null : value.toString(), e);
				}
			}
		}
		for (int[] merge : writeExcelConfig.getMerges()) {
			// Each merge is {first row, first column, extra rows, extra columns}. For example, {1,
			// 0, 2, 0} merges rows 1 to 3 of column 0.
			sheet.addMergedRegion(new CellRangeAddress(merge[0], merge[0] + merge[2], merge[1], merge[1] + merge[3]));
		}
		// The stream is not closed here; the caller keeps it.
		workbook.write(os);
	}

	private static void setValue(Cell cell, Object value, CellStyle dateStyle) {
		// A null value leaves the cell created but empty.
		if (value == null)
			return;
		if (value instanceof Number) {
			// Every Number is stored as a double.
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			cell.setCellValue((Boolean) value);
		} else if (value instanceof Date) {
			cell.setCellValue((Date) value);
			cell.setCellStyle(dateStyle);
		} else {
			cell.setCellValue(value.toString());
		}
	}

	/**
	 * 单元格的文字: 整数不带小数点, 日期按 yyyy-MM-dd HH:mm:ss, 公式取计算结果, 空单元格为null
	 */
	private static String getValue(Cell cell) {
		if (cell == null)
			return null;
		int type = cell.getCellType();
		// For a formula, the type of its cached result decides how the cell is read, so the last
		// computed value is returned without re-evaluating.
		if (type == Cell.CELL_TYPE_FORMULA)
			type = cell.getCachedFormulaResultType();
		switch (type) {
		case Cell.CELL_TYPE_STRING:
			return cell.getStringCellValue();
		case Cell.CELL_TYPE_NUMERIC:
			if (DateUtil.isCellDateFormatted(cell))
				return DateTimeUtils.format(cell.getDateCellValue(), DATE_FORMAT);
			// Going through BigDecimal drops trailing zeros, so 12.0 reads as 12. toPlainString
			// avoids exponent form: 1000.0 strips to 1E+3 and prints as 1000.
			return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		case Cell.CELL_TYPE_BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		// Blank, error and any other cell types read as null.
		default:
			return null;
		}
	}
}

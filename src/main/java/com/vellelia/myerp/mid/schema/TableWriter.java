package com.vellelia.myerp.mid.schema;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 保存、删除数据源表结构文件，格式与 TableReader 相同。
 */
public class TableWriter {

	public static void write(Table table) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("Table");
		root.addAttribute("Key", table.getKey());
		root.addAttribute("Name", nvl(table.getName()));
		for (Field field : table.getFieldList()) {
			Element e = root.addElement("Field");
			e.addAttribute("Key", field.getKey());
			e.addAttribute("Caption", nvl(field.getCaption()));
			e.addAttribute("DBColumnName", field.getDbColumnName());
			e.addAttribute("ColumnType", FieldType.toString(field.getColumnType()));
			e.addAttribute("Reserve0", nvl(field.getReserve0()));
			e.addAttribute("Reserve1", nvl(field.getReserve1()));
			e.addAttribute("DefaultValue", field.getDefaultValue() == null ? "" : field.getDefaultValue().toString());
			e.addAttribute("PrimaryKey", String.valueOf(field.isPrimaryKey()));
			e.addAttribute("NotNull", String.valueOf(field.isNotNull()));
		}
		for (Index index : table.getIndexList()) {
			Element e = root.addElement("Index");
			e.addAttribute("Name", index.getName());
			e.addAttribute("Unique", String.valueOf(index.isUnique()));
			for (String column : index.getFields()) {
				e.addElement("Column").setText(column);
			}
		}
		File file = TableReader.getSchemaFile(table.getKey());
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.flush();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Throwable e) {
			}
		}
	}

	public static void delete(String key) {
		File file = TableReader.getSchemaFile(key);
		if (file.exists()) {
			file.delete();
		}
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}

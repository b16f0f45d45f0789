package com.vellelia.myerp.mid.schema;

import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 读取数据源表结构文件 &lt;配置目录&gt;/Module/SCM/Schema/&lt;key&gt;.xml。
 */
public class TableReader {

	static File getSchemaDir() {
		String dir = SPM.getConfigPath("") + "/Module/SCM/Schema/";
		return new File(dir.replace('/', File.separatorChar));
	}

	static File getSchemaFile(String key) {
		return new File(getSchemaDir(), key + ".xml");
	}

	/**
	 * 按标识读取；文件不存在或读取失败时返回 null。
	 */
	public static Table read(String key) {
		return read(getSchemaFile(key));
	}

	/**
	 * 文件不存在或读取失败时返回 null。
	 */
	public static Table read(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			Document doc = new SAXReader().read(file);
			Element root = doc.getRootElement();
			Table table = new Table();
			String fileName = file.getName();
			table.setKey(root.attributeValue("Key", fileName.substring(0, fileName.length() - 4)));
			table.setName(root.attributeValue("Name", ""));
			for (Iterator<?> it = root.elementIterator("Field"); it.hasNext();) {
				Element e = (Element) it.next();
				Field field = new Field();
				field.setKey(e.attributeValue("Key"));
				field.setCaption(e.attributeValue("Caption", ""));
				field.setDbColumnName(e.attributeValue("DBColumnName", field.getKey()));
				field.setColumnType(FieldType.parseType(e.attributeValue("ColumnType")));
				field.setReserve0(e.attributeValue("Reserve0", ""));
				field.setReserve1(e.attributeValue("Reserve1", ""));
				field.setDefaultValue(e.attributeValue("DefaultValue", ""));
				field.setPrimaryKey(Boolean.parseBoolean(e.attributeValue("PrimaryKey")));
				field.setNotNull(Boolean.parseBoolean(e.attributeValue("NotNull")));
				table.add(field);
			}
			for (Iterator<?> it = root.elementIterator("Index"); it.hasNext();) {
				Element e = (Element) it.next();
				Index index = new Index();
				index.setName(e.attributeValue("Name"));
				index.setUnique(Boolean.parseBoolean(e.attributeValue("Unique")));
				for (Iterator<?> ci = e.elementIterator("Column"); ci.hasNext();) {
					index.getFields().add(((Element) ci.next()).getTextTrim());
				}
				table.getIndexList().add(index);
			}
			return table;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}

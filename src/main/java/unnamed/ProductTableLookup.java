/*
 * Maps a table name to the product key whose INI section lists it. The index is loaded once from a
 * verified file: the yigo.dog.file property, or productTableNames.ini under the server path. Each
 * section's tableNames value is split and lower-cased, so lookups ignore case.
 */
package unnamed;

import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 根据table名从缓存中查找所属产品
 * 
 */
public class ProductTableLookup {

	/**
	 * Stays null until the first valid lookup, then holds lower-case table names mapped to product
	 * keys.
	 */
	private static Map tableNameIndex;

	/**
	 * 返回指定的table名，属于什么产品；如果未在缓存中找到，返回null
	 */
	public static String findTableName(String tableName) {
		// Empty names and names containing a space, comma or parenthesis return null before any
		// file is read.
		if (tableName == null || tableName.length() == 0 || StringUtils.containsAny(tableName, " ,(")) {
			return null;
		}

		// The field is rechecked inside the lock so that only one thread builds the index.
		if (tableNameIndex == null) {
			synchronized (ProductTableLookup.class) {
				if (tableNameIndex == null) {
					// Built in a local map and assigned to the field only when complete, so other
					// threads never see it half-filled.
					Map tableNameIndex = new HashMap();
					
					String dogFile = System.getProperty("yigo.dog.file");
					if (StringUtil.isBlankOrNull(dogFile)) {
						dogFile = SharedBundle.getServerPath() + File.separator + "productTableNames.ini";
					}
					byte[] data = SignedFileReader.readVerifiedFile(new File(dogFile));
					IniReader file = new IniReader(data);
					Iterator iterator = file.keySet().iterator();
					String productKey;
					while (iterator.hasNext()) {
						productKey = (String) iterator.next();
						String t = file.getValue(productKey, "tableNames");
						// Each character of ", " is a separator and empty tokens are dropped, so
						// "A, B,C" yields A, B and C.
						String[] tables = StringUtils.split(t, ", ");

						for (int i = 0, length = tables.length; i < length; i++) {
							String table = tables[i];
							// A table listed under several sections maps to whichever section is
							// iterated last.
							tableNameIndex.put(table.toLowerCase(), productKey);
						}
					}
					
					ProductTableLookup.tableNameIndex = tableNameIndex;
				}
			}
		}

		String foundProductKey = (String) tableNameIndex.get(tableName.toLowerCase());

		return foundProductKey;
	}

}

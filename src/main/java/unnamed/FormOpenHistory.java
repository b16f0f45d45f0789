/*
 * Keeps a most-recent-first list of up to ten opened form names in a properties file under the
 * server path's WEB-INF/classes folder. The file is loaded once into a static cache on first use.
 * addRecent moves a name to the front, rewrites the keys RecentForm1 to RecentForm10 and saves the
 * file, and getRecent reads the keys back.
 */
package unnamed;

import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public final class FormOpenHistory {
	private static Properties cache;

	/**
	 * 增加一条最近使用记录
	 */
	public static void addRecent(String fileName) {
		Vector v = getRecent();
		for (Iterator iterator = v.iterator(); iterator.hasNext();) {
			String s = (String) iterator.next();
			if (s.equals(fileName)) {
				v.remove(s);
				break;
			}
		}
		// Example: [a, b, c] with addRecent("b") becomes [b, a, c]; with eleven names, the oldest
		// is dropped when the keys are rewritten.
		v.insertElementAt(fileName, 0);
		Properties pro = getCache();
		pro.clear();
		// 最多保存10个最近使用记录
		for (int i = 1; i <= Math.min(10, v.size()); i++) {
			pro.setProperty("RecentForm" + i, (String) v.get(i - 1));
		}

		try (FileOutputStream out = new FileOutputStream(getHistoryFile())) {
			pro.store(out, "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得所有最近使用文件
	 */
	public static Vector getRecent() {
		Vector v = new Vector();
		Properties pro = getCache();
		for (int i = 1; i <= 10; i++) {
			String s = pro.getProperty("RecentForm" + i);
			// Reading stops at the first missing key, so the numbering must have no gaps.
			if (s == null)
				break;
			v.add(s);
		}
		return v;
	}

	private static Properties getCache() {
		if (cache == null) {
			cache = new SortedProperties();
			File cacheFile = getHistoryFile();
			try {
				// A missing file is created empty; on an I/O error the stack trace is printed and
				// the cache keeps whatever was loaded.
				if (!cacheFile.exists())
					cacheFile.createNewFile();
				try (FileInputStream in = new FileInputStream(cacheFile)) {
					cache.load(in);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cache;
	}

	private static File getHistoryFile() {
		File file = new File(SPM.getServerPath() + File.separator + "WEB-INF"
				+ File.separator + "classes" + File.separator + "FormOpenHistory.properties");

		return file;
	}

}

package com.vellelia.myerp.tools.DBUpdate;

import java.io.File;
import java.net.URISyntaxException;

/**
 * The database update tool's application: knows the folder it runs from, where its
 * dbupdate.properties and scripts are looked up.
 */
public final class App {

	public static final App INSTANCE = new App();

	private App() {
	}

	/**
	 * The folder holding the jar (or class folder) this tool was loaded from, ending with a
	 * separator; the working directory when that location cannot be read.
	 */
	public String getCurrentPath() {
		File location = null;
		try {
			location = new File(App.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException | SecurityException | NullPointerException e) {
			location = null;
		}
		File dir;
		if (location == null) {
			dir = new File(System.getProperty("user.dir"));
		} else {
			dir = location.isFile() ? location.getParentFile() : location;
		}
		return dir.getAbsolutePath() + File.separator;
	}
}

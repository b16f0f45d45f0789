/*
 * Palette registry for a classic graph editor: the constructor registers one table of four tool
 * entries, each holding two integers, a caption and an icon loaded through the resource helper.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;

import java.io.IOException;

public final class ClassicGraphPalette extends TableRegistry {
	private static ClassicGraphPalette instance = null;

	/**
	 * Creates the shared palette on the first call and returns that same object afterwards.
	 */
	public static ClassicGraphPalette getInstance() {
		if (instance == null) {
			instance = new ClassicGraphPalette();
		}

		return instance;
	}

	public ClassicGraphPalette() {
		try {
			this.putTable("基础", new Object[][]{
				{Integer.valueOf(-1),
				 Integer.valueOf(-1),
				 "指针",
				 ResourceUtil.getImage("arrow.png")},
				{Integer.valueOf(1),
				 Integer.valueOf(0),
				 "连接",
				 ResourceUtil.getImage("transition_24.png")},
				{Integer.valueOf(0),
				 Integer.valueOf(17),
				 "包",
				 ResourceUtil.getImage("package_24.png")},
				{Integer.valueOf(0),
				 Integer.valueOf(36),
				 "文本框",
				 ResourceUtil.getImage("textarea_24.png")}});
		} catch (IOException e) {
			// The table array is built before putTable runs, so an icon that fails to load means
			// nothing is registered.
			e.printStackTrace();
		}
	}
}

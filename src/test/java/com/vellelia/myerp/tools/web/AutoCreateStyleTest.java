package com.vellelia.myerp.tools.web;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoCreateStyleTest {

	@Test
	void writesStyleAndCopiesIconIntoNewFolders(@TempDir Path dir) throws Exception {
		Path meta = dir.resolve("BillMeta.xml");
		Files.writeString(meta, "<PropertyBag><BillMetaData><BillMetaUIOptCollection>"
				+ "<BillMetaUIOpt Key=\"Save\" Icon=\"save\"/><BillMetaUIOpt Key=\"Save2\" Icon=\"save\"/>"
				+ "</BillMetaUIOptCollection></BillMetaData></PropertyBag>");
		Files.createDirectories(dir.resolve("Icon/sub"));
		Files.write(dir.resolve("Icon/sub/save.gif"), new byte[] { 'G', 'I', 'F' });

		List<String> list = AutoCreateStyle.getDiffList(AutoCreateStyle.getAllIconNames(meta.toString()));
		assertEquals(Arrays.asList("save"), list);
		File css = dir.resolve("web/css/MAP.ui.D.css").toFile();
		AutoCreateStyle.createStyleSheet(css.getPath(), list, "D");
		assertTrue(Files.readString(css.toPath()).contains("url('../img/D/save.png')"));
		HashMap<String, List<String>> map = AutoCreateStyle.putImageToHash(dir.resolve("Icon").toString());
		AutoCreateStyle.createImageFolder(dir.resolve("web/img/D").toString(), map, list);
		assertEquals(3, Files.size(dir.resolve("web/img/D/save.png")));
	}
}

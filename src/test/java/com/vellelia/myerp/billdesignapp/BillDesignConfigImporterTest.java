package com.vellelia.myerp.billdesignapp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config importer run as its command line runs it (configPath file): a bill file imported into a
 * copy of the shipped solution is listed in BillMeta.xml and gets its menu item in AllMenus.xml.
 */
class BillDesignConfigImporterTest {

	@Test
	void importsBillIntoSolutionCopy(@TempDir Path tmp) throws Exception {
		File config = tmp.resolve("config").toFile();
		FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/config"), config);
		String bill = new String(Files.readAllBytes(new File(config, "Module/SCM/Bill/Bill_SaleOrder.xml").toPath()),
				StandardCharsets.UTF_8).replace("Key=\"SaleOrder\"", "Key=\"SaleOrder2\"");
		File file = tmp.resolve("Bill_SaleOrder2.xml").toFile();
		Files.write(file.toPath(), bill.getBytes(StandardCharsets.UTF_8));

		BillDesignConfigImporter.main(new String[] { config.getPath(), file.getPath() });

		String meta = FileUtils.readFileToString(new File(config, "Module/SCM/Bill/BillMeta.xml"), "UTF-8");
		assertTrue(meta.contains("Key=\"SaleOrder2\""), meta);
		assertTrue(meta.contains("Key=\"SaleOrder\""), meta);
		assertTrue(new File(config, "Module/SCM/Bill/Bill_SaleOrder2.xml").exists());
		String menus = FileUtils.readFileToString(new File(config, "System/flash/AllMenus.xml"), "UTF-8");
		assertTrue(menus.contains("commandstring=\"SaleOrder2View\""), menus);
	}
}

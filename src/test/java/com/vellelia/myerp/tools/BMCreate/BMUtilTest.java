package com.vellelia.myerp.tools.BMCreate;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vellelia.myerp.mid.BillMidLib.BMEncDecTools;

class BMUtilTest {

	@Test
	void writesEncodedBmBesideTheShippedBills(@TempDir Path dir) throws Throwable {
		File bill = new File("src/main/webapp/WEB-INF/config/Module/SCM/Bill");
		for (File f : bill.listFiles()) {
			Files.copy(f.toPath(), dir.resolve(f.getName()));
		}
		new BMUtil(dir.toString()).run2();
		List<String> xml = Files.readAllLines(dir.resolve("Bill_SaleOrder.xml"), StandardCharsets.UTF_8);
		List<String> bm = Files.readAllLines(dir.resolve("bm").resolve("Bill_SaleOrder.bm"), StandardCharsets.UTF_8);
		assertEquals(xml.size(), bm.size());
		assertNotEquals(xml.get(1), bm.get(1));
		assertEquals(xml.get(1), BMEncDecTools.decryptXML(bm.get(1)));
	}
}

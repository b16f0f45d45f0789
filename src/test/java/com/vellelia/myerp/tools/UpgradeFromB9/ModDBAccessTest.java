package com.vellelia.myerp.tools.UpgradeFromB9;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModDBAccessTest {

	@Test
	void readsTheB9AccessFile(@TempDir Path dir) throws Exception {
		String mdb = dir.resolve("b9.mdb").toString();
		try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + mdb + ";newDatabaseVersion=V2000");
				Statement s = c.createStatement()) {
			s.execute("create table BaseInf (QY_Year varchar(10), QY_KJQ varchar(10), DQ_Year varchar(10), DQ_KJQ varchar(10))");
			s.execute("insert into BaseInf values ('2026','1','2026','3')");
			s.execute("create table bz (BZ_FHID varchar(10), bwb integer)");
			s.execute("insert into bz values ('RMB', 1)");
			s.execute("create table czy (CZY_CodeID varchar(20), Name varchar(40), Name1 varchar(40))");
			s.execute("insert into czy values ('*','系统',null)");
			s.execute("insert into czy values ('OP1','张三',null)");
		}
		modDBAccess.init(mdb, "MYERP", 999);
		assertEquals(2026, modDBAccess.getStartYear());
		assertEquals(3, modDBAccess.getCurrentPeriod());
		assertEquals("RMB", modDBAccess.getCurrency());
		ResultSet rst = modDBAccess.getAccessConnection("select * from czy where trim(CZY_CodeID)<>'*'");
		assertTrue(rst.next());
		assertEquals("张三", modDBAccess.tostring(rst.getString("Name")));
		assertEquals("", modDBAccess.tostring(rst.getString("Name1")));
		assertFalse(rst.next());
		assertTrue(rst.previous()); // the voucher import steps back over the row its emptiness test read
		modDBAccess.Close();
	}
}

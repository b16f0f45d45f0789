package com.vellelia.myerp.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.mid.db.DBMaintainer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.DbTransaction;

/** The MySQL DDL that DBCreator writes for bill fields, run on the MariaDB of .ci/db.sh. */
class DBCreatorTest {

	private Connection conn;
	private MySQLDBManager dbm;

	@BeforeEach
	void setUp() throws Throwable {
		conn = DriverManager.getConnection(SharedBundle.getProperties("server.db.MYERP.url", false),
				SharedBundle.getProperties("server.db.MYERP.user", false),
				SharedBundle.getProperties("server.db.MYERP.pass", false));
		DbTransaction tx = new DbTransaction(null);
		tx.setConnection(conn);
		dbm = new MySQLDBManager(tx);
		dbm.setDBMaintainer(new DBMaintainer());
		conn.createStatement().executeUpdate("drop table if exists T_TEST_DDL");
	}

	@AfterEach
	void tearDown() throws Exception {
		conn.createStatement().executeUpdate("drop table if exists T_TEST_DDL");
		conn.close();
	}

	private static BillMetaField field(String column, EBillFieldType type) {
		BillMetaField f = new BillMetaField();
		f.Key = column;
		f.DBColumnName = column;
		f.FieldType = type;
		return f;
	}

	/**
	 * A table from bill fields: column types, the defaults a row gets when only its ID is given,
	 * one column per name whatever its case, no column for material extension properties; then
	 * missing fields added by one ALTER TABLE, which the field check then finds.
	 */
	@Test
	void createsTableFromBillFieldsAndAddsMissingColumns() throws Throwable {
		BillMetaFieldCollection fields = new BillMetaFieldCollection();
		fields.Add(field("ID", EBillFieldType.ebftInt));
		BillMetaField code = field("Code", EBillFieldType.ebftVarchar);
		code.CharLen = 20;
		fields.Add(code);
		BillMetaField sameColumn = field("CODE", EBillFieldType.ebftVarchar);
		sameColumn.Key = "Code2";
		fields.Add(sameColumn);
		fields.Add(field("Name", EBillFieldType.ebftVarchar));
		BillMetaField qty = field("Qty", EBillFieldType.ebftDecimal);
		qty.DecPrecision = 16;
		qty.DecScale = 4;
		fields.Add(qty);
		fields.Add(field("MaterialID", EBillFieldType.ebftItemID));
		fields.Add(field("BillDate", EBillFieldType.ebftDate));
		BillMetaField memo = field("Memo", EBillFieldType.ebftVarchar);
		memo.HasDefaultValue = true;
		memo.DefaultValue = "x";
		fields.Add(memo);
		BillMetaField stamp = field("Stamp", EBillFieldType.ebftTimeStamp);
		stamp.HasDefaultValue = true;
		stamp.DefaultValue = "2020-01-02 03:04:05";
		fields.Add(stamp);
		fields.Add(field("Colour", EBillFieldType.ebftMtlExProp));

		String sql = DBCreator.GenerateCreateTableSQL(dbm, fields, "T_TEST_DDL");
		dbm.executeUpdate(sql);
		assertTrue(dbm.isExistTable("T_TEST_DDL"));
		conn.createStatement().executeUpdate("insert into T_TEST_DDL (ID) values (1)");
		ResultSet rs = conn.createStatement().executeQuery("select * from T_TEST_DDL");
		ResultSetMetaData md = rs.getMetaData();
		assertEquals(8, md.getColumnCount());
		assertEquals(20, md.getPrecision(2));
		assertEquals(255, md.getPrecision(3));
		assertEquals(4, md.getScale(4));
		assertTrue(rs.next());
		assertEquals("", rs.getString("Code"));
		assertEquals(0, rs.getBigDecimal("Qty").signum());
		assertEquals(-1, rs.getInt("MaterialID"));
		assertEquals(null, rs.getObject("BillDate"));
		assertEquals("x", rs.getString("Memo"));
		assertEquals("2020-01-02 03:04:05", rs.getString("Stamp"));

		String add = DBCreator.genAddColumnSQL(dbm, field("Price", EBillFieldType.ebftPrice), "");
		add = DBCreator.genAddColumnSQL(dbm, field("Remark", EBillFieldType.ebftVarchar), add);
		dbm.alterTable("T_TEST_DDL", add);
		assertTrue(dbm.isExistField("T_TEST_DDL", "Price"));
		assertTrue(dbm.isExistField("T_TEST_DDL", "remark"));
		assertFalse(dbm.isExistField("T_TEST_DDL", "Colour"));
	}

	/** An index name taken by an existing index gets a counter: EAP_T_TEST__IDX, then EAP_T_TEST_0_IDX, ... */
	@Test
	void indexNameAvoidsExistingIndexes() throws Throwable {
		conn.createStatement().executeUpdate("create table T_TEST_DDL (PeriodSum_ID int, B int)");
		String first = DBCreator.getIndexName(dbm, "T_TEST_DDL");
		assertEquals("EAP_T_TEST__IDX", first);
		conn.createStatement().executeUpdate("create unique index " + first + " on T_TEST_DDL(PeriodSum_ID)");
		String second = DBCreator.getIndexName(dbm, "T_TEST_DDL");
		assertEquals("EAP_T_TEST_0_IDX", second);
		conn.createStatement().executeUpdate("create index " + second + " on T_TEST_DDL(B)");
		assertEquals("EAP_T_TEST_1_IDX", DBCreator.getIndexName(dbm, "T_TEST_DDL"));
	}
}

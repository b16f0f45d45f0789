package com.vellelia.myerp.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.db.DBMaintainer;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.DbTransaction;

/**
 * The changes made in a row set reach the MariaDB table of .ci/db.sh through the SQL that
 * MySQLDBManager generates and the DBCommands queue that runs it.
 */
class DBManagerSQLTest {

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
		conn.createStatement().executeUpdate("drop table if exists T_TEST_ROWS");
		conn.createStatement().executeUpdate("create table T_TEST_ROWS (ID int primary key, Name varchar(40) not null default '', "
				+ "Amt decimal(10,2), D datetime)");
		conn.createStatement().executeUpdate("insert into T_TEST_ROWS values (1,'a',1.50,null),(2,'b',2,null),(3,'c',3,null)");
	}

	@AfterEach
	void tearDown() throws Exception {
		conn.createStatement().executeUpdate("drop table if exists T_TEST_ROWS");
		conn.close();
	}

	private List<String> rows() throws Exception {
		List<String> result = new ArrayList<>();
		ResultSet rs = conn.createStatement().executeQuery("select ID, Name, Amt, D from T_TEST_ROWS order by ID");
		while (rs.next()) {
			result.add(rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getBigDecimal(3) + "|" + rs.getString(4));
		}
		return result;
	}

	private void insert(BKRowSet rs, int id, String name, String amt, String date) throws Throwable {
		rs.bkInsertRow();
		rs.bkUpdateInt("ID", id);
		rs.bkUpdateString("Name", name);
		rs.bkUpdateObject("Amt", amt == null ? null : new BigDecimal(amt));
		rs.bkUpdateObject("D", date);
	}

	/** genSQLs: deletes by key in one "in" list, updates and inserts as prepared templates, inserts batched in one. */
	@Test
	void genSQLsWritesInsertsUpdatesAndDeletesOfARowSet() throws Throwable {
		BKRowSet rs = dbm.getResultSet("select ID, Name, Amt, D from T_TEST_ROWS order by ID");
		rs.bkAbsolute(1);
		rs.bkUpdateString("Name", "a2");
		rs.bkAbsolute(2);
		rs.bkDeleteRow();
		rs.bkAbsolute(2);
		rs.bkDeleteRow();
		insert(rs, 4, "d", "4.25", "2024-02-29 10:11:12");
		insert(rs, 5, "e", null, "");

		DBCommands compiler = new DBCommands(dbm);
		dbm.genSQLs(rs, "T_TEST_ROWS", compiler, false, true, false, false, "ID");
		assertEquals(1, compiler.size(), "both deleted keys in one delete");
		int templates = 0;
		for (java.util.Iterator it = compiler.iteratorPrepare(); it.hasNext(); it.next()) {
			templates++;
		}
		assertEquals(2, templates, "one update and one insert template holding both new rows");
		compiler.executeUpdate();

		assertEquals(List.of("1|a2|1.50|null", "4|d|4.25|2024-02-29 10:11:12", "5|e|null|null"), rows());
	}

	/** buildUpdateSQL: a lock key that is also a key column leaves the next column in SET. */
	@Test
	void buildUpdateSQLKeepsTheColumnAfterALockKeyThatIsAKey() throws Throwable {
		BKRowSet rs = dbm.getResultSet("select ID, Name, Amt, D from T_TEST_ROWS order by ID");
		rs.bkAbsolute(1);
		rs.bkUpdateString("Name", "a2");
		conn.createStatement().executeUpdate(dbm.buildUpdateSQL(rs, "T_TEST_ROWS", new String[] { "ID" }, "ID", null));
		assertEquals("1|a2|1.50|null", rows().get(0));
	}

	/** A BIGINT value beyond the int range is written whole by the prepared update. */
	@Test
	void genSQLsWritesBigintBeyondIntRange() throws Throwable {
		conn.createStatement().executeUpdate("alter table T_TEST_ROWS add Big bigint");
		BKRowSet rs = dbm.getResultSet("select ID, Big from T_TEST_ROWS order by ID");
		rs.bkAbsolute(1);
		rs.bkUpdateObject("Big", 5000000000L);
		DBCommands compiler = new DBCommands(dbm);
		dbm.genSQLs(rs, "T_TEST_ROWS", compiler, false, true, false, false, "ID");
		compiler.executeUpdate();
		ResultSet r = conn.createStatement().executeQuery("select Big from T_TEST_ROWS where ID=1");
		r.next();
		assertEquals(5000000000L, r.getLong(1));
	}

	/**
	 * genSQLsEx: updates as plain SQL with the MySQL quoting of ' and \, deletes by the key field;
	 * executeUpdate(true) fails when a statement changes no row, and a statement the database
	 * rejects fails the queue.
	 */
	@Test
	void genSQLsExWritesQuotedPlainSQLAndFailedStatementsFailTheQueue() throws Throwable {
		BKRowSet rs = dbm.getResultSet("select ID, Name, Amt, D from T_TEST_ROWS order by ID");
		rs.bkAbsolute(1);
		rs.bkUpdateString("Name", "O'Brien\\x");
		rs.bkUpdateObject("D", "2023-01-02 03:04:05");
		rs.bkAbsolute(3);
		rs.bkDeleteRow();
		insert(rs, 6, "f", "6", null);

		DBCommands compiler = new DBCommands(dbm);
		dbm.genSQLsEx(rs, "T_TEST_ROWS", new String[] { "ID" }, 1, compiler, false);
		compiler.executeUpdate(true);
		assertEquals(List.of("1|O'Brien\\x|1.50|2023-01-02 03:04:05", "2|b|2.00|null", "6|f|6.00|null"), rows());

		compiler.add("update T_TEST_ROWS set Name='z' where ID=99");
		assertThrows(RuntimeException.class, () -> compiler.executeUpdate(true));

		compiler.clear();
		compiler.add("insert into T_TEST_ROWS (ID, Name) values (2, 'duplicate')");
		assertThrows(Throwable.class, () -> compiler.executeUpdate());
	}
}

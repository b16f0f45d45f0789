package com.vellelia.myerp.common.rowset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Navigation, filtering and row flags of a row set built in memory, through BKRowSet and the
 * BKRowSetImpl behind it.
 */
class BKRowSetImplTest {

	private BKRowSet rst;

	@BeforeEach
	void setUp() throws Throwable {
		rst = new BKRowSet();
		rst.addRowSetColumn(new BKRowSetColumnProp[] { new BKRowSetColumnProp("ID", Types.INTEGER, 1),
				new BKRowSetColumnProp("Name", Types.VARCHAR, 1) });
		addRow(1, "a");
		addRow(2, "b");
		addRow(3, "c");
		rst.bkUpdateBatch();
	}

	private void addRow(int id, String name) throws Throwable {
		rst.bkInsertRow();
		rst.bkUpdateInt("ID", id);
		rst.bkUpdateString("Name", name);
	}

	private List<Integer> ids() throws Throwable {
		List<Integer> result = new ArrayList<>();
		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			result.add(rst.bkGetInt("ID"));
		}
		return result;
	}

	@Test
	void navigatesForwardBackwardAndByPosition() throws Throwable {
		assertEquals(3, rst.bkSize());
		assertTrue(rst.bkFirst());
		assertEquals(1, rst.bkGetInt("ID"));
		assertTrue(rst.bkIsFirst());
		assertTrue(rst.bkNext());
		assertEquals("b", rst.bkGetString("Name"));
		assertTrue(rst.bkLast());
		assertEquals(3, rst.bkGetInt(1));
		assertTrue(rst.bkIsLast());
		assertFalse(rst.bkNext());
		assertTrue(rst.bkIsAfterLast());
		assertTrue(rst.bkPrevious());
		assertEquals(3, rst.bkGetInt("ID"));
		assertTrue(rst.bkAbsolute(2));
		assertEquals("b", rst.bkGetString(2));
		assertEquals(List.of(1, 2, 3), ids());
	}

	@Test
	void readsColumnsByNameIgnoringCaseAndByIndex() throws Throwable {
		rst.bkFirst();
		assertEquals(1, rst.bkGetInt("id"));
		assertEquals("a", rst.bkGetString("NAME"));
		assertEquals(2, rst.getColumnCount());
		assertEquals("Name", rst.getColumnName(2));
		assertTrue(rst.existColumn("name"));
		assertFalse(rst.existColumn("Missing"));
	}

	/** Expression filters go through unnamed.QueryParser; AND binds tighter than OR. */
	@Test
	void expressionFilterKeepsMatchingRows() throws Throwable {
		rst.setFilter("ID>1 and (Name='b' or Name='c')");
		assertEquals(List.of(2, 3), ids());
		rst.setFilter("Name='a' or Name='b' and ID>=3");
		assertEquals(List.of(1), ids());
		rst.setFilter("Name<>'b'");
		assertEquals(List.of(1, 3), ids());
	}

	/** A quote inside a filter literal is written twice, as MenuNameUniqueCheckFunction escapes it. */
	@Test
	void doubledQuoteInAFilterLiteralMatchesOneQuote() throws Throwable {
		addRow(4, "it's");
		addRow(5, "its");
		rst.bkUpdateBatch();
		rst.setFilter("Name='it''s'");
		assertEquals(List.of(4), ids());
	}

	@Test
	void sortPutsANullStringFirst() throws Throwable {
		rst.bkAbsolute(2);
		rst.bkUpdateString("Name", null);
		rst.bkSort("Name");
		assertEquals(List.of(2, 1, 3), ids());
	}

	/** The pending-records filter reads the row flags instead of parsing an expression. */
	@Test
	void pendingRecordsFilterShowsOnlyChangedRowsUntilCleared() throws Throwable {
		rst.bkAbsolute(2);
		rst.bkUpdateString("Name", "x");
		rst.setFilter("AdFilterPendingRecords");
		assertEquals(1, rst.bkSize());
		assertTrue(rst.bkFirst());
		assertEquals("x", rst.bkGetString("Name"));
		assertEquals(List.of(2), ids());

		rst.setFilter(null);
		assertEquals(3, rst.bkSize());
		assertEquals(List.of(1, 2, 3), ids());
	}

	@Test
	void deletedRowIsHiddenUnlessDeletedRowsAreShown() throws Throwable {
		rst.bkAbsolute(2);
		rst.bkDeleteRow();
		assertEquals(List.of(1, 3), ids());
		assertEquals(1, rst.getBookmarksDeleteDB().size());

		rst.bkSetShowDeleted(true);
		assertEquals(3, rst.bkSize());

		rst.bkSetShowDeleted(false);
		rst.bkCancelBatch();
		assertEquals(List.of(1, 2, 3), ids());
	}

	@Test
	void updateMarksRowAndKeepsOriginalValue() throws Throwable {
		rst.bkFirst();
		assertFalse(rst.hasChangedRow());
		rst.bkUpdateString("Name", "x");
		assertTrue(rst.rowUpdated());
		assertTrue(rst.hasChangedRow());
		assertEquals("x", rst.bkGetString("Name"));
		assertEquals("a", rst.bkGetOriginalValue("Name"));

		rst.bkUpdateBatch();
		rst.bkFirst();
		assertFalse(rst.hasChangedRow());
		assertEquals("x", rst.bkGetOriginalValue("Name"));
	}

	@Test
	void columnNamedByAnAliasKeepsItThroughTheWire() throws Throwable {
		// MariaDB names "Name as SubName" Name and labels it SubName
		((javax.sql.RowSetMetaData) rst.getMetaData()).setColumnLabel(2, "SubName");
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			rst.writeExternal(out);
		}
		BKRowSet read = new BKRowSet();
		read.readExternal(new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
		read.bkFirst();
		assertEquals("a", read.bkGetString("SubName"));
	}

	@Test
	void sortSkipsAnUnknownColumnBeforeAKnownOne() throws Throwable {
		rst.bkSort("Missing,Name desc");
		assertEquals(List.of(3, 2, 1), ids());
	}
}

package com.vellelia.myerp.billui.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetColumnProp;

import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * DBSQLPreGetValue on a row set built in memory, as DBSQLPre returns one.
 */
class QueryFunctionHelperTest {

	@Test
	void noColumnGivenReadsTheFirstColumn() throws Throwable {
		BKRowSet rst = new BKRowSet();
		rst.addRowSetColumn(new BKRowSetColumnProp[] { new BKRowSetColumnProp("Name", Types.VARCHAR, 1) });
		rst.bkInsertRow();
		rst.bkUpdateString("Name", "a");
		rst.bkUpdateBatch();
		assertEquals("a", QueryFunctionHelper.doDBSQLPreGetValue(null, new Object[] { rst }));
	}
}

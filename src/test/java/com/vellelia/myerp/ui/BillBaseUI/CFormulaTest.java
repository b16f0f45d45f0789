package com.vellelia.myerp.ui.BillBaseUI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The bill formulas of CFormula, called by name as a form's expression calls them.
 */
class CFormulaTest {

	@Test
	void monthSourceRunsFromTheStartMonthToTheEndMonth() throws Throwable {
		// mid-January to early March: the drop-down offers January, February and March
		assertEquals("2024-01,2024-01;2024-02,2024-02;2024-03,2024-03",
				new CFormula().eval(null, "B_GetMonthSource", new Object[] { "2024-01-15", "2024-03-10" }));
	}
}

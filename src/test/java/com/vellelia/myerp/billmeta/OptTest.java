package com.vellelia.myerp.billmeta;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * How operation calls written in the metadata are taken apart.
 */
class OptTest {

	@Test
	void keyAndParametersAreSplit() {
		Opt opt = new Opt(" QuoteView(BillA, 1, \"true\") ");
		assertEquals("QuoteView", opt.getOptKey());
		assertEquals("BillA, 1, \"true\"", opt.getParas());
		assertEquals("BillA", opt.getPara(0));
		assertEquals(1, opt.getIntPara(1));
		assertTrue(opt.getBooleanPara(2));
		assertEquals("", opt.getPara(3));
		assertEquals(0, opt.getIntPara(0));
		assertFalse(opt.isReverse());
	}

	@Test
	void reverseSuffixIsTakenOffTheKey() {
		Opt opt = new Opt("Audit-r");
		assertEquals("Audit", opt.getOptKey());
		assertTrue(opt.isReverse());
		assertEquals("Audit-R", opt.getReverseOptKey(Boolean.TRUE));
		assertEquals("Audit", opt.getReverseOptKey(Boolean.FALSE));
		assertEquals("Audit-R", opt.toString());

		opt.takeAccountUIReverse(true);
		assertFalse(opt.isReverse());
		opt.takeAccountUIReverse(false);
		assertFalse(opt.isReverse());
	}

	@Test
	void explicitReverseAndEmptyText() {
		Opt opt = new Opt("Save(1)", true);
		assertEquals("Save", opt.getOptKey());
		assertTrue(opt.isReverse());
		assertEquals("Save-R(1)", opt.toString());

		Opt empty = new Opt(null);
		assertEquals("", empty.getOptKey());
		assertEquals("", empty.getParas());
		assertFalse(empty.isReverse());
	}
}

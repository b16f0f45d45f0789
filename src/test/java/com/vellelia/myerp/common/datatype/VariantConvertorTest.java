package com.vellelia.myerp.common.datatype;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.vellelia.myerp.common.DateUtil;

class VariantConvertorTest {

	@Test
	void numbers() {
		assertEquals(0, VariantConvertor.toInt(null));
		assertEquals(0, VariantConvertor.toInt(""));
		assertEquals(12, VariantConvertor.toInt(" 12 "));
		assertEquals(2, VariantConvertor.toInt("2.7"));
		assertEquals(-2, VariantConvertor.toInt(-2.7));
		assertEquals(1, VariantConvertor.toInt(Boolean.TRUE));
		assertEquals(5, VariantConvertor.toInt(new BKVariant(5)));
		assertThrows(NumberFormatException.class, () -> VariantConvertor.toInt("abc"));
		assertEquals(0, new BigDecimal("0.10").compareTo(VariantConvertor.toBigDecimal(0.1)));
		assertEquals(1.5, VariantConvertor.toDouble("1.5"));
		assertArrayEquals(new Integer[] { 1, 2 }, VariantConvertor.toIntArray(new String[] { "1", "2" }));
		assertArrayEquals(new Integer[] { 7 }, VariantConvertor.toIntArray(7));
	}

	@Test
	void texts() {
		assertEquals("", VariantConvertor.toString(null));
		assertEquals("3", VariantConvertor.toString(3.0));
		assertEquals("0.1", VariantConvertor.toString(0.1));
		assertEquals("1.50", VariantConvertor.toString(new BigDecimal("1.50")));
		assertEquals("2024-03-05", VariantConvertor.toString(DateUtil.getDate("2024-03-05")));
		assertNull(VariantConvertor.toString(null, null));
	}

	@Test
	void booleans() {
		assertTrue(VariantConvertor.toBoolean("True"));
		assertTrue(VariantConvertor.toBoolean("1"));
		assertTrue(VariantConvertor.toBoolean(2));
		assertFalse(VariantConvertor.toBoolean("0"));
		assertFalse(VariantConvertor.toBoolean(null));
		assertFalse(VariantConvertor.toBoolean("no"));
		assertTrue(VariantConvertor.toShallowBoolean("", true));
		assertTrue(VariantConvertor.toDeepBoolean(new Object[] { "true" }, false));
		assertFalse(VariantConvertor.toDeepBoolean(new Object[0], false));
	}

	@Test
	void datesAreVbDayNumbers() {
		Date d = DateUtil.getDate("2024-03-01");
		int day = VariantConvertor.toInt(d);
		assertEquals(45352, day);
		assertEquals(d, VariantConvertor.toDate(day));
		assertEquals(DateUtil.getDate("2024-03-02"), VariantConvertor.toDate(day + 1));
		assertEquals(DateUtil.getDate("2024-03-01 12:00:00"), VariantConvertor.toDate(45352.5));
		assertEquals(d, VariantConvertor.toDate("2024-03-01"));
		assertNull(VariantConvertor.toDate(""));
	}

	@Test
	void comparisons() {
		assertTrue(VariantConvertor.isEquals(null, ""));
		assertTrue(VariantConvertor.isEquals(1, "1.0"));
		assertFalse(VariantConvertor.isEquals("a", "b"));
		assertTrue(VariantConvertor.before(DateUtil.getDate("2024-01-01"), DateUtil.getDate("2024-01-02")));
		assertTrue(VariantConvertor.before(2, 10));
		assertTrue(VariantConvertor.before("10", "2"));
		assertFalse(VariantConvertor.before(5, 5));
		assertEquals(202401, VariantConvertor.getMinPeriod(202402, 202401));
		assertEquals(202402, VariantConvertor.getMaxPeriod(null, 202402));
	}
}

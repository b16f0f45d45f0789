package com.vellelia.myerp.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class DateUtilTest {

	@Test
	void readsAndWritesUsualForms() {
		Date d = DateUtil.getDate("2024-03-05 10:20:30");
		assertEquals("2024-03-05 10:20:30", DateUtil.format(d, "yyyy-MM-dd HH:mm:ss"));
		assertEquals("2024-03-05", DateUtil.format(d, null));
		assertEquals("2024-03-05", DateUtil.format(d, "YYYY-mm-dd"));
		assertEquals(DateUtil.getDate("2024-03-05"), DateUtil.getDate("20240305"));
		assertEquals("2007-01-11 00:00:00", DateUtil.format("20070111", "yyyy-MM-dd HH:mm:ss"));
		assertNull(DateUtil.parseDate("2024-13-01"));
		assertFalse(DateUtil.isValid("abc"));
		assertThrows(IllegalArgumentException.class, () -> DateUtil.getDate("abc"));
		assertEquals("2024-03-05", DateUtil.getStringValueNew(DateUtil.getDate("2024-03-05")));
		assertEquals("2024-03-05 10:20:30", DateUtil.getStringValueNew(d));
	}

	@Test
	void dateArithmetic() {
		Date jan31 = DateUtil.getDate("2024-01-31");
		assertEquals("2024-02-29", DateUtil.format(DateUtil.dateAdd("m", 1, jan31), null));
		assertEquals("2024-01-30", DateUtil.format(DateUtil.dateAdd("d", -1, jan31), null));
		assertEquals("2024-02-01", DateUtil.format(DateUtil.dateAdd(jan31, 1), null));
		assertEquals("2025-01-31", DateUtil.format(DateUtil.dateAdd("yyyy", 1, jan31), null));
		assertEquals(29, DateUtil.between(DateUtil.getDate("2024-02-01 23:00:00"), DateUtil.getDate("2024-03-01")));
		assertEquals("2024-02-29", DateUtil.format(DateUtil.getLastDateInMonth(2024, 2), null));
		assertEquals("2024-02-01", DateUtil.format(DateUtil.getFirstDateInMonth(2024, 2), null));
	}

	@Test
	void yearMonthNumbers() {
		assertEquals(202401, DateUtil.getNextMonth(202312, 1));
		assertEquals(202312, DateUtil.getPreviousMonth(202401, 1));
		assertEquals(202311, DateUtil.LMonthToFMonth(DateUtil.FMonthToLMonth(202401) - 2));
		assertArrayEquals(new Integer[] { 202311, 202312, 202401 }, DateUtil.getMonthBetween(202311, 202402));
	}

	@Test
	void weekDayCountsFromTheGivenFirstDay() {
		DateUtil monday = new DateUtil("2024-03-04");
		assertEquals(2, monday.getWeekDay(1));
		assertEquals(1, monday.getWeekDay(2));
	}
}

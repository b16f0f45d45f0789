package com.vellelia.myerp.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@Test
	void blankChecks() {
		assertTrue(StringUtil.isBlankOrNull(null));
		assertTrue(StringUtil.isBlankOrNull(""));
		assertFalse(StringUtil.isBlankOrNull(" "));
		assertTrue(StringUtil.isTrimBlankOrNull(" "));
		assertTrue(StringUtil.isBlankOrStrNull("NULL"));
		assertFalse(StringUtil.isBlankOrStrNull("0"));
	}

	@Test
	void positionsAreZeroBased() {
		assertEquals("2024", StringUtil.mid("202403", 0, 4));
		assertEquals("03", StringUtil.mid("202403", 4, 2));
		assertEquals("a','b'", StringUtil.mid(",'a','b'", 2));
		assertEquals("", StringUtil.mid("ab", 5));
		assertEquals("ab", StringUtil.left("abc", 2));
		assertEquals("abc", StringUtil.left("abc", 9));
		assertEquals("bc", StringUtil.right("abc", 2));
		assertEquals(1, StringUtil.instr("a=b", "="));
		assertEquals(-1, StringUtil.instr("ab", "="));
	}

	@Test
	void instrWithSeparatorMatchesWholeEntries() {
		assertTrue(StringUtil.instr("1,22,3", "22", ","));
		assertFalse(StringUtil.instr("1,22,3", "2", ","));
		assertTrue(StringUtil.instr("a||b", "||", ""));
		assertTrue(StringUtil.instrCase("A;b;", "a", ";"));
	}

	@Test
	void splitVariants() {
		assertArrayEquals(new String[] { "A", "10", "B", "20" }, StringUtil.split("A,10;B,20", ",;"));
		assertArrayEquals(new String[] { "a", "b" }, StringUtil.split("a,,b,", ","));
		assertEquals(0, StringUtil.split("", ",").length);
		assertArrayEquals(new String[] { "21710110", "", "-1" }, StringUtil.splitHasNVL("21710110,,-1", ","));
		assertArrayEquals(new String[] { "key", "" }, StringUtil.splitHasNVL("key|", "|", true));
		assertArrayEquals(new String[] { "a", "b" }, StringUtil.splitHasNVL("|a|b|", "|", false));
		assertEquals(0, StringUtil.splitVB("", ";").length);
		assertArrayEquals(new String[] { "a", "", "b" }, StringUtil.splitEx("a,;b", ",;", true));
		assertArrayEquals(new String[] { "0", "=f(a,b)", "x" }, StringUtil.sPlitSparse("0,=f(a,b),\"x\"").toArray());
		assertArrayEquals(new String[] { "'a,b'", "3" }, StringUtil.splitExpSeq("'a,b',3", ','));
	}

	@Test
	void joinAndReplace() {
		assertEquals("1,2", StringUtil.join(new Integer[] { 1, 2 }, ","));
		assertEquals("a and b", StringUtil.join("a", "b", " and "));
		assertEquals("b", StringUtil.join("", "b", " and "));
		assertEquals("a/b/c", StringUtil.replaceAll("a\\b\\c", "\\", "/"));
		assertEquals("000", StringUtil.string(3, "0"));
		assertEquals("t1.a=a and t1.b=b", StringUtil.pSprintfEx("a,b", "t1.%a=%a", " and "));
		assertEquals("(x=1) and (y=2)", StringUtil.GetJoinSQL("x=1", "y=2"));
	}

	@Test
	void typeChecksAndLike() {
		assertTrue(StringUtil.isNumeric("-1.5"));
		assertFalse(StringUtil.isNumeric("1a"));
		assertFalse(StringUtil.isNumeric(new String[] { "1", "x" }));
		assertTrue(StringUtil.isBoolean("TRUE"));
		assertTrue(StringUtil.isDate("2024-02-29"));
		assertFalse(StringUtil.isDate("2023-02-29"));
		assertFalse(StringUtil.isDate(202603));
		assertTrue(StringUtil.like("0101", "01"));
		assertTrue(StringUtil.like("MtlID", "mtl%"));
		assertFalse(StringUtil.like("01", "0101"));
		assertTrue(StringUtil.CheckBoxNoString("1-5,8"));
		assertFalse(StringUtil.CheckBoxNoString("5-1"));
	}

	@Test
	void utfRoundTripKeepsNullAndLongText() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		String longText = StringUtil.repeat("\u4e2d", 30000);
		StringUtil.writeUTF(out, null);
		StringUtil.writeUTF(out, longText);
		StringUtil.writeUTFs(out, new String[] { "a", null });
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
		assertNull(StringUtil.readUTF(in));
		assertEquals(longText, StringUtil.readInternUTF(in));
		assertArrayEquals(new String[] { "a", null }, StringUtil.readInternUTFs(in));
	}
}

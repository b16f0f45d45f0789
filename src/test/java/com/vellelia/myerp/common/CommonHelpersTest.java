package com.vellelia.myerp.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Clob;

import org.junit.jupiter.api.Test;

import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;

class CommonHelpersTest {

	@Test
	void columnLetters() {
		assertEquals("A", FieldKeyUtil.toColumnID(0));
		assertEquals("Z", FieldKeyUtil.toColumnID(25));
		assertEquals("AA", FieldKeyUtil.toColumnID(26));
		assertEquals("AZ", FieldKeyUtil.toColumnID(51));
		assertEquals(0, FieldKeyUtil.toColumnIndex("A"));
		assertEquals(27, FieldKeyUtil.toColumnIndex("ab"));
		for (int i = 0; i < 1000; i++) {
			assertEquals(i, FieldKeyUtil.toColumnIndex(FieldKeyUtil.toColumnID(i)));
		}
		assertEquals(-1, FieldKeyUtil.toColumnIndex("A1"));
	}

	@Test
	void intArrayList() {
		IntArrayList list = new IntArrayList();
		for (int i = 0; i < 25; i++) {
			list.add(i * 2);
		}
		assertEquals(25, list.size());
		assertEquals(4, list.removeInt(2));
		assertEquals(6, list.getInt(2));
		assertEquals(24, list.toIntArray().length);
		assertThrows(IndexOutOfBoundsException.class, () -> list.getInt(24));
	}

	@Test
	void base64RoundTripWithLineBreaks() throws Exception {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		String text = new BASE64Encoder().encode(data);
		assertEquals(76, text.indexOf('\n'));
		assertArrayEquals(data, new BASE64Decoder().decodeBuffer(text));
		assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), new BASE64Decoder().decodeBuffer("YWJj"));
	}


	@Test
	void compareShortWithLong() {
		assertTrue(CommonUtils.compare(Short.valueOf((short) 1), Long.valueOf(2)) < 0);
		assertTrue(CommonUtils.compare(Long.valueOf(2), Short.valueOf((short) 1)) > 0);
	}

	@Test
	void clobRoundTrip() {
		Clob clob = ClobUtil.string2Clob("中文 text");
		assertEquals("中文 text", ClobUtil.clob2String(clob));
		assertNull(ClobUtil.clob2String(null));
		assertNull(ClobUtil.string2Clob(null));
	}

	@Test
	void clobFieldTypeNamesAndParsesBack() {
		EBillFieldType clob = EBillFieldType.getObject(EBillFieldType.ebftConstClob);
		assertSame(clob, EBillFieldType.parse(clob.toString()));
		assertFalse(clob.toCaption().isEmpty());
	}

	@Test
	void fileUrlOfAPlainPathReadsTheFile() throws Exception {
		File file = File.createTempFile("url", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8),
				FileUtil.readFile(new URL(FilePathIngoreCase.getURLPath(file.getAbsolutePath()))));
	}

	@Test
	void ignoreCaseCollections() {
		StrListKeyIgnoreCase<String> list = new StrListKeyIgnoreCase<String>();
		list.add("Opt1");
		assertTrue(list.contains("OPT1"));
		assertFalse(list.contains("Opt2"));

		ConcurrentHashMapKeyIgnoreCase<Integer> map = new ConcurrentHashMapKeyIgnoreCase<Integer>();
		map.put("Key", 1);
		assertTrue(map.containsKey("KEY"));
		assertEquals(Integer.valueOf(1), map.get("key"));
	}

	@Test
	void sessionMapDropsOvertimeKeys() {
		SessionMap map = new SessionMap() {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean isOverTime(String key) {
				return key.startsWith("old");
			}
		};
		map.put("old1", "a");
		map.put("new1", "b");
		assertTrue(map.getLastVisit("new1") > 0);
		map.closeOvertime();
		assertNull(map.get("old1"));
		assertEquals("b", map.get("new1"));
		map.remove("new1");
		assertEquals(0, map.getLastVisit("new1"));
	}
}

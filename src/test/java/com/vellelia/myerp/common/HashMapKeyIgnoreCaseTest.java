package com.vellelia.myerp.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HashMapKeyIgnoreCaseTest {

	@Test
	void keysMatchWhateverTheCaseAndCompareByValue() {
		HashMapKeyIgnoreCase<Integer> map = new HashMapKeyIgnoreCase<Integer>();
		map.put("BillKey", 1);
		assertEquals(1, map.get("BILLKEY"));
		assertTrue(map.exists("billkey"));
		map.put("BILLKEY", 2);
		assertEquals(1, map.size());

		HashMapKeyIgnoreCase<Integer> other = new HashMapKeyIgnoreCase<Integer>();
		other.put("billkey", 2);
		assertEquals(map, other);
		other.put("billkey", 3);
		assertNotEquals(map, other);
		assertEquals(3, other.remove("BillKey"));
		assertTrue(other.isEmpty());
	}
}

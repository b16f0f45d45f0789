package com.vellelia.myerp.billmeta;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Items of the metadata collections are found by key whatever its case, keep their order, and a
 * new item with a key already present takes the old one's place.
 */
class GenericKeyCollectionTest {

	private static BillMetaStatus status(String key, int value) {
		BillMetaStatus status = new BillMetaStatus();
		status.Key = key;
		status.Caption = key + "!";
		status.Value = value;
		return status;
	}

	@Test
	void itemsAreKeyedIgnoringCaseInInsertionOrder() {
		BillMetaStatusCollection statuses = new BillMetaStatusCollection();
		statuses.Add(status("New", 0));
		statuses.Add(status("Audited", 100));
		statuses.Add(status("Closed", 200));

		assertEquals(3, statuses.Count());
		assertEquals(100, statuses.Item("AUDITED").Value);
		assertTrue(statuses.exists("closed"));
		assertFalse(statuses.exists(null));
		assertNull(statuses.Item((String) null));
		assertEquals("New", statuses.Item(0).Key);
		assertNull(statuses.Item(3));
		assertEquals(new ArrayList<String>(Arrays.asList("New", "Audited", "Closed")),
				new ArrayList<String>(statuses.Elements.getKeys()));

		statuses.Add(status("AUDITED", 150));
		assertEquals(3, statuses.Count());
		assertEquals(1, new ArrayList<BillMetaStatus>(statuses.values()).indexOf(statuses.Item("audited")));
		assertEquals(150, statuses.Item(1).Value);

		statuses.Remove("new");
		assertEquals("AUDITED", statuses.Item(0).Key);
		statuses.Remove(1);
		assertEquals(1, statuses.Count());
		assertThrows(RuntimeException.class, () -> statuses.ItemNotNull("Missing"));
	}

	@Test
	void collectionStreamsItsItemsAndReadsThemBack() throws Exception {
		BillMetaStatusCollection statuses = new BillMetaStatusCollection();
		statuses.Add(status("New", 0));
		statuses.Add(status("Audited", 100));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			statuses.writeExternal(out);
		}
		BillMetaStatusCollection copy = new BillMetaStatusCollection();
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			copy.readExternal(in);
		}
		assertEquals(2, copy.Count());
		assertEquals("Audited!", copy.Item("audited").Caption);
		assertSame(copy, copy.Item("New").getParentItem());

		BillMetaStatusCollection clone = (BillMetaStatusCollection) statuses.deepClone();
		assertEquals(100, clone.Item("Audited").Value);
		assertNotSame(statuses.Item("Audited"), clone.Item("Audited"));
	}
}

package com.vellelia.myerp.datamap.maptree;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The map of a push from a source bill (ID 100) to target rows: which edits it records until they
 * are committed, and what of it survives the trip to the middle tier and back.
 */
class MapDataTest {

	private static final String KEY = "SO2DO";

	/** Root item of source bill 100, and two target rows 201 and 202 pushed from it. */
	private static MapData pushedMap() {
		MapData map = new MapData();
		map.addMapItem(0, 100, 100, 100, KEY, 1);
		map.addMapItem(100, 201, 100, 300, KEY, 0);
		map.addMapItem(100, 202, 100, 300, KEY, 0);
		map.getMapItem(100).addChildID(201);
		map.getMapItem(100).addChildID(202);
		return map;
	}

	@Test
	void editsAreTrackedUntilCommitted() {
		MapData map = pushedMap();
		assertEquals(3, map.size());
		assertTrue(map.getMapItem(201).isInserted());
		assertEquals(2, map.getMapItemsBySrcID(100).size());
		assertTrue(map.hasChild(100));
		assertFalse(map.hasChild(201));
		assertNull(map.getMapItemsBySrcID(999));
		assertEquals(2, map.getMapItemsBySrcIDAndRelationKey(100, "so2do").size());
		assertEquals(2, map.getMapItemsByTgtBillID(300).size());
		assertTrue(map.containBillID(300));
		assertTrue(map.containRelationKey("so2do"));
		assertFalse(map.containBillID(400));

		// a row pushed and dropped before saving leaves nothing behind
		map.removeMapItem(202);
		assertNull(map.getMapItem(202));
		map.updateBatch();
		assertEquals(2, map.size());
		assertFalse(map.getMapItem(201).isInserted());

		// a saved row: a new focus value marks it updated, removing it only marks it deleted
		MapItem row = map.getMapItem(201);
		row.setFocusValue(new BigDecimal("5"));
		assertEquals("update", unnamed.OperateType.toText(row.status));
		map.removeMapItem(201);
		assertTrue(map.getMapItem(201).isDeleted());
		map.updateBatch();
		assertNull(map.getMapItem(201));

		map.removeRootItems();
		assertEquals(0, map.size());
	}

	@Test
	void mapKeepsItsEditsOnTheWayToTheMiddleTierAndBack() throws Exception {
		MapData map = pushedMap();
		map.updateBatch();
		map.getMapItem(201).setFocusValue(new BigDecimal("7.50"));
		map.getMapItem(201).srcFocusValue = new BigDecimal("10");
		map.removeMapItem(202);
		map.addMapItem(100, 203, 100, 300, KEY, 0);

		// Externalizable form, as sent between client and middle tier
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			map.writeExternal(out);
		}
		MapData sent = new MapData();
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			sent.readExternal(in);
		}
		assertSameEdits(sent);

		// XML form
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("MapData");
		doc.appendChild(root);
		map.WriteProperties(doc, root, 0);
		MapData read = new MapData();
		read.ReadProperties(doc, root, 0);
		assertSameEdits(read);

		// merging a fresh copy: known rows take its focus values, unknown rows are added as they are
		MapData fresh = new MapData();
		MapItem changed = new MapItem(100, 201, 100, 300, KEY, 0);
		changed.setFocusValue(new BigDecimal("3"));
		changed.srcFocusValue = new BigDecimal("4");
		fresh.addMapItem(changed, false);
		fresh.addMapItem(new MapItem(100, 204, 100, 300, KEY, 0), false);
		MapData.mergeMapData(sent, fresh);
		assertEquals(5, sent.size());
		assertEquals(new BigDecimal("3"), sent.getMapItem(201).getFocusValue());
		assertEquals(new BigDecimal("4"), sent.getMapItem(201).getSrcFocusValue());
		assertFalse(sent.getMapItem(204).isInserted());
	}

	private static void assertSameEdits(MapData map) {
		assertEquals(4, map.size());
		assertTrue(map.getMapItem(100).isRoot());
		assertEquals(2, map.getMapItem(100).getChildCount());
		MapItem updated = map.getMapItem(201);
		assertEquals(100, updated.getSrcID());
		assertEquals(300, updated.getTgtBillID());
		assertEquals(KEY, updated.getRelationKey());
		assertEquals(0, new BigDecimal("7.50").compareTo(updated.getFocusValue()));
		assertEquals(0, new BigDecimal("10").compareTo(updated.getSrcFocusValue()));
		assertEquals("update", unnamed.OperateType.toText(updated.status));
		assertTrue(map.getMapItem(202).isDeleted(), "a removed row must still be deleted when it arrives");
		assertTrue(map.getMapItem(203).isInserted());
	}
}

/*
 * Places table nodes on a map, taking each key's point from the bill's MapConfigPos text or else
 * the next slot of a column grid that starts at (900,10). billMeta must be set first, and the
 * shared nextX/nextY cursor makes placement depend on call order.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.awt.Point;
import java.util.ArrayList;

public final class BillMapLayout {
	BillMetaData billMeta = null;

	private int nextX = 900;
	private int nextY = 10;

	private ArrayList placedKeys = new ArrayList();

	BillIconItem addTableNode(GraphManager mgr, BillMetaTable table) {
		Point pos = positionFor(table.Key);

		BillIconItem node = new BillIconItem();
		node.setKey(table.getKey());
		node.setCaption(table.Caption);

		boolean added = mgr.addNode(node);
		if (added && pos != null) {
			mgr.setNodeBounds(node, pos.x, pos.y, 36, 36);
		}
		return node;
	}

	/**
	 * Reparses MapConfigPos on every call. A saved point on the 60-step grid, such as 960:70, also
	 * moves the cursor there. Entries without three numeric parts throw.
	 */
	Point positionFor(String key) {
		BillMetaData billMeta = this.billMeta;

		// MapConfigPos entries look like "key:x:y", separated by ';'
		HashMapKeyIgnoreCase latest = new HashMapKeyIgnoreCase();
		if (billMeta.MapConfigPos != null && !billMeta.MapConfigPos.isEmpty()) {
			String[] checked = billMeta.MapConfigPos.split(";");
			for (String ps : checked) {
				String[] array = ps.split(":");

				String posKey = array[0];
				java.awt.Point oPoint = new java.awt.Point(Integer.parseInt(array[1]), Integer.parseInt(array[2]));
				if ((Integer.parseInt(array[1]) - 900) % 60 == 0 && (Integer.parseInt(array[2]) - 10) % 60 == 0) {
					placedKeys.add(array[1] + "_" + array[2]);
				}
				latest.put(posKey, oPoint);
			}
		}

		Point symbolMatch;
		if (latest.exists(key)) {
			symbolMatch = (Point) latest.get(key);
			if (placedKeys.contains(symbolMatch.x + "_" + symbolMatch.y)) {
				nextX = symbolMatch.x;
				nextY = symbolMatch.y;
			}

		} else {
			// Wraps once nextY reaches 700: after 23 slots (y 10 to 670), y resets to 10 and x
			// goes from 900 to 980.
			if (nextY / 700 > 0) {
				nextY = 10;
				nextX += 80;
			}
			symbolMatch = new java.awt.Point(nextX, nextY);

			nextY += 30;
		}
		return symbolMatch;
	}

	/**
	 * Returns true when the key already has a node or has no table. Otherwise it adds a node
	 * without a position and returns whether the add succeeded.
	 */
	static boolean shouldSkip(GraphManager mgr, BillMetaTableCollection tables, String key) {
		if (mgr.hasNode(key)) {
			return true;
		}
		BillMetaTable table = tables.Item(key);
		if (table == null) {
			return true;
		}

		BillIconItem node = new BillIconItem();
		node.setKey(table.getKey());
		node.setCaption(table.Caption);

		boolean added = mgr.addNode(node);
		return added;
	}
}

package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;

/**
 * A link removed together with a node, kept so undo can draw it again: its end keys, the edge
 * itself and the split point of a routed edge (-1 when it has none). tableKey is the key of the
 * source table, which owns the bill management entry of the link; billMgt / oldBillMgt keep the
 * entry removed with the link.
 */
final class BillCommandItem {
	final String sourceKey;
	final String targetKey;
	final String tableKey;
	final ConnectorEdge edge;
	final ConnectorEdge linkNode;
	final ConnectorEdge target;
	final boolean hasSplit;
	final boolean hasChildren;
	final int splitX;
	final int splitY;
	BillMetaBillMgt billMgt;
	BillMetaBillMgt oldBillMgt;

	BillCommandItem(String sourceKey, String targetKey, ConnectorEdge edge, boolean hasSplit, int splitX, int splitY) {
		this.sourceKey = sourceKey;
		this.targetKey = targetKey;
		this.tableKey = sourceKey;
		this.edge = edge;
		this.linkNode = edge;
		this.target = edge;
		this.hasSplit = hasSplit;
		this.hasChildren = hasSplit;
		this.splitX = splitX;
		this.splitY = splitY;
	}
}

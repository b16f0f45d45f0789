package unnamed;

import com.vellelia.myerp.billui.common.EnumFieldExportMask;

/**
 * Node of the field export tree: a group (head fields, a grid) or a field leaf. The key is kept
 * as the node's data, and a leaf carries the export mask of its field.
 */
final class FieldExportTreeNode extends BillTreeNode {
	final FieldExportPanel owner;
	final String key;
	final EnumFieldExportMask exportMask;

	FieldExportTreeNode(FieldExportPanel owner, String key, String caption, boolean leaf, EnumFieldExportMask exportMask) {
		super(key, caption, leaf);
		this.owner = owner;
		this.key = key;
		this.exportMask = exportMask;
	}

	@Override
	public String toString() {
		return this.name;
	}
}

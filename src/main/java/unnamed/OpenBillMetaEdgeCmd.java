/*
 * Command that opens the edge-setting dialog for the graph's selected item and reports that it
 * cannot be undone.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaEdge;

/**
 * 修改Edge的对应关系
 */
public final class OpenBillMetaEdgeCmd extends DesignCmdBase {
	public OpenBillMetaEdgeCmd(GraphScrollPane2 owner, String key, String correspondingType, String terminalType) {
		super(owner, key, correspondingType, terminalType);
	}

	/**
	 * 打开修改Edge的对应关系界面
	 */
	public final boolean doCmd() {
		DrawableItem selected;
		// With nothing selected it still returns true, the same as after showing the dialog, so
		// callers cannot tell the two cases apart by the result.
		if ((selected = super.owner.getGraphModel().getSelected()) == null) {
			return true;
		} else {
			// The selected item's userData must be a BillMetaEdge, or this cast throws.
			BillMetaEdge edge = (BillMetaEdge) selected.userData;
			EdgeSettingDialog dialog;
			(dialog = new EdgeSettingDialog(edge, true)).setVisible(true);
			return true;
		}
	}

	public final boolean undoCmd() {
		return false;
	}
}

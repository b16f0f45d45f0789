package unnamed;

import com.vellelia.myerp.billmeta.BillMetaEdge;

/**
 * 修改Edge的对应关系
 */
public final class OpenBillMetaEdgeCmd extends DesignCmdBase {
	public OpenBillMetaEdgeCmd(GraphScrollPane2 var1, String var2, String var3, String var4) {
		super(var1, var2, var3, var4);
	}

	/**
	 * 打开修改Edge的对应关系界面
	 */
	public final boolean doCmd() {
		DrawableItem var1;
		if ((var1 = super.owner.getGraphModel().getSelected()) == null) {
			return true;
		} else {
			DrawableItem var2 = var1;
			BillMetaEdge var3 = (BillMetaEdge) var1.userData;
			EdgeSettingDialog var4;
			(var4 = new EdgeSettingDialog(var3, true)).setVisible(true);
			return true;
		}
	}

	public final boolean undoCmd() {
		return false;
	}
}

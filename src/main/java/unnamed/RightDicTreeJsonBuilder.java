/*
 * Turns the rights dictionary tree of a JBillRightModules2 into JSON arrays of child nodes, each
 * carrying id, caption text, a disabled flag, numeric path and checked state, plus either a leaf
 * flag or nested children. With noExpand set, only one level below the requested node is emitted.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billui.rights2.JBillRightModules2;
import com.vellelia.myerp.billui.rights2.RightDicTreeModules2;
import com.vellelia.myerp.billui.rights2.RightTreeNodeModules;
import com.vellelia.myerp.billui.rights2.RightUtil2;
import com.vellelia.myerp.mid.web.util.WebRightUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 基础档案树Json
 */
final class RightDicTreeJsonBuilder extends RightTreeJsonBuilder {

	public RightDicTreeJsonBuilder(IBillFormControl control, boolean noExpand) {
		super(control, noExpand);
		this.rightTree = ((JBillRightModules2)rightComponent).getRightDicTree();
	}

	@Override
	public final JSONArray buildJsonByPath(Integer[] pathTypeIds) {
		final RightDicTreeModules2 dicTree = (RightDicTreeModules2)(this.rightTree);
		RightTreeNodeModules folder = RightUtil2.findTreeNode(dicTree, pathTypeIds);
		// null means the path matched no node, unlike an empty array for a node without children.
		if (folder == null) {
			return null;
		}
		return buildNodeJson(folder);
	}

	@Override
	protected final JSONArray buildNodeJson(RightTreeNodeModules folder) {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < folder.getChildCount(); i++) {
			RightTreeNodeModules scan = folder.getChildAt(i);
			// Null children are skipped, so the array may be shorter than getChildCount.
			if (scan == null) {
				continue;
			}
			JSONObject node = new JSONObject();
			node.put("id", scan.getId());
			node.put("text", scan.getCaption());
			// Every node gets the same value, taken from whether the whole tree is editable.
			node.put("disabled", !((RightDicTreeModules2)this.rightTree).isEditable());
			node.put("numPath", RightUtil2.getNumPaths(scan));
			WebRightUtil.dicTreeNodeCheckedJson((RightDicTreeModules2)(this.rightTree), scan, node, excludeMode);

			if (scan.isLeaf()) {
				node.put("leaf", true);
			} else if (!noExpand) {
				// 递归加载后续结点
				node.put("children", buildNodeJson(scan));
			}
			ja.add(node);
		}
		return ja;
	}

}

package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.rights.IBillRightComponent;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.billui.rights2.JBillRightModules2;
import com.vellelia.myerp.billui.rights2.RightDicTreeModules2;
import com.vellelia.myerp.billui.rights2.RightTreeModules;
import com.vellelia.myerp.billui.rights2.RightTreeNodeModules;
import com.vellelia.myerp.billui.rights2.RightUtil2;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import javax.swing.tree.TreePath;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 勾选权限树节点并返回各节点的勾选状态
 */
public final class WebCheckTreeItemFunction implements IMidFunctionImpl {
	private WebCheckTreeItemFunction(WebFormula webFormula) {
	}

	private JSONArray collectCheckedNodes(RightTreeNodeModules node, JSONArray array) {
		if (RightTreeModules.hasCheck(node)) {
			JSONObject nodeObj = new JSONObject();
			nodeObj.put("checked", RightTreeModules.hasRight(node));
			nodeObj.put("numPath", RightUtil2.getNumPaths(node));
			array.add(nodeObj);
		}
		if (!node.isLeaf())
			for (RightTreeNodeModules child : node.getChildren())
				collectCheckedNodes(child, array);
		return array;
	}

	private JSONArray collectDicCheckedNodes(RightDicTreeModules2 dicTree, RightTreeNodeModules node, JSONArray array) {
		JSONObject nodeObj = new JSONObject();
		nodeObj.put("checked", dicTree.getNodeSelectionState(node) != State.NOT_SELECTED);
		nodeObj.put("numPath", RightUtil2.getNumPaths(node));
		array.add(nodeObj);
		if (!node.isLeaf()) {
			for (RightTreeNodeModules child : node.getChildren()) {
				collectDicCheckedNodes(dicTree, child, array);
			}
		}
		return array;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final Object eval(MBillContext ctx, String opKey, Object[] args) {
		String viewID = VarUtil.toString(args[0]);
		boolean isDicTree = VarUtil.toBoolean(args[1]);
		String nodePath = VarUtil.toString(args[2]);
		boolean checked = VarUtil.toBoolean(args[3]);
		String clientID = ctx.getEnv().getClientID();
		if (WebBillViewerContainer.existViewer(clientID, viewID)) {
			BillViewer viewer = (BillViewer) WebBillViewerContainer.findViewer(clientID, viewID);
			ControlUnit control = viewer.getBillForm().getControl("rightmodules");
			UnitRightModules unitRightModules = (UnitRightModules) control.getType();
			IBillRightComponent rightModels = unitRightModules.getRightModels();
			JSONArray orgRightTag;
			JSONObject xattrObj;
			if (StringUtil.isBlankOrNull(nodePath)) {
				if (isDicTree) {
					RightDicTreeModules2 dicTree = ((JBillRightModules2) rightModels).getRightDicTree();
					RightTreeNodeModules rootNode = dicTree.getRootNode();
					orgRightTag = collectDicCheckedNodes(dicTree, rootNode, new JSONArray());
				} else {
					RightTreeModules orgRightTree = ((JBillRightModules2) rightModels).getRightTree();
					orgRightTag = collectCheckedNodes(orgRightTree.getRootNode(), new JSONArray());
				}
			} else {
				JSONArray guidIDs = JSONArray.fromObject(nodePath);
				Integer[] intguids = new Integer[guidIDs.size()];
				guidIDs.toArray(intguids);
				if (isDicTree) {
					RightDicTreeModules2 dicTree = ((JBillRightModules2) rightModels).getRightDicTree();
					RightTreeNodeModules rootNode = dicTree.getRootNode();
					JSONArray oldtag = collectDicCheckedNodes(dicTree, rootNode, new JSONArray());
					RightTreeNodeModules treeNode = RightUtil2.findTreeNode(dicTree, intguids);
					TreePath path = RightUtil2.getDicTreePath(dicTree, treeNode);
					dicTree.setSelectionPath(path);
					dicTree.selectNodeMulti(path, checked);
					JSONArray newtag = collectDicCheckedNodes(dicTree, dicTree.getRootNode(),
							new JSONArray());
					orgRightTag = BillViewerJsonFactory.diffRightTree(ctx, oldtag, newtag);
				} else {
					RightTreeModules orgRightTree = ((JBillRightModules2) rightModels).getRightTree();
					JSONArray oldtag = collectCheckedNodes(orgRightTree.getRootNode(), new JSONArray());
					RightTreeNodeModules treeNode = RightUtil2.findTreeNode(orgRightTree, intguids);
					orgRightTree.setSelectionPath(new TreePath(treeNode.getPath()));
					orgRightTree.triggerCheckTreeNode(treeNode);
					JSONArray newtag = collectCheckedNodes(orgRightTree.getRootNode(), new JSONArray());
					orgRightTag = BillViewerJsonFactory.diffRightTree(ctx, oldtag, newtag);
				}
			}

			BillMetaField field = viewer.getMetaTable().MetaFields.Item("RightModules");
			String xt = field.getXattr();
			if (xt != null) {
				xattrObj = JSONObject.fromObject(xt);
				if (xattrObj.containsKey("WebCheckTreeItem")) {
					boolean isUpdate = (Boolean) xattrObj.get("WebCheckTreeItem");
					if (isUpdate) {
						xattrObj.put("WebCheckTreeItem", false);
						field.setXattr(xattrObj.toString());
					}
				}
			}
			return orgRightTag;
		}
		DebugUtil.error("当前数据已更新,请刷新页面。(viewer lost):clientID=" + clientID + ",viewID=" + viewID);
		throw new BKError(10000004, "uicommand", "页面数据已更新,请重新打开当前页.");
	}

	public WebCheckTreeItemFunction(com.vellelia.myerp.mid.web.WebFormula webFormula, byte marker) {
		this(webFormula);
	}

}

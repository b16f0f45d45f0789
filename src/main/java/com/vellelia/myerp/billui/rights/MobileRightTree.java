/*
 * Builds a check-box tree of mobile bill rights and converts between its check marks and a role's
 * stored right paths. The constructor turns the direct children of a document's root element into
 * top-level nodes. For each one, it parses the ListModule.xml found under that element's Key and
 * nests that file's elements beneath it. refresh clears every check and then ticks the nodes named
 * by the role's stored paths. fillRightData goes the other way and writes one comma-joined key
 * path per checked node, counted from the first level below the root.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.checkbox.TristateCheckBox.SelectionState;
import com.vellelia.myerp.billform.tree.CheckBoxTreeNode;
import com.vellelia.myerp.billform.tree.CheckTreeCellRenderer;
import com.vellelia.myerp.billform.tree.JCheckBoxTree;
import com.vellelia.myerp.billform.tree.JCheckBoxTree.TreeMode;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 移动终端单据权限树，使用JCheckBoxTree控件
 */
public class MobileRightTree extends JCheckBoxTree {

	private static final long serialVersionUID = 1L;
	/**
	 * The root is a plain tree node, not a check-box node, so it is never itself checked, saved or
	 * matched, and every path starts at its children.
	 */
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("移动终端单据列表");

	private DefaultTreeModel model = new DefaultTreeModel(rootNode);

	public enum RightTreeMode {
		NORMAL_TREE, CHECKBOX_TREE
	}

	public static final String MOBILE_ROOT_TEXT = "移动终端单据列表";

	public MobileRightTree(Document xmlDoc) {
		setModel(model);
		setShowsRootHandles(true);
		createTreeNode(rootNode, xmlDoc.getDocumentElement());
		this.expandRow(0);

		// 去除所有节点图标
		CheckTreeCellRenderer cellRenderer = (CheckTreeCellRenderer) getCellRenderer();
		// Clearing the leaf, closed and open icons leaves only the check box and caption on each
		// row; the cast above needs the tree's renderer to be a CheckTreeCellRenderer.
		cellRenderer.setLeafIcon(null);
		cellRenderer.setClosedIcon(null);
		cellRenderer.setOpenIcon(null);
	}

	private void createTreeNode(DefaultMutableTreeNode parentNode, Element element) {
		BillMetaMobileResolver resolver = new BillMetaMobileResolver();
		NodeList childList = element.getChildNodes();
		Node child = null;
		int size = childList.getLength();
		for (int i = 0; i < size; i++) {
			child = childList.item(i);
			if (child instanceof Element) {
				Element e = (Element) child;
				MobileRightTreeNode node = new MobileRightTreeNode(e.getAttribute("Key"), e.getAttribute("Caption"));
				parentNode.add(node);
				createTreeNode2(node, e.getAttribute("Key"), resolver);
			}
		}
	}

	private void createTreeNode2(DefaultMutableTreeNode parentNode, String appKey, BillMetaMobileResolver resolver) {
		InputStream is = null;
		Document doc = null;
		try {
			is = resolver.getInputStream(appKey + File.separator + "ListModule.xml", -1);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(is);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// When loading or parsing failed, doc is still null and the top-level node is left without
		// children.
		if (doc != null) {
			Element root = doc.getDocumentElement();
			createTreeNode3(parentNode, root);
		}
	}

	/**
	 * Mirrors every element below the module root, at any depth, as a node holding its Key and
	 * Caption attributes; an element lacking them gets empty strings, which is what DOM
	 * getAttribute returns for absent attributes.
	 */
	private void createTreeNode3(DefaultMutableTreeNode parentNode, Element parent) {
		for (int i = 0; i < parent.getChildNodes().getLength(); i++) {
			Node child = parent.getChildNodes().item(i);
			if (child instanceof Element) {
				Element e = (Element) child;
				MobileRightTreeNode node = new MobileRightTreeNode(e.getAttribute("Key"), e.getAttribute("Caption"));
				parentNode.add(node);
				createTreeNode3(node, e);
			}
		}
	}

	class MobileRightTreeNode extends CheckBoxTreeNode {

		private static final long serialVersionUID = 1L;

		public String key;
		public String caption;

		public MobileRightTreeNode(String key, String caption) {
			this.key = key;
			this.caption = caption;
		}

		@Override
		public String toString() {
			// In NORMAL_TREE mode an unchecked node shows its caption struck through using Swing's
			// HTML label support; every other case shows the plain caption.
			if (this.getSelectionState() == SelectionState.NOT_SELECTED && getTreeMode() == TreeMode.NORMAL_TREE) {
				return "<html><strike>" + caption + "</strike></html>";
			}

			return caption;
		}
	}

	public void refresh(JBillRightModules rightModules) {

		// Starts from a fully cleared tree, so a role with no right data, or whose paths match
		// nothing, shows no checks.
		this.setTreeSelectionState(SelectionState.NOT_SELECTED);
		RightDataSet dataSet = rightModules._rightDataSet;
		RoleRightData roleRightData = dataSet.getRoleRightData(rightModules.currRoleID, false);
		if (roleRightData == null) {
			return;
		}

		MobileRightDataSet mobileRightDataSet = roleRightData.mobileRightDataSet;
		MobileRightTreeNode node;
		for (MobileRightData data : mobileRightDataSet.getAllMobileRightData()) {
			Iterator<String> it = data.iterator();
			while (it.hasNext()) {
				String path = it.next();
				node = findTreeNode(rootNode, path);
				if (node != null) {
					node.setSelectionState(SelectionState.SELECTED);
				}
			}
		}
	}

	private void setTreeSelectionState(SelectionState selectionState) {
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			if (rootNode.getChildAt(i) instanceof CheckBoxTreeNode) {
				CheckBoxTreeNode cNode = (CheckBoxTreeNode) rootNode.getChildAt(i);
				cNode.setSelectionState(selectionState);
				cNode.setChildrenSelectionState(cNode, selectionState);
			}
		}
	}

	/**
	 * Matches the first key of the path case-insensitively against the children and recurses with
	 * the rest, e.g. "SALES,ORDER" finds child SALES and then its child ORDER. The first matching
	 * child decides: if the rest fails below it, null is returned without trying later siblings.
	 */
	private MobileRightTreeNode findTreeNode(DefaultMutableTreeNode node, String path) {
		String[] keys = path.split(",");
		MobileRightTreeNode mNode;
		for (int i = 0; i < node.getChildCount(); i++) {
			mNode = (MobileRightTreeNode) node.getChildAt(i);
			if (mNode.key.equalsIgnoreCase(keys[0])) {
				if (keys.length == 1) {
					return mNode;
				} else {
					path = path.substring(path.indexOf(",") + 1);
					return findTreeNode(mNode, path);
				}
			}
		}
		return null;
	}

	/**
	 * Replaces the role's mobile rights with one path for each node whose state is anything but
	 * NOT_SELECTED. Index 0 of getPath is the root and is skipped, so ORDER under SALES gives
	 * "SALES,ORDER". All paths go into one MobileRightData that is created on the first path, so
	 * an unchecked tree leaves the set empty.
	 */
	public void fillRightData(RoleRightData rightData) {
		rightData.mobileRightDataSet.removeAll();
		ArrayList<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
		findRightNode(rootNode, nodes);
		MobileRightData data = null;
		String pathString = "";
		for (DefaultMutableTreeNode n : nodes) {
			pathString = "";
			TreeNode[] tn = n.getPath();
			for (int i = 1; i < tn.length; i++) {
				pathString += ((MobileRightTreeNode) tn[i]).key + ",";
			}

			if (pathString.endsWith(",")) {
				pathString = pathString.substring(0, pathString.length() - 1);
			}

			if (data == null) {
				data = new MobileRightData(MOBILE_ROOT_TEXT);
				rightData.mobileRightDataSet.addMobileRightData(data);
			}
			data.addEntry(pathString);
		}

	}

	/**
	 * Walks depth-first, parent before children, and keeps descending below unchecked nodes so
	 * their checked descendants are still collected.
	 */
	private void findRightNode(DefaultMutableTreeNode node, ArrayList<DefaultMutableTreeNode> nodes) {
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChildAt(i) instanceof CheckBoxTreeNode) {
				CheckBoxTreeNode cNode = (CheckBoxTreeNode) node.getChildAt(i);
				if (cNode.getSelectionState() != SelectionState.NOT_SELECTED) {
					nodes.add(cNode);
				}
				findRightNode(cNode, nodes);
			}
		}
	}

}

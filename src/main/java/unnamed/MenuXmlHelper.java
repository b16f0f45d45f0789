/*
 * Walks menu XML in two parallel ways: insertMenuRows flattens elements into BKRowSet rows, and
 * buildMenuTree builds a Swing tree of NamedBillMenuItem nodes. For each element, both read its
 * attributes and join subsyscode ahead of text into a key. They turn that key into a rights path
 * under the parent's key, inherit a blank subsyscode from the parent, and mark the command's entry
 * right. Each then recurses into child elements one level deeper. updateMenuXml backs up
 * AllMenus.xml, fills in commandstring and progid through applyMenuCommands and writes the file
 * back. countExpandedRows expands grid rows recursively.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.XmlNode;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.om.ModCommon;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MenuXmlHelper {
	/**
	 * Role rights are loaded before the null check, so a null item still triggers
	 * App.getMetaRight. Elements without a right path write no row, but their children are still
	 * visited and receive the empty key as their _key.
	 */
	static void insertMenuRows(Element item, BKRowSet rowSet, int level,
			String _key, String parentSubSysCode) throws SQLException {
		BillMetaData meta = BillUIHelp.getBillMetaData();
		// 加载系统当前角色的权限
		Env env = App.getGlobalEnv();
		boolean strPrjKey = meta.MergeRoleRights;
		App.getMetaRight(env, strPrjKey);
		if (item == null) {
			return;
		}

		// 声明变量
		String caption = "";
		String command = "";
		String condition = "";
		String key = "";
		String subsyscode = "";
		String progID = "";

		NamedNodeMap nnm = item.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++) {
			Node nValue = nnm.item(i);
			String name = nValue.getNodeName();
			String value = nValue.getNodeValue();
			if (value == null) {
				value = "";
			}
			if ("text".equals(name)) {
				caption = value;
				// Whichever of text and subsyscode comes first, subsyscode ends up ahead of text
				// in key. progid is matched ignoring case here, unlike in buildMenuTree.
				key = StringUtil.join(key, value, ",");
			} else if ("command".equals(name)) {
				command = value;
			} else if ("condition".equals(name)) {
				condition = value;
			} else if ("subsyscode".equals(name)) {
				subsyscode = value;
				key = StringUtil.join(value, key, ",");
			} else if ("progid".equalsIgnoreCase(name)) {
				progID = value;
			}
		}

		// A call with an empty _key keeps the raw joined key; otherwise it becomes a rights path
		// under the parent's key.
		if (_key != null && _key.length() > 0) {
			key = CRights.getRightPathStr(_key, key, command);
		}

		if (StringUtil.isBlankOrNull(subsyscode)) {
			subsyscode = parentSubSysCode;
		}

		// 有权限路径时才写入菜单行
		if (key != null && key.length() > 0) {
			String commandStr = BillUIHelp.getBillMetaData().MetaAllMenuData.sCommandStr(command);
			App.setEntryRight(commandStr, true);
			// Each qualifying element adds one row and commits it at once, so rows follow document
			// pre-order and MenuLevel is one more than the parent's.
			rowSet.bkInsertRow();
			rowSet.bkUpdateString("Caption", caption);
			rowSet.bkUpdateInt("MenuLevel", level);
			rowSet.bkUpdateString("Command", command);
			rowSet.bkUpdateString("CommandStr", commandStr);
			rowSet.bkUpdateString("Key", key);
			rowSet.bkUpdateString("Condition", condition);
			rowSet.bkUpdateString("Subsyscode", subsyscode);
			rowSet.bkUpdateString("ProgID", progID);
			rowSet.bkUpdateBatch();

		}
		NodeList list = item.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child instanceof Element) {
				Element en = (Element) child;
				insertMenuRows(en, rowSet, level + 1, key, subsyscode);
			}
		}

	}

	/**
	 * 汇入指定的 xmlNode 分析Menu对象
	 */
	static void buildMenuTree(Element item, DefaultMutableTreeNode node,
			int level, String _key, String parentSubSysCode) {

		// 声明变量
		NamedBillMenuItem parentItem = null;
		DefaultMutableTreeNode newNode = null;
		String caption = "";
		String command = "";
		String commandStr = "";
		String condition = "";
		String key = "";
		String subsyscode = "";
		String progID = "";

		if (item == null) {
			return;
		}

		NamedNodeMap nnm = item.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++) {
			Node nValue = nnm.item(i);
			String name = nValue.getNodeName();
			String value = nValue.getNodeValue();
			if (value == null) {
				value = "";
			}
			if ("text".equals(name)) {
				caption = value;
				key = StringUtil.join(key, value, ",");
			} else if ("command".equals(name)) {
				command = value;
			} else if ("commandstring".equals(name)) {
				commandStr = value;
			} else if ("condition".equals(name)) {
				condition = value;
			} else if ("subsyscode".equals(name)) {
				subsyscode = value;
				key = StringUtil.join(value, key, ",");
			} else if ("progid".equals(name)) {
				progID = value;
			}
		}

		if (_key != null && _key.length() > 0) {
			key = CRights.getRightPathStr(_key, key, command);
		}

		if (StringUtil.isBlankOrNull(subsyscode)) {
			subsyscode = parentSubSysCode;
		}

		// 有权限路径时才加入菜单树
		if (key != null && key.length() > 0) {
			// A commandstring attribute, as written by applyMenuCommands, is used as it is; only
			// when it is absent is the value derived from command.
			if (commandStr.isEmpty()) {
				commandStr = BillUIHelp.getBillMetaData().MetaAllMenuData.sCommandStr(command);
			}
			App.setEntryRight(commandStr, true);
			parentItem = new NamedBillMenuItem();
			parentItem.Text = caption;
			parentItem.Command = command;
			parentItem.CommandStr = commandStr;
			parentItem.Condition = condition;
			parentItem.SubSysCode = subsyscode;
			parentItem.ProgID = progID;
			// The item is linked into the parent BillMenuItem only when the parent tree node holds
			// one; a root node with any other user object gets the tree child but no item link.
			Object obj = node.getUserObject();
			if (obj instanceof BillMenuItem) {
				parentItem.setParentItem((BillMenuItem) obj);
				((BillMenuItem) obj).Add(parentItem);
			}
			newNode = new DefaultMutableTreeNode(parentItem);
			node.add(newNode);
		}

		NodeList list = item.getChildNodes();
		// When this element added no node, its children attach to the same parent tree node, so
		// elements without a right path do not cut off their descendants.
		if (newNode == null) {
			newNode = node;
		}
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child instanceof Element) {
				Element en = (Element) child;
				buildMenuTree(en, newNode, level + 1, key, subsyscode);
			}
		}
	}

	/**
	 * Expands row and each of its descendants, adding every child count to count and returning the
	 * running total. For example, a row with 2 children that each have 3 children gives 2+3+3 = 8.
	 * count must already hold an Integer, and the total includes whatever value it held on entry.
	 */
	public static int countExpandedRows(RefParameter count, BillFormGrid2 grid,
			int row) {

		grid.expandRow(row);
		int childCount = grid.getChildrenCount(row);
		count.setValue(((Integer) count.getValue()).intValue() + childCount);
		for (int i = 0; i < childCount; i++) {
			countExpandedRows(count, grid, grid.getChildRow(row, i));
		}
		return ((Integer) count.getValue()).intValue();
	}
	
	/**
	 * 备份后重新刷新AllMenus.xml中的命令列
	 * @throws IOException
	 */
	public static void updateMenuXml(BillMetaAllMenuData metaData) throws IOException {
		String startFileName = App.getConfigPath() + File.separator + "System"
				+ File.separator + "flash" + File.separator + "AllMenus.xml";
		String startFile = FilePathIngoreCase.getPath(startFileName);
		String endFile = FilePathIngoreCase.getPath(App.getConfigPath()
				+ File.separator + "System" + File.separator + "flash"
				+ File.separator + "AllMenus"
				+ ModCommon.format(new Date(), "yyyyMMddhhmmss")
				+ ".xml");
		// The timestamped backup is written before the file is parsed and rewritten.
		FileUtil.CopyFile(startFile, endFile);

		XmlSaxReader reader = new XmlSaxReader();
		XmlNode n = reader.getRootXmlNode(startFile);
		// The root is marked complete, then the command values are filled in and the tree is
		// written back as UTF-8.
		n.setAttribute("complete", "true");
		applyMenuCommands(n,metaData);

		String xmlStr = n.getStream();
		File file = new File(startFile);
		ByteArrayInputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
		FileUtil.writeFile(is, file);		

	}
	
	/**
	 * 循环递归处理菜单的commandStr值
	 * @param n
	 * @param metaData
	 */
	private static void applyMenuCommands(XmlNode n, BillMetaAllMenuData metaData)
	{
		// Visits all descendants depth-first. A node with a command attribute whose transCommand
		// result has exactly two parts gets commandstring from the second part and progid from the
		// first. The progid is skipped when the first part equals BillUILib.CBillStock ignoring
		// case, leaving any existing progid in place. Other results leave the node unchanged.
		ArrayList<XmlNode> subs = n.getSubNodes(); 
		for (int i=0; i<subs.size();i++)
		{
			XmlNode sub = subs.get(i);
			if (sub.hasAtrribute("command"))
			{
				String commandStr = sub.getAttributeValue("command");
				String[] objs = metaData.transCommand(commandStr);
				if (objs.length == 2){
					String progID = objs[0];
					commandStr = objs[1];
					sub.setAttribute("commandstring", commandStr);
					if (!progID.equalsIgnoreCase("BillUILib.CBillStock"))
					{
						sub.setAttribute("progid", progID);
					}
				}
			}
			applyMenuCommands(sub,metaData);
		}
	}
}

/*
 * Merges bill metadata trees by comparing an original XmlNode tree with a current one, writing
 * each difference into a target tree and returning a tab-indented text log of the changes.
 * compareBillMetaDiff and compareDiff walk fixed, named sections and hand each collection to
 * getSubNodeDiff, which matches same-named children by a key attribute and passes each pair to a
 * per-type diff method. getAttDiff, the leaf step, looks only at attributes that the node's XSD
 * declares. genXmlNodeByElement builds XmlNode trees from DOM elements, checking attributes
 * against the XSD. getUIGridDiff sets the static splitRowWhenSave flag, and the row-insertion
 * helpers called later in the same grid's diff read it, so that call order matters.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static; the two static fields, splitRowWhenSave and sysTableMap, are shared by
 * every caller of this class.
 */
public class XmlUtil {

	/**
	 * 是否在保存的时候打散合并行
	 */
	private static boolean splitRowWhenSave = true;

	/**
	 * Writes changes into orgBillMetaNode itself, since each section passes the original
	 * collection as the target. Returns "" when either root is null or is not a BillMetaData node.
	 */
	public static String compareBillMetaDiff(XmlNode orgBillMetaNode, XmlNode curBillMetaNode) throws Throwable {
		if (orgBillMetaNode == null || curBillMetaNode == null) {
			return "";
		}

		if (!orgBillMetaNode.getNodeName().equalsIgnoreCase("BillMetaData")
				|| !curBillMetaNode.getNodeName().equalsIgnoreCase("BillMetaData")) {
			return "";
		}

		String diff = "";
		// BillMetaDataAtt
		String attriDiff = XmlUtil.getAttDiff(orgBillMetaNode, curBillMetaNode, 1, orgBillMetaNode);
		if (attriDiff.length() > 0) {
			diff = " BillMetaData changes:" + attriDiff;
		}

		// BillMetaTable
		XmlNode orgTableCol = orgBillMetaNode.getSubNode("BillMetaTableCollection");
		XmlNode curTableCol = curBillMetaNode.getSubNode("BillMetaTableCollection");
		// When the original lacks a collection, the target passed is null and getSubNodeDiff
		// returns "", so a collection that exists only on the current side is not merged here.
		String tablesDiff = XmlUtil.getSubNodeDiff(orgTableCol, curTableCol, "BillMetaTable", 2, orgTableCol);
		if (tablesDiff.length() > 0) {
			// A newline separator is added only when earlier sections already produced text, so
			// the log never starts with a blank line.
			diff += (diff.length() > 0 ? "\n" : "") + " BillMetaTableCollection changes:" + tablesDiff;
		}

		// BillMetaEdge
		XmlNode orgEdgeCol = orgBillMetaNode.getSubNode("BillMetaEdgeCollection");
		XmlNode curEdgeCol = curBillMetaNode.getSubNode("BillMetaEdgeCollection");
		String edgeDiff = XmlUtil.getSubNodeDiff(orgEdgeCol, curEdgeCol, "BillMetaEdge", 2, orgEdgeCol);
		if (edgeDiff.length() > 0) {
			diff += (diff.length() > 0 ? "\n" : "") + " BillMetaEdgeCollection changes:" + edgeDiff;
		}

		// BillMetaOpt
		XmlNode orgOptCol = orgBillMetaNode.getSubNode("BillMetaOptCollection");
		XmlNode curOptCol = curBillMetaNode.getSubNode("BillMetaOptCollection");
		String optDiff = XmlUtil.getSubNodeDiff(orgOptCol, curOptCol, "BillMetaOpt", 2, orgOptCol);
		if (optDiff.length() > 0) {
			diff += (diff.length() > 0 ? "\n" : "") + " BillMetaOptCollection changes:" + optDiff;
		}

		// BillMetaUIOpt
		XmlNode orgUIOptCol = orgBillMetaNode.getSubNode("BillMetaUIOptCollection");
		XmlNode curUIOptCol = curBillMetaNode.getSubNode("BillMetaUIOptCollection");
		String uiOptDiff = XmlUtil.getSubNodeDiff(orgUIOptCol, curUIOptCol, "BillMetaUIOpt", 2, orgUIOptCol);
		if (uiOptDiff.length() > 0) {
			diff += (diff.length() > 0 ? "\n" : "") + " BillMetaUIOptCollection changes:" + uiOptDiff;
		}

		// BillMetaStatus
		XmlNode orgStatusCol = orgBillMetaNode.getSubNode("BillMetaStatusCollection");
		XmlNode curStatusCol = curBillMetaNode.getSubNode("BillMetaStatusCollection");
		String statusDiff = XmlUtil.getSubNodeDiff(orgStatusCol, curStatusCol, "BillMetaStatus", 2, orgStatusCol);
		if (statusDiff.length() > 0) {
			diff += (diff.length() > 0 ? "\n" : "") + " BillMetaStatusCollection changes:" + statusDiff;
		}

		// BillMetaErrNode
		XmlNode orgErrDescCol = orgBillMetaNode.getSubNode("BillMetaErrDescription");
		XmlNode curErrDescCol = curBillMetaNode.getSubNode("BillMetaErrDescription");
		String errDescDiff = XmlUtil.getSubNodeDiff(orgErrDescCol, curErrDescCol, "BillMetaErrNode", 2, orgErrDescCol);
		if (errDescDiff.length() > 0) {
			diff += (diff.length() > 0 ? "\n" : "") + " BillMetaErrDescription changes:" + errDescDiff;
		}

		// ExpFormula
		XmlNode orgExpFormulaCol = orgBillMetaNode.getSubNode("BillMetaExpFormulaCollection");
		XmlNode curExpFormulaCol = curBillMetaNode.getSubNode("BillMetaExpFormulaCollection");
		String expFormulaDiff = XmlUtil.getSubNodeDiff(orgExpFormulaCol, curExpFormulaCol, "BillMetaExpFormula", 2,
				orgExpFormulaCol);
		if (expFormulaDiff.length() > 0) {
			diff += (diff.length() > 0 ? "\n" : "") + " BillMetaExpFormulaCollection changes:" + expFormulaDiff;
		}

		// UIOptGroup
		XmlNode orgUIOptGroupCol = orgBillMetaNode.getSubNode("BillMetaUIOptGroupCollection");
		XmlNode curUIOptGroupCol = curBillMetaNode.getSubNode("BillMetaUIOptGroupCollection");
		String UIOptGroupDiff = "";
		// The UI option group collection is handled as a whole when one side lacks it: the entire
		// subtree is attached or removed, and nothing is logged.
		if (orgUIOptGroupCol != null && curUIOptGroupCol != null) {
			UIOptGroupDiff = XmlUtil.getSubNodeDiff(orgUIOptGroupCol, curUIOptGroupCol, "BillMetaUIOptGroup", 2,
					orgUIOptGroupCol);
		} else if (orgUIOptGroupCol == null && curUIOptGroupCol != null) {
			orgBillMetaNode.addChild(curUIOptGroupCol);
		} else if (orgUIOptGroupCol != null && curUIOptGroupCol == null) {
			orgBillMetaNode.removeChild(orgUIOptGroupCol);
		}

		if (UIOptGroupDiff.length() > 0) {
			diff += (diff.length() > 0 ? "\n" : "") + " BillMetaUIOptGroupCollection changes:" + UIOptGroupDiff;
		}

		// WorkFlow

		XmlNode orgWorkFlow = orgBillMetaNode.getSubNode("BillMetaWorkflowSetting");
		XmlNode curWorkFlow = curBillMetaNode.getSubNode("BillMetaWorkflowSetting");
		// Workflow setting changes are applied to the original node, but the text that
		// getWorkflowSettingDiff returns is not added to this method's log.
		if (orgWorkFlow != null && curWorkFlow != null) {
			XmlUtil.getWorkflowSettingDiff(orgWorkFlow, curWorkFlow, orgWorkFlow);
		} else if (orgWorkFlow == null && curWorkFlow != null) {
			orgBillMetaNode.addChild(curWorkFlow);
		} else if (orgWorkFlow != null && curWorkFlow == null) {
			orgBillMetaNode.removeChild(orgWorkFlow);
		}

		return diff;

	}

	/**
	 * Uses the original table as the target, so the original is updated in place.
	 */
	public static String compareDiff(XmlNode originalTableNode, XmlNode curTableNode) throws Throwable {
		return compareDiff(originalTableNode, curTableNode, originalTableNode);
	}

	/**
	 * TableType decides which sections are merged. Management types (Detail, Sum, Balance,
	 * DetailVirtual, PeriodSum) get prop items, fields, management fields and bill management
	 * entries. MultiDictionary gets only dictionary layers. All other types get prop items,
	 * fields, UI panel, grid, workflow, feedback, formulas, ascends, timer tasks and UI options.
	 * For example, TableType "sum" matches case-insensitively, so isMgtBill is true and the UI
	 * sections are skipped.
	 */
	public static String compareDiff(XmlNode orgTableNode, XmlNode curTableNode, XmlNode tgtTableNode) throws Throwable {
		String billType = orgTableNode.getAttributeValue("TableType");
		boolean isMgtBill = billType.equalsIgnoreCase("Detail") || billType.equalsIgnoreCase("Sum")
				|| billType.equalsIgnoreCase("Balance") || billType.equalsIgnoreCase("DetailVirtual")
				|| billType.equalsIgnoreCase("PeriodSum");
		boolean isMultiDic = billType.equalsIgnoreCase("MultiDictionary");
		if (orgTableNode == null || curTableNode == null) {
			return "";
		}

		if (!orgTableNode.getNodeName().equalsIgnoreCase("BillMetaTable")
				|| !curTableNode.getNodeName().equalsIgnoreCase("BillMetaTable")) {
			return "";
		}

		String diff = "";
		// BillMetaTableAtt
		String attriDiff = XmlUtil.getAttDiff(orgTableNode, curTableNode, 1, tgtTableNode);
		if (attriDiff.length() > 0) {
			diff = " BillMetaTable changes:" + attriDiff;
		}

		// The Notes child holds its text as a CDATA node and is synced without adding anything to
		// the log.
		XmlUtil.getCDATADiff(orgTableNode, curTableNode, tgtTableNode, "Notes");

		// BillMetaTablePropItem
		if (!isMultiDic) {
			String propItemDiff = XmlUtil.getSubNodeDiff(orgTableNode, curTableNode, "BillMetaTablePropItem", 1,
					tgtTableNode);
			if (propItemDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "") + " BillMetaTablePropItem changes:" + propItemDiff;
			}
		}

		// BillMetaField
		if (!isMultiDic) {
			// Field collections are looked up by name in all three trees; if the target has none,
			// getSubNodeDiff returns "" and field changes are dropped.
			XmlNode orgFieldColNode = orgTableNode.getSubNode("BillMetaFieldCollection");
			XmlNode curFieldColNode = curTableNode.getSubNode("BillMetaFieldCollection");
			XmlNode tgtFieldColNode = tgtTableNode.getSubNode("BillMetaFieldCollection");
			String fieldColDiff = XmlUtil.getSubNodeDiff(orgFieldColNode, curFieldColNode, "BillMetaField", 1,
					tgtFieldColNode);
			if (fieldColDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "") + " BillMetaFieldCollection changes:" + fieldColDiff;
			}
		}

		// BillMetaUIPanel
		if (!isMgtBill && !isMultiDic) {
			XmlNode curUIPanelNode = curTableNode.getSubNode("BillMetaUIPanel");
			// The main panel is replaced rather than diffed: the target's panel keyed
			// main_container is removed, and the current panel is inserted directly after
			// BillMetaFieldCollection.
			tgtTableNode.removeChild("BillMetaUIPanel", "Key", "main_container");
			int index = tgtTableNode.getChildIndex("BillMetaFieldCollection");
			// genNewXmlNodeAtt trims the current panel's attributes, and those of its descendants,
			// to the XSD-declared set on that same node before it is attached.
			tgtTableNode.addChild(index + 1, XmlUtil.genNewXmlNodeAtt(curUIPanelNode));
		}

		if (!isMgtBill && !isMultiDic) {
			// BillMetaUIGrid
			String gridDiff = XmlUtil.getSubNodeDiff(orgTableNode, curTableNode, "BillMetaUIGrid", 1, tgtTableNode);
			if (gridDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "") + " BillMetaUIGrid changes:" + gridDiff;
			}
		}

		if (!isMgtBill && !isMultiDic) {
			// BillMetaWorkFlow
			XmlNode orgWorkFlowNode = orgTableNode.getSubNode("BillMetaWorkFlow");
			XmlNode curWorkFlowNode = curTableNode.getSubNode("BillMetaWorkFlow");
			XmlNode tgtWorkFlowNode = tgtTableNode.getSubNode("BillMetaWorkFlow");
			String workFlowDiff = XmlUtil.getAttDiff(orgWorkFlowNode, curWorkFlowNode, 1, tgtWorkFlowNode);

			if (workFlowDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "") + " BillMetaWorkFlow changes:" + workFlowDiff;
			}

			// Workflow items are matched by their Index attribute (see getAttributeName) and
			// logged with two tabs.
			String workFlowItemDiff = XmlUtil.getSubNodeDiff(orgWorkFlowNode, curWorkFlowNode, "BillMetaWorkFlowItem",
					2, tgtWorkFlowNode);
			if (workFlowItemDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n\n" : "") + " BillMetaWorkFlow changes:" + workFlowItemDiff;
			}
		}
		// BillMetaFeedbackCollection
		if (!isMgtBill && !isMultiDic) {
			// A table holds a single feedback collection, so getSubNodeDiff matches it by name
			// alone rather than by a key attribute.
			String feedBackDiff = XmlUtil.getSubNodeDiff(orgTableNode, curTableNode, "BillMetaFeedbackCollection", 1,
					tgtTableNode);
			if (feedBackDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n\t\t" : "") + " BillMetaFeedbackCollection changes:"
						+ feedBackDiff;
			}
		}

		// BillMetaExpFormulaCollection
		if (!isMgtBill && !isMultiDic) {
			XmlNode orgExpFormulaColNode = orgTableNode.getSubNode("BillMetaExpFormulaCollection");
			XmlNode curExpFormulaColNode = curTableNode.getSubNode("BillMetaExpFormulaCollection");
			XmlNode tgtExpFormulaColNode = tgtTableNode.getSubNode("BillMetaExpFormulaCollection");
			// An empty formula collection is created in the target only when the current side has
			// one. getTableEleIndex places it after the nearest preceding section; for example, if
			// BillMetaFeedbackCollection sits at child index 5, the new collection goes to index
			// 6.
			if (tgtExpFormulaColNode == null && curExpFormulaColNode != null) {
				int index = getTableEleIndex(tgtTableNode, "BillMetaExpFormulaCollection");
				tgtExpFormulaColNode = new XmlNode("BillMetaExpFormulaCollection");
				tgtTableNode.addChild(index, tgtExpFormulaColNode);
			}
			String expFormulaDiff = XmlUtil.getSubNodeDiff(orgExpFormulaColNode, curExpFormulaColNode,
					"BillMetaExpFormula", 1, tgtExpFormulaColNode);
			if (expFormulaDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "") + " BillMetaExpFormulaCollection changes:" + expFormulaDiff;
			}
		}

		// BillMetaAscend
		if (!isMgtBill && !isMultiDic) {
			XmlNode orgAscendsNode = orgTableNode.getSubNode("BillMetaAscends");
			XmlNode curAscendsNode = curTableNode.getSubNode("BillMetaAscends");
			XmlNode tgtAscendsNode = tgtTableNode.getSubNode("BillMetaAscends");
			String ascendsDiff = XmlUtil.getSubNodeDiff(orgAscendsNode, curAscendsNode, "BillMetaAscend", 1,
					tgtAscendsNode);
			if (ascendsDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "") + " BillMetaAscends changes:" + ascendsDiff;
			}
		}

		// BillMetaTimerTasks
		if (!isMgtBill && !isMultiDic) {
			XmlNode orgTimerTaskNode = orgTableNode.getSubNode("BillMetaTimerTasks");
			XmlNode curTimerTaskNode = curTableNode.getSubNode("BillMetaTimerTasks");
			XmlNode tgtTimerTaskNode = tgtTableNode.getSubNode("BillMetaTimerTasks");
			String timerTaskDiff = XmlUtil.getSubNodeDiff(orgTimerTaskNode, curTimerTaskNode, "BillMetaTimerTask", 1,
					tgtTimerTaskNode);
			if (timerTaskDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "") + " BillMetaTimerTasks changes:" + timerTaskDiff;
			}
		}

		// BillMetaUIOptCollection
		if (!isMgtBill && !isMultiDic) {
			XmlNode orgUIOptNode = orgTableNode.getSubNode("BillMetaUIOptCollection");
			XmlNode curUIOptNode = curTableNode.getSubNode("BillMetaUIOptCollection");
			XmlNode tgtUIOptNode = tgtTableNode.getSubNode("BillMetaUIOptCollection");
			// Unlike the formula case, this collection is created in the target and appended at
			// the end even when the current side has none.
			if (tgtUIOptNode == null) {
				tgtUIOptNode = new XmlNode("BillMetaUIOptCollection");
				tgtTableNode.addChild(tgtUIOptNode);
			}
			String timerTaskDiff = XmlUtil.getSubNodeDiff(orgUIOptNode, curUIOptNode, "BillMetaUIOpt", 1, tgtUIOptNode);
			if (timerTaskDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "") + " BillMetaUIOptCollection changes:" + timerTaskDiff;
			}
		}

		// BillMetaMgtField
		if (isMgtBill) {
			XmlNode orgMgtFldsNode = orgTableNode.getSubNode("BillMetaMgtFieldCollection");
			XmlNode curMgtFldsNode = curTableNode.getSubNode("BillMetaMgtFieldCollection");
			XmlNode tgtMgtFldsNode = tgtTableNode.getSubNode("BillMetaMgtFieldCollection");

			String mgtFieldDiff = "";
			// Management collections are diffed only when both original and target already contain
			// them; a collection present only on the current side is not brought over.
			if (orgMgtFldsNode != null && tgtMgtFldsNode != null) {
				mgtFieldDiff = XmlUtil.getSubNodeDiff(orgMgtFldsNode, curMgtFldsNode, "BillMetaMgtField", 1,
						tgtMgtFldsNode);
			}

			if (mgtFieldDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "") + " BillMetaMgtFieldCollection changes:" + mgtFieldDiff;
			}

			// BillMetaBillMgt
			XmlNode orgBillMgtsNode = orgTableNode.getSubNode("BillMetaBillMgtCollection");
			XmlNode curBillMgtsNode = curTableNode.getSubNode("BillMetaBillMgtCollection");
			XmlNode tgtBillMgtsNode = tgtTableNode.getSubNode("BillMetaBillMgtCollection");
			String billMgtsDiff = "";
			// Uses the same guard as the management fields: without an original and a target
			// collection, the bill management entries are left untouched.
			if (orgBillMgtsNode != null && tgtBillMgtsNode != null) {
				billMgtsDiff = XmlUtil.getSubNodeDiff(orgBillMgtsNode, curBillMgtsNode, "BillMetaBillMgt", 1,
						tgtBillMgtsNode);
			}

			if (billMgtsDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "") + " BillMetaBillMgtCollection changes:" + billMgtsDiff;
			}
		}

		// BillMetaDictionaryLayerCollection
		if (isMultiDic) {
			// Dictionary layers are the only section compared for MultiDictionary tables.
			XmlNode orgDicLayColNode = orgTableNode.getSubNode("BillMetaDictionaryLayerCollection");
			XmlNode curDicLayColNode = curTableNode.getSubNode("BillMetaDictionaryLayerCollection");
			XmlNode tgtDicLayColNode = tgtTableNode.getSubNode("BillMetaDictionaryLayerCollection");
			String dicLayDiff = XmlUtil.getSubNodeDiff(orgDicLayColNode, curDicLayColNode, "BillMetaDictionaryLayer", 1,
					tgtDicLayColNode);
			if (dicLayDiff.length() > 0) {
				diff += (diff.length() > 0 ? "\n" : "")
						+ " BillMetaDictionaryLayerCollection changes:" + dicLayDiff;
			}
		}

		return diff;

	}

	/**
	 * Walks the XSD-declared attributes of orgNode's element name in declaration order, so
	 * undeclared attributes are never compared. A value that differs is logged and set on the
	 * target. An attribute only in the original is logged as deleted and removed. An attribute
	 * only in the current side is set without being logged. Example: Caption "A" versus "B" with
	 * space 2 gives "\n\t\t modify attribute:Name=Caption Value=A change to B". Returns "" when
	 * either side is null.
	 */
	private static String getAttDiff(XmlNode orgNode, XmlNode curNode, int space, XmlNode tgtNode) throws Throwable {
		String diff = "";
		if (orgNode == null || curNode == null) {
			return diff;
		}
		LinkedHashMap<String, String> orgAttri = orgNode.getAttributes();
		LinkedHashMap<String, String> curAttri = curNode.getAttributes();

		// The XSD lookup is keyed by the original node's name; a name with no XSD aborts the whole
		// merge with a BKError naming the .xsd file to check.
		XSDNode xsdNode = XSDReader.instance.getXSDNode(orgNode.getNodeName());
		if (xsdNode == null) {
			throw new BKError("请检查 " + orgNode.getNodeName() + ".xsd 文件");
		}

		LinkedHashMap<String, XSDAttribute> xsdAtts = xsdNode.getAttribute();
		Iterator<String> it = xsdAtts.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (orgAttri.containsKey(key) && curAttri.containsKey(key)) {
				String value = orgAttri.get(key);
				// The comparison is case-sensitive, so "abc" versus "ABC" counts as a
				// modification.
				if (!value.equals(curAttri.get(key))) {
					diff += "\n" + StringUtil.string(space, "\t") + " modify attribute:" + "Name=" + key + " Value="
							+ value + " change to " + curAttri.get(key);
					tgtNode.setAttribute(key, curAttri.get(key));
				}
			} else if (orgAttri.containsKey(key) && !curAttri.containsKey(key)) {
				diff += "\n" + StringUtil.string(space, "\t") + " delete attribute:" + "Name=" + key;
				tgtNode.removeAttribute(key);
			} else if (!orgAttri.containsKey(key) && curAttri.containsKey(key)) {
				tgtNode.setAttribute(key, curAttri.get(key));
				continue;
			}
		}

		return diff;
	}

	/**
	 * Makes two passes over the children named subNodeName, matching them by the key attribute
	 * from getAttributeName. The first pass walks the original's children: a child the current
	 * side lacks is logged and removed from the target, and a child both sides have is diffed by a
	 * type-specific method. The second pass walks the current side's children and adds those
	 * missing from the original or from the target. Returns "" and changes nothing when the target
	 * is null.
	 */
	private static String getSubNodeDiff(XmlNode orgNode, XmlNode curNode, String subNodeName, int space,
			XmlNode targetNode) throws Throwable {
		if (targetNode == null) {
			return "";
		}
		String diff = "";
		String attName = XmlUtil.getAttributeName(subNodeName);
		// getSubNodes may yield null here, which is treated as having no such children.
		if (orgNode != null && orgNode.getSubNodes(subNodeName) != null) {
			ArrayList<XmlNode> orgSubNodes = orgNode.getSubNodes(subNodeName);
			for (int index = 0; index < orgSubNodes.size(); index++) {
				XmlNode orgSubNode = orgSubNodes.get(index);
				XmlNode curSubNode = null;
				XmlNode tgtSubNode = null;
				if (curNode != null) {
					// Feedback collections occur once per parent and have no key, so they are
					// fetched by name only.
					if (subNodeName.equalsIgnoreCase("BillMetaFeedbackCollection")) {
						curSubNode = curNode.getSubNode(subNodeName);
						tgtSubNode = targetNode.getSubNode(subNodeName);
					} else {
						// Matching is by key value, so changing a key, such as a tab's Caption,
						// shows up as a delete of the old child and an add of the new one.
						curSubNode = curNode.getSubNode(subNodeName, attName,
								orgSubNode.getAttributeValue(attName));
						tgtSubNode = targetNode.getSubNode(subNodeName, attName,
								orgSubNode.getAttributeValue(attName));
					}

				}
				// 删除属性的情况或者对方项目没有子项的情况
				if (curSubNode == null) {
					diff += "\n" + StringUtil.string(space, "\t") + " delete " + orgSubNode.getNodeName() + ":"
							+ attName + " =" + orgSubNode.getAttributeValue(attName);
					// The target child is found and removed by the same key value, so the target
					// must use the same key attribute as the original.
					targetNode.removeChild(subNodeName, attName, orgSubNode.getAttributeValue(attName));
				} else {
					// When the original and current both have the child but the target does not,
					// nothing happens in this pass; the second pass then adds it from the current
					// side.
					if (tgtSubNode != null) {
						String subDiff = "";

						// 特殊处理表格按行属性变化
						if (subNodeName.equalsIgnoreCase("BillMetaUIGridFixRow")
								|| subNodeName.equalsIgnoreCase("BillMetaSubtotal")
								|| subNodeName.equalsIgnoreCase("BillMetaUIGridExpandRow")
								|| subNodeName.equalsIgnoreCase("BillMetaUIGridRow")
								|| subNodeName.equalsIgnoreCase("BillMetaUIGridDataRow")) {
							// Every grid row kind shares one diff, which also copies Key and the
							// row dimension.
							subDiff = XmlUtil.getUIGridRowDiff(orgSubNode, curSubNode, tgtSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaField")) {
							subDiff = XmlUtil.getFieldDiff(orgSubNode, curSubNode, tgtSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaUIGrid")) {
							subDiff = XmlUtil.getUIGridDiff(orgSubNode, curSubNode, tgtSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaWorkFlowItem")) {
							subDiff = XmlUtil.getWorkFlowItemDiff(orgSubNode, curSubNode, tgtSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaFeedbackCollection")) {
							subDiff = XmlUtil.getFeedBackColDiff(orgSubNode, curSubNode, tgtSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaUIPanel")) {
							// Panels, tabs, tabs' panels and grid columns are nested structures,
							// so their diffs go one tab deeper.
							subDiff = XmlUtil.getUIPanelDiff(orgSubNode, curSubNode, space + 1, tgtSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaUITabs")) {
							subDiff = XmlUtil.getUITabsDiff(orgSubNode, curSubNode, space + 1, tgtSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaUITab")) {
							subDiff = XmlUtil.getUITabDiff(orgSubNode, curSubNode, space + 1, tgtSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaUIGridColumn")) {
							subDiff = XmlUtil.getUIGridColumnDiff(orgSubNode, curSubNode, space + 1, tgtSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaTablePropItem")) {
							subDiff = XmlUtil.getTablePropItemDiff(orgSubNode, curSubNode, tgtSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaExpFormula")) {
							// Formula attributes and the Formula CDATA are applied to the target,
							// but subDiff stays empty, so formula changes produce no log line.
							getExpFormulaDiff(orgSubNode, curSubNode, tgtSubNode);
						} else {
							subDiff = XmlUtil.getAttDiff(orgSubNode, curSubNode, space + 1, tgtSubNode);
						}

						// The "modify" header is written only when the nested diff produced text,
						// so untouched children leave no trace in the log.
						if (!StringUtil.isBlankOrNull(subDiff)) {
							diff += "\n" + StringUtil.string(space, "\t") + " modify " + subNodeName + ":" + attName
									+ " =" + orgSubNode.getAttributeValue(attName);
							diff += subDiff;
						}

					}
				}

			}
		}

		if (curNode != null && curNode.getSubNodes(subNodeName) != null) {
			// 如果此属性分类的属性值，对方的项目比原来项目多且不在系统项中，这个做一个新增处理
			ArrayList<XmlNode> curSubNodes = curNode.getSubNodes(subNodeName);
			for (int index = 0; index < curSubNodes.size(); index++) {
				XmlNode curSubNode = curSubNodes.get(index);
				XmlNode orgSubNode = null;
				XmlNode tgtSubNode = null;
				if (orgNode != null) {
					if (subNodeName.equalsIgnoreCase("BillMetaFeedbackCollection")) {
						orgSubNode = orgNode.getSubNode(subNodeName);
						tgtSubNode = targetNode.getSubNode(subNodeName);
					} else {
						orgSubNode = orgNode.getSubNode(subNodeName, attName,
								curSubNode.getAttributeValue(attName));
						tgtSubNode = targetNode.getSubNode(subNodeName, attName,
								curSubNode.getAttributeValue(attName));
					}
				}

				// A current child is added when the original lacks it, or when the original has it
				// but the target does not, as can happen when the target differs from the original
				// in the three-argument compareDiff.
				if (orgSubNode == null
						|| (orgSubNode != null && curSubNode != null && tgtSubNode == null)) // 多了，增加
				{
					boolean shouldAdd = true;
					if (subNodeName.equalsIgnoreCase("BillMetaTable")) {
						String billKey = curSubNode.getAttributeValue(attName);
						// Tables whose Key is in the built-in list of isSysTable are never added.
						shouldAdd = !isSysTable(billKey);
					}
					if (shouldAdd) {
						diff += "\n" + StringUtil.string(space, "\t") + " add " + subNodeName + ":" + attName + " ="
								+ curSubNode.getAttributeValue(attName);
						// Grids and several row kinds need a particular position or a fresh
						// VirtualKey, so they go through placement helpers; every other kind is
						// appended at the end after XSD filtering.
						if (subNodeName.equalsIgnoreCase("BillMetaUIGrid")) {
							addGridChildNode(targetNode, curSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaTablePropItem")) {
							addTablePropItemChildNode(targetNode, curSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaUIGridFixRow")) {
							addFixRowChildNode(targetNode, curSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaSubtotal")) {
							addSubRowChildNode(targetNode, curSubNode);
						} else if (subNodeName.equalsIgnoreCase("BillMetaUIGridDataRow")) {
							addDataRowChildNode(targetNode, curSubNode);
						} else {
							targetNode.addChild(XmlUtil.genNewXmlNodeAtt(curSubNode));
						}
					}
				}
			}
		}

		return diff;
	}

	/**
	 * Places a new prop item after the sibling whose Key is one lower. For example, Key "4" finds
	 * the child with Key "3" at position p and inserts at p + 1; a non-numeric Key is converted by
	 * VariantConvertor.toInt before the subtraction.
	 */
	private static void addTablePropItemChildNode(XmlNode targetNode, XmlNode curSubNode) throws Throwable {
		int curIndex = VariantConvertor.toInt(curSubNode.getAttributeValue("Key"));
		int pos = targetNode.getChildIndex("Key", VariantConvertor.toString(curIndex - 1));
		targetNode.addChild(pos + 1, XmlUtil.genNewXmlNodeAtt(curSubNode));
	}
	
	/**
	 * For the first grid of a table, walks back through getPreNodeName from BillMetaUIPanel until
	 * some section exists and inserts at that section's index; the loop also stops when the chain
	 * ends in "". For later grids, inserts after the grid whose Index is one lower.
	 */
	private static void addGridChildNode(XmlNode targetNode, XmlNode curSubNode) throws Throwable {
		if (targetNode.getSubNode("BillMetaUIGrid") == null) {
			String preNodeName = "BillMetaUIPanel";
			int index = targetNode.getChildIndex(preNodeName);
			while (index == -1 && preNodeName.length() > 0) {
				preNodeName = XmlUtil.getPreNodeName(preNodeName);
				index = targetNode.getChildIndex(preNodeName);
			}
			targetNode.addChild(index, XmlUtil.genNewXmlNodeAtt(curSubNode));
		} else {
			int curIndex = VariantConvertor.toInt(curSubNode.getAttributeValue("Index"));
			int pos = targetNode.getChildIndex("Index", VariantConvertor.toString(curIndex - 1));
			XmlNode newNode = XmlUtil.genNewXmlNodeAtt(curSubNode);
			// VirtualKey is written back after filtering because genNewXmlNodeAtt keeps only
			// XSD-declared attributes, and VirtualKey is the key by which grids are matched.
			newNode.getAttributes().put("VirtualKey", curSubNode.getAttributeValue("VirtualKey"));
			targetNode.addChild(pos + 1, newNode);
		}
	}
		

	/**
	 * Inserts a subtotal row before the first sibling whose numeric Key part, taken by
	 * StringUtil.mid(key, 1), is larger than the new row's, and appends it when there is none, so
	 * ascending order is kept. Its VirtualKey counts all children in split mode and only subtotal
	 * siblings otherwise. For example, a target with 3 children in split mode gives
	 * "_SubTotalVirtualKey_4".
	 */
	private static void addSubRowChildNode(XmlNode targetNode, XmlNode curSubNode) throws Throwable {
		int pos = -1;
		int rowIndex = VariantConvertor.toInt(StringUtil.mid(curSubNode.getAttributeValue("Key"), 1));
		int subCount = targetNode.getSubNodes().size();
		for (int index = 0; index < subCount; index++) {
			XmlNode subNode = targetNode.getSubNodes().get(index);
			int tempIndex = VariantConvertor.toInt(StringUtil.mid(subNode.getAttributeValue("Key"), 1));
			if (tempIndex > rowIndex) {
				pos = index;
				break;
			}
		}
		XmlNode newNode = XmlUtil.genNewXmlNodeAtt(curSubNode);
		String virKey = "";
		int count = 0;
  		if (splitRowWhenSave) {
  			count = targetNode.getChildLength() + 1;
  			virKey = "_SubTotalVirtualKey_" + count;
  		} else {
  			count = targetNode.getSubNodes("BillMetaSubtotal").size() + 1;
  			virKey = "_SubTotalVirtualKey_" + count;
		}
  		newNode.getAttributes().put("VirtualKey", virKey);
  		if (pos != -1) {
  			targetNode.addChild(pos, newNode);
  		} else {
  			targetNode.addChild(newNode);
		}
	}

	/**
	 * A positive RowIndex is treated as 1-based and used directly as the insert position: RowIndex
	 * 3 goes to index 2. For zero or a negative RowIndex, the row goes before the first sibling
	 * whose RowIndex lies strictly between it and 0. Example: siblings [1, 2, -2, -1] and a new -3
	 * give an insert at index 2, before -2. A new 0 matches no sibling and is appended.
	 */
	private static void addFixRowChildNode(XmlNode targetNode, XmlNode curSubNode) throws Throwable {
		int rowIndex = VariantConvertor.toInt(curSubNode.getAttributeValue("RowIndex"));
		XmlNode newNode = XmlUtil.genNewXmlNodeAtt(curSubNode);
		String virKey = "";
		int fixCount = 0;
  		if (splitRowWhenSave) {
  			// In split mode the number comes from the total child count, so with 4 children the
  			// key is "_FixRowVirtualKey_5".
  			fixCount = targetNode.getChildLength() + 1;
  			virKey = "_FixRowVirtualKey_"  + fixCount;
  		} else {
  			fixCount = targetNode.getSubNodes("BillMetaUIGridFixRow").size() + 1;
  			virKey = "_FixRowVirtualKey_" + fixCount;
		}
  		newNode.getAttributes().put("VirtualKey", virKey);
  		if (rowIndex <= 0) {
  			int pos = -1;
			// fixCount is reused here as the loop bound over all children; its earlier use was
			// only to build the key.
			fixCount = targetNode.getSubNodes().size();
			for (int index = 0; index < fixCount; index++) {
				XmlNode subNode = targetNode.getSubNodes().get(index);
				int tmpRowIndex = VariantConvertor.toInt(subNode.getAttributeValue("RowIndex"));
				if (tmpRowIndex > rowIndex && tmpRowIndex < 0) {
					pos = index;
					break;
				}
			}
			if (pos != -1) {
				targetNode.addChild(pos, newNode);
			} else {
				targetNode.addChild(newNode);
			}
		} else {
			targetNode.addChild(rowIndex - 1, newNode);
		}
		
	}
	
	/**
	 * Gives every new data row the VirtualKey "_DataRowVirtualKey_0" in either mode, then places
	 * it before the first fix row with a negative RowIndex, so it sits between the positive and
	 * negative fix rows. With no negative fix row it is appended.
	 */
	private static void addDataRowChildNode(XmlNode targetNode, XmlNode curSubNode) throws Throwable {
		VariantConvertor.toInt(curSubNode.getAttributeValue("RowIndex"));
		XmlNode newNode = XmlUtil.genNewXmlNodeAtt(curSubNode);
		String virKey = "";
		if (splitRowWhenSave) {
			virKey = "_DataRowVirtualKey_0";
  		} else {
  			virKey = "_DataRowVirtualKey_0";
		}
  		newNode.getAttributes().put("VirtualKey", virKey);
		int fixCount = targetNode.getSubNodes().size();
		int pos = -1;
		for (int index = 0; index < fixCount; index++) {
			XmlNode subNode = targetNode.getSubNodes().get(index);
			if (subNode.getNodeName().equalsIgnoreCase("BillMetaUIGridFixRow")) {
				int tmpRowIndex = VariantConvertor.toInt(subNode.getAttributeValue("RowIndex"));
				if (tmpRowIndex < 0) {
					pos = index;
					break;
				}
			}
		}
		if (pos != -1) {
			targetNode.addChild(pos, newNode);
		} else {
			targetNode.addChild(newNode);
		}
		
	}


	/**
	 * Trims the given node's attributes in place to those its XSD declares, in XSD order, and
	 * recurses into its children, then returns the same node. BillMetaDimension children keep all
	 * their attributes, consistent with readElmAttribute not checking them. A node whose name has
	 * no XSD is returned with its attributes and children unchanged.
	 */
	public static XmlNode genNewXmlNodeAtt(XmlNode xmlNode) throws Throwable {
		String nodeName = xmlNode.getNodeName();
		XSDNode xsdNode = XSDReader.instance.getXSDNode(nodeName);
		if (xsdNode != null) {
			LinkedHashMap<String, String> newAtt = new LinkedHashMap<String, String>();
			LinkedHashMap<String, XSDAttribute> att = xsdNode.getAttribute();
			Iterator<String> it = att.keySet().iterator();
			while (it.hasNext()) {
				String attName = it.next();
				if (xmlNode.hasAtrribute(attName)) {
					newAtt.put(attName, xmlNode.getAttributeValue(attName));
				}
			}
			xmlNode.setAttributes(newAtt);

			ArrayList<XmlNode> subNodes = new ArrayList<XmlNode>();
			for (XmlNode subNode : xmlNode.getSubNodes()) {
				if (!subNode.getNodeName().equalsIgnoreCase("BillMetaDimension")) {
					subNode = genNewXmlNodeAtt(subNode);
				}
				subNodes.add(subNode);
			}
			xmlNode.setSubNodes(subNodes);
		}
		return xmlNode;
	}

	/**
	 * Returns the child position just after the nearest preceding table section that exists,
	 * following the getPreNodeName chain. Example: for BillMetaExpFormulaCollection, if
	 * BillMetaFeedbackCollection is missing but BillMetaWorkFlow sits at index 4, the result is 5.
	 * BillMetaTablePropItem starts the search with its own name, so new items follow existing
	 * ones.
	 */
	private static int getTableEleIndex(XmlNode xmlNode, String subNodeName) {
		String preNodeName = "";
		if (subNodeName.equalsIgnoreCase("BillMetaTablePropItem")) {
			preNodeName = "BillMetaTablePropItem";
		} else {
			preNodeName = XmlUtil.getPreNodeName(subNodeName);
		}
	
		int index = xmlNode.getChildIndex(preNodeName);
		while (index == -1 && preNodeName.length() > 0) {
			preNodeName = XmlUtil.getPreNodeName(preNodeName);
			index = xmlNode.getChildIndex(preNodeName);
		}
		return index + 1;
	}

	/**
	 * Each name maps to the section just before it; BillMetaTable is the last link, and any other
	 * name returns "", which ends the walk in the callers' loops.
	 */
	private static String getPreNodeName(String nodeName) {
		// 返回表节点中位于 nodeName 之前的子节点名
		if (nodeName.equalsIgnoreCase("BillMetaDictionaryLayerCollection")) {
			return "BillMetaTimerTasks";
		} else if (nodeName.equalsIgnoreCase("BillMetaTimerTasks")) {
			return "BillMetaAscends";
		} else if (nodeName.equalsIgnoreCase("BillMetaAscends")) {
			return "BillMetaExpFormulaCollection";
		} else if (nodeName.equalsIgnoreCase("BillMetaExpFormulaCollection")) {
			return "BillMetaFeedbackCollection";
		} else if (nodeName.equalsIgnoreCase("BillMetaFeedbackCollection")) {
			return "BillMetaWorkFlow";
		} else if (nodeName.equalsIgnoreCase("BillMetaWorkFlow")) {
			return "BillMetaUIGrid";
		} else if (nodeName.equalsIgnoreCase("BillMetaUIGrid")) {
			return "BillMetaUIPanel";
		} else if (nodeName.equalsIgnoreCase("BillMetaUIPanel")) {
			return "BillMetaFieldCollection";
		} else if (nodeName.equalsIgnoreCase("BillMetaFieldCollection")) {
			return "BillMetaTablePropItem";
		} else if (nodeName.equalsIgnoreCase("BillMetaTablePropItem")) {
			return "BillMetaTable";
		}
		return "";
	}

	/**
	 * Gives the attribute that identifies a child among same-named siblings, used both to find
	 * matches and to label log lines. Most kinds use Key; grid rows, columns and grids use
	 * VirtualKey; workflow items and results use Index; anything not listed defaults to Key.
	 */
	private static String getAttributeName(String nodeName) {
		String attName = "Key";
		if (nodeName.equalsIgnoreCase("BillMetaFilters")) {
			attName = "Keys";
		} else if (nodeName.equalsIgnoreCase("BillMetaUITab")) {
			attName = "Caption";
		} else if (nodeName.equalsIgnoreCase("BillMetaWorkFlowItem")
				|| nodeName.equalsIgnoreCase("BillMetaWFResult")) {
			attName = "Index";
		} else if (nodeName.equalsIgnoreCase("BillMetaErrNode")) {
			attName = "Formula";
		} else if (nodeName.equalsIgnoreCase("BillMetaUIGrid")
				|| nodeName.equalsIgnoreCase("BillMetaUIGridFixRow")
				|| nodeName.equalsIgnoreCase("BillMetaSubtotal")
				|| nodeName.equalsIgnoreCase("BillMetaUIGridExpandRow")
				|| nodeName.equalsIgnoreCase("BillMetaUIGridRow")
				|| nodeName.equalsIgnoreCase("BillMetaUIGridColumn") 
				|| nodeName.equalsIgnoreCase("BillMetaUIGridDataRow")) {
			attName = "VirtualKey";
		} else if (nodeName.equalsIgnoreCase("BillMetaWorflowDocumentItem")) {
			attName = "DocType";
		} else if (nodeName.equalsIgnoreCase("BillMetaWorkflowFunExtendItem")) {
			attName = "ImplClass";
		} else if (nodeName.equalsIgnoreCase("BillMetaTimerTask")) {
			attName = "TaskKey";
		}

		return attName;
	}

	/**
	 * Maps a field's ControlType to the name of the control child node, case-insensitively; some
	 * types share a node name, such as NUMTEXTBOX with TEXTBOX and FIXCELL with GRID. Unknown
	 * types give "".
	 */
	private static String getControlName(String controlType) {
		String controlName = "";
		if (controlType.equalsIgnoreCase("TEXTBOX") || controlType.equalsIgnoreCase("NUMTEXTBOX")) {
			controlName = "BillMetaUITextBox";
		} else if (controlType.equalsIgnoreCase("BUTTON")) {
			controlName = "BillMetaUIButton";
		} else if (controlType.equalsIgnoreCase("CHECKBOX") || controlType.equalsIgnoreCase("RADIO")) {
			controlName = "BillMetaUICheckBox";
		} else if (controlType.equalsIgnoreCase("COMBOBOX") || controlType.equalsIgnoreCase("LISTBOX")) {
			controlName = "BillMetaUIComboBox";
		} else if (controlType.equalsIgnoreCase("LABEL")) {
			controlName = "BillMetaUILabel";
		} else if (controlType.equalsIgnoreCase("DICTIONARY")) {
			controlName = "BillMetaUIDictionary";
		} else if (controlType.equalsIgnoreCase("SEPARATOR")) {
			controlName = "BillMetaUISeperator";
		} else if (controlType.equalsIgnoreCase("DATETIME")) {
			controlName = "BillMetaUIDateTime";
		} else if (controlType.equalsIgnoreCase("TEXTBTN")) {
			controlName = "BillMetaUITextButton";
		} else if (controlType.equalsIgnoreCase("CHECKLISTBOX")) {
			controlName = "BillMetaUICheckListBox";
		} else if (controlType.equalsIgnoreCase("PICTUREBUTTON")) {
			controlName = "BillMetaUIPicButton";
		} else if (controlType.equalsIgnoreCase("PASSWORD")) {
			controlName = "BillMetaUIPassword";
		} else if (controlType.equalsIgnoreCase("PICTURE")) {
			controlName = "BillMetaUIPicture";
		} else if (controlType.equalsIgnoreCase("PROGRESS")) {
			controlName = "BillMetaUIProgress";
		} else if (controlType.equalsIgnoreCase("HTMLPAGE")) {
			controlName = "BillMetaUIHtmlPage";
		} else if (controlType.equalsIgnoreCase("CHART")) {
			controlName = "BillMetaUIChart";
		} else if (controlType.equalsIgnoreCase("HYPERLINK")) {
			controlName = "BillMetaUIHyperLink";
		} else if (controlType.equalsIgnoreCase("BILLCONTAINER")) {
			controlName = "BillMetaUIBillContainer";
		} else if (controlType.equalsIgnoreCase("MULTIDICTIONARY")) {
			controlName = "BillMetaUIBillContainer";
		} else if (controlType.equalsIgnoreCase("MASKEDIT")) {
			controlName = "BillMetaUIMaskTextBox";
		} else if (controlType.equalsIgnoreCase("GRID") || controlType.equalsIgnoreCase("FIXCELL")) {
			controlName = "BillMetaUIGridCell";
		} else if (controlType.equalsIgnoreCase("RICHTEXT")) {
			controlName = "BillMetaUIRichText";
		} else if (controlType.equalsIgnoreCase("MODELDESIGN")) {
			controlName = "BillMetaUIModelDesignPane";
		} else if (controlType.equalsIgnoreCase("DATARELATION")) {
			controlName = "BillMetaUIDataRelation";
		}
		return controlName;
	}

	/**
	 * Merges one field: XSD attributes, the Notes CDATA and the control node. Unless the field is
	 * a grid cell, it then merges the common UI, font and inner label nodes, followed by filters
	 * and the dimension. Lines for the control and UI parts use two tabs and their attributes
	 * three.
	 */
	private static String getFieldDiff(XmlNode orgFieldNode, XmlNode curFieldNode, XmlNode tgtFieldNode)
			throws Throwable {
		String diff = "";
		String fieldAttDiff = XmlUtil.getAttDiff(orgFieldNode, curFieldNode, 2, tgtFieldNode);
		XmlUtil.getCDATADiff(orgFieldNode, curFieldNode, tgtFieldNode, "Notes");
		String orgControlType = orgFieldNode.getAttributeValue("ControlType");
		String curControlType = curFieldNode.getAttributeValue("ControlType");

		String controlDiff = "";
		String controlName = getControlName(orgControlType);
		// Control handling runs only when both sides name a ControlType; if either is empty, the
		// control node is left as it is.
		if (orgControlType.length() > 0 && curControlType.length() > 0) {
			if (!orgControlType.equalsIgnoreCase(curControlType)) {
				controlDiff = "\n\t\t modify ControlType:" + orgControlType + " to " + curControlType;
				// 类型改变
				String orgControlName = getControlName(orgControlType);
				String curControlName = getControlName(curControlType);
				XmlNode curConrolNode = curFieldNode.getSubNode(curControlName);
				// A type change swaps the control node: the target's node for the old type is
				// removed and the current side's node for the new type is attached.
				tgtFieldNode.removeChild(tgtFieldNode.getSubNode(orgControlName));
				tgtFieldNode.addChild(curConrolNode);
			} else {
				controlDiff = XmlUtil.getAttDiff(orgFieldNode.getSubNode(controlName),
						curFieldNode.getSubNode(controlName), 3, tgtFieldNode.getSubNode(controlName));
			}
		}

		if (controlDiff.length() > 0) {
			controlDiff = "\n\t\t modify " + controlName + ":" + controlDiff;
		}

		String uiCommonDiff = "";
		String uifontDiff = "";
		String uiInnerDiff = "";
		if (!controlName.equalsIgnoreCase("BillMetaUIGridCell")) {
			XmlNode orgUICommon = orgFieldNode.getSubNode("BillMetaUICommon", true);
			XmlNode curUICommon = curFieldNode.getSubNode("BillMetaUICommon", true);
			XmlNode tgtUICommon = tgtFieldNode.getSubNode("BillMetaUICommon", true);
			if (orgUICommon != null && curUICommon != null) {
				uiCommonDiff = XmlUtil.getAttDiff(orgUICommon, curUICommon, 3, tgtUICommon);
			} else if (orgUICommon != null) {
				// When only the original has the common UI node, it is removed from the control
				// node named for the current type. If the target lacks that control node, nothing
				// is removed and nothing is logged.
				String sNodeName = XmlUtil.getNodeNameByControlType(curControlType);
				XmlNode subNode = tgtFieldNode.getSubNode(sNodeName);
				if (subNode != null) {
					subNode.removeChild(tgtUICommon);
					uiCommonDiff = "BillMetaUICommon delete";
				}
			} else if (curUICommon != null) {
				String sNodeName = XmlUtil.getNodeNameByControlType(curControlType);
				XmlNode subNode = tgtFieldNode.getSubNode(sNodeName);
				if (subNode != null) {
					subNode.addChild(curUICommon);
					uiCommonDiff = "BillMetaUICommon add";
				}

			}
			if (uiCommonDiff.length() > 0) {
				uiCommonDiff = "\n\t\t modify BillMetaUICommon:" + uiCommonDiff;
			}

			// BillMetaUIFont
			XmlNode orgUIFont = orgFieldNode.getSubNode("BillMetaUIFont", true);
			XmlNode curUIFont = curFieldNode.getSubNode("BillMetaUIFont", true);
			XmlNode tgtUIFont = tgtFieldNode.getSubNode("BillMetaUIFont", true);
			if (orgUIFont != null && curUIFont != null) {
				uifontDiff = XmlUtil.getAttDiff(orgUIFont, curUIFont, 3, tgtUIFont);
			} else if (orgUIFont != null) {
				String sNodeName = XmlUtil.getNodeNameByControlType(curControlType);
				XmlNode subNode = tgtFieldNode.getSubNode(sNodeName);
				if (subNode != null) {
					subNode.removeChild(tgtUIFont);
					uifontDiff = "BillMetaUIFont delete";
				}

			} else if (curUIFont != null) {
				String sNodeName = XmlUtil.getNodeNameByControlType(curControlType);
				XmlNode subNode = tgtFieldNode.getSubNode(sNodeName);
				if (subNode != null) {
					subNode.addChild(curUIFont);
					uifontDiff = "BillMetaUIFont add";
				}
			}
			if (uifontDiff.length() > 0) {
				uifontDiff = "\n\t\t modify BillMetaUIFont:" + uifontDiff;
			}

			// BillMetaUIInnerLabel
			XmlNode orgUIInnerLabel = orgFieldNode.getSubNode("BillMetaUIInnerLabel", true);
			XmlNode curUIInnerLabel = curFieldNode.getSubNode("BillMetaUIInnerLabel", true);
			XmlNode tgtUIInnerLabel = tgtFieldNode.getSubNode("BillMetaUIInnerLabel", true);
			if (orgUIInnerLabel != null && curUIInnerLabel != null) {
				// When both sides have an inner label, its own font is merged one level further
				// down with the same add, delete and modify rules.
				uiInnerDiff = XmlUtil.getAttDiff(orgUIInnerLabel, curUIInnerLabel, 3, tgtUIInnerLabel);
				XmlNode orgUIFontSub = null;
				if (orgUIInnerLabel != null) {
					orgUIFontSub = orgUIInnerLabel.getSubNode("BillMetaUIFont", true);
				}
				XmlNode curUIFontSub = null;
				if (curUIInnerLabel != null) {
					curUIFontSub = curUIInnerLabel.getSubNode("BillMetaUIFont", true);
				}
				XmlNode tgtUIFontSub = null;
				if (tgtUIInnerLabel != null) {
					tgtUIFontSub = tgtUIInnerLabel.getSubNode("BillMetaUIFont", true);
				}

				String uiInnerFontDiff = "";
				if (orgUIFontSub != null && curUIFontSub != null) {
					uiInnerFontDiff = XmlUtil.getAttDiff(orgUIFontSub, curUIFontSub, 3, tgtUIFontSub);
				} else if (orgUIFontSub != null) {
					tgtUIInnerLabel.removeChild(tgtUIFontSub);
					uiInnerFontDiff = "BillMetaUIFont delete";
				} else if (curUIFontSub != null) {
					tgtUIInnerLabel.addChild(curUIFontSub);
					uiInnerFontDiff = "BillMetaUIFont add";
				}
				if (uiInnerFontDiff.length() > 0) {
					uiInnerFontDiff = "\n\t\t\t modify BillMetaUIInnerLabel BillMetaUIFont:" + uiInnerFontDiff;
				}

				if (!StringUtil.isBlankOrNull(uiInnerFontDiff)) {
					uiInnerDiff += uiInnerFontDiff;
				}
			} else if (orgUIInnerLabel != null) {
				String sNodeName = XmlUtil.getNodeNameByControlType(curControlType);
				XmlNode subNode = tgtFieldNode.getSubNode(sNodeName);
				if (subNode != null) {
					subNode.removeChild(tgtUIInnerLabel);
					uiInnerDiff = "BillMetaUIInnerLabel delete";
				}

			} else if (curUIInnerLabel != null) {
				String sNodeName = XmlUtil.getNodeNameByControlType(curControlType);
				XmlNode subNode = tgtFieldNode.getSubNode(sNodeName);
				if (subNode != null) {
					subNode.addChild(curUIInnerLabel);
					uiInnerDiff = "BillMetaUIInnerLabel add";
				}
			}
			if (uiInnerDiff.length() > 0) {
				uiInnerDiff = "\n\t\t modify BillMetaUIInnerLabel:" + uiInnerDiff;
			}
		} else {
			// For grid cells the font sits directly under the field, so it is added or removed
			// there rather than under a control node.
			XmlNode orgUIFont = orgFieldNode.getSubNode("BillMetaUIFont", true);
			XmlNode curUIFont = curFieldNode.getSubNode("BillMetaUIFont", true);
			XmlNode tgtUIFont = tgtFieldNode.getSubNode("BillMetaUIFont", true);
			if (orgUIFont != null && curUIFont != null) {
				uifontDiff = XmlUtil.getAttDiff(orgUIFont, curUIFont, 3, tgtUIFont);
			} else if (orgUIFont != null) {
				tgtFieldNode.removeChild(tgtUIFont);
				uifontDiff = "BillMetaUIFont delete";
			} else if (curUIFont != null) {
				tgtFieldNode.addChild(curUIFont);
				uifontDiff = "BillMetaUIFont add";
			}
			if (uifontDiff.length() > 0) {
				uifontDiff = "\n\t\t modify BillMetaUIFont:" + uifontDiff;
			}
		}

		String filterDiff = getSubNodeDiff(orgFieldNode, curFieldNode,
				"BillMetaFilters", 3, tgtFieldNode);
		if (filterDiff.length() > 0) {
			// Only a header line is kept for filter changes; the filters themselves have already
			// been merged into the target by getSubNodeDiff.
			filterDiff = "\n\t\t modify BillMetaFilters:";
		}

		if (fieldAttDiff.length() > 0 || uiCommonDiff.length() > 0 || uifontDiff.length() > 0
				|| uiInnerDiff.length() > 0 || controlDiff.length() > 0 || filterDiff.length() > 0) {
			diff += fieldAttDiff + controlDiff + uiCommonDiff + uifontDiff + uiInnerDiff + filterDiff;
		}

		// BillMetaDimension
		XmlNode curDimension = curFieldNode.getSubNode("BillMetaDimension");
		XmlNode tgtDimension = tgtFieldNode.getSubNode("BillMetaDimension");
		String dimensionDiff = DealDimensionDiff(curDimension, tgtDimension, tgtFieldNode);
		if (dimensionDiff.length() > 0) {
			diff += dimensionDiff;
		}

		return diff;
	}

	/**
	 * Own attributes are always logged at depth 1; nested panels and tab groups use the caller's
	 * depth. Together with getUITabsDiff and getUITabDiff, this recurses through panel, tabs, tab,
	 * panel by way of getSubNodeDiff's dispatch.
	 */
	private static String getUIPanelDiff(XmlNode orgUIPanelNode, XmlNode curUIPanelNode, int space,
			XmlNode tgtUIPanelNode) throws Throwable {
		String attDiff = XmlUtil.getAttDiff(orgUIPanelNode, curUIPanelNode, 1, tgtUIPanelNode);
		String subPanelDiff = getSubNodeDiff(orgUIPanelNode, curUIPanelNode,"BillMetaUIPanel",
				space, tgtUIPanelNode);
		String subTabsDiff = getSubNodeDiff(orgUIPanelNode, curUIPanelNode, "BillMetaUITabs",
				space, tgtUIPanelNode);

		String diff = attDiff;
		if (subPanelDiff.length() > 0) {
			diff = (diff.length() > 0 ? (diff + "\n") : "") + subPanelDiff;
		}
		if (subTabsDiff.length() > 0) {
			diff = (diff.length() > 0 ? (diff + "\n") : "") + subTabsDiff;
		}
		return diff;
	}

	/**
	 * Tabs inside the group are matched by Caption (see getAttributeName).
	 */
	private static String getUITabsDiff(XmlNode orgUITabsNode, XmlNode curUITabsNode, int space, XmlNode tgtUITabsNode)
			throws Throwable {
		String attDiff = XmlUtil.getAttDiff(orgUITabsNode, curUITabsNode, 1, tgtUITabsNode);
		String subDiff = getSubNodeDiff(orgUITabsNode, curUITabsNode,
				"BillMetaUITab", space, tgtUITabsNode);
		if (subDiff.length() > 0) {
			attDiff = (attDiff.length() > 0 ? (attDiff + "\n") : "") + subDiff;
		}
		return attDiff;
	}

	/**
	 * A tab holds panels, which leads back into getUIPanelDiff for the nested layout.
	 */
	private static String getUITabDiff(XmlNode orgUITabNode, XmlNode curUITabNode, int space,
			XmlNode tgtUITabNode) throws Throwable {
		String attDiff = XmlUtil.getAttDiff(orgUITabNode, curUITabNode, 1, tgtUITabNode);
		String subDiff = getSubNodeDiff(orgUITabNode, curUITabNode, "BillMetaUIPanel",
				space, tgtUITabNode);
		if (subDiff.length() > 0) {
			attDiff = (attDiff.length() > 0 ? (attDiff + "\n") : "") + subDiff;
		}
		return attDiff;
	}

	/**
	 * Feedback entries are matched by Key and logged under a two-tab header.
	 */
	private static String getFeedBackColDiff(XmlNode orgUIFeedBackColNode, XmlNode curUIFeedBackColNode,
			XmlNode tgtUIFeedBackColNode) throws Throwable {
		String diff = "";
		String attDiff = XmlUtil.getAttDiff(orgUIFeedBackColNode, curUIFeedBackColNode, 2, tgtUIFeedBackColNode);
		String subFeedBackDiff = getSubNodeDiff(orgUIFeedBackColNode, curUIFeedBackColNode,
				"BillMetaFeedback", 3, tgtUIFeedBackColNode);
		if (subFeedBackDiff.length() > 0) {
			subFeedBackDiff = "\n\t\t BillMetaFeedback change:" + subFeedBackDiff;
		}
		if (attDiff.length() > 0 || subFeedBackDiff.length() > 0) {
			diff += attDiff + subFeedBackDiff;
		}
		return diff;
	}

	/**
	 * Rows are matched by VirtualKey, so Key is copied from the current row whenever the row
	 * exists on both sides, whether or not it changed. The row dimension is then replaced from the
	 * current row, and only the attribute diff is returned.
	 */
	private static String getUIGridRowDiff(XmlNode orgUIGridRowNode, XmlNode curUIGridRowNode,
			XmlNode tgtUIGridRowNode) throws Throwable {
		String attDiff = XmlUtil.getAttDiff(orgUIGridRowNode, curUIGridRowNode, 2, tgtUIGridRowNode);

		tgtUIGridRowNode.setAttribute("Key", curUIGridRowNode.getAttributeValue("Key"));
		// 行维
		XmlNode curDimension = curUIGridRowNode.getSubNode("BillMetaDimension");
		XmlNode tgtDimension = tgtUIGridRowNode.getSubNode("BillMetaDimension");
		DealDimensionDiff(curDimension, tgtDimension, tgtUIGridRowNode);
		return attDiff;
	}

	private static String getTablePropItemDiff(XmlNode orgPropItemNode, XmlNode curPropItemNode,
			XmlNode tgtPropItemNode) throws Throwable {
		// TableName is kept as a CDATA child, so any TableName attribute on the target is dropped
		// before the sync below recreates the text child.
		tgtPropItemNode.removeAttribute("TableName");
		String attDiff = XmlUtil.getAttDiff(orgPropItemNode, curPropItemNode, 2, tgtPropItemNode);
		XmlUtil.getCDATADiff(orgPropItemNode, curPropItemNode, tgtPropItemNode, "TableName");
		return attDiff;
	}

	/**
	 * Syncs a named child whose text sits in a "CDATA" grandchild's Value attribute, the layout
	 * that genSubXmlNode builds. Nothing happens when neither side has the child. The target's
	 * child is removed when only the original has it, and created when the target lacks it. Then
	 * the target's CDATA is removed or set to the current Value. Nothing is logged.
	 */
	private static void getCDATADiff(XmlNode orgNode, XmlNode curNode, XmlNode tgtNode, String CDATANodeName) {
		XmlNode orgSubNode = orgNode.getSubNode(CDATANodeName);
		XmlNode curSubNode = curNode.getSubNode(CDATANodeName);

		if (orgSubNode == null && curSubNode == null) {
			return;
		}

		XmlNode tgtSubNode = tgtNode.getSubNode(CDATANodeName);

		if (orgSubNode != null && curSubNode == null) {
			tgtNode.removeChild(tgtSubNode);
			return;
		}

		if (tgtSubNode == null && curSubNode != null) {
			tgtSubNode = new XmlNode(CDATANodeName);
			tgtNode.addChild(tgtSubNode);
			// Removing the same-named attribute keeps the value from being stored both as an
			// attribute and as a child.
			tgtNode.removeAttribute(CDATANodeName);
		}

		XmlNode curValueNode = curSubNode.getSubNode("CDATA");
		XmlNode tgtValueNode = tgtSubNode.getSubNode("CDATA");
		if (curValueNode == null) {
			if (tgtValueNode != null) {
				tgtSubNode.removeChild(tgtValueNode);
			}
			return;
		}
		if (tgtValueNode == null && curValueNode != null) {
			tgtValueNode = new XmlNode("CDATA");
			tgtSubNode.addChild(tgtValueNode);
		}
		// The flag marks the node as a CDATA section rather than an element.
		tgtValueNode.isCDATA = true;
		String newValue = curValueNode.getAttributeValue("Value");
		tgtValueNode.setAttribute("Value", newValue);
	}

	private static void getExpFormulaDiff(XmlNode orgNode, XmlNode curNode, XmlNode tgtNode) throws Throwable {
		getAttDiff(orgNode, curNode, 2, tgtNode);
		getCDATADiff(orgNode, curNode, tgtNode, "Formula");
	}

	/**
	 * Resets the shared splitRowWhenSave flag and then sets it from the target grid's
	 * SplitRowWhenSave attribute. In split mode rows live in separate fix, subtotal and expand
	 * containers; otherwise they share one BillMetaUIGridRows container. The row insertion helpers
	 * reached from the rows diff read this flag. Columns, embeddables and the dimension are merged
	 * afterwards.
	 */
	private static String getUIGridDiff(XmlNode orgUIGridNode, XmlNode curUIGridNode, XmlNode tgtUIGridNode)
			throws Throwable {
		String diff = "";
		String attDiff = XmlUtil.getAttDiff(orgUIGridNode, curUIGridNode, 2, tgtUIGridNode);

		// Resetting first keeps one grid's setting from carrying over to the next grid, which has
		// no such attribute.
		XmlUtil.splitRowWhenSave = true;
		if (tgtUIGridNode.hasAtrribute("SplitRowWhenSave")) {
			XmlUtil.splitRowWhenSave = VariantConvertor
					.toBoolean(tgtUIGridNode.getAttributeValue("SplitRowWhenSave"));
		}

		String rowsDiff = "";
		if (XmlUtil.splitRowWhenSave) {
			rowsDiff = getUIGridRowsDiff_SplitRow(orgUIGridNode, curUIGridNode, tgtUIGridNode);
		} else {
			rowsDiff = getUIGridRowsDiff(orgUIGridNode, curUIGridNode, tgtUIGridNode);
		}

		XmlNode orgColumns = orgUIGridNode.getSubNode("BillMetaUIGridColumns");
		XmlNode curColumns = curUIGridNode.getSubNode("BillMetaUIGridColumns");
		XmlNode tgtColumns = tgtUIGridNode.getSubNode("BillMetaUIGridColumns");
		// An empty columns container is created so that getSubNodeDiff has a target to add new
		// columns to.
		if (tgtColumns == null && curColumns != null) {
			tgtColumns = new XmlNode("BillMetaUIGridColumns");
			tgtUIGridNode.addChild(tgtColumns);
		}
		String columnDiff = XmlUtil.getSubNodeDiff(orgColumns, curColumns,
				"BillMetaUIGridColumn", 3, tgtColumns);
		if (columnDiff.length() > 0) {
			columnDiff = "\n\t\t BillMetaUIGridColumns change:" + columnDiff;
		}

		XmlNode orgEmbeddables = orgUIGridNode.getSubNode("BillMetaUIGridEmbeddables");
		XmlNode curEmbeddables = curUIGridNode.getSubNode("BillMetaUIGridEmbeddables");
		XmlNode tgtEmbeddables = tgtUIGridNode.getSubNode("BillMetaUIGridEmbeddables");
		if (tgtEmbeddables == null && curEmbeddables != null) {
			// When the target has no embeddables, the current side's container is attached and
			// then fetched again from the target for the per-item diff.
			tgtUIGridNode.addChild(curEmbeddables);
			tgtEmbeddables = tgtUIGridNode.getSubNode("BillMetaUIGridEmbeddables");
		}
		String embeddableDiff = XmlUtil.getSubNodeDiff(orgEmbeddables, curEmbeddables,
				"BillMetaUIGridEmbeddable", 3, tgtEmbeddables);
		if (embeddableDiff.length() > 0) {
			embeddableDiff = "\n\t\t BillMetaUIGridEmbeddables change:" + embeddableDiff;
		}

		if (attDiff.length() > 0 || rowsDiff.length() > 0 || columnDiff.length() > 0 || embeddableDiff.length() > 0) {
			diff += attDiff + rowsDiff + columnDiff + embeddableDiff;
		}

		// BillMetaDimension
		XmlNode curDimension = curUIGridNode.getSubNode("BillMetaDimension");
		XmlNode tgtDimension = tgtUIGridNode.getSubNode("BillMetaDimension");
		String dimensionDiff = DealDimensionDiff(curDimension, tgtDimension, tgtUIGridNode);
		if (dimensionDiff.length() > 0) {
			diff += dimensionDiff;
		}
		return diff;
	}

	/**
	 * Handles the split layout, where fix rows, subtotals and expand rows each have their own
	 * container. Fix rows are logged at depth 4 and the others at depth 3.
	 */
	private static String getUIGridRowsDiff_SplitRow(XmlNode orgUIGridNode, XmlNode curUIGridNode,
			XmlNode tgtUIGridNode) throws Throwable {
		String diff = "";
		XmlNode orgFixRows = orgUIGridNode.getSubNode("BillMetaUIGridFixRows");
		XmlNode curFixRows = curUIGridNode.getSubNode("BillMetaUIGridFixRows");
		XmlNode tgtFixRows = tgtUIGridNode.getSubNode("BillMetaUIGridFixRows");
		String fixRowsDiff = getAttDiff(orgFixRows, curFixRows, 3, tgtFixRows);
		if (fixRowsDiff.length() > 0) {
			fixRowsDiff = "\n\t\t BillMetaUIGridFixRows change:" + fixRowsDiff;
		}
				
		// fixRowsDiff is reassigned here, so the text kept for fix rows is this row-level diff;
		// the container's attribute changes are still applied to the target.
		fixRowsDiff = XmlUtil.getSubNodeDiff(orgFixRows, curFixRows, "BillMetaUIGridFixRow", 4,
				tgtFixRows);
		if (fixRowsDiff.length() > 0) {
			fixRowsDiff = "\n\t\t BillMetaUIGridFixRows change:" + fixRowsDiff;
		}

		XmlNode orgSubtotalRows = orgUIGridNode.getSubNode("BillMetaSubtotalCollection");
		XmlNode curSubtotalRows = curUIGridNode.getSubNode("BillMetaSubtotalCollection");
		XmlNode tgtSubtotalRows = tgtUIGridNode.getSubNode("BillMetaSubtotalCollection");
		String subtotalRowsDiff = XmlUtil.getSubNodeDiff(orgSubtotalRows, curSubtotalRows,
				"BillMetaSubtotal", 3, tgtSubtotalRows);
		if (subtotalRowsDiff.length() > 0) {
			subtotalRowsDiff = "\n\t\t BillMetaSubtotalCollection change:" + subtotalRowsDiff;
		}

		XmlNode orgExpandRows = orgUIGridNode.getSubNode("BillMetaUIGridExpandRows");
		XmlNode curExpandRows = curUIGridNode.getSubNode("BillMetaUIGridExpandRows");
		XmlNode tgtExpandRows = tgtUIGridNode.getSubNode("BillMetaUIGridExpandRows");
		String expandRowsDiff = XmlUtil.getSubNodeDiff(orgExpandRows, curExpandRows,
				"BillMetaUIGridExpandRow", 3, tgtExpandRows);
		if (expandRowsDiff.length() > 0) {
			expandRowsDiff = "\n\t\t BillMetaUIGridExpandRows change:" + expandRowsDiff;
		}

		if (fixRowsDiff.length() > 0 || subtotalRowsDiff.length() > 0 || expandRowsDiff.length() > 0) {
			diff += fixRowsDiff + subtotalRowsDiff + expandRowsDiff;
		}
		return diff;
	}

	/**
	 * Handles the combined layout, where every row kind shares one BillMetaUIGridRows container.
	 * Fix rows are merged before data rows because addDataRowChildNode positions a data row
	 * relative to the negative fix rows. Changes are applied to the target, but this path does not
	 * assemble a log.
	 */
	private static String getUIGridRowsDiff(XmlNode orgUIGridNode, XmlNode curUIGridNode, XmlNode tgtUIGridNode)
			throws Throwable {
		String diff = "";
		XmlNode orgRows = orgUIGridNode.getSubNode("BillMetaUIGridRows");
		XmlNode curRows = curUIGridNode.getSubNode("BillMetaUIGridRows");
		XmlNode tgtRows = tgtUIGridNode.getSubNode("BillMetaUIGridRows");
		String fixRowsDiff = getAttDiff(orgRows, curRows, 3, tgtRows);
		if (fixRowsDiff.length() > 0) {
			fixRowsDiff = "\n\t\t BillMetaUIGridRows change:" + fixRowsDiff;
		}

		fixRowsDiff = XmlUtil.getSubNodeDiff(orgRows, curRows, "BillMetaUIGridFixRow", 4,
				tgtRows);
		if (fixRowsDiff.length() > 0) {
			fixRowsDiff = "\n\t\t BillMetaUIGridFixRows change:" + fixRowsDiff;
		}

		fixRowsDiff = XmlUtil.getSubNodeDiff(orgRows, curRows, "BillMetaUIGridDataRow", 4,
				tgtRows);

		fixRowsDiff = XmlUtil.getSubNodeDiff(orgRows, curRows, "BillMetaUIGridExpandRow", 4,
				tgtRows);

		fixRowsDiff = XmlUtil.getSubNodeDiff(orgRows, curRows, "BillMetaSubtotal", 4,
				tgtRows);

		return diff;
	}

	/**
	 * Merges the workflow setting's attributes, its function extension items (keyed by ImplClass),
	 * its document extension items (keyed by DocType) and its direct setting items (keyed by Key),
	 * joining their logs in that order.
	 */
	private static String getWorkflowSettingDiff(XmlNode orgWorkflowSettingNode, XmlNode curWorkflowSettingNode,
			XmlNode tgtWorkflowSettingNode) throws Throwable {
		String diff = "";
		String attDiff = XmlUtil.getAttDiff(orgWorkflowSettingNode, curWorkflowSettingNode, 2,
				tgtWorkflowSettingNode);
		XmlNode orgWorkflowFunExtends = orgWorkflowSettingNode.getSubNode("BillMetaWorkflowFunExtends");
		XmlNode curWorkflowFunExtends = curWorkflowSettingNode.getSubNode("BillMetaWorkflowFunExtends");
		XmlNode tgtWorkflowFunExtends = tgtWorkflowSettingNode.getSubNode("BillMetaWorkflowFunExtends");
		String workflowFunExtendsDiff = XmlUtil.getSubNodeDiff(orgWorkflowFunExtends, curWorkflowFunExtends, 
				"BillMetaWorkflowFunExtendItem", 3, tgtWorkflowFunExtends);
		if (workflowFunExtendsDiff.length() > 0) {
			workflowFunExtendsDiff = "\n\t\t BillMetaWorkflowFunExtends change:" + workflowFunExtendsDiff;
		}
		
		XmlNode orgWorkflowDocumentExtends = orgWorkflowSettingNode.getSubNode("BillMetaWorkflowDocumentExtends");
		XmlNode curWorkflowDocumentExtends = curWorkflowSettingNode.getSubNode("BillMetaWorkflowDocumentExtends");
		XmlNode tgtWorkflowDocumentExtends = tgtWorkflowSettingNode.getSubNode("BillMetaWorkflowDocumentExtends");
		String workflowDocumentExtendsDiff = XmlUtil.getSubNodeDiff(orgWorkflowDocumentExtends, 
				curWorkflowDocumentExtends, "BillMetaWorflowDocumentItem", 3, tgtWorkflowDocumentExtends);
		if (workflowDocumentExtendsDiff.length() > 0) {
			workflowDocumentExtendsDiff = "\n\t\t workflowDocumentExtends change:" + workflowDocumentExtendsDiff;
		}
		
		String worflowSettingItemDiff = XmlUtil.getSubNodeDiff(orgWorkflowSettingNode, 
				curWorkflowSettingNode, "BillMetaWorflowSettingItem", 3, tgtWorkflowSettingNode);
		if (worflowSettingItemDiff.length() > 0) {
			worflowSettingItemDiff = "\n\t\t BillMetaWorflowSettingItem change:" + worflowSettingItemDiff;
		}
		
		if (attDiff.length() > 0 || workflowFunExtendsDiff.length() > 0 
				|| workflowDocumentExtendsDiff.length() > 0 || worflowSettingItemDiff.length() > 0) {
			diff += attDiff + workflowFunExtendsDiff + workflowDocumentExtendsDiff + worflowSettingItemDiff;
		}

		return diff;
	}

	/**
	 * Merges the column's attributes at the caller's depth, then replaces its dimension from the
	 * current column without logging it.
	 */
	private static String getUIGridColumnDiff(XmlNode orgGridColumnNode, XmlNode curGridColumnNode, int space,
			XmlNode tgtGridColumnNode) throws Throwable {
		String diff = "";
		String attDiff = XmlUtil.getAttDiff(orgGridColumnNode, curGridColumnNode, space, tgtGridColumnNode);

		XmlNode curDimension = curGridColumnNode.getSubNode("BillMetaDimension");
		XmlNode tgtDimension = tgtGridColumnNode.getSubNode("BillMetaDimension");
		DealDimensionDiff(curDimension, tgtDimension, tgtGridColumnNode);

		if (attDiff.length() > 0) {
			diff = attDiff;
		}
		return diff;
	}

	/**
	 * Makes the target dimension a copy of the current one's attributes. Existing target: its
	 * attributes are replaced. Missing target: a new node is attached. Empty or missing current:
	 * the target is removed. The returned text says which of these happened. A current dimension
	 * with no attributes counts as absent, so it removes the target's dimension.
	 */
	private static String DealDimensionDiff(XmlNode curDimension, XmlNode tgtDimension, XmlNode tgtParentXmlNode) {
		LinkedHashMap<String, String> att = new LinkedHashMap<String, String>();
		String diff = "";
		if (curDimension != null) {
			LinkedHashMap<String, String> curAtt = curDimension.getAttributes();
			Iterator<String> curIt = curAtt.keySet().iterator();
			while (curIt.hasNext()) {
				String key = curIt.next();
				att.put(key, curAtt.get(key));
			}
		}

		// setAttributes receives a fresh map copied key by key, not the current node's own map.
		if (att.size() > 0 && tgtDimension != null) {
			tgtDimension.setAttributes(att);
			diff = "修改 BillMetaDimension 信息";
		} else if (att.size() > 0 && tgtDimension == null) {
			tgtDimension = new XmlNode("BillMetaDimension");
			tgtParentXmlNode.addChild(tgtDimension);
			tgtDimension.setAttributes(att);
			diff = "增加 BillMetaDimension 信息";
		} else if (att.size() == 0 && tgtDimension != null) {
			tgtParentXmlNode.removeChild(tgtDimension);
			diff = "删除 BillMetaDimension 信息";
		}
		return diff;
	}

	/**
	 * Applies the item's attribute changes and merges its BillMetaWFResult children, matched by
	 * Index, into the target item.
	 */
	private static String getWorkFlowItemDiff(XmlNode orgWorkFlowItem, XmlNode curWorkFlowItem, XmlNode tgtWorkFlowItem)
			throws Throwable {
		String diff = "";
		String attDiff = getAttDiff(orgWorkFlowItem, curWorkFlowItem, 1, tgtWorkFlowItem);
		if (attDiff.length() > 0) {
			attDiff = "\n\t attribute change:" + attDiff;
		}
		String wfResultDiff = getSubNodeDiff(orgWorkFlowItem, curWorkFlowItem,
				"BillMetaWFResult", 2, tgtWorkFlowItem);
		if (wfResultDiff.length() > 0) {
			wfResultDiff = "\n\t BillMetaWFResult change:" + wfResultDiff;
		}
		return diff;
	}

	/**
	 * Converts a DOM element tree into an XmlNode tree, validating and copying attributes with
	 * readElmAttribute. Returns null for a null element. The root gets only a trailing newline;
	 * children are indented by one tab per level.
	 */
	public static XmlNode genXmlNodeByElement(Element elmRoot) throws Throwable {
		if (elmRoot == null) {
			return null;
		}
		XmlNode xmlNodeRoot = new XmlNode("");
		xmlNodeRoot.setNodeName(elmRoot.getNodeName());
		readElmAttribute(xmlNodeRoot, elmRoot);
		xmlNodeRoot.setEndSpace("\n");
		genSubXmlNode(xmlNodeRoot, elmRoot, 1);
		return xmlNodeRoot;
	}

	/**
	 * Only element and CDATA children are converted; text and comment nodes are skipped. A CDATA
	 * section becomes a child named "CDATA" with its text in Value, the form that getCDATADiff
	 * reads and writes.
	 */
	private static void genSubXmlNode(XmlNode parentNode, Element element, int space) throws Throwable {
		NodeList children = element.getChildNodes();

		for (int index = 0; index < children.getLength(); index++) {
			Node childNode = children.item(index);
			if (childNode instanceof Element) {
				Element childElm = (Element) childNode;
				XmlNode subNode = parentNode.addChild(childElm.getNodeName());
				subNode.setStartSpace("\n" + StringUtil.string(space, "\t"));
				subNode.setEndSpace("\n" + StringUtil.string(space, "\t"));
				readElmAttribute(subNode, childElm);
				genSubXmlNode(subNode, childElm, space + 1);
			} else if (childNode instanceof CDATASection) {
				CDATASection childCDATA = (CDATASection) childNode;
				XmlNode subNode = parentNode.addChild("CDATA");
				subNode.isCDATA = true;
				subNode.setAttribute("Value", childCDATA.getData());
			}
		}
	}

	/**
	 * Gives the same node names that getAttributeName keys by VirtualKey, so it reports whether a
	 * node is identified by VirtualKey.
	 */
	public static boolean useVirtualKeyNode(String nodeName) {
		if (nodeName.equalsIgnoreCase("BillMetaUIGridDataRow")) {
			int ff = 0;
		}
		return
		(nodeName.equalsIgnoreCase("BillMetaUIGrid")) 
			|| (nodeName.equalsIgnoreCase("BillMetaUIGridFixRow")) 
			|| (nodeName.equalsIgnoreCase("BillMetaSubtotal")) 
			|| (nodeName.equalsIgnoreCase("BillMetaUIGridExpandRow")) 
			|| (nodeName.equalsIgnoreCase("BillMetaUIGridRow")) 
			|| (nodeName.equalsIgnoreCase("BillMetaUIGridColumn")) 
			|| (nodeName.equalsIgnoreCase("BillMetaUIGridDataRow"));
	}

	/**
	 * When the element's name has an XSD, each attribute not declared there throws a BKError,
	 * except VirtualKey, Index and any attribute of a BillMetaDimension element. Attributes are
	 * copied only inside this check, so an element whose name has no XSD gets no attributes.
	 */
	private static void readElmAttribute(XmlNode xmlNode, Element element) throws Throwable {
		String eleName = element.getNodeName();
		XSDNode xsdNode = XSDReader.instance.getXSDNode(eleName);
		xmlNode.setNodeName(eleName);
		NamedNodeMap eleAtt = element.getAttributes();
		int length = eleAtt.getLength();
		for (int index = 0; index < length; index++) {
			Node node = eleAtt.item(index);
			String attName = node.getNodeName();
			// 当xsd不为空，并且属性不是"VirtualKey" 和 "Index"时,要进行xsd判断
			if (attName != null && xsdNode != null && element != null) 
			{
				if ((!attName.equalsIgnoreCase("VirtualKey") && !attName.equalsIgnoreCase("Index")) 
						&&((xsdNode.getAttribute() !=  null && !xsdNode.getAttribute().containsKey(attName))
								&& (element.getTagName() != null && !element.getTagName().equalsIgnoreCase("BillMetaDimension")))) 
				{
							throw new BKError(eleName + ".xsd 文件" + "中缺少 " + attName + "属性");
				}
				String attValue = node.getNodeValue();
				xmlNode.setAttribute(attName, attValue);
			}
		}
	}

	/**
	 * Maps ControlType to the control node that holds the common UI, font and inner label children
	 * for getFieldDiff; unknown types give "", and getSubNode is then called with that empty name.
	 */
	private static String getNodeNameByControlType(String sControlType) {
		String sNodeName = "";
		if ("DATETIME".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIDateTime";
		} else if ("TEXTBOX".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUITextBox";
		} else if ("DICTIONARY".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIDictionary";
		} else if ("LABEL".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUILabel";
		} else if ("COMBOBOX".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIComboBox";
		} else if ("TEXTBTN".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUITextButton";
		} else if ("CheckListBox".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUICheckListBox";
		} else if ("BUTTON".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIButton";
		} else if ("HYPERLINK".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIHyperLink";
		} else if ("PICTUREBUTTON".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIPicButton";
		} else if ("CHECKBOX".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUICheckBox";
		} else if ("HTMLPAGE".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIHtmlPage";
		} else if ("PROGRESS".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIProgress";
		} else if ("MASKEDIT".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIMaskTextBox";
		} else if ("CHART".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIChart";
		} else if ("RICHTEXT".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIRichText";
		} else if ("MAP".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIWebBrowser";
		} else if ("MULTIDICTIONARY".equalsIgnoreCase(sControlType)) {
			sNodeName = "BillMetaUIMultiDictionary";
		}
		return sNodeName;
	}

	/**
	 * Built on the first isSysTable call and reused after that; it stays null until then.
	 */
	private static HashMap<String, String> sysTableMap = null;

	/**
	 * Table keys are matched exactly and case-sensitively against a fixed list of built-in and
	 * designer tables, which getSubNodeDiff never adds to a target.
	 */
	private static boolean isSysTable(String billKey) {
		if (XmlUtil.sysTableMap == null) {
			XmlUtil.sysTableMap = new HashMap<String, String>();
			String[] innerConfig = StringUtil.split(
					"Audit,Dialog,DicFilter,DicSelect,DicTreeBlur,DicTreeBlurConfig,DicTreeBrowse,DicTreeFind,mapview,MultiOpt,PrintManage,PrintParamSet,SetPassWord,PrintManage4Business,SCM_MapTree,CP_BASEINF,SCM_LockNum,S_LOGIN,SCM_BusinessLog",
					",");
			for (int index = 0; index < innerConfig.length; index++) {
				XmlUtil.sysTableMap.put(innerConfig[index], innerConfig[index]);
			}
			String[] designerConfign = StringUtil.split(
					"YIGODesigner_RunAllMenu,YIGODesigner_Login,YIGODesigner_DesignAllMenu," +
							"YIGODesigner_BillProperty,YIGODesigner_ControlProperty,YIGODesigner_CellProperty,YIGODesigner_GridProperty," +
							"YIGODesigner_RangksProperty,YIGODesigner_ExpressionInput,YIGODesigner_MenuItemProp,YIGODesigner_JavaSourceEditor," +
							"YIGODesigner_XmlEditor,YIGODesigner_RequestID,AddJavaClass,YIGODesigner_FileProperty," +
							"YIGODesigner_addFieldValueChangeBreakPoint,YIGODesigner_addSqlBreakPoint",
					",");
			for (int index = 0; index < designerConfign.length; index++) {
				XmlUtil.sysTableMap.put(designerConfign[index], designerConfign[index]);
			}
		}
		return XmlUtil.sysTableMap.containsKey(billKey);
	}
}

/*
 * Builds a "vest" tree: an XML tree that holds only the differences between a base bill-metadata
 * tree and a final one. Each entry point takes the first child (the table node) of each root and
 * passes it to calcDiff. calcDiff walks both trees through compareAttrAndChildNode and
 * compareChildNodes, which call each other recursively. They match children by name or by a
 * primary attribute and copy changed attributes and non-empty new nodes into the vest. A
 * RefParameter flag tells each level whether its vest node was freshly created, so the caller must
 * attach it, or was found in an existing vest and edited in place. After the walk, a changed
 * workflow node is replaced whole, table property items are dropped and spacing is added for
 * output.
 */
package com.vellelia.myerp.billmeta.vest;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.XmlNode;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.io.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class VestXmlNodeCreator4Save {
	// 方法外部传入的 最终的 vestXmlNode，方法内部是给这个结点设置子结点的，外部通过这个结点就可以得到vest
	public void fillDiff2VestNode(XmlNode baseBagXmlNode, XmlNode finalBagXmlNode, XmlNode vestXmlNode) {
		// vestXmlNode is an existing vest root that is updated in place, so the caller reads the
		// result from the same object it passed in.
		XmlNode baseTableXmlNode = baseBagXmlNode.getFirstNode();	
		XmlNode finalTableXmlNode = finalBagXmlNode.getFirstNode();
		
		dealVestNode_BillMetaUIPanel(baseBagXmlNode);
		dealVestNode_BillMetaUIPanel(vestXmlNode);		
		calcDiff(baseTableXmlNode, finalTableXmlNode, vestXmlNode);		
	}
	
	
	// 从第一个表节点中移除BillMetaUIPanel节点，不参与差量计算
	private void dealVestNode_BillMetaUIPanel(XmlNode vestRootXmlNode) {
		// The guard skips roots with no children; otherwise the UI panel node of the first table
		// is removed so it takes no part in the diff, and the caller's tree is changed by this.
		if (vestRootXmlNode.getChildLength() > 0) {
			XmlNode metaTableNode = vestRootXmlNode.getFirstNode();
			XmlNode uiPanelNode = metaTableNode.getSubNode("BillMetaUIPanel");
			metaTableNode.removeChild(uiPanelNode);
		}
	}
	
	// 计算原生表节点与最终表节点的差异，生成新的vest根节点
	public XmlNode createVestXml4Save(XmlNode baseBagXmlNode, XmlNode finalBagXmlNode) {
		// A fresh, empty root, so calcDiff always creates a new table node and attaches it here.
		XmlNode vestRootNode = new XmlNode("PropertyBag");
		XmlNode baseTableXmlNode = baseBagXmlNode.getFirstNode();
		// get final table node	
		XmlNode finalTableXmlNode = finalBagXmlNode.getFirstNode();
	

		//vest and runtime table节点处理
		calcDiff(baseTableXmlNode, finalTableXmlNode, vestRootNode);
			
		return vestRootNode;
	}
	
	// 差量数据处理，包括工作流节点的处理
	private void calcDiff(XmlNode baseTableXmlNode, XmlNode finalTableXmlNode, XmlNode vestRootNode) {
		// Both keys are read before any change, so the final tree can be put back as it was once
		// the diff is done.
		String baseTableKey = baseTableXmlNode.getAttributeValue("Key");
		String finalTableKey = finalTableXmlNode.getAttributeValue("Key");
		// Giving the final table the base Key for the comparison keeps a renamed table Key from
		// showing up as an attribute difference.
		finalTableXmlNode.setAttribute("Key", baseTableKey);
		
		// The flag is not read afterwards; the table node is attached below according to whether
		// the root is empty.
		RefParameter<Boolean> refCreateNewNode = new RefParameter<Boolean>(false);
		XmlNode newTableXml = compareAttrAndChildNode(baseTableXmlNode, finalTableXmlNode, vestRootNode, refCreateNewNode, 2);
		
		// workflow 需要整个放入vest
		dealVestNode_BillMetaWorkFlow(baseTableXmlNode, finalTableXmlNode, newTableXml);
		
		// 恢复表Key为正确值
		finalTableXmlNode.setAttribute("Key", finalTableKey);
		// Both the caller's final tree and the vest table get the real final Key back. The vest
		// always carries it, even though the comparison treated it as unchanged.
		newTableXml.setAttribute("Key", finalTableKey);
		dealVestNode_BillMetaTablePropItem(newTableXml);
		VestXmlHelper.addXmlSpaceFormat(newTableXml, 1);
		// When the root already has a table child, compareAttrAndChildNode found it by name and
		// edited that child in place. So only an empty root gets the new table node added.
		if (vestRootNode.getChildLength() == 0) {
			vestRootNode.addChild(newTableXml);	
		}
		vestRootNode.setEndSpace("\n");
		
	}
	
	// 需要整个放入vest的WorkFlow处理
	private void dealVestNode_BillMetaWorkFlow(XmlNode baseTableXmlNode, XmlNode finalTableXmlNode, XmlNode newTableXml) {
		// 有差异时，用最终表中完整的workflow节点替换差量节点
		XmlNode workFlowNode = newTableXml.getSubNode("BillMetaWorkFlow");
		// Any workflow node in the diff means something in it changed. The partial diff node is
		// swapped for the complete workflow node from the final table, so the vest holds the whole
		// workflow.
		if (workFlowNode != null) {
			newTableXml.removeChild(workFlowNode);
			workFlowNode = finalTableXmlNode.getSubNode("BillMetaWorkFlow");
			newTableXml.addChild(workFlowNode);;
		}
	}
	
	// 移除表属性
	private void dealVestNode_BillMetaTablePropItem(XmlNode newTableXml) {
		XmlNode tablePropNode = newTableXml.getSubNode("BillMetaTablePropItem");
		// getSubNode returns one match at a time, so the loop runs until no property item is left,
		// removing every one of them.
		while (tablePropNode != null) {
			newTableXml.removeChild(tablePropNode);
			tablePropNode = newTableXml.getSubNode("BillMetaTablePropItem");
		}
	}

	/**
	 * Returns the vest node for finalXmlNode, or null when base and final both have no attributes
	 * and no children; in that case refCreateNewNode stays false. baseXmlNode may be null when the
	 * final node has no counterpart in the base, and then every final attribute counts as changed.
	 */
	private XmlNode compareAttrAndChildNode(XmlNode baseXmlNode, XmlNode finalXmlNode, XmlNode vestParentNode, RefParameter<Boolean> refCreateNewNode, int level) {
		List<XmlNode> tmpVestNodes = new ArrayList<XmlNode>();
		List<XmlNode> lstNewChildNodes = null;
		XmlNode newNode = null;
		
		String finalPrimaryAttrName = VestXmlHelper.getPrimaryAttrName(finalXmlNode);
		// 原生与最终都没有属性与子结点，什么也不做
		if (baseXmlNode != null && baseXmlNode.getAttributeLength() == 0 && finalXmlNode.getAttributeLength() == 0 && baseXmlNode.getChildLength() == 0 && finalXmlNode.getChildLength() == 0) {
			return null;
		}
		// 只有单一节点，或者是表结点，先找到与vest中的结点
		if (VestXmlHelper.isSingleNode(finalXmlNode) || "BillMetaTable".equalsIgnoreCase(finalXmlNode.getNodeName())) {
			// Single nodes and the table node are matched in the existing vest by name alone.
			// Other nodes need a non-empty primary attribute name and value; without one, a new
			// node is always created.
			newNode = vestParentNode.getSubNode(finalXmlNode.getNodeName());
		}
		else {
			if (finalPrimaryAttrName != null && finalPrimaryAttrName.length() > 0) {
				newNode = vestParentNode.getChildNode(finalXmlNode.getNodeName(), finalPrimaryAttrName, finalXmlNode.getAttributeValue(finalPrimaryAttrName));
			}
		}
		// A new node is not yet linked to vestParentNode. The true flag tells the caller it must
		// add this node itself.
		if (newNode == null) {
			newNode = new XmlNode(finalXmlNode.getNodeName());
			refCreateNewNode.setValue(true);
		}
		tmpVestNodes.add(newNode);
	
		// 先处理子结点节点
		lstNewChildNodes = compareChildNodes(baseXmlNode, finalXmlNode, newNode, level);
	
		// 比较属性
		compareAttribute(baseXmlNode, finalXmlNode, newNode);
		
		// 将子结点加入vest中
		for (XmlNode node : lstNewChildNodes) {
			// Only new children that carry at least one attribute somewhere below are kept, so
			// children with no differences leave no empty elements in the vest.
			if (hasChild(node)) {
				if (!VestXmlHelper.isSingleNode(finalXmlNode)) {
					String primaryAttrName = VestXmlHelper.getPrimaryAttrName(finalXmlNode);
					// Before a child is added under a keyed node, that node gets its primary
					// attribute, so the vest entry can be matched back to its element in the base.
					if (!newNode.hasAtrribute(primaryAttrName)) {
						newNode.setAttribute(primaryAttrName, finalXmlNode.getAttributeValue(primaryAttrName));
					}
				}
				// level says how deep the child sits and is used to indent it for output.
				VestXmlHelper.addXmlSpaceFormat(node, level);
				newNode.addChild(node);
			}
		}

		return newNode;
	}
	
	/**
	 * Attributes are written into newNode only when they differ case-insensitively from the base
	 * or are attributes the vest always keeps. A missing base value compares as different. If the
	 * final node has no attributes, nothing is written, not even defaults for dropped base
	 * attributes.
	 */
	private void compareAttribute(XmlNode baseXmlNode, XmlNode finalXmlNode, XmlNode newNode) {
		LinkedHashMap<String, String> mapFinalAttr = finalXmlNode.getAttributes();
		if (mapFinalAttr == null || mapFinalAttr.size() == 0) {
			return;
		}
		String primaryAttrName = VestXmlHelper.getPrimaryAttrName(finalXmlNode);
		String primaryAttrValue = finalXmlNode.getAttributeValue(primaryAttrName);
		
		LinkedHashMap<String, String> baseCloneAttrs = null;
		if (baseXmlNode != null) {
			// The cloned map lets matched names be crossed off without touching the base node's
			// own attributes. Whatever remains at the end exists only in the base.
			baseCloneAttrs = (LinkedHashMap<String, String>)baseXmlNode.getAttributes().clone();
		}
		
		for (Map.Entry<String, String> entry: mapFinalAttr.entrySet()) {
			String finalAttrName = entry.getKey();
			String finalAttrValue = entry.getValue();
			String baseAttrValue = null;
			if (baseXmlNode != null) {
				baseAttrValue = baseXmlNode.getAttributeValue(finalAttrName);
			}
			// For a non-single node, the primary attribute goes in before the first changed
			// attribute, so every vest entry that holds changes can be matched to its element.
			if (VestXmlHelper.isVestSelfAttribute(finalXmlNode.getNodeName(), finalAttrName) || !(finalAttrValue.equalsIgnoreCase(baseAttrValue))) {
				if (!newNode.hasAtrribute(primaryAttrName) && !VestXmlHelper.isSingleNode(finalXmlNode)) {
					newNode.setAttribute(primaryAttrName, primaryAttrValue);
				}
				newNode.setAttribute(finalAttrName, finalAttrValue);
			}
			if (baseCloneAttrs != null) {
				baseCloneAttrs.remove(finalAttrName);
			}
		}
		
		// With no base node, there are no dropped attributes to look at.
		if (baseCloneAttrs == null) {
			return;
		}
		// 最终节点中已没有的原生属性，有默认值的设为默认值
		for (Map.Entry<String, String> entry: baseCloneAttrs.entrySet()) {
			String baseAttrName = entry.getKey();
			// Example: base has VisibleWhen="Cond" and final lacks it. The vest gets
			// VisibleWhen="True", so the attribute falls back to its default. Names with no
			// default here are left out.
			String defaultValue = getAttributeDefaultValue(baseAttrName);
			if (defaultValue != null) {
				newNode.setAttribute(baseAttrName, defaultValue);
			}
		}
		
	}
	
	/**
	 * Names are matched case-insensitively. A null result means the attribute has no default and
	 * is not written.
	 */
	private String getAttributeDefaultValue(String attrName) {
		if ("VisibleWhen".equalsIgnoreCase(attrName) || "EnabledWhen".equalsIgnoreCase(attrName) || "AdvancedSearchWhen".equalsIgnoreCase(attrName)) {
			return "True";
		}
		else if ("background".equalsIgnoreCase(attrName) || "InnerCaption".equalsIgnoreCase(attrName) || "DefaultValue".equalsIgnoreCase(attrName)
				|| "DefaultFormulaValue".equalsIgnoreCase(attrName)) {
			return "";
		}
		else if ("GlobalFormula".equalsIgnoreCase(attrName) || "ValueFormula".equalsIgnoreCase(attrName)) {
			return "False";
		}
		else {
			return null;
		}		
	}

	/**
	 * Returns only the child vest nodes that were newly created; children found in an existing
	 * vest are edited in place by the recursive call. It also removes vest children whose Key no
	 * longer exists in the final node.
	 */
	private List<XmlNode> compareChildNodes(XmlNode baseXmlNode, XmlNode finalXmlNode, XmlNode vestXmlNode, int level) {
		List<XmlNode> listNewChildNodes = new Vector<XmlNode>();
		
		// 子结点可能是多个同名的
		ArrayList<XmlNode> childFinalNodes = finalXmlNode.getSubNodes();
		// The increment is local, so each child is compared and indented one level below its
		// parent.
		level++;
		for (XmlNode childFinalNode : childFinalNodes) {
			String childFinalNodeName = childFinalNode.getNodeName();
			XmlNode childBaseNode = null;
			if (baseXmlNode != null) {
				// Base children are matched by name for single nodes and by name plus primary
				// value for keyed nodes. A node with no primary attribute is paired with the first
				// base child of any name.
				if (VestXmlHelper.isSingleNode(childFinalNode)) {
					childBaseNode = baseXmlNode.getSubNode(childFinalNodeName);
				}
				else {
					String childPrimaryAttrName = VestXmlHelper.getPrimaryAttrName(childFinalNode);
					if (childPrimaryAttrName == null || childPrimaryAttrName.length() == 0) {
						List<XmlNode> subList = baseXmlNode.getSubNodes();
						if (subList != null && subList.size() > 0) {
							childBaseNode = subList.get(0);
						}
					}
					else {
						String childPrimaryAttrValue = childFinalNode.getAttributeValue(childPrimaryAttrName);
						childBaseNode = baseXmlNode.getSubNode(childFinalNodeName, childPrimaryAttrName, childPrimaryAttrValue);
					}
				}
			}
			RefParameter<Boolean> refCreateNewNode = new RefParameter<Boolean>(false);
			XmlNode newChildNode = compareAttrAndChildNode(childBaseNode, childFinalNode, vestXmlNode, refCreateNewNode, level);
			// A null result, from a child that is empty in both trees, leaves the flag false and
			// is never added to the list.
			if (refCreateNewNode.getValue()) {
				listNewChildNodes.add(newChildNode);
			}
		}
		
		// This pruning runs before the caller adds the new children, so only vest entries that
		// were already present can be removed.
		if (VestXmlHelper.isNodeNeedJudgeRemove(vestXmlNode.getNodeName())) {
			List<XmlNode> listVestSubNodes = vestXmlNode.getSubNodes();
			List<XmlNode> listVestNodeNeedRemove = new ArrayList<XmlNode>();
			String primaryValue;
			for (XmlNode node : listVestSubNodes) {
				primaryValue = node.getAttributeValue("Key");
				XmlNode findNode = finalXmlNode.getSubNode(node.getNodeName(), "Key", primaryValue);
				if (findNode == null) {
					listVestNodeNeedRemove.add(node);
				}
			}
			// Removals are collected first and done after the walk, so the list being walked is
			// not changed mid-iteration.
			for (XmlNode node : listVestNodeNeedRemove) {
				vestXmlNode.removeChild(node);
			}
		}
		
		return listNewChildNodes;
	}
	
	/**
	 * True when the node or any descendant has at least one attribute. A node whose subtree holds
	 * only attribute-free elements counts as empty.
	 */
	private boolean hasChild(XmlNode node) {
		int attrSize = node.getAttributeLength();
		if (attrSize > 0) {
			return true;
		}
		for (XmlNode childNode : node.getSubNodes()) {
			if (hasChild(childNode)) {
				return true;
			}
		}
		return false;
	}
	
	private void dealVestNode_BillMetaUIGrid(XmlNode baseTableXmlNode, XmlNode finalTableXmlNode) {
		List<XmlNode> xmlUIGridNodes = baseTableXmlNode.getSubNodes("BillMetaUIGrid");
		for (XmlNode baseGridNode : xmlUIGridNodes) {
			String gridKey = baseGridNode.getAttributeValue("Key");
			XmlNode finalGridNode = finalTableXmlNode.getSubNode("BillMetaUIGrid", "Key", gridKey);
			// 最终表中没有的表格，以隐藏的副本补回
			if (finalGridNode == null) {
				XmlNode cloneXmlNode = baseGridNode.clone();
				cloneXmlNode.setAttribute("VisibleWhen", "False");
				finalTableXmlNode.addChild(cloneXmlNode);
				continue;
			}
			// colkeys 处理内容，把原来的colKeys中缺少的列，追加到现在的colKeys最后。
			String baseColKeys = baseGridNode.getAttributeValue("colkeys");
			String finalColKeys = finalGridNode.getAttributeValue("colkeys");
			String newColKeys = mergeColKeys(baseColKeys, finalColKeys);
			finalGridNode.setAttribute("colkeys", newColKeys);
			// BillMetaUIGridFixRows 这样处理，会导致如果单据删了一列，那么这个表格上的固定行将不会正确，将会行列对应不上
			XmlNode finalFixRowNodeCollection = finalGridNode.getSubNode("BillMetaUIGridFixRows");
			XmlNode baseFixRowNodeCollection = baseGridNode.getSubNode("BillMetaUIGridFixRows");
			List<XmlNode> baseFixRowNodes = baseFixRowNodeCollection.getSubNodes();
			for (XmlNode baseFixNode : baseFixRowNodes) {
				String fixRowKey = baseFixNode.getAttributeValue("Key");
				XmlNode finalFixRowNode = finalFixRowNodeCollection.getSubNode("BillMetaUIGridFixRow", "Key", fixRowKey);
				String baseFixRowColKeys = baseFixNode.getAttributeValue("ColFieldKeys");
				String finalFixRowColKeys = finalFixRowNode.getAttributeValue("ColFieldKeys");
				String newFixRowColKeys = mergeColKeys(baseFixRowColKeys, finalFixRowColKeys);
				finalFixRowNode.setAttribute("ColFieldKeys", newFixRowColKeys);
			}
			
			// 合计数量需要同步的处理
			int finalColCount = StringUtil.split(finalColKeys, ";").length;
			int newColCount = StringUtil.split(newColKeys, ";").length;
			int diffCount = newColCount - finalColCount;
			if (diffCount > 0) {
				String sAppend = "";
				for (int i = 0; i < diffCount; i++) {
					sAppend += ";";
				}
				XmlNode finalSubtotalNodeCollection = finalGridNode.getSubNode("BillMetaSubtotalCollection");
				List<XmlNode> finalSubtotalRowNodes = finalSubtotalNodeCollection.getSubNodes();
				for (XmlNode finalSubtotalNode : finalSubtotalRowNodes) {
					String finalSubtotalRowColKeys = finalSubtotalNode.getAttributeValue("ColFieldKeys");
					String newSubTotalRowColKeys = finalSubtotalRowColKeys + sAppend;
					finalSubtotalNode.setAttribute("ColFieldKeys", newSubTotalRowColKeys);
				}
			}
		}
		
	}	
	
	/**
	 * Keeps the final order and appends the base keys it lacks. Example: base "A;B;C" with final
	 * "C;A" gives "C;A;B".
	 */
	private String mergeColKeys(String baseColKeys, String finalColKeys) {
		String newColKeys = finalColKeys;
		String[] aBaseCols = StringUtil.split(baseColKeys, ";");
		String[] aFinalCols = StringUtil.split(finalColKeys, ";");
		List<String> listFinalCols = array2List(aFinalCols);
		for (String baseCol : aBaseCols) {
			if (!listFinalCols.contains(baseCol)) {
				newColKeys += ";" + baseCol;
			}
		}
		return newColKeys;
	}
	
	private List<String> array2List(String[] arr) {
		List<String> list = new ArrayList<String>();
		for (String s : arr) {
			list.add(s);
		}
		return list;
	}
	
	/**
	 * Reads two bill files, builds a vest for them with createVestXml4Save and writes the
	 * serialized result as UTF-8 bytes.
	 */
	public static void main(String[] args) {
		String filename1 = "D:\\v\\Bill_BegOrder.xml";
		XmlSaxReader xmlLoad1 = new XmlSaxReader();
		XmlNode XmlRoot1 = xmlLoad1.getRootXmlNode(filename1);
		String filename2 = "D:\\v\\Bill_BegOrder2.xml";
		XmlSaxReader xmlLoad2 = new XmlSaxReader();
		XmlNode XmlRoot2 = xmlLoad2.getRootXmlNode(filename2);
		
		VestXmlNodeCreator4Save comparator = new VestXmlNodeCreator4Save();
		XmlNode XmlVestRoot = comparator.createVestXml4Save(XmlRoot1, XmlRoot2);
		String ss = XmlVestRoot.getStream();
		File destFile = new File("D:\\v\\Vest_BegOrderVest1.xml");
		try {
			// Failures of the encoding or the write are printed and not rethrown.
			InputStream is = new ByteArrayInputStream(ss.getBytes("UTF-8"));
			FileUtil.writeFile(is, destFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
}

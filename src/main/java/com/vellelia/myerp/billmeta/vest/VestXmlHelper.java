/*
 * Supplies the names and matching rules that the base/vest merge classes use: attribute and
 * node-name constants, which attribute identifies a repeated node, whether a node is single, which
 * attributes and nodes belong to the vest itself, and output indentation. Every method is static
 * and keeps no state. Node and attribute names are compared case-insensitively, except in
 * isSingleNode, which looks up the exact map keys "Key" and "Index".
 */
package com.vellelia.myerp.billmeta.vest;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.XmlNode;

import java.util.LinkedHashMap;

public class VestXmlHelper {
	
	public static final String XML_ATTR_KEY = "Key";
	public static final String XML_ATTR_INDEX = "Index";
	public static final String XML_ATTR_COLFIELDKEYS = "ColFieldKeys";
	public static final String XML_ATTR_COLKEYS = "colkeys";
	public static final String XML_ATTR_TABLETYPE = "TableType";
	public static final String XML_ATTR_VISIBLEWHEN = "VisibleWhen";
	
	public static final String XML_NODE_PROPERTYBAG = "PropertyBag";
	
	public static final String XML_NODE_BILLMETAWORKFLOW = "BillMetaWorkFlow";
	public static final String XML_NODE_BILLMETAUIPANEL = "BillMetaUIPanel";
	public static final String XML_NODE_BILLMETAUIGrid = "BillMetaUIGrid";
	public static final String XML_NODE_BILLMETATABLEPROPITEM = "BillMetaTablePropItem";
	
	public static final String XML_NODE_BILLMETAUIGRIDFIXROWS = "BillMetaUIGridFixRows";
	public static final String XML_NODE_BILLMETAUIGRIDFIXROW = "BillMetaUIGridFixRow";

	public static final String XML_NODE_BILLMETASUBTOTALCOLLECTION = "BillMetaSubtotalCollection";
	public static final String XML_NODE_BILLMETASUBTOTAL = "BillMetaSubtotal";
	
	public static final String XML_NODE_ISVESTCHANGED = "IsVestChanged";
	
	/**
	 * Newline and tab pieces that addXmlSpaceFormat joins into the whitespace written before and
	 * after a node.
	 */
	public static final String XML_SYMBO_ENTER = "\n";
	public static final String XML_SYMBO_TAB = "\t";
	/**
	 * 获取Node的主键属性的名称，作为非单一节点在整个XML中的唯一识别特征
	 * 规则：
	 * 
	 * 获取到的决不是主键值。
	 * 如果返回空，那么说明其不是可以唯一识别的节点,按照只有该节点单一节点，不以主键为唯一识别。
	 * 
	 * @param xmlNode
	 * @return 主键属性名称，没有时为空串
	 */
	public static String getPrimaryAttrName(XmlNode xmlNode){
		if( null == xmlNode ){
			return "";
		}
		String nodeName = xmlNode.getNodeName();
		// These node kinds are identified by Index even when they also carry a Key attribute,
		// because this test runs before the Key test. For example, a BillMetaUITab with both Key
		// and Index yields "Index".
		if( "BillMetaWorkFlowItem".equalsIgnoreCase(nodeName)
				|| "BillMetaWFResult".equalsIgnoreCase(nodeName)
				|| "BillMetaFilters".equalsIgnoreCase(nodeName)
				|| "BillMetaWhereClauses".equalsIgnoreCase(nodeName)
				|| "BillMetaUITab".equalsIgnoreCase(nodeName)
				){
			return XML_ATTR_INDEX;
		}
		
		boolean nodeHasKey = xmlNode.hasAtrribute(XML_ATTR_KEY);
		if( nodeHasKey ){
			return XML_ATTR_KEY;
		}
		
		// Returns an empty string, never null. Callers treat empty as "no identifying attribute";
		// this happens for a node that has Index but is not one of the listed kinds.
		return "";
	}
	
	/**
	 * Start and end whitespace get the same value: a newline followed by whatever
	 * StringUtil.string builds from the level and the tab symbol.
	 */
	public static void addXmlSpaceFormat(XmlNode node, int level){
		node.setStartSpace(XML_SYMBO_ENTER + StringUtil.string(level, XML_SYMBO_TAB));
		node.setEndSpace(XML_SYMBO_ENTER + StringUtil.string(level, XML_SYMBO_TAB));
	}
	/**
	 * 判定该级节点是单一节点 还是 多节点。不是单一节点，那么存在多个值，比如多列、多行、多面板等
	 * 
	 * 是单例节点，不用通过key等属性去定位其子节点一样。
	 * @param node
	 * @return 是否为单一节点
	 */
	public static boolean isSingleNode(XmlNode node){
		// A node with no attribute map counts as single. Only the exact keys "Key" and "Index"
		// make a node multiple, so a BillMetaField that carries a lower-case key attribute still
		// counts as single here.
		LinkedHashMap<String, String> attrs = node.getAttributes();
		if( attrs == null ){
			return true;
		}
		
		if( attrs.containsKey(XML_ATTR_KEY) || attrs.containsKey(XML_ATTR_INDEX) ){
			return false;
		}
		
		return true;
	}
	
	/**
	 * nodeName matters only for the BillMetaField key rule and the panel/tab rule; the other rules
	 * match the attribute name on any node. The run-time merger replaces these attributes with
	 * defaults when a base node has no vest counterpart.
	 */
	public static boolean isVestSelfAttribute(String nodeName, String attrName){
//		<BillMetaField top="" left="" width="" height=""
		if( "top".equalsIgnoreCase(attrName)
				|| "left".equalsIgnoreCase(attrName)
				|| "width".equalsIgnoreCase(attrName)
				|| "height".equalsIgnoreCase(attrName)
				){
			return true;
		}
		
//		<BillMetaField .....  PanelKey="dtl_onlyread_panel" TabKey=""<BillMetaField .....
		if( "PanelKey".equalsIgnoreCase(attrName) ){
			return true;
		}
		/*
		 * <BillMetaUIColumn <BillMetaUIGridFixRows>
		          <BillMetaUIGridFixRow colkeys="LinenoExt">
		            <ColFieldKeys>LinenoExt,LinenoExt2</ColFieldKeys>
		          </BillMetaUIGridFixRow>
		        </BillMetaUIGridFixRows>
		      <BillMetaUIColumn key="LinenoExt" visible="true" readonly="false"/>
		 */
		if( VestXmlHelper.XML_ATTR_COLKEYS.equalsIgnoreCase(attrName) 
				|| VestXmlHelper.XML_ATTR_COLFIELDKEYS.equalsIgnoreCase(attrName) ){
			return true;
		}
		/*
		 * 节点：BillMetaField，属性名称key 也视为Vest自身属性。
		 */
		if( "BillMetaField".equalsIgnoreCase(nodeName) && "key".equalsIgnoreCase(attrName) ){
			return true;
		}
		/*
		 * 面板类节点（BillMetaUIPanel、BillMetaUITabs、BillMetaUITab）的属性都视为Vest自身属性。
		 */
		if( "BillMetaUIPanel".equalsIgnoreCase(nodeName) 
				|| "BillMetaUITabs".equalsIgnoreCase(nodeName)
				|| "BillMetaUITab".equalsIgnoreCase(nodeName)
				 ){
			return true;
		}
		
		return false;
	}
	
	/*
	 * 属于Vest本身独有的节点，非基准表单中获取的
	 */
	public static boolean isVestNodeFromSource(String nodeName){
		// The mergers copy these base nodes whole when the vest has no matching node, instead of
		// dropping or hiding them.
		if( "BillMetaTablePropItem".equalsIgnoreCase(nodeName) 
				|| "BillMetaUIGridCell".equalsIgnoreCase(nodeName)
				|| "TableName".equalsIgnoreCase(nodeName) ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 判断节点是否需要进行在子项中进行差异比较，针对于BillMetaFieldCollection节点。
	 * @param nodeName
	 * @return 是否需要比较
	 */
	public static boolean isNodeNeedJudgeRemove(String nodeName){
		// Only BillMetaFieldCollection, matched case-insensitively, returns true.
		if( "BillMetaFieldCollection".equalsIgnoreCase(nodeName) ){
			return true;
		}
		
		return false;
	}
}

/*
 * Merges a base form with a vest form for run time. The first child of each PropertyBag is merged
 * recursively, much as at design time. The difference is that the base panel is always removed,
 * and base nodes without a vest counterpart are kept but hidden. Such a hidden node gets
 * VisibleWhen="false" and default values for its vest-own attributes, and its whole subtree is
 * hidden too. Vest-only multiple nodes are added as clones. Base and vest inputs are mutated, so
 * they should not be reused.
 */
package com.vellelia.myerp.billmeta.vest;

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

/**
 * 一、策略：
 * 基准BillMetaTable是唯一的数据来源，Vest节点只是附属条件。
 * 
 * 二、用法：
 * 针对Vest_XXX.xml文件增加到指定节点
 * createVestXml4Run(xmlMain, xmlVest)
*/
public class VestXmlNodeCreator4Run {
	
	/**
	 * Both bags must have a first node. The merged table is wrapped in a new PropertyBag and
	 * indented at level 1.
	 */
	public XmlNode createVestXml4Run(XmlNode baseBagXmlNode, XmlNode vestBagXmlNode){

	    XmlNode finalRootNode = new XmlNode(VestXmlHelper.XML_NODE_PROPERTYBAG);
	    
		// 将Base和Vest在BillMetaTable节点上合并。
		XmlNode baseTableXmlNode = baseBagXmlNode.getFirstNode();
		XmlNode vestTableXmlNode = vestBagXmlNode.getFirstNode();
		// Unlike the workflow step, the panel removal does not depend on the vest.
		dealNode_BillMetaUIPanel(baseTableXmlNode);
		dealResultNode_BillMetaWorkFlow(baseTableXmlNode, vestTableXmlNode);
		
		// 合并节点。
		XmlNode newTableXml = this.mergeAttrAndChildNode(baseTableXmlNode, vestTableXmlNode, 2);
		VestXmlHelper.addXmlSpaceFormat(newTableXml, 1);
		
		finalRootNode.setEndSpace(VestXmlHelper.XML_SYMBO_ENTER);
		finalRootNode.addChild(newTableXml);
		return finalRootNode;
	}
	
	/*
	 * Vest中存在工作流节点时，去掉基准中的工作流节点，以Vest的工作流代替基准的工作流。
	 */
	private void dealResultNode_BillMetaWorkFlow(XmlNode baseTableXmlNode, XmlNode vestTableXmlNode){
		
		XmlNode workFlowNode = vestTableXmlNode.getSubNode(VestXmlHelper.XML_NODE_BILLMETAWORKFLOW);
		if( workFlowNode != null ){
			XmlNode baseWorkFlowNode = baseTableXmlNode.getSubNode(VestXmlHelper.XML_NODE_BILLMETAWORKFLOW);
			baseTableXmlNode.removeChild(baseWorkFlowNode);
		}
		
	}
	
	/*
	 * 仅针对VEST运行时，去掉基准中的panel面板节点。
	 */
	private void dealNode_BillMetaUIPanel(XmlNode baseTableXmlNode){
		
		// The lookup result is passed to removeChild without a presence check.
		XmlNode panelNode = baseTableXmlNode.getSubNode(VestXmlHelper.XML_NODE_BILLMETAUIPANEL);
		baseTableXmlNode.removeChild(panelNode);
	}
	
	/**
	 * 合并基准XML和Vest XML的节点
	 * @param baseXmlNode
	 * @param vestXmlNode
	 * @param level
	 * @return 合并后的新节点
	 */
	private XmlNode mergeAttrAndChildNode(XmlNode baseXmlNode, XmlNode vestXmlNode, int level){
		
		String baseNodeName = baseXmlNode.getNodeName();
		// Builds a new node named after the base node; its attributes and children are filled from
		// the two merge helpers.
		XmlNode newTgtNode = new XmlNode(baseNodeName);
		
		mergeAttribute(baseXmlNode, vestXmlNode, newTgtNode);
		
		//基准和VEST（XML文档中）中同一节点的搅在一起，lstNewChildNodes仅是同一级数的（同一层级的节点总和）
		List<XmlNode> lstNewChildNodes = mergeChildNodes(baseXmlNode, vestXmlNode, level);
		for(XmlNode node : lstNewChildNodes){
			newTgtNode.addChild(node);
		}
		
		return newTgtNode;
		
	}
	
	/**
	 * 相对于设计时，运行时Vest中没有的节点需要增加VisibleWhen="false"属性
	 * @param baseXmlNode
	 * @param vestXmlNode
	 * @param newTgtNode
	 */
	private void mergeAttribute(XmlNode baseXmlNode, XmlNode vestXmlNode, XmlNode newTgtNode){
		
		// Example with no vest counterpart: base BillMetaField {key=f1, top=5, PanelKey=p,
		// caption=x} becomes key=f1, top=1, PanelKey=main_container, caption=x, VisibleWhen=false.
		LinkedHashMap<String, String> mapBaseAttr = baseXmlNode.getAttributes();
		LinkedHashMap<String, String> mapVestAttr = null;
		if( vestXmlNode != null ){
			mapVestAttr = (LinkedHashMap<String, String>)vestXmlNode.getAttributes().clone(); // 这里请注意：必须利用clon法复制，否则将进行的主体内部的属性删除会干扰！！！
		}else{
			// A base node with no vest counterpart is marked hidden. This attribute is set again
			// after the base attributes are copied, so a base VisibleWhen cannot override it.
			newTgtNode.setAttribute(VestXmlHelper.XML_ATTR_VISIBLEWHEN, "false");
		}
		
		if( mapBaseAttr.size() > 0 ){
			for(Map.Entry<String, String> entry : mapBaseAttr.entrySet()) {
			    String baseAttrName = entry.getKey();
			    String baseAttrValue = entry.getValue();
			    if( vestXmlNode != null && vestXmlNode.hasAtrribute(baseAttrName) ){
					String vestAttrValue = vestXmlNode.getAttributeValue(baseAttrName);
					newTgtNode.setAttribute(baseAttrName, vestAttrValue);
					mapVestAttr.remove(baseAttrName);
			    }else{
			    	// Vest-own attributes are defaulted only for an unmatched node. PanelKey
			    	// becomes main_container; key, colkeys and ColFieldKeys keep the base value;
			    	// every other such attribute becomes "1". This includes every other attribute
			    	// of a panel or tab node, so a BillMetaUITab with Caption="Main" ends up with
			    	// Caption="1".
			    	if( vestXmlNode == null && VestXmlHelper.isVestSelfAttribute(baseXmlNode.getNodeName(), baseAttrName) ){
						if( "PanelKey".equalsIgnoreCase(baseAttrName) ){
							newTgtNode.setAttribute(baseAttrName, "main_container");
						}else if( "key".equalsIgnoreCase(baseAttrName) || "colkeys".equalsIgnoreCase(baseAttrName) || "ColFieldKeys".equalsIgnoreCase(baseAttrName) ){
							newTgtNode.setAttribute(baseAttrName, baseAttrValue);
						}else{
							newTgtNode.setAttribute(baseAttrName, "1");
						}
					}else{
				    	newTgtNode.setAttribute(baseAttrName, baseAttrValue);
					}
			    }
			}
		}
		if( mapVestAttr != null ){
			for(Map.Entry<String, String> entry : mapVestAttr.entrySet()) {
			    newTgtNode.setAttribute(entry.getKey(), entry.getValue());
			}
		}else{
			newTgtNode.setAttribute(VestXmlHelper.XML_ATTR_VISIBLEWHEN, "false");
		}
		
		//不要忘记对CDATA标志做设置
		newTgtNode.isCDATA = baseXmlNode.isCDATA;
		
	}

	/**
	 * 子节点融合
	 * 
	 * @param baseXmlNode
	 * @param vestXmlNode
	 * @param level
	 * @return 合并后的子节点列表
	 */
	private  List<XmlNode> mergeChildNodes(XmlNode baseXmlNode, XmlNode vestXmlNode, int level){
		
		//此处在合并过程中，直接以基准表单为合并工作中，以VEST为附属作用。
		List<XmlNode> listNewChildNodes = new Vector<XmlNode>();
		// First pass: the vest counterpart is looked up exactly as at design time, but an
		// unmatched child is still merged, not dropped.
		ArrayList<XmlNode> childBaseNodes = baseXmlNode.getSubNodes();	
		
		for(XmlNode childBaseNode : childBaseNodes){
			XmlNode childVestNode = null;
			if( vestXmlNode != null ){
				String childFinalNodeName = childBaseNode.getNodeName();
				if( VestXmlHelper.isSingleNode(childBaseNode) ){
					//是单一节点。直接用基准该节点名称获取。
					childVestNode = vestXmlNode.getSubNode(childFinalNodeName);
				}else{
					
					String childPrimaryAttrName = VestXmlHelper.getPrimaryAttrName(childBaseNode);
					
					//这是非单一节点
					if( childPrimaryAttrName == null || childPrimaryAttrName.length() == 0 ){
						
						List<XmlNode> subList = vestXmlNode.getSubNodes();
						if( subList != null && subList.size() > 0 ){
							childVestNode = subList.get(0);
						}
						
					}else{
						
						//非单一节点，那么根据属性去找属于vest用户扩展出来的节点
						String childPrimaryAttrValue = childBaseNode.getAttributeValue(childPrimaryAttrName);
						childVestNode = vestXmlNode.getSubNode(childFinalNodeName, childPrimaryAttrName, childPrimaryAttrValue);
						
					}
					
				}
				
			}
			
			// Only source nodes are cloned unchanged. Any other unmatched base child recurses with
			// a null vest, so it and all its descendants get VisibleWhen="false".
			if( childVestNode == null && VestXmlHelper.isVestNodeFromSource(childBaseNode.getNodeName()) ){
				/*
				 * Vest中没有对应节点的源节点（如BillMetaTablePropItem），直接复制基准的节点。
				 */
				XmlNode cloneNode = childBaseNode.clone();
				listNewChildNodes.add(cloneNode);
				continue;
			}
			
			XmlNode newChildNode = mergeAttrAndChildNode(childBaseNode, childVestNode, level);
			// Removing the matched vest child keeps the second pass from adding that child a
			// second time.
			if( vestXmlNode != null ){
				vestXmlNode.removeChild(childVestNode);
			}
			
			listNewChildNodes.add(newChildNode);
		}
		
		// A hidden subtree has no vest side, so there are no vest-only children to add.
		if( vestXmlNode == null ){
			return listNewChildNodes;
		}
		
		/*
		 * 可能在Vest里有出现了基准表单里以后的新的同名节点。这里进行添加。
		 * <BillMetaUITableCols>
         * 	<BillMetaUITableCol key="hyzt" caption="$CodeName_Hyzt.Caption" columnIndex="TableKey_HY" showType="normal"/>
         *  <BillMetaUITableCol key="wgmtbsgxzt" caption="$CodeName_Hyzt.Caption" columnIndex="TableKey_HY" showType="normal"/>
         *  	------wgmtbsgxzt就是新增的节点，而非EXT
         * </BillMetaUITableCols>
		 */
		ArrayList<XmlNode> childVestNodes = vestXmlNode.getSubNodes();
		// Leftover vest children that are single are skipped; multiple ones with no base sibling
		// of the same name and primary value are added.
		for(XmlNode childVestNode : childVestNodes){
			XmlNode findedBaseNode = null;
			if( VestXmlHelper.isSingleNode(childVestNode) ){
				continue;
			}
			
			String childPrimaryAttrName = VestXmlHelper.getPrimaryAttrName(childVestNode);
			String childPrimaryAttrValue = childVestNode.getAttributeValue(childPrimaryAttrName);
			String childFinalNodeName = childVestNode.getNodeName();
			findedBaseNode = baseXmlNode.getSubNode(childFinalNodeName, childPrimaryAttrName, childPrimaryAttrValue);
			if( findedBaseNode == null ){
				// Added as a clone, so the result does not share this node with the vest tree.
				listNewChildNodes.add(childVestNode.clone());
			}
		}
		
		return listNewChildNodes;
	}
	

	/**
	 * Merges two files with createVestXml4Run and writes the result as UTF-8. An IOException is
	 * only printed.
	 */
	public static void main(String[] args) {
		String filename1 = "D:\\v\\Bill_BegOrder.xml";
		XmlSaxReader xmlLoad1 = new XmlSaxReader();
		XmlNode XmlBase = xmlLoad1.getRootXmlNode(filename1);
		String filename2 = "D:\\v\\Vest_BegOrderVest1.xml";
		XmlSaxReader xmlLoad2 = new XmlSaxReader();
		XmlNode XmlVest = xmlLoad2.getRootXmlNode(filename2);
		

		/**
		 * VEST演算开始
		 */
		VestXmlNodeCreator4Run comparator = new VestXmlNodeCreator4Run();
		XmlNode XmlVestRoot = comparator.createVestXml4Run(XmlBase, XmlVest);
		String sXml = XmlVestRoot.getStream();
		
		//测试一下VEST得到的属性值--变成了XML文件
		File destFile = new File("D:\\v\\tt__.xml");
		try {
			InputStream is = new ByteArrayInputStream(sXml.getBytes("UTF-8"));
			FileUtil.writeFile(is, destFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}

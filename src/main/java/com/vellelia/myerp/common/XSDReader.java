/*
 * Loads an XSD schema resource named after an element and turns that element's declaration into an
 * XSDNode. The XSDNode carries the declaration's parentNodeName, its documentation text, its child
 * element refs, and its attributes with their enumeration values. Callers go through getXSDNode,
 * which consults the xsdMap cache before calling paserXSD. paserXSD parses the file with dom4j and
 * finds the xs:element declaration. It then calls readChildNode and readAttribute, and
 * readAttribute calls readAttEnumValue both for inline enumerations and for those of a named base
 * type. Every lookup is an XPath query built from the same basePath.
 */
package com.vellelia.myerp.common;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class XSDReader {

	/**
	 * Every XPath query below is built with this prefix, so the schemas are expected to write
	 * their declarations as xs:element, xs:attribute and so on.
	 */
	private static final String XSD_DEFAULT_NAMESPACE = "xs";

	public static final XSDReader instance = new XSDReader();

	public static String _path = "";

	/**
	 * Per-name cache filled only by getXSDNode; entries are never removed.
	 */
	private HashMap<String, XSDNode> xsdMap = new HashMap<String, XSDNode>();

	/**
	 * 获取一个文档节点
	 * 
	 * @param eleName
	 * @return
	 * @throws Throwable 
	 */
	public XSDNode getXSDNode(String eleName) throws Throwable {
		XSDNode xsdNode = null;
		// A name seen before is served from xsdMap even when its stored value is null, so a
		// missing schema is looked up only once; if paserXSD throws, nothing is stored and the
		// next call tries again.
		if (xsdMap.containsKey(eleName)) {
			xsdNode = xsdMap.get(eleName);
		} else {
			xsdNode = paserXSD(eleName);
			xsdMap.put(eleName, xsdNode);
		}
		return xsdNode;
	}

	/**
	 * Standalone demo: the first part escapes markup characters inside each double-quoted run
	 * found by the non-greedy pattern and appends only those runs to sb; the second part replaces
	 * characters with underscores.
	 */
	public static void main(String[] args) {
		String regex = "\".+?\"";
		StringBuffer sb = new StringBuffer();
		int from = 0;
		StringBuffer sb1 = new StringBuffer("<PropertyBag><BillMetaTable Key=\"StockIn<>\"<\"\" Caption=\"采购入库单\" ");
		Matcher m = Pattern.compile(regex).matcher(sb1);
		while (m.find()) {
			String tmp = m.group();
			// Ampersands are replaced first so the & introduced by &lt; and &gt; is not escaped a
			// second time.
			tmp = tmp.replaceAll("&", "&amp;");
			tmp = tmp.replaceAll("<", "&lt;");
			tmp = tmp.replaceAll(">", "&gt;");
		 sb.append(tmp);
		 from = m.end();
		}

		System.out.println(sb.toString());
		
		
		try {
			String srcString = "Por Ti Baby (Featuring Flex)";
			// Each whitespace character or parenthesis becomes one underscore, e.g. "a (b)"
			// becomes "a__b_".
			srcString = srcString.replaceAll("[\\s()]", "_");
			System.out.println(srcString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	private XSDNode paserXSD(String eleName) throws Exception {

		// Class.getResource without a leading slash resolves relative to this class's package, so
		// eleName Foo loads xsd/Foo.xsd beside XSDReader; a missing resource yields null, which
		// getXSDNode then caches.
		URL xsdURL = this.getClass().getResource("xsd/"+eleName+".xsd");
		if (xsdURL == null) {
			return null;
		}

		SAXReader saxReader = new SAXReader();
		InputStream is = xsdURL.openStream();
		Document doc = saxReader.read(is);
		
		Element element = doc.getRootElement();
		
		// For eleName Foo this is //xs:element[@name="Foo"]; the leading // searches the whole
		// document, which is why the helpers below can run these paths with the root element as
		// context.
		String basePath = "//" + XSD_DEFAULT_NAMESPACE + ":element[@name=\"" + eleName + "\"]";
	
		Node node = doc.selectSingleNode(basePath);
		if( node == null ) return null;
		
		Element ele = (Element)node;
		
		XSDNode xsdnode = new XSDNode();
		
		//获取 parentNodeName
		String parentNodeName = ele.attributeValue("parentNodeName");
		xsdnode.setParentNodeName(parentNodeName);
		
		//获取xsd描述
		String descPath = basePath 
							+ "/" + XSD_DEFAULT_NAMESPACE + ":annotation/" 
							+ XSD_DEFAULT_NAMESPACE + ":documentation";
		Object descNode = doc.selectSingleNode(descPath);
		if( descNode != null ){
			xsdnode.setDesc(((Element)descNode).getText());
		}else{
			xsdnode.setDesc("");
		}

	
		readChildNode(xsdnode, element, basePath);
		
		String nodeName = ele.attributeValue("name");
		readAttribute(xsdnode, element, basePath, nodeName);	
	
		return xsdnode;
	
	}
	
	/**
	 * 读取指定节点的Element子节点
	 * @param xsdnode
	 * @param element
	 * @param basePath
	 */
	private void readChildNode(XSDNode xsdnode, Element element, String basePath) {
		
		// Four layouts are scanned in turn: choice, sequence/choice, all and sequence directly
		// under the complexType, and matches are added in that order; ref or desc is null when a
		// child lacks that attribute, since dom4j's attributeValue returns null then.
		String choicePath = basePath 
				+ "/" + XSD_DEFAULT_NAMESPACE + ":complexType/" 
				+ XSD_DEFAULT_NAMESPACE + ":choice/"
				+ XSD_DEFAULT_NAMESPACE + ":element";
		List choiceList = element.selectNodes(choicePath);
		
		int size = choiceList.size();
		for(int index=0;index<size;index++){
			Object child = choiceList.get(index);
			if(child != null && child instanceof Element){
				Element childEle = (Element)child;
				String ref = childEle.attributeValue("ref");
				String desc = childEle.attributeValue("desc");
				xsdnode.setChildEle(ref, desc);
			}
		}
		
		choicePath = basePath 
		+ "/" + XSD_DEFAULT_NAMESPACE + ":complexType/" 
		+ XSD_DEFAULT_NAMESPACE + ":sequence/"
		+ XSD_DEFAULT_NAMESPACE + ":choice/"
		+ XSD_DEFAULT_NAMESPACE + ":element";
		choiceList = element.selectNodes(choicePath);
		
		size = choiceList.size();
		for(int index=0;index<size;index++){
			Object child = choiceList.get(index);
			if(child != null && child instanceof Element){
				Element childEle = (Element)child;
				String ref = childEle.attributeValue("ref");
				String desc = childEle.attributeValue("desc");
				xsdnode.setChildEle(ref, desc);
			}
		}
		
		choicePath = basePath 
		+ "/" + XSD_DEFAULT_NAMESPACE + ":complexType/" 
		+ XSD_DEFAULT_NAMESPACE + ":all/"
		+ XSD_DEFAULT_NAMESPACE + ":element";
		choiceList = element.selectNodes(choicePath);
		
		size = choiceList.size();
		for(int index=0;index<size;index++){
			Object child = choiceList.get(index);
			if(child != null && child instanceof Element){
				Element childEle = (Element)child;
				String ref = childEle.attributeValue("ref");
				String desc = childEle.attributeValue("desc");
				xsdnode.setChildEle(ref, desc);
			}
		}
		
		String sequencePath = basePath 
		+ "/" + XSD_DEFAULT_NAMESPACE + ":complexType/" 
		+ XSD_DEFAULT_NAMESPACE + ":sequence/"
		+ XSD_DEFAULT_NAMESPACE + ":element";
		List sequenceList = element.selectNodes(sequencePath);
	
		size = sequenceList.size();
		for(int index=0;index<size;index++){
			Object child = sequenceList.get(index);
			if(child != null && child instanceof Element){
				Element childEle = (Element)child;
				String ref = childEle.attributeValue("ref");
				String desc = childEle.attributeValue("desc");
				xsdnode.setChildEle(ref, desc);
			}
		}
	}
	
	/**
	 * Builds one XSDAttribute per xs:attribute directly under the element's complexType, filling
	 * name, type, use, the documentation text or an empty string, and the enumeration values, then
	 * registers it on xsdnode under its name.
	 */
	private void readAttribute(XSDNode xsdnode, Element element, String basePath, String nodeName){
		
		if(element == null){
			return ;
		}
		
		String attriPath = basePath 
		+ "/" + XSD_DEFAULT_NAMESPACE + ":complexType/" 
		+ XSD_DEFAULT_NAMESPACE + ":attribute";
		List eleList = element.selectNodes(attriPath);
	
		int size = eleList.size();
		for(int index=0;index<size;index++){
			Object child = eleList.get(index);
			if(child != null && child instanceof Element){
				Element attriEle = (Element)child;
			
				XSDAttribute xsdAttribute = new XSDAttribute();
				String name = attriEle.attributeValue("name");
				xsdAttribute.name = name;
			
				xsdAttribute.type = attriEle.attributeValue("type");
				xsdAttribute.use = attriEle.attributeValue("use");
			
				String docPath = attriPath 
					+ "[@name=\"" + name +"\"]"
				 + "/" + XSD_DEFAULT_NAMESPACE + ":annotation/" 
				 + XSD_DEFAULT_NAMESPACE + ":documentation";
				Object docObject = element.selectSingleNode(docPath);
				if(docObject != null){
					xsdAttribute.description = ((Element)docObject).getText();
				}else{
					xsdAttribute.description = "";
				}
			
				String enumPath = attriPath 
							+ "[@name=\"" + name +"\"]"
						+ "/" + XSD_DEFAULT_NAMESPACE + ":simpleType/" 
						+ XSD_DEFAULT_NAMESPACE + ":restriction/"
						+ XSD_DEFAULT_NAMESPACE + ":enumeration";
				readAttEnumValue(xsdAttribute, element, enumPath);
				
				enumPath = attriPath 
					+ "[@name=\"" + name +"\"]"
					+ "/" + XSD_DEFAULT_NAMESPACE + ":simpleType/" 
					+ XSD_DEFAULT_NAMESPACE + ":restriction";
				
				Node enumNode = element.selectSingleNode(enumPath);
			
				if( enumNode != null ){
				
					String base = ((Element)enumNode).attributeValue("base");
					if( !StringUtil.isBlankOrNull(base)){
					
						// A restriction base naming a top-level simpleType pulls in that type's
						// enumerations as well, e.g. base="Color" reads
						// //xs:simpleType[@name="Color"]/xs:restriction/xs:enumeration; a built-in
						// base such as xs:string matches no named simpleType and adds nothing.
						enumPath = "//" + XSD_DEFAULT_NAMESPACE + ":simpleType[@name=\"" + base + "\"]"
									+ "/" 
									+ XSD_DEFAULT_NAMESPACE + ":restriction/"
									+ XSD_DEFAULT_NAMESPACE + ":enumeration";
						readAttEnumValue(xsdAttribute, element, enumPath);
					
					}
				
				}
			
				xsdnode.setAttribute(name, xsdAttribute);
			}
		}
	}
	
	/**
	 * 读取指定节点的属性枚举值
	 * @param xsdAttribute
	 * @param element
	 * @param enumPath
	 */
	private void readAttEnumValue(XSDAttribute xsdAttribute, Element element, String enumPath){
		
		// Each enumeration value maps to its documentation text or an empty string; inline and
		// base lookups share enumValueMap, so a value found by both keeps the description from the
		// later base lookup.
		List enumList = element.selectNodes(enumPath);			
		if(enumList != null){
			
			for(int enumIndex = 0; enumIndex < enumList.size(); enumIndex++){
				
				Element enumEle = (Element)enumList.get(enumIndex);
				
				String value = enumEle.attributeValue("value");
				
				String descPath = enumPath 
				 		+ "[@value=\"" + value +"\"]"
						+ "/" + XSD_DEFAULT_NAMESPACE + ":annotation/" 
						+ XSD_DEFAULT_NAMESPACE + ":documentation";
				
				String desc = "";
				Object descObj = element.selectSingleNode(descPath);
				if(descObj != null){
					desc = ((Element)descObj).getText();
				}
				
				xsdAttribute.enumValueMap.put(value, desc);
			}
		}	
	}

}

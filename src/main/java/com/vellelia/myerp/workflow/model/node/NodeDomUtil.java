/*
 * Shared XML helpers for the workflow model. The read methods walk the child elements of a DOM
 * element and either build objects for them or hand them back to the owning WFElement. The write
 * methods create child elements named by each item's getTagName and let the item write itself.
 * Node and Shape read in two steps: readChildElements for the container tags, then a collection
 * reader for the items inside each one. Every write method returns without output for a null or
 * empty list.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NodeDomUtil {

	public static void readCollection(Document doc, Element e, List dst,Class clazz)
	{
		// Each child element becomes a new instance of clazz made with its no-argument
		// constructor. If instantiation fails, a stack trace is printed and that child is skipped.
		// A class that is not a WFElement throws ClassCastException. An item is added only after
		// its properties have been read.
		List list = DomHelper.getChildNodes(e,null);
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			Element ce = (Element)iter.next();
			Object obj = null;
			try {
				obj = clazz.newInstance();
				WFElement wfElement = (WFElement)obj;
				wfElement.readProperties(doc, ce);
				dst.add(obj);
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public static void readChildElements(Document doc, Element e, WFElement obj)
	{
		// Reads nothing itself: every child element goes to obj.readCollection, which decides by
		// tag name what to do with it.
		List list = DomHelper.getChildNodes(e,null);
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			Element ce = (Element)iter.next();
			obj.readCollection(doc, ce);
		}
	}
	
	public static void writeCollection(Document doc,Element e,String collectionName,List srcList)
	{
		if ((srcList == null) || srcList.isEmpty()) 
		{
			return;
		}
		// The wrapper is attached before its items, so the item elements end up inside it in list
		// order.
		Element collectionElement = doc.createElement(collectionName);
		e.appendChild(collectionElement);
		Iterator iter = srcList.iterator();
		while (iter.hasNext()) {
			Object item =  iter.next();
			WFElement itemWfElement = (WFElement)item;
			Element itemNode = doc.createElement(itemWfElement.getTagName());
			itemWfElement.writeProperties(doc, itemNode);
			collectionElement.appendChild(itemNode);
		}
	}
	
	public static void readNodeCollection(Document doc, Element ans, List assistanceList)
	{
			List curChilds = DomHelper.getChildNodes(ans,null);
			Iterator iter = curChilds.iterator();
			Element curElement;
			Node node;
		
			while(iter.hasNext()){
				curElement = (Element) iter.next();
				// The factory picks the Node subclass from the tag name. The node is added to the
				// list before its properties are read, so an exception while reading leaves a
				// partly filled node in the list.
				node = ModelNodeFactory.createElement(curElement.getTagName());
				assistanceList.add(node);
				node.readProperties(doc, curElement);
			}
	}

	// Writes each node directly under the given element, without a collection element
	public static void writeNodeCollection(Document doc, Element e, List aObjList)
	{
		if ((aObjList == null) || aObjList.isEmpty()) 
		{
			return;
		}
		Iterator iter = aObjList.iterator();
		while (iter.hasNext()) {
			Node node = (Node)iter.next();
			Element nodeElement = doc.createElement(node.getTagName());
			e.appendChild(nodeElement);
			node.writeProperties(doc, nodeElement);
		}
	}

	public static void readShapeCollection(Document doc, Element nodeList, List dstObjList)
	{
		List curChilds = DomHelper.getChildNodes(nodeList, null);
		Iterator iter = curChilds.iterator();
		Element curElement;
		Shape shape;
	
		while(iter.hasNext()){
			curElement = (Element) iter.next();
			// Same pattern as readNodeCollection, with ModelShapeFactory choosing the Shape
			// subclass by tag name.
			shape = ModelShapeFactory.createElement(curElement.getTagName());
			dstObjList.add(shape);
			shape.readProperties(doc, curElement);
		}
	}
	
	public static void writeShapeCollection(Document doc, Element e, String collectionName, List srcObjList)
	{
		if ((srcObjList == null) || srcObjList.isEmpty()) 
		{
			return;
		}
		Element collectionElement = doc.createElement(collectionName);
		e.appendChild(collectionElement);
		Iterator iter = srcObjList.iterator();
		while (iter.hasNext()) {
			Shape shape = (Shape)iter.next();
			Element itemNode = doc.createElement(shape.getTagName());
			collectionElement.appendChild(itemNode);
			shape.writeProperties(doc, itemNode);
		}
	}
	
	public static void writeNodeCollection(Document doc, Element e, String aCollectionName, List aObjList){
		if ((aObjList == null) || aObjList.isEmpty()) 
		{
			return;
		}
		Element collectionElement = doc.createElement(aCollectionName);
		e.appendChild(collectionElement);		
		Iterator iter = aObjList.iterator();
		while (iter.hasNext()) {
			Node node = (Node)iter.next();
			Element nodeElement = doc.createElement(node.getTagName());
			// Properties are written before the element is attached; either order yields the same
			// tree.
			node.writeProperties(doc, nodeElement);
			collectionElement.appendChild(nodeElement);
		}
	}
}

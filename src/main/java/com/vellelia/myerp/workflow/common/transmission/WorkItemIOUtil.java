/*
 * Provides static helpers that serialize string lists, TMObject lists and single optional
 * TMObjects, both as XML under a parent element and as a binary stream. Each list is written as a
 * count followed by one child element or stream entry per item. An optional object is written with
 * a presence flag in front, so null can be told apart. The read and readProperty methods at the
 * end do nothing.
 */
package com.vellelia.myerp.workflow.common.transmission;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkItemIOUtil {
	public static void stringListWriteProperty(Document doc, Element xmlRoot, String propertyName, List strList){
		// For propertyName "Role" the count attribute is "arrRoleCount", and each string becomes a
		// Role child element that holds it in a Key attribute.
		String propertyNameX = "arr"+propertyName+"Count";
		// A null list is written as count 0, and stringListReadProperty turns that back into null,
		// not into an empty list.
		if (strList == null) {
			XMLPropertyBag.writeAttribute(xmlRoot, propertyNameX, 0, 0);
			return;
		}

		XMLPropertyBag.writeAttribute(xmlRoot, propertyNameX, strList.size(), 0);
		for (Iterator it = strList.iterator(); it.hasNext();) {
			String str = (String) it.next();
			Element e = doc.createElement(propertyName);
			xmlRoot.appendChild(e);
			XMLPropertyBag.writeAttribute(e, "Key", str, "");
		}
	}
	
	public static List stringListReadProperty(Document doc, Element xmlRoot, String propertyName){
		List strList = null;

		int count = XMLPropertyBag.readAttributeInt(xmlRoot, "arr"+propertyName+"Count", 0);
		// A count that is absent or zero returns null. For a positive count the number itself sets
		// no limit: every child named propertyName is read, so the list length follows the
		// children that are present.
		if (count > 0) {
			strList = new ArrayList();
			List nodeList = XMLPropertyBag.enumChildren(doc, xmlRoot, propertyName);
			for (Iterator it = nodeList.iterator(); it.hasNext();) {
				Element e = (Element) it.next();
				String str = XMLPropertyBag.readAttribute(e, "Key", "");
				strList.add(str);
			}
		}

		return strList;
	}
	/**
	 * Uses the suffix ListCount instead of the arr prefix, for example "ItemListCount". Each
	 * element is cast to TMObject and writes its own attributes onto a new child element.
	 */
	public static void objectListWriteProperty(Document doc, Element xmlRoot, String propertyName, ArrayList strList, int version){
		String propertyNameX = propertyName+"ListCount";
		if (strList == null) {
			XMLPropertyBag.writeAttribute(xmlRoot, propertyNameX, 0, 0);
			return;
		}

		XMLPropertyBag.writeAttribute(xmlRoot, propertyNameX, strList.size(), 0);
		for (Iterator it = strList.iterator(); it.hasNext();) {
			TMObject str = (TMObject) it.next();
			Element e = doc.createElement(propertyName);
			xmlRoot.appendChild(e);
			str.writeProperty(doc, e, version);
		}
	}

	/**
	 * Writes the object's attributes straight onto xmlRoot rather than onto a child, along with a
	 * flag attribute such as "HasItem" set to true. A null object writes nothing, so the flag
	 * later reads as false.
	 */
	public static void TMObjectWriteProperty(Document doc, Element xmlRoot, String propertyName, TMObject b, int version){
		String checkField = "Has"+propertyName;
		if (b != null) {
		    XMLPropertyBag.writeAttribute(xmlRoot, checkField, true, false);
			b.writeProperty(doc, xmlRoot, version);
		}
	}

	/**
	 * Fills the caller-supplied obj and returns it when the flag is true; otherwise it returns
	 * null and leaves obj untouched.
	 */
	public static TMObject TMObjectReadProperty(Document doc, Element xmlRoot, String propertyName, TMObject obj, int version){
		String checkField = "Has"+propertyName;
		boolean hasValue = XMLPropertyBag.readAttribute(xmlRoot, checkField, false);
		if (hasValue) {
			obj.readProperty(doc, xmlRoot, version);
			return obj;
		} else {
			return null;
		}
	}
	
	/**
	 * The leading boolean lets a reader tell a null object from a written one before it reads any
	 * fields.
	 */
	public static void TMObjectwrite(ObjectOutput out, TMObject obj) throws IOException {
		boolean hasValue = (obj!=null);
		out.writeBoolean(hasValue);
		if (hasValue) {
			obj.write(out);
		}
	}
	
	/**
	 * A null list and an empty list both write count 0, so a reader cannot tell them apart.
	 */
	public static void stringListWrite(ObjectOutput out, List str) throws IOException {
		if (str == null) {
			out.writeInt(0);
			return;
		}
		out.writeInt(str.size());
		
		for (Iterator it = str.iterator(); it.hasNext();) {
			String tmp = (String) it.next();
			StringUtil.writeUTF(out, tmp);
		}
	}
	
	/**
	 * Writes only the count and each object's own fields, with no class marker, so a reader must
	 * already know the element class to rebuild the list.
	 */
	public static void objectListWrite(ObjectOutput out, ArrayList strList) throws IOException{
		if (strList == null) {
			out.writeInt(0);
			return;
		}

		out.writeInt(strList.size());
		for (Iterator it = strList.iterator(); it.hasNext();) {
			TMObject b = (TMObject) it.next();
			b.write(out);
		}
	}
	
	
	public static void read(ObjectInput in) {
	}

	public static void readProperty(Document doc, Element xmlRoot, int version) {
	}

}

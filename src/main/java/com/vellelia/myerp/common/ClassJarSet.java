/*
 * Reads an XML document in which each child element of the root describes one ClassJar, and
 * appends the resulting objects to an internal list that callers walk with iterator and getSize.
 * Inside each such element, "package" children give package prefixes, which are made to end with a
 * dot, and "file" children give jar file names. Calling load again adds to the entries already
 * held and does not replace them.
 */
package com.vellelia.myerp.common;

import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClassJarSet {
	private LinkedList<ClassJar> listJar = new LinkedList<ClassJar>();

	public Iterator<ClassJar> iterator() {
		return listJar.iterator();
	}

	public int getSize() {
		return listJar.size();
	}

	public void load(Document doc) {
		Element root = doc.getDocumentElement();
		NodeList jarNodes = root.getChildNodes();
		Node jarNode = null;
		Element jarElement = null;
		int length = jarNodes.getLength();
		// A zero-length array is passed to toArray so each call allocates a new String[] of the
		// right size; sharing it across jars is harmless because it is never filled.
		String[] prototype = new String[0];
		for (int i = 0; i < length; i++) {
			jarNode = jarNodes.item(i);
			// Text and comment nodes between elements are skipped; any element at this level
			// counts as a jar, whatever its name.
			if (jarNode instanceof Element) {
				jarElement = (Element) jarNode;
				NodeList itemNodes = jarElement.getChildNodes();
				Node itemNode = null;
				Element itemElement = null;
				int itemLength = itemNodes.getLength();
				LinkedList<String> listPackages = new LinkedList<String>();
				LinkedList<String> listJars = new LinkedList<String>();
				for (int j = 0; j < itemLength; j++) {
					itemNode = itemNodes.item(j);
					if (itemNode instanceof Element) {
						itemElement = (Element) itemNode;
						String name = itemElement.getNodeName();
						// Tag names match case-insensitively, and children with other names are
						// ignored.
						if (name.equalsIgnoreCase("package")) {
							String packageName = itemElement.getTextContent();
							// 检查包路径, 以点号结尾
							if (packageName != null && !packageName.isEmpty()) {
								int strLength = packageName.length();
								if (packageName.charAt(strLength-1) != '.') {
									packageName = packageName + ".";
								}
							}
							listPackages.add(packageName);
						} else if (name.equalsIgnoreCase("file")) {
							listJars.add(itemElement.getTextContent());
						}
					}
				}
				// A jar element with no package or file children still yields a ClassJar with two
				// empty arrays.
				ClassJar jar = new ClassJar(
					listPackages.toArray(prototype),
					listJars.toArray(prototype)
				);
				listJar.add(jar);
			}
		}
	}
}

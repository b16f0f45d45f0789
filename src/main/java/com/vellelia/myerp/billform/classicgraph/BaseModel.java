/*
 * Holds a diagram's nodes, links and swim-lane units in three lists. Adding or removing a unit
 * calls relayout, which places the units edge to edge from 0 along x or y and renumbers them. Hit
 * testing checks nodes first, then links, then units, and returns the first match. Key lookups use
 * equalsIgnoreCase on element keys. addLinks and removeLinks also update each link's end nodes,
 * but the single-link versions do not. Property groups are created lazily on first add.
 */
package com.vellelia.myerp.billform.classicgraph;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.billform.prop.PropertyGroup;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

public class BaseModel {
	/**
	 * Package-private; addNode skips null, but the list returned by getNodeArray can be changed
	 * directly.
	 */
	ArrayList nodes;

	public ArrayList swimLineUnits;

	// 0: units laid out along x, 1: units laid out along y
	public int orientation = 0;

	private Object customObject;

	private HashMapKeyIgnoreCase propertyGroups = null;

	public ArrayList links;

	public BaseModel() {
		this.nodes = new ArrayList();
		this.links = new ArrayList();
		this.swimLineUnits = new ArrayList();
	}

	public final BaseSwimLineUnit getSwimLineUnit(int i) {
		return (BaseSwimLineUnit) this.swimLineUnits.get(i);
	}

	/**
	 * Bounds are strict, so edges miss: with startX 0 and width 100, x=50 hits while x=0 and x=100
	 * do not.
	 */
	public final BaseSwimLineUnit getSwimLineUnitAt(Point screen) {
		BaseSwimLineUnit unit;

		int x = screen.x;
		int y = screen.y;
		for (int n = 0; n < this.swimLineUnits.size(); n++) {
			unit = this.getSwimLineUnit(n);
			if ((x > unit.startX) && (x < unit.startX + unit.width) && (y > unit.startY) && (y < unit.startY + unit.height)) {
				return unit;
			}
		}

		return null;
	}

	/**
	 * -1 appends; any other index goes to ArrayList.add, which throws IndexOutOfBoundsException
	 * outside 0..size.
	 */
	public void addSwimLineUnitAt(int index, BaseSwimLineUnit element) {
		if (index == -1) {
			this.swimLineUnits.add(element);
		} else {
			this.swimLineUnits.add(index, element);
		}

		this.relayout();
	}

	public final void removeSwimLineUnit(BaseSwimLineUnit element) {
		this.swimLineUnits.remove(element);

		this.relayout();
	}

	/**
	 * With orientation 0 and widths 80, 120, 60 the units get startX 0, 80, 200. Any orientation
	 * other than 0 or 1 leaves positions unchanged but still renumbers.
	 */
	public final void relayout() {
		int temp = 0;
		BaseSwimLineUnit element;

		for (int n = 0; n < this.swimLineUnits.size(); n++) {
			element = (BaseSwimLineUnit) this.swimLineUnits.get(n);

			switch (this.orientation) {
			case 0:
				element.startX = temp;
				temp = temp + element.width;
				break;
			case 1:
				element.startY = temp;
				temp = temp + element.height;
				break;
			}

			element.setIndex(n);
		}
	}

	/**
	 * Nodes take precedence over links, and links over units, where they overlap a point.
	 */
	public BaseElement getHitElement(Point point) {

		BaseAbstractNode node;
		BaseLink link;
		BaseSwimLineUnit unit;

		for (int i = 0; i < this.getNodeCount(); i++) {
			node = this.getNodeAt(i);
			if (node.containPoint(point)) {
				return node;
			}
		}

		for (int i = 0; i < this.links.size(); i++) {
			link = this.getLinkAt(i);
			if (link.containPoint(point)) {
				return link;
			}
		}

		for (int i = 0; i < this.swimLineUnits.size(); i++) {
			unit = this.getSwimLineUnit(i);
			if (unit.containPoint(point)) {
				return unit;
			}
		}

		return null;
	}

	public int getNodeCount() {
		return this.nodes.size();
	}

	public ArrayList getNodeArray() {
		return this.nodes;
	}

	public void addNode(BaseAbstractNode node) {
		if (node != null) {
			this.nodes.add(node);
		}
	}

	public void removeNode(BaseAbstractNode node) {
		this.nodes.remove(node);
	}

	public BaseAbstractNode getNodeAt(int index) {
		if ((index >= 0) && (index < this.nodes.size())) {
			return (BaseAbstractNode) this.nodes.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Returns the first match, or null when none matches; a null nodeKey never matches.
	 */
	public BaseAbstractNode getNode(String nodeKey) {
		BaseAbstractNode tempNode;

		for (Iterator nodeIterator = nodes.iterator(); nodeIterator.hasNext();) {
			tempNode = (BaseAbstractNode) nodeIterator.next();
			if (tempNode.getKey().equalsIgnoreCase(nodeKey)) {
				return tempNode;
			}
		}

		return null;
	}

	public void addLink(BaseLink link) {
		if (link != null) {
			this.links.add(link);
		}
	}

	/**
	 * Both ends of each link must be non-null, or the node lists cannot be updated. The loop runs
	 * over a copy of the argument.
	 */
	public final void addLinks(ArrayList links) {
		ArrayList temp = new ArrayList();
		temp.addAll(links);

		this.links.addAll(links);

		BaseLink link;

		for (int n = 0; n < temp.size(); n++) {
			link = (BaseLink) temp.get(n);

			link.fromNode.outputLinks.add(link);
			link.toNode.inputLinks.add(link);
		}
	}

	/**
	 * Only the model list changes; the end nodes keep this link in their input and output lists.
	 */
	public void removeLink(BaseLink link) {
		this.links.remove(link);
	}

	public final void removeLinks(ArrayList links) {
		ArrayList temp = new ArrayList();
		temp.addAll(links);

		this.links.removeAll(links);

		BaseLink link;

		for (int n = 0; n < temp.size(); n++) {
			link = (BaseLink) temp.get(n);

			link.fromNode.outputLinks.remove(link);
			link.toNode.inputLinks.remove(link);
		}
	}

	public final BaseLink getLinkAt(int index) {
		return (BaseLink) this.links.get(index);
	}

	public BaseLink getLink(String linkKey) {
		BaseLink tempLink;

		for (Iterator linkIterator = links.iterator(); linkIterator.hasNext();) {
			tempLink = (BaseLink) linkIterator.next();
			if (tempLink.getKey().equalsIgnoreCase(linkKey)) {
				return tempLink;
			}
		}

		return null;
	}

	/**
	 * Clears the three element lists; customObject and the property groups stay.
	 */
	public void removeAll() {
		this.links.clear();
		this.nodes.clear();
		this.swimLineUnits.clear();
	}

	public Object getCustomObject() {
		return customObject;
	}

	public void setCustomObject(Object customObject) {
		this.customObject = customObject;
	}

	/**
	 * A second put under the same key replaces the earlier group.
	 */
	public void addPropertyGroup(String key, String caption) {
		if (propertyGroups == null) {
			propertyGroups = new HashMapKeyIgnoreCase();
		}
		propertyGroups.put(key, new PropertyGroup(key, caption));
	}

	public final PropertyGroup getPropertyGroup(String key) {
		if (this.propertyGroups == null) {
			return null;
		}
		return (PropertyGroup) this.propertyGroups.get(key);
	}

	/**
	 * Searches nodes first, so if a node and a link share a key the node is returned.
	 */
	public BaseElement getElement(String elementKey) {
		BaseElement tempElement = getNode(elementKey);
		if (tempElement == null) {
			tempElement = getLink(elementKey);
		}
		return tempElement;
	}

	public boolean containLink(String linkKey) {
		BaseLink tempLink;

		for (int idx = 0; idx < links.size(); idx++) {
			tempLink = (BaseLink) links.get(idx);
			if (tempLink.getKey().equalsIgnoreCase(linkKey)) {
				return true;
			}
		}

		return false;
	}
}

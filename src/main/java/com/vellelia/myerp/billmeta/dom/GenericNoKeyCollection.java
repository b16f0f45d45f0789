/*
 * Ordered list of items of type T with no keys, held in the public Elements list. It is read from
 * or written to XML through XMLPropertyBag under the element key given at construction, and
 * itemClass lets the reader create new items.
 */
package com.vellelia.myerp.billmeta.dom;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class GenericNoKeyCollection<T> extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public GenericNoKeyCollection(Class<T> itemClass, String xmlElmKey) {
		this.itemClass = itemClass;
		this.XML_ELEMENTKEY = xmlElmKey;
		this.Elements = new ArrayList<T>();
	}

	public ArrayList<T> Elements;

	public void Insert(int index, T newItem) {
		this.Elements.add(index, newItem);
	}

	public void Add(T newItem) {
		this.Elements.add(newItem);
	}

	public int Count() {
		return this.Elements.size();
	}

	public void Remove(int index) {
		this.Elements.remove(index);
	}

	/**
	 * Out-of-range indexes return null here, whereas Insert and Remove throw through ArrayList.
	 */
	public T Item(int index) {
		if (index >= 0 && index < this.Elements.size()) {
			return this.Elements.get(index);
		}
		return null;
	}

	/**
	 * Items have no keys, so lookup by key always returns null.
	 */
	public T Item(String key) {
		return null;
	}
	
	public int indexOf(T t) {
		return this.Elements.indexOf(t);
	}

	public Iterator<T> iterator() {
		return this.Elements.iterator();
	}

	/**
	 * Returns the live backing list, so changes made through it alter the collection.
	 */
	public Collection<T> values(){
		return this.Elements;
	}
	
	public void Clear() {
		this.Elements.clear();
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		// Class itemClass is passed so the reader can create items of type T.
		XMLPropertyBag.<T>readProperties(doc, XML_ELEMENTKEY, element, this.itemClass, this, this.Elements, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeProperties(doc, XML_ELEMENTKEY, element, this.Elements, flag);
	}

	@Override
	public String toString() {
		// Guarded because the no-argument constructor leaves Elements null.
		return this.Elements == null ? null: this.Elements.toString();
	}

	///////////////////// privates /////////////////////////

	GenericNoKeyCollection() {

	}

	private String XML_ELEMENTKEY;
	private Class<T> itemClass;

}

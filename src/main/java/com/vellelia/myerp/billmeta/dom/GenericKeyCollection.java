package com.vellelia.myerp.billmeta.dom;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Items of type T keyed by their key, ignoring case, in insertion order, read from and written to
 * XML as one child element named xmlElmKey per item.
 */
public abstract class GenericKeyCollection<T> extends XMLPropertyBagObject implements Iterable<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Insertion-ordered map whose String keys are compared ignoring case.
	 */
	public static class KeyMap<V> extends LinkedHashMap<KeyIngoreCase, V> {

		private static final long serialVersionUID = 1L;

		public boolean containsKey(String key) {
			return super.containsKey(KeyIngoreCase.getKey(key));
		}

		public V get(String key) {
			return super.get(KeyIngoreCase.getKey(key));
		}

		public V put(String key, V value) {
			return super.put(KeyIngoreCase.getKey(key), value);
		}

		public V remove(String key) {
			return super.remove(KeyIngoreCase.getKey(key));
		}

		public boolean exists(String key) {
			return containsKey(key);
		}

		public Set<String> getKeys() {
			Set<String> ret = new LinkedHashSet<String>();
			for (KeyIngoreCase key : this.keySet()) {
				ret.add(key.getKey());
			}
			return ret;
		}
	}

	public KeyMap<T> Elements = new KeyMap<T>();

	private Class<T> itemClass;

	private String XML_ELEMENTKEY;

	public GenericKeyCollection(Class<T> itemClass, String xmlElmKey) {
		this.itemClass = itemClass;
		this.XML_ELEMENTKEY = xmlElmKey;
	}

	GenericKeyCollection() {
	}

	/**
	 * The key of an item: its getKey(), else toString().
	 */
	protected String keyOf(T item) {
		if (item instanceof KeyPairObject) {
			return ((KeyPairObject) item).getKey();
		}
		if (item instanceof KeyPairBaseObject) {
			return ((KeyPairBaseObject) item).getKey();
		}
		if (item == null) {
			return null;
		}
		try {
			return (String) item.getClass().getMethod("getKey").invoke(item);
		} catch (ReflectiveOperationException e) {
			return item.toString();
		}
	}

	/**
	 * An item whose key is already present replaces the old one in its place.
	 */
	public void Add(T newItem) {
		this.Elements.put(keyOf(newItem), newItem);
	}

	public int Count() {
		return this.Elements.size();
	}

	/**
	 * The item at index in insertion order, or null when the index is out of range.
	 */
	public T Item(int index) {
		if (index < 0 || index >= this.Elements.size()) {
			return null;
		}
		Iterator<T> it = this.Elements.values().iterator();
		for (int i = 0; i < index; i++) {
			it.next();
		}
		return it.next();
	}

	public T Item(String key) {
		if (key == null) {
			return null;
		}
		return this.Elements.get(key);
	}

	/**
	 * Throws with the missing key in the message instead of returning null.
	 */
	public T ItemNotNull(String key) {
		T t = Item(key);
		if (t == null) {
			throw new RuntimeException("在" + getMetaName() + "中不存在Key为" + key + "的对象.");
		}
		return t;
	}

	public boolean exists(String key) {
		return key != null && this.Elements.containsKey(key);
	}

	public void Remove(String key) {
		this.Elements.remove(key);
	}

	public void Remove(int index) {
		T item = Item(index);
		if (item != null) {
			this.Elements.values().remove(item);
		}
	}

	public void Clear() {
		this.Elements.clear();
	}

	public Iterator<T> iterator() {
		return this.Elements.values().iterator();
	}

	/**
	 * The live values, so removing through them removes from this collection.
	 */
	public Collection<T> values() {
		return this.Elements.values();
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		List<T> list = new ArrayList<T>();
		XMLPropertyBag.<T>readProperties(doc, XML_ELEMENTKEY, element, this.itemClass, this, list, flag);
		for (T item : list) {
			Add(item);
		}
	}

	/**
	 * Reads every child element whose name (ignoring case) is in nameToClass as an item of the
	 * class mapped to it, in document order; other children are skipped.
	 */
	@SuppressWarnings("unchecked")
	public void ReadProperties(Document doc, Element element, HashMapKeyIgnoreCase<Class> nameToClass, int flag) {
		List<T> list = new ArrayList<T>();
		for (Element child : DomHelper.getChildNodes(element, null)) {
			Class<?> itemClass = nameToClass.get(child.getNodeName());
			if (itemClass == null) {
				continue;
			}
			T item;
			try {
				item = (T) itemClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			if (item instanceof XMLPropertyBagBaseObject) {
				((XMLPropertyBagBaseObject) item).setParentItem(this);
				((XMLPropertyBagBaseObject) item).ReadProperties(doc, child, flag);
			}
			list.add(item);
		}
		for (T item : list) {
			Add(item);
		}
	}

	/**
	 * A collection kept as an item of another keyed collection is keyed by its element name.
	 */
	public String getKey() {
		return getMetaName();
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeProperties(doc, XML_ELEMENTKEY, element, this.Elements.values(), flag);
	}

	/**
	 * The item count, then each item's own stream, as the hand-written collections do.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			T item;
			try {
				item = this.itemClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
			if (item instanceof XMLPropertyBagBaseObject) {
				((XMLPropertyBagBaseObject) item).setParentItem(this);
				((XMLPropertyBagBaseObject) item).readExternal(in);
			}
			Add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(Count());
		for (T item : values()) {
			((XMLPropertyBagBaseObject) item).writeExternal(out);
		}
	}

	@Override
	public String toString() {
		return this.Elements.toString();
	}
}

/*
 * Forms one node of a favorites tree: key/value items plus named child groups, each kept twice.
 * The item and group collections are what XML and Externalizable read and write, while the two
 * maps serve lookups by key. doAfterReadFavorite rebuilds the maps from the collections after
 * every read, and doBeforeWriteFavorite rebuilds the collections from the maps before every write.
 * Setters and getters touch only the maps, so the collections are stale between reads and writes.
 */
package com.vellelia.myerp.Favorite;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FavoriteGroup extends XMLPropertyBagObject implements Externalizable {
	private static String METANAME = "FavoriteGroup";

	public String Key = null;

	private FavoriteItemCollection _favoriteItems = null;
	private FavoriteGroupCollection _favoriteGroups = null;
	private HashMapKeyIgnoreCase<FavoriteItem> _favoriteItemMap = null;
	private HashMapKeyIgnoreCase<FavoriteGroup> _favoriteGroupMap = null;

	@Override
	public String getMetaName() {
		return METANAME;
	}

	public FavoriteGroup() {
		super();
		init();
	}

	public FavoriteGroup(XMLPropertyBagObject parent) {
		super();
		init();
		setParentItem(parent);
	}

	/**
	 * Unlike the other constructors, this one sets no parent item, and getFavoriteGroup creates
	 * child groups this way.
	 */
	public FavoriteGroup(String key) {
		Key = key;
		init();
	}

	public void init() {
		_favoriteItems = new FavoriteItemCollection(this);
		_favoriteGroups = new FavoriteGroupCollection(this);
		_favoriteItemMap = new HashMapKeyIgnoreCase<FavoriteItem>();
		_favoriteGroupMap = new HashMapKeyIgnoreCase<FavoriteGroup>();
	}

	/**
	 * Clears child groups recursively before dropping them from this node's map and collection.
	 */
	public void clear() {
		_favoriteItemMap.clear();
		_favoriteItems.Clear();

		for (FavoriteGroup oGroup : _favoriteGroupMap.values()) {
			oGroup.clear();
		}

		_favoriteGroups.Clear();
		_favoriteGroupMap.clear();
	}

	public String getKey() {
		return Key;
	}

	// 读取数据后处理HashMap对象
	public void doAfterReadFavorite() {
		_favoriteItemMap.clear();

		for (FavoriteItem oItem : _favoriteItems.values()) {
			_favoriteItemMap.put(oItem.getKey(), oItem);
		}

		_favoriteGroupMap.clear();

		for (FavoriteGroup oGroup : _favoriteGroups.values()) {
			_favoriteGroupMap.put(oGroup.getKey(), oGroup);
		}
	}

	// 写数据前整理集合对象
	public void doBeforeWriteFavorite() {
		_favoriteItems.Clear();
		_favoriteGroups.Clear();

		for (FavoriteItem oItem : _favoriteItemMap.values()) {
			_favoriteItems.Add(oItem);
		}

		for (FavoriteGroup oGroup : _favoriteGroupMap.values()) {
			_favoriteGroups.Add(oGroup);
		}
	}

	/**
	 * Creates the item on first use. It returns false only when an existing item already holds an
	 * equal non-null value, and true when something was added or changed, including a new item
	 * given a null value.
	 */
	public boolean setFavorite(String key, String value) {
		FavoriteItem item = _favoriteItemMap.get(key);

		if (item == null) {
			item = new FavoriteItem(key);
			_favoriteItemMap.put(key, item);
			item.setValue(value);
		} else {
			if (item.Value != null && item.Value.equals(value)) {
				return false;
			} else {
				item.setValue(value);
			}
		}

		return true;
	}

	public String getFavorite(String key) {
		String value = null;
		FavoriteItem item = _favoriteItemMap.get(key);

		if (item != null) {
			value = item.getValue();
		}

		return value;
	}

	/**
	 * Creates and registers an empty child group when the key is absent, so a group path is built
	 * as it is walked.
	 */
	public FavoriteGroup getFavoriteGroup(String key) {
		FavoriteGroup group = _favoriteGroupMap.get(key);

		if (group == null) {
			group = new FavoriteGroup(key);
			_favoriteGroupMap.put(key, group);
		}

		return group;
	}

	public FavoriteGroup getExistFavoriteGroup(String key) {
		return _favoriteGroupMap.get(key); // 没有自动创建
	}

	private static final long serialVersionUID = 1L;

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The read order must match writeExternal: Key, then items, then groups.
		Key = StringUtil.readUTF(in);
		_favoriteItems.readExternal(in);
		_favoriteGroups.readExternal(in);
		doAfterReadFavorite(); // 注意设置HashMap

	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The collections are refreshed from the maps first, because setFavorite and
		// getFavoriteGroup change only the maps.
		doBeforeWriteFavorite(); // 注意整理集合
		StringUtil.writeUTF(out, Key);
		_favoriteItems.writeExternal(out);
		_favoriteGroups.writeExternal(out);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int mode) {

		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this._favoriteItems.ReadProperties(doc, element, mode);
		this._favoriteGroups.ReadProperties(doc, element, mode);

		doAfterReadFavorite(); // 注意设置HashMap

	}

	@Override
	public void WriteProperties(Document doc, Element element, int mode) {

		doBeforeWriteFavorite(); // 注意整理集合

		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");

		// After the Key attribute, each item and each child group is written as its own child
		// element named by its getMetaName.
		for (int i = 0; i < this._favoriteItems.Count(); i++) {
			XMLPropertyBag.writeProperties(doc, this._favoriteItems.Item(i).getMetaName(), element,
					this._favoriteItems.Item(i), mode);
		}

		for (int i = 0; i < this._favoriteGroups.Count(); i++) {
			XMLPropertyBag.writeProperties(doc, this._favoriteGroups.Item(i).getMetaName(), element,
					this._favoriteGroups.Item(i), mode);
		}
	}

}

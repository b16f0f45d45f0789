/*
 * Keeps a set of MapItem relations keyed by each item's primary ID, in the order the keys were
 * first added, and tracks each item's status so that inserts, updates and deletions can be settled
 * in one step. Lookups scan every item, including items flagged deleted, and return null rather
 * than an empty list when nothing matches. removeMapItem drops items still marked inserted but
 * only flags the others; updateBatch later purges the flagged items and resets the rest to none.
 * Contents move through Externalizable streams or XML elements, handing each item to MapItem.
 */
package com.vellelia.myerp.datamap.maptree;

import com.vellelia.myerp.billmeta.dom.IXMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.OperateType;

/**
	描述：表单本體中所有关系的集合类，对应整个结构树中的一条地图记录
*/
public class MapData implements IXMLPropertyBag, Externalizable {
	/**
	 * Maps Integer primary IDs (boxed target IDs) to MapItem. Putting an existing key replaces the
	 * item but keeps its first position in iteration, stream and XML order.
	 */
	private LinkedHashMap items = null;
	public int curPrimaryID = -999;
	// 维护该地图集的所有键的集合
	private HashSet relationKeys = new HashSet();

	public MapData() {
		this.items = new LinkedHashMap();
	}
	
	/**
	 * Adds the new item flagged inserted; an existing item with the same target ID is replaced.
	 */
	public void addMapItem(int srcid, int tgtid, int srcBillID, int tgtBillID, String relationKey, int nodeType) {
		MapItem mapItem = new MapItem(srcid, tgtid, srcBillID, tgtBillID, relationKey, nodeType);		
		addMapItem(mapItem, true);
	}
	
	/**
	 * Passing false keeps the item's own status, as mergeMapData does for items taken from another
	 * set.
	 */
	public void addMapItem(MapItem mapItem, boolean flag) {
		if (flag) mapItem.status = OperateType.insert;
		this.items.put(mapItem.getPrimaryID(), mapItem);
	}

	
	/**
	 * Example: an item added through addMapItem(..., true) is removed at once here, while an item
	 * read back with status none stays in the map, flagged delete, until updateBatch. Unknown IDs
	 * are ignored.
	 */
	public void removeMapItem(int primaryId) {
		if(this.items.containsKey(primaryId)){
			MapItem mapItem = this.getMapItem(primaryId);
			if(mapItem.isInserted()){
				this.items.remove(primaryId);
			}else{
				mapItem.setFlagDeleted();
			}
		}
	}

	public MapItem getMapItem(int primaryID) {
		return ((MapItem)this.items.get(primaryID));
	}

	/**
	 * Returns null when no item has this source bill, so callers must check for null before
	 * iterating.
	 */
	public final ArrayList getMapItemsBySrcBillID(int srcBillID) {
		ArrayList retlist = null;
		for (Iterator it = this.items.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			MapItem mapItem = (MapItem) entry.getValue();			
			if (mapItem.getSrcBillID() == srcBillID) {
				if (retlist == null) {
					retlist = new ArrayList();
				}
				retlist.add(mapItem);
			} 
		}	
		return retlist;
	}

	
	/**
	 * Collects the items whose parent (source ID) is id, with the same null-on-no-match rule.
	 */
	public ArrayList getMapItemsBySrcID(int id) {
		ArrayList retlist = null;
		for (Iterator it = this.items.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			MapItem mapItem = (MapItem) entry.getValue();
			if (mapItem.getSrcID() == id) {
				if (retlist == null) {
					retlist = new ArrayList();
				}
				retlist.add(mapItem);
			} 
		}	
		return retlist;
	}

	
	/**
	 * Also true when the only child is flagged deleted, because the lookup ignores status.
	 */
	public boolean hasChild(int id) {
		ArrayList items = getMapItemsBySrcID(id);
		if (items != null)
			return true;
		else
			return false;		
	}
	
	/**
	 * Root items (node type 1) are skipped and keys are compared case-insensitively. key must not
	 * be null whenever a non-root item has source ID id.
	 */
	public final ArrayList getMapItemsBySrcIDAndRelationKey(int id, String key) {
		ArrayList retlist = null;
		for (Iterator it = this.items.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			MapItem mapItem = (MapItem) entry.getValue();
			
			if (!mapItem.isRoot() && mapItem.getSrcID() == id  && key.equalsIgnoreCase(mapItem.getRelationKey())) {
				if (retlist == null) {
					retlist = new ArrayList();
				}
				retlist.add(mapItem);
			} 
		}	
		return retlist;
	}
	
	public ArrayList getMapItemsByTgtBillID(int tgtBillID) {
		ArrayList retlist = null;
		for (Iterator it = this.items.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			MapItem mapItem = (MapItem) entry.getValue();			
			if (mapItem.getTgtBillID() == tgtBillID) {
				if (retlist == null) {
					retlist = new ArrayList();
				}
				retlist.add(mapItem);
			} 
		}	
		return retlist;
	}
	
	/**
	 * Matches billID at either end of a relation.
	 */
	public boolean containBillID(int billID) {
		for (Iterator it = this.items.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			MapItem mapItem = (MapItem) entry.getValue();
			if (mapItem.getTgtBillID() == billID || mapItem.getSrcBillID() == billID) {
				return true;
			} 
		}	
		return false;
	}
	
	/**
	 * Compares case-insensitively against the items' keys, unlike hasRelationKey, which checks the
	 * separate relationKeys set exactly.
	 */
	public boolean containRelationKey(String relationKey) {
		if (relationKey == null)
			return false;
		
		for (Iterator it = this.items.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			MapItem mapItem = (MapItem) entry.getValue();
			if (relationKey.equalsIgnoreCase(mapItem.getRelationKey())) {
				return  true;
			}
		}
		return false;
	}
	
	/**
	 * Deleted keys are gathered first and removed in a second loop, because removing from items
	 * while its entry iterator is open would throw ConcurrentModificationException. Afterwards
	 * every remaining item has status none, so a later removeMapItem flags an item rather than
	 * dropping it.
	 */
	public void updateBatch() {
		ArrayList cList = null;
		for (Iterator it = this.items.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			MapItem mapItem = (MapItem) entry.getValue();
			if (mapItem.isDeleted()) {
				if (cList == null) {
					cList = new ArrayList();
				}
				cList.add(entry.getKey());
			} else {
				mapItem.status = OperateType.none;
			}
		}
		
		if (cList != null) {
			for(Iterator it = cList.iterator(); it.hasNext();) {
				Integer primaryID = (Integer)it.next();
				this.items.remove(primaryID);	
			}
		}
	}
	
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads the count that writeExternal writes first. Items are merged into the current map,
		// replacing any with the same primary ID; relationKeys and curPrimaryID are not restored.
		int length = in.readInt();
		
		for (int i = 0; i < length; i++) {
			MapItem mapItem = new MapItem();
			mapItem.readExternal(in);
			this.items.put(mapItem.getPrimaryID(), mapItem);
			if (!mapItem.isRoot()) {
				this.items.put(mapItem.getPrimaryID(), mapItem);
			}
		}
	}

	
	/**
	 * Writes the count, then each item in map order. An IOException from MapItem is rethrown
	 * unchanged even though this method declares none.
	 */
	public void writeExternal(ObjectOutput out) {
		try {
			out.writeInt(this.items.size());
			for (Iterator it = this.items.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				MapItem mapItem = (MapItem) entry.getValue();
				mapItem.writeExternal(out);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}


	
	/**
	 * Writes one MapItem child element per item, in map order, under a MapItemCount attribute that
	 * ReadProperties uses as a guard.
	 */
	public void WriteProperties(Document document, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "MapItemCount", Integer.valueOf(items.size()), Integer.valueOf(0));

		for (Iterator it = this.items.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			MapItem mapItem = (MapItem)entry.getValue();
			Element mapItemElement = document.createElement("MapItem");
			element.appendChild(mapItemElement);
			mapItem.WriteProperties(document, mapItemElement,flag);
		}

	}

	
	/**
	 * Children are read only when MapItemCount is above 0. Each item keeps its stored ItemStatus,
	 * and a repeated TgtID overwrites the earlier item.
	 */
	public void ReadProperties(Document document, Element element, int flag) {
		int mapItemListCount = XMLPropertyBag.readAttributeInt(element, "MapItemCount", 0);
		if (mapItemListCount > 0) {
			List childNodes = XMLPropertyBag.enumChildren(document, element, "MapItem");
			for (Iterator it = childNodes.iterator(); it.hasNext(); ) {
				Element childElement = (Element) it.next();				
				MapItem mapItem = new MapItem();
				mapItem.ReadProperties(document, childElement,flag);
				this.items.put(mapItem.getPrimaryID(), mapItem);	
			}
		}
	}
	
	public boolean containsPriamryID(Integer primaryID){
		return this.items.containsKey(primaryID);
	}
	
	public int size(){
		return this.items.size();
	}
	
	/**
	 * Returns a live view: removing entries through it removes items from this set.
	 */
	public Set entrySet(){
		return this.items.entrySet();
	}

	public void setCurPrimaryID(int curPrimaryID) {
		this.curPrimaryID = curPrimaryID;
	}	
	
	// 将目标图集合并到源图集中：源图集没有的PrimaryID直接加入，已有的则更新其焦点值
	public static void mergeMapData(MapData srcMapData, MapData tarMapData) {
		// A null target is ignored, but srcMapData must not be null. New items are shared by
		// reference, not copied.
		if (tarMapData == null) return;
		for (Iterator it = tarMapData.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			MapItem tarMapItem = (MapItem) entry.getValue();
			int primaryID = tarMapItem.getPrimaryID();
			
			if (srcMapData.containsPriamryID(primaryID) == false) {
				srcMapData.addMapItem(tarMapItem, false);
			} else {
				// 有相同的PrimaryID
				MapItem srcMapItem = srcMapData.getMapItem(primaryID);
				// setFocusValue may turn a none item into update, while srcFocusValue is assigned
				// directly without touching the status.
				srcMapItem.setFocusValue(tarMapItem.getFocusValue());
				srcMapItem.srcFocusValue = tarMapItem.getSrcFocusValue();
			}
		}
	}
	
	// 把地图中的树根结点去掉
	public final void removeRootItems() {
		// Root keys are collected first so that the map is not changed during iteration.
		ArrayList removeList = new ArrayList();
		MapItem tarMapItem = null;
		for (Iterator it = items.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			tarMapItem = (MapItem) entry.getValue();
			if (tarMapItem.isRoot()) {
				removeList.add(tarMapItem.getPrimaryID());
			}
		}
		for (Iterator it = removeList.iterator(); it.hasNext();) {
			this.items.remove(it.next());
		}
		
	}
	
	// 加入相关实体的键
	public final void addRelationKey(String relationKey) {
		relationKeys.add(relationKey);
	}
	
	// 检查是否存在该实体的键
	public final boolean hasRelationKey(String relationKey) {
		// Exact, case-sensitive match.
		return relationKeys.contains(relationKey);
	}
	
	// 生成“关系键:oid”形式的键
	public static String makeMapKey(String curRelationKey, int oid) {
		// Example: makeMapKey("SO", 12) gives "SO:12", and a null key gives "null:12".
		return curRelationKey + ":" + String.valueOf(oid);
	}

	// 原样抛出异常，无需声明受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable reaches the caller
		// unchanged. The method never returns; its RuntimeException return type only lets callers
		// write throw sneakyThrow(e).
		throw (T) thrown;
	}

}

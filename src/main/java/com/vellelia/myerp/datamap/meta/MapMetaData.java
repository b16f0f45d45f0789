/*
 * Holds every map relation from MapMeta.xml, keyed by relation key, and moves that set between
 * XML, Java externalization and disk. load reads the file through an IFileResolver and keeps that
 * resolver. save checks LockVersion against the copy on disk, writes a timestamped backup of that
 * copy, then overwrites the file. The lookup methods find relations whose source or target bill
 * matches a bill key or that bill's sourceKey. unionMapData merges in the relations of another
 * instance and rejects duplicate keys. isLoaded turns true after any of load, ReadProperties or
 * readExternal completes.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.om.ModCommon;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MapMetaData extends XMLPropertyBagObject implements
		Externalizable {
	
	/**
	 * Optimistic lock counter, stored as the LockVersion attribute. save compares it with the
	 * file's value and increments it before writing. It is not part of the externalized form, so
	 * readExternal leaves it unchanged.
	 */
	public int LockVersion = 0;
	
	private MapMetaRelationCollection _mapRelations = new MapMetaRelationCollection(this);
	
	private boolean isLoaded = false;
	
	public MapMetaData(){
		
	}
	
	public String getMetaName() {
		return MapConstDefine.MapMetaData;
	}
	
	/**
	 * The shared instance starts empty, and isLoaded stays false until one of the reading paths
	 * runs on it.
	 */
	public static final MapMetaData INSTANCE = new MapMetaData();
	
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Only the relation collection is externalized, which matches writeExternal.
		this._mapRelations.readExternal(in);
		isLoaded = true;		
	}
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		_mapRelations.writeExternal(out);
	}
	
	
	public void addMapMetaRelation(MapMetaRelation relation){
		// A relation whose Key already exists is silently skipped, so the first relation added
		// under a key is kept.
		if (!_mapRelations.exists(relation.Key)){
			_mapRelations.Add(relation);
		}
	}
	public void removeMapMetaRelation(String relationKey){
		
		// Removing a key that is not present does nothing.
		if (_mapRelations.exists(relationKey)){
			_mapRelations.Remove(relationKey);
		}		
	}
	
	public void reloadLinkedRelation(String relationKey,IMetaResourceResolver resolver){
		if (!_mapRelations.exists(relationKey)){
			// An unknown key raises BKError 12335 instead of being ignored. A known key delegates
			// to the relation's getLinkedRelationEx with the given resolver and true.
			throw new BKError(12335,"","MapMeta.xml中不存在"+relationKey+",请检查配置!");
		}
		_mapRelations.Item(relationKey).getLinkedRelationEx(resolver, true);
	}
	
	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		// A missing LockVersion attribute reads as 0. Only children named
		// MapMetaRelationCollection are read, compared without regard to case, and each such child
		// is read into the same collection.
		LockVersion = XMLPropertyBag.readAttributeInt(element, "LockVersion", 0);
		NodeList children = element.getChildNodes();
		int length = children.getLength();
		for (int i = 0; i < length; i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element el = (Element) node;
				String strNodeName = node.getNodeName();
				if (strNodeName.equalsIgnoreCase(MapConstDefine.MapMetaRelationCollection)) {
					_mapRelations.ReadProperties(doc, el, flag);
				}
			}
		}
		isLoaded = true;	
	}
	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		// The default of 0 matches the one used when reading the attribute back in ReadProperties.
		XMLPropertyBag.writeAttribute(element, "LockVersion", LockVersion, 0);
		XMLPropertyBag.writeProperties(doc, MapConstDefine.MapMetaRelationCollection, element, _mapRelations, flag);
	}
	
	/**
	 * Optimistic lock: reject if the file on disk has a newer LockVersion. Otherwise bump the
	 * version, back up the old file content and overwrite. Every error, including the lock
	 * rejection, is logged and passed to the caller.
	 */
	public void save(IFileResolver resolver){
		try{				
			// oldMetaData receives the content currently on disk. If readProperties returns false,
			// the lock check is skipped. For example, disk 5 and memory 4 is rejected, while
			// memory 5 becomes 6 and is written.
			MapMetaData oldMetaData = new MapMetaData();
			boolean bValidLock = true;
			boolean ret = XMLPropertyBag.readProperties(resolver, MapConstDefine.MapMetaFileName,MapConstDefine.PropertyBag, MapConstDefine.MapMetaData, oldMetaData, 0, 6);
			if (ret){
				if (oldMetaData.LockVersion > this.LockVersion){
					bValidLock = false;
				}
			}
			
			if (!bValidLock){
				// This BKError passes through the catch below unchanged, so callers see code
				// 12335.
				throw new BKError(12335,"","MapMeta.xml已在其他地方修改！请重新载入后在编辑。");
			}
			
			this.LockVersion++;
			
			// The backup holds oldMetaData, which is what was read from disk, not this instance.
			// Its name carries the current time down to the second.
			String sBakPath = "Bak"+File.separator+"MapMeta"+ModCommon.format(new Date(), "yyyyMMddhhmmss")+".xml";
			XMLPropertyBag.writeProperties(resolver, sBakPath, null, MapConstDefine.MapMetaData, oldMetaData, 0, 6);
			
			
			// This write comes after the increment, so the file carries the new LockVersion that
			// the next save will compare against.
			XMLPropertyBag.writeProperties(resolver, MapConstDefine.MapMetaFileName, null, MapConstDefine.MapMetaData, this, 0, 6);
			
		}catch(Throwable e){
			// Every Throwable is logged first. A BKError is rethrown as is, and anything else is
			// wrapped in a new BKError built from its string form.
			DebugUtil.error(e);
			if (e instanceof BKError)
				throw (BKError) e;
			throw new BKError(String.valueOf(e));
		}
	}
	public MapMetaRelationCollection getMapRelations() {
		return _mapRelations;
	}
	
	/**
	 * Set only when load completes. unionMapData copies the other instance's resolver onto each
	 * relation it merges.
	 */
	private IFileResolver resolver = null;
	public void load(IFileResolver resolver){
		try{
			// Unlike save, load swallows errors after logging them. On failure the resolver and
			// isLoaded keep their previous values.
			XMLPropertyBag.readProperties(resolver, MapConstDefine.MapMetaFileName,MapConstDefine.PropertyBag, MapConstDefine.MapMetaData, this, 0, 6);
			this.resolver = resolver;
			isLoaded = true;
			
		}catch(Throwable e){
			DebugUtil.error(e);
		}
	}
	public IFileResolver getResolver(){
		return resolver;
	}
	public boolean isLoaded() {
		return isLoaded;
	}
	
	/**
	 * @description 获取目标单据单据相关联的映射关系
	 */
	public ArrayList<MapMetaRelation> getRelevantRelationAsTgt(String billKey){
		return getRelevantRelation(billKey, false);
	}
	
	/**
	 * @description 获取源单据为billkey的映射关系
	 */
	public ArrayList<MapMetaRelation> getRelevantRelationAsSrc(String billKey){
		return getRelevantRelation(billKey, true);
	}
	/**
	 * Returns null, not an empty list, in three cases: there is no relation collection, MetaTables
	 * yields null for billKey, or nothing matches. isDown true tests srcBillKey and false tests
	 * tgtBillKey, each compared without case against billKey or the bill's sourceKey. For example,
	 * billKey "A" with sourceKey "B" and isDown true returns relations whose srcBillKey is "a" or
	 * "B".
	 */
	public ArrayList<MapMetaRelation> getRelevantRelation(String billKey,boolean isDown){
		ArrayList<MapMetaRelation> list = null;
		
		if(this.getMapRelations()==null){
			return null;
		}
		BillMetaTable metaTable = this.getParentMetaData().MetaTables.Item(billKey);
		if(metaTable==null){
			return null;
		}
		for(MapMetaRelation mapRelation : this.getMapRelations().values()){
			if((isDown && (billKey.equalsIgnoreCase(mapRelation.srcBillKey)||mapRelation.srcBillKey.equalsIgnoreCase(metaTable.sourceKey))
					|| (!isDown && (billKey.equalsIgnoreCase(mapRelation.tgtBillKey)||mapRelation.tgtBillKey.equalsIgnoreCase(metaTable.sourceKey))))){
				if(list==null){
					list = new ArrayList<MapMetaRelation>();
				}
				// The contains check keeps each relation object in the list at most once.
				if(!list.contains(mapRelation)){
					list.add(mapRelation);	
				}
			}
		}
		return list;
	}
	
	/**
	 * Relations are added by reference and each is given the other instance's resolver. A
	 * duplicate key throws a BKError that names path, and the relations merged before the
	 * duplicate stay added.
	 */
	public void unionMapData(MapMetaData oMapData , String path){
		if(oMapData.getMapRelations()==null){
			return;
		}
		if(this._mapRelations == null){
			_mapRelations = new MapMetaRelationCollection(this);
		}
		for(MapMetaRelation mmr : oMapData.getMapRelations().values()){
			if(_mapRelations.exists(mmr.Key)){
				throw new BKError("在配置"+path+"中 存在重复的映射Key:"+mmr.Key);
			}else{
				mmr.setResolver(oMapData.getResolver());
				_mapRelations.Add(mmr);
			}
		}
	}
}

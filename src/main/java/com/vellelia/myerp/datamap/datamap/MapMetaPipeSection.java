/*
 * Describes how one source table maps into one target table: the table indexes, the field edges
 * pairing source and target field keys, a filter formula, a row trigger, the kind of data source
 * and, for master-detail sections, the primary info. DataMapPipeLine reads the table indexes,
 * tgtKey and primary info to decide where rows go. clone gives a copy with its own edge collection
 * and new edge objects, so edges removed from the copy stay in the original.
 */
package com.vellelia.myerp.datamap.datamap;

import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdge;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdgeCollection;
import com.vellelia.myerp.datamap.meta.type.EMapSourceType;

import java.util.Collection;
import java.util.Iterator;

/**
 * 单据表映射关系
 * 
 * 
 */
public class MapMetaPipeSection {
	private boolean single = true;
	public String tgtKey = null;					// 当前对应目标单据的唯一键
	private MapMetaFieldEdgeCollection fieldEdges = null;
	private String filter = null;					// 过滤公式
	public int srcDtlIndex = -1;
	private int tgtDtlIndex = -1;
	private int srcTableIndex = -1;
	public int tgtTableIndex = -1;
	public DataMapPrimaryInfo primaryInfo = null;	// 如果 primaryInfo!=null,说明SectionPipe是主从表映射Pipe
	/**
	 * The default is an empty string rather than null, and clone copies it as it is.
	 */
	public String rowTrigger = "";
	public boolean ignoreGridFilter = false;
	public String dataSource = null;
	/**
	 * The source kind starts as Table and changes only through setDataSource, which sets it
	 * together with dataSource.
	 */
	private EMapSourceType sourceType = EMapSourceType.Table;
	
	/**
	 * Used only by clone. fieldEdges stays null here until clone sets it, and fieldEdgeValues
	 * requires it to be set.
	 */
	private MapMetaPipeSection() {
	}
	
	/**
	 * srcBindingKey is not stored; only the target binding key is kept, and the edge collection
	 * starts empty.
	 */
	public MapMetaPipeSection(String srcBindingKey, String tgtBindingKey) {
		this.tgtKey = tgtBindingKey;
		this.fieldEdges = new MapMetaFieldEdgeCollection();
	}
	
	public void setRowTrigger(String rowTrigger) {
		this.rowTrigger = rowTrigger;
	}
	
	public void addFieldEdge(MapMetaFieldEdge fieldEdge) {
		// fieldEdges is created on first use, so edges can also be added to an instance whose
		// collection was never set.
		if (this.fieldEdges == null) {
			this.fieldEdges = new MapMetaFieldEdgeCollection();
		}
		this.fieldEdges.Add(fieldEdge);
	}

	public Collection fieldEdgeValues() {
		return this.fieldEdges.Elements.values();
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}
	
	public void setFilter(String filter) {
		this.filter = filter;
	}
	
	public String getFilter() {
		return this.filter;
	}
	
	public void setIgnoreGridFilter(boolean ignoreGridFilter) {
		this.ignoreGridFilter = ignoreGridFilter;
	}
	
	public void setSrcDtlIndex(int index) {
		this.srcDtlIndex = index;
	}
	
	public void setTgtDtlIndex(int index) {
		this.tgtDtlIndex = index;
	}
	
	public void setSrcTableIndex(int tableIndex) {
		this.srcTableIndex = tableIndex;
	}
	
	public int getSrcTableIndex() {
		return this.srcTableIndex;
	}
	
	public void setTgtTableIndex(int tableIndex) {
		this.tgtTableIndex = tableIndex;
	}
	
	public boolean isPrimarySection() {
		// A section counts as primary exactly when primaryInfo has been set; clone keeps this,
		// because it shares the same primaryInfo object.
		return (primaryInfo == null) ? false : true ;
	}
	
	public void setDataSource(String dataSource, EMapSourceType sourceType) {
		this.sourceType = sourceType;
		this.dataSource = dataSource;
	}
	
	public boolean isSqlSouce() {
		// This is true only for the SQL kind; the Table and SERVICE kinds both give false.
		return (this.sourceType == EMapSourceType.SQL) ? true : false;
	}
	
	public boolean isServiceSouce() {
		return (this.sourceType == EMapSourceType.SERVICE) ? true : false;
	}
	
	public EMapSourceType getMapSourceType() {
		return this.sourceType;
	}
	
	/**
	 * Removes, by edge key, every edge that reports itself as a relation edge. Other edges stay in
	 * the collection.
	 */
	public void removeRelationEdge() {
		for (Iterator it = this.fieldEdgeValues().iterator(); it.hasNext();) {
			MapMetaFieldEdge fieldEdge = (MapMetaFieldEdge) it.next();
			
			if (fieldEdge.isRelationEdge()) {
				this.fieldEdges.Remove(fieldEdge.getKey());
			}
		}
	}

	@Override
	public MapMetaPipeSection clone() {
		// Scalar settings are copied through their setters. primaryInfo is shared with the
		// original rather than duplicated.
		MapMetaPipeSection pipeSection = new MapMetaPipeSection();
		pipeSection.fieldEdges = new MapMetaFieldEdgeCollection();
		pipeSection.setDataSource(this.dataSource, this.sourceType);
		pipeSection.setFilter(this.getFilter());
		pipeSection.setIgnoreGridFilter(this.ignoreGridFilter);
		pipeSection.setRowTrigger(this.rowTrigger);
		pipeSection.setSingle(this.isSingle());
		pipeSection.setSrcDtlIndex(this.srcDtlIndex);
		pipeSection.setSrcTableIndex(this.getSrcTableIndex());
		pipeSection.setTgtDtlIndex(this.tgtDtlIndex);
		pipeSection.setTgtTableIndex(this.tgtTableIndex);
		pipeSection.primaryInfo = this.primaryInfo;
		
		for (Iterator it = fieldEdgeValues().iterator(); it.hasNext();) {
			MapMetaFieldEdge fieldEdge = (MapMetaFieldEdge) it.next();
			
			// Each new edge copies only SrcKey, TgtKey, isAllowModify and Type from its source
			// edge, and is then added to the new collection through addFieldEdge.
			MapMetaFieldEdge newEdge = new MapMetaFieldEdge();
			newEdge.SrcKey = fieldEdge.SrcKey;
			newEdge.TgtKey = fieldEdge.TgtKey;
			newEdge.isAllowModify = fieldEdge.isAllowModify;
			newEdge.Type = fieldEdge.Type;
			
			pipeSection.addFieldEdge(newEdge);
		}
		
		return pipeSection;
	}
}

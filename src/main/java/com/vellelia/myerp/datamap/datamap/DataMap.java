/*
 * Holds the pipelines for one mapping run. Each constructor builds exactly one DataMapPipeLine,
 * from a source provider, an optional target provider and either a single relation key or a
 * MultiMapInfo. iterator() hands that list to the callers that run the pipelines.
 */
package com.vellelia.myerp.datamap.datamap;

import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.dataaccess.IMapDataProvider;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 数据映射
 * 
 * 
 */
public class DataMap {
	private ArrayList pipeLines = new ArrayList();
	
	public DataMap(IMapDataProvider srcProvider, IMapDataProvider tgtProvider, String mainRelationKey) throws Throwable {
		DataMapPipeLine pipeLine = new DataMapPipeLine(srcProvider, tgtProvider, mainRelationKey);
		this.pipeLines.add(pipeLine);
	}
	
	public DataMap(IMapDataProvider srcProvider, IMapDataProvider tgtProvider, MultiMapInfo multiMapInfo) throws Throwable {
		DataMapPipeLine pipeLine = new DataMapPipeLine(srcProvider, tgtProvider, multiMapInfo);
		this.pipeLines.add(pipeLine);
	}
	
	public Iterator iterator() {
		return this.pipeLines.iterator();
	}
}

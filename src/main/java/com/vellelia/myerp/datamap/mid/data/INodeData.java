/*
 * Tree node contract: IDs, display text, layer key, parent link, and children that getChildNodes
 * may load and fail on.
 */
package com.vellelia.myerp.datamap.mid.data;

import java.util.ArrayList;

public interface INodeData {

	int getId();

	String getCode();

	String getName();

	String getCaption();

	int getLayerIndex();

	ArrayList<INodeData> getChildNodes() throws Throwable;

	INodeData getPerantNodeData();

	String getLayerItemKey();

	int getPrimaryID();
}

package com.vellelia.myerp.common.graph;

/**
 * An element of a dependency graph: its key, and the keys of the elements it depends on.
 */
public interface INodeElement {

	Object getKey();

	Object[] getPeers();
}

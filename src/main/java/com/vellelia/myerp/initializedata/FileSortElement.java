/*
 * Wraps an InitializeFile as a graph node whose key is its meta table and whose peers are other
 * meta tables, returning both exactly as passed to the constructor.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.graph.INodeElement;

class FileSortElement implements INodeElement {
	public final InitializeFile file;
	private BillMetaLinkedTable _key = null;
	private BillMetaLinkedTable[] _peers = null;

	public FileSortElement(InitializeFile file, BillMetaLinkedTable _key, BillMetaLinkedTable[] _peers) {
		this.file = file;
		this._key = _key;
		this._peers = _peers;
	}

	@Override
	public Object getKey() {
		return _key;
	}

	@Override
	public Object[] getPeers() {
		return _peers;
	}
}

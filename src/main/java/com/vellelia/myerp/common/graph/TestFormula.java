package com.vellelia.myerp.common.graph;

/**
 * Sample element for Graph.main: a formula with its result key, the comma separated keys it
 * reads, and its text.
 */
class TestFormula implements INodeElement {

	private String key;

	private String[] peers;

	private String text;

	TestFormula(String key, String peers, String text) {
		this.key = key;
		this.peers = peers.split(",");
		this.text = text;
	}

	@Override
	public Object getKey() {
		return this.key;
	}

	@Override
	public Object[] getPeers() {
		return this.peers;
	}

	void write() {
		System.out.println(this.text);
	}
}

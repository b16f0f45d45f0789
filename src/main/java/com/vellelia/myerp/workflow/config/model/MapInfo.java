/*
 * Holds, for one bill metadata key, the workflow key bound to it and the caption used to start it.
 * WFMidRunningCash keeps one per metaKey and changes them in place through the setters.
 */
package com.vellelia.myerp.workflow.config.model;

public class MapInfo {
	private String metaKey = null;
	private String wfKey = null;
	private String startCaption = null;

	public MapInfo(String _metaKey, String _wfKey, String _startCaption) {
		this.setMetaKey(_metaKey);
		this.wfKey = _wfKey;
		this.startCaption = _startCaption;
	}

	public void setWFKey(String wfkey) {
		this.wfKey = wfkey;
	}

	public String getWFKey() {
		return wfKey;
	}

	public void setStartCaption(String startCaption) {
		this.startCaption = startCaption;
	}

	public String getStartCaption() {
		return startCaption;
	}

	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public String getMetaKey() {
		return metaKey;
	}
}

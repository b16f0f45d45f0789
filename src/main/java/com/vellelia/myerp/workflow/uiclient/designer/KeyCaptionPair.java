package com.vellelia.myerp.workflow.uiclient.designer;

/**
 * 标识与名称对。列表、下拉框中显示名称。
 */
public class KeyCaptionPair {
	private String key;
	private String caption;

	public KeyCaptionPair(String key, String caption) {
		this.key = key;
		this.caption = caption;
	}

	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}

	@Override
	public String toString() {
		return caption;
	}
}

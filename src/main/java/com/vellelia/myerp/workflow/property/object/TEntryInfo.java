/*
 * Carries the key, meta key, caption, description, action, custom data and participator collection
 * of one entry, with a plain getter and setter for each. The strings start empty, but the
 * participator collection starts null, so callers must set it or check for null before using it.
 */
package com.vellelia.myerp.workflow.property.object;

public class TEntryInfo {
	private String key = "";
	private String metaKey = "";
	private String caption = "";
	private String description = "";
	private String action = "";
	private String customData = "";
	/**
	 * Starts null; unlike TWorkflowProperty, which creates a ParticipatorCollection up front,
	 * nothing here creates one.
	 */
	private ParticipatorCollection participatorCollection = null;

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public String getMetaKey() {
		return this.metaKey;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return this.caption;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return this.action;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	public String getCustomData() {
		return this.customData;
	}

	public void setParticipatorCollection(ParticipatorCollection participatorCollection) {
		this.participatorCollection = participatorCollection;
	}

	public ParticipatorCollection getParticipatorCollection() {
		return this.participatorCollection;
	}
}

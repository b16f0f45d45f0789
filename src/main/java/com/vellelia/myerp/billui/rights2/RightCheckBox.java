/*
 * Plain holder of a caption with selected and enabled flags; the no-argument constructor leaves
 * the caption null and both flags false.
 */
package com.vellelia.myerp.billui.rights2;

public class RightCheckBox {
	private boolean selected;
	private String caption;
	private boolean enabled;
	
	public RightCheckBox(final String caption) {
		this.caption = caption;
		this.selected =  false;
	}
	
	public RightCheckBox() {		
	}
	
	public RightCheckBox(final boolean selected,final String caption) {
		this.caption = caption;
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Each call flips selected, so two calls restore the original value.
	 */
	public void setSelected() {
		if(isSelected())selected = false;
		else selected = true;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

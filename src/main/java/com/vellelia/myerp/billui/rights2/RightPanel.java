package com.vellelia.myerp.billui.rights2;

import java.util.ArrayList;

import com.vellelia.myerp.billui.rights.IRightComponent;

/**
 * A panel of the web right setting view: holds its child right components and an enabled
 * state.
 */
public class RightPanel implements IRightComponent {

	private final ArrayList<IRightComponent> children = new ArrayList<>();

	private boolean enabled = true;

	/**
	 * Shows the component in this panel instead of the one shown before.
	 */
	public void addChild(IRightComponent child) {
		children.clear();
		children.add(child);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}

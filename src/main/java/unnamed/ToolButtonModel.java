/*
 * Holds one toolbar button's settings and a small state machine in state, with values 0 to 5.
 * Activate and deactivate move between states and report whether anything changed, and isToggledOn
 * reads the odd states as on for toggleable buttons. A disabled button never changes state through
 * either method. Neither method sets states 2 or 3; those come only from writes to the public
 * field.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

public class ToolButtonModel {
	protected String name;
	protected String label;
	protected ImageIcon icon;
	protected ImageIcon pressedIcon;
	public boolean enabled;
	protected boolean toggleable;
	boolean defaultOn;
	protected boolean pressed;
	protected String tip;
	public int state;
	public int[] stateCodes;
	public Rectangle bounds;
	public ActionListener listener;

	public ToolButtonModel() {
		this.enabled = true;
		this.toggleable = false;
		this.defaultOn = true;
		this.pressed = false;
		this.tip = null;
		this.state = 0;
		this.bounds = new Rectangle();
		this.listener = null;
	}

	public ToolButtonModel(final String name, final ImageIcon icon, final ActionListener listener, final String tip) {
		this.enabled = true;
		this.toggleable = false;
		this.defaultOn = true;
		this.pressed = false;
		this.tip = null;
		this.state = 0;
		this.bounds = new Rectangle();
		this.listener = null;
		this.name = name;
		this.label = name;
		this.icon = icon;
		this.listener = listener;
		this.tip = tip;
	}

	public ToolButtonModel(final String name, final ImageIcon icon, final ActionListener listener, final String tip,
			final ImageIcon pressedIcon, final int[] stateCodes) {
		this.enabled = true;
		this.toggleable = false;
		this.defaultOn = true;
		this.pressed = false;
		this.tip = null;
		this.state = 0;
		this.bounds = new Rectangle();
		this.listener = null;
		this.name = name;
		this.label = name;
		this.icon = icon;
		this.listener = listener;
		this.tip = tip;
		this.pressedIcon = pressedIcon;
		this.stateCodes = stateCodes;
	}

	final boolean deactivate() {
		if (!this.enabled) {
			return false;
		}
		// States 2 and 4 fall back to 0 and states 3 and 5 to 1; states 0 and 1 are already
		// inactive and report no change.
		switch (this.state) {
		case 0:
		case 1: {
			return false;
		}
		case 2: {
			this.state = 0;
			return true;
		}
		case 3: {
			this.state = 1;
			return true;
		}
		case 4: {
			this.state = 0;
			return true;
		}
		case 5: {
			this.state = 1;
			return true;
		}
		default: {
			throw new RuntimeException("不可能的工具按钮状态值:" + this.state);
		}
		}
	}

	final boolean activate() {
		if (!this.enabled) {
			return false;
		}
		// Example: a toggleable button at 0 becomes 5 and reads as toggled on; deactivating then
		// leaves 1, which still reads as on. A plain button goes from 0 to 4 and back to 0.
		switch (this.state) {
		case 0: {
			this.state = (this.toggleable ? 5 : 4);
			return true;
		}
		// From 1 or 3 the defaultOn flag picks 4 or 5, so with defaultOn set a button that was on
		// lands in the even, off state 4.
		case 1: {
			this.state = (this.defaultOn ? 4 : 5);
			return true;
		}
		case 2: {
			this.state = (this.toggleable ? 5 : 4);
			return true;
		}
		case 3: {
			this.state = (this.defaultOn ? 4 : 5);
			return true;
		}
		case 4:
		case 5: {
			return false;
		}
		default: {
			throw new RuntimeException("不可能的工具按钮状态值:" + this.state);
		}
		}
	}

	public final boolean isToggledOn() {
		if (this.toggleable && (this.state == 1 || this.state == 3 || this.state == 5)) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		final StringBuilder strBuf = new StringBuilder(this.label);
		strBuf.append(":").append(this.tip).append(", ").append(this.bounds);
		return strBuf.toString();
	}

	public final String getLabel() {
		return this.label;
	}
}

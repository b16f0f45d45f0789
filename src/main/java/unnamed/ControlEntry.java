package unnamed;

import com.vellelia.myerp.common.EControlType;

/**
 * One item row of the transfer grid: its caption and the control type of its value.
 */
final class ControlEntry {
	final String name;
	final EControlType controlType;

	ControlEntry(String name, EControlType controlType) {
		this.name = name;
		this.controlType = controlType;
	}
}

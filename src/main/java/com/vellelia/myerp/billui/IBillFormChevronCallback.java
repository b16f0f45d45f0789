/*
 * Single callback that returns a Component for a row, given an existing component.
 */
package com.vellelia.myerp.billui;

import java.awt.Component;

public interface IBillFormChevronCallback {
	Component crateMenuItem(int row,Component comp);

}

/*
 * Property pane for a panel: it supplies a Swing component, validates its input and returns the
 * changed properties as a raw HashMap.
 */
package com.vellelia.myerp.billdesign.bill.prop;

import java.awt.Component;
import java.util.HashMap;

public interface BasePanelPropPane {
	  public HashMap getModifyProperties();

	  public Component toComponent();

	  public boolean checkProperties();
}

/*
 * Declares a selection of bill-form controls: controls are added, removed or cleared, counted,
 * read by index or through a raw Iterator, and linked to one panel.
 */
package com.vellelia.myerp.billform.intf;

import java.util.Iterator;

public interface BaseBillFormSelectionModel {
	public void addControl(IBillFormControl control);

	public void clear();

	public void removeControl(IBillFormControl control);

	public int getSelectedCount();

	public Iterator iterator();

	public IBillFormControl getControl(int index);

	public IBillFormPanel getPanel();

	public void setPanel(IBillFormPanel panel);

	public boolean isEmpty();
}

/*
 * Keeps combo-box entries in a Vector with a separately held selection and tells listeners of each
 * change through the AbstractListModel fire methods. Adding, inserting and removing fire interval
 * events at the affected index, and a selection change fires a contents change with index -1.
 * Removing the selected entry first moves the selection to a neighbour.
 */
package unnamed;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

public final class ComboListModel extends AbstractListModel implements Serializable, MutableComboBoxModel {
	private Vector items = new Vector();
	private Object selected;

	/**
	 * Fires only on a real change by equals, so choosing the same item again sends nothing; null
	 * to null is also no change.
	 */
	public final void setSelectedItem(Object anItem) {
		if (this.selected != null && !this.selected.equals(anItem) || this.selected == null && anItem != null) {
			this.selected = anItem;
			this.fireContentsChanged(this, -1, -1);
		}

	}

	public final Object getSelectedItem() {
		return this.selected;
	}

	public final int getSize() {
		return this.items.size();
	}

	/**
	 * An index outside 0..size-1 yields null instead of throwing.
	 */
	public final Object getElementAt(int index) {
		return index >= 0 && index < this.items.size() ? this.items.elementAt(index) : null;
	}

	public final void addElement(Object anObject) {
		this.items.addElement(anObject);
		this.fireIntervalAdded(this, this.items.size() - 1, this.items.size() - 1);
		this.items.size();
	}

	public final void insertElementAt(Object anObject, int index) {
		this.items.insertElementAt(anObject, index);
		this.fireIntervalAdded(this, index, index);
	}

	public final void removeElementAt(int index) {
		// Matched by identity. With A,B,C and B selected, removing index 1 selects A; removing
		// index 0 of A,B,C with A selected picks B, or null if A was the only entry. The selection
		// moves before the removal so the indices still point at the old entries.
		if (this.getElementAt(index) == this.selected) {
			if (index == 0) {
				this.setSelectedItem(this.getSize() == 1 ? null : this.getElementAt(index + 1));
			} else {
				this.setSelectedItem(this.getElementAt(index - 1));
			}
		}

		this.items.removeElementAt(index);
		this.fireIntervalRemoved(this, index, index);
	}

	public final void removeElement(Object anObject) {
		int index = this.items.indexOf(anObject);
		if (index != -1) {
			this.removeElementAt(index);
		}

	}

	public final void clearItems() {
		if (this.items.size() > 0) {
			this.items.size();
			this.items.removeAllElements();
		}

	}
}

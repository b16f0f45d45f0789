package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Model of the date combo: it holds only the selected date text, as the drop-down is a calendar
 * and not a list. A Date set as the selection is written with format.
 */
public final class DateComboModel extends AbstractListModel implements ComboBoxModel {

	/** Pattern of the date text; set by the owning combo. */
	public SimpleDateFormat format = null;

	private Object selectedItem = null;

	@Override
	public final void setSelectedItem(Object item) {
		if (item instanceof Date && this.format != null) {
			item = this.format.format((Date) item);
		}
		this.selectedItem = item;
		fireContentsChanged(this, -1, -1);
	}

	@Override
	public final Object getSelectedItem() {
		return this.selectedItem;
	}

	@Override
	public final int getSize() {
		return 0;
	}

	@Override
	public final Object getElementAt(int index) {
		return null;
	}
}

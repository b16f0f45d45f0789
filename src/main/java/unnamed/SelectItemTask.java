/*
 * Runnable that selects the first picker entry whose value equals a given key, ignoring case.
 */
package unnamed;

public final class SelectItemTask implements Runnable {
	private String targetKey = null;
	private FieldBreakpointDialog owner = null;

	public SelectItemTask(FieldBreakpointDialog dialog, String s) {
		this.owner = dialog;
		this.targetKey = s;
	}

	public final void run() {
		// A null or empty key does nothing.
		if (this.targetKey == null || this.targetKey.isEmpty()) {
			return;
		}
		FilterableListModel model = this.owner.fieldPicker.comboUi.getModel();
		int i = model.getSize();
		for (int j = 0; j < i; j++) {
			LabelledValue item = (LabelledValue)model.getElementAt(j);
			String s = (String)item.value;
			// Only the first match is used; its index goes to setMaxRows, and then the selection
			// is refreshed. With no match nothing changes.
			if (this.targetKey.equalsIgnoreCase(s)) {
				this.owner.fieldPicker.setMaxRows(j);
				this.owner.fieldPicker.comboUi.refreshSelection();
				return;
			}
		}

	}
}

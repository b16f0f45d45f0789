package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.dev.ui.IUIValueChangedListener;
import com.vellelia.myerp.dev.ui.IViewer;

import java.util.Iterator;
import java.util.List;

/**
 * Re-applies the formulas that depend on a field when its value changes in the viewer, and
 * copies a changed grid cell into its head mirror fields.
 */
public final class CellValueListener implements IUIValueChangedListener {
	private final GridFormulaDependencies owner;

	private final IViewer viewer;

	public CellValueListener(GridFormulaDependencies owner, IViewer viewer) {
		this.owner = owner;
		this.viewer = viewer;
	}

	@Override
	public final void uiValueChanged(String fieldKey, int rowIndex, Object oldValue, Object newValue) throws Throwable {
		BillMetaField field = this.viewer.getDocument().getMetaTable().MetaFields.Item(fieldKey);
		if (field == null) {
			return;
		}

		List dependencies = this.owner.buildDependencies();
		for (Iterator it = dependencies.iterator(); it.hasNext(); ) {
			GridFieldSet dependency = (GridFieldSet) it.next();
			if (dependency.fields.contains(field)) {
				dependency.applyValue(field.GridIndex, rowIndex);
			}
		}

		if (field.GridIndex >= 0 && field.mirrorFields != null) {
			this.owner.refreshMirrorFields(field, rowIndex);
		}
	}
}

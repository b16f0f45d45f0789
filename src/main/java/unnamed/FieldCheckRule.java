package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.dev.ui.IViewer;
import com.vellelia.myerp.dev.ui.Viewer;

import java.util.Iterator;
import java.util.List;

/**
 * Re-checks a field's CheckRule when one of the other fields the rule reads changes.
 */
final class FieldCheckRule extends GridRowVisitor {

	FieldCheckRule(GridFormulaDependencies dependencies, IViewer viewer, BillMetaField field, List list) throws Throwable {
		super(dependencies, viewer, field, list);
	}

	@Override
	final void updateRow(int row) {
		try {
			BillUIForm form = ((Viewer) this.viewer).getBillViewer().getBillUIForm();
			if (this.field.GridIndex < 0) {
				form.checkCell(this.field, this.viewer.getValue(this.field.Key));
			} else {
				form.checkCell(this.field.GridIndex, row, this.field, this.viewer.getCellValue(this.field.Key, row));
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * True for a grid other than this field's that holds one of the fields the rule reads.
	 */
	@Override
	final boolean isIndexHidden(int index) {
		if (this.field.GridIndex == index) {
			return false;
		}

		for (Iterator it = this.fields.iterator(); it.hasNext(); ) {
			BillMetaField f = (BillMetaField) it.next();
			if (f.GridIndex == index) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final String toString() {
		return "FieldCheckRule:" + this.field.Key + "," + this.field.CheckRule;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

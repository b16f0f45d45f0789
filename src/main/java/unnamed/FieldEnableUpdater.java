/*
 * Evaluates a field's enabled-when expression through the viewer and applies the resulting flag:
 * to a head field when GridIndex is negative, otherwise to the grid column and any mirror head
 * fields, provided that grid is loaded. Evaluation or viewer failures are rethrown unwrapped.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.dev.ui.IViewer;

import java.util.Iterator;
import java.util.List;

final class FieldEnableUpdater extends GridFieldSet {
	FieldEnableUpdater(GridFormulaDependencies fs, IViewer dv,
			BillMetaField bmf, List fsts) throws Throwable {
		super(fs, dv, bmf, fsts);
	}

	final void applyValue(int pageIndex, int primeIndex) {
		try {
			boolean editable = VariantConvertor.toBool(viewer.evaluate(field.getEnabledWhen(),
					"计算字段可编辑"));

			if (field.GridIndex < 0) {
				viewer.setHeadFieldEnable(field.Key, editable);
				return;
			}

			// An unloaded grid is skipped without error, so the column keeps its previous enable
			// state until a later call.
			if (!GridFormulaDependencies.isGridLoaded(viewer, field.GridIndex)) {
				return;
			}

			viewer.setColumnEnable(field.Key, editable);

			if (field.mirrorFields != null) {
				for (Iterator iter$ = field.mirrorFields.iterator(); iter$.hasNext();) {
					BillMetaField mirField = (BillMetaField) iter$.next();
					viewer.setHeadFieldEnable(mirField.Key, editable);
				}
			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * True only when this field is not in that grid but another entry in fields is.
	 */
	final boolean isIndexHidden(int index) {
		if (field.GridIndex == index) {
			return false;
		}

		BillMetaField f;
		for (Iterator f$ = fields.iterator(); f$.hasNext();) {
			f = (BillMetaField) f$.next();
			if (f.GridIndex == index) {
				return true;
			}
		}

		return false;
	}

	public final String toString() {
		return "FieldEnable:" + field.Key + "," + field.getEnabledWhen();
	}

	// 原样抛出受检异常, 不做包装
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

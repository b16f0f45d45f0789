/*
 * Gathers, once at construction, the formula-bearing metadata of a bill form into a list of
 * container wrappers, which metaDataFormulaIterator returns. Ordinary controls add their bound
 * field unless they are buddy controls. Each grid adds its UI grid metadata, then each row
 * definition and each bound cell field, found by scanning rows and columns from 1. The list is
 * built only in the constructor, so later changes to the form need a new collector.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.uicontroldesign.bill.formula.IMetaDataContainer;

import java.util.ArrayList;
import java.util.Iterator;

public final class FormulaMetaCollector2 implements IMetaDataContainer {
	private BillForm form = null;
	private ArrayList metaDataList = null;

	public FormulaMetaCollector2(BillForm billForm) {
		this.form = billForm;
		collectMetaData();
	}

	private void collectMetaData() {
		this.metaDataList = new ArrayList();
		for (Iterator iter = this.form.getElementContainer().controlIterator(); iter.hasNext();) {
			IBillFormControl control = (IBillFormControl) iter.next();
			BillMetaField p;
			if (control.isBuddyControl()) {
				continue;
			}
			if (((p = (BillMetaField) control.getRelationMetaField()) != null)) {
				this.metaDataList.add(new BillFieldFormulaContainer(p));
			}

		}
		for (Iterator iter = this.form.getElementContainer().gridIterator(); iter.hasNext();) {
			IBillFormControl control = (IBillFormControl) iter.next();

			BillMetaUIGrid uiGrid = (BillMetaUIGrid) control.getRelationMetaField();
			if (uiGrid != null) {
				this.metaDataList.add(new GridFormulaContainer(uiGrid));
			}

			// Each control from gridIterator is cast to ControlGrid2, so that iterator must yield
			// only grid controls.
			BillFormTableModel2 model = ((ControlGrid2) control).getModel();
			BillGridHelper gridHelper = BillGridHelper.forModel(model);
			// Row 0 and column 0 are skipped; e.g. a model with 4 rows and 3 columns scans rows 1
			// to 3 and, in each, columns 1 and 2.
			for (int i = 1; i < model.getRowCount(); i++) {
				RowDefinition rowFieldGroup = gridHelper.getRowInfo(i);
				if (rowFieldGroup != null) {
					this.metaDataList.add(new FormulaContainer(rowFieldGroup));
				}
				for (int j = 1; j < model.getColumnCount(); j++) {
					BillMetaField p = gridHelper.getFieldAt(i, j);
					if (p != null)
						this.metaDataList.add(new BillFieldFormulaContainer(p));
				}
			}
		}
	}

	/**
	 * Wrappers come back in collection order: plain controls first, then each grid's metadata,
	 * followed by its rows in order.
	 */
	public final Iterator metaDataFormulaIterator() {
		Iterator iterator = null;
		if (this.metaDataList != null) {
			iterator = this.metaDataList.iterator();
		}
		return iterator;
	}
}

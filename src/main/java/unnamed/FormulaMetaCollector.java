/*
 * Walks a BillForm's controls and grids once, at construction, and wraps each metadata object it
 * finds in a formula container that metaDataFormulaIterator then serves. Plain controls come
 * first. Each grid follows with its own metadata, then, row by row, the row definition and that
 * row's cell fields.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.formula.IMetaDataContainer;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 收集单据中与公式相关的Meta信息，包括控件的BillMetaField、Grid自身的Meta对象、Grid的行对象以及单元格的BillMetaField。
 */
public final class FormulaMetaCollector implements IMetaDataContainer {
	private BillForm billForm = null;
	private ArrayList formulaItems = null;

	public FormulaMetaCollector(BillForm billForm) {
		this.billForm = billForm;
		collectFormulas();
		return;
	}

	/**
	 * 收集所有控件对应的Meta对象。
	 */
	private void collectFormulas() {
		formulaItems = new ArrayList();
		// 首先处理所有非伙伴控件关联的BillMetaField对象
		for (Iterator iter = this.billForm.getElementContainer().controlIterator(); iter.hasNext();) {
			IBillFormControl control = (IBillFormControl) iter.next();
			// Buddy controls add nothing, and neither do controls with no related field.
			if (control.isBuddyControl()) {
				continue;
			}
			BillMetaField metaField;
			if ((metaField = (BillMetaField) control.getRelationMetaField()) == null) {
				continue;
			}
			formulaItems.add(new BillMetaFieldFormulaContainer(metaField));
		}
		// 处理所有Grid，包括Grid自身的Meta对象、Grid模型的行对象以及单元格的BillMetaField
		for (Iterator iter = this.billForm.getElementContainer().gridIterator(); iter.hasNext();) {
			IBillFormControl control = (IBillFormControl) iter.next();
			BillMetaUIGrid metaUIGrid;
			if ((metaUIGrid = (BillMetaUIGrid) control.getRelationMetaField()) != null) {
				formulaItems.add(new BillMetaUIGridFormulaContainer(metaUIGrid));
			}
			// Every control from gridIterator is cast to ControlGrid2, so any other control type
			// there throws ClassCastException.
			BillFormTableModel2 model = ((ControlGrid2) control).getModel();
			BillGridHelper2 gridHelper = BillGridHelper2.getInstanceForModel(model);
			// 逐行处理行对象以及该行各单元格的Meta对象，首行首列不处理
			for (int i = 1; i < model.getRowCount(); i++) {
				RowDefinition rowDefinition;
				if ((rowDefinition = gridHelper.getRowInfo(i)) != null) {
					formulaItems.add(new FormulaObjectContainer(rowDefinition));
				}
				BillMetaField cellMeta;
				for (int j = 1; j < model.getColumnCount(); j++) {
					if ((cellMeta = gridHelper.getCellMetaField(i, j)) != null) {
						formulaItems.add(new BillMetaFieldFormulaContainer(cellMeta));
					}
				}
			}
		}
		return;
	}

	/**
	 * 返回收集到的公式对象的迭代器，尚未收集时返回null。
	 */
	@Override
	public final Iterator metaDataFormulaIterator() {
		// The constructor always fills the list, so every constructed instance returns a fresh
		// iterator over it.
		Iterator iter = null;
		if (this.formulaItems != null) {
			iter = this.formulaItems.iterator();
		}
		return iter;
	}

}

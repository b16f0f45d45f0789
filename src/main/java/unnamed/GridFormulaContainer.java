package unnamed;

import com.vellelia.myerp.uicontroldesign.bill.formula.IMetaDataFormulaContainer;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Exposes the formula properties of a grid's own meta object as slots 13 to 18, after the field
 * slots 0 to 12 and before the row slots 23 and 24: 13 EnabledWhen, 14 VisibleWhen, 15
 * EventExpand, 16 EventClick, 17 EventCellClick, 18 EventDBlClick. Unknown slots read as null
 * and ignore writes.
 */
public final class GridFormulaContainer implements IMetaDataFormulaContainer {
	private BillMetaUIGrid grid = null;

	public GridFormulaContainer(BillMetaUIGrid grid) {
		this.grid = grid;
	}

	@Override
	public final Iterator formulaIterator() {
		ArrayList lst = new ArrayList();
		for (int i = 13; i <= 18; i++) {
			lst.add(Integer.valueOf(i));
		}
		return lst.iterator();
	}

	@Override
	public final Object getFormulaObject(int index) {
		switch (index) {
		case 13:
			return this.grid.EnabledWhen;
		case 14:
			return this.grid.VisibleWhen;
		case 15:
			return this.grid.EventExpand;
		case 16:
			return this.grid.EventClick;
		case 17:
			return this.grid.EventCellClick;
		case 18:
			return this.grid.EventDBlClick;
		}
		return null;
	}

	@Override
	public final void setFormulaObject(int index, Object formula) {
		String value = VariantConvertor.toString(formula);
		switch (index) {
		case 13:
			this.grid.EnabledWhen = value;
			break;
		case 14:
			this.grid.VisibleWhen = value;
			break;
		case 15:
			this.grid.EventExpand = value;
			break;
		case 16:
			this.grid.EventClick = value;
			break;
		case 17:
			this.grid.EventCellClick = value;
			break;
		case 18:
			this.grid.EventDBlClick = value;
			break;
		}
	}

	@Override
	public final Object getWrapperMetaData() {
		return this.grid;
	}
}

/*
 * Exposes a RowDefinition's caption and expression as formula properties 23 and 24, so formula
 * tooling can iterate over them and read or write each one by ID.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.bill.formula.IMetaDataFormulaContainer;

import java.util.ArrayList;
import java.util.Iterator;

public final class FormulaContainer implements IMetaDataFormulaContainer {
	private RowDefinition target = null;

	public FormulaContainer(RowDefinition target) {
		this.target = target;
	}

	@Override
	public final Iterator formulaIterator() {
		// A new list is built on each call, always in the order 23 then 24.
		ArrayList<Integer> result = new ArrayList<Integer>();
		result.add(23);
		result.add(24);
		
		return result.iterator();
	}

	@Override
	public final Object getFormulaObject(int propID) {
		// Any other ID returns null.
		switch (propID) {
		case 23:
			return target.caption;
		case 24:
			return target.expression;
		}
		return null;
	}

	@Override
	public final Object getWrapperMetaData() {
		return this.target;
	}

	@Override
	public final void setFormulaObject(int propID, Object value) {
		// Values are stored as strings through VariantConvertor; other IDs are ignored.
		switch (propID) {
		case 23:
			this.target.caption = VariantConvertor.toString(value);
			break;
		case 24:
			this.target.expression = VariantConvertor.toString(value);
			break;			
		}
	}

}

/*
 * Adapts a RowDefinition to IMetaDataFormulaContainer by exposing two formula slots: 23 for its
 * caption and 24 for its expression. formulaIterator lists those two ids, and getFormulaObject and
 * setFormulaObject read or write the matching field of the wrapped definition.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.ArrayList;
import java.util.Iterator;

public final class FormulaObjectContainer implements IMetaDataFormulaContainer {
	private RowDefinition target = null;

	public FormulaObjectContainer(RowDefinition currentCell2) {
		this.target = currentCell2;
	}

	public final Iterator formulaIterator() {
		// A new list is built on each call, so changing it never affects the ids the container
		// supports.
		ArrayList lst = new ArrayList();
		lst.add(Integer.valueOf(23));
		lst.add(Integer.valueOf(24));
		return lst.iterator();
	}

	/**
	 * Ids other than 23 and 24 yield null.
	 */
	public final Object getFormulaObject(int iind) {
		Object value = null;

		switch (iind) {
		case 23:
			value = this.target.caption;
			break;
		case 24:
			value = this.target.expression;
		}
		return value;
	}

	public final Object getWrapperMetaData() {
		return this.target;
	}

	/**
	 * Values are converted to strings with VariantConvertor before being stored. Ids other than 23
	 * and 24 are ignored.
	 */
	public final void setFormulaObject(int iind, Object formulaValue) {
		switch (iind) {
		case 23:
			this.target.caption = VariantConvertor.toString(formulaValue);
			break;
		case 24:
			this.target.expression = VariantConvertor.toString(formulaValue);
		}
	}
}

/*
 * A string unit data whose getData returns the JSON element array instead of the constructor's
 * string; it also owns the ModelDRTreeModel that checkAndSetData edits and serialises.
 */
package com.vellelia.myerp.billui.canvas;

import com.vellelia.myerp.billform.type.UnitDataString;

public class UnitDataRelationData extends UnitDataString {


	@Override
	public Object getData() {
		return elementArray;
	}

	private String elementArray = "";

	public UnitDataRelationData(String Data) {
		super(Data);


	}

	public void setElementArray(String elementArray) {
		this.elementArray = elementArray;
	}

	public String getElementArray() {
		return this.elementArray;
	}

	private ModelDRTreeModel model = new ModelDRTreeModel();

	public void setModel(ModelDRTreeModel model) {
		this.model = model;
	}

	public ModelDRTreeModel getModel() {
		return this.model;
	}
}

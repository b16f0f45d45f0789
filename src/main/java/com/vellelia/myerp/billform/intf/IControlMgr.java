/*
 * Declares a registry that holds controls by name and grids by int index, tracks the current
 * control, grid and function control, and owns a selection model.
 */
package com.vellelia.myerp.billform.intf;

public interface IControlMgr {

	public void addControl(String name, IBillFormControl control);
	
	public void removeControl(String name);
	
	public IBillFormControl getControl(String name);
	
	/**
	 * Grids are keyed by int index, apart from the name map, like the gridIndex arguments of
	 * BillFormUnitListener.
	 */
	public void addGrid(int index, IBillFormControl control);
	
	public void removeGrid(int index);
	
	public IBillFormControl getGrid(int index);

	public IBillFormControl getCurrentControl();

	public void setCurrentControl(IBillFormControl control);

	public IBillFormControl getCurrentGrid();

	public void setCurrentFunctionControl(IBillFormControl control);

	public IBillFormControl getCurrentFunctionControl();

	public void setCurrentGrid(IBillFormControl control);
	
	public BaseBillFormSelectionModel getSelectionModel();
	
	public void renameControl(String oldkey, String newKey);
	
	public void invalidateTabOrder();
}

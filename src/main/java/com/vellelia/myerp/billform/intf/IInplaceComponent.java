/*
 * Declares an in-place editor: newInstance takes a Swing editor and a focus listener, and prepare
 * binds a renderer context, unit data and an IUnitListener. stopEditing and release end its use.
 */
package com.vellelia.myerp.billform.intf;

import javax.swing.JComponent;

public interface IInplaceComponent {
	public void newInstance(String name, JComponent editor, IRendererContext rendererContext, IUnitFocusListener unitListener, boolean forGrid);
	
	public void prepare(IRendererContext rendererContext, IUnitData data, IUnitListener unitListener, boolean forGrid);
	
	public IHostComponent toComponent();
	
	public IHostComponent toFocusComponent();
	
	public IUnitData getUnitData();
	
	/**
	 * resultContext is an untyped Object, the same form that endEdit and deactivateInplace take.
	 */
	public void stopEditing(boolean ignore, Object resultContext);
	
	public void selectAll();
	
	public void popupDropDown();
	
	public boolean isEditingStopped();
	
	public boolean notifyDataChanged();
	
	public void release();
	
	public void setData(Object dataObject);
	
	public boolean isForGrid();

    public void pushData(IUnitData data);

}

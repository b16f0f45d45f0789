/*
 * Declares what every bill-form control offers: a place on a panel grid given by top, left, row
 * span and column span; visible, enabled and selected state; Swing components for display and
 * focus; in-place editing; and links to an owner panel, a buddy control and a next control. It
 * extends BKUnit, and IBillFormPanel extends it, so panels are controls too.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.io.BKUnit;

import java.awt.Font;

import javax.swing.JComponent;

public interface IBillFormControl extends BKUnit {

	/**
	 * Sets all four placement values in one call, while the four single setters below each change
	 * one value.
	 */
	public void setPosition(int top, int left, int rowSpan, int colSpan);

	public int getTop();

	public int getLeft();

	public int getRowSpan();

	public int getColumnSpan();

	public void setKey(String key);

	public void setTop(int top);
	
	public void setLeft(int left);
	
	public void setRowSpan(int rowSpan);
	
	public void setColumnSpan(int colSpan);
	
	public int getBottom();

	public int getRight();
	public String getKey();	
	public String getCaption();
	public String getDataCaption();
	
	public boolean isLiteComponent();
	
	public boolean isGrid();
	
	public boolean isTreeGrid();
	
	public IUnitType getType();
	
	public JComponent toComponent();
	
	public JComponent toFocusComponent();
	
	public void setVisible(boolean visible);
	
	public boolean isVisible() ;
	
	/**
	 * The ext flag has its own setter and getter apart from setVisible and isVisible, as
	 * setExtSelected does beside setSelected.
	 */
	public void setExtVisible(boolean value);
    
    public boolean isExtVisible();

    public void setEnable(boolean enable);
	
	public boolean isEnable();
	
	public boolean isInplaceEnable();
	
	public JComponent getRendererComponent(int row, int col, int caption, int data);
	
	/**
	 * Returns an IInplaceComponent, the in-place editor type, and isGrid says whether it is for a
	 * grid.
	 */
	public IInplaceComponent newEditorComponent(boolean isGrid);
	
	public boolean isFocusable();
	
	public void setOwnerPanel(IBillFormPanel ownerPanel);
	
	public IBillFormPanel getOwnerPanel();
	
	public void refreshUI();
	
	/**
	 * isEndEditSucc and exmode travel with resultContext, while flushEndEdit takes only exmode.
	 */
	public void endEdit(boolean isEndEditSucc, boolean exmode, Object resultContext);
	
	public void flushEndEdit(boolean exmode);
		
	public void reset();
	
	public void clearRef();
	
	public boolean isLabel();
	
	public Font getControlFont() ;
	
	public int getControlHorizontalAlignment();
	
	public int getControlVerticalAlignment();
	
	public void recall();
	
	public void setFieldCaption(String text);
	
	public String getFieldCaption();
	
	public void ensureHeavy();
	
	public void ensureLite();
	
	public void setSelected(boolean selected);
	
	public boolean isSelected();
	
	public void setExtSelected(boolean value);
	
	public boolean isExtSelected();
	
	public IBillFormControl getBuddyControl();
	
	public boolean isBuddyControl();
	
	public IBillFormControl cloneControl();
	
	public void detach();
	
	public void setRelationMetaField(Object relationField);
	
	public Object getRelationMetaField();
	
	public void setOverlapIndex(int overlapIndex);
	
	public int getOverlapIndex();

    public void setNextControl(IBillFormControl nextControl);
    public IBillFormControl getNextControl();

	public void flushSetting();
	
	public void correctFocus();

	public void rebuild();
	
	public void clearEditorComponent();

	public void setInitFocusMark(boolean mark);
	
	public boolean isPanel();
	
	public int getTabOrder();

	public String toHTML(IBillViewer billViewer, boolean wrap);
	
	public void activate();
}

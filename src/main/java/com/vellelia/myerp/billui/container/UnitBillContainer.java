/*
 * Describes a bill-container control type. It reports the control type, field types and editable
 * properties, and it renders with one shared renderer component. When a heavy or model component
 * is requested, it builds a queue container from the form factory for style 0 or a tabbed
 * container for style 1, and it keeps that container as its viewer manager. clearAllChild and
 * getSelectedChildForm forward to that kept manager, so they do nothing or return null until one
 * of those factory methods has run with style 0 or 1. Each instance takes a sequential ID from a
 * static counter, and most other members return fixed defaults or do nothing.
 */
package com.vellelia.myerp.billui.container;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererBillContainer;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

public class UnitBillContainer implements IUnitType, IUnitBillContainer {

	public UnitBillContainer() {
		// The ID is taken from the shared counter when the object is built, so the first instance
		// in the process gets 1 and the next gets 2.
		_id = allocateID();
	}

	/**
	 * Selects which container newHeavyComponent and newModelComponent build: 0 gives a queue
	 * container and 1 gives a tabbed container. Any other value makes both methods return null.
	 */
	private int _style = 0;

	public void setStyle(int style) {
		_style = style;
	}

	public int getStyle() {
		return _style;
	}

	private static int _idSeed = 0;

	/**
	 * Synchronized so that two threads constructing instances at once cannot read the same seed
	 * value. The counter is incremented before it is read, so no instance gets 0, and nothing
	 * resets it.
	 */
	private static synchronized int allocateID() {
		_idSeed++;
		return _idSeed;
	}

	private int _id = 0;

	public int getID() {
		return _id;
	}

	/**
	 * Null until a component factory method succeeds with style 0 or 1. Each later successful call
	 * replaces it, so it refers to the most recently built container.
	 */
	private IBillViewerMgr _billViewerMgr = null;

	@Override
	public IBillViewerMgr getBillViewerMgr() {
		return _billViewerMgr;
	}

	@Override
	public boolean checkAndSetData(IUnitListener listener, Object value, String caption, IUnitData unitData,
			boolean editing, JComponent comp, Object customData) throws Throwable {
		return false;
	}

	@Override
	public void clearRef() {
	}

	@Override
	public IUnitType cloneType() {
		// Only the style is copied to the clone. The clone gets a fresh ID, isLite starts as
		// false, and it has no viewer manager until it builds its own component.
		UnitBillContainer type = new UnitBillContainer();
		type.setStyle(getStyle());
		return type;
	}

	@Override
	public void flushSetting(JComponent comp, IRendererContext context, IUnitData unitData) {
	}

	@Override
	public ArrayList<EBillFieldType> getControlFieldType() {
		return EControlFieldType.BillContainerFieldType;
	}

	@Override
	public ArrayList<EControlProperty> getControlProperties(boolean forMobile, boolean forGrid) {
		ArrayList<EControlProperty> list = null;
		// The same shared static list is returned for every combination of forMobile and forGrid,
		// so a change made to it through any caller is seen by all.
		list = EControlProperty.BillContainerProperties;
		return list;
	}

	@Override
	public EControlType getControlType() {
		return EControlType.etBILLCONTAINER;
	}

	@Override
	public Color getDefaultBackColor() {
		return null;
	}

	@Override
	public Font getDefaultFont() {
		return null;
	}

	@Override
	public Color getDefaultForeColor() {
		return null;
	}

	@Override
	public String getDesignInitCaption() {
		return null;
	}

	@Override
	public EnumAlignment getEnumHorizontalAlignment() {
		return null;
	}

	@Override
	public EnumAlignment getEnumVerticalAlignment() {
		return null;
	}

	@Override
	public int getHorizontalAlignment() {
		return 0;
	}

	@Override
	public Color getPrefForeColor(IUnitData data) {
		return null;
	}

	@Override
	public JComponent getRendererComponent(IUnitData data, IRendererContext context, ISkin skin) {
		// Every call returns the same shared renderer instance, whatever data, context or skin is
		// passed.
		return RendererBillContainer.INSTANCE;
	}

	public int getTypeEnumValue() {
		return 32;
	}

	@Override
	public int getVerticalAlignment() {
		return 0;
	}

	public boolean isAutoDropDown() {
		return false;
	}

	public boolean isDisableType() {
		return false;
	}

	public boolean isFocusableType() {
		return false;
	}

	public boolean isLabel() {
		return false;
	}

	private boolean isLite = false;

	@Override
	public void setLite(boolean isLite) {
		this.isLite = isLite;
	}

	@Override
	public boolean isLite() {
		return isLite;
	}

	public boolean isOnceEditType() {
		return false;
	}

	public boolean isSharedType() {
		return false;
	}

	@Override
	public boolean isSupportInnerLabel() {
		return false;
	}

	public boolean isVerticalText() {
		return false;
	}

	public boolean isWantRecall() {
		return false;
	}

	@Override
	public IHostComponent newHeavyComponent(String key, IUnitData data, IUnitListener listener,
			IUnitFocusListener focusListener, JComponent topParent) {
		// For style 2 or any other value, null is returned and _billViewerMgr keeps its previous
		// value rather than being cleared.
		if (_style == 0) {
			BillFormUIElementFactory factory = BillFormFactory.getInstance();
			IBillContainer mgr = factory.newQueueBillContainer();
			this._billViewerMgr = mgr;
			return mgr;
		} else if (_style == 1) {
			TabbedBillContainer container = new TabbedBillContainer();
			this._billViewerMgr = container;
			return container;
		} else {
			return null;
		}

	}

	public IInplaceComponent newInplaceEditor(String key, IUnitData data, IRendererContext context,
			IUnitListener listener, JComponent topParent, IUnitFocusListener focusListener, boolean isForGrid,
			boolean disableEdit) {
		return null;
	}

	@Override
	public IUnitData newUnitData() {
		// The container's data is held as a string unit.
		return new UnitDataString();
	}

	@Override
	public void rebuild(IUnitData unitData) throws Throwable {
	}

	public void setCaption(String caption, IUnitData unitData, JComponent comp) {
	}

	@Override
	public void setEnumHorizontalAlignment(EnumAlignment alignment) {
	}

	@Override
	public void setEnumVerticalAlignment(EnumAlignment alignment) {
	}

	@Override
	public void setHorizontalAlignment(int alignment) {
	}

	public void setInitCaption(String caption, IUnitData unitData, JComponent comp) {
	}

	public void setSharedType(boolean sharedType) {
	}

	@Override
	public void setUnderline(JComponent comp, boolean underline) {
	}

	@Override
	public void setVerticalAlignment(int alignment) {
	}

	@Override
	public void setVerticalText(boolean verticalText) {
	}

	@Override
	public void clearAllChild() {
		// The null check makes this a no-op until a container has been built.
		if (_billViewerMgr != null) {
			_billViewerMgr.clearAllChild();
		}
	}

	@Override
	public boolean isIgnoreEnable() {
		return false;
	}

	public boolean containtsTextEditor() {
		return false;
	}

	@Override
	public boolean isFocusInDisable() {
		return false;
	}

	@Override
	public boolean isDynamic4Cell() {
		return false;
	}

	@Override
	public IChildForm getSelectedChildForm() {
		// Returns null both when no container has been built and when the container itself has no
		// selection.
		if (_billViewerMgr != null) {
			return _billViewerMgr.getSelectedChildForm();
		}
		return null;
	}

	@Override
	public boolean isEmptyData(Object data) {
		// Only null and the empty string count as empty, so a string of spaces counts as data.
		return data == null || "".equals(data);
	}

	@Override
	public boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public void setFocusPolicy(int focusPolicy) {
	}

	@Override
	public int getFitWidth(JComponent renderer, String caption, boolean editable) {
		return 0;
	}

	@Override
	public void rebuildData(IUnitData unitData) throws Throwable {
	}

	@Override
	public String toHTML(IBillViewer ui, IBillFormControl control, boolean is4Search) throws Throwable {
		return null;
	}

	@Override
	public void prepareEnv(IUnitListener listener) throws Throwable {
	}

	@Override
	public IHostComponent newModelComponent(String key, IUnitData data, IUnitListener listener,
			IUnitFocusListener focusListener, JComponent topParent) {
		// Same branching as newHeavyComponent. Whichever of the two runs last decides which
		// container clearAllChild and getSelectedChildForm act on.
		if (_style == 0) {
			BillFormUIElementFactory factory = BillFormFactory.getInstance();
			IBillContainer mgr = factory.newQueueBillContainer();
			this._billViewerMgr = mgr;
			return mgr;
		} else if (_style == 1) {
			TabbedBillContainer container = new TabbedBillContainer();
			this._billViewerMgr = container;
			return container;
		} else {
			return null;
		}

	}

	@Override
	public IInplaceComponent newModelInplaceEditor(String key, IUnitData data, IRendererContext context,
			IUnitListener listener, JComponent topParent, IUnitFocusListener focusListener, boolean isForGrid,
			boolean disableEdit) {
		return null;
	}

}

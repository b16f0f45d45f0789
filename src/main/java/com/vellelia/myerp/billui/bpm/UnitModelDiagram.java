/*
 * Describes the bill-form control type for a workflow diagram field. It reports control type
 * etMODELDESIGN with type code 40, draws every cell through the one shared
 * RendererModelDesignPane, and creates a new BPMModelDesignPane as the heavy editing component.
 * New unit data is a UnitDataString, and checkAndSetData stores incoming values into the given
 * unit data unchanged. Almost every other query returns a fixed null, 0 or false, and every setter
 * except setLite does nothing. The only mutable state is the lite flag, which starts true.
 */
package com.vellelia.myerp.billui.bpm;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererModelDesignPane;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

public class UnitModelDiagram implements IUnitType {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds a new instance on each call, so its lite flag starts at true.
	 */
	public static UnitModelDiagram newInstance() {
		return new UnitModelDiagram();
	}

	@Override
	public boolean checkAndSetData(IUnitListener listener, Object value, String pColumnKey, IUnitData unitData,
			boolean onDemandLoad, JComponent unitComponent, Object customData) throws Throwable {
		// Stores the value without any check or conversion and always reports success; the
		// listener, column key, load flag, component and custom data are not used.
		unitData.setData(value);
		return true;
	}

	@Override
	public void clearRef() {

	}

	/**
	 * 必须是新的实例
	 */
	@Override
	public IUnitType cloneType() {
		// Goes through newInstance rather than copying fields, so the clone's lite flag is reset
		// to true even when this instance had it set to false.
		return newInstance();
	}

	@Override
	public void flushSetting(JComponent renderer, IRendererContext context, IUnitData unitData) {
	}

	@Override
	public ArrayList<EBillFieldType> getControlFieldType() {
		return EControlFieldType.ModelDesignFieldType;
	}

	@Override
	public ArrayList<EControlProperty> getControlProperties(boolean checkDetailCell, boolean checkGrid) {
		// Both flags are ignored: the same static property list comes back for detail cells, grids
		// and plain fields alike.
		return EControlProperty.ModelDesignProperties;
	}

	@Override
	public EControlType getControlType() {
		return EControlType.etMODELDESIGN;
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
		return "框图设计";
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
	public int getFitWidth(JComponent renderer, String caption, boolean isDesignMode) {
		// Reports a fit width of 0 whatever the caption or design mode.
		return 0;
	}

	@Override
	public int getHorizontalAlignment() {
		return 0;
	}

	@Override
	public Color getPrefForeColor(IUnitData unitData) {
		return null;
	}

	@Override
	public JComponent getRendererComponent(IUnitData data, IRendererContext context, ISkin pSkin) {
		// Every call returns the one shared renderer instance; data, context and skin are not
		// consulted, so all diagram cells render through the same component.
		RendererModelDesignPane rt = RendererModelDesignPane.INSTANCE;
		return rt;
	}

	@Override
	public int getTypeEnumValue() {
		return 40;
	}

	@Override
	public int getVerticalAlignment() {
		return 0;
	}

	@Override
	public boolean isAutoDropDown() {
		return false;
	}

	@Override
	public boolean isDisableType() {
		return false;
	}

	@Override
	public boolean isDynamic4Cell() {
		return false;
	}

	@Override
	public boolean isEmptyData(Object data) {
		// No value, null included, is treated as empty.
		return false;
	}

	@Override
	public boolean isFocusInDisable() {
		return false;
	}

	@Override
	public boolean isFocusableType() {
		return false;
	}

	@Override
	public boolean isIgnoreEnable() {
		return false;
	}

	@Override
	public boolean isLabel() {
		return false;
	}

	/**
	 * The only per-instance state: set to true at construction, changed only by setLite and read
	 * by isLite; cloneType does not carry it over.
	 */
	private boolean isLite = true;

	@Override
	public boolean isLite() {
		return isLite;
	}

	@Override
	public boolean isOnceEditType() {
		return false;
	}

	@Override
	public boolean isSharedType() {
		return false;
	}

	@Override
	public boolean isSupportInnerLabel() {
		return false;
	}

	@Override
	public boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public boolean isVerticalText() {
		return false;
	}

	@Override
	public boolean isWantRecall() {
		return false;
	}

	@Override
	public IHostComponent newHeavyComponent(String pKey, IUnitData unitData, IUnitListener listener,
			IUnitFocusListener focusListener, JComponent parent) {
		// Creates a separate BPMModelDesignPane per call from the parent and listener only; the
		// key, unit data and focus listener are not passed on.
		return new BPMModelDesignPane(parent, listener);
	}

	@Override
	public IInplaceComponent newInplaceEditor(String columnCaption, IUnitData unitData,
			IRendererContext rendererContext, IUnitListener listener, JComponent unitComponent,
			IUnitFocusListener onFocus, boolean onGrid, boolean onDemandLoad) {
		// Returns null, so this type offers no in-place editor.
		return null;
	}

	@Override
	public IUnitData newUnitData() {
		// Each call yields a separate string-typed holder starting from an empty string.
		UnitDataString data = new UnitDataString("");
		return data;
	}

	@Override
	public void rebuild(IUnitData unitData) throws Throwable {

	}

	@Override
	public void rebuildData(IUnitData unitData) throws Throwable {

	}

	@Override
	public void setCaption(String caption, IUnitData unitData, JComponent unitComponent) {

	}

	@Override
	public void setEnumHorizontalAlignment(EnumAlignment align) {

	}

	@Override
	public void setEnumVerticalAlignment(EnumAlignment align) {

	}

	@Override
	public void setFocusPolicy(int policy) {

	}

	@Override
	public void setHorizontalAlignment(int align) {

	}

	@Override
	public void setInitCaption(String initCaption, IUnitData unitData, JComponent unitComponent) {

	}

	@Override
	public void setLite(boolean isLite) {
		// The only setter here that changes state; every other setter body is empty.
		this.isLite = isLite;
	}

	@Override
	public void setSharedType(boolean sharedType) {

	}

	@Override
	public void setUnderline(JComponent renderer, boolean haslink) {

	}

	@Override
	public void setVerticalAlignment(int align) {

	}

	@Override
	public void setVerticalText(boolean isVerticalText) {

	}

	@Override
	public String toHTML(IBillViewer billUI, IBillFormControl hostControl, boolean isSearch) throws Throwable {

		// Produces no HTML form of the diagram; the result is null for any viewer or control.
		return null;
	}

	@Override
	public IInplaceComponent newModelInplaceEditor(String key, IUnitData unitData, IRendererContext rendererContext,
			IUnitListener listener, JComponent topParent, IUnitFocusListener focusListener, boolean isForGrid,
			boolean disableEdit) {
		return null;
	}

	@Override
	public void prepareEnv(IUnitListener unitListener) throws Throwable {

	}

	@Override
	public IHostComponent newModelComponent(String key, IUnitData unitData, IUnitListener listener,
			IUnitFocusListener focusListener, JComponent parent) {
		// Like newModelInplaceEditor, this returns null, so no model-mode component is created for
		// this type.
		return null;
	}

}

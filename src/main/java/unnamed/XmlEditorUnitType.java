/*
 * Unit type for an XML source editor control in bill forms, whose data is a string held in a
 * StringUnitData. checkAndSetData accepts only String values, stores them and pushes them to the
 * component when it is a TextEditorPanel. Editing happens in the heavy TextEditorPanel built by
 * newHeavyComponent, and rendering uses one shared XmlEditorRenderer. Most style and behaviour
 * queries return fixed values, and the style setters do nothing, so calls to them never change
 * what the getters report.
 */
package unnamed;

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
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * 	XML编辑器控件
 * 
 */
public final class XmlEditorUnitType implements IUnitType {
	/**
	 * Only stored and returned by setLite and isLite; no other method here reads it.
	 */
	private boolean lite = false; //是否为轻量级

	public final void setLite(boolean lite) {
		this.lite = lite;
	}

	public final boolean isLite() {
		return lite;
	}

	public XmlEditorUnitType() {
		//do nothing
	}

	public final boolean checkAndSetData(IUnitListener listener,
			Object newValue, String cellKey, IUnitData unitData,
			boolean effect, JComponent component, Object componentData) {
		// Rejects null and non-String values by returning false and leaves the unit data
		// unchanged.
		if ((newValue == null) || !(newValue instanceof String)) {
			return false;
		}

		unitData.setData(newValue); //更新数据

		// Any other component is left as it is; only the stored data changes.
		if (component != null && component instanceof TextEditorPanel) {
			TextEditorPanel sspe = (TextEditorPanel) component;
			sspe.setText(unitData.getData().toString());
		}
		
		return true;
	}

	public final void clearRef() {
		//do nothing
	}

	public final IUnitType cloneType() {
		// Returns a fresh instance, so lite starts false in the copy whatever this one holds.
		return new XmlEditorUnitType();
	}

	public final void flushSetting(JComponent component,
			IRendererContext render, IUnitData unitData) {
		//do nothing
	}

	public final ArrayList getControlFieldType() {
		// Returns the static list itself, so a change one caller makes to it is seen by every
		// other caller.
		return EControlFieldType.panelFieldTypes;
	}

	public final ArrayList getControlProperties(boolean isForEdit,
			boolean listMode) {
		return EControlProperty.reservedPropertyListC;
	}

	public final EControlType getControlType() {
		return EControlType.etXMLEDITOR;
	}

	public final Color getDefaultBackColor() {
		return null;
	}

	public final Font getDefaultFont() {
		return null;
	}

	public final Color getDefaultForeColor() {
		return null;
	}

	public final String getDesignInitCaption() {
		return "XML源代码编辑器";
	}

	public final EnumAlignment getEnumHorizontalAlignment() {
		return null;
	}

	public final EnumAlignment getEnumVerticalAlignment() {
		return null;
	}

	public final int getFitWidth(JComponent component, String cellKey,
			boolean client) {
		return 0;
	}

	public final int getHorizontalAlignment() {
		return 0;
	}

	public final Color getPrefForeColor(IUnitData unitData) {
		return null;
	}

	public final JComponent getRendererComponent(IUnitData unitData,
			IRendererContext render, ISkin skin) {
		// Each call returns the same shared renderer instance, whatever the unit data or skin.
		XmlEditorRenderer renderer = XmlEditorRenderer.INSTANCE;
		return renderer;
	}

	public final int getTypeEnumValue() {
		return 38;
	}

	public final int getVerticalAlignment() {
		return 0;
	}

	public final boolean isAutoDropDown() {
		return false;
	}

	public final boolean isDisableType() {
		return false;
	}

	public final boolean isDynamic4Cell() {
		return false;
	}

	/**
	 * Any value, including null or an empty string, counts as non-empty.
	 */
	public final boolean isEmptyData(Object data) {
		return false;
	}

	public final boolean isFocusInDisable() {
		return false;
	}

	public final boolean isFocusableType() {
		return false;
	}

	public final boolean isIgnoreEnable() {
		return false;
	}

	public final boolean isLabel() {
		return false;
	}

	public final boolean isOnceEditType() {
		return false;
	}

	public final boolean isSharedType() {
		return false;
	}

	public final boolean isSupportInnerLabel() {
		return false;
	}

	public final boolean isTooltipDisabled() {
		return false;
	}

	public final boolean isVerticalText() {
		return false;
	}

	public final boolean isWantRecall() {
		return false;
	}

	public final IHostComponent newHeavyComponent(String controlKey,
			IUnitData unitData, IUnitListener listener,
			IUnitFocusListener focusListener, JComponent unitRenderer) {
		// The focus listener goes both into the constructor and through addFocusListener, and the
		// unit listener is stored on the panel.
		TextEditorPanel hce = new TextEditorPanel(unitRenderer, focusListener);
		hce.addFocusListener(focusListener);
		hce.unitListener = listener;		
		// unitData must hold non-null data here; the default from newUnitData is an empty string.
		hce.setText(unitData.getData().toString()); //设置值
		return hce;
	}

	public final IInplaceComponent newInplaceEditor(String cellKey,
			IUnitData unitData, IRendererContext render,
			IUnitListener listener, JComponent unitRenderer,
			IUnitFocusListener focusListener,
			boolean visiableEnable, boolean acceptUI) {
		// No in-place editor is offered, so values are edited only in the heavy component.
		return null;
	}

	public final IUnitData newUnitData() {
		// New data starts as an empty string, which checkAndSetData replaces only with String
		// values.
		return new StringUnitData("");
	}

	public final void rebuild(IUnitData clonedData) {
		//do nothing
	}

	public final void rebuildData(IUnitData clonedData) {
		//do nothing
	}

	public final void setCaption(String caption, IUnitData unitData,
			JComponent unitRenderer) {
		//do nothing
	}

	public final void setEnumHorizontalAlignment(
			EnumAlignment enumHorizonAlignment) {
		//do nothing
	}

	public final void setEnumVerticalAlignment(
			EnumAlignment enumVerticalAlignment) {
		//do nothing
	}

	public final void setFocusPolicy(int focusPolicy) {
		//do nothing
	}

	/**
	 * Ignored, so getHorizontalAlignment keeps returning 0.
	 */
	public final void setHorizontalAlignment(int horizontalAlignment) {
		//do nothing
	}

	public final void setInitCaption(String caption, IUnitData unitData,
			JComponent unitRenderer) {
		//do nothing
	}

	public final void setSharedType(boolean sharedType) {
		//do nothing
	}

	public final void setUnderline(JComponent renderer, boolean enabled) {
		//do nothing
	}

	public final void setVerticalAlignment(int verticalAlignment) {
		//do nothing
	}

	public final void setVerticalText(boolean verticalText) {
		//do nothing
	}

	public final String toHTML(IBillViewer billVew, IBillFormControl control,
			boolean uiVisible) {
		// No HTML form is produced for this control.
		return null;
	}

	public final IInplaceComponent newModelInplaceEditor(String cellKey,
			IUnitData unitData, IRendererContext render,
			IUnitListener listener, JComponent unitRenderer,
			IUnitFocusListener focusListener, boolean visiableEnable,
			boolean acceptUI) {
		return null;
	}

	public final void prepareEnv(IUnitListener listener) {
	}

	public final IHostComponent newModelComponent(String controlKey,
			IUnitData unitData, IUnitListener listener,
			IUnitFocusListener focusListener, JComponent unitRenderer) {
		// No model component is built either; editing components come only from newHeavyComponent.
		return null;
	}

}

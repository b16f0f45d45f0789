/*
 * Defines a form unit type for editing Java source as text: the data is a string, drawn by a
 * shared SourceEditorLabel and edited in a heavy ScriptEditorPanel. checkAndSetData accepts only
 * String values, stores them in the unit data and pushes them into the panel when one is given.
 * Most other properties are fixed constants or empty setters, and the lite flag is the only state
 * this class keeps.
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

public final class JavaSourceUnitType implements IUnitType {
	private boolean lite = false;

	public final boolean checkAndSetData(IUnitListener unitListener, Object obj, String htmlProps, IUnitData unitData,
			boolean isViewer, JComponent component, Object oInplaceComponent) {
		// Null and non-String values are rejected and leave unitData unchanged.
		if (obj == null || !(obj instanceof String)) {
			return false;
		} else {
			unitData.setData(obj);
			// The editor text is refreshed from unitData only when the component is a
			// ScriptEditorPanel; any other component is left as it is.
			if (component != null && (component instanceof ScriptEditorPanel))
				((ScriptEditorPanel) component).setEditorText(unitData.getData().toString());
			return true;
		}
	}

	public final void clearRef() {
	}

	/**
	 * The copy starts with lite set to false, so the current lite setting is not carried over.
	 */
	public final IUnitType cloneType() {
		return new JavaSourceUnitType();
	}

	public final void flushSetting(JComponent component, IRendererContext rendererCtx, IUnitData data) {
	}

	public final ArrayList getControlFieldType() {
		// Returns the shared static list itself, not a list built for this instance.
		return EControlFieldType.formFieldTypes;
	}

	public final ArrayList getControlProperties(boolean containImpropriety, boolean containDisplay) {
		// Both flags are ignored; the same reserved list is returned for any combination.
		return EControlProperty.reservedPropertyListB;
	}

	public final EControlType getControlType() {
		return EControlType.etJAVASOURCEEDITOR;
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
		// Design-time default caption, written as Unicode escapes.
		return "Java\u6e90\u4ee3\u7801\u7f16\u8f91\u5668";
	}

	public final EnumAlignment getEnumHorizontalAlignment() {
		return null;
	}

	public final EnumAlignment getEnumVerticalAlignment() {
		return null;
	}

	public final int getFitWidth(JComponent component, String curVal, boolean hasDropButton) {
		return 0;
	}

	public final int getHorizontalAlignment() {
		return 0;
	}

	public final Color getPrefForeColor(IUnitData data) {
		return null;
	}

	public final JComponent getRendererComponent(IUnitData data, IRendererContext rendererCtx, ISkin iskin) {
		// Every value is drawn by the same SourceEditorLabel instance, whatever the data, context
		// or skin.
		return SourceEditorLabel.INSTANCE;
	}

	public final int getTypeEnumValue() {
		return 37;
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

	public final boolean isEmptyData(Object data) {
		// Never reports data as empty, not even an empty string.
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

	public final boolean isLite() {
		return lite;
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

	public final IHostComponent newHeavyComponent(String unitKey, IUnitData unitData, IUnitListener unitListener,
			IUnitFocusListener unitFocusListener, JComponent rendererComp) {
		// The focus listener is passed to the panel's constructor and is also registered through
		// addFocusListener.
		ScriptEditorPanel javaSourceEditor = new ScriptEditorPanel(rendererComp, unitFocusListener);
		javaSourceEditor.addFocusListener(unitFocusListener);
		// Requires non-null data; units created by newUnitData start with an empty string, so a
		// fresh unit meets this.
		javaSourceEditor.setEditorText(unitData.getData().toString());
		return javaSourceEditor;
	}

	public final IInplaceComponent newInplaceEditor(String unitKey, IUnitData unitData, IRendererContext rendererCtx,
			IUnitListener unitListener, JComponent rendererComp, IUnitFocusListener focusListener,
			boolean fromInplaceDropDown, boolean checkTabKey) {
		// This type has no inplace editor and returns null for any arguments; editing goes through
		// newHeavyComponent.
		return null;
	}

	public final IUnitData newUnitData() {
		// Each new unit starts with an empty string rather than null.
		return new StringUnitData("");
	}

	public final void rebuild(IUnitData data) {
	}

	public final void rebuildData(IUnitData data) {
	}

	public final void setCaption(String captionText, IUnitData data, JComponent comp) {
	}

	public final void setEnumHorizontalAlignment(EnumAlignment alignment) {
	}

	public final void setEnumVerticalAlignment(EnumAlignment alignment) {
	}

	public final void setFocusPolicy(int i) {
	}

	public final void setHorizontalAlignment(int i) {
	}

	public final void setInitCaption(String captionText, IUnitData unitData, JComponent comp) {
	}

	public final void setLite(boolean isLite) {
		// This is the only setter that records its value; the other setters do nothing.
		lite = isLite;
	}

	public final void setSharedType(boolean isSharedType) {
	}

	public final void setUnderline(JComponent component, boolean underline) {
	}

	public final void setVerticalAlignment(int i) {
	}

	public final void setVerticalText(boolean isVerticalText) {
	}

	public final String toHTML(IBillViewer viewer, IBillFormControl formControl, boolean isPrinting) {
		// Produces no HTML, whether for viewing or printing.
		return null;
	}

	@Override
	public final IInplaceComponent newModelInplaceEditor(String unitKey, IUnitData unitData,
			IRendererContext rendererCtx, IUnitListener unitListener, JComponent rendererComp,
			IUnitFocusListener focusListener, boolean fromInplaceDropDown, boolean checkTabKey) {
		// The model-based editor and component are not provided either; both return null.
		return null;
	}

	@Override
	public final void prepareEnv(IUnitListener iunitListener) {

	}

	@Override
	public final IHostComponent newModelComponent(String unitKey, IUnitData unitData, IUnitListener unitListener,
			IUnitFocusListener focusListener, JComponent rendererComp) {
		return null;
	}
}

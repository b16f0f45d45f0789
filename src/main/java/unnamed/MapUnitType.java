/*
 * Describes the map control type for bill forms, mostly through fixed answers: no default colors,
 * font or alignment, no editors or host components, and no HTML output. Values are stored without
 * checks, every renderer request gets the one shared MapControlLabel.instance, and new unit data
 * starts as an empty string. The only state is the lite flag. All setters but setLite are empty,
 * so their getters keep returning the same constants.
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
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

public final class MapUnitType implements IUnitType {

	/**
	 * Starts true, is changed only by setLite and is read by isLite; cloneType does not carry it
	 * over.
	 */
	private boolean lite = true;

	/**
	 * Stores value as given and always accepts it. Text, the check flag, component and extra play
	 * no part, so even null is stored.
	 */
	@Override
	public final boolean checkAndSetData(IUnitListener cell, Object value, String text, IUnitData data, boolean beforeCheck, JComponent component, Object extra) {
		data.setData(value);
		return true;
	}

	@Override
	public final void clearRef() {
	}

	@Override
	public final IUnitType cloneType() {
		// A fresh instance, so a clone of a type set to lite false reports lite true again.
		return new MapUnitType();
	}

	@Override
	public final void flushSetting(JComponent component, IRendererContext context, IUnitData data) {
	}

	@Override
	public final ArrayList getControlFieldType() {
		// Reuses the shared grid column field type list.
		return EControlFieldType.gridColumnFieldTypes;
	}

	@Override
	public final ArrayList getControlProperties(boolean containImpropriety, boolean containDisplay) {
		// The same reserved list is returned whatever the two flags say.
		return EControlProperty.reservedPropertyListD;
	}

	@Override
	public final EControlType getControlType() {
		return EControlType.etMAP;
	}

	@Override
	public final Color getDefaultBackColor() {
		return null;
	}

	@Override
	public final Font getDefaultFont() {
		return null;
	}

	@Override
	public final Color getDefaultForeColor() {
		return null;
	}

	@Override
	public final String getDesignInitCaption() {
		// Initial caption in the designer, the Chinese word for map.
		return "地图";
	}

	@Override
	public final EnumAlignment getEnumHorizontalAlignment() {
		return null;
	}

	@Override
	public final EnumAlignment getEnumVerticalAlignment() {
		return null;
	}

	@Override
	public final int getFitWidth(JComponent component, String text, boolean hasDropButton) {
		// Zero, whatever text, component or drop button is passed.
		return 0;
	}

	@Override
	public final int getHorizontalAlignment() {
		return 0;
	}

	@Override
	public final Color getPrefForeColor(IUnitData data) {
		return null;
	}

	@Override
	public final JComponent getRendererComponent(IUnitData data, IRendererContext context, ISkin skin) {
		// Data, context and skin are ignored; every call gets the same label object.
		return MapControlLabel.instance;
	}

	@Override
	public final int getTypeEnumValue() {
		return 39;
	}

	@Override
	public final int getVerticalAlignment() {
		return 0;
	}

	@Override
	public final boolean isAutoDropDown() {
		return false;
	}

	@Override
	public final boolean isDisableType() {
		return false;
	}

	@Override
	public final boolean isDynamic4Cell() {
		return false;
	}

	@Override
	public final boolean isEmptyData(Object value) {
		// No value, null included, counts as empty.
		return false;
	}

	@Override
	public final boolean isFocusInDisable() {
		return false;
	}

	@Override
	public final boolean isFocusableType() {
		return false;
	}

	@Override
	public final boolean isIgnoreEnable() {
		return false;
	}

	@Override
	public final boolean isLabel() {
		return false;
	}

	@Override
	public final boolean isLite() {
		return lite;
	}

	@Override
	public final boolean isOnceEditType() {
		return false;
	}

	@Override
	public final boolean isSharedType() {
		return false;
	}

	@Override
	public final boolean isSupportInnerLabel() {
		return false;
	}

	@Override
	public final boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public final boolean isVerticalText() {
		return false;
	}

	@Override
	public final boolean isWantRecall() {
		return false;
	}

	@Override
	public final IHostComponent newHeavyComponent(String key, IUnitData data, IUnitListener listener, IUnitFocusListener focusListener, JComponent component) {
		// Callers get null here and from the inplace and model editor factories below, so this
		// type offers no editing component.
		return null;
	}

	@Override
	public final IInplaceComponent newInplaceEditor(String key, IUnitData data, IRendererContext context, IUnitListener listener, JComponent component,
			IUnitFocusListener focusListener, boolean forGrid, boolean enabled) {
		return null;
	}

	@Override
	public final IUnitData newUnitData() {
		// New data holds an empty string, though checkAndSetData can later put any object into it.
		return new UnitDataString("");
	}

	@Override
	public final void rebuild(IUnitData data) {
	}

	@Override
	public final void rebuildData(IUnitData data) {
	}

	@Override
	public final void setCaption(String caption, IUnitData data, JComponent component) {
	}

	/**
	 * The alignment setters discard their argument, so the alignment getters keep returning null
	 * and 0.
	 */
	@Override
	public final void setEnumHorizontalAlignment(EnumAlignment alignment) {
	}

	@Override
	public final void setEnumVerticalAlignment(EnumAlignment alignment) {
	}

	@Override
	public final void setFocusPolicy(int policy) {
	}

	@Override
	public final void setHorizontalAlignment(int alignment) {
	}

	/**
	 * Caption changes are not applied to the data or the component.
	 */
	@Override
	public final void setInitCaption(String caption, IUnitData data, JComponent component) {
	}

	@Override
	public final void setLite(boolean lite) {
		this.lite = lite;
	}

	/**
	 * Ignored, so isSharedType stays false.
	 */
	@Override
	public final void setSharedType(boolean shared) {
	}

	@Override
	public final void setUnderline(JComponent component, boolean underline) {
	}

	@Override
	public final void setVerticalAlignment(int alignment) {
	}

	/**
	 * Ignored, so isVerticalText stays false.
	 */
	@Override
	public final void setVerticalText(boolean verticalText) {
	}

	@Override
	public final String toHTML(IBillViewer viewer, IBillFormControl control, boolean escapeHtml) {
		// No HTML is produced for this control.
		return null;
	}

	@Override
	public final IInplaceComponent newModelInplaceEditor(String key, IUnitData data, IRendererContext context, IUnitListener listener, JComponent component,
			IUnitFocusListener focusListener, boolean forGrid, boolean enabled) {
		return null;
	}

	@Override
	public final void prepareEnv(IUnitListener listener) {

	}

	@Override
	public final IHostComponent newModelComponent(String key, IUnitData data, IUnitListener listener, IUnitFocusListener focusListener, JComponent component) {
		return null;
	}

}

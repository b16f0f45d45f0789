/*
 * Defines a password control type for bill forms. It hands out the shared RendererPasswordField
 * for display, builds a PasswordInplaceEditor for editing, creates UnitDataString values and
 * renders a password input element for HTML. Alignment is kept in two forms, Swing int constants
 * and EnumAlignment values. The enum setters update both forms, while the int setters change only
 * the int. Most other members return fixed values or do nothing, and cloneType copies the lite
 * flag, both enum alignments and the shared flag.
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
import com.vellelia.myerp.billform.intf.IUnitPassword;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererPasswordField;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public final class PasswordUnitType implements IUnitPassword, IUnitType {
	/**
	 * These start as LEFT and CENTER next to eaLEFTORTOP and eaCENTER; only the enum setters tie
	 * each int to its enum.
	 */
	private int horizontalAlignment = SwingConstants.LEFT;
	private int verticalAlignment = SwingConstants.CENTER;
	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;
	private boolean lite = true;
	private boolean sharedType = false;

	@Override
	public final JComponent getRendererComponent(IUnitData data, IRendererContext rContext, ISkin skin) {
		// Data, context and skin are ignored, and every call returns
		// RendererPasswordField.INSTANCE.
		return RendererPasswordField.INSTANCE;
	}

	@Override
	public final void setLite(boolean isLite) {
		this.lite = isLite;
	}

	@Override
	public final boolean isLite() {
		return this.lite;
	}

	@Override
	public final void setInitCaption(String caption, IUnitData data, JComponent component) {
	}

	@Override
	public final IInplaceComponent newInplaceEditor(String key, IUnitData data, IRendererContext rContext,
			IUnitListener listener, JComponent component, IUnitFocusListener focusListener, boolean forGrid,
			boolean enabled) {
		PasswordInplaceEditor editor;
		(editor = new PasswordInplaceEditor()).newInstance(key, component, rContext, focusListener,
				forGrid);
		editor.prepare(rContext, data, listener, enabled);
		return editor;
	}

	@Override
	public final IInplaceComponent newModelInplaceEditor(String key, IUnitData data, IRendererContext rContext,
			IUnitListener listener, JComponent component, IUnitFocusListener focusListener, boolean forGrid,
			boolean enabled) {
		return null;
	}

	@Override
	public final IHostComponent newHeavyComponent(String key, IUnitData data, IUnitListener listener,
			IUnitFocusListener focusListener, JComponent component) {
		return null;
	}

	@Override
	public final void prepareEnv(IUnitListener listener) {
	}

	@Override
	public final IHostComponent newModelComponent(String key, IUnitData data, IUnitListener unitListener,
			IUnitFocusListener focusListener, JComponent component) {
		return null;
	}

	@Override
	public final IUnitData newUnitData() {
		return new UnitDataString();
	}

	@Override
	public final void clearRef() {
	}

	@Override
	public final int getTypeEnumValue() {
		return 21;
	}

	@Override
	public final EControlType getControlType() {
		return EControlType.etPASSWORD;
	}

	@Override
	public final boolean isDisableType() {
		return false;
	}

	@Override
	public final void setHorizontalAlignment(int alignment) {
		// Only the int changes, so getEnumHorizontalAlignment keeps returning the earlier enum;
		// setVerticalAlignment behaves the same way.
		this.horizontalAlignment = alignment;
	}

	@Override
	public final int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	@Override
	public final void setVerticalAlignment(int alignment) {
		this.verticalAlignment = alignment;
	}

	@Override
	public final int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	@Override
	public final void setEnumHorizontalAlignment(EnumAlignment alignment) {
		this.enumHorizontalAlignment = alignment;
		// The Swing constant is derived from the enum, which keeps both fields in step.
		this.horizontalAlignment = alignment.getSwingHorizontalAlignment();
	}

	@Override
	public final EnumAlignment getEnumHorizontalAlignment() {
		return this.enumHorizontalAlignment;
	}

	@Override
	public final void setEnumVerticalAlignment(EnumAlignment alignment) {
		this.enumVerticalAlignment = alignment;
		this.verticalAlignment = alignment.getSwingVerticalAlignment();
	}

	@Override
	public final EnumAlignment getEnumVerticalAlignment() {
		return this.enumVerticalAlignment;
	}

	@Override
	public final boolean isSharedType() {
		return this.sharedType;
	}

	@Override
	public final void setSharedType(boolean isSharedType) {
		this.sharedType = isSharedType;
	}

	@Override
	public final boolean checkAndSetData(IUnitListener unitListener, Object oldData, String caption, IUnitData data,
			boolean beforeCheck, JComponent component, Object oldDispData) {
		// This returns false for every input.
		return false;
	}

	@Override
	public final boolean isOnceEditType() {
		return false;
	}

	@Override
	public final void setVerticalText(boolean isVerticalText) {
	}

	@Override
	public final boolean isAutoDropDown() {
		return false;
	}

	@Override
	public final Color getDefaultBackColor() {
		return RendererPasswordField.DEFAULT_BACKGROUND;
	}

	@Override
	public final Color getDefaultForeColor() {
		return RendererPasswordField.DEFAULT_FOREGROUND;
	}

	@Override
	public final Font getDefaultFont() {
		return RendererPasswordField.DEFAULT_FONT;
	}

	@Override
	public final boolean isFocusableType() {
		return true;
	}

	@Override
	public final boolean isLabel() {
		return false;
	}

	@Override
	public final boolean isVerticalText() {
		return false;
	}

	@Override
	public final void setCaption(String caption, IUnitData data, JComponent component) {
	}

	@Override
	public final void setUnderline(JComponent component, boolean underline) {
	}

	@Override
	public final boolean isWantRecall() {
		return false;
	}

	@Override
	public final IUnitType cloneType() {
		// The copy goes through the enum setters, so its int alignments are re-derived from the
		// enums. An int set directly with setHorizontalAlignment or setVerticalAlignment is not
		// carried over unless it matches the enum.
		PasswordUnitType copy = new PasswordUnitType();
		copy.lite = this.lite;
		copy.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		copy.setEnumVerticalAlignment(this.enumVerticalAlignment);
		copy.sharedType = this.sharedType;
		return copy;
	}

	@Override
	public final boolean isSupportInnerLabel() {
		return true;
	}

	@Override
	public final boolean isIgnoreEnable() {
		return false;
	}

	@Override
	public final boolean isFocusInDisable() {
		return false;
	}

	@Override
	public final boolean isDynamic4Cell() {
		return false;
	}

	@Override
	public final boolean isEmptyData(Object data) {
		// Only null and the empty string count as empty; a single space counts as data.
		return (data == null) || ("".equals(data));
	}

	@Override
	public final boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public final void setFocusPolicy(int policy) {
	}

	@Override
	public final ArrayList getControlProperties(boolean containImpropriety, boolean containDisplay) {
		// Both flags are ignored, and the EControlProperty.reservedPropertyList field itself is
		// returned, not a copy.
		return EControlProperty.reservedPropertyList;
	}

	@Override
	public final ArrayList getControlFieldType() {
		return EControlFieldType.treeFieldTypes;
	}

	@Override
	public final String getDesignInitCaption() {
		return "密码框";
	}

	@Override
	public final void flushSetting(JComponent component, IRendererContext rContext, IUnitData data) {
	}

	@Override
	public final void rebuild(IUnitData data) {
	}

	@Override
	public final Color getPrefForeColor(IUnitData data) {
		return null;
	}

	@Override
	public final int getFitWidth(JComponent component, String curVal, boolean hasDropButton) {
		// Delegates to CommonFitWidth with the same three arguments.
		return CommonFitWidth.getFitWidth(component, curVal, hasDropButton);
	}

	@Override
	public final void rebuildData(IUnitData data) {
	}

	@Override
	public final String toHTML(IBillViewer billViewer, IBillFormControl billFormControl, boolean isOutline) throws Throwable {
		// The key is read first, then outline mode returns null before any markup is built.
		String key = billFormControl.getKey();
		if (isOutline) {
			return null;
		}
		// The input id joins the control key and viewer id with an underscore, so key pwd and view
		// id 7 give id='pwd_7'. The viewer's value for that key is escaped, so a<b becomes
		// value='a&lt;b'.
		return "<div><input id='" + key + "_" + billViewer.getViewID() + "' type='password' value='" + escapeHtml(billViewer.getValue(key))
				+ "'></input></div>";
	}

	// Escapes a value for use inside a quoted HTML attribute
	private static String escapeHtml(Object value) {
		// The & is replaced first so entities added by later replacements are not escaped again;
		// a<b becomes a&lt;b, not a&amp;lt;b. String.valueOf turns null into the text null.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
				.replace("\"", "&quot;");
	}
}

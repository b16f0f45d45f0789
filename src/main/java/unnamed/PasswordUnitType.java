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

/**
 * Cell type for password fields. Every cell is drawn by one shared RendererPasswordField instance,
 * while each newInplaceEditor call builds a new PasswordInplaceEditor. Model, heavy and
 * model-inplace components are not provided, so those factories return null.
 */
public final class PasswordUnitType implements IUnitPassword, IUnitType {
	/**
	 * The int alignments hold Swing constants. The enum setters keep them in step with the enum
	 * fields, but the int setters change only the ints and leave the enums as they were.
	 */
	private int horizontalAlignment = SwingConstants.LEFT;
	private int verticalAlignment = SwingConstants.CENTER;
	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;
	private boolean lite = true;
	private boolean sharedType = false;

	@Override
	public final JComponent getRendererComponent(IUnitData paramIUnitData, IRendererContext paramIRendererContext, ISkin paramISkin) {
		// The same component serves every cell, so any per-cell state set on it carries over to
		// the next cell unless it is set again.
		return RendererPasswordField.INSTANCE;
	}

	@Override
	public final void setLite(boolean paramBoolean) {
		this.lite = paramBoolean;
	}

	@Override
	public final boolean isLite() {
		return this.lite;
	}

	@Override
	public final void setInitCaption(String paramString, IUnitData paramIUnitData, JComponent paramJComponent) {
	}

	@Override
	public final IInplaceComponent newInplaceEditor(String paramString, IUnitData paramIUnitData, IRendererContext paramIRendererContext,
			IUnitListener paramIUnitListener, JComponent paramJComponent, IUnitFocusListener paramIUnitFocusListener, boolean paramBoolean1,
			boolean paramBoolean2) {
		// The editor is first wired to its host, context and focus listener, then prepared with
		// the cell data and unit listener. The first flag goes to newInstance and the second to
		// prepare.
		PasswordInplaceEditor localEditor;
		(localEditor = new PasswordInplaceEditor()).newInstance(paramString, paramJComponent, paramIRendererContext, paramIUnitFocusListener,
				paramBoolean1);
		localEditor.prepare(paramIRendererContext, paramIUnitData, paramIUnitListener, paramBoolean2);
		return localEditor;
	}

	@Override
	public final IInplaceComponent newModelInplaceEditor(String paramString, IUnitData paramIUnitData, IRendererContext paramIRendererContext,
			IUnitListener paramIUnitListener, JComponent paramJComponent, IUnitFocusListener paramIUnitFocusListener, boolean paramBoolean1,
			boolean paramBoolean2) {
		// Null means this type offers no model editor.
		return null;
	}

	@Override
	public final IHostComponent newHeavyComponent(String paramString, IUnitData paramIUnitData, IUnitListener paramIUnitListener,
			IUnitFocusListener paramIUnitFocusListener, JComponent paramJComponent) {
		return null;
	}

	@Override
	public final void prepareEnv(IUnitListener paramIUnitListener) {
	}

	@Override
	public final IHostComponent newModelComponent(String paramString, IUnitData paramIUnitData, IUnitListener paramIUnitListener,
			IUnitFocusListener paramIUnitFocusListener, JComponent paramJComponent) {
		return null;
	}

	@Override
	public final IUnitData newUnitData() {
		// Values are kept as strings, which matches isEmptyData treating "" as empty.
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
	public final void setHorizontalAlignment(int paramInt) {
		this.horizontalAlignment = paramInt;
	}

	@Override
	public final int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	@Override
	public final void setVerticalAlignment(int paramInt) {
		this.verticalAlignment = paramInt;
	}

	@Override
	public final int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	@Override
	public final void setEnumHorizontalAlignment(EnumAlignment paramEnumAlignment) {
		this.enumHorizontalAlignment = paramEnumAlignment;
		// The Swing constant is always derived from the enum, so the two fields agree after this
		// call. A null argument throws NullPointerException after the enum field has already been
		// assigned.
		this.horizontalAlignment = paramEnumAlignment.getSwingHorizontalAlignment();
	}

	@Override
	public final EnumAlignment getEnumHorizontalAlignment() {
		return this.enumHorizontalAlignment;
	}

	@Override
	public final void setEnumVerticalAlignment(EnumAlignment paramEnumAlignment) {
		this.enumVerticalAlignment = paramEnumAlignment;
		this.verticalAlignment = paramEnumAlignment.getSwingVerticalAlignment();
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
	public final void setSharedType(boolean paramBoolean) {
		this.sharedType = paramBoolean;
	}

	@Override
	public final boolean checkAndSetData(IUnitListener paramIUnitListener, Object paramObject, String paramString, IUnitData paramIUnitData,
			boolean paramBoolean, JComponent paramJComponent, Object paramObject1) {
		// Reports false and leaves the data untouched.
		return false;
	}

	@Override
	public final boolean isOnceEditType() {
		return false;
	}

	@Override
	public final void setVerticalText(boolean paramBoolean) {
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
	public final void setCaption(String paramString, IUnitData paramIUnitData, JComponent paramJComponent) {
	}

	@Override
	public final void setUnderline(JComponent paramJComponent, boolean paramBoolean) {
	}

	@Override
	public final boolean isWantRecall() {
		return false;
	}

	@Override
	public final IUnitType cloneType() {
		// The copy goes through the enum setters, so its int alignments are recomputed from the
		// enums. An int alignment set directly and differing from its enum is therefore not
		// carried over.
		PasswordUnitType localCopy = new PasswordUnitType();
		localCopy.lite = this.lite;
		localCopy.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		localCopy.setEnumVerticalAlignment(this.enumVerticalAlignment);
		localCopy.sharedType = this.sharedType;
		return localCopy;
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
	public final boolean isEmptyData(Object paramObject) {
		// Only null and "" count as empty. Whitespace such as " " is data.
		return (paramObject == null) || ("".equals(paramObject));
	}

	@Override
	public final boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public final void setFocusPolicy(int paramInt) {
	}

	@Override
	public final ArrayList getControlProperties(boolean paramBoolean1, boolean paramBoolean2) {
		// The shared static list object itself is returned, not a copy.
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
	public final void flushSetting(JComponent paramJComponent, IRendererContext paramIRendererContext, IUnitData paramIUnitData) {
	}

	@Override
	public final void rebuild(IUnitData paramIUnitData) {
	}

	@Override
	public final Color getPrefForeColor(IUnitData paramIUnitData) {
		return null;
	}

	@Override
	public final int getFitWidth(JComponent paramJComponent, String paramString, boolean paramBoolean) {
		return CommonFitWidth.getFitWidth(paramJComponent, paramString, paramBoolean);
	}

	@Override
	public final void rebuildData(IUnitData paramIUnitData) {
	}

	@Override
	public final String toHTML(IBillViewer paramIBillViewer, IBillFormControl paramIBillFormControl, boolean paramBoolean) throws Throwable {
		// With the flag set, no HTML is produced and null is returned. Otherwise the input id is
		// the key, "_" and the view ID; key "pwd" in view "v1" gives id "pwd_v1".
		String str = paramIBillFormControl.getKey();
		if (paramBoolean) {
			return null;
		}
		return "<div><input id='" + str + "_" + paramIBillViewer.getViewID() + "' type='text' value='" + escapeHtml(paramIBillViewer.getValue(str))
				+ "'></input></div>";
	}

	// Escapes a value for use inside a quoted HTML attribute
	private static String escapeHtml(Object paramObject) {
		// "&" must be replaced first, or the "&" inside the entities added afterwards would be
		// escaped again. A null value becomes the text "null".
		return String.valueOf(paramObject).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
				.replace("\"", "&quot;");
	}
}

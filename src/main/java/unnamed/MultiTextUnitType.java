/*
 * Describes a multi-line text cell type for bill forms: it paints read-only cells through a shared
 * multi-line label, creates inplace and heavy text editors, converts incoming values to string
 * data with matching captions, and writes the value as HTML or plain text for export. Alignment is
 * held both as EnumAlignment values and as Swing constants, and the enum setters keep the two in
 * step. Lite mode, maximum length, text case and the lawless-character string are held in fields
 * that cloneType copies to a fresh instance.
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
import com.vellelia.myerp.billform.tool.RendererMultiLabel;
import com.vellelia.myerp.billform.tool.RendererTextField;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.IUnitMultiText;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumTextCase;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public final class MultiTextUnitType implements IUnitType, IUnitMultiText {
	/**
	 * Swing alignment constants used when painting; they start as LEFT and CENTER, matching the
	 * enum defaults set in the constructor.
	 */
	private int horizontalAlignment = SwingConstants.LEFT;
	private int verticalAlignment = SwingConstants.CENTER;
	private EnumAlignment enumHorizontalAlignment;
	private EnumAlignment enumVerticalAlignment;
	private boolean unusedFlag;
	/**
	 * When false, checkAndSetData also writes the stored caption into the editor component passed
	 * to it.
	 */
	private boolean lite;
	private boolean sharedType;
	private String lawlessChar;
	/**
	 * Defaults to 255 and is stored, returned by getMaxLength and copied by cloneType.
	 */
	private int maxLength;
	private EnumTextCase textCase;

	public MultiTextUnitType() {
		this.enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
		this.enumVerticalAlignment = EnumAlignment.eaCENTER;
		this.unusedFlag = false;
		this.lite = true;
		this.sharedType = false;
		this.lawlessChar = null;
		this.maxLength = 255;
		this.textCase = EnumTextCase.eNOCHANGE;
	}

	public final JComponent getRendererComponent(IUnitData unitData, IRendererContext rendererContext, ISkin skin) {
		// The label is one shared static instance, so every property that varies per cell is set
		// again on each call; a property left unset would carry over from the previously painted
		// cell, and the returned component holds this cell's state only until the next call.
		RendererMultiLabel l = RendererMultiLabel.INSTANCE_CELL;
		l.setOpaque(true);

		l.setForeground(rendererContext.getForeColor());
		l.setFont(rendererContext.getFont());
		l.setHorizontalAlignment(this.horizontalAlignment);
		l.setVerticalAlignment(this.verticalAlignment);
		// Disabled cells take the skin's disabled-text background instead of the context back
		// color.
		if (rendererContext.isEnable()) {
			l.setBackground(rendererContext.getBackColor());
		} else {
			l.setBackground(skin.getTextDisableBackground());
		}
		// Shows the extended caption rather than the raw data.
		l.setText(unitData.getExtendCaption());
		l.setPaintOptions(rendererContext.hasError(), rendererContext.getErrorType());
		l.validate();
		return l;
	}

	public final void setLite(boolean val) {
		this.lite = val;
	}

	public final boolean isLite() {
		return this.lite;
	}

	public final IInplaceComponent newInplaceEditor(String sid, IUnitData unitData, IRendererContext rendererContext, IUnitListener listener, JComponent view, IUnitFocusListener focusListener, boolean enterPass, boolean triggerEdit) {
		// A new editor is created on every call; newInstance receives the view and focus settings,
		// then prepare receives the unit data, listener and edit trigger.
		InplaceTextComponent e = new InplaceTextComponent();
		e.newInstance(sid, view, rendererContext, focusListener, enterPass);
		e.prepare(rendererContext, unitData, listener, triggerEdit);
		return e;
	}

	public final IUnitData newUnitData() {
		return new UnitDataString();
	}

	public final void rebuild(IUnitData logicData) {
	}

	public final void flushSetting(JComponent dataView, IRendererContext rendererContext, IUnitData logicData) {
	}

	public final void clearRef() {
	}

	public final int getTypeEnumValue() {
		return 31;
	}

	public final EControlType getControlType() {
		return EControlType.etMULTITEXTBOX;
	}

	public final boolean isDisableType() {
		return false;
	}

	public final void setHorizontalAlignment(int alignment) {
		this.horizontalAlignment = alignment;
	}

	public final int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	public final void setVerticalAlignment(int alignment) {
		this.verticalAlignment = alignment;
	}

	public final int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	public final void setEnumHorizontalAlignment(EnumAlignment horizontalAlignment) {
		this.enumHorizontalAlignment = horizontalAlignment;
		// Keeps the Swing constant in step with the enum; a null argument throws
		// NullPointerException here, after the field has already been assigned.
		this.setHorizontalAlignment(this.enumHorizontalAlignment.getSwingHorizontalAlignment());
	}

	public final EnumAlignment getEnumHorizontalAlignment() {
		return this.enumHorizontalAlignment;
	}

	public final void setEnumVerticalAlignment(EnumAlignment verticalAlignment) {
		this.enumVerticalAlignment = verticalAlignment;
		// Same pairing for the vertical axis, with the same behavior on null.
		this.setVerticalAlignment(this.enumVerticalAlignment.getSwingVerticalAlignment());
	}

	public final EnumAlignment getEnumVerticalAlignment() {
		return this.enumVerticalAlignment;
	}

	public final boolean isSharedType() {
		return this.sharedType;
	}

	public final void setSharedType(boolean shared) {
		this.sharedType = shared;
	}

	public final boolean checkAndSetData(IUnitListener unitParent, Object data, String caption, IUnitData logicData, boolean focusTrigger, JComponent component, Object predata) {
		boolean isChanged = false;
		// Normalizes data to a String: a Date is formatted with DateUtil and any other non-String
		// object uses toString, and in both cases the caption becomes that same text; a String
		// becomes its own caption; null leaves the caption argument untouched. Example: Integer 42
		// becomes data "42" and caption "42".
		if (data != null && !(data instanceof String)) {
			if (data instanceof Date) {
				caption = (String) (data = DateUtil.format((Date) data, null));
			} else {
				caption = (String) (data = data.toString());
			}
		} else if (data != null) {
			caption = data.toString();
		}

		// Captions are updated only when setData reports a change; null data clears both captions
		// to the empty string and ignores the passed caption.
		isChanged = logicData.setData(data);
		if (isChanged) {
			if (data != null) {
				logicData.setCaption(caption);
				logicData.setExtendCaption(caption);
			} else {
				logicData.setCaption("");
				logicData.setExtendCaption("");
			}
		}

		// In non-lite mode a non-null component must be a ScrollEditorHost or the cast throws
		// ClassCastException; its text is refreshed from the stored caption even when setData
		// reported no change.
		if (!this.isLite() && component != null) {
			ScrollEditorHost editor = (ScrollEditorHost) component;
			editor.setText(logicData.getCaption());
		}

		return isChanged;
	}

	public final boolean isOnceEditType() {
		return false;
	}

	public final void setInitCaption(String initCaption, IUnitData logicData, JComponent component) {
	}

	public final void setCaption(String caption, IUnitData logicData, JComponent view) {
	}

	public final void setVerticalText(boolean verticalText) {
	}

	public final boolean isVerticalText() {
		return false;
	}

	public final boolean isAutoDropDown() {
		return false;
	}

	public final void setUnderline(JComponent dataView, boolean underline) {
	}

	public final boolean isFocusableType() {
		return true;
	}

	public final boolean isWantRecall() {
		return false;
	}

	public final IUnitType cloneType() {
		// The alignment ints set first are overwritten by the enum setters, which derive the same
		// values from the enums; both enum fields must be non-null or the copy fails with
		// NullPointerException.
		MultiTextUnitType another = new MultiTextUnitType();
		another.setLite(this.lite);
		another.setHorizontalAlignment(this.enumHorizontalAlignment.getSwingHorizontalAlignment());
		another.setVerticalAlignment(this.enumVerticalAlignment.getSwingVerticalAlignment());
		another.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		another.setEnumVerticalAlignment(this.enumVerticalAlignment);
		another.setSharedType(this.sharedType);
		another.setMaxLength(this.maxLength);
		another.setTextCase(this.textCase);
		another.setLawlessChar(this.lawlessChar);
		return another;
	}

	public final boolean isSupportInnerLabel() {
		return true;
	}

	public final ArrayList getControlProperties(boolean b, boolean bUpperCase) {
		// bUpperCase picks between the two shared property lists; the static lists themselves are
		// returned, not copies.
		return bUpperCase ? EControlProperty.upperCaseTextPropertyList : EControlProperty.textEditorPropertyList;
	}

	public final boolean isDynamic4Cell() {
		return false;
	}

	public final ArrayList getControlFieldType() {
		return EControlFieldType.keyFieldTypes;
	}

	public final String getDesignInitCaption() {
		return "文本编辑框";
	}

	public final IHostComponent newHeavyComponent(String sid, IUnitData unitData, IUnitListener listener, IUnitFocusListener focusListener, JComponent container) {
		// Builds the same editor as newInplaceEditor, but without a renderer context and with
		// enterPass and triggerEdit false, and returns its host component.
		InplaceTextComponent e = new InplaceTextComponent();
		e.newInstance(sid, container, null, focusListener, false);
		e.prepare(null, unitData, listener, false);
		return e.toComponent();
	}

	public final boolean isEmptyData(Object value) {
		// Only null and the empty string count as empty; whitespace such as " " does not.
		return value == null || "".equals(value);
	}

	public final boolean isTooltipDisabled() {
		return false;
	}

	public final void prepareEnv(IUnitListener listener) {
	}

	/**
	 * No model editor is offered for this type; callers receive null, as they do from
	 * newModelComponent.
	 */
	public final IInplaceComponent newModelInplaceEditor(String sid, IUnitData unitData, IRendererContext rendererContext, IUnitListener listener, JComponent view, IUnitFocusListener focusListener, boolean enterPass, boolean triggerEdit) {
		return null;
	}

	public final IHostComponent newModelComponent(String sid, IUnitData unitData, IUnitListener listener, IUnitFocusListener focusListener, JComponent container) {
		return null;
	}

	public final void setFocusPolicy(int focusPolicy) {
	}

	public final int getFitWidth(JComponent container, String caption, boolean delay) {
		return CommonFitWidth.getFitWidth(container, caption, delay);
	}

	public final boolean isIgnoreEnable() {
		return false;
	}

	public final Color getPrefForeColor(IUnitData data) {
		return null;
	}

	public final Color getDefaultBackColor() {
		return RendererTextField.defaultBackground;
	}

	public final Color getDefaultForeColor() {
		return RendererTextField.defaultForeground;
	}

	public final Font getDefaultFont() {
		return RendererTextField.DEFAULT_FONT;
	}

	public final boolean isLabel() {
		return false;
	}

	public final boolean isFocusInDisable() {
		return true;
	}

	public final int getMaxLength() {
		return this.maxLength;
	}

	public final EnumTextCase getTextCase() {
		return this.textCase;
	}

	public final void setLawlessChar(String lawlessChar) {
		this.lawlessChar = lawlessChar;
	}

	public final String getLawlessChar() {
		return this.lawlessChar;
	}

	public final void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public final void setTextCase(EnumTextCase textCase) {
		this.textCase = textCase;
	}

	public final void rebuildData(IUnitData logicData) {
	}

	public final String toHTML(IBillViewer viewer, IBillFormControl control, boolean toExcel) throws Throwable {
		String key = control.getKey();
		StringBuilder sb = new StringBuilder();
		// Outside Excel export the value goes into the value attribute of a text input tagged with
		// the control key, escaped so that a value a'b yields value='a&#39;b'; for Excel the value
		// is appended as is.
		if (!toExcel) {
			sb.append("<div>")
				.append("<input yigoid=\'").append(key).append("\' type=\'text\' value=\'");
			sb.append(escapeAttribute(viewer.getValue(key)));
			sb.append("\'></input>")
				.append("</div>");
		} else {
			sb.append(viewer.getValue(key));
		}

		return sb.toString();
	}

	// escapes a value for use inside a quoted HTML attribute
	private static String escapeAttribute(Object value) {
		// "&" is replaced first so the entities added by later replacements are not escaped again:
		// "<" becomes "&lt;", not "&amp;lt;". A null value becomes the text "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&#39;").replace("\"", "&quot;");
	}
}

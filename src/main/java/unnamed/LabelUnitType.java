/*
 * Implements a static-text label control type for bill forms, covering painting, data, the heavy
 * component and design-time behaviour. Painting uses a shared RendererLabel, or a shared
 * RendererSeparator when labelStyle is 1. checkAndSetData stores text in a UnitDataString. In
 * vertical-text mode it builds an HTML caption with one character per line, which the renderer
 * then shows. When the type is not lite, the EditorLabel made by newHeavyComponent is kept in step
 * by checkAndSetData and setInitCaption. An in-place editor exists only in the designer, and the
 * enum alignment setters keep the Swing integer alignments in step.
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
import com.vellelia.myerp.billform.intf.IUnitLabel;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.EditorLabel;
import com.vellelia.myerp.billform.tool.RendererLabel;
import com.vellelia.myerp.billform.tool.RendererSeparator;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

public final class LabelUnitType implements IUnitLabel, IUnitType {

	/**
	 * Swing constants: 2 is LEFT and 0 is CENTER, matching the enum defaults below.
	 */
	private int horizontalAlignment = 2;
	private int verticalAlignment = 0;

	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;
	/**
	 * When false, caption changes are also pushed to editorLabel.
	 */
	private boolean lite = true;
	private boolean sharedType = false;
	private boolean verticalText = false;
	/**
	 * Null until newHeavyComponent runs, so every update checks for null first.
	 */
	private EditorLabel editorLabel = null;

	// 0 = normal label, 1 = separator
	private int labelStyle = 0;

	@Override
	public final void setLite(boolean lite) {
		this.lite = lite;
	}

	@Override
	public final boolean isLite() {
		return this.lite;
	}

	@Override
	public final JComponent getRendererComponent(IUnitData aUData, IRendererContext c, ISkin skin) {
		JComponent result;
		// The renderer instances are shared by all cells, so every property is set again on each
		// call; otherwise values from the last painted cell would carry over.
		if (this.labelStyle == 1) {
			result = RendererSeparator.INSTANCE;
		} else {

			result = RendererLabel.INSTANCE;

			// Vertical mode shows the HTML extend caption that checkAndSetData built, not the
			// plain caption.
			if (this.verticalText) {
				((RendererLabel) result).setText(aUData.getExtendCaption());
			} else {
				((RendererLabel) result).setText(aUData.getCaption());
			}

			((RendererLabel) result).setForeground(c.getForeColor());

			// With no back color the label is transparent, but the default background is still set
			// so stale colors don't remain.
			if (c.getBackColor() != null) {
				((RendererLabel) result).setOpaque(true);
				((RendererLabel) result).setBackground(c.getBackColor());
			} else {
				((RendererLabel) result).setOpaque(false);
				((RendererLabel) result).setBackground(c.getDefaultBackColor());
			}
			((RendererLabel) result).setFont(c.getFont());
			((RendererLabel) result).setHorizontalAlignment(c.getHorizontalAlignment());
			((RendererLabel) result).setVerticalAlignment(c.getVerticalAlignment());

			((RendererLabel) result).setBorder(null);

			((RendererLabel) result).setPaintOptions(c.hasError(), c.getErrorType());
		}
		return result;
	}

	@Override
	public final IUnitData newUnitData() {
		UnitDataString uData = new UnitDataString();
		return uData;
	}

	@Override
	public final IInplaceComponent newInplaceEditor(String key, IUnitData aUData, IRendererContext c, IUnitListener uListener, JComponent owner, IUnitFocusListener focusListener, boolean isBillTable, boolean isTreeColumn) {
		IInplaceComponent result = null;
		// Outside the designer no editor is made, so labels can't be edited at runtime.
		if (!uListener.is4Designer())
			return result;
		result = new InplaceTextEditor();
		InplaceTextEditor inPlaceEditor = (InplaceTextEditor) result;
		// newInstance must run before prepare, which binds the editor to the cell context, data
		// and listener.
		inPlaceEditor.newInstance(key, owner, c, focusListener, isBillTable);
		// 准备Editor，父Cell：c,UnitData aData;IUnitListener uListener
		inPlaceEditor.prepare(c, aUData, uListener, false);
		return result;
	}

	@Override
	public final IInplaceComponent newModelInplaceEditor(String key, IUnitData aUData, IRendererContext c, IUnitListener uListener, JComponent owner, IUnitFocusListener focusListener, boolean isBillTable, boolean isTreeColumn) {
		IInplaceComponent result = null;
		return result;
	}

	@Override
	public final void clearRef() {
	}

	@Override
	public final int getTypeEnumValue() {
		return 7;
	}

	@Override
	public final EControlType getControlType() {
		return EControlType.etLABEL;
	}

	@Override
	public final void setHorizontalAlignment(int hAlignment) {
		this.horizontalAlignment = hAlignment;

	}

	@Override
	public final int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	@Override
	public final void setVerticalAlignment(int vAlignment) {
		this.verticalAlignment = vAlignment;
	}

	@Override
	public final int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	@Override
	public final void setEnumHorizontalAlignment(EnumAlignment v) {
		this.enumHorizontalAlignment = v;
		// The enum setters also derive the Swing integer, so both forms agree afterwards.
		this.horizontalAlignment = v.getSwingHorizontalAlignment();
	}

	@Override
	public final void setEnumVerticalAlignment(EnumAlignment v) {
		this.enumVerticalAlignment = v;
		this.verticalAlignment = v.getSwingVerticalAlignment();
	}

	@Override
	public final EnumAlignment getEnumHorizontalAlignment() {
		return this.enumHorizontalAlignment;
	}

	@Override
	public final EnumAlignment getEnumVerticalAlignment() {
		return this.enumVerticalAlignment;
	}

	@Override
	public final boolean isDisableType() {
		return true;
	}

	@Override
	public final boolean isSharedType() {
		return this.sharedType;
	}

	@Override
	public final void setSharedType(boolean b) {
		this.sharedType = b;
	}

	/**
	 * oldData must be a UnitDataString. In vertical mode "abc" becomes
	 * "<html><body>a<br>b<br>c</body></html>" in the extend caption, and an empty string is stored
	 * as is. Otherwise the translated text becomes the caption, and null data clears it to "".
	 * Always returns true.
	 */
	@Override
	public final boolean checkAndSetData(IUnitListener uListener, Object aUData, String key, IUnitData oldData, boolean forGrid, JComponent parent, Object lxyf) {
		UnitDataString stringData = (UnitDataString) oldData;
		if (aUData != null) {
			stringData.setData(aUData);
			if (isVerticalText()) {
				String des = aUData.toString();
				if (des != null && !des.isEmpty()) {
					String html = "<html><body>";
					int len = des.length();
					for (int i = 0; i < len; i++) {
						if (i != len - 1) {
							html += des.charAt(i) + "<br>";
						} else {
							html += des.charAt(i);
						}
					}
					html += "</body></html>";
					stringData.setExtendCaption(html);
				} else {
					stringData.setExtendCaption(des);
				}
			} else {
				stringData.setCaption(App.translate(aUData.toString()));
			}
		} else {
			stringData.setCaption("");
		}

		// In heavy mode the editor label is refreshed from the stored caption.
		if (!isLite()) { // 重量级控件
			if (editorLabel != null)
				editorLabel.setText(oldData.getCaption());
		}
		return true;
	}

	@Override
	public final boolean isOnceEditType() {
		return false;
	}

	@Override
	public final void setVerticalText(boolean verticalText) {
		this.verticalText = verticalText;

	}

	@Override
	public final void setCaption(String aCaption, IUnitData uData, JComponent aContainer) {
	}

	@Override
	public final boolean isAutoDropDown() {
		return false;
	}

	@Override
	public final Color getDefaultBackColor() {
		return RendererLabel.DEFAULT_BACKGROUND;
	}

	@Override
	public final Color getDefaultForeColor() {
		return RendererLabel.DEFAULT_FOREGROUND;
	}

	@Override
	public final Font getDefaultFont() {
		return RendererLabel.DEFAULT_FONT;
	}

	@Override
	public final boolean isFocusableType() {
		return false;
	}

	@Override
	public final void setInitCaption(String aCaption, IUnitData aUData, JComponent kindedParent) {
		// The caption is stored first so the heavy label and later painting agree.
		aUData.setCaption(aCaption);
		if (!isLite()) { // 重量级控件
			if (editorLabel != null) {
				editorLabel.setText(aCaption);
			}
		}
	}

	@Override
	public final Color getPrefForeColor(IUnitData aUData) {
		return null;
	}

	@Override
	public final IUnitType cloneType() {
		// Settings are copied but not editorLabel, so the clone has no heavy component until
		// newHeavyComponent runs. The integer alignments are derived from the enums, so values set
		// only through the integer setters are not carried over.
		LabelUnitType type = new LabelUnitType();
		type.lite = this.lite;
		type.horizontalAlignment = this.enumHorizontalAlignment.getSwingHorizontalAlignment();
		type.verticalAlignment = this.enumVerticalAlignment.getSwingVerticalAlignment();
		type.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		type.setEnumVerticalAlignment(this.enumVerticalAlignment);
		type.sharedType = this.sharedType;
		type.verticalText = this.verticalText;
		type.labelStyle = this.labelStyle;
		return type;
	}

	@Override
	public final boolean isSupportInnerLabel() {
		return false;
	}

	@Override
	public final ArrayList getControlProperties(boolean isOriginalForm, boolean isextendedMode) {
		ArrayList result = null;
		if (isextendedMode) {
			result = EControlProperty.radioPropertyList;
		} else {
			result = EControlProperty.labelPropertyList;
		}
		return result;
	}

	@Override
	public final ArrayList getControlFieldType() {
		return EControlFieldType.nameFieldTypes;
	}

	@Override
	public final String getDesignInitCaption() {
		return "静态文本";
	}

	@Override
	public final IHostComponent newHeavyComponent(String key, IUnitData uData, IUnitListener uListener, IUnitFocusListener mouseListener, JComponent owner) {
		editorLabel = new EditorLabel();
		editorLabel.setBackground(owner.getBackground());
		editorLabel.setText(uData.getCaption());
		return editorLabel;
	}

	@Override
	public final void flushSetting(JComponent anOwnerComp, IRendererContext aConttext, IUnitData oldUData) {

	}

	@Override
	public final void rebuild(IUnitData aUData) {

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
	public final boolean isEmptyData(Object userData) {
		return userData == null || "".equals(userData);
	}

	@Override
	public final boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public final void setFocusPolicy(int policy) {

	}

	@Override
	public final int getFitWidth(JComponent aOwner, String aCaption, boolean isConstantWidth) {
		return CommonFitWidth.getFitWidth(aOwner, aCaption, isConstantWidth);
	}

	@Override
	public final void rebuildData(IUnitData olddata) {

	}

	@Override
	public final String toHTML(IBillViewer viewer, IBillFormControl control, boolean isOutline) {
		if (isOutline) {
			return "" + control.getCaption();
		} else {
			return "<div>" + control.getCaption() + "</div>";
		}
	}

	@Override
	public final int getLabelStyle() {
		return labelStyle;
	}

	@Override
	public final void setLabelStyle(int labelStyle) {
		this.labelStyle = labelStyle;
	}

	@Override
	public final boolean isLabel() {
		return true;
	}

	@Override
	public final boolean isVerticalText() {
		return verticalText;
	}

	@Override
	public final void setUnderline(JComponent aOwner, boolean aFlag) {

	}

	@Override
	public final boolean isWantRecall() {
		return true;
	}

	@Override
	public final IHostComponent newModelComponent(String key, IUnitData uData, IUnitListener uListener, IUnitFocusListener mouseListener, JComponent owner) {
		IHostComponent result = null;
		return result;
	}

	@Override
	public final void prepareEnv(IUnitListener uListener) {

	}

}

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
import com.vellelia.myerp.billform.tool.EditorLabel;
import com.vellelia.myerp.billform.tool.RendererLabel;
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

/**
 * Cell type for the unknown control type (UnitFactory, code -1): the value is shown as plain text
 * and cannot be edited.
 */
public final class PlainUnitType implements IUnitType {

	private int horizontalAlignment = 2;
	private int verticalAlignment = 0;

	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;
	private boolean lite = true;
	private boolean sharedType = false;
	private EditorLabel editorLabel = null;

	@Override
	public final void setLite(boolean isLite) {
		this.lite = isLite;
	}

	@Override
	public final boolean isLite() {
		return this.lite;
	}

	/**
	 * RendererLabel.INSTANCE is shared, so every property it paints with is set on each call.
	 */
	@Override
	public final JComponent getRendererComponent(IUnitData aUData, IRendererContext c, ISkin skin) {
		RendererLabel result = RendererLabel.INSTANCE;
		result.setText(aUData.getCaption());
		result.setForeground(c.getForeColor());
		if (c.getBackColor() != null) {
			result.setOpaque(true);
			result.setBackground(c.getBackColor());
		} else {
			result.setOpaque(false);
			result.setBackground(c.getDefaultBackColor());
		}
		result.setFont(c.getFont());
		result.setHorizontalAlignment(c.getHorizontalAlignment());
		result.setVerticalAlignment(c.getVerticalAlignment());
		result.setBorder(null);
		result.setPaintOptions(c.hasError(), c.getErrorType());
		return result;
	}

	@Override
	public final IUnitData newUnitData() {
		return new UnitDataString();
	}

	@Override
	public final IInplaceComponent newInplaceEditor(String key, IUnitData aUData, IRendererContext c, IUnitListener uListener, JComponent owner, IUnitFocusListener focusListener, boolean isBillTable, boolean isTreeColumn) {
		return null;
	}

	@Override
	public final IInplaceComponent newModelInplaceEditor(String key, IUnitData aUData, IRendererContext c, IUnitListener uListener, JComponent owner, IUnitFocusListener focusListener, boolean isBillTable, boolean isTreeColumn) {
		return null;
	}

	@Override
	public final void clearRef() {
	}

	@Override
	public final int getTypeEnumValue() {
		return EControlType.etUNKNOWN.get();
	}

	@Override
	public final EControlType getControlType() {
		return EControlType.etUNKNOWN;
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
	public final void setSharedType(boolean isSharedType) {
		this.sharedType = isSharedType;
	}

	/**
	 * Writes into oldData; the caption is the value's text, and null clears it.
	 */
	@Override
	public final boolean checkAndSetData(IUnitListener uListener, Object aUData, String key, IUnitData oldData, boolean forGrid, JComponent parent, Object lxyf) {
		UnitDataString stringData = (UnitDataString) oldData;
		if (aUData != null) {
			stringData.setData(aUData);
			stringData.setCaption(aUData.toString());
		} else {
			stringData.setCaption("");
		}
		if (!isLite() && this.editorLabel != null) {
			this.editorLabel.setText(oldData.getCaption());
		}
		return true;
	}

	@Override
	public final boolean isOnceEditType() {
		return false;
	}

	@Override
	public final void setVerticalText(boolean verticalText) {
	}

	@Override
	public final boolean isVerticalText() {
		return false;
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
		aUData.setCaption(aCaption);
		if (!isLite() && this.editorLabel != null) {
			this.editorLabel.setText(aCaption);
		}
	}

	@Override
	public final Color getPrefForeColor(IUnitData aUData) {
		return null;
	}

	@Override
	public final IUnitType cloneType() {
		PlainUnitType type = new PlainUnitType();
		type.lite = this.lite;
		type.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		type.setEnumVerticalAlignment(this.enumVerticalAlignment);
		type.sharedType = this.sharedType;
		return type;
	}

	@Override
	public final boolean isSupportInnerLabel() {
		return false;
	}

	@Override
	public final ArrayList getControlProperties(boolean isOriginalForm, boolean isextendedMode) {
		return EControlProperty.labelPropertyList;
	}

	@Override
	public final ArrayList getControlFieldType() {
		return EControlFieldType.nameFieldTypes;
	}

	@Override
	public final String getDesignInitCaption() {
		return "";
	}

	@Override
	public final IHostComponent newHeavyComponent(String key, IUnitData uData, IUnitListener uListener, IUnitFocusListener mouseListener, JComponent owner) {
		this.editorLabel = new EditorLabel();
		this.editorLabel.setBackground(owner.getBackground());
		this.editorLabel.setText(uData.getCaption());
		return this.editorLabel;
	}

	@Override
	public final IHostComponent newModelComponent(String key, IUnitData uData, IUnitListener uListener, IUnitFocusListener mouseListener, JComponent owner) {
		return null;
	}

	@Override
	public final void flushSetting(JComponent anOwnerComp, IRendererContext aConttext, IUnitData oldUData) {
	}

	@Override
	public final void rebuild(IUnitData aUData) {
	}

	@Override
	public final void rebuildData(IUnitData olddata) {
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
	public final String toHTML(IBillViewer viewer, IBillFormControl control, boolean isPrinting) {
		if (isPrinting) {
			return "" + control.getCaption();
		} else {
			return "<div>" + control.getCaption() + "</div>";
		}
	}

	@Override
	public final boolean isLabel() {
		return false;
	}

	@Override
	public final void setUnderline(JComponent aOwner, boolean aFlag) {
	}

	@Override
	public final boolean isWantRecall() {
		return true;
	}

	@Override
	public final void prepareEnv(IUnitListener uListener) {
	}
}

/*
 * Defines a searchable drop-down bill-form field type whose choices live in a filterable model of
 * labelled values, filled through addItem. checkAndSetData stores a value into the unit data and
 * picks the caption from the matching item's label. getRendererComponent draws that caption with a
 * shared label in grid cells and a shared combo renderer elsewhere. newInplaceEditor hands the
 * same item model to the editing host, with search turned on only when the type is editable.
 * clearRef nulls the model, so it must come after every call that reads items.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererAutoSearchComboBox;
import com.vellelia.myerp.billform.tool.RendererLabel;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.IUnitAutoSearchComboBox;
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
 * 搜索下拉框
 */
public final class AutoSearchComboBoxType implements IUnitType, IUnitAutoSearchComboBox {

	private int horizontalAlignment = SwingConstants.LEFT;

	private int verticalAlignment = SwingConstants.CENTER;

	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;

	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;

	/**
	 * Shared by caption lookup, addItem and the in-place editor; cloneType does not carry it over,
	 * so a clone starts with its own empty model.
	 */
	public FilterableListModel items = null; 

	private boolean lite = true;

	private boolean sharedType = false;
	
	/**
	 * Defaults to false and drives two things: whether an unmatched value keeps its own text as
	 * caption, and whether the editor's search is enabled.
	 */
	private boolean editable = false;

	public AutoSearchComboBoxType() {
		this.items = new FilterableListModel();
	}

	@Override
	public final boolean checkAndSetData(IUnitListener unitListener, Object obj, String caption, IUnitData data, boolean isNull, JComponent parent, Object extraParam) {
		// The caption is touched only when setData accepts the value; the method returns true
		// whatever setData reports.
		boolean result = data.setData(obj);
		if (result) {
			// Looks up the stored value among the items; -1 means no item carries it.
			int index = this.items.indexOfValue(obj, false);
			if (index != -1) {
				// The caption is the matching item's label, e.g. an item added with value "A1" and
				// label "Apple" turns a stored "A1" into the caption "Apple".
				data.setCaption(((LabelledValue) this.items.items.get(index)).label);
			} else {
				// A value outside the list keeps its own text only when editable, so "X9" shows as
				// "X9"; null, or any unmatched value when not editable, leaves an empty caption.
				if (editable) {
					if (obj != null) {
						data.setCaption(obj.toString());
					} else{
						data.setCaption("");
					}
				} else {
					data.setCaption("");
				}
			}
		}
		return true;
	}

	@Override
	public final void clearRef() {
		this.items = null;
	}

	@Override
	public final IUnitType cloneType() {
		// Only lite and sharedType are copied; the new instance keeps its default alignments,
		// editable false and a fresh empty item model.
		AutoSearchComboBoxType comboboxstyle = new AutoSearchComboBoxType();
		comboboxstyle.lite = this.lite;
		this.getEnumHorizontalAlignment().getSwingHorizontalAlignment();
		this.getEnumVerticalAlignment().getSwingVerticalAlignment();
		comboboxstyle.sharedType = this.sharedType;
		return comboboxstyle;
	}
	
	@Override
	public final ArrayList getControlFieldType() {
		return null;
	}

	@Override
	public final ArrayList getControlProperties(boolean isParent, boolean isContainer) {
		return null;
	}

	@Override
	public final EControlType getControlType() {
		return EControlType.etSEARCHCOMBO;
	}

	@Override
	public final Color getDefaultBackColor() {
		return RendererAutoSearchComboBox.defaultBackground;
	}

	@Override
	public final Font getDefaultFont() {
		return RendererAutoSearchComboBox.DEFAULT_FONT;
	}

	@Override
	public final Color getDefaultForeColor() {
		return RendererAutoSearchComboBox.defaultForeground;
	}

	@Override
	public final String getDesignInitCaption() {
		return "搜索下拉框";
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
	public final int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	@Override
	public final JComponent getRendererComponent(IUnitData data, IRendererContext rendererContext, ISkin skin) {
		// Both branches reuse singleton renderers, so every visual property is set on each call to
		// keep values from the previous cell or control from leaking into this one.
		if (rendererContext.isGridRenderer()) {
			RendererLabel rendererLabel = RendererLabel.INSTANCE_CELL;
			rendererLabel.setBackground(rendererContext.getBackColor());
			rendererLabel.setForeground(rendererContext.getForeColor());
			rendererLabel.setFont(rendererContext.getFont());
			rendererLabel.setText(data.getCaption());
			rendererLabel.setPaintOptions(rendererContext.hasError(), rendererContext.getErrorType());
			rendererLabel.setOpaque(true);
			return rendererLabel;
		} else {
			RendererAutoSearchComboBox rendererAutoSearchComboBox = RendererAutoSearchComboBox.INSTANCE;
			Color back = rendererContext.getBackColor();
			// With no explicit back colour, the skin's text background is used, or its disabled
			// variant when the context is not enabled.
			if (back == null) {
				if (rendererContext.isEnable()) {
					rendererAutoSearchComboBox.setBackground(skin.getTextBackground());
				} else {
					rendererAutoSearchComboBox.setBackground(skin.getTextDisableBackground());
				}
			} else {
				rendererAutoSearchComboBox.setBackground(back);
			}
			rendererAutoSearchComboBox.setForeground(rendererContext.getForeColor());
			rendererAutoSearchComboBox.setFont(rendererContext.getFont());
			rendererAutoSearchComboBox.setDisplayText(data.getCaption());
			rendererAutoSearchComboBox.setHighlight(rendererContext.hasError(), rendererContext.getErrorType());
			return rendererAutoSearchComboBox;
		}
	}

	@Override
	public final int getTypeEnumValue() {
		return 30;
	}

	@Override
	public final int getVerticalAlignment() {
		return this.verticalAlignment;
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
	public final boolean isFocusableType() {
		return true;
	}

	@Override
	public final boolean isLabel() {
		return false;
	}

	@Override
	public final void setLite(boolean islite) {
		this.lite = islite;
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
		return sharedType;
	}

	@Override
	public final void setSharedType(boolean sharedType) {
		this.sharedType = sharedType;
	}

	@Override
	public final boolean isSupportInnerLabel() {
		return true;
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
	public final IHostComponent newHeavyComponent(String name, IUnitData data, IUnitListener unitListener, IUnitFocusListener focusListener, JComponent ownerUITree) {
		return null;
	}

	@Override
	public final IInplaceComponent newInplaceEditor(String name, IUnitData data, IRendererContext rendererContext, IUnitListener unitListener, JComponent ownerUITree, IUnitFocusListener focusListener,
			boolean convertKey, boolean modalIncludeMe) {
		// The host component is set up before prepare runs, so the editor gets its search setting
		// and item source before it is prepared.
		DateInplaceComponent f = new DateInplaceComponent();
		f.newInstance(name, ownerUITree, rendererContext, focusListener, convertKey);
		// The cast assumes toComponent returns a BillFormHostComponent; any other type throws
		// ClassCastException here.
		BillFormHostComponent dateHostComponent = (BillFormHostComponent) f.toComponent();
		dateHostComponent.setSearchEnabled(editable);
		// The filter is cleared before the model is attached, so the editor opens over the whole
		// list and not one narrowed by an earlier search.
		items.clearFilter();
		dateHostComponent.setItemSource(items);
		f.prepare(rendererContext, data, unitListener, modalIncludeMe);
		return f;
	}

	@Override
	public final IUnitData newUnitData() {
		return new UnitDataString();
	}

	/**
	 * The caption is set only by checkAndSetData, so this setter and the two below it ignore their
	 * arguments.
	 */
	@Override
	public final void setCaption(String caption, IUnitData data, JComponent ownerUITree) {
	}

	/**
	 * The alignment setters ignore their argument, so alignment stays at the left and centre
	 * defaults set on the fields.
	 */
	@Override
	public final void setEnumHorizontalAlignment(EnumAlignment align) {
	}

	@Override
	public final void setEnumVerticalAlignment(EnumAlignment align) {
	}

	@Override
	public final void setHorizontalAlignment(int alignment) {
	}

	@Override
	public final void setInitCaption(String caption, IUnitData data, JComponent ownerUITree) {
	}

	@Override
	public final void setUnderline(JComponent o, boolean underline) {
	}

	@Override
	public final void setVerticalAlignment(int alignment) {
	}

	@Override
	public final void setVerticalText(boolean isvertical) {
	}

	/**
	 * Items keep the order of their addItem calls, and duplicate values are not checked here, so
	 * indexOfValue decides which duplicate a lookup finds.
	 */
	@Override
	public final void addItem(String value, String str, String valsep) {
		this.items.addItem(new LabelledValue(value, str, valsep));
	}

	@Override
	public final void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public final void flushSetting(JComponent renderComp, IRendererContext renderContextnewUnitData, IUnitData data) {
	}

	@Override
	public final void rebuild(IUnitData data) {
	}

	@Override
	public final Color getPrefForeColor(IUnitData data) {
		return null;
	}

	@Override
	public final boolean isIgnoreEnable() {
		return false;
	}

	@Override
	public final boolean isFocusInDisable() {
		return true;
	}

	@Override
	public final boolean isDynamic4Cell() {
		return false;
	}

	@Override
	public final boolean isEmptyData(Object data) {
		// Only null and the empty string count as empty; a whitespace string such as " " does not.
		if (data == null || "".equals(data)) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public final void setFocusPolicy(int policy) {
	}

	@Override
	public final int getFitWidth(JComponent comp, String caption, boolean includeTitle) {
		// Width fitting is delegated to the shared helper, with no logic specific to this type.
		return CommonFitWidth.getFitWidth(comp, caption, includeTitle);
	}

	@Override
	public final void rebuildData(IUnitData data) {
	}

	@Override
	public final String toHTML(IBillViewer viewer, IBillFormControl control, boolean displayCaption) {
		// The HTML form is the control's current caption when a caption is wanted, and null
		// otherwise.
		if (displayCaption) {
			return control.getDataCaption();
		} else {
			return null;
		}
	}

	@Override
	public final IInplaceComponent newModelInplaceEditor(String name, IUnitData data, IRendererContext rendererContext, IUnitListener unitListener, JComponent ownerUITree,
			IUnitFocusListener focusListener, boolean convertKey, boolean modalIncludeMe) {
		return null;
	}

	@Override
	public final void prepareEnv(IUnitListener unitListener) {
	}

	@Override
	public final IHostComponent newModelComponent(String name, IUnitData data, IUnitListener unitListener, IUnitFocusListener focusListener, JComponent ownerUITree) {
		return null;
	}
}

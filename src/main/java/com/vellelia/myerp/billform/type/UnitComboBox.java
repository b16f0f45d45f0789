/*
 * Combo box unit type that keeps an ordered list of key/label pairs and turns bound values into
 * display captions. Grid cells and forms are painted with shared singleton renderers, while
 * editing uses a new in-place editor whose model wraps the same item list. When
 * alwaysCalcDropItems is set, both newInplaceEditor and checkAndSetData first ask the listener to
 * rebuild the items, so captions are looked up against the latest list. toHTML emits the same
 * items as an HTML select.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererComboBox;
import com.vellelia.myerp.billform.tool.RendererLabel;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumTextCase;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import unnamed.ComboBoxEditorHost;
import unnamed.ComboBoxInplaceComponent;
import unnamed.ComboListModel;
import unnamed.ComboListModel2;
import unnamed.KeyLabelPair;
import unnamed.ValueEqualityUtil;

public class UnitComboBox implements IUnitCombobox, IUnitType {
	// 水平对齐
	private int horizontalAlignment = SwingConstants.LEFT;

	// 竖直对齐
	private int verticalAlignment = SwingConstants.CENTER;

	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;

	/**
	 * Holds KeyLabelPair items in display order; every lookup, the editor model and toHTML read
	 * from this one list.
	 */
	private ComboListModel itemModel = null;
	/**
	 * When true, the item list is refilled from the listener before each editor is created and
	 * before each data set.
	 */
	private boolean alwaysCalcDropItems = false;

	private boolean lite = true; // 是否轻量级组件

	private boolean sharedType = false;
	private boolean dropItemsInited = false;

	public boolean isAlwaysCalcDropItems() {
		return alwaysCalcDropItems;
	}

	private boolean editable = false;
	/**
	 * Tracks only the index passed to setSelectedIndex; selecting through setSelectedItem leaves
	 * it unchanged.
	 */
	private int selectedIndex = -1;
	
	/**
	 * Field type handed to ValueEqualityUtil when item keys are matched in getItemIndexByValue.
	 */
	private EBillFieldType dataType = EBillFieldType.ebftVarchar;
	
	public UnitComboBox() {
		super();
		this.itemModel = new ComboListModel();
		
	}

	/**
	 * Returns a shared singleton rather than a new component, so every property is set again on
	 * each call and the result must be used before the next call reconfigures it.
	 */
	@Override
	public JComponent getRendererComponent(IUnitData data,
			IRendererContext context, ISkin controlSkin) {
		JComponent renderer = null;
		// Grid cells paint as a plain label showing the caption; elsewhere a combo renderer is
		// shown with the caption selected.
		if (context.isGridRenderer()) {
			RendererLabel lb = RendererLabel.INSTANCE_CELL;
			lb.setBackground(context.getBackColor());
			lb.setForeground(context.getForeColor());
			lb.setFont(context.getFont());
			lb.setHorizontalAlignment(context.getHorizontalAlignment());
			lb.setText(data.getCaption());
			lb.setPaintOptions(context.hasError(), context.getErrorType());
			lb.setOpaque(true);
			renderer = lb;
		} else {
			RendererComboBox r = RendererComboBox.INSTANCE;
			r.setOpaque(true);
			Color bc = context.getBackColor();
			context.isEnable();
			Component editorComp = r.getEditor().getEditorComponent();
			// With no explicit back color the skin's text background is used, taking the disabled
			// variant when the context is disabled; the inner editor component is colored too so
			// the text area matches.
			if (bc == null && controlSkin != null) {
				if (context.isEnable()) {
					r.setBackground(controlSkin.getTextBackground());
					editorComp.setBackground(controlSkin.getTextBackground());
				} else {
					r.setBackground(controlSkin.getTextDisableBackground());
					editorComp.setBackground(
							controlSkin.getTextDisableBackground());
				}
			} else {
				// Reached with an explicit color, or with null when there is no skin; only the
				// outer combo gets it here.
				r.setBackground(bc);
			}

			r.setForeground(context.getForeColor());
			r.setFont(context.getFont());
			r.selectItem(data.getCaption());
			r.setHighlight(context.hasError(), context.getErrorType());
			renderer = r;
		}
		return renderer;
	}

	@Override
	public void setLite(boolean lite) {
		this.lite = lite;
	}

	@Override
	public boolean isLite() {
		return lite;
	}

	@Override
	public IUnitData newUnitData() {

		return new UnitDataString();
	}

	@Override
	public IInplaceComponent newInplaceEditor(String caption, IUnitData data,
			IRendererContext context, IUnitListener adapter,
			JComponent renderer, IUnitFocusListener focusAdapter,
			boolean combineCtrlKeyAdapter, boolean fireSingleOperate) {

		// Refreshing first means the editor's wrapped model shows the current computed items.
		fillDropItems(adapter);

		ComboBoxInplaceComponent editor = new ComboBoxInplaceComponent();
		editor.newInstance(caption, renderer, context, focusAdapter,
				combineCtrlKeyAdapter);
		ComboBoxEditorHost jcb = (ComboBoxEditorHost)editor.toComponent();
		// 编辑器使用包装了itemModel的新模型
		ComboListModel2 toModel = new ComboListModel2(itemModel);
		editor.comboBox.setModel(toModel);
		editor.fieldType = editor.fieldType;

		jcb.setEditable(editable);
		editor.prepare(context, data, adapter, fireSingleOperate);

		return editor;
	}

	public static UnitComboBox newInstance() {
		return new UnitComboBox();
	}

	/**
	 * Drops the item list; every item method dereferences itemModel, so the type must not be used
	 * again after this call.
	 */
	@Override
	public void clearRef() {
		this.itemModel = null;
	}

	@Override
	public int getTypeEnumValue() {
		return 5;
	}

	@Override
	public EControlType getControlType() {
		return EControlType.etCOMBOBOX;
	}

	@Override
	public boolean isDisableType() {
		return false;
	}

	@Override
	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	@Override
	public int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	@Override
	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	@Override
	public int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	/**
	 * Keeps the enum and the Swing int in step; setting the int alone leaves the enum unchanged.
	 */
	@Override
	public void setEnumHorizontalAlignment(EnumAlignment horizontalAlignment) {
		this.enumHorizontalAlignment = horizontalAlignment;
		this.setHorizontalAlignment(horizontalAlignment
				.getSwingHorizontalAlignment());
	}

	@Override
	public EnumAlignment getEnumHorizontalAlignment() {
		return this.enumHorizontalAlignment;
	}

	@Override
	public void setEnumVerticalAlignment(EnumAlignment verticalAlignment) {
		this.enumVerticalAlignment = verticalAlignment;
		this.setVerticalAlignment(verticalAlignment.getSwingVerticalAlignment());
	}

	@Override
	public EnumAlignment getEnumVerticalAlignment() {
		return this.enumVerticalAlignment;
	}

	@Override
	public boolean isSharedType() {

		return this.sharedType;
	}

	@Override
	public void setSharedType(boolean sharedType) {
		this.sharedType = sharedType;
	}

	@Override
	public void setAlwaysCalcDropItems(boolean always) {
		this.alwaysCalcDropItems = always;
	}

	/**
	 * Lets the listener compute items into two parallel lists, pairing keys.get(i) with
	 * values.get(i), so values must be at least as long as keys. The list is replaced only when
	 * the listener sets dataReady to true; since it starts false, a listener that does nothing
	 * keeps the old items.
	 */
	private void fillDropItems(IUnitListener adapter) {
		if (alwaysCalcDropItems) {
			RefParameter dataReady = new RefParameter();
			dataReady.refValue = false;

			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();

			adapter.fireCalcDropItems(keys, values, dataReady);
			if ((Boolean) dataReady.refValue) {
				itemModel.clearItems();
				for (int i = 0, isize = keys.size(); i < isize; i++) {
					itemModel
							.addElement(new KeyLabelPair(keys.get(i), values
									.get(i)));
				}
			}
		}
	}

	/**
	 * Stores value into data and recomputes the caption only when data reports a change; an
	 * unchanged value keeps its old caption.
	 */
	@Override
	public boolean checkAndSetData(IUnitListener adapter, Object value,
			String caption, IUnitData data, boolean fireSingleOperate,
			JComponent ctrl, Object customData) {
		fillDropItems(adapter);

		boolean changed = false;
		if (value != null) {

			changed = data.setData(value);
			if (changed) {
				// Editable: a passed caption wins, then the item label for the key, then the raw
				// value as text; with items (1, Open), value 7 and no caption gives caption 7.
				if (this.isEditable()) {
					if (caption == null) {
						caption = getItemCaptionByValue(VariantConvertor
								.toString(value));
					}

					if (caption == null)
						caption = VariantConvertor.toString(value);
					data.setCaption(caption);
				} else {
					// Non-editable: only item labels are shown; with items (1, Open), value 1
					// gives Open and value 7 gives an empty caption.
					String text = getItemCaptionByValue(VariantConvertor
							.toString(value));
					if (text != null) {
						data.setCaption(text);
					} else
						data.setCaption("");
				}
			}
		} else {
			// Null clears both data and caption, and the return still reflects whether the data
			// changed.
			changed = data.setData(null);
			data.setCaption("");
		}

		return changed;
	}

	@Override
	public boolean isOnceEditType() {
		return false;
	}

	@Override
	public void setVerticalText(boolean vertical) {
	}

	@Override
	public boolean isAutoDropDown() {
		return false;
	}

	@Override
	public Color getDefaultBackColor() {
		return RendererComboBox.defaultBackground;
	}

	@Override
	public Color getDefaultForeColor() {
		return RendererComboBox.defaultForeground;
	}

	@Override
	public Font getDefaultFont() {
		return RendererComboBox.DEFAULT_FONT;
	}

	@Override
	public boolean isFocusableType() {
		return true;
	}

	@Override
	public void setInitCaption(String caption, IUnitData data, JComponent ctrl) {

	}

	/**
	 * Appends to the end; duplicate keys are kept, and the lookups below return the first match.
	 */
	@Override
	public void addItem(String key, String value) {

		this.itemModel.addElement(new KeyLabelPair(key, value));
	}

	@Override
	public String GetLawlessChar() {

		return null;
	}

	@Override
	public int GetMaxLength() {

		return 0;
	}

	@Override
	public EnumTextCase GetTextCase() {

		return null;
	}

	@Override
	public void SetLawlessChar(String lawlessChar) {

	}

	@Override
	public void SetMaxLength(int maxLength) {

	}

	@Override
	public void SetTextCase(EnumTextCase textCase) {

	}

	@Override
	public void addItem(Object anObject) {
	}

	@Override
	public void insertItemAt(Object anObject, int index) {

	}

	@Override
	public boolean isDropItemsInited() {
		return dropItemsInited;
	}

	@Override
	public void setDropItemsInited(boolean dropItemsInited) {
		this.dropItemsInited = dropItemsInited;
	}

	@Override
	public void setEditable(boolean b) {
		this.editable = b;
	}

	@Override
	public boolean isEditable() {
		return this.editable;
	}

	@Override
	public void removeItem(Object anObject) {
		this.itemModel.removeElement(anObject);
	}

	@Override
	public void removeItemAt(int index) {
		this.itemModel.removeElementAt(index);
	}

	/**
	 * Linear scan returning the first item whose key equals value under dataType rules, or -1 when
	 * none matches.
	 */
	@Override
	public int getItemIndexByValue(String value) {
		int index = -1;
		KeyLabelPair tempKLP = null;
		for (int i = 0, isize = itemModel.getSize(); i < isize; i++) {
			tempKLP = (KeyLabelPair) itemModel.getElementAt(i);
			boolean equal = ValueEqualityUtil.valueEquals(tempKLP.getKey(), value, dataType);
			if (equal) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Matching ignores case, so open finds Open; returns the first match or -1.
	 */
	@Override
	public int getItemIndexByCaption(String caption) {
		int index = -1;
		KeyLabelPair tempKLP = null;
		for (int i = 0, isize = itemModel.getSize(); i < isize; i++) {
			tempKLP = (KeyLabelPair) itemModel.getElementAt(i);
			if (tempKLP.getLabel().equalsIgnoreCase(caption)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * When no key matches, -1 is passed to the model; a null element gives a null caption, which
	 * checkAndSetData treats as not found.
	 */
	public String getItemCaptionByValue(String value) {
		String rt = null;
		Object o = itemModel.getElementAt(getItemIndexByValue(value));
		KeyLabelPair item = null;
		if (o != null) {
			item = (KeyLabelPair) o;
			rt = item.getLabel();
		}
		return rt;
	}

	/**
	 * Reverse of getItemCaptionByValue, going through the case-insensitive caption search.
	 */
	public String getItemValueByCaption(String caption) {
		String rt = null;
		Object o = itemModel.getElementAt(getItemIndexByCaption(caption));
		KeyLabelPair item = null;
		if (o != null) {
			item = (KeyLabelPair) o;
			rt = item.getKey();
		}
		return rt;
	}

	@Override
	public int getItemCount() {

		return this.itemModel.getSize();
	}

	@Override
	public Object getItemAt(int index) {
		return this.itemModel.getElementAt(index);
	}

	/**
	 * Returns the key, not the label, of the item at index, or null for a null element.
	 */
	@Override
	public String getItemValue(int index) {
		String rt = null;
		Object o = itemModel.getElementAt(index);
		KeyLabelPair item = null;
		if (o != null) {
			item = (KeyLabelPair) o;
			rt = item.getKey();
		}
		return rt;
	}

	@Override
	public String getItemCaption(int index) {
		String rt = null;
		Object o = itemModel.getElementAt(index);
		KeyLabelPair item = null;
		if (o != null) {
			item = (KeyLabelPair) o;
			rt = item.getLabel();
		}
		return rt;
	}

	@Override
	public void setSelectedItem(Object anObject) {
		this.itemModel.setSelectedItem(anObject);
	}

	@Override
	public Object getSelectedItem() {
		return this.itemModel.getSelectedItem();
	}

	/**
	 * Key of the model's current selection, or null when nothing is selected.
	 */
	@Override
	public String getSelectedValue() {
		String rt = null;
		Object o = itemModel.getSelectedItem();
		KeyLabelPair item = null;
		if (o != null) {
			item = (KeyLabelPair) o;
			rt = item.getKey();
		}
		return rt;
	}

	/**
	 * Selects through the model and remembers the index for getSelectedIndex.
	 */
	@Override
	public void setSelectedIndex(int anIndex) {
		this.setSelectedItem(this.itemModel.getElementAt(anIndex));
		this.selectedIndex = anIndex;
	}

	@Override
	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	@Override
	public void removeAllItems() {
		this.itemModel.clearItems();
	}

	@Override
	public IHostComponent newHeavyComponent(String caption, IUnitData data,
			IUnitListener adapter, IUnitFocusListener focusAdapter,
			JComponent ctrl) {
		return null;
	}

	@Override
	public boolean isLabel() {
		return false;
	}

	@Override
	public boolean isVerticalText() {
		return false;
	}

	@Override
	public void setCaption(String caption, IUnitData data, JComponent ctrl) {
	}

	@Override
	public void setUnderline(JComponent comp, boolean underline) {
	}

	@Override
	public boolean isWantRecall() {
		return false;
	}

	/**
	 * Copies display settings and editability only; the clone starts with an empty item list and
	 * default alwaysCalcDropItems and dropItemsInited, so items must be added again.
	 */
	@Override
	public IUnitType cloneType() {
		UnitComboBox ut = new UnitComboBox();
		ut.setLite(this.lite);
		ut.setHorizontalAlignment(enumHorizontalAlignment
				.getSwingHorizontalAlignment());
		ut.setVerticalAlignment(enumVerticalAlignment
				.getSwingVerticalAlignment());
		ut.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		ut.setEnumVerticalAlignment(this.enumVerticalAlignment);
		ut.setSharedType(this.sharedType);
		ut.setEditable(editable);
		return ut;
	}

	@Override
	public boolean isSupportInnerLabel() {
		return true;
	}

	/**
	 * isunion picks the property list that includes item properties; the static lists themselves
	 * are returned, so changing one affects every caller.
	 */
	@Override
	public ArrayList getControlProperties(boolean onlyCanModify,
			boolean isunion) {

		ArrayList filedArray = null;
		if (isunion)
			filedArray = EControlProperty.comboBoxItemsPropertyList;
		else
			filedArray = EControlProperty.comboBoxPropertyList;
		return filedArray;
	}

	@Override
	public ArrayList getControlFieldType() {
		return EControlFieldType.statusFieldTypes;
	}

	@Override
	public String getDesignInitCaption() {
		return "下拉框";
	}

	@Override
	public void flushSetting(JComponent ctrl, IRendererContext context,
			IUnitData data) {

	}

	@Override
	public void rebuild(IUnitData unitData) {
	}

	@Override
	public Color getPrefForeColor(IUnitData data) {
		return null;
	}

	@Override
	public boolean isIgnoreEnable() {
		return false;
	}

	@Override
	public boolean isFocusInDisable() {
		return true;
	}

	@Override
	public boolean isDynamic4Cell() {
		return false;
	}

	/**
	 * Only null and the empty string count as empty; a blank string such as a single space does
	 * not.
	 */
	@Override
	public boolean isEmptyData(Object value) {
		boolean empty = true;
		if (null != value && !"".equals(value)) {
			empty = false;
		}
		return empty;
	}

	@Override
	public boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public void setFocusPolicy(int focusPolicy) {

	}

	/**
	 * Width comes from CommonFitWidth, measured in the control's font.
	 */
	@Override
	public int getFitWidth(JComponent control, String text,
			boolean refrenceEditorShown) {
		return CommonFitWidth.getFitWidth(control, text, refrenceEditorShown);
	}

	@Override
	public void rebuildData(IUnitData unitData) {

	}

	@Override
	public String getXType() {
		return "map_combobox";
	}

	@Override
	public String getXTypeAlias() {
		return "combo";
	}

	@Override
	public void setDataType(EBillFieldType type) {

	}

	/**
	 * Caption-only mode concatenates the caption, so a null caption comes out as the text null.
	 * Otherwise each item becomes an option with its key as value and label as text, and the
	 * select carries the control key and the viewer's current value.
	 */
	@Override
	public String toHTML(IBillViewer h5viewer, IBillFormControl control, boolean dataCaptionOnly) throws Throwable {
		if (dataCaptionOnly) {
			String caption = control.getDataCaption();
			return "" + caption;
		} else {
			String ck = control.getKey();
			int itemCnt = this.getItemCount();
			StringBuilder sb = new StringBuilder();
			for(int i =0; i < itemCnt; i++)
			{
				sb.append("<option value='" + escapeHtml(this.getItemValue(i)) +"'>").append(escapeHtml(this.getItemCaption(i))).append("</option>");
			}
			String s = "<div><select yigoid='" + escapeHtml(ck) + "' value='" + escapeHtml(h5viewer.getValue(ck)) + "' >" + sb.toString() + "</select></div>";
			return s;
		}
	}

	// 转义HTML特殊字符
	private static String escapeHtml(Object value) {
		// Escapes the five characters that matter in text and quoted attributes, so keys and
		// labels can sit inside the single-quoted attributes built above; String.valueOf turns
		// null into the string null.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Example: a<'b' becomes a&lt;&#39;b&#39;.
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	@Override
	public IInplaceComponent newModelInplaceEditor(String caption, IUnitData unitData, IRendererContext context,
			IUnitListener adapter, JComponent renderer, IUnitFocusListener focusAdapter, boolean lightWeightEditor,
			boolean databoundControl) {
		return null;
	}

	@Override
	public void prepareEnv(IUnitListener adapter) {

	}

	@Override
	public IHostComponent newModelComponent(String caption, IUnitData unitData, IUnitListener adapter,
			IUnitFocusListener focusAdapter, JComponent renderer) {
		return null;
	}
}

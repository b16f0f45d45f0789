/*
 * Defines a multi-select drop-down control type whose data is a ';'-separated list of item keys
 * and whose caption is the matching labels. The items sit in one ComboListModel of KeyLabelPair
 * entries. The renderer, the in-place editor and checkAndSetData all read that list, and
 * checkAndSetData also rewrites each item's checked flag to match the stored value. Rendering
 * reuses shared singleton components, while each in-place edit gets a new editor built over the
 * same item list. Most of the other interface methods return fixed answers or do nothing.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.inplace.InplaceCheckListComboBox;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitCheckListComboBox;
import com.vellelia.myerp.billform.intf.IUnitCommonCombobox;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.EditorCheckListComboBox;
import com.vellelia.myerp.billform.tool.RendererCheckListComboBox;
import com.vellelia.myerp.billform.tool.RendererComboBox;
import com.vellelia.myerp.billform.tool.RendererLabel;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public final class CheckListComboType implements IUnitCheckListComboBox, IUnitType {
  /**
   * The Swing int alignments are kept in step with the enum alignments by the enum setters, so
   * callers that read either form see the same alignment.
   */
  private int horizontalAlignment = SwingConstants.LEFT, verticalAlignment = SwingConstants.CENTER;
  private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
  private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;
  /**
   * Holds KeyLabelPair entries, which getItemCaption, getItemValue and the lookups cast to;
   * clearRef sets it to null.
   */
  private ComboListModel items = null;
  private boolean lite = true;
  private boolean sharedType = false;
  /**
   * Only stored and returned here; the code that fills the items decides when to set it.
   */
  private boolean dropItemsInited = false;

  public CheckListComboType() {
    this.items = new ComboListModel();
  }

  /**
   * Both branches configure a shared static instance, so every property used for one cell is set
   * again here on each call; a value left unset would carry over from the previous cell.
   */
  public final JComponent getRendererComponent(IUnitData unit, IRendererContext ctx, ISkin skin) {
    String content = unit.getCaption();
    JComponent result;
    if (ctx.isGridRenderer()) {
      // In a grid the cell shows only the caption text, painted opaque with the context's colours
      // and error marking.
      RendererLabel label = RendererLabel.INSTANCE_CELL;
      label.setBackground(ctx.getBackColor());
      label.setForeground(ctx.getForeColor());
      label.setFont(ctx.getFont());
      label.setText(content);
      label.setPaintOptions(ctx.hasError(), ctx.getErrorType());
      label.setOpaque(true);
      result = label;
    } else {
      RendererComboBox box = RendererComboBox.INSTANCE;
      box.setOpaque(true);
      Color bgColor = ctx.getBackColor();
      ctx.isEnable();
      Component editor = box.getEditor().getEditorComponent();
      // With no explicit background and a skin available, the skin's enabled or disabled text
      // colour is used, and the editor component gets the same colour so that the text area
      // matches the box.
      if (bgColor == null && skin != null) {
        if (ctx.isEnable()) {
          box.setBackground(skin.getTextBackground());
          editor.setBackground(skin.getTextBackground());
        } else {
          box.setBackground(skin.getTextDisableBackground());
          editor.setBackground(skin.getTextDisableBackground());
        }
      } else {
        box.setBackground(bgColor);
      }
      box.setForeground(ctx.getForeColor());
      box.setFont(ctx.getFont());
      // The caption, not the raw key list, is what the renderer box selects.
      box.selectItem(content);
      box.setHighlight(ctx.hasError(), ctx.getErrorType());
      result = box;
    }
    return result;
  }

  public final void setLite(boolean b) {
    this.lite = b;
  }

  public final boolean isLite() {
    return this.lite;
  }

  /**
   * Values are stored as strings, starting out with no data.
   */
  public final IUnitData newUnitData() {
    return new UnitDataString(null);
  }

  public final IInplaceComponent newInplaceEditor(String title, IUnitData data, IRendererContext ctx,
      IUnitListener l, JComponent container, IUnitFocusListener fl, boolean gridMode, boolean isPrintMode) {
    // The editor is built new for each edit, gets its items from this type's list, and is wrapped
    // in a ComboListModel2 over that same list; prepare runs last, after the model is in place.
    InplaceCheckListComboBox box = new InplaceCheckListComboBox();
    box.newInstance(title, container, ctx, fl, gridMode);
    ((EditorCheckListComboBox) box.toComponent()).setItemsFromList(this.items);
    ComboListModel raw = this.items;
    ComboListModel2 model = new ComboListModel2(raw);
    box.listModel = model;
    box.checkListComboBox.setModel(model);
    box.prepare(ctx, data, l, isPrintMode);
    return box;
  }

  /**
   * Returns whatever data.setData returns; when that is false, neither the caption nor the checked
   * flags change.
   */
  public final boolean checkAndSetData(IUnitListener l, Object newVal, String newText, IUnitData data,
      boolean triggerChange, JComponent comp, Object refData) {
    boolean result = data.setData(newVal);
    if (result) {
      String caption = null;
      // Clearing the value also clears the caption.
      if (newVal == null) {
        caption = null;
      } else {
        String raw = data.getData().toString();
        // Example: with items (A, Alpha) and (B, Beta), stored data "a;b" splits into "a" and "b".
        // Each matches a key ignoring case, so the caption becomes "Alpha;Beta".
        String[] codes = StringUtil.splitVB(raw, ";");
        String text = "";
        int index = 0;
        for (index = 0; index < codes.length; index++) {
          String code = codes[index];
          // A code is looked up through findKeyIndex, and a null element adds nothing to the
          // caption.
          KeyLabelPair p = (KeyLabelPair) this.items.getElementAt(findKeyIndex(this, code));
          if (p != null) {
            if (text.length() > 0) {
              text = text + ";" + p.getLabel();
            } else {
              text = p.getLabel();
            }
          }
        }
        caption = text;
      }
      data.setCaption(caption);
      // Synchronises each item's checked flag with the stored key list so that the list shows the
      // current selection.
      if (data.getData() != null) {
        markSelected(data.getData().toString());
      }
    }
    return result;
  }

  // Index of the item whose key matches ignoring case, or -1 if there is none.
  private static int findKeyIndex(CheckListComboType type, String key) {
    // Scans the items in order and returns the first case-insensitive key match.
    int size = type.items.getSize();
    for (int i = 0; i < size; i++) {
      if (((KeyLabelPair) type.items.getElementAt(i)).getKey().equalsIgnoreCase(key)) {
        return i;
      }
    }
    return -1;
  }

  public final void clearRef() {
    this.items = null;
  }

  public final int getTypeEnumValue() {
    return 20;
  }

  public final EControlType getControlType() {
    return EControlType.etCHECKLISTBOX;
  }

  public final boolean isDisableType() {
    return false;
  }

  public final void setHorizontalAlignment(int value) {
    this.horizontalAlignment = value;
  }

  public final int getHorizontalAlignment() {
    return this.horizontalAlignment;
  }

  public final void setVerticalAlignment(int value) {
    this.verticalAlignment = value;
  }

  public final int getVerticalAlignment() {
    return this.verticalAlignment;
  }

  /**
   * Setting the enum form also recomputes the Swing int form, so the two cannot drift apart.
   */
  @Override
  public final void setEnumHorizontalAlignment(EnumAlignment alignment) {
    this.enumHorizontalAlignment = alignment;
    this.horizontalAlignment = this.enumHorizontalAlignment.getSwingHorizontalAlignment();
  }

  @Override
  public final EnumAlignment getEnumHorizontalAlignment() {
    return this.enumHorizontalAlignment;
  }

  @Override
  public final void setEnumVerticalAlignment(EnumAlignment alignment) {
    this.enumVerticalAlignment = alignment;
    this.verticalAlignment = this.enumVerticalAlignment.getSwingVerticalAlignment();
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
  public final void setSharedType(boolean value) {
    this.sharedType = value;
  }

  /**
   * An item counts as selected when StringUtil.instr finds its key in the value with either ',' or
   * ';' as separator. A blank or null value unchecks every item.
   */
  private void markSelected(String value) {
    if (!StringUtil.isBlankOrNull(value)) {
      int dataCount = this.items.getSize();
      for (int index = 0; index < dataCount; index++) {
        KeyLabelPair pair = (KeyLabelPair) this.items.getElementAt(index);
        if (StringUtil.instr(value, pair.getKey(), ",") || StringUtil.instr(value, pair.getKey(), ";")) {
          pair.checked = true;
        } else {
          pair.checked = false;
        }
      }
    } else {
      int dataCount = this.items.getSize();
      for (int index = 0; index < dataCount; index++) {
        KeyLabelPair pair = (KeyLabelPair) this.items.getElementAt(index);
        pair.checked = false;
      }
    }
  }

  @Override
  public final boolean isOnceEditType() {
    return false;
  }

  @Override
  public final void setVerticalText(boolean b) {
  }

  @Override
  public final boolean isAutoDropDown() {
    return false;
  }

  @Override
  public final Color getDefaultBackColor() {
    return RendererCheckListComboBox.defaultBackground;
  }

  @Override
  public final Color getDefaultForeColor() {
    return RendererCheckListComboBox.defaultForeground;
  }

  @Override
  public final Font getDefaultFont() {
    return RendererCheckListComboBox.DEFAULT_FONT;
  }

  @Override
  public final boolean isFocusableType() {
    return true;
  }

  @Override
  public final void setInitCaption(String s, IUnitData unit, JComponent jc) {
  }

  /**
   * Entries added through this overload are still read back as KeyLabelPair by the accessors and
   * lookups.
   */
  public final void addItem(Object obj) {
    this.items.addElement(obj);
  }

  public final void addItem(String key, String label) {
    this.items.addElement(new KeyLabelPair(key, label));
  }

  public final String getItemCaption(int i) {
    return ((KeyLabelPair) this.items.getElementAt(i)).getLabel();
  }

  public final int getItemCount() {
    return this.items.getSize();
  }

  public final String getItemValue(int i) {
    return ((KeyLabelPair) this.items.getElementAt(i)).getKey();
  }

  public final boolean isDropItemsInited() {
    return this.dropItemsInited;
  }

  public final void removeAllItems() {
    this.items.clearItems();
  }

  public final void setDropItemsInited(boolean b) {
    this.dropItemsInited = b;
  }

  /**
   * Returns null because this type provides no heavy component.
   */
  public final IHostComponent newHeavyComponent(String title, IUnitData data, IUnitListener l, IUnitFocusListener fl,
      JComponent container) {
    return null;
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
  public final void setCaption(String s, IUnitData unit, JComponent jc) {
  }

  @Override
  public final void setUnderline(JComponent jc, boolean b) {
  }

  @Override
  public final boolean isWantRecall() {
    return false;
  }

  /**
   * Copies lite, both alignments and sharedType, but not the items or the dropItemsInited flag, so
   * the clone starts with an empty item list.
   */
  @Override
  public final IUnitType cloneType() {
    CheckListComboType unit = new CheckListComboType();
    unit.lite = this.lite;
    unit.horizontalAlignment = this.enumHorizontalAlignment.getSwingHorizontalAlignment();
    unit.verticalAlignment = this.enumVerticalAlignment.getSwingVerticalAlignment();
    unit.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
    unit.setEnumVerticalAlignment(this.enumVerticalAlignment);
    unit.sharedType = this.sharedType;
    return unit;
  }

  @Override
  public final boolean isSupportInnerLabel() {
    return true;
  }

  /**
   * forType chooses the combo-box style property list; otherwise the edit property list is
   * returned.
   */
  @Override
  public final ArrayList getControlProperties(boolean forDesign, boolean forType) {
    return forType ? EControlProperty.comboBoxStylePropertyList : EControlProperty.comboBoxEditPropertyList;
  }

  @Override
  public final ArrayList getControlFieldType() {
    return EControlFieldType.codeFieldTypes;
  }

  @Override
  public final String getDesignInitCaption() {
    return "多选下拉列表框";
  }

  @Override
  public final void flushSetting(JComponent jc, IRendererContext ctx, IUnitData unit) {
  }

  @Override
  public final void rebuild(IUnitData unit) {
  }

  @Override
  public final Color getPrefForeColor(IUnitData unit) {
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

  /**
   * Both null and the empty string count as no selection.
   */
  @Override
  public final boolean isEmptyData(Object data) {
    return data == null || "".equals(data);
  }

  @Override
  public final boolean isTooltipDisabled() {
    return false;
  }

  @Override
  public final void setFocusPolicy(int policy) {
  }

  @Override
  public final int getFitWidth(JComponent unit, String focusAdapter, boolean isDefaultDict) {
    return CommonFitWidth.getFitWidth(unit, focusAdapter, isDefaultDict);
  }

  @Override
  public final void rebuildData(IUnitData unit) {
  }

  @Override
  public final boolean isEditable() {
    return false;
  }

  @Override
  public final String getXType() {
    return "map_checklistcombobox";
  }

  @Override
  public final String getXTypeAlias() {
    return "checklistcombo";
  }

  /**
   * The lite form is only the escaped caption. The full form is a select element whose yigoid is
   * the control key, whose value attribute comes from viewer.getValue for that key, and which
   * holds one option per item.
   */
  @Override
  public final String toHTML(IBillViewer viewer, IBillFormControl unit, boolean litetype) throws Throwable {
    if (litetype)
      return escapeHtml(unit.getDataCaption());
    else {
      String query = unit.getKey();
      IUnitCommonCombobox combobox = this;
      int itemCount = getItemCount();
      StringBuilder buf = new StringBuilder();
      for (int i = 0; i < itemCount; i++) {
        // Item keys and captions are escaped because they are placed inside single-quoted
        // attributes and element text.
        buf.append("<option value='" + escapeHtml(combobox.getItemValue(i)) + "'>")
            .append(escapeHtml(combobox.getItemCaption(i))).append("</option>");
      }
      return "<div>"
          + ("<select yigoid='" + escapeHtml(query) + "' value='" + escapeHtml(viewer.getValue(query)) + "' >"
              + buf.toString() + "</select>")
          + "</div>";
    }
  }

  /**
   * String.valueOf turns null into the text "null". Example: a'b<c becomes a&#39;b&lt;c.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '&':
        sb.append("&amp;");
        break;
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '"':
        sb.append("&quot;");
        break;
      // Escaping the single quote matters here because toHTML quotes its attributes with single
      // quotes.
      case '\'':
        sb.append("&#39;");
        break;
      default:
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Returns null because this type provides no model-based editor.
   */
  @Override
  public final IInplaceComponent newModelInplaceEditor(String title, IUnitData data, IRendererContext ctx,
      IUnitListener l, JComponent container, IUnitFocusListener fl, boolean gridMode, boolean isPrintMode) {
    return null;
  }

  @Override
  public final void prepareEnv(IUnitListener l) {
  }

  @Override
  public final IHostComponent newModelComponent(String title, IUnitData data, IUnitListener l, IUnitFocusListener fl,
      JComponent container) {
    return null;
  }
}

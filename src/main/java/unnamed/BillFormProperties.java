/*
 * Reads and writes the form-designer properties of a bill form control, chosen by the int code of
 * an EControlProperty, against the metadata object the control is related to. Both public methods
 * branch first on that metadata's class (BillMetaField, BillMetaUIInnerLabel or BillMetaUIGrid),
 * then on the property code, and many codes also require a particular control type before they
 * touch the widget-specific ControlObj. The getter mostly returns strings or small holder objects
 * (alignment names, FilterSummary, DropValuePair2, GridIndex), and the setter converts those same
 * shapes back, with parseAlignment and toBillMetaUIFont as the inverses of the getter's alignment
 * and font handling. Besides storing into metadata, the setter pushes some changes onto the live
 * ControlUnit, the chart unit, the grid's columns or the designer's column loader. For metadata of
 * any other class, the getter returns null and the setter changes nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IUnitChart;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaDimension;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaUIButton;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUICheckListBox;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIDataRelation;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIHtmlPage;
import com.vellelia.myerp.billmeta.BillMetaUIHyperLink;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billmeta.BillMetaUILabel;
import com.vellelia.myerp.billmeta.BillMetaUIMaskTextBox;
import com.vellelia.myerp.billmeta.BillMetaUIModelDesignPane;
import com.vellelia.myerp.billmeta.BillMetaUIPicButton;
import com.vellelia.myerp.billmeta.BillMetaUIProgress;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.billmeta.BillMetaUITextButton;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTransDirection;
import com.vellelia.myerp.billmeta.EComboBoxConstants;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.billmeta.EDictionaryStyle;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.EnumVarType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Font;

import javax.swing.SwingConstants;

/**
 * Static helpers only, with no state of their own. The two public methods use matching value
 * shapes for many shared codes (an alignment name, a FilterSummary, a DropValuePair2, a
 * GridIndex), so a value read by one can be handed back to the other; changing the shape for a
 * code in one method means changing it in the other as well.
 */
public final class BillFormProperties {

    /**
     * 根据控件类型与属性代码，获得控件在表单内维护的属性；
     *
     * @param control  控件
     * @param property 属性代码
     * @return 属性值，未维护时为 null
     */
    public static Object getControlProperty(final IBillFormControl control, final EControlProperty property) {
        // Starts as null and stays null whenever the metadata class, the property code or the
        // control type matches no case below, so callers must treat null as "not maintained for
        // this control".
        Object value = null;
        // Field-backed controls: metaField holds the settings common to all fields, while
        // metaField.ControlObj holds the settings of the concrete widget kind, which is why many
        // cases below cast ControlObj only after checking the control type.
        if (control.getRelationMetaField() instanceof BillMetaField) {
            BillMetaField metaField = (BillMetaField) control.getRelationMetaField();
            // The control type is consulted only by cases that depend on the widget kind; cases
            // that read metaField directly answer for any control type.
            IUnitType type = control.getType();
            // Dispatches on the raw int code of the property; the same code is handled again, with
            // a different source field, in the inner-label and grid branches further down.
            switch (property.get()) {
                case 34:
                    value = metaField.getKey();
                    break;
                case 35:
                    value = metaField.Caption;
                    break;
                case 803:
                    value = metaField.Tag;
                    break;
                case 706:
                    value = metaField.TabIndex;
                    break;
                case 52:
                    value = metaField.CanPaste;
                    break;

                // Reads the advanced-search condition from the shared UI-common block and turns it
                // into a string; a field without that block yields null rather than an empty
                // string.
                case 31:
                    if (metaField.getUICommon() != null) {
                        value = VariantConvertor.toString(metaField.getUICommon().AdvancedSearchWhen);
                    }
                    break;
                // These two conditions are read through the field's accessor methods, whereas the
                // setter writes them into the UI-common block and only when that block exists.
                case 36:
                    value = metaField.getEnabledWhen();
                    break;
                case 37:
                    value = metaField.getVisibleWhen();
                    break;
                case 112:
                    value = metaField.DynamicToolTipText;
                    break;
                case 84:
                    value = metaField.UseUserCfg;
                    break;
                case 85:
                    value = metaField.DefaultToolTipText;
                    break;

                // Returns the java.awt.Font held by the field's BillMetaUIFont, or null when the
                // field has no UI font; the setter replaces the wrapper with a new one built from
                // the Font it receives.
                case 38:
                    if (metaField.getUIFont() != null) {
                        value = metaField.getUIFont().getFont();
                    }
                    break;
                // Colours are returned as the stored text, which may be a formula; only the setter
                // decides whether that text can be applied to the control as a real colour.
                case 39:
                    if (metaField.getUICommon() != null) {
                        value = metaField.getUICommon().backGround;
                    }
                    break;
                case 40:
                    if (metaField.getUICommon() != null) {
                        value = metaField.getUICommon().color;
                    }
                    break;

                case 56:
                    value = metaField.CheckRule;
                    break;
                case 108:
                    value = metaField.CheckRuleType;
                    break;
                // The fixed default value and the default formula are exclusive, and
                // HasDefaultValue picks which one is reported. Example: after the setter stores a
                // fixed default of "5", this case returns "5" and the formula case returns "";
                // with HasDefaultValue false this case returns "".
                case 41:
                    if (metaField.HasDefaultValue) {
                        value = VariantConvertor.toString(metaField.DefaultValue);
                    } else {
                        value = "";
                    }
                    break;
                // Mirror of the fixed default: the formula is reported only while no fixed default
                // is set, otherwise "" is returned so the two are never shown at the same time.
                case 42:
                    if (!metaField.HasDefaultValue) {
                        value = metaField.DefaultFormulaValue;
                    } else {
                        value = "";
                    }
                    break;
                // The field type is returned as its toString text, which the setter turns back
                // into an EBillFieldType with EBillFieldType.parse; a field with no type yields
                // null.
                case 43:
                    if (metaField.FieldType != null) {
                        value = metaField.FieldType.toString();
                    }
                    break;
                // The trigger array is turned into text by BillHelper so it can be edited as a
                // string; the setter hands that text back to metaField.setTriggers.
                case 57:
                    value = VariantConvertor.toString(BillHelper.GetTBillFieldtriggerArrayStr(metaField.Triggers));
                    break;
                case 55:
                    value = metaField.KeyEnter;
                    break;
                case 58:
                    value = metaField.dblClick;
                    break;

                // Vertical alignment is mapped to its Swing vertical constant and then named by
                // toAlignmentName, so the editor sees a name such as "TOP" or "" for a constant
                // that method does not name; no widget settings or no alignment leaves null.
                case 44:
                    EnumAlignment vAlignment;
                    if (metaField.ControlObj != null && (vAlignment = metaField.ControlObj.getVAlignment()) != null) {
                        value = toAlignmentName(vAlignment.getSwingVerticalAlignment());
                    }
                    break;
                // Same conversion for horizontal alignment, using the Swing horizontal constant of
                // the stored EnumAlignment.
                case 45:
                    EnumAlignment hAlignment;
                    if (metaField.ControlObj != null && (hAlignment = metaField.ControlObj.getHAlignment()) != null) {
                        value = toAlignmentName(hAlignment.getSwingHorizontalAlignment());
                    }
                    break;

                case 25:
                    value = metaField.getItemKey();
                    break;
                // The item match mask is reported only for single and multi dictionaries; every
                // other control type yields null even if the field carries a mask.
                case 51:
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        value = metaField.getItemMatchMask().toString();
                    }
                    break;
                // Dictionary owner data lives on three different widget classes, so the inner
                // switch picks the cast by control type: text and numeric text boxes share
                // BillMetaUITextBox, and single and multi dictionaries share BillMetaUIDictionary.
                // Other types leave null.
                case 28:
                    switch (type.getControlType().get()) {
                        case EControlType.etConstTEXTBOX:
                        case EControlType.etConstNUMTEXTBOX:
                            value = ((BillMetaUITextBox) metaField.ControlObj).DictOwnerData;
                            break;
                        case EControlType.etConstTEXTBTN:
                            value = ((BillMetaUITextButton) metaField.ControlObj).DictOwnerData;
                            break;
                        case EControlType.etConstDICTIONARY:
                        case EControlType.etConstMULTIDICTIONARY:
                            value = ((BillMetaUIDictionary) metaField.ControlObj).DictOwnerData;
                            break;
                    }
                    break;
                // Packs the stored value and caption lists of a combo box or check-list box into a
                // DropValuePair2, the same holder the setter unpacks again.
                case 16:
                    if (type.getControlType() == EControlType.etCOMBOBOX) {
                        value = new DropValuePair2(((BillMetaUIComboBox) metaField.ControlObj).Value, ((BillMetaUIComboBox) metaField.ControlObj).Caption);
                    } else if (type.getControlType() == EControlType.etCHECKLISTBOX) {
                        value = new DropValuePair2(((BillMetaUICheckListBox) metaField.ControlObj).Value, ((BillMetaUICheckListBox) metaField.ControlObj).Caption);
                    }
                    break;
                // The upper-case flag exists only on plain text boxes and text buttons and is
                // returned as text; numeric text boxes fall through the inner switch and yield
                // null.
                case 1:
                    switch (type.getControlType().get()) {
                        case EControlType.etConstTEXTBOX:
                            value = VariantConvertor.toString(((BillMetaUITextBox) metaField.ControlObj).UpperCase);
                            break;
                        case EControlType.etConstTEXTBTN:
                            value = VariantConvertor.toString(((BillMetaUITextButton) metaField.ControlObj).UpperCase);
                            break;
                    }
                    break;
                // Invalid characters are read from the same two widget classes as the upper-case
                // flag, by the same control-type switch.
                case 2:
                    switch (type.getControlType().get()) {
                        case EControlType.etConstTEXTBOX:
                            value = VariantConvertor.toString(((BillMetaUITextBox) metaField.ControlObj).InvalidChars);
                            break;
                        case EControlType.etConstTEXTBTN:
                            value = VariantConvertor.toString(((BillMetaUITextButton) metaField.ControlObj).InvalidChars);
                            break;
                    }
                    break;
                // Maximum width and height are reported only for picture buttons, as the stored
                // ints without conversion to text.
                case 708:
                    if (type.getControlType() == EControlType.etPICTUREBUTTON) {
                        value = ((BillMetaUIPicButton) metaField.ControlObj).MaxWidth;
                    }
                    break;
                case 709:
                    if (type.getControlType() == EControlType.etPICTUREBUTTON) {
                        value = ((BillMetaUIPicButton) metaField.ControlObj).MaxHeight;
                    }
                    break;
                // These dictionary flags are reported only for single dictionaries and are
                // converted to text.
                case 29:
                    if (type.getControlType() == EControlType.etDICTIONARY) {
                        value = VariantConvertor.toString(((BillMetaUIDictionary) metaField.ControlObj).DictSeekConfirm);
                    }
                    break;
                case 32:
                    if (type.getControlType() == EControlType.etDICTIONARY) {
                        value = VariantConvertor.toString(((BillMetaUIDictionary) metaField.ControlObj).ThreeState);
                    }
                    break;
                // The field's filters are wrapped in a FilterSummary for any control type,
                // although the setter stores filters back only for dictionary controls.
                case 30:
                    value = new FilterSummary(metaField.Filters);
                    break;
                // The null-allowed flag is reported for both single and multi dictionaries.
                case 27:
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        value = VariantConvertor.toString(((BillMetaUIDictionary) metaField.ControlObj).NullAllowed);
                    }
                    break;
                case 47:
                    if (type.getControlType() == EControlType.etDICTIONARY) {
                        value = VariantConvertor.toString(((BillMetaUIDictionary) metaField.ControlObj).AlwaysResetFilter);
                    }
                    break;
                case 33:
                    if (type.getControlType() == EControlType.etHTMLPAGE) {
                        value = ((BillMetaUIHtmlPage) metaField.ControlObj).URL;
                    }
                    break;
                // The password, multi-line and trim flags are reported only for plain text boxes,
                // not numeric text boxes, though both share BillMetaUITextBox.
                case 3:
                    if (type.getControlType() == EControlType.etTEXTBOX) {
                        value = VariantConvertor.toString(((BillMetaUITextBox) metaField.ControlObj).isPassword);
                    }
                    break;
                case 0:
                    if (type.getControlType() == EControlType.etTEXTBOX) {
                        value = VariantConvertor.toString(((BillMetaUITextBox) metaField.ControlObj).MultiLine);
                    }
                    break;
                case 46:
                    if (type.getControlType() == EControlType.etTEXTBOX) {
                        value = VariantConvertor.toString(((BillMetaUITextBox) metaField.ControlObj).IsTrim);
                    }
                    break;
                case 22:
                    if (type.getControlType() == EControlType.etPICTUREBUTTON) {
                        value = VariantConvertor.toString(((BillMetaUIPicButton) metaField.ControlObj).Stretch);
                    }
                    break;
                // The text shown for zero belongs to numeric text boxes only.
                case 7:
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        value = ((BillMetaUITextBox) metaField.ControlObj).ZeroShowString;
                    }
                    break;
                // The alignment of a zero value is named through its Swing horizontal constant; a
                // numeric box with no zero alignment yields null.
                case 50:
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        EnumAlignment alignment;
                        if ((alignment = ((BillMetaUITextBox) metaField.ControlObj).ZeroAlignment) != null) {
                            value = toAlignmentName(alignment.getSwingHorizontalAlignment());
                        }
                    }
                    break;
                // The click trigger is stored on three widget classes, so the cast is picked by
                // control type; other types yield null.
                case 18:
                    switch (type.getControlType().get()) {
                        case EControlType.etConstBUTTON:
                            value = ((BillMetaUIButton) metaField.ControlObj).ButtonClickTrg;
                            break;
                        case EControlType.etConstHYPERLINK:
                            value = ((BillMetaUIHyperLink) metaField.ControlObj).ButtonClickTrg;
                            break;
                        case EControlType.etConstTEXTBTN:
                            value = ((BillMetaUITextButton) metaField.ControlObj).ButtonClickTrg;
                            break;
                    }
                    break;
                // For a text button the editable flag is taken here and kept, because the next
                // case assigns only for plain buttons; for a plain button this code falls through
                // and returns the back image instead, and other types yield null.
                case 113:
                    switch (type.getControlType().get()) {
                        case EControlType.etConstTEXTBTN:
                            value = ((BillMetaUITextButton) metaField.ControlObj).TextEditable;
                            break;
                    }
                    // falls through to the back image check
                case 602:
                    // The back image belongs to plain buttons only, whether this case is reached
                    // directly or through the fall-through above.
                    if (type.getControlType() == EControlType.etBUTTON) {
                        value = ((BillMetaUIButton) metaField.ControlObj).BackImage;
                    }
                    break;
                // The combo box style enum is returned as text; the setter turns it back with
                // EComboBoxConstants.parse.
                case 14:
                    if (type.getControlType() == EControlType.etCOMBOBOX) {
                        value = ((BillMetaUIComboBox) metaField.ControlObj).Style.toString();
                    }
                    break;
                // Combo boxes and check-list boxes each keep their own init formula, so the cast
                // depends on which one the control is.
                case 15:
                    if (type.getControlType() == EControlType.etCOMBOBOX) {
                        value = ((BillMetaUIComboBox) metaField.ControlObj).InitFormula;
                    } else if (type.getControlType() == EControlType.etCHECKLISTBOX) {
                        value = ((BillMetaUICheckListBox) metaField.ControlObj).InitFormula;
                    }
                    break;
                // The true value is returned as stored, so its Java type depends on the value type
                // in force when the setter wrote it, for example a Boolean or an Integer.
                case 19:
                    if (type.getControlType() == EControlType.etCHECKBOX || type.getControlType() == EControlType.etRADIO) {
                        value = ((BillMetaUICheckBox) metaField.ControlObj).TrueValue;
                    }
                    break;
                case 20:
                    if (type.getControlType() == EControlType.etCHECKBOX || type.getControlType() == EControlType.etRADIO) {
                        value = ((BillMetaUICheckBox) metaField.ControlObj).FalseValue;
                    }
                    break;
                // The value type of a check box or radio button is returned as its toString text,
                // which the setter parses with EnumVarType.parse.
                case 21:
                    if (type.getControlType() == EControlType.etCHECKBOX || type.getControlType() == EControlType.etRADIO) {
                        EnumVarType vt;
                        if ((vt = ((BillMetaUICheckBox) metaField.ControlObj).ValueType) != null) {
                            value = vt.toString();
                        }
                    }
                    break;
                // The mask is read whenever the widget settings are a BillMetaUIMaskTextBox,
                // checked with instanceof instead of the control type.
                case 111:
                    if (metaField.ControlObj instanceof BillMetaUIMaskTextBox) {
                        value = ((BillMetaUIMaskTextBox) metaField.ControlObj).Mask;
                    }
                    break;
                // LabelStyle 1 is reported as "分隔线" and any other style as "普通标签"; the setter maps
                // the text back, with only "分隔线" giving 1.
                case 13:
                    if (type.getControlType() == EControlType.etLABEL) {
                        value = ((BillMetaUILabel) metaField.ControlObj).LabelStyle == 1 ? "分隔线" : "普通标签";
                    }
                    break;
                // Concatenation with "" turns the primitive setting into text, for example true
                // becomes "true".
                case 9:
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        value = "" + metaField.NumberSepShow;
                    }
                    break;
                case 5:
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        value = "" + metaField.DecPrecision;
                    }
                    break;
                // Same text conversion for the decimal scale: a scale of 2 is returned as "2", and
                // the setter reads it back with VariantConvertor.toInt.
                case 6:
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        value = "" + metaField.DecScale;
                    }
                    break;
                case 10:
                    // The date-time format is reported for date-time controls only, as the stored
                    // text.
                    if (type.getControlType() == EControlType.etDATETIME) {
                        value = ((BillMetaUIDateTime) metaField.ControlObj).DateTimeFormat;
                    }
                    break;
                case 12:
                    if (type.getControlType() == EControlType.etDATETIME) {
                        value = VariantConvertor.toString(((BillMetaUIDateTime) metaField.ControlObj).DateTimeIsNull);
                    }
                    break;
                // The radio group key applies to radio buttons only, even though check boxes share
                // the BillMetaUICheckBox class.
                case 23:
                    if (type.getControlType() == EControlType.etRADIO) {
                        value = ((BillMetaUICheckBox) metaField.ControlObj).RadioGroupKey;
                    }
                    break;
                case 8:
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        value = "" + metaField.cutZero;
                    }
                    break;
                // The DB location is returned as text for any control type, for example 0 becomes
                // "0"; the setter turns it back with VariantConvertor.toInt.
                case 53:
                    value = "" + metaField.getDBLocation();
                    break;
                case 54:
                    value = metaField.getDBColumnName();
                    break;
                case 59:
                    value = metaField.getExpandSource();
                    break;
                // These field-level flags and the character length are converted to text for any
                // control type.
                case 72:
                    value = VariantConvertor.toString(metaField.IsViewField);
                    break;
                case 71:
                    value = VariantConvertor.toString(metaField.IsQueryField);
                    break;
                case 73:
                    value = VariantConvertor.toString(metaField.CharLen);
                    break;
                // The rounding mode is reported only for numeric text boxes, as the stored value
                // without conversion.
                case 96:
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        value = metaField.RoundingMode;
                    }
                    break;
                case 75:
                    // Progress limits are converted to text and reported only for progress
                    // controls; the setter accepts them back only when the text is numeric.
                    if (type.getControlType() == EControlType.etPROGRESS) {
                        value = VariantConvertor.toString(((BillMetaUIProgress) metaField.ControlObj).MaxPostion);
                    }
                    break;
                case 74:
                    if (type.getControlType() == EControlType.etPROGRESS) {
                        value = VariantConvertor.toString(((BillMetaUIProgress) metaField.ControlObj).MinPostion);
                    }
                    break;
                case 79:
                    value = VariantConvertor.toString(metaField.ExtraTriggers);
                    break;
                case 80:
                    // The default condition operator is returned as its toString text, which the
                    // setter parses with EConditionOperator.parse; no operator leaves null.
                    if (metaField.CondDefaultSign != null) {
                        value = metaField.CondDefaultSign.toString();
                    }
                    break;
                case 81:
                    // Root, folder and leaf permissions are reported for both dictionary kinds, as
                    // the stored values.
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        value = ((BillMetaUIDictionary) metaField.ControlObj).AllowRoot;
                    }
                    break;
                case 82:
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        value = ((BillMetaUIDictionary) metaField.ControlObj).AllowFolder;
                    }
                    break;
                case 83:
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        value = ((BillMetaUIDictionary) metaField.ControlObj).AllowLeaf;
                    }
                    break;
                case 97:
                    // Returned as stored, without conversion to text, unlike most other flags in
                    // this branch.
                    value = metaField.isSingleCond;
                    break;
                case 92:
                    // The filters version is read only when the field has filters, for any control
                    // type.
                    if (metaField.Filters != null) {
                        value = metaField.Filters.FiltersVer;
                    }
                    break;
                case 109:
                    value = metaField.Notes;
                    break;
                case 1042:
                    value = metaField.GlobalFormula;
                    break;
                case 802:
                    // There is no control-type check here, so this code must only be asked of
                    // controls whose ControlObj is a BillMetaUIDictionary; any other widget class
                    // makes the cast throw ClassCastException.
                    value = ((BillMetaUIDictionary) metaField.ControlObj).EnableDictAutoMatch;
                    break;
                case 114:
                    // The dictionary style enum is returned as text for single dictionaries only;
                    // the setter parses it with EDictionaryStyle.parse.
                    if (type.getControlType() == EControlType.etDICTIONARY) {
                        value = ((BillMetaUIDictionary) metaField.ControlObj).DictStyle.toString();
                    }
                    break;
                case 701:
                    // The chart cases cast ControlObj to BillMetaUIChart without checking the
                    // control type, so they must only be asked of chart controls.
                    value = ((BillMetaUIChart) metaField.ControlObj).Title;
                    break;
                case 702:
                    value = ((BillMetaUIChart) metaField.ControlObj).SeriesLabel;
                    break;
                case 703:
                    value = ((BillMetaUIChart) metaField.ControlObj).CategoryLabel;
                    break;
                case 704:
                    value = ((BillMetaUIChart) metaField.ControlObj).ChartType;
                    break;
                case 705:
                    // Copies the chart's source settings into a fresh GridIndex holder under
                    // different names: useCoulmnExpand becomes flagged, expandCoulmn becomes
                    // description and expandGroupCoulmn becomes label; the setter copies the same
                    // eight fields back.
                    BillMetaUIChart billMetaUIChart = (BillMetaUIChart) metaField.ControlObj;
                    GridIndex gridIndex = new GridIndex();
                    gridIndex.gridIndex = billMetaUIChart.GridIndex;
                    gridIndex.seriesInRow = billMetaUIChart.SeriesInRow;
                    gridIndex.series = billMetaUIChart.Series;
                    gridIndex.category = billMetaUIChart.Category;
                    gridIndex.rowType = billMetaUIChart.SourceRowType;
                    gridIndex.flagged = billMetaUIChart.useCoulmnExpand;
                    gridIndex.description = billMetaUIChart.expandCoulmn;
                    gridIndex.label = billMetaUIChart.expandGroupCoulmn;
                    value = gridIndex;
                    break;

                //界面设计模型属性
                case 807:
                    // The model design pane cases cast ControlObj without a type check, so they
                    // are only valid for controls whose widget settings are a
                    // BillMetaUIModelDesignPane.
                    value = ((BillMetaUIModelDesignPane) metaField.ControlObj).DiagramSelected;
                    break;
                case 805:
                    value = ((BillMetaUIModelDesignPane) metaField.ControlObj).NodeSelChanged;
                    break;
                case 806:
                    value = ((BillMetaUIModelDesignPane) metaField.ControlObj).TransitionSelChanged;
                    break;
                case 808:
                    // Cast to BillMetaUIComboBox without a type check, so this code is only valid
                    // for combo box controls.
                    value = ((BillMetaUIComboBox) metaField.ControlObj).AlwaysCalcDropItems;
                    break;
                case 809:
                    // Cast to BillMetaUIDataRelation without a type check, so this code is only
                    // valid for data relation controls.
                    value = ((BillMetaUIDataRelation) metaField.ControlObj).RelationKey;
                    break;
                // Any code not listed leaves value null for a field-backed control.
                default:
                    break;
            }
        } else if (control.getRelationMetaField() instanceof BillMetaUIInnerLabel) {
            // Inner labels carry only background, foreground, font and alignment; any other code
            // reaches the default and yields null.
            BillMetaUIInnerLabel metaField = (BillMetaUIInnerLabel) control.getRelationMetaField();
            switch (property.get()) {
                case 39:
                    value = metaField.background;
                    break;
                case 40:
                    value = metaField.color;
                    break;
                case 38:
                    // The label's UIFont is read without a null check, so a label reaching this
                    // case needs a font wrapper.
                    value = metaField.UIFont.getFont();
                    break;
                case 44:
                    EnumAlignment valignment;
                    // Same alignment naming as the field branch, but read from the label's own
                    // valignment and alignment fields.
                    if ((valignment = metaField.valignment) != null) {
                        value = toAlignmentName(valignment.getSwingVerticalAlignment());
                    }
                    break;
                case 45:
                    EnumAlignment alignment;
                    if ((alignment = metaField.alignment) != null) {
                        value = toAlignmentName(alignment.getSwingHorizontalAlignment());
                    }
                    break;
                default:
                    break;
            }
        } else if (control.getRelationMetaField() instanceof BillMetaUIGrid) {
            // Grid settings live directly on BillMetaUIGrid; codes shared with the field branch,
            // such as the key, tab index, triggers and DB location, read grid fields here.
            BillMetaUIGrid metaUIGrid = (BillMetaUIGrid) control.getRelationMetaField();
            switch (property.get()) {
                case 34:
                    // The grid key is reported here, but the setter ignores writes of this code
                    // for grids.
                    value = metaUIGrid.Key;
                    break;
                case 804:
                    value = metaUIGrid.GridKey;
                    break;
                case 706:
                    value = metaUIGrid.TabIndex;
                    break;
                case 36:
                    value = metaUIGrid.EnabledWhen;
                    break;
                case 37:
                    value = metaUIGrid.VisibleWhen;
                    break;
                case 100:
                    value = metaUIGrid.GridDBSource;
                    break;
                case 56:
                    // Check rules and triggers are read through the grid's own accessors; triggers
                    // are turned into editable text the same way as for fields.
                    value = metaUIGrid.getCheckRules();
                    break;
                case 57:
                    value = VariantConvertor.toString(BillHelper.GetTBillFieldtriggerArrayStr(metaUIGrid.GetTriggers()));
                    break;
                case 61:
                    value = metaUIGrid.Filter;
                    break;
                case 62:
                    value = metaUIGrid.OrderBy;
                    break;
                case 63:
                    value = metaUIGrid.EventExpand;
                    break;
                case 64:
                    value = metaUIGrid.EventClick;
                    break;
                case 115:
                    value = metaUIGrid.EventCellClick;
                    break;
                case 65:
                    value = VariantConvertor.toString(metaUIGrid.ReverseShiftSelect);
                    break;
                case 60:
                    // The detail direction is returned as text or null; the setter turns blank
                    // text back into null.
                    if (metaUIGrid.DtlDirection != null) {
                        value = metaUIGrid.DtlDirection.toString();
                    }
                    break;
                case 66:
                    // The multi-page flag and row count are converted to text, and the setter
                    // turns them back with toBoolean and toInt.
                    value = VariantConvertor.toString(metaUIGrid.isMultiPages());
                    break;
                case 67:
                    value = VariantConvertor.toString(metaUIGrid.getShowRowCount());
                    break;
                case 68:
                    value = metaUIGrid.PageLoad;
                    break;
                case 69:
                    value = metaUIGrid.FormulaColKeys;
                    break;
                case 70:
                    value = VariantConvertor.toString(metaUIGrid.DynamicLoad);
                    break;
                case 88:
                    // The select model number is returned as text, for example 1 becomes "1", and
                    // read back by the setter with VariantConvertor.toInt.
                    value = VariantConvertor.toString(metaUIGrid.SelectModel);

                    break;
                case 89:
                    value = VariantConvertor.toString(metaUIGrid.EnableSwapColumn);
                    break;
                case 90:
                    value = VariantConvertor.toString(metaUIGrid.EnableHideColumn);
                    break;
                case 94:
                    value = metaUIGrid.CheckChangEvent;

                    break;
                case 77:
                    // Locked column and row counts are returned as text, for example 2 becomes
                    // "2", and parsed back by the setter with VariantConvertor.toInt.
                    value = "" + metaUIGrid.LockColumnCount;

                    break;
                case 78:
                    value = "" + metaUIGrid.LockRowCount;


                    break;
                case 86:
                    value = VariantConvertor.toString(metaUIGrid.UseAltBackColor);
                    break;
                case 87:
                    value = metaUIGrid.FreezeKeys;
                    break;
                case 1002:
                    value = VariantConvertor.toString(metaUIGrid.allowAddNewRow);
                    break;
                case 91:
                    value = metaUIGrid.SortColumns;
                    break;
                case 58:
                    value = metaUIGrid.EventDBlClick;
                    break;
                case 95:
                    value = metaUIGrid.DefaultRowHeight;
                    break;
                case 53:
                    // The grid's table index is returned as text; writing this code back also
                    // moves the grid's columns to the new index.
                    value = "" + metaUIGrid.TableIndex;
                    break;
                case 707:
                    value = metaUIGrid.CondGroup;
                    break;
                case 98:
                    // The dimension is reported by its caption; a grid without a dimension yields
                    // null, and the setter creates one on first write.
                    if (metaUIGrid.dimension != null) {
                        value = metaUIGrid.dimension.toCaption();
                    }
                    break;
                case 93:
                    value = metaUIGrid.TreeHasCheck;

                    break;
                default:
                    // Unlisted grid codes return null, the same result as the initial value.
                    value = null;
                    break;
            }
        }
        // Single exit point for all three branches, so value is whatever the matching case
        // assigned, or null.
        return value;
    }

    /**
     * 设置控件在表单内维护的某个属性为设定值
     *
     * @param control  控件
     * @param property 控件属性
     * @param value    设定值
     */
    public static void setControlProperty(final IBillFormControl control, final EControlProperty property,
                                          final Object value) {
        // Same three-way split on the metadata class as the getter; metadata of any other class is
        // left untouched.
        if (control.getRelationMetaField() instanceof BillMetaField) {
            BillMetaField metaField = (BillMetaField) control.getRelationMetaField();
            // Visual changes are pushed onto the control itself, so in this branch and the
            // inner-label branch the control must be a ControlUnit, otherwise the cast throws
            // ClassCastException.
            ControlUnit ctrlUnit = (ControlUnit) control;
            IUnitType type = control.getType();
            switch (property.get()) {
                case 34:
                    // A null key is ignored entirely; otherwise metadata and control key are
                    // changed together so they stay in step.
                    if (value != null) {
                        String str = value.toString();
                        metaField.Key = str;
                        ctrlUnit.setKey(str);
                        IBillFormControl innerCtrl = ctrlUnit.getBuddyControl();
                        if (innerCtrl != null) {
                            // A buddy control gets a key derived from the new one, for example the
                            // key "Amount" gives the buddy "Amount_InnerLabel".
                            innerCtrl.setKey(str + "_InnerLabel");
                        }
                    }
                    break;
                case 35:
                    // A null caption is ignored; otherwise field, control and inner label (when
                    // present) all receive the same text.
                    if (value != null) {
                        String caption = value.toString();
                        metaField.Caption = caption;
                        ctrlUnit.setCaption(caption);
                        if (ctrlUnit.hasInnerLabel()) {
                            ctrlUnit.getInnerLabel().setCaption(caption);
                        }
                    }
                    break;
                case 803:
                    // Tag, tab index and paste permission are converted from the editor value and
                    // stored with no effect on the live control.
                    metaField.Tag = VariantConvertor.toString(value);
                    break;
                case 706:
                    metaField.TabIndex = VariantConvertor.toInt(value);
                    break;
                case 52:
                    metaField.CanPaste = VariantConvertor.toBoolean(value);
                    break;

                case 31:
                    // Conditions are stored in the UI-common block only when it exists; for a
                    // field without that block the write is dropped and the method returns
                    // normally.
                    if (metaField.getUICommon() != null) {
                        metaField.getUICommon().AdvancedSearchWhen = VariantConvertor.toString(value);
                    }
                    break;
                case 36:
                    // Same rule for the enabled and visible conditions: without a UI-common block
                    // nothing is stored.
                    if (metaField.getUICommon() != null) {
                        metaField.getUICommon().EnabledWhen = VariantConvertor.toString(value);
                    }
                    break;
                case 37:
                    if (metaField.getUICommon() != null) {
                        metaField.getUICommon().VisibleWhen = VariantConvertor.toString(value);
                    }
                    break;
                case 84:
                    // Tooltip settings and the user-configuration flag are stored on the field
                    // only, with no effect on the live control.
                    metaField.UseUserCfg = VariantConvertor.toBoolean(value);
                    break;
                case 112:
                    metaField.DynamicToolTipText = VariantConvertor.toString(value);
                    break;
                case 85:
                    metaField.DefaultToolTipText = VariantConvertor.toString(value);
                    break;

                case 38:
                    // A non-null Font is wrapped into a new BillMetaUIFont on the widget settings;
                    // a null value leaves the stored font as it was.
                    if (value != null) {
                        metaField.ControlObj.setUIFont(BillFormProperties.toBillMetaUIFont((Font) value));
                    }
                    // The live control receives the value even when it is null; the value must be
                    // a Font or null, otherwise the cast throws ClassCastException.
                    ctrlUnit.setFont((Font) value);
                    break;
                case 39:
                    // Stores the background text in the UI-common block when present; because of
                    // the String casts below, the value must be a String or null.
                    if (metaField.getUICommon() != null) {
                        metaField.getUICommon().backGround = VariantConvertor.toString(value);
                    }
                    // Formula text or blank text is kept in metadata but is not a fixed colour, so
                    // the control's background is reset with null; only other text is parsed into
                    // a colour by PropertyTools.stringToColor.
                    if (BillNormal.IsFormula((String) value) || StringUtil.isBlankOrStrNull((String) value)) {    //判定是否为公式，是就不设置属性
                        ctrlUnit.setBackColor(null);
                    } else {
                        ctrlUnit.setBackColor(PropertyTools.stringToColor((String) value));
                    }
                    break;
                case 40:
                    // Same handling for the foreground colour: stored as text, applied to the
                    // control only when it is neither a formula nor blank.
                    if (metaField.getUICommon() != null) {
                        metaField.getUICommon().color = VariantConvertor.toString(value);
                    }
                    if (BillNormal.IsFormula((String) value) || StringUtil.isBlankOrStrNull((String) value)) {   //判定是否为公式，是就不设置属性
                        ctrlUnit.setForeColor(null);
                    } else {
                        ctrlUnit.setForeColor(PropertyTools.stringToColor((String) value));
                    }
                    break;
                case 44:
                    // The parsed alignment is stored on the widget settings even when it is null,
                    // which happens for text parseAlignment does not know, for example "middle".
                    metaField.ControlObj.setVAlignment(BillFormProperties.parseAlignment(VariantConvertor.toString(value)));
                    // Parsed a second time through a String cast, so the value must be a String or
                    // null.
                    EnumAlignment valign = BillFormProperties.parseAlignment((String) value);
                    // The live control never receives null: unknown text falls back to
                    // eaLEFTORTOP, so "middle" stores null in metadata while the control shows top
                    // alignment, and "Center" gives eaCENTER in both.
                    ctrlUnit.setEnumVerticalAlignment(valign == null ? EnumAlignment.eaLEFTORTOP : valign);
                    break;
                case 45:
                    // Same rule for horizontal alignment: null may be stored, and the control
                    // falls back to eaLEFTORTOP.
                    metaField.ControlObj.setHAlignment(BillFormProperties.parseAlignment(VariantConvertor.toString(value)));
                    EnumAlignment halign = BillFormProperties.parseAlignment((String) value);
                    ctrlUnit.setEnumHorizontalAlignment(halign == null ? EnumAlignment.eaLEFTORTOP : halign);
                    break;
                case 56:
                    // The check rule text and its type number are stored separately; the type is
                    // converted with VariantConvertor.toInt.
                    metaField.CheckRule = VariantConvertor.toString(value);
                    break;
                case 108:
                    metaField.CheckRuleType = VariantConvertor.toInt(value);
                    break;
                case 41:
                    // A non-blank fixed default turns HasDefaultValue on and clears the formula,
                    // so the two never coexist; a blank value turns the flag off and leaves any
                    // formula as it was.
                    if (StringUtil.isBlankOrNull(value)) {
                        metaField.HasDefaultValue = false;
                    } else {
                        metaField.HasDefaultValue = true;
                        metaField.DefaultFormulaValue = "";
                    }
                    // DefaultValue is overwritten in both branches with the value itself, so the
                    // value must be a String or null.
                    metaField.DefaultValue = (String) value;
                    break;
                case 42:
                    // The formula is always stored, but only a non-blank formula clears the fixed
                    // default and its flag; storing "" therefore leaves an existing fixed default
                    // such as "5" in place.
                    metaField.DefaultFormulaValue = (String) value;
                    if (!StringUtil.isBlankOrNull(value)) {
                        metaField.HasDefaultValue = false;
                        metaField.DefaultValue = "";
                    }
                    break;
                case 43:
                    // A value that StringUtil.isBlankOrStrNull accepts ends the whole method at
                    // once, leaving the field type and everything that depends on it unchanged.
                    if (StringUtil.isBlankOrStrNull((String) value)) {
                        return;
                    }
                    metaField.FieldType = (EBillFieldType.parse((String) value));
                    // Reaches into the active perspective's design pane, whose design panel must
                    // be a FormDesignerPanel or the cast throws ClassCastException.
                    FormDesignerPanel formDesigner = (FormDesignerPanel) (PerspectiveManager.instance.getActivePane().getDesignPanel().getDesignPane());
                    // Only for a positive DB location is the table key looked up from the current
                    // table, and that key selects the column loader that refreshes this field's
                    // column type; without a loader the refresh is skipped.
                    if (metaField.getDBLocation() > 0) {
                        // 按数据表刷新该字段的列类型
                        String tableKey = formDesigner.getCurrentTable().getTablePropItem(metaField.getDBLocation()).Key;
                        ColumnLoader colLoader = formDesigner.designPanel.getDataSourceModel().getColumnLoader(tableKey);
                        if (colLoader != null) {
                            colLoader.updateColumnType(metaField);
                        }
                    }
                    // Parsed and assigned again after the refresh, so the type chosen in the
                    // editor is what remains even if updateColumnType changed it.
                    metaField.FieldType = (EBillFieldType.parse((String) value));
                    // Only the dynamic item ID type turns the formula item key on; every other
                    // type turns it off, so switching away from it also clears the flag.
                    if (metaField.FieldType == EBillFieldType.ebftDynamicItemID) {
                        metaField.setHasFormulaItemKey(true);
                    } else {
                        metaField.setHasFormulaItemKey(false);
                    }
                    // For single dictionaries the multi-select flag follows whether the new type
                    // is ebftMultiItemID, so changing the field type toggles multi-selection.
                    if (type.getControlType() == EControlType.etDICTIONARY) {           //多选字典控件
                        if (metaField.FieldType == EBillFieldType.ebftMultiItemID) {
                            ((BillMetaUIDictionary) metaField.ControlObj).MultiSelected = true;
                        } else {
                            ((BillMetaUIDictionary) metaField.ControlObj).MultiSelected = false;
                        }
                    }
                    break;
                case 22:
                    // Stretch is written only for picture buttons, converted with
                    // VariantConvertor.toBoolean.
                    if (type.getControlType() == EControlType.etPICTUREBUTTON) {
                        ((BillMetaUIPicButton) metaField.ControlObj).Stretch = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 55:
                    metaField.KeyEnter = VariantConvertor.toString(value);
                    break;
                case 2:
                    // Invalid characters are written to whichever of the two text widget classes
                    // the control type selects; other types ignore the value.
                    switch (type.getControlType().get()) {
                        case EControlType.etConstTEXTBOX:
                            ((BillMetaUITextBox) metaField.ControlObj).InvalidChars = VariantConvertor.toString
                                    (value);
                            break;
                        case EControlType.etConstTEXTBTN:
                            ((BillMetaUITextButton) metaField.ControlObj).InvalidChars = VariantConvertor.toString
                                    (value);
                            break;
                    }
                    break;
                case 51:
                    // The match mask text is parsed with EnumItemMatchMask.parse, only for the two
                    // dictionary kinds.
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType
                            .etMULTIDICTIONARY) {
                        metaField.setItemMatchMask(EnumItemMatchMask.parse(VariantConvertor.toString(value)));
                    }
                    break;
                case 28:
                    // Owner data is written to the widget class matching the control type, the
                    // same grouping the getter reads from.
                    switch (type.getControlType().get()) {
                        case EControlType.etConstTEXTBOX:
                        case EControlType.etConstNUMTEXTBOX:
                            ((BillMetaUITextBox) metaField.ControlObj).DictOwnerData = VariantConvertor.toString(value);
                            break;
                        case EControlType.etConstTEXTBTN:
                            ((BillMetaUITextButton) metaField.ControlObj).DictOwnerData = VariantConvertor.toString(value);
                            break;
                        case EControlType.etConstDICTIONARY:
                        case EControlType.etConstMULTIDICTIONARY:
                            ((BillMetaUIDictionary) metaField.ControlObj).DictOwnerData = VariantConvertor.toString(value);
                            break;
                    }
                    break;
                case 30:
                    // Filters are stored only for dictionary controls; a null value replaces them
                    // with a new empty BillMetaFilters.
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        if (value == null) {
                            metaField.Filters = new BillMetaFilters();
                        } else {
                            // The value must be a FilterSummary, and its filters object is stored
                            // directly on the field.
                            BillMetaFilters tmp = ((FilterSummary) value).filters;
                            // The version of the previous filters is carried onto the incoming
                            // ones, so editing the filter list keeps the version; with no previous
                            // filters the incoming version stays.
                            if (metaField.Filters != null) {
                                tmp.FiltersVer = metaField.Filters.FiltersVer;
                            }
                            metaField.Filters = tmp;
                        }
                    }
                    break;
                case 16:
                    // The value is cast to DropValuePair2 before the type check; for combo and
                    // check-list boxes it must not be null, since its fields are read there, while
                    // other types ignore it.
                    DropValuePair2 vp = (DropValuePair2) value;
                    if (type.getControlType() == EControlType.etCOMBOBOX) {
                        ((BillMetaUIComboBox) metaField.ControlObj).Value = vp.value;
                        ((BillMetaUIComboBox) metaField.ControlObj).Caption = vp.display;
                    } else if (type.getControlType() == EControlType.etCHECKLISTBOX) {
                        ((BillMetaUICheckListBox) metaField.ControlObj).Value = vp.value;
                        ((BillMetaUICheckListBox) metaField.ControlObj).Caption = vp.display;
                    }
                    break;
                case 1:
                    // The upper-case flag is converted with VariantConvertor.toBoolean and written
                    // only for plain text boxes and text buttons.
                    switch (type.getControlType().get()) {
                        case EControlType.etConstTEXTBOX:
                            ((BillMetaUITextBox) metaField.ControlObj).UpperCase = VariantConvertor.toBoolean(value);
                            break;
                        case EControlType.etConstTEXTBTN:
                            ((BillMetaUITextButton) metaField.ControlObj).UpperCase = VariantConvertor.toBoolean(value);
                            break;
                    }
                    break;
                case 18:
                    // The click trigger is written to the widget class matching the control type;
                    // other types ignore the value.
                    switch (type.getControlType().get()) {
                        case EControlType.etConstBUTTON:
                            ((BillMetaUIButton) metaField.ControlObj).ButtonClickTrg = VariantConvertor.toString(value);
                            break;
                        case EControlType.etConstTEXTBTN:
                            ((BillMetaUITextButton) metaField.ControlObj).ButtonClickTrg = VariantConvertor.toString(value);
                            break;
                        case EControlType.etConstHYPERLINK:
                            ((BillMetaUIHyperLink) metaField.ControlObj).ButtonClickTrg = VariantConvertor.toString(value);
                            break;
                    }
                    break;
                case 113:
                    // For a text button the editable flag is set here; the fall-through then
                    // writes the back image only for plain buttons, so writing this code on a
                    // plain button sets its back image.
                    switch (type.getControlType().get()) {
                        case EControlType.etConstTEXTBTN:
                            ((BillMetaUITextButton) metaField.ControlObj).TextEditable = VariantConvertor.toBoolean(value);
                            break;
                    }
                    // falls through to the back image check
                case 602:
                    // The back image is written only for plain buttons, whether reached directly
                    // or through the fall-through above.
                    if (type.getControlType() == EControlType.etBUTTON) {
                        ((BillMetaUIButton) metaField.ControlObj).BackImage = VariantConvertor.toString(value);
                    }
                    break;
                case 14:
                    // The style text is parsed with EComboBoxConstants.parse, the inverse of the
                    // getter's toString.
                    if (type.getControlType() == EControlType.etCOMBOBOX) {
                        ((BillMetaUIComboBox) metaField.ControlObj).Style = EComboBoxConstants.parse(VariantConvertor.toString(value));
                    }
                    break;
                case 15:
                    // Combo boxes and check-list boxes each keep their own init formula, chosen by
                    // control type.
                    if (type.getControlType() == EControlType.etCOMBOBOX) {
                        ((BillMetaUIComboBox) metaField.ControlObj).InitFormula = VariantConvertor.toString(value);
                    } else if (type.getControlType() == EControlType.etCHECKLISTBOX) {
                        ((BillMetaUICheckListBox) metaField.ControlObj).InitFormula = VariantConvertor.toString(value);
                    }
                    break;
                case 19:
                    // The true value is converted to match the box's current ValueType: boolean
                    // gives VariantConvertor.toBoolean, integer gives VariantConvertor.toInt, and
                    // any other type stores the value as given.
                    if (type.getControlType() == EControlType.etCHECKBOX || type.getControlType() == EControlType.etRADIO) {
                        BillMetaUICheckBox box = (BillMetaUICheckBox) metaField.ControlObj;
                        EnumVarType valueType;
                        if ((valueType = ((BillMetaUICheckBox) metaField.ControlObj).ValueType) == EnumVarType.vtBoolean) {
                            box.TrueValue = VariantConvertor.toBoolean(value);
                        } else if (valueType == EnumVarType.vtInteger) {
                            box.TrueValue = (VariantConvertor.toInt(value));
                        } else {
                            box.TrueValue = value;
                        }
                    }
                    break;
                case 20:
                    // Same conversion rule for the false value, based on the ValueType already set
                    // on the box.
                    if (type.getControlType() == EControlType.etCHECKBOX || type.getControlType() == EControlType.etRADIO) {
                        BillMetaUICheckBox box = (BillMetaUICheckBox) metaField.ControlObj;
                        EnumVarType valueType;
                        if ((valueType = ((BillMetaUICheckBox) metaField.ControlObj).ValueType) == EnumVarType.vtBoolean) {
                            box.FalseValue = VariantConvertor.toBoolean(value);
                        } else if (valueType == EnumVarType.vtInteger) {
                            box.FalseValue = (VariantConvertor.toInt(value));
                        } else {
                            box.FalseValue = value;
                        }
                    }
                    break;
                case 21:
                    // Changing the value type resets both the true and false values: boolean gives
                    // true and false, any other type gives 1 and 0; a value type set after custom
                    // true or false values therefore overwrites them. Null values and other
                    // controls are ignored.
                    if ((type.getControlType() == EControlType.etCHECKBOX || type.getControlType() == EControlType.etRADIO) && value != null) {
                        EnumVarType vt = EnumVarType.parse((String) value);
                        // The value must be a String, parsed with EnumVarType.parse; the reset
                        // values are written before the new ValueType, all within this one call.
                        if (vt == EnumVarType.vtBoolean) {
                            ((BillMetaUICheckBox) metaField.ControlObj).TrueValue = true;
                            ((BillMetaUICheckBox) metaField.ControlObj).FalseValue = false;
                        } else {
                            ((BillMetaUICheckBox) metaField.ControlObj).TrueValue = 1;
                            ((BillMetaUICheckBox) metaField.ControlObj).FalseValue = 0;
                        }
                        ((BillMetaUICheckBox) metaField.ControlObj).ValueType = vt;
                    }
                    break;
                case 708:
                    // Maximum width and height are written only for picture buttons, converted
                    // with VariantConvertor.toInt.
                    if (type.getControlType() == EControlType.etPICTUREBUTTON) {
                        ((BillMetaUIPicButton) metaField.ControlObj).MaxWidth = (VariantConvertor.toInt(value));
                    }
                    break;
                case 709:
                    if (type.getControlType() == EControlType.etPICTUREBUTTON) {
                        ((BillMetaUIPicButton) metaField.ControlObj).MaxHeight = (VariantConvertor.toInt(value));
                    }
                    break;
                case 27:
                    // The dictionary flags here are written for both single and multi
                    // dictionaries, converted with VariantConvertor.toBoolean.
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        ((BillMetaUIDictionary) metaField.ControlObj).NullAllowed = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 29:
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        ((BillMetaUIDictionary) metaField.ControlObj).DictSeekConfirm = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 32:
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        ((BillMetaUIDictionary) metaField.ControlObj).ThreeState = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 47:
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        ((BillMetaUIDictionary) metaField.ControlObj).AlwaysResetFilter = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 33:
                    // The URL is written only for HTML page controls, as text.
                    if (type.getControlType() == EControlType.etHTMLPAGE) {
                        ((BillMetaUIHtmlPage) metaField.ControlObj).URL = VariantConvertor.toString(value);
                    }
                    break;
                case 3:
                    // Password, multi-line and trim flags are written only for plain text boxes,
                    // not numeric ones.
                    if (type.getControlType() == EControlType.etTEXTBOX) {
                        ((BillMetaUITextBox) metaField.ControlObj).isPassword = (VariantConvertor.toBoolean(value));
                    }
                    break;
                case 0:
                    if (type.getControlType() == EControlType.etTEXTBOX) {
                        ((BillMetaUITextBox) metaField.ControlObj).MultiLine = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 46:
                    if (type.getControlType() == EControlType.etTEXTBOX) {
                        ((BillMetaUITextBox) metaField.ControlObj).IsTrim = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 7:
                    // The zero text is written only for numeric text boxes.
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        ((BillMetaUITextBox) metaField.ControlObj).ZeroShowString = VariantConvertor.toString(value);
                    }
                    break;
                case 50:
                    // Unknown alignment text stores null here, with no fallback, unlike the live
                    // alignment cases above.
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        ((BillMetaUITextBox) metaField.ControlObj).ZeroAlignment = BillFormProperties.parseAlignment(VariantConvertor.toString(value));
                    }
                    break;
                case 111:
                    ((BillMetaUIMaskTextBox) metaField.ControlObj).Mask = VariantConvertor.toString(value);
                    break;
                case 13:
                    // Only the exact text "分隔线" gives style 1; any other text, including "普通标签",
                    // gives 0.
                    if (type.getControlType() == EControlType.etLABEL) {
                        ((BillMetaUILabel) metaField.ControlObj).LabelStyle = VariantConvertor.toString(value).equals
                                ("分隔线") ? 1 : 0;
                    }
                    break;
                case 8:
                    // The number display settings below are written only for numeric text boxes
                    // and are stored on the field itself, not on ControlObj.
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        metaField.cutZero = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 9:
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        metaField.NumberSepShow = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 5:
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        metaField.DecPrecision = (VariantConvertor.toInt(value));
                    }
                    break;
                case 6:
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        metaField.DecScale = (VariantConvertor.toInt(value));
                    }
                    break;
                case 10:
                    // Date-time format and the null-allowed flag are written only for date-time
                    // controls.
                    if (type.getControlType() == EControlType.etDATETIME) {
                        ((BillMetaUIDateTime) metaField.ControlObj).DateTimeFormat = VariantConvertor.toString(value);
                    }
                    break;
                case 12:
                    if (type.getControlType() == EControlType.etDATETIME) {
                        ((BillMetaUIDateTime) metaField.ControlObj).DateTimeIsNull = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 23:
                    // The radio group key is written only for radio buttons.
                    if (type.getControlType() == EControlType.etRADIO) {
                        ((BillMetaUICheckBox) metaField.ControlObj).RadioGroupKey = VariantConvertor.toString(value);
                    }
                    break;
                case 57:
                    // The trigger text is handed to setTriggers, which takes the same string form
                    // the getter produces with BillHelper.
                    metaField.setTriggers(VariantConvertor.toString(value));
                    break;
                case 58:
                    metaField.dblClick = VariantConvertor.toString(value);
                    break;
                case 25:
                    // A non-blank item key also sets the item property key to "ID"; a blank key
                    // clears both to "", keeping the two in step.
                    if (!StringUtil.isBlankOrStrNull(value)) {
                        metaField.setItemKey(value.toString());
                        metaField.setItemPropKey("ID");
                    } else {
                        metaField.setItemKey("");
                        metaField.setItemPropKey("");
                    }
                    break;
                case 73:
                    // Character length is converted with VariantConvertor.toInt for any control
                    // type.
                    metaField.CharLen = VariantConvertor.toInt(value);
                    break;
                case 53:
                    // The DB location decides whether a later field-type change refreshes the
                    // column type, which happens only while this value is positive.
                    metaField.setDBLocation(VariantConvertor.toInt(value));
                    break;
                case 54:
                    // The column name is stored directly on the field's DBColumnName for any
                    // control type.
                    metaField.DBColumnName = VariantConvertor.toString(value);
                    break;
                case 59:
                    // The expand source is passed to the field's setter as text.
                    metaField.setExpandSource(VariantConvertor.toString(value));
                    break;
                case 72:
                    metaField.IsViewField = VariantConvertor.toBoolean(value);
                    break;
                case 71:
                    metaField.IsQueryField = VariantConvertor.toBoolean(value);
                    break;
                case 96:
                    // Rounding mode is stored as text for numeric text boxes only.
                    if (type.getControlType() == EControlType.etNUMTEXTBOX) {
                        metaField.RoundingMode = VariantConvertor.toString(value);
                    }
                    break;
                case 75:
                    if (type.getControlType() == EControlType.etPROGRESS) {
                        // Text that StringUtil.isNumeric rejects is dropped without notice,
                        // keeping the old maximum.
                        if (StringUtil.isNumeric(VariantConvertor.toString(value))) {
                            ((BillMetaUIProgress) metaField.ControlObj).MaxPostion = VariantConvertor.toInt(value);
                        }
                    }
                    break;
                case 74:
                    if (type.getControlType() == EControlType.etPROGRESS) {
                        // Same numeric check for the minimum: non-numeric text keeps the old
                        // value.
                        if (StringUtil.isNumeric(VariantConvertor.toString(value))) {
                            ((BillMetaUIProgress) metaField.ControlObj).MinPostion = VariantConvertor.toInt(value);
                        }
                    }
                    break;

                case 79:
                    // Extra triggers are stored as text on the field for any control type.
                    metaField.ExtraTriggers = VariantConvertor.toString(value);
                    break;
                case 80:
                    // Blank text clears the default operator to null; other text is parsed with
                    // EConditionOperator.parse, the inverse of the getter's toString.
                    if (!StringUtil.isBlankOrNull(value)) {
                        metaField.CondDefaultSign = EConditionOperator.parse(value.toString());
                    } else {
                        metaField.CondDefaultSign = null;
                    }
                    break;
                case 81:
                    // Root, folder and leaf permissions are written for both dictionary kinds,
                    // converted with VariantConvertor.toBoolean.
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        ((BillMetaUIDictionary) metaField.ControlObj).AllowRoot = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 82:
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        ((BillMetaUIDictionary) metaField.ControlObj).AllowFolder = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 83:
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        ((BillMetaUIDictionary) metaField.ControlObj).AllowLeaf = VariantConvertor.toBoolean(value);
                    }
                    break;
                case 97:
                    // Converted with VariantConvertor.toBool, which also serves the auto-match
                    // flag, the combo-box flag and the grid's tree check flag.
                    metaField.isSingleCond = VariantConvertor.toBool(value);
                    break;
                case 92:
                    // The filters version is written only for dictionary controls that already
                    // have filters; otherwise the value is dropped.
                    if (type.getControlType() == EControlType.etDICTIONARY || type.getControlType() == EControlType.etMULTIDICTIONARY) {
                        if (metaField.Filters != null) {
                            metaField.Filters.FiltersVer = VariantConvertor.toInt(value);
                        }
                    }
                    break;
                case 109:
                    // Notes and the global-formula flag are stored for any control type.
                    metaField.Notes = VariantConvertor.toString(value);
                    break;
                case 1042:
                    metaField.GlobalFormula = VariantConvertor.toBoolean(value);
                    break;
                case 802:
                    BillMetaUIDictionary dict;
                    // Cast without a control-type check, so this code is only valid when
                    // ControlObj is a BillMetaUIDictionary.
                    dict = (BillMetaUIDictionary) metaField.ControlObj;
                    dict.EnableDictAutoMatch = VariantConvertor.toBool(value);
                    break;
                case 114:
                    // The style text is parsed with EDictionaryStyle.parse, only for single
                    // dictionaries.
                    if (type.getControlType() == EControlType.etDICTIONARY) {
                        ((BillMetaUIDictionary) metaField.ControlObj).DictStyle = EDictionaryStyle.parse(VariantConvertor.toString(value));
                    }
                    break;
                case 701:
                    ((BillMetaUIChart) metaField.ControlObj).Title = (String) value;
                    ((IUnitChart) type).setChartTitle(((BillMetaUIChart) metaField.ControlObj).Title);
                    // Makes the control apply the new chart settings; without it the stored title
                    // would not reach the displayed chart through this method.
                    control.flushSetting();
                    break;
                case 702:
                    ((BillMetaUIChart) metaField.ControlObj).SeriesLabel = (String) value;
                    ((IUnitChart) type).setSeriesLabel(((BillMetaUIChart) metaField.ControlObj).SeriesLabel);
                    control.flushSetting();
                    break;
                case 703:
                    ((BillMetaUIChart) metaField.ControlObj).CategoryLabel = (String) value;
                    ((IUnitChart) type).setCategoryLabel(((BillMetaUIChart) metaField.ControlObj).CategoryLabel);
                    control.flushSetting();
                    break;
                case 704:
                    ((BillMetaUIChart) metaField.ControlObj).ChartType = (Integer) value;
                    ((IUnitChart) type).setChartType(((BillMetaUIChart) metaField.ControlObj).ChartType);
                    ((IUnitChart) type).setChartTitle(((BillMetaUIChart) metaField.ControlObj).Title);
                    ((IUnitChart) type).setSeriesLabel(((BillMetaUIChart) metaField.ControlObj).SeriesLabel);
                    ((IUnitChart) type).setCategoryLabel(((BillMetaUIChart) metaField.ControlObj).CategoryLabel);
                    control.flushSetting();
                    break;
                case 705:
                    // Copies the eight source settings back from the GridIndex holder onto the
                    // chart, reversing the getter's renaming; the value must be a GridIndex, and
                    // unlike the other chart cases no flush follows.
                    BillMetaUIChart billMetaUIChart = (BillMetaUIChart) metaField.ControlObj;
                    billMetaUIChart.GridIndex = ((GridIndex) value).gridIndex;
                    billMetaUIChart.SeriesInRow = ((GridIndex) value).seriesInRow;
                    billMetaUIChart.Series = ((GridIndex) value).series;
                    billMetaUIChart.Category = ((GridIndex) value).category;
                    billMetaUIChart.SourceRowType = (((GridIndex) value).rowType);
                    billMetaUIChart.useCoulmnExpand = ((GridIndex) value).flagged;
                    billMetaUIChart.expandCoulmn = ((GridIndex) value).description;
                    billMetaUIChart.expandGroupCoulmn = ((GridIndex) value).label;
                    break;
                //界面设计模型属性
                case 807:
                    ((BillMetaUIModelDesignPane) metaField.ControlObj).DiagramSelected = VariantConvertor.toString(value);
                    // The model design pane settings are stored as text and cast without a type
                    // check, so they are only valid for that widget class.
                    break;
                case 805:
                    ((BillMetaUIModelDesignPane) metaField.ControlObj).NodeSelChanged = VariantConvertor.toString(value);
                    break;
                case 806:
                    ((BillMetaUIModelDesignPane) metaField.ControlObj).TransitionSelChanged = VariantConvertor.toString(value);
                    break;
                case 808:
                    ((BillMetaUIComboBox) metaField.ControlObj).AlwaysCalcDropItems = VariantConvertor.toBool(value);
                    break;
                case 809:
                    ((BillMetaUIDataRelation) metaField.ControlObj).RelationKey = (VariantConvertor.toString(value));
                    break;
                // Any unlisted code leaves a field-backed control unchanged.
                default:
                    break;
            }
        } else if (control.getRelationMetaField() instanceof BillMetaUIInnerLabel) {
            // The inner label keeps its own colour, font and alignment fields, handled with the
            // same rules as a field-backed control.
            BillMetaUIInnerLabel metaField = (BillMetaUIInnerLabel) control.getRelationMetaField();
            ControlUnit ctrlUnit = (ControlUnit) control;
            switch (property.get()) {
                case 39:
                    // Background text is stored on the label; formula or blank text resets the
                    // control's background, and other text is parsed into a colour.
                    metaField.background = VariantConvertor.toString(value);
                    if (BillNormal.IsFormula((String) value) || StringUtil.isBlankOrStrNull((String) value)) {    //判定是否为公式，是就不设置属性
                        ctrlUnit.setBackColor(null);
                    } else {
                        ctrlUnit.setBackColor(PropertyTools.stringToColor((String) value));
                    }
                    break;
                case 40:
                    // Same rule for the label's foreground colour; the value must be a String or
                    // null because of the casts.
                    metaField.color = VariantConvertor.toString(value);

                    if (BillNormal.IsFormula((String) value) || StringUtil.isBlankOrStrNull((String) value)) {   //判定是否为公式，是就不设置属性
                        ctrlUnit.setForeColor(null);
                    } else {
                        ctrlUnit.setForeColor(PropertyTools.stringToColor((String) value));
                    }
                    break;
                case 38:
                    // A non-null Font replaces the label's UIFont wrapper; the control receives
                    // the value even when it is null.
                    if (value != null) {
                        metaField.UIFont = BillFormProperties.toBillMetaUIFont((Font) value);
                    }
                    ctrlUnit.setFont((Font) value);
                    break;
                case 44:
                    // Unknown alignment text stores null on the label, while the control falls
                    // back to eaLEFTORTOP.
                    metaField.valignment = BillFormProperties.parseAlignment(VariantConvertor.toString(value));
                    EnumAlignment valign = BillFormProperties.parseAlignment((String) value);
                    ctrlUnit.setEnumVerticalAlignment(valign == null ? EnumAlignment.eaLEFTORTOP : valign);
                    break;
                case 45:
                    metaField.alignment = BillFormProperties.parseAlignment(VariantConvertor.toString(value));
                    EnumAlignment halign = BillFormProperties.parseAlignment((String) value);
                    ctrlUnit.setEnumHorizontalAlignment(halign == null ? EnumAlignment.eaLEFTORTOP : halign);
                    break;
                default:
                    break;
            }
        } else if (control.getRelationMetaField() instanceof BillMetaUIGrid) {
            // Grid settings are written to the metadata only, except the table index, which also
            // moves the grid's columns; the control is not cast to ControlUnit here.
            BillMetaUIGrid metaUIGrid = (BillMetaUIGrid) control.getRelationMetaField();
            switch (property.get()) {
                // Writes of this code are ignored for grids, so the key the getter reports does
                // not change through this method.
                case 34:
                    break;
                case 804:
                    // Grid key, tab index, conditions and data source are stored as converted text
                    // or ints on the grid metadata.
                    metaUIGrid.GridKey = VariantConvertor.toString(value);
                    break;
                case 706:
                    metaUIGrid.TabIndex = VariantConvertor.toInt(value);
                    break;
                case 36:
                    metaUIGrid.EnabledWhen = VariantConvertor.toString(value);
                    break;
                case 37:
                    metaUIGrid.VisibleWhen = VariantConvertor.toString(value);
                    break;
                case 100:
                    metaUIGrid.GridDBSource = VariantConvertor.toString(value);
                    break;
                case 56:
                    // Check rules and triggers are stored through the grid's setters, the
                    // counterparts of the accessors the getter reads.
                    metaUIGrid.setCheckRules(VariantConvertor.toString(value));
                    break;
                case 57:
                    metaUIGrid.setTriggers(VariantConvertor.toString(value));
                    break;
                case 61:
                    metaUIGrid.Filter = VariantConvertor.toString(value);
                    break;
                case 62:
                    metaUIGrid.OrderBy = VariantConvertor.toString(value);
                    break;
                case 63:
                    metaUIGrid.EventExpand = VariantConvertor.toString(value);
                    break;
                case 64:
                    metaUIGrid.EventClick = VariantConvertor.toString(value);
                    break;
                case 115:
                    metaUIGrid.EventCellClick = VariantConvertor.toString(value);
                    break;
                case 60:
                    // Blank text clears the detail direction to null; other text is parsed with
                    // EBillTransDirection.parse, and the value must be a String or null.
                    metaUIGrid.DtlDirection = StringUtil.isBlankOrStrNull((String) value) ? null : EBillTransDirection
                            .parse((String) value);
                    break;
                case 65:
                    metaUIGrid.ReverseShiftSelect = VariantConvertor.toBoolean(value);
                    break;
                case 66:
                    // Multi-page flag and row count go through the grid's setters, converted from
                    // the editor's text.
                    metaUIGrid.setMultiPages(VariantConvertor.toBoolean(value));
                    break;
                case 67:
                    metaUIGrid.setShowRowCount(VariantConvertor.toInt(value));
                    break;
                case 68:
                    metaUIGrid.PageLoad = VariantConvertor.toString(value);
                    break;
                case 69:
                    metaUIGrid.FormulaColKeys = VariantConvertor.toString(value);
                    break;
                case 70:
                    metaUIGrid.DynamicLoad = VariantConvertor.toBoolean(value);
                    break;
                case 88:
                    // The select model is stored as an int, the inverse of the getter's text
                    // conversion.
                    metaUIGrid.SelectModel = VariantConvertor.toInt(value);
                    break;
                case 89:
                    metaUIGrid.EnableSwapColumn = VariantConvertor.toBoolean(value);
                    break;
                case 90:
                    metaUIGrid.EnableHideColumn = VariantConvertor.toBoolean(value);
                    break;
                case 94:
                    metaUIGrid.CheckChangEvent = VariantConvertor.toString(value);
                    break;
                case 77:
                    // Locked counts are parsed back to ints with VariantConvertor.toInt, reversing
                    // the getter's concatenation with "".
                    metaUIGrid.LockColumnCount = VariantConvertor.toInt(value);
                    break;
                case 78:
                    metaUIGrid.LockRowCount = VariantConvertor.toInt(value);
                    break;
                case 86:
                    metaUIGrid.UseAltBackColor = VariantConvertor.toBoolean(value);
                    break;
                case 87:
                    metaUIGrid.FreezeKeys = VariantConvertor.toString(value);
                    break;
                case 1002:
                    metaUIGrid.allowAddNewRow = VariantConvertor.toBoolean(value);
                    break;
                case 91:
                    metaUIGrid.SortColumns = VariantConvertor.toString(value);
                    break;
                case 58:
                    metaUIGrid.EventDBlClick = VariantConvertor.toString(value);
                    break;
                case 95:
                    metaUIGrid.DefaultRowHeight = VariantConvertor.toInt(value);
                    break;
                case 53:
                    // The old index is read before it is overwritten so both the old and the new
                    // index can be passed on.
                    int oldIndex = metaUIGrid.TableIndex;
                    metaUIGrid.TableIndex = VariantConvertor.toInt(value);
                    // Moves the grid's columns from the old table index to the new one, for
                    // example from 1 to 2; the control must be a ControlGrid2, otherwise the cast
                    // throws ClassCastException.
                    BillGridHelper.replaceDbLocation((ControlGrid2) control, oldIndex, VariantConvertor.toInt(value));
                    break;
                case 707:
                    metaUIGrid.CondGroup = VariantConvertor.toInt(value);
                    break;
                case 98:
                    // A grid without a dimension gets a new BillMetaDimension first, so setting
                    // the dimension text always has an object to write to.
                    if (metaUIGrid.dimension == null) {
                        metaUIGrid.dimension = new BillMetaDimension();
                    }
                    metaUIGrid.dimension.setDimension(VariantConvertor.toString(value));
                    break;
                case 93:
                    // Tree check flag converted with VariantConvertor.toBool.
                    metaUIGrid.TreeHasCheck = VariantConvertor.toBool(value);
                    break;
                // Any unlisted code leaves the grid unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Names a SwingConstants alignment value: CENTER is 0, TOP 1, LEFT 2, BOTTOM 3 and RIGHT 4;
     * any other value, such as LEADING, gives "". Every name produced here is accepted by
     * parseAlignment, so a name read by the getter can be written back.
     */
    public static String toAlignmentName(int align) {
        String ret = "";
        switch (align) {
            case SwingConstants.CENTER:
                ret = "CENTER";
                break;
            case SwingConstants.TOP:
                ret = "TOP";
                break;
            case SwingConstants.LEFT:
                ret = "LEFT";
                break;
            case SwingConstants.BOTTOM:
                ret = "BOTTOM";
                break;
            case SwingConstants.RIGHT:
                ret = "RIGHT";
                break;
            // Unnamed values give "", which parseAlignment turns into null and the setters turn
            // into the eaLEFTORTOP fallback for the live control.
            default:
                ret = "";
                break;
        }
        return ret;
    }

    /**
     * Turns an alignment name back into an EnumAlignment, ignoring case; the enum does not record
     * the axis, so the caller decides whether it is used as vertical or horizontal alignment.
     */
    private static EnumAlignment parseAlignment(String s) {
        if (s != null) {
            // TOP and LEFT share one enum value, so "top" and "Left" give the same result.
            if (s.equalsIgnoreCase("TOP") || s.equalsIgnoreCase("LEFT")) {
                return EnumAlignment.eaLEFTORTOP;
            } else if (s.equalsIgnoreCase("CENTER")) {
                return EnumAlignment.eaCENTER;
            } else if (s.equalsIgnoreCase("BOTTOM") || s.equalsIgnoreCase("RIGHT")) {
                return EnumAlignment.eaRIGHTORBOTTOM;
            }
        }
        // Null input and any unknown name, such as "" or "middle", give null; the callers either
        // store that null or replace it with eaLEFTORTOP for the live control.
        return null;
    }

    /**
     * Font->BillMetaUIFont
     *
     * @param font 字体
     * @return 对应的 BillMetaUIFont
     */
    private static BillMetaUIFont toBillMetaUIFont(Font font) {
        // Builds a new BillMetaUIFont around the given Font on each call; the setters call this
        // only with a non-null Font.
        BillMetaUIFont tmp_font = new BillMetaUIFont();
        tmp_font.setFont(font);
        return tmp_font;
    }
}

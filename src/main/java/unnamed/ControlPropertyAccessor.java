/*
 * Reads and writes the editable properties of a bill form control by integer property code,
 * working on the metadata object the control is bound to. Both public methods pick a branch from
 * that object's runtime type: a data field (BillMetaField), an inner label (BillMetaUIInnerLabel)
 * or a grid (BillMetaUIGrid). Inside the branch they switch on the code and then often on the
 * control type. The getter returns stored values, many turned into strings, and the setter
 * converts incoming values back and stores them. For field and label metadata the setter also
 * updates the live ControlUnit, and for charts it pushes values to the chart and flushes it. The
 * three private helpers carry fonts and alignment names in both directions, so a value read by the
 * getter can be written back by the setter.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IUnitChart;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaUIButton;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUICheckListBox;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIHtmlPage;
import com.vellelia.myerp.billmeta.BillMetaUIHyperLink;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billmeta.BillMetaUILabel;
import com.vellelia.myerp.billmeta.BillMetaUIMaskTextBox;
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
 * Stateless holder of static dispatch methods. Every piece of state read or written belongs to the
 * control passed in and to its related metadata object, so calls on different controls share
 * nothing here.
 */
public final class ControlPropertyAccessor
{
    /**
     * Returns the current value of one property for the given control, or null when the metadata
     * kind, the property code or the control type does not match. Many results are strings made
     * with VariantConvertor.toString or string concatenation, so that setControlProperty can parse
     * them back. Other results are raw fields, a Font, or a new holder object. The control and its
     * type must be non-null, because getType() is dereferenced in many cases without a check.
     */
    public static Object getControlProperty(final IBillFormControl ctrl, final EControlProperty prop)
    {
        // Stays null when the related metadata is none of the three handled kinds. That includes a
        // null related metadata object, because instanceof is false for null.
        Object result = null;
        // getRelationMetaField() is called again for each type test and cast below, so it should
        // return the same object on each call during one lookup.
        if (ctrl.getRelationMetaField() instanceof BillMetaField)
        {
            // BillMetaField
            final BillMetaField relationMetaField = (BillMetaField)ctrl.getRelationMetaField(); //对应的数据源的BillMeta对象.
            Object value = null;

            // The switch key is the integer from prop.get(), and the trailing comments name each
            // code. The same code can mean the same property in more than one branch, for example
            // 34 is Key for both fields and grids.
            switch (prop.get())
            {
                case 34: // Key
                    value = relationMetaField.getKey();
                    break;
                case 35: // Caption
                    // Caption is read straight from the field, whereas the setter also copies it
                    // onto the live control and its inner label.
                    value = relationMetaField.Caption;
                    break;
                case 36: // EnabledWhen
                    value = relationMetaField.getEnabledWhen();
                    break;
                case 37: // VisibleWhen
                    value = relationMetaField.getVisibleWhen();
                    break;
                case 112: // DynamicToolTipText
                    value = relationMetaField.DynamicToolTipText;
                    break;
                case 38: // Font
                    // A missing UI font gives null instead of failing, so callers must treat null
                    // as "no font set".
                    value = (relationMetaField.getUIFont() != null) ? relationMetaField.getUIFont().getFont() : null;
                    break;
                case 39: // Color
                    // Colours come back as the stored string, not as a java.awt.Color. The setter
                    // keeps that string, formulas included, and turns it into a Color only for the
                    // live control.
                    value = (relationMetaField.getUICommon() != null) ? relationMetaField.getUICommon().backGround : null;
                    break;
                case 40: // ForeColor
                    value = (relationMetaField.getUICommon() != null) ? relationMetaField.getUICommon().color : null;
                    break;

                case 41: // DefaultValue
                    // HasDefaultValue decides which of codes 41 and 42 shows a value; the other
                    // reads as an empty string. For example, with HasDefaultValue true and
                    // DefaultValue 5, code 41 yields the converted "5" and code 42 yields "".
                    value = relationMetaField.HasDefaultValue ? VariantConvertor.toString(relationMetaField.DefaultValue) : "";
                    break;
                case 42: // DefaultFormulaValue
                    value = !relationMetaField.HasDefaultValue ? relationMetaField.DefaultFormulaValue : "";
                    break;
                case 43: // FieldType
                    // The enum is returned by its toString form, and the setter rebuilds it with
                    // EBillFieldType.parse. The two must stay in step for a value to survive a
                    // round trip.
                    value = (relationMetaField.FieldType == null) ? null : relationMetaField.FieldType.toString();
                    break;
                case 44: // CellVAlignment
                {
                    EnumAlignment alignment = null;
                    // The assignment inside the condition runs only after the ControlObj null test
                    // passes, so a field with no control object or no vertical alignment leaves
                    // value null.
                    if (relationMetaField.ControlObj != null && (alignment = relationMetaField.ControlObj.getVAlignment()) != null)
                    {
                        // Alignment travels as a name. The Swing constant reported by the enum
                        // goes through toSwingAlignmentName, and the setter maps names such as
                        // "TOP" or "CENTER" back with parseEnumAlignment.
                        value = toSwingAlignmentName(alignment.getSwingVerticalAlignment());
                    }
                    break;
                }
                case 45: // CellAlignment
                {
                    EnumAlignment alignment = null;
                    if (relationMetaField.ControlObj != null && (alignment = relationMetaField.ControlObj.getHAlignment()) != null)
                    {
                        value = toSwingAlignmentName(alignment.getSwingHorizontalAlignment());
                    }
                    break;
                }
                case 46: // IsTrim
                    // Each control-specific case tests the control type before casting ControlObj,
                    // so a mismatched type yields null rather than a ClassCastException. The cast
                    // still assumes a textbox's ControlObj is a BillMetaUITextBox.
                    if (ctrl.getType().getControlType() == EControlType.etTEXTBOX)
                    {
                        value = VariantConvertor.toString(((BillMetaUITextBox)relationMetaField.ControlObj).IsTrim);
                    }
                    break;
                case 47: // AlwaysResetFilter
                    if (ctrl.getType().getControlType() == EControlType.etDICTIONARY)
                    {
                        value = VariantConvertor.toString(((BillMetaUIDictionary)relationMetaField.ControlObj).AlwaysResetFilter);
                    }
                    break;

                case 50: // ZeroAlignment
                    if (ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX)
                    {
                        // ZeroAlignment applies only to numeric textboxes, whose ControlObj is
                        // cast to the same BillMetaUITextBox class as a plain textbox.
                        EnumAlignment alignment = ((BillMetaUITextBox)relationMetaField.ControlObj).ZeroAlignment;
                        if (alignment != null)
                        {
                            value = toSwingAlignmentName(alignment.getSwingHorizontalAlignment());
                        }
                    }
                    break;
                case 51: // ItemMatchMask
                    // Both the single and the multi dictionary control types report the match
                    // mask. The setter parses the string back with EnumItemMatchMask.parse.
                    if (ctrl.getType().getControlType() == EControlType.etDICTIONARY || ctrl.getType().getControlType() == EControlType.etMULTIDICTIONARY)
                    {
                        value = relationMetaField.getItemMatchMask().toString();
                    }
                    break;
                case 52: // CanPaste
                    value = relationMetaField.CanPaste;
                    break;
                case 53: // DBLocation
                    // String concatenation turns the location number into its decimal text, for
                    // example 2 becomes "2". The setter reads it back with VariantConvertor.toInt.
                    value = "" + relationMetaField.getDBLocation();
                    break;
                case 54: // DBColumnName
                    value = relationMetaField.getDBColumnName();
                    break;
                case 55: // KeyEnter
                    value = relationMetaField.KeyEnter;
                    break;
                case 56: // CheckRules
                    value = relationMetaField.CheckRule;
                    break;
                case 57: // Triggers
                    // The triggers are flattened into one string by BillHelper. The setter hands a
                    // string of that kind to setTriggers.
                    value = VariantConvertor.toString(BillHelper.GetTBillFieldtriggerArrayStr(relationMetaField.Triggers));
                    break;
                case 58: // EventDblClick
                    value = relationMetaField.dblClick;
                    break;
                case 59: // ExpandSource
                    value = relationMetaField.getExpandSource();
                    break;

                case 92: // FiltersVer
                    // Yields null when the field has no Filters object. The setter for code 92
                    // also does nothing in that case.
                    value = relationMetaField.Filters != null ? relationMetaField.Filters.FiltersVer : null;
                    break;

                case 114: // DictStyle
                    // The dictionary style enum is returned as a string and rebuilt in the setter
                    // with EDictionaryStyle.parse.
                    value = ctrl.getType().getControlType() == EControlType.etDICTIONARY ? 
                    		((BillMetaUIDictionary)relationMetaField.ControlObj).DictStyle.toString() : null;
                    break;

                case 97: // isSingleCond
                    value = relationMetaField.isSingleCond;
                    break;

                case 108: // CheckRuleType
                    value = relationMetaField.CheckRuleType;
                    break;
                case 109: // Notes
                    value = relationMetaField.Notes;
                    break;
                case 111: // Mask
                    if (relationMetaField.ControlObj instanceof BillMetaUIMaskTextBox)
                    {
                        value = ((BillMetaUIMaskTextBox)(relationMetaField.ControlObj)).Mask;
                    }
                    break;
                case 30: // ILookupFilters
                    // A new BillMetaFilterHolder is built around the current Filters, which may be
                    // null, on each read. Setter case 30 takes the holder's filters field back
                    // out.
                    value = new BillMetaFilterHolder(relationMetaField.Filters);
                    break;
                case 25: // ItemKey
                    value = relationMetaField.getItemKey();
                    break;
                case 706: // TabIndex
                    value = relationMetaField.TabIndex;
                    break;

                case 602: // BackImage
                    // BackImage is read only from buttons. Code 113 further down also returns it
                    // for buttons.
                    if (ctrl.getType().getControlType() == EControlType.etBUTTON)
                    {
                        value = ((BillMetaUIButton)relationMetaField.ControlObj).BackImage;
                    }
                    break;

                case 10: // DateTimeFormat
                    // Many cases use a conditional expression whose false arm is null, so an
                    // unrelated control type reads as null, the same as the default case.
                    value = ctrl.getType().getControlType() == EControlType.etDATETIME ? ((BillMetaUIDateTime)relationMetaField.ControlObj).DateTimeFormat : null;
                    break;
                case 12: // DateTimeIsNull
                    value = ctrl.getType().getControlType() == EControlType.etDATETIME ? VariantConvertor.toString(((BillMetaUIDateTime)relationMetaField.ControlObj).DateTimeIsNull) : null;
                    break;
                case 13: // LabelStyle
                    // The integer style is shown as one of two literal labels: 1 gives "分隔线" and
                    // any other number gives "普通标签". The setter maps "分隔线" to 1 and any other
                    // string to 0, so a stored style of, say, 2 reads back and is written back as
                    // 0.
                    value = ctrl.getType().getControlType() == EControlType.etLABEL ? ((((BillMetaUILabel)relationMetaField.ControlObj).LabelStyle == 1) ? "分隔线" : "普通标签") : null;
                    break;
                case 14: // ComboBoxStyle
                    value = ctrl.getType().getControlType() == EControlType.etCOMBOBOX ? ((BillMetaUIComboBox)relationMetaField.ControlObj).Style.toString() : null;
                    break;
                case 15: // InitFormula
                    // Combo boxes and check list boxes each carry their own InitFormula field, so
                    // the nested conditional picks the right class to cast.
                    value = ctrl.getType().getControlType() == EControlType.etCOMBOBOX ? ((BillMetaUIComboBox)relationMetaField.ControlObj).InitFormula : ((ctrl.getType().getControlType() == EControlType.etCHECKLISTBOX) ? ((BillMetaUICheckListBox)relationMetaField.ControlObj).InitFormula : null);
                    break;
                case 16:
                    // Code 16 packs the control's Value and Caption fields into one DropValuePair.
                    // The setter for code 16 writes the pair's values and displays fields back to
                    // the same two fields.
                    value = ctrl.getType().getControlType() == EControlType.etCOMBOBOX ? new DropValuePair(((BillMetaUIComboBox)relationMetaField.ControlObj).Value, ((BillMetaUIComboBox)relationMetaField.ControlObj).Caption) : ((ctrl.getType().getControlType() == EControlType.etCHECKLISTBOX) ? new DropValuePair(((BillMetaUICheckListBox)relationMetaField.ControlObj).Value, ((BillMetaUICheckListBox)relationMetaField.ControlObj).Caption) : null);
                    break;
                case 18: // ButtonClickTrg
                {
                    // Switching on the integer from get() lets the etConst constants serve as case
                    // labels. Control types with no button-click trigger fall to default and leave
                    // value null.
                    switch (ctrl.getType().getControlType().get())
                    {
                        case EControlType.etConstBUTTON:
                            value = ((BillMetaUIButton)relationMetaField.ControlObj).ButtonClickTrg;
                            break;
                        case EControlType.etConstTEXTBTN:
                            value = ((BillMetaUITextButton)relationMetaField.ControlObj).ButtonClickTrg;
                            break;
                        case EControlType.etConstHYPERLINK:
                            value = ((BillMetaUIHyperLink)relationMetaField.ControlObj).ButtonClickTrg;
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 19: // TrueValue
                {
                    // Checkbox and radio controls share the BillMetaUICheckBox metadata class, so
                    // both types read TrueValue and FalseValue from the same fields.
                    if (ctrl.getType().getControlType() == EControlType.etCHECKBOX || ctrl.getType().getControlType() == EControlType.etRADIO)
                    {
                        value = ((BillMetaUICheckBox)relationMetaField.ControlObj).TrueValue;
                    }
                }
                break;
                case 20: // FalseValue
                {
                    if (ctrl.getType().getControlType() == EControlType.etCHECKBOX || ctrl.getType().getControlType() == EControlType.etRADIO)
                    {
                        value = ((BillMetaUICheckBox)relationMetaField.ControlObj).FalseValue;
                    }
                }
                break;

                case 21: // ValueType
                {
                    if (ctrl.getType().getControlType() == EControlType.etCHECKBOX || ctrl.getType().getControlType() == EControlType.etRADIO)
                    {
                        // A null ValueType leaves value null instead of calling toString on it.
                        EnumVarType valueType = ((BillMetaUICheckBox)relationMetaField.ControlObj).ValueType;
                        if (valueType != null)
                        {
                            value = valueType.toString();
                        }
                    }
                }
                break;
                case 22: // PicStretch
                    // Booleans and numbers on control objects go through
                    // VariantConvertor.toString. The setter reverses them with toBoolean or toInt.
                    value = ctrl.getType().getControlType() == EControlType.etPICTUREBUTTON ? VariantConvertor.toString(((BillMetaUIPicButton)relationMetaField.ControlObj).Stretch) : null;
                    break;
                case 23: // RadioGroupKey
                    value = ctrl.getType().getControlType() == EControlType.etRADIO ? ((BillMetaUICheckBox)relationMetaField.ControlObj).RadioGroupKey : null;
                    break;
                case 27: // NullAllowed
                    // NullAllowed, like AllowRoot, AllowFolder and AllowLeaf below, is read for
                    // both the single and the multi dictionary type.
                    value = (ctrl.getType().getControlType() == EControlType.etDICTIONARY || ctrl.getType().getControlType() == EControlType.etMULTIDICTIONARY) ? VariantConvertor.toString(((BillMetaUIDictionary)relationMetaField.ControlObj).NullAllowed) : null;
                    break;
                case 28: // DictOwnerData
                {
                    switch (ctrl.getType().getControlType().get())
                    {
                        case EControlType.etConstTEXTBOX:
                        case EControlType.etConstNUMTEXTBOX:
                            // Text boxes and numeric text boxes share BillMetaUITextBox, so both
                            // types read DictOwnerData through one cast.
                            value = ((BillMetaUITextBox)relationMetaField.ControlObj).DictOwnerData;
                            break;
                        case EControlType.etConstDICTIONARY:
                        case EControlType.etConstMULTIDICTIONARY:
                            value = ((BillMetaUIDictionary)relationMetaField.ControlObj).DictOwnerData;
                            break;
                        case EControlType.etConstTEXTBTN:
                            value = ((BillMetaUITextButton)relationMetaField.ControlObj).DictOwnerData;
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 29: // DictSeekConfirm
                    // The getter reports DictSeekConfirm and ThreeState for etDICTIONARY only,
                    // while the setter cases for these codes accept the multi dictionary type as
                    // well.
                    value = (ctrl.getType().getControlType() == EControlType.etDICTIONARY) ? VariantConvertor.toString(((BillMetaUIDictionary)relationMetaField.ControlObj).DictSeekConfirm) : null;
                    break;
                case 32: // ThreeState
                    value = (ctrl.getType().getControlType() == EControlType.etDICTIONARY) ? VariantConvertor.toString(((BillMetaUIDictionary)relationMetaField.ControlObj).ThreeState) : null;
                    break;
                case 33: // URL
                    value = (ctrl.getType().getControlType() == EControlType.etHTMLPAGE) ? ((BillMetaUIHtmlPage)relationMetaField.ControlObj).URL : null;
                    break;

                case 71: // IsQueryField
                    // Field-level flags such as IsQueryField need no control-type check because
                    // they live on BillMetaField itself.
                    value = VariantConvertor.toString(relationMetaField.IsQueryField);
                    break;
                case 72: // IsViewField
                    value = VariantConvertor.toString(relationMetaField.IsViewField);
                    break;
                case 73: // Length
                	// The property named Length is held in the field's CharLen member. The setter
                	// for code 73 writes the same member.
                	value = VariantConvertor.toString(relationMetaField.CharLen);
                    break;

                case 74: // ProgressMinPostion
                    value = ctrl.getType().getControlType() == EControlType.etPROGRESS ? VariantConvertor.toString(((BillMetaUIProgress)relationMetaField.ControlObj).MinPostion) : null;
                    break;
                case 75: // ProgressMaxPostion
                    value = ctrl.getType().getControlType() == EControlType.etPROGRESS ? VariantConvertor.toString(((BillMetaUIProgress)relationMetaField.ControlObj).MaxPostion) : null;
                    break;
                case 80: // CondDefaultSign
                    // CondDefaultSign may be null, which is reported as null. The setter stores
                    // null for a blank value.
                    value = (relationMetaField.CondDefaultSign != null) ? relationMetaField.CondDefaultSign.toString() : null;
                    break;
                case 81: // AllowRoot
                    // Unlike NullAllowed above, AllowRoot, AllowFolder and AllowLeaf come back as
                    // the raw field values, without string conversion.
                    value = (ctrl.getType().getControlType() == EControlType.etDICTIONARY || ctrl.getType().getControlType() == EControlType.etMULTIDICTIONARY) ? ((BillMetaUIDictionary)relationMetaField.ControlObj).AllowRoot : null;
                    break;
                case 82: // AllowFolder
                    value = (ctrl.getType().getControlType() == EControlType.etDICTIONARY || ctrl.getType().getControlType() == EControlType.etMULTIDICTIONARY) ? ((BillMetaUIDictionary)relationMetaField.ControlObj).AllowFolder : null;
                    break;
                case 83: // AllowLeaf
                    value = (ctrl.getType().getControlType() == EControlType.etDICTIONARY || ctrl.getType().getControlType() == EControlType.etMULTIDICTIONARY) ? ((BillMetaUIDictionary)relationMetaField.ControlObj).AllowLeaf : null;
                    break;
                case 84: // UseUserCfg
                    value = relationMetaField.UseUserCfg;
                    break;
                case 85: // DefaultToolTipText
                    value = relationMetaField.DefaultToolTipText;
                    break;

                case 802: // 禁用或启用词典自动匹配功能
                    // This cast runs for every control type, so code 802 needs a field whose
                    // ControlObj is a BillMetaUIDictionary.
                    value = ((BillMetaUIDictionary)relationMetaField.ControlObj).EnableDictAutoMatch;
                    break;
                case 803: // Tag
                    value = relationMetaField.Tag;
                    break;

                case 31: // AdvancedSearchWhen
                    // AdvancedSearchWhen is read from the UI common block and is null when that
                    // block is missing. The setter writes it to the same block.
                    value = relationMetaField.getUICommon() != null ? VariantConvertor.toString(relationMetaField.getUICommon().AdvancedSearchWhen) : null;
                    break;

                case 1042:// GlobalFormula
                    value = relationMetaField.GlobalFormula;
                    break;
                case 708: // 最大宽度
                    // Picture buttons expose MaxWidth and MaxHeight as raw numbers. Other control
                    // types read as null.
                    value = (ctrl.getType().getControlType() == EControlType.etPICTUREBUTTON) ? ((BillMetaUIPicButton)relationMetaField.ControlObj).MaxWidth : null;
                    break;
                case 709: // 最大高度
                    value = (ctrl.getType().getControlType() == EControlType.etPICTUREBUTTON) ? ((BillMetaUIPicButton)relationMetaField.ControlObj).MaxHeight : null;
                    break;
                case 701: // Title
                	// Chart codes 701 to 705 cast ControlObj without a control-type test, so they
                	// are valid only for fields bound to a BillMetaUIChart.
                	value = ((BillMetaUIChart)relationMetaField.ControlObj).Title;
                	break;
                case 702: // SeriesLabel
                	value = ((BillMetaUIChart)relationMetaField.ControlObj).SeriesLabel;
                	break;
                case 703: // CategoryLabel
                	value = ((BillMetaUIChart)relationMetaField.ControlObj).CategoryLabel;
                	break;
                case 704: // ChartType
                	value = ((BillMetaUIChart)relationMetaField.ControlObj).ChartType;
                	break;
                case 705: // SourceConfig
                	// chart and config are declared at switch scope without braces. Code 705
                	// builds a fresh ChartSourceConfig on each read, copying the chart's eight
                	// source fields into it, and the setter copies them back one by one.
                	BillMetaUIChart chart = ((BillMetaUIChart)relationMetaField.ControlObj);
                	ChartSourceConfig config = new ChartSourceConfig();
                	config.gridIndex = chart.GridIndex;
                	config.seriesInRow = chart.SeriesInRow;
                	config.series = chart.Series;
                	config.category = chart.Category;
                	config.sourceRowType = chart.SourceRowType;
                	config.useColumnExpand = chart.useCoulmnExpand;
                	config.expandColumn = chart.expandCoulmn;
                	config.expandGroupColumn = chart.expandGroupCoulmn;
                	value = config;
                	break;
                case 96: // RoundingMode
                	// RoundingMode and the number-format codes below are held on the field but are
                	// reported only for numeric textboxes.
                	value = (ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX) ? relationMetaField.RoundingMode : null;
                	break;
                case 7: // ZeroShowString
                	value = ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX ? ((BillMetaUITextBox)relationMetaField.ControlObj).ZeroShowString : null;
                	break;
                case 6: // DecScale
                	// DecScale and DecPrecision are ints rendered with string concatenation, for
                	// example 2 becomes "2". The setter converts them back with
                	// VariantConvertor.toInt.
                	value = ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX ? "" + relationMetaField.DecScale : null;
                	break;
                case 5: // DecPrecision
                	value = ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX ? "" + relationMetaField.DecPrecision : null;
                	break;
                case 9: // NumberSepShow
                	value = ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX ? "" + relationMetaField.NumberSepShow : null;
                	break;
                case 3: // IsPassword
                	// IsPassword and MultiLine apply to plain textboxes only, not to numeric ones,
                	// even though both share BillMetaUITextBox.
                	value = ctrl.getType().getControlType() == EControlType.etTEXTBOX ? VariantConvertor.toString(((BillMetaUITextBox)relationMetaField.ControlObj).isPassword) : null;
                	break;
                case 0: // MultiLine
                	value = ctrl.getType().getControlType() == EControlType.etTEXTBOX ? VariantConvertor.toString(((BillMetaUITextBox)relationMetaField.ControlObj).MultiLine) : null;
                	break;
                case 1: // UpperCase
                {
                    // UpperCase and InvalidChars exist on both textboxes and text buttons, and
                    // each type is cast to its own metadata class.
                    switch (ctrl.getType().getControlType().get())
                    {
                        case EControlType.etConstTEXTBOX:
                            value = VariantConvertor.toString(((BillMetaUITextBox)relationMetaField.ControlObj).UpperCase);
                            break;
                        case EControlType.etConstTEXTBTN:
                            value = VariantConvertor.toString(((BillMetaUITextButton)relationMetaField.ControlObj).UpperCase);
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 2: // InvalidChars
                {
                    switch (ctrl.getType().getControlType().get())
                    {
                        case EControlType.etConstTEXTBOX:
                            value = VariantConvertor.toString(((BillMetaUITextBox)relationMetaField.ControlObj).InvalidChars);
                            break;
                        case EControlType.etConstTEXTBTN:
                            value = VariantConvertor.toString(((BillMetaUITextButton)relationMetaField.ControlObj).InvalidChars);
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 8: // CutZero
                	value = ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX ? "" + relationMetaField.cutZero : null;
                	break;
                case 79: // ExtraTriggers
                	value = VariantConvertor.toString(relationMetaField.ExtraTriggers);
                	break;
                case 113: // TextEditable, then BackImage for buttons
                	// The two tests look at different control types, so at most one of them
                	// assigns: text buttons report TextEditable and buttons report BackImage. One
                	// test compares the integer from get() with the etConst constant and the other
                	// compares enum values directly.
                	if (ctrl.getType().getControlType().get() == EControlType.etConstTEXTBTN)
                	{
                		value = ((BillMetaUITextButton)relationMetaField.ControlObj).TextEditable;
                	}
                	if (ctrl.getType().getControlType() == EControlType.etBUTTON)
                	{
                		value = ((BillMetaUIButton)relationMetaField.ControlObj).BackImage;
                	}
                	break;
                default:
                    // Unknown codes reset value to null explicitly, so a code not listed for
                    // fields returns null.
                    value = null;
                    break;
            }
            // Only the field branch assigns result from value. The other branches do the same with
            // their own local value.
            result = value;
        }
        else
        {
            // Inner labels support only font, colours and alignment, which they store in their own
            // fields rather than in a UI common block.
            if (ctrl.getRelationMetaField() instanceof BillMetaUIInnerLabel)
            {
                //BillMetaUIInnerLabel
                final BillMetaUIInnerLabel labelMeta = (BillMetaUIInnerLabel)ctrl.getRelationMetaField();
                // Every code not handled in this switch leaves the value null.
                Object value = null;
                switch (prop.get())
                {

                    case 38:
                        // Unlike the field branch, there is no null check on UIFont, so an inner
                        // label without a font object fails here.
                        value = labelMeta.UIFont.getFont();
                        break;
                    case 39:
                        // Colours are the stored strings, matching what the setter writes for
                        // codes 39 and 40.
                        value = labelMeta.background;
                        break;
                    case 40:
                        value = labelMeta.color;
                        break;
                    case 44: // CellVAlignment
                    {
                        EnumAlignment alignment;
                        // The inner label keeps valignment and alignment as direct fields,
                        // converted to names the same way as for fields.
                        if ((alignment = labelMeta.valignment) != null)
                        {
                            value = toSwingAlignmentName(alignment.getSwingVerticalAlignment());
                        }
                        break;
                    }
                    case 45: // CellAlignment
                    {
                        EnumAlignment alignment;
                        if ((alignment = labelMeta.alignment) != null)
                        {
                            value = toSwingAlignmentName(alignment.getSwingHorizontalAlignment());
                        }
                        break;
                    }
                    default:
                        break;
                }
                // For inner labels the result is whatever the switch left in value, which is null
                // for every unhandled code.
                result = value;
            }
            else
            {
                // Grid metadata has no ControlObj, so none of the grid cases test the control
                // type.
                if (ctrl.getRelationMetaField() instanceof BillMetaUIGrid)
                {
                    //BillMetaUIGrid
                    final BillMetaUIGrid gridMeta = (BillMetaUIGrid)ctrl.getRelationMetaField();
                    Object value = null;
                    switch (prop.get())
                    {
                        case 34: // Key
                            value = gridMeta.Key;
                            break;

                        case 36: // EnabledWhen
                            value = gridMeta.EnabledWhen;

                            break;
                        case 37: // VisibleWhen
                            value = gridMeta.VisibleWhen;

                            break;
                        case 53: // DBLocation
                            // The grid reports its TableIndex under the DBLocation code, as a
                            // decimal string. The setter parses it back into TableIndex.
                            value = gridMeta.TableIndex + "";
                            break;

                        case 56: // CheckRules
                            value = gridMeta.getCheckRules();

                            break;
                        case 57: // Triggers
                            // Grid triggers are flattened by the same BillHelper call as field
                            // triggers.
                            value = VariantConvertor.toString(BillHelper.GetTBillFieldtriggerArrayStr(gridMeta.GetTriggers()));

                            break;
                        case 58: // EventDblClick
                            value = gridMeta.EventDBlClick;

                            break;
                        // ExpandSource has a case for grids but sets nothing, so it reads as null.
                        case 59: // ExpandSource

                            break;

                        case 61: // Filter
                            value = gridMeta.Filter;
                            break;
                        case 63: // EventExpand
                            value = gridMeta.EventExpand;
                            break;
                        case 64: // EventClick
                            value = gridMeta.EventClick;
                            break;

                        case 86: // UseAltBackColor
                            value = VariantConvertor.toString(gridMeta.UseAltBackColor);
                            break;
                        case 91: // SortColumns
                            value = gridMeta.SortColumns;
                            break;
                        case 60: // DtlDirection
                            // DtlDirection is null-checked before toString. The setter turns a
                            // blank string back into null.
                            if (gridMeta.DtlDirection != null)
                            {
                                value = gridMeta.DtlDirection.toString();
                            }
                            break;
                        case 68: // PageLoad
                            value = gridMeta.PageLoad;
                            break;

                        case 65: // ReverseShiftSelect
                            value = VariantConvertor.toString(gridMeta.ReverseShiftSelect);
                            break;

                        case 66: // MultiPages
                            value = VariantConvertor.toString(gridMeta.isMultiPages());
                            break;
                        case 67: // ShowRowCount
                            value = VariantConvertor.toString(gridMeta.getShowRowCount());
                            break;

                        case 62: // OrderBy
                            value = gridMeta.OrderBy;
                            break;

                        case 70: // DynamicLoad
                            // Grid boolean flags are returned as strings made by
                            // VariantConvertor.toString, to match the setter's toBoolean parsing.
                            value = (VariantConvertor.toString(gridMeta.DynamicLoad));
                            break;
                        case 78: // LockRowCount
                            // Lock counts are ints turned into strings by concatenation. The
                            // setter reads them back with toInt.
                            value = "" + gridMeta.LockRowCount;
                            break;

                        case 77: // LockColumnCount
                            value = "" + gridMeta.LockColumnCount;
                            break;
                        case 69: // FormulaColKeys
                            value = gridMeta.FormulaColKeys;
                            break;

                        // KeyEnter is listed for grids but assigns nothing, so it reads as null.
                        case 55: // KeyEnter
                            break;

                        case 93: // TreeHasCheck
                            value = gridMeta.TreeHasCheck;
                            break;
                        case 94: // CheckChangEvent
                            value = gridMeta.CheckChangEvent;
                            break;
                        case 95: // DefaultRowHeight
                            value = gridMeta.DefaultRowHeight;
                            break;
                        case 87: // FreezeKeys
                            value = gridMeta.FreezeKeys;
                            break;
                        case 88: //设置table的SelectModel
                            // SelectModel is an int shown as a string. The setter stores it back
                            // with VariantConvertor.toInt.
                            value = VariantConvertor.toString(gridMeta.SelectModel);
                            break;
                        case 89: // EnableSwapColumn
                            value = VariantConvertor.toString(gridMeta.EnableSwapColumn);
                            break;
                        case 90: // EnableHideColumn
                            value = VariantConvertor.toString(gridMeta.EnableHideColumn);
                            break;
                        case 706: // TabIndex
                            value = gridMeta.TabIndex;
                            break;
                        case 707: // CondGroup
                            value = gridMeta.CondGroup;
                            break;
                        case 804: // GridKey
                        value = gridMeta.GridKey;
                        break;
                        default:
                            // Unhandled grid codes return null, the same as the other branches.
                            value = null;
                            break;
                    }
                    result = value;
                }
            }
        }
        // When no branch matched, result is still the null it was given at the start.
        return result;
    }

    /**
     * Writes one property of the given control. The expected runtime type of value depends on the
     * code: a Font for 38, a String for colours and several parsed enums, a DropValuePair for 16,
     * a BillMetaFilterHolder for 30, an Integer for 704 and a ChartSourceConfig for 705. A value
     * of the wrong class throws ClassCastException. Codes that do not match the metadata kind or
     * the control type change nothing.
     */
    public static void setControlProperty(final IBillFormControl ctrl, final EControlProperty prop, final Object value)
    {
        // Controls whose metadata is none of the three handled kinds, including a null metadata
        // object, are left unchanged.
        if (ctrl.getRelationMetaField() instanceof BillMetaField)
        {
            //BillMetaField
            final BillMetaField relationMetaField = (BillMetaField)ctrl.getRelationMetaField();
            // This cast runs before the switch, so any control bound to a BillMetaField must be a
            // ControlUnit whatever property is being set.
            final ControlUnit currRealCtrl = (ControlUnit)ctrl;
            switch (prop.get())
            {
                case 31: // AdvancedSearchWhen
                    // With no UI common block, the value is dropped silently. The getter then also
                    // yields null.
                    if (relationMetaField.getUICommon() != null)
                    {
                        relationMetaField.getUICommon().AdvancedSearchWhen = VariantConvertor.toString(value);
                    }
                    break;
                case 34: // Key
                    // A null key is ignored, which keeps the field, the control and its buddy from
                    // ending up with mismatched keys.
                    if (value == null)
                    {
                        break;
                    }
                    // The key is written to the metadata and to the live control, so both keep the
                    // same name.
                    String strKey = value.toString();
                    relationMetaField.Key = strKey;
                    currRealCtrl.setKey(strKey);
                    // The buddy control's key is derived from the new key, for example "Amount"
                    // gives "Amount_InnerLabel", so the pairing holds after a rename.
                    IBillFormControl buddCtrl = currRealCtrl.getBuddyControl();
                    if (buddCtrl != null)
                    {
                        buddCtrl.setKey(strKey + "_InnerLabel");
                    }
                    break;
                case 35: // Caption
                    if (value == null)
                    {
                        break;
                    }
                    // A non-null caption is copied to the metadata, to the control, and to its
                    // inner label if it has one, so all three show the same text.
                    String strValue = value.toString();
                    relationMetaField.Caption = strValue;
                    currRealCtrl.setCaption(strValue);
                    // hasInnerLabel() guards getInnerLabel(), so controls without an inner label
                    // need no extra handling.
                    if (currRealCtrl.hasInnerLabel())
                    {
                        currRealCtrl.getInnerLabel().setCaption(strValue);
                    }
                    break;
                case 36: // EnabledWhen
                {
                    // EnabledWhen and VisibleWhen are stored only when the UI common block exists.
                    // Otherwise the value is discarded without an error.
                    if (relationMetaField.getUICommon() != null)
                    {
                        relationMetaField.getUICommon().EnabledWhen = VariantConvertor.toString(value);

                    }

                }
                break;
                case 37: // VisibleWhen
                {
                    if (relationMetaField.getUICommon() != null)
                    {
                        relationMetaField.getUICommon().VisibleWhen = VariantConvertor.toString(value);

                    }
                }
                break;

                case 38: // Font
                    // A null font skips the metadata update but is still passed to the live
                    // control, so the control can be cleared while the stored font stays as it
                    // was.
                    if (value != null)
                    {
                        Font font = (Font)value;
                        // The font is stored through a new BillMetaUIFont built by
                        // toBillMetaUIFont and attached to the field's ControlObj.
                        relationMetaField.ControlObj.setUIFont(toBillMetaUIFont(font));
                    }
                    // The live control is updated after the metadata, with the same Font object.
                    currRealCtrl.setFont((Font)value);
                    break;
                case 39: // Color

                    // The raw string, formula or blank included, is kept in metadata so that it
                    // can be read back unchanged through code 39.
                    if (relationMetaField.getUICommon() != null)
                    {
                        relationMetaField.getUICommon().backGround = VariantConvertor.toString(value);
                    }

                    // value must be a String or null because of these casts. A formula or a blank
                    // value clears the live colour instead of being parsed, and any other string
                    // is turned into a Color by PropertyTools.stringToColor.
                    if (BillNormal.IsFormula((String)value) || StringUtil.isBlankOrStrNull((String)value))
                    {
                        currRealCtrl.setBackColor(null);
                    }
                    else
                    {
                        currRealCtrl.setBackColor(PropertyTools.stringToColor((String)value));
                    }
                    break;
                case 40: // ForeColor
                    if (relationMetaField.getUICommon() != null)
                    {
                        relationMetaField.getUICommon().color = VariantConvertor.toString(value);
                    }

                    if (BillNormal.IsFormula((String)value) || StringUtil.isBlankOrStrNull((String)value))
                    {
                        currRealCtrl.setForeColor(null);
                    }
                    else
                    {
                        currRealCtrl.setForeColor(PropertyTools.stringToColor((String)value));
                    }

                    break;

                case 41: // DefaultValue
                {
                    // A non-blank literal default sets HasDefaultValue and clears the formula, so
                    // codes 41 and 42 never both hold a value. For example, writing "0" leaves
                    // HasDefaultValue true and DefaultFormulaValue "".
                    if (StringUtil.isBlankOrNull(value))
                    {
                        relationMetaField.HasDefaultValue = false;
                    }
                    else
                    {
                        relationMetaField.HasDefaultValue = true;
                        relationMetaField.DefaultFormulaValue = "";
                    }
                    // The literal is stored even when blank. Only the flag records whether it
                    // counts.
                    relationMetaField.DefaultValue = (String)value;
                }
                break;
                case 42: // DefaultFormulaValue
                {
                    // The formula is stored first. A non-blank formula then clears the literal
                    // default and its flag, while a blank formula leaves the literal default as it
                    // was.
                    relationMetaField.DefaultFormulaValue = (String)value;
                    if (!StringUtil.isBlankOrNull(value))
                    {
                        relationMetaField.HasDefaultValue = false;
                        relationMetaField.DefaultValue = "";
                    }
                }
                break;
                case 43: // FieldType
                {
                    // A blank or null-like type string is ignored, so the field keeps its previous
                    // type.
                    if (StringUtil.isBlankOrStrNull((String)value))
                    {
                        break;
                    }
                    // The type string is parsed with EBillFieldType.parse, and the getter returns
                    // the same enum's toString form.
                    relationMetaField.FieldType = EBillFieldType.parse((String)value);
                    // setHasFormulaItemKey follows the new type on every non-blank write: true for
                    // ebftDynamicItemID and false for any other type.
                    if (relationMetaField.FieldType == EBillFieldType.ebftDynamicItemID)
                    {
                        relationMetaField.setHasFormulaItemKey(true);
                    }
                    else
                    {
                        relationMetaField.setHasFormulaItemKey(false);
                    }

                    // The MultiSelected flag exists only on dictionary metadata, so other control
                    // types stop after the item-key flag.
                    if (ctrl.getType().getControlType() != EControlType.etDICTIONARY)
                    {
                        break;
                    }
                    // For a single dictionary, MultiSelected is derived from the field type:
                    // ebftMultiItemID turns it on and any other type turns it off.
                    if (relationMetaField.FieldType == EBillFieldType.ebftMultiItemID)
                    {
                        ((BillMetaUIDictionary)relationMetaField.ControlObj).MultiSelected = true;
                    }
                    else
                    {
                        ((BillMetaUIDictionary)relationMetaField.ControlObj).MultiSelected = false;
                    }
                }
                break;
                case 44: // CellVAlignment
                {
                    EnumAlignment alignment = null;
                    // The metadata receives the parsed name and may become null, for example for
                    // "middle". The live control then falls back to eaLEFTORTOP, so the control
                    // always gets an alignment.
                    relationMetaField.ControlObj.setVAlignment(parseEnumAlignment(VariantConvertor.toString(value)));
                    // The same value is parsed a second time through a String cast, so value must
                    // be a String or null here.
                    alignment = parseEnumAlignment((String)value);
                    // A null parse result is replaced with eaLEFTORTOP only for the live control.
                    // The stored metadata keeps the null.
                    currRealCtrl.setEnumVerticalAlignment((alignment == null) ? EnumAlignment.eaLEFTORTOP : alignment);
                }
                break;
                case 45: // CellAlignment
                {
                    EnumAlignment alignment = null;
                    // Horizontal alignment follows the same steps as vertical: store the parsed
                    // name, then give the control the parsed value or eaLEFTORTOP.
                    relationMetaField.ControlObj.setHAlignment(parseEnumAlignment(VariantConvertor.toString(value)));
                    alignment = parseEnumAlignment((String)value);
                    currRealCtrl.setEnumHorizontalAlignment((alignment == null) ? EnumAlignment.eaLEFTORTOP : alignment);
                }
                break;

                case 46: // IsTrim
                {
                    // Each control-specific setter breaks out early on a mismatched control type,
                    // so the ControlObj cast below it runs only for the matching metadata class.
                    if (ctrl.getType().getControlType() != EControlType.etTEXTBOX)
                    {
                        break;
                    }
                    ((BillMetaUITextBox)relationMetaField.ControlObj).IsTrim = VariantConvertor.toBoolean(value);
                }
                break;
                case 47: // AlwaysResetFilter

                	// The setter accepts both the single and the multi dictionary type, and both
                	// use BillMetaUIDictionary.
                	if (ctrl.getType().getControlType() != EControlType.etDICTIONARY && ctrl.getType().getControlType() != EControlType.etMULTIDICTIONARY)
                    {

                         break;
                    }
                    ((BillMetaUIDictionary)relationMetaField.ControlObj).AlwaysResetFilter = VariantConvertor.toBoolean(value);
                    break;

                case 50: // ZeroAlignment
                    // An unrecognised alignment name stores null as ZeroAlignment. The getter then
                    // reports null for it.
                    if (ctrl.getType().getControlType() != EControlType.etNUMTEXTBOX)
                    {
                        break;
                    }
                    ((BillMetaUITextBox)relationMetaField.ControlObj).ZeroAlignment = parseEnumAlignment(VariantConvertor.toString(value));
                    break;
                case 51: // ItemMatchMask
                {
                    if (ctrl.getType().getControlType() != EControlType.etDICTIONARY && ctrl.getType().getControlType() != EControlType.etMULTIDICTIONARY)
                    {
                        break;
                    }
                    // The mask string is rebuilt with EnumItemMatchMask.parse, the counterpart of
                    // the getter's toString.
                    relationMetaField.setItemMatchMask(EnumItemMatchMask.parse(VariantConvertor.toString(value)));
                }
                break;
                case 52: // CanPaste
                    relationMetaField.CanPaste = VariantConvertor.toBoolean(value);
                    break;

                case 53: // DBLocation
                    // The DBLocation text produced by the getter is turned back into an int by
                    // VariantConvertor.toInt.
                    relationMetaField.setDBLocation(VariantConvertor.toInt(value));
                    break;
                case 54: // DBColumnName
                {
                    relationMetaField.DBColumnName = VariantConvertor.toString(value);
                }
                break;

                case 55: // KeyEnter
                    relationMetaField.KeyEnter = VariantConvertor.toString(value);
                    break;

                case 56: // CheckRules
                {
                    relationMetaField.CheckRule = VariantConvertor.toString(value);
                }
                break;

                case 57: // Triggers
                {
                    // The triggers string goes to setTriggers, which receives the same kind of
                    // string the getter builds with BillHelper.
                    relationMetaField.setTriggers(VariantConvertor.toString(value));
                }
                break;

                case 58: // EventDblClick
                    relationMetaField.dblClick = VariantConvertor.toString(value);
                    break;
                case 59: // ExpandSource
                    relationMetaField.setExpandSource(VariantConvertor.toString(value));
                    break;
                case 71: // IsQueryField
                    relationMetaField.IsQueryField = VariantConvertor.toBoolean(value);
                    break;
                case 72: // IsViewField
                    relationMetaField.IsViewField = VariantConvertor.toBoolean(value);
                    break;
                case 706: // TabIndex
                {
                    relationMetaField.TabIndex = VariantConvertor.toInt(value);
                }
                break;

                case 803: // Tag
                {
                    relationMetaField.Tag = VariantConvertor.toString(value);
                }
                break;
                case 602: // BackImage
                    // BackImage is written only for buttons. Code 113 also writes BackImage for
                    // buttons.
                    if (ctrl.getType().getControlType() == EControlType.etBUTTON)
                    {
                        ((BillMetaUIButton)relationMetaField.ControlObj).BackImage = VariantConvertor.toString(value);
                    }
                    break;
                case 15:
                {
                    // InitFormula goes to the metadata class matching the control type. Other
                    // types ignore the value.
                    if (ctrl.getType().getControlType() == EControlType.etCOMBOBOX)
                    {
                        ((BillMetaUIComboBox)relationMetaField.ControlObj).InitFormula = VariantConvertor.toString(value);
                    }
                    else if (ctrl.getType().getControlType() == EControlType.etCHECKLISTBOX)
                    {
                        ((BillMetaUICheckListBox)relationMetaField.ControlObj).InitFormula = VariantConvertor.toString(value);
                    }
                }
                break;
                case 16:
                {
                    // The cast runs before the control-type test, so any non-null value must be a
                    // DropValuePair. For combo boxes and check list boxes it must also be
                    // non-null, since its fields are read.
                    DropValuePair valuePair = (DropValuePair)value;
                    // values and displays replace the Value and Caption fields as a pair,
                    // mirroring the getter for code 16.
                    if (ctrl.getType().getControlType() == EControlType.etCOMBOBOX)
                    {
                        ((BillMetaUIComboBox)relationMetaField.ControlObj).Value = valuePair.values;
                        ((BillMetaUIComboBox)relationMetaField.ControlObj).Caption = valuePair.displays;
                    }
                    else if (ctrl.getType().getControlType() == EControlType.etCHECKLISTBOX)
                    {
                        ((BillMetaUICheckListBox)relationMetaField.ControlObj).Value = valuePair.values;
                        ((BillMetaUICheckListBox)relationMetaField.ControlObj).Caption = valuePair.displays;
                    }
                }
                break;
                case 18: // ButtonClickTrg
                {
                    // The click trigger is stored on the matching button, text button or hyperlink
                    // metadata class. Other control types ignore it.
                    switch (ctrl.getType().getControlType().get())
                    {
                        case EControlType.etConstBUTTON:
                            ((BillMetaUIButton)relationMetaField.ControlObj).ButtonClickTrg = VariantConvertor.toString(value);
                            break;
                        case EControlType.etConstTEXTBTN:
                            ((BillMetaUITextButton)relationMetaField.ControlObj).ButtonClickTrg = VariantConvertor.toString(value);
                            break;
                        case EControlType.etConstHYPERLINK:
                            ((BillMetaUIHyperLink)relationMetaField.ControlObj).ButtonClickTrg = VariantConvertor.toString(value);
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 19: // TrueValue
                {
                    // TrueValue and FalseValue are stored in the type named by the current
                    // ValueType, so ValueType should be set before them.
                    if (ctrl.getType().getControlType() == EControlType.etCHECKBOX || ctrl.getType().getControlType() == EControlType.etRADIO)
                    {
                        // The value is converted according to ValueType: vtBoolean goes through
                        // VariantConvertor.toBoolean, vtInteger through toInt, and any other type,
                        // null included, is stored as given.
                        EnumVarType valueType = ((BillMetaUICheckBox)relationMetaField.ControlObj).ValueType;
                        // ValueType is compared by reference with the enum constants, so a null
                        // ValueType takes the last branch.
                        if (valueType == EnumVarType.vtBoolean)
                        {
                            ((BillMetaUICheckBox)relationMetaField.ControlObj).TrueValue = VariantConvertor.toBoolean(value);
                        }
                        else if (valueType == EnumVarType.vtInteger)
                        {
                            ((BillMetaUICheckBox)relationMetaField.ControlObj).TrueValue = VariantConvertor.toInt(value);
                        }
                        else
                        {
                            ((BillMetaUICheckBox)relationMetaField.ControlObj).TrueValue = value;
                        }
                    }
                }
                break;
                case 20: // FalseValue
                {
                    if (ctrl.getType().getControlType() == EControlType.etCHECKBOX || ctrl.getType().getControlType() == EControlType.etRADIO)
                    {
                        EnumVarType valueType = ((BillMetaUICheckBox)relationMetaField.ControlObj).ValueType;
                        if (valueType == EnumVarType.vtBoolean)
                        {
                            ((BillMetaUICheckBox)relationMetaField.ControlObj).FalseValue = VariantConvertor.toBoolean(value);
                        }
                        else if (valueType == EnumVarType.vtInteger)
                        {
                            ((BillMetaUICheckBox)relationMetaField.ControlObj).FalseValue = VariantConvertor.toInt(value);
                        }
                        else
                        {
                            ((BillMetaUICheckBox)relationMetaField.ControlObj).FalseValue = value;
                        }
                    }
                }
                break;

                case 21: // ValueType
                {
                    if (ctrl.getType().getControlType() == EControlType.etCHECKBOX || ctrl.getType().getControlType() == EControlType.etRADIO)
                    {
                        // A null type is ignored, so the checkbox keeps its current ValueType and
                        // values.
                        if (value == null)
                        {
                            break;
                        }
                        // value must be a String because of this cast before EnumVarType.parse.
                        EnumVarType valueType = EnumVarType.parse((String)value);
                        // Changing the type resets both values: vtBoolean gives true and false,
                        // and any other parsed type gives 1 and 0. Any TrueValue or FalseValue
                        // written earlier is therefore overwritten.
                        if (valueType == EnumVarType.vtBoolean)
                        {
                            ((BillMetaUICheckBox)relationMetaField.ControlObj).TrueValue = true;
                            ((BillMetaUICheckBox)relationMetaField.ControlObj).FalseValue = false;
                        }
                        else
                        {
                            ((BillMetaUICheckBox)relationMetaField.ControlObj).TrueValue = 1;
                            ((BillMetaUICheckBox)relationMetaField.ControlObj).FalseValue = 0;
                        }

                        ((BillMetaUICheckBox)relationMetaField.ControlObj).ValueType = valueType;
                    }
                }
                break;
                case 22: // PicStretch
                {
                    // Stretch is parsed from the value with VariantConvertor.toBoolean, matching
                    // the getter's toString output.
                    if (ctrl.getType().getControlType() != EControlType.etPICTUREBUTTON)
                    {
                        break;
                    }
                    ((BillMetaUIPicButton)relationMetaField.ControlObj).Stretch = VariantConvertor.toBoolean(value);
                }
                break;
                case 23: // RadioGroupKey
                {
                    // RadioGroupKey applies to radio controls only, although checkboxes share the
                    // same metadata class.
                    if (ctrl.getType().getControlType() != EControlType.etRADIO)
                    {
                        break;
                    }
                    ((BillMetaUICheckBox)relationMetaField.ControlObj).RadioGroupKey = VariantConvertor.toString(value);
                }
                break;
                case 25: // ItemKey
                {
                    // A non-blank item key also sets the item property key to "ID". A blank one
                    // clears both, so the two keys are set or cleared together.
                    if (!StringUtil.isBlankOrStrNull(value))
                    {
                        relationMetaField.setItemKey(value.toString());
                        // The property key is fixed to "ID" whatever item key is given.
                        relationMetaField.setItemPropKey("ID");
                    }
                    else
                    {
                        relationMetaField.setItemKey("");
                        relationMetaField.setItemPropKey("");
                    }
                }
                break;

                case 27: // NullAllowed
                {
                    // NullAllowed, like the other dictionary flags below, is written for both
                    // dictionary control types.
                    if (ctrl.getType().getControlType() != EControlType.etDICTIONARY && ctrl.getType().getControlType() != EControlType.etMULTIDICTIONARY)
                    {
                        break;
                    }
                    ((BillMetaUIDictionary)relationMetaField.ControlObj).NullAllowed = VariantConvertor.toBoolean(value);
                }
                break;
                case 28: // DictOwnerData
                {
                    switch (ctrl.getType().getControlType().get())
                    {
                        case EControlType.etConstTEXTBOX:
                        case EControlType.etConstNUMTEXTBOX:
                            ((BillMetaUITextBox)relationMetaField.ControlObj).DictOwnerData = VariantConvertor.toString(value);
                            break;
                        case EControlType.etConstDICTIONARY:
                        case EControlType.etConstMULTIDICTIONARY:
                            ((BillMetaUIDictionary)relationMetaField.ControlObj).DictOwnerData = VariantConvertor.toString(value);
                            break;
                        case EControlType.etConstTEXTBTN:
                            ((BillMetaUITextButton)relationMetaField.ControlObj).DictOwnerData = VariantConvertor.toString(value);
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 29:
                {
                    // DictSeekConfirm is written for both dictionary types, using the same
                    // early-break pattern.
                    if (ctrl.getType().getControlType() != EControlType.etDICTIONARY && ctrl.getType().getControlType() != EControlType.etMULTIDICTIONARY)
                    {
                        break;
                    }
                    ((BillMetaUIDictionary)relationMetaField.ControlObj).DictSeekConfirm = VariantConvertor.toBoolean(value);
                }
                break;
                case 30: // ILookupFilters
                {
                    if (ctrl.getType().getControlType() != EControlType.etDICTIONARY && ctrl.getType().getControlType() != EControlType.etMULTIDICTIONARY)
                    {
                        break;
                    }
                    // A null value installs an empty BillMetaFilters instead of null, so later
                    // code that reads Filters, including FiltersVer, finds an object.
                    if (value == null)
                    {
                        relationMetaField.Filters = new BillMetaFilters();
                    }
                    else
                    {
                        // A non-null value must be a BillMetaFilterHolder, such as the one the
                        // getter returns for code 30.
                        BillMetaFilterHolder bfh = (BillMetaFilterHolder)value;
                        BillMetaFilters billMetaFilters = bfh.filters;
                        // The old FiltersVer is copied onto the incoming filters, so replacing the
                        // filters keeps the version; for example an old version 3 stays 3. A null
                        // value instead gets a new, empty BillMetaFilters in place of the old one.
                        if (relationMetaField.Filters != null)
                        {
                            billMetaFilters.FiltersVer = relationMetaField.Filters.FiltersVer;
                        }
                        // The holder's filters object itself is installed, the same object whose
                        // version was just set.
                        relationMetaField.Filters = bfh.filters;
                    }
                }
                break;
                case 32: // ThreeState
                {
                    if (ctrl.getType().getControlType() != EControlType.etDICTIONARY && ctrl.getType().getControlType() != EControlType.etMULTIDICTIONARY)
                    {
                        break;
                    }
                    ((BillMetaUIDictionary)relationMetaField.ControlObj).ThreeState = VariantConvertor.toBoolean(value);
                }
                break;
                case 33: // URL
                    if (ctrl.getType().getControlType() == EControlType.etHTMLPAGE)
                    {
                        ((BillMetaUIHtmlPage)relationMetaField.ControlObj).URL = VariantConvertor.toString(value);
                    }
                    break;

                case 73:
                    // Code 73 is the Length property, and it is written to CharLen.
                    relationMetaField.CharLen = VariantConvertor.toInt(value);
                    break;
                case 74:
                {
                    if (ctrl.getType().getControlType() != EControlType.etPROGRESS)
                    {
                        break;
                    }
                    // A value that StringUtil.isNumeric rejects, such as "abc", is ignored and the
                    // old position stays.
                    if (StringUtil.isNumeric(VariantConvertor.toString(value)))
                    {
                        ((BillMetaUIProgress)relationMetaField.ControlObj).MinPostion = VariantConvertor.toInt(value);
                    }
                }
                break;
                case 75:
                {
                    if (ctrl.getType().getControlType() != EControlType.etPROGRESS)
                    {
                        break;
                    }
                    if (StringUtil.isNumeric(VariantConvertor.toString(value)))
                    {
                        ((BillMetaUIProgress)relationMetaField.ControlObj).MaxPostion = VariantConvertor.toInt(value);
                    }
                }
                break;
                case 79: // ExtraTriggers
                    relationMetaField.ExtraTriggers = VariantConvertor.toString(value);
                    break;
                case 80:
                {
                    // A non-blank sign is parsed with EConditionOperator.parse. A blank value
                    // clears it to null.
                    if (!StringUtil.isBlankOrNull(value))
                    {
                        relationMetaField.CondDefaultSign = EConditionOperator.parse(value.toString());
                    }
                    else
                    {
                        // A null sign is reported as null by the getter for code 80.
                        relationMetaField.CondDefaultSign = null;
                    }

                }
                break;
                case 81: // AllowRoot
                {
                    if (ctrl.getType().getControlType() != EControlType.etDICTIONARY && ctrl.getType().getControlType() != EControlType.etMULTIDICTIONARY)
                    {
                        break;
                    }
                    ((BillMetaUIDictionary)relationMetaField.ControlObj).AllowRoot = VariantConvertor.toBoolean(value);
                }
                break;
                case 82: // AllowFolder
                {
                    if (ctrl.getType().getControlType() != EControlType.etDICTIONARY && ctrl.getType().getControlType() != EControlType.etMULTIDICTIONARY)
                    {
                        break;
                    }
                    ((BillMetaUIDictionary)relationMetaField.ControlObj).AllowFolder = VariantConvertor.toBoolean(value);
                }
                break;
                case 83: // AllowLeaf
                {
                    if (ctrl.getType().getControlType() != EControlType.etDICTIONARY && ctrl.getType().getControlType() != EControlType.etMULTIDICTIONARY)
                    {
                        break;
                    }
                    ((BillMetaUIDictionary)relationMetaField.ControlObj).AllowLeaf = VariantConvertor.toBoolean(value);
                }
                break;
                case 84:
                    relationMetaField.UseUserCfg = VariantConvertor.toBoolean(value);
                    break;
                case 85: // DefaultToolTipText
                    relationMetaField.DefaultToolTipText = VariantConvertor.toString(value);
                    break;
                case 92: // FiltersVer
                {
                    // && binds tighter than ||, so the write is skipped either when the control is
                    // neither dictionary type or when the field has no Filters object.
                    if (ctrl.getType().getControlType() != EControlType.etDICTIONARY && ctrl.getType().getControlType() != EControlType.etMULTIDICTIONARY
                            || relationMetaField.Filters == null)
                    {
                        break;
                    }
                    // The version is written into the existing Filters object, so it is kept if
                    // code 30 later replaces the filters.
                    relationMetaField.Filters.FiltersVer = VariantConvertor.toInt(value);
                }
                break;
                case 112: // DynamicToolTipText
                {
                    relationMetaField.DynamicToolTipText = VariantConvertor.toString(value);
                }
                break;
                case 108: // CheckRuleType
                    relationMetaField.CheckRuleType = VariantConvertor.toInt(value);
                    break;
                case 109: // Notes
                    relationMetaField.Notes = VariantConvertor.toString(value);
                    break;
                case 111: // Mask
                {
                    // There is no control-type test before this cast, so code 111 needs a field
                    // whose ControlObj is a BillMetaUIMaskTextBox.
                    BillMetaUIMaskTextBox mtb = ((BillMetaUIMaskTextBox)relationMetaField.ControlObj);
                    mtb.Mask = VariantConvertor.toString(value);
                }
                break;
                // Chart label writes update the metadata, then push the stored text to the chart
                // (the control's type cast to IUnitChart), then call flushSetting so the change
                // appears.
                case 703: // CategoryLabel
                	((BillMetaUIChart)relationMetaField.ControlObj).CategoryLabel = (String)value;
                	((IUnitChart)ctrl.getType()).setCategoryLabel(((BillMetaUIChart)relationMetaField.ControlObj).CategoryLabel);
                	// flushSetting is called after the chart has the new label, so the flush sees
                	// the updated value.
                	ctrl.flushSetting();
                	break;
                case 701: // Title
                	((BillMetaUIChart)relationMetaField.ControlObj).Title = (String)value;
                	((IUnitChart)ctrl.getType()).setChartTitle(((BillMetaUIChart)relationMetaField.ControlObj).Title);
                	// The title path writes metadata, chart and flush in the same order as the
                	// category label.
                	ctrl.flushSetting();
                	break;
                case 702: // SeriesLabel
                	((BillMetaUIChart)relationMetaField.ControlObj).SeriesLabel = (String)value;
                	((IUnitChart)ctrl.getType()).setSeriesLabel(((BillMetaUIChart)relationMetaField.ControlObj).SeriesLabel);
                	ctrl.flushSetting();
                	break;
                case 802: // 禁用或启用词典自动匹配功能
                    ((BillMetaUIDictionary)relationMetaField.ControlObj).EnableDictAutoMatch = VariantConvertor.toBool(value);
                    break;
                // value must be an Integer because of the cast. After the type is set, the title
                // and both labels are pushed again from metadata, so the chart holds all of them
                // before the single flushSetting call.
                case 704: // ChartType
                	((BillMetaUIChart)relationMetaField.ControlObj).ChartType = (Integer)value;
                	((IUnitChart)ctrl.getType()).setChartType(((BillMetaUIChart)relationMetaField.ControlObj).ChartType);
                    ((IUnitChart)ctrl.getType()).setChartTitle(((BillMetaUIChart)relationMetaField.ControlObj).Title);
                	((IUnitChart)ctrl.getType()).setSeriesLabel(((BillMetaUIChart)relationMetaField.ControlObj).SeriesLabel);
                	((IUnitChart)ctrl.getType()).setCategoryLabel(((BillMetaUIChart)relationMetaField.ControlObj).CategoryLabel);
                	// One flush covers the type and the three labels pushed just before it.
                	ctrl.flushSetting();
                	break;
                case 705: // SourceConfig
                	// SourceConfig changes only the metadata. No chart call or flushSetting
                	// follows, unlike the label and type codes.
                	BillMetaUIChart chart = ((BillMetaUIChart)relationMetaField.ControlObj);
                	// value must be a ChartSourceConfig, and its eight fields are copied one by
                	// one into the chart metadata.
                	ChartSourceConfig config = (ChartSourceConfig)value;
                	chart.GridIndex = config.gridIndex;
                	chart.SeriesInRow = config.seriesInRow;
                	chart.Series = config.series;
                	chart.Category = config.category;
                	chart.SourceRowType = config.sourceRowType;
                	chart.useCoulmnExpand = config.useColumnExpand;
                	chart.expandCoulmn = config.expandColumn;
                	chart.expandGroupCoulmn = config.expandGroupColumn;
                	break;
                case 708: // 最大宽度
                    // MaxWidth and MaxHeight are converted with VariantConvertor.toInt and applied
                    // only to picture buttons.
                    if (ctrl.getType().getControlType() == EControlType.etPICTUREBUTTON)
                    {
                        ((BillMetaUIPicButton)relationMetaField.ControlObj).MaxWidth = VariantConvertor.toInt(value);
                    }
                    break;
                case 709: // 最大高度
                    if (ctrl.getType().getControlType() == EControlType.etPICTUREBUTTON)
                    {
                        ((BillMetaUIPicButton)relationMetaField.ControlObj).MaxHeight = VariantConvertor.toInt(value);
                    }
                    break;
                case 0:
                {
                	// MultiLine and IsPassword are written only for plain textboxes, matching the
                	// getter.
                	if (ctrl.getType().getControlType() == EControlType.etTEXTBOX)
                		((BillMetaUITextBox)relationMetaField.ControlObj).MultiLine = VariantConvertor.toBoolean(value);
                }
                break;
                case 1:
                {
                	// UpperCase goes to the textbox or text-button metadata class as the control
                	// type requires.
                	switch (ctrl.getType().getControlType().get())
                	{
                		case EControlType.etConstTEXTBOX:
                			((BillMetaUITextBox)relationMetaField.ControlObj).UpperCase = VariantConvertor.toBoolean(value);
                			break;
                		case EControlType.etConstTEXTBTN:
                			((BillMetaUITextButton)relationMetaField.ControlObj).UpperCase = VariantConvertor.toBoolean(value);
                			break;
                		default:
                			break;
                	}
                }
                break;
                case 2:
                {
                	switch (ctrl.getType().getControlType().get())
                	{
                		case EControlType.etConstTEXTBOX:
                			((BillMetaUITextBox)relationMetaField.ControlObj).InvalidChars = VariantConvertor.toString(value);
                			break;
                		case EControlType.etConstTEXTBTN:
                			((BillMetaUITextButton)relationMetaField.ControlObj).InvalidChars = VariantConvertor.toString(value);
                			break;
                		default:
                			break;
                	}
                }
                break;
                case 3:
                {
                	if (ctrl.getType().getControlType() == EControlType.etTEXTBOX)
                		((BillMetaUITextBox)relationMetaField.ControlObj).isPassword = VariantConvertor.toBoolean(value);
                }
                break;
                case 5: // DecPrecision
                {
                	// DecPrecision and the other number-format fields are written only for numeric
                	// textboxes, even though most of them live on the field itself.
                	if (ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX)
                		relationMetaField.DecPrecision = VariantConvertor.toInt(value);
                }
                break;
                case 6: // DecScale
                {
                	if (ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX)
                		relationMetaField.DecScale = VariantConvertor.toInt(value);
                }
                break;
                case 7: // ZeroShowString
                {
                	if (ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX)
                		((BillMetaUITextBox)relationMetaField.ControlObj).ZeroShowString = VariantConvertor.toString(value);
                }
                break;
                case 8: // CutZero
                {
                	if (ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX)
                		relationMetaField.cutZero = VariantConvertor.toBoolean(value);
                }
                break;
                case 9: // NumberSepShow
                {
                	if (ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX)
                		relationMetaField.NumberSepShow = VariantConvertor.toBoolean(value);
                }
                break;
                case 10: // DateTimeFormat
                {
                	if (ctrl.getType().getControlType() == EControlType.etDATETIME)
                		((BillMetaUIDateTime)relationMetaField.ControlObj).DateTimeFormat = VariantConvertor.toString(value);
                }
                break;
                case 114: // DictStyle
                {
                	if (ctrl.getType().getControlType() == EControlType.etDICTIONARY)
                		((BillMetaUIDictionary)relationMetaField.ControlObj).DictStyle = EDictionaryStyle.parse(VariantConvertor.toString(value));
                }
                break;
                case 12: // DateTimeIsNull
                {
                	if (ctrl.getType().getControlType() == EControlType.etDATETIME)
                		((BillMetaUIDateTime)relationMetaField.ControlObj).DateTimeIsNull = VariantConvertor.toBoolean(value);
                }
                break;
                case 13: // LabelStyle
                {
                	// Only the exact string "分隔线" maps to style 1, and any other text maps to 0.
                	// VariantConvertor.toString(value) is dereferenced, so a null result here
                	// would fail.
                	if (ctrl.getType().getControlType() == EControlType.etLABEL)
                		((BillMetaUILabel)relationMetaField.ControlObj).LabelStyle = (VariantConvertor.toString(value).equals("分隔线") ? 1 : 0);
                }
                break;
                case 14: // ComboBoxStyle
                {
                	// The combo box style is parsed with EComboBoxConstants.parse from the string
                	// the getter produces.
                	if (ctrl.getType().getControlType() == EControlType.etCOMBOBOX)
                		((BillMetaUIComboBox)relationMetaField.ControlObj).Style = EComboBoxConstants.parse(VariantConvertor.toString(value));
                }
                break;
                case 1042:
                {
                    // GlobalFormula is set from VariantConvertor.toBoolean on any field, with no
                    // control-type test.
                    relationMetaField.GlobalFormula =  VariantConvertor.toBoolean(value);
                }
                break;
                // The constant expression 46 + 50 evaluates to 96, the same code as RoundingMode
                // in the getter.
                case 46 + 50: // RoundingMode (96)
                	if (ctrl.getType().getControlType() == EControlType.etNUMTEXTBOX)
                		relationMetaField.RoundingMode = VariantConvertor.toString(value);
                	break;
                case 97:
                	relationMetaField.isSingleCond = VariantConvertor.toBool(value);
                	break;
                case 113: // TextEditable, then BackImage for buttons
                	// As in the getter, text buttons take TextEditable and buttons take BackImage,
                	// and other control types ignore code 113.
                	if (ctrl.getType().getControlType().get() == EControlType.etConstTEXTBTN)
                		((BillMetaUITextButton)relationMetaField.ControlObj).TextEditable = VariantConvertor.toBoolean(value);
                	// The two tests name different control types, so at most one assignment runs.
                	if (ctrl.getType().getControlType() == EControlType.etBUTTON)
                		((BillMetaUIButton)relationMetaField.ControlObj).BackImage = VariantConvertor.toString(value);
                	break;
                default:
                    break;
            }
        }
        else if (ctrl.getRelationMetaField() instanceof BillMetaUIInnerLabel) // BillMetaUIInnerLabel
        {
            // Inner labels keep their settings directly on BillMetaUIInnerLabel, so there is no UI
            // common block to check.
            final BillMetaUIInnerLabel labelMeta = (BillMetaUIInnerLabel)ctrl.getRelationMetaField();
            // Inner-label controls must also be ControlUnit instances, because the cast runs
            // before the switch.
            final ControlUnit currRealCtrl = (ControlUnit)ctrl;
            switch (prop.get())
            {
                case 38: // Font
                    // As for fields, a null font skips the metadata but still clears the live
                    // control's font.
                    if (value != null)
                    {
                        Font font = (Font)value;
                        labelMeta.UIFont = toBillMetaUIFont(font);
                    }
                    // The live label is given the same Font object that was wrapped for the
                    // metadata.
                    currRealCtrl.setFont((Font)value);
                    break;
                case 39: // Color

                    // The colour string is stored unchanged, and then converted only for the live
                    // control.
                    labelMeta.background = VariantConvertor.toString(value);

                    // Formula and blank colours clear the live colour. Other strings go through
                    // PropertyTools.stringToColor.
                    if (BillNormal.IsFormula((String)value) || StringUtil.isBlankOrStrNull((String)value))
                    {
                        currRealCtrl.setBackColor(null);
                    }
                    else
                    {
                        currRealCtrl.setBackColor(PropertyTools.stringToColor((String)value));
                    }

                    break;
                case 40: // ForeColor
                    labelMeta.color = VariantConvertor.toString(value);

                    if (BillNormal.IsFormula((String)value) || StringUtil.isBlankOrStrNull((String)value))
                    {
                        currRealCtrl.setForeColor(null);
                    }
                    else
                    {
                        currRealCtrl.setForeColor(PropertyTools.stringToColor((String)value));
                    }

                    break;

                case 44: // CellVAlignment
                {
                    EnumAlignment alignment = null;
                    // An unknown name stores null in the label metadata, while the control falls
                    // back to eaLEFTORTOP on the next line.
                    labelMeta.valignment = parseEnumAlignment(VariantConvertor.toString(value));
                    alignment = parseEnumAlignment((String)value);
                    // The live control receives eaLEFTORTOP whenever parsing fails.
                    currRealCtrl.setEnumVerticalAlignment((alignment == null) ? EnumAlignment.eaLEFTORTOP : alignment);

                }
                break;
                case 45: // CellAlignment
                {
                    EnumAlignment alignment = null;
                    labelMeta.alignment = parseEnumAlignment(VariantConvertor.toString(value));
                    alignment = parseEnumAlignment((String)value);
                    currRealCtrl.setEnumHorizontalAlignment((alignment == null) ? EnumAlignment.eaLEFTORTOP : alignment);

                }
                break;
                default:
                    break;
            }
        }
        else if (ctrl.getRelationMetaField() instanceof BillMetaUIGrid)
        {
            //BillMetaUIGrid
            final BillMetaUIGrid gridMeta = (BillMetaUIGrid)ctrl.getRelationMetaField();
            // Grid writes change only the metadata. There is no ControlUnit cast and no live
            // control update in this branch.
            switch (prop.get())
            {
                case 34: // Key
                    // Key writes are ignored for grids, so the grid keeps its current key.
                    break;

                case 36: // EnabledWhen

                    gridMeta.EnabledWhen = VariantConvertor.toString(value);

                    break;
                case 37: // VisibleWhen
                	gridMeta.VisibleWhen = VariantConvertor.toString(value);

                    break;
                case 53: // DBLocation
                	// DBLocation is stored as the grid's TableIndex, matching the getter.
                	gridMeta.TableIndex = VariantConvertor.toInt(value);
                   break;

                case 55: // KeyEnter

                    break;

                case 56: // CheckRules
                    gridMeta.setCheckRules(VariantConvertor.toString(value));

                    break;
                case 57: // Triggers
                    gridMeta.setTriggers(VariantConvertor.toString(value));
                    break;
                case 58: // EventDblClick
                    gridMeta.EventDBlClick = VariantConvertor.toString(value);
                    break;
                case 59: // ExpandSource

                    break;
                case 60:
                    // A blank direction clears DtlDirection to null. Any other string goes to
                    // EBillTransDirection.parse. value must be a String or null.
                    if(StringUtil.isBlankOrStrNull((String)value))
                	{
                	    gridMeta.DtlDirection = null;
                	    break;
                	}	
                	// The parsed direction is stored as given, and the getter turns it back into a
                	// string.
                	gridMeta.DtlDirection = EBillTransDirection.parse((String)value);
                    break;
                case 61:
                	gridMeta.Filter = VariantConvertor.toString(value);

                    break;
                case 62:
                	gridMeta.OrderBy = VariantConvertor.toString(value);

                    break;
                case 63:
                	gridMeta.EventExpand = VariantConvertor.toString(value);

                    break;
                case 64:
                	gridMeta.EventClick = VariantConvertor.toString(value);

                    break;
                case 65:
                	gridMeta.ReverseShiftSelect = VariantConvertor.toBoolean(value);

                    break;
                case 66:
                	// MultiPages is set through setMultiPages, the counterpart of the getter's
                	// isMultiPages.
                	gridMeta.setMultiPages(VariantConvertor.toBoolean(value));
                	
                    break;
                case 67:
                	// ShowRowCount is stored as an int through setShowRowCount, although the
                	// getter returns it as a string.
                	gridMeta.setShowRowCount(VariantConvertor.toInt(value)); 

                    break;
                case 68:
                	gridMeta.PageLoad = VariantConvertor.toString(value);

                    break;
                case 69:
                	gridMeta.FormulaColKeys = VariantConvertor.toString(value);

                    break;
                case 70: // DynamicLoad
                {
                	gridMeta.DynamicLoad = VariantConvertor.toBoolean(value);

                }
                break;
                case 93: // TreeHasCheck
                {
                	// TreeHasCheck is converted with VariantConvertor.toBool, while most other
                	// grid flags use toBoolean.
                	gridMeta.TreeHasCheck = VariantConvertor.toBool(value);

                }
                break;
                case 94: // CheckChangEvent
                {
                	gridMeta.CheckChangEvent = VariantConvertor.toString(value);

                }
                break;
                case 95: // DefaultRowHeight
                {
                	gridMeta.DefaultRowHeight = VariantConvertor.toInt(value);
                }
                break;
                case 87: // FreezeKeys
                {
                	gridMeta.FreezeKeys = VariantConvertor.toString(value);
                }
                break;
                case 88: //设置table的SelectModel
                {
                	// SelectModel is converted with VariantConvertor.toInt, the reverse of the
                	// getter's string form.
                	gridMeta.SelectModel = VariantConvertor.toInt(value);
                }
                break;
                case 89: // EnableSwapColumn
                {
                	gridMeta.EnableSwapColumn = VariantConvertor.toBoolean(value);

                }
                break;
                case 90: // EnableHideColumn
                {
                	gridMeta.EnableHideColumn = VariantConvertor.toBoolean(value);

                }
                break;
                case 91: // SortColumns
                {
                    gridMeta.SortColumns = VariantConvertor.toString(value);

                }
                break;
                case 77:
                {
                	gridMeta.LockColumnCount = VariantConvertor.toInt(value);

                }
                break;

                case 78:
                {
                	gridMeta.LockRowCount = VariantConvertor.toInt(value);

                }
                break;
                case 707: // CondGroup
                {
                	gridMeta.CondGroup = VariantConvertor.toInt(value);

                }
                break;
                case 86:
                {
                	gridMeta.UseAltBackColor = VariantConvertor.toBoolean(value);
                }
                break;
                case 706: // TabIndex
                	gridMeta.TabIndex = VariantConvertor.toInt(value);
                    break;
                case 804: // GridKey
                	// GridKey is stored as a string and returned raw by the getter.
                	gridMeta.GridKey = VariantConvertor.toString(value);
                	break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps an alignment name to EnumAlignment, ignoring case. Returns null for null or any
     * unrecognised name.
     */
    private static EnumAlignment parseEnumAlignment(String str)
    {
        // A null name, for example from a null value cast to String, gives null instead of a
        // NullPointerException.
        if (str == null)
        {
            return null;
        }
        // Vertical and horizontal names share constants: "LEFT" and "TOP" both give eaLEFTORTOP,
        // and "RIGHT" and "BOTTOM" both give eaRIGHTORBOTTOM. For example, "center" gives eaCENTER
        // and "middle" gives null.
        if (str.equalsIgnoreCase("LEFT") || str.equalsIgnoreCase("TOP"))
        {
            return EnumAlignment.eaLEFTORTOP;
        }
        else if (str.equalsIgnoreCase("CENTER"))
        {
            return EnumAlignment.eaCENTER;
        }
        else if (str.equalsIgnoreCase("BOTTOM") || str.equalsIgnoreCase("RIGHT"))
        {
            return EnumAlignment.eaRIGHTORBOTTOM;
        }
        // Callers read null as "unknown". The setters store that null in metadata and give live
        // controls eaLEFTORTOP.
        return null;
    }

    /**
     * Wraps a Font in a new BillMetaUIFont for storage in metadata. The getters later read it back
     * through getFont().
     */
    private static BillMetaUIFont toBillMetaUIFont(Font font)
    {
        // A new wrapper is made for each write rather than updating the existing one.
        BillMetaUIFont uiFont = new BillMetaUIFont();
        uiFont.setFont(font);
        return uiFont;
    }

    /**
     * Turns a SwingConstants alignment value into the name that parseEnumAlignment accepts. For
     * example, SwingConstants.RIGHT becomes "RIGHT".
     */
    private static String toSwingAlignmentName(int swingAlignment)
    {
        // The five SwingConstants values handled here are distinct ints, so each maps to exactly
        // one name.
        switch (swingAlignment)
        {
            case SwingConstants.BOTTOM:
                return "BOTTOM";
            case SwingConstants.LEFT:
                return "LEFT";
            case SwingConstants.CENTER:
                return "CENTER";
            case SwingConstants.RIGHT:
                return "RIGHT";
            case SwingConstants.TOP:
                return "TOP";
        }
        // Any other constant, such as SwingConstants.LEADING, gives an empty string, which
        // parseEnumAlignment treats as unknown.
        return "";
    }

}

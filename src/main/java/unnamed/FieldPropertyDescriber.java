/*
 * Builds a one-line readable message describing the current value of one design property on a bill
 * metadata object, with a caller-supplied detail text added at the end. A caller creates an
 * instance through of, which stores the target, the property and the detail, and then calls
 * describe. For a field target, describe switches on the property's numeric code and reads the
 * value from the field or from its control object, casting to the control class that owns that
 * member. It then assembles caption, key, property key and name, value and detail with join. Any
 * other target gets a plain colon-separated text instead.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIButton;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUICheckListBox;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIDataRelation;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.BillMetaUIHtmlPage;
import com.vellelia.myerp.billmeta.BillMetaUIHyperLink;
import com.vellelia.myerp.billmeta.BillMetaUILabel;
import com.vellelia.myerp.billmeta.BillMetaUIMaskTextBox;
import com.vellelia.myerp.billmeta.BillMetaUIModelDesignPane;
import com.vellelia.myerp.billmeta.BillMetaUIPicButton;
import com.vellelia.myerp.billmeta.BillMetaUIProgress;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.billmeta.BillMetaUITextButton;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumVarType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.EProperty;

/**
 * The three fields are written only by the private constructor, so an instance always describes
 * the same target, property and detail.
 */
public final class FieldPropertyDescriber {

	/**
	 * This is the only way to create an instance, because the constructor is private. Arguments
	 * are stored as given, with no null checks, and nothing is computed until describe runs.
	 */
	public static FieldPropertyDescriber of(KeyPairObject target, EProperty property, String detail) {
		return new FieldPropertyDescriber(target, property, detail);
	}

	private KeyPairObject target;

	private EProperty property;

	/**
	 * The null initializer is always replaced by the constructor argument. For field targets, a
	 * null detail is later dropped by join.
	 */
	private String detail = null;

	private FieldPropertyDescriber(KeyPairObject target, EProperty property, String detail) {
		this.target = target;
		this.property = property;
		this.detail = detail;
	}

	/**
	 * Reads the value from the target's current state on every call and caches nothing, so calling
	 * it again after the metadata changes shows the new value.
	 */
	public final String describe() {
		if (this.target instanceof BillMetaField) {
			// 若增量控件树中添加新增的属性类型，请到此方法中添加
			BillMetaField metaField = (BillMetaField) target;
			// Stays null when the property code matches no case, or when a guarded case finds the
			// wrong control type or a missing object. join then omits it, so the message reads
			// "值为," followed directly by the detail.
			Object value = null;
			// property codes and control type codes are the numeric values returned by get()
			switch (property.get()) {
			case 34:
				value = metaField.getKey();
				break;
			case 25:
				value = metaField.getItemKey();
				break;
			case 35:
				value = metaField.Caption;
				break;
			case 54:
				value = metaField.getDBColumnName();
				break;
			case 53:
				value = metaField.getDBLocation() + "";
				break;
			case 41:
				// Default value and default formula exclude each other. With HasDefaultValue set,
				// this case gives the converted constant and the formula case below gives "".
				// Without it, this case gives "" and the formula case gives DefaultFormulaValue.
				if (metaField.HasDefaultValue) {
					value = VariantConvertor.toString(metaField.DefaultValue);
				} else {
					value = "";
				}
				break;
			case 42:
				if (!metaField.HasDefaultValue) {
					value = metaField.DefaultFormulaValue;
				} else {
					value = "";
				}
				break;
			case 43:
				// A null FieldType leaves value null instead of throwing.
				if (metaField.FieldType != null) {
					value = metaField.FieldType.toString();
				}
				break;
			case 5:
				// The precision, scale, separator and cut-zero numbers are concatenated with "" to
				// get their string form.
				value = metaField.DecPrecision + "";
				break;
			case 6:
				value = metaField.DecScale + "";
				break;
			case 96:
				value = metaField.RoundingMode;
				break;
			case 37:
				value = metaField.getVisibleWhen();
				break;
			case 36:
				value = metaField.getEnabledWhen();
				break;
			case 40:
				// UI common settings may be absent. The colour, background and advanced-search
				// cases then leave value null, and the font case does the same when getUIFont is
				// null.
				if (metaField.getUICommon() != null) {
					value = metaField.getUICommon().color;
				}
				break;
			case 39:
				if (metaField.getUICommon() != null) {
					value = metaField.getUICommon().backGround;
				}
				break;
			case 38:
				if (metaField.getUIFont() != null) {
					value = metaField.getUIFont().getFont();
				}
				break;
			case 45:
				if (metaField.ControlObj != null) {
					// The stored alignment is first turned into its Swing horizontal constant,
					// then into a display name by BillFormProperties.toAlignmentName. A control
					// with no alignment set, or a field with no control object, yields null.
					EnumAlignment ea = metaField.ControlObj.getHAlignment();
					if (ea != null) {
						value = BillFormProperties.toAlignmentName(ea.getSwingHorizontalAlignment());
					}
				}
				break;
			case 44:
				if (metaField.ControlObj != null) {
					EnumAlignment ea = metaField.ControlObj.getVAlignment();
					if (ea != null) {
						value = BillFormProperties.toAlignmentName(ea.getSwingVerticalAlignment());
					}
				}
				break;
			case 0:
				// This case casts without checking ControlType, so it assumes a text-box control,
				// and any other control class raises ClassCastException. The zero-display,
				// label-style, chart, model-design, always-calc, relation-key and auto-match cases
				// further down cast the same way.
				value = VariantConvertor.toString(((BillMetaUITextBox) metaField.ControlObj).MultiLine);
				break;
			case 1:
				// The inner switch uses the integer control code, so text box and text button,
				// which are separate classes with same-named members, each get the matching cast.
				// Other control types leave value null.
				switch (metaField.ControlType.get()) {
				case EControlType.etConstTEXTBOX:
					value = VariantConvertor.toString(((BillMetaUITextBox) metaField.ControlObj).UpperCase);
					break;
				case EControlType.etConstTEXTBTN:
					value = VariantConvertor.toString(((BillMetaUITextButton) metaField.ControlObj).UpperCase);
					break;
				}
				break;
			case 2:
				switch (metaField.ControlType.get()) {
				case EControlType.etConstTEXTBOX:
					value = VariantConvertor.toString(((BillMetaUITextBox) metaField.ControlObj).InvalidChars);
					break;
				case EControlType.etConstTEXTBTN:
					value = VariantConvertor.toString(((BillMetaUITextButton) metaField.ControlObj).InvalidChars);
					break;
				}
				break;
			case 3:
				// Compared by reference with the shared EControlType constant, instead of through
				// the integer code used by the nested switches.
				if (metaField.ControlType == EControlType.etTEXTBOX) {
					value = VariantConvertor.toString(((BillMetaUITextBox) metaField.ControlObj).isPassword);
				}
				break;
			case 9:
				value = metaField.NumberSepShow + "";
				break;
			case 8:
				value = metaField.cutZero + "";
				break;
			case 112:
				value = metaField.DynamicToolTipText;
				break;
			case 109:
				value = metaField.Notes;
				break;
			case 18:
				switch (metaField.ControlType.get()) {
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
			case 113:
				// For a text button, TextEditable is stored here and execution continues into the
				// back-image case. That case's etBUTTON test fails, so the text-button value
				// survives. For a plain button, this code yields BackImage, and any other control
				// gives null.
				switch (metaField.ControlType.get()) {
				case EControlType.etConstTEXTBTN:
					value = ((BillMetaUITextButton) metaField.ControlObj).TextEditable;
					break;
				}
				// falls through to the back image check
			case 602:
				if (metaField.ControlType == EControlType.etBUTTON) {
					value = ((BillMetaUIButton) metaField.ControlObj).BackImage;
				}
				break;
			case 10:
				if (metaField.ControlType == EControlType.etDATETIME) {
					value = ((BillMetaUIDateTime) metaField.ControlObj).DateTimeFormat;
				}
				break;
			case 12:
				if (metaField.ControlType == EControlType.etDATETIME) {
					value = VariantConvertor.toString(((BillMetaUIDateTime) metaField.ControlObj).DateTimeIsNull);
				}
				break;
			case 13:
				// A LabelStyle of 1 selects the first fixed text and every other style the second.
				// No ControlType check precedes the cast.
				value = ((BillMetaUILabel) metaField.ControlObj).LabelStyle == 1 ? "分隔线" : "普通标签";
				break;
			case 14:
				if (metaField.ControlType == EControlType.etCOMBOBOX) {
					value = ((BillMetaUIComboBox) metaField.ControlObj).Style.toString();
				}
				break;
			case 28:
				switch (metaField.ControlType.get()) {
				// Text box and numeric text box both map to BillMetaUITextBox here, and the single
				// and multiple dictionary kinds share BillMetaUIDictionary.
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
			case 56:
				value = metaField.CheckRule;
				break;
			case 55:
				value = metaField.KeyEnter;
				break;
			case 30:
				// A FilterSummary is created even when Filters is null, so this code never leaves
				// value null, and its text comes from FilterSummary's toString when join appends
				// it. The version case below guards against null Filters instead.
				value = new FilterSummary(metaField.Filters);
				break;
			case 92:
				if (metaField.Filters != null) {
					value = metaField.Filters.FiltersVer;
				}
				break;
			case 97:
				value = metaField.isSingleCond;
				break;
			case 108:
				value = metaField.CheckRuleType;
				break;
			case 15:
				// The initial formula is read from either a combo box or a check list box; other
				// controls leave null.
				if (metaField.ControlType == EControlType.etCOMBOBOX) {
					value = ((BillMetaUIComboBox) metaField.ControlObj).InitFormula;
				} else if (metaField.ControlType == EControlType.etCHECKLISTBOX) {
					value = ((BillMetaUICheckListBox) metaField.ControlObj).InitFormula;
				}
				break;
			case 16:
				if (metaField.ControlType == EControlType.etCOMBOBOX) {
					// Combo boxes and check list boxes each hold Value and Caption members. Both
					// are wrapped in one DropValuePair2, whose toString supplies the text.
					value = new DropValuePair2((((BillMetaUIComboBox) metaField.ControlObj).Value),
							((BillMetaUIComboBox) metaField.ControlObj).Caption);
				} else if (metaField.ControlType == EControlType.etCHECKLISTBOX) {
					value = new DropValuePair2((((BillMetaUICheckListBox) metaField.ControlObj).Value),
							((BillMetaUICheckListBox) metaField.ControlObj).Caption);
				}
				break;
			case 19:
				// Check boxes and radio buttons share BillMetaUICheckBox, so true value, false
				// value and value type work for both. The radio group key below is read only for
				// radios.
				if ((metaField.ControlType == (EControlType.etCHECKBOX))
						|| (metaField.ControlType == (EControlType.etRADIO))) {
					value = ((BillMetaUICheckBox) metaField.ControlObj).TrueValue;
				}
				break;
			case 20:
				if ((metaField.ControlType == (EControlType.etCHECKBOX))
						|| (metaField.ControlType == (EControlType.etRADIO))) {
					value = ((BillMetaUICheckBox) metaField.ControlObj).FalseValue;
				}
				break;
			case 21:
				if ((metaField.ControlType == (EControlType.etCHECKBOX))
						|| (metaField.ControlType == (EControlType.etRADIO))) {
					EnumVarType ev = ((BillMetaUICheckBox) metaField.ControlObj).ValueType;
					if (ev != null) {
						value = ev.toString();
					}
				}
				break;
			case 23:
				if (metaField.ControlType == (EControlType.etRADIO)) {
					value = ((BillMetaUICheckBox) metaField.ControlObj).RadioGroupKey;
				}
				break;
			case 27:
				if ((metaField.ControlType == (EControlType.etDICTIONARY))
						|| (metaField.ControlType == (EControlType.etMULTIDICTIONARY))) {
					value = VariantConvertor.toString(((BillMetaUIDictionary) metaField.ControlObj).NullAllowed);
				}
				break;
			case 29:
				if (metaField.ControlType == (EControlType.etDICTIONARY)) {
					value = VariantConvertor.toString(((BillMetaUIDictionary) metaField.ControlObj).DictSeekConfirm);
				}
				break;
			case 47:
				if (metaField.ControlType == (EControlType.etDICTIONARY)) {
					value = VariantConvertor.toString(((BillMetaUIDictionary) metaField.ControlObj).AlwaysResetFilter);
				}
				break;
			case 32:
				if (metaField.ControlType == (EControlType.etDICTIONARY)) {
					value = VariantConvertor.toString(((BillMetaUIDictionary) metaField.ControlObj).ThreeState);
				}
				break;
			case 51:
				if ((metaField.ControlType == (EControlType.etDICTIONARY))
						|| (metaField.ControlType == (EControlType.etMULTIDICTIONARY))) {
					// getItemMatchMask is dereferenced directly, so it must be non-null for
					// dictionary controls.
					value = metaField.getItemMatchMask().toString();
				}
				break;
			case 85:
				value = metaField.DefaultToolTipText;
				break;
			case 31:
				if (metaField.getUICommon() != null) {
					value = VariantConvertor.toString(metaField.getUICommon().AdvancedSearchWhen);
				}
				break;
			case 1042:
				value = metaField.GlobalFormula;
				break;
			case 46:
				if (metaField.ControlType == (EControlType.etTEXTBOX)) {
					value = VariantConvertor.toString(((BillMetaUITextBox) metaField.ControlObj).IsTrim);
				}
				break;
			case 52:
				value = metaField.CanPaste;
				break;
			case 84:
				value = metaField.UseUserCfg;
				break;
			case 79:
				value = VariantConvertor.toString(metaField.ExtraTriggers);
				break;
			case 57:
				// Triggers are first flattened to a string by BillHelper and then passed through
				// VariantConvertor.
				value = VariantConvertor.toString(BillHelper.GetTBillFieldtriggerArrayStr(metaField.Triggers));
				break;
			case 59:
				value = metaField.getExpandSource();
				break;
			case 71:
				value = VariantConvertor.toString(metaField.IsQueryField);
				break;
			case 72:
				value = VariantConvertor.toString(metaField.IsViewField);
				break;
			case 74:
				if (metaField.ControlType == EControlType.etPROGRESS) {
					value = VariantConvertor.toString(((BillMetaUIProgress) metaField.ControlObj).MinPostion);
				}
				break;
			case 75:
				if (metaField.ControlType == EControlType.etPROGRESS) {
					value = VariantConvertor.toString(((BillMetaUIProgress) metaField.ControlObj).MaxPostion);
				}
				break;
			case 7:
				value = ((BillMetaUITextBox) metaField.ControlObj).ZeroShowString;
				break;
			case 50: {
				EnumAlignment ea = ((BillMetaUITextBox) metaField.ControlObj).ZeroAlignment;
				if (ea != null) {
					value = BillFormProperties.toAlignmentName(ea.getSwingHorizontalAlignment());
				}
				break;
			}
			case 114:
				if (metaField.ControlType == EControlType.etDICTIONARY) {
					// DictStyle is dereferenced without a null check.
					value = ((BillMetaUIDictionary) metaField.ControlObj).DictStyle.toString();
				}
				break;
			case 81:
				if (metaField.ControlType == EControlType.etDICTIONARY
						|| metaField.ControlType == EControlType.etMULTIDICTIONARY) {
					value = ((BillMetaUIDictionary) metaField.ControlObj).AllowRoot;
				}
				break;
			case 82:
				if (metaField.ControlType == EControlType.etDICTIONARY
						|| metaField.ControlType == EControlType.etMULTIDICTIONARY) {
					value = ((BillMetaUIDictionary) metaField.ControlObj).AllowFolder;
				}
				break;
			case 83:
				if (metaField.ControlType == EControlType.etDICTIONARY
						|| metaField.ControlType == EControlType.etMULTIDICTIONARY) {
					value = ((BillMetaUIDictionary) metaField.ControlObj).AllowLeaf;
				}
				break;
			case 33:
				if (metaField.ControlType == EControlType.etHTMLPAGE) {
					value = ((BillMetaUIHtmlPage) metaField.ControlObj).URL;
				}
				break;
			case 704:
				value = ((BillMetaUIChart) metaField.ControlObj).ChartType;
				break;
			case 701:
				value = ((BillMetaUIChart) metaField.ControlObj).Title;
				break;
			case 702:
				value = ((BillMetaUIChart) metaField.ControlObj).SeriesLabel;
				break;
			case 703:
				value = ((BillMetaUIChart) metaField.ControlObj).CategoryLabel;
				break;
			case 705:
				BillMetaUIChart chart = (BillMetaUIChart) metaField.ControlObj;
				// Copies the chart's grid source and column-expansion settings into one GridIndex,
				// so the message shows them together through its toString.
				GridIndex gi = new GridIndex();
				gi.gridIndex = chart.GridIndex;
				gi.seriesInRow = chart.SeriesInRow;
				gi.series = chart.Series;
				gi.category = chart.Category;
				gi.rowType = chart.SourceRowType;
				gi.flagged = chart.useCoulmnExpand;
				gi.description = chart.expandCoulmn;
				gi.label = chart.expandGroupCoulmn;
				value = gi;
				break;
			case 22:
				// Stretch is converted to text, while MaxWidth and MaxHeight below are stored raw
				// and rendered by append.
				if (metaField.ControlType == EControlType.etPICTUREBUTTON) {
					value = VariantConvertor.toString(((BillMetaUIPicButton) metaField.ControlObj).Stretch);
				}
				break;
			case 708:
				if (metaField.ControlType == EControlType.etPICTUREBUTTON) {
					value = ((BillMetaUIPicButton) metaField.ControlObj).MaxWidth;
				}
				break;
			case 709:
				if (metaField.ControlType == EControlType.etPICTUREBUTTON) {
					value = ((BillMetaUIPicButton) metaField.ControlObj).MaxHeight;
				}
				break;
			case 73:
				value = VariantConvertor.toString(metaField.CharLen);
				break;
			case 111:
				// Uses instanceof instead of ControlType, so any control object of the mask text
				// box class qualifies and all others leave null.
				if (metaField.ControlObj instanceof BillMetaUIMaskTextBox) {
					BillMetaUIMaskTextBox mtb = (BillMetaUIMaskTextBox) metaField.ControlObj;
					value = mtb.Mask;
				}
				break;
			case 80:
				if (metaField.CondDefaultSign != null) {
					value = metaField.CondDefaultSign.toString();
				}
				break;
			case 58:
				value = metaField.dblClick;
				break;
			case 805:
				// These cases trust that the property belongs to the field's control class.
				// Passing a model-design code for a field with another control raises
				// ClassCastException.
				BillMetaUIModelDesignPane modelDesign1 = (BillMetaUIModelDesignPane) metaField.ControlObj;
				value = modelDesign1.NodeSelChanged;
				break;
			case 806:
				BillMetaUIModelDesignPane modelDesign2 = (BillMetaUIModelDesignPane) metaField.ControlObj;
				value = modelDesign2.TransitionSelChanged;
				break;
			case 807:
				BillMetaUIModelDesignPane modelDesign3 = (BillMetaUIModelDesignPane) metaField.ControlObj;
				value = modelDesign3.DiagramSelected;
				break;
			case 808:
				BillMetaUIComboBox combobox = (BillMetaUIComboBox) metaField.ControlObj;
				value = combobox.AlwaysCalcDropItems;
				break;
			case 809:
				BillMetaUIDataRelation datarelation = (BillMetaUIDataRelation) metaField.ControlObj;
				value = datarelation.RelationKey;
				break;
			case 802:
				BillMetaUIDictionary dictionary = (BillMetaUIDictionary) metaField.ControlObj;
				value = dictionary.EnableDictAutoMatch;
				break;
			case 803:
				value = metaField.Tag;
				break;
			case 706:
				value = metaField.TabIndex;
				break;
			}
			// Null parts are skipped by join. For caption "Amount", key "amt", and null value and
			// detail, the message ends with "值为," and nothing after the comma.
			return join("字段", metaField.Caption, "(", metaField.Key, ")的", property.getPropertyKey(), "(",
					property.toString(), ")的值为", value, ",", detail);
		}
		// The plain form uses the target's and property's own toString. Unlike join, string
		// concatenation renders a null detail as the text null.
		return target.toString() + ":" + property.toString() + ":" + detail;
	}

	/**
	 * Appends each non-null argument through StringBuilder.append(Object), which uses
	 * String.valueOf and therefore each object's toString. Nulls are skipped rather than printed,
	 * and 256 is only the initial capacity, which grows for longer messages.
	 */
	private static String join(Object... objects) {
		StringBuilder builder = new StringBuilder(256);
		for (Object item : objects) {
			if (item != null) {
				builder.append(item);
			}
		}
		return builder.toString();
	}
}

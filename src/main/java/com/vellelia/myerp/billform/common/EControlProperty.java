/*
 * Defines the fixed catalogue of control properties that a form designer works with. Each instance
 * pairs a numeric id with a caption, an editor-type code, an options value and a data-type code,
 * and every instance is built once during class initialization. The static block runs in three
 * stages: it builds the option arrays, then the property constants that point at those arrays,
 * then the grouped lists that bundle properties for each kind of editor or grid part. toString
 * turns an id into a stable English name, and fromName turns such a name back into the shared
 * constant, ignoring case. Field initializers after the static block add alias names and the
 * report-cell properties, so the textual order of initialization matters.
 */
package com.vellelia.myerp.billform.common;

import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.common.ECellExpandType;
import com.vellelia.myerp.common.ECellGroupExpand;
import com.vellelia.myerp.common.ECellGroupType;
import com.vellelia.myerp.common.EColumnType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.EnumVarType;
import com.vellelia.myerp.common.struct.PropListItem;
import com.vellelia.myerp.uicontroldesign.EProperty;

import java.util.ArrayList;

public class EControlProperty extends EProperty {
	private static final boolean debugEnabled = false;
	/**
	 * Data-type code taken from the last constructor argument. Every constructor call in this
	 * class passes 0, 1, 2 or 3, and this class does not define what those codes mean. The field
	 * holds -1 only until the constructor overwrites it.
	 */
	private int dataType;
	/**
	 * Caption passed to the constructor. getPropertyKey, getCaption and getDisplayName all return
	 * this value, so it is the only text an instance carries apart from the English name that
	 * toString derives from its id.
	 */
	private String caption;
	/**
	 * Choices for the property editor. The value is a PropListItem array for list-backed entries,
	 * and the empty string or null for the rest. Callers of getOptions must handle all three
	 * shapes.
	 */
	private Object options;
	/**
	 * Editor-type code chosen for each property. In this class, entries with code 1 carry an
	 * option array except fieldType and groupField, which pass null. Entries with code 7 always
	 * carry either an empty string or null.
	 */
	private int editorType;
	/**
	 * Both constructors set this to true and nothing in this class changes it, so isEnabled
	 * returns true for each constant built here.
	 */
	private boolean enabled;

	/**
	 * A single two-entry array shared by many properties below. Changing one of its elements would
	 * change the choices shown for all of those properties at once.
	 */
	private static final PropListItem[] booleanOptions;
	private static final PropListItem[] dictStyleOptions;
	private static final PropListItem[] sortOrderOptions;
	private static final PropListItem[] labelStyleOptions;
	private static final PropListItem[] comboStyleOptions;
	private static final PropListItem[] valueTypeOptions;
	private static final PropListItem[] horizontalAlignOptions;
	private static final PropListItem[] verticalAlignOptions;
	private static final PropListItem[] filterVersionOptions;
	private static final PropListItem[] conditionOperatorOptions;
	private static final PropListItem[] rowTypeOptions;
	private static final PropListItem[] columnTypeOptions;
	private static final PropListItem[] dictStatusOptions;
	private static final PropListItem[] directionOptions;
	private static final PropListItem[] checkRuleTypeOptions;
	private static final PropListItem[] roundingModeOptions;
	private static final PropListItem[] dateFormatOptions;
	/**
	 * Fifteen cell types for ordinary tables. This array is the options of cellType and is also
	 * published as defaultColumnOptions. It is the same array object in each place, so its
	 * elements are shared as well.
	 */
	public static final PropListItem[] gridColTypeOptions;
	/**
	 * Not final, unlike most option arrays, but the static block assigns it exactly once, before
	 * cellGroupExpand is built from it. The same holds for the next two fields and for the
	 * chart-type and select-mode arrays.
	 */
	private static PropListItem[] cellGroupExpandOptions;
	private static PropListItem[] cellGroupTypeOptions;
	private static PropListItem[] cellExpandTypeOptions;
	/**
	 * Sixteen-entry variant of gridColTypeOptions: the same entries plus the bill-type wrapper
	 * cell type, which sits just before the multi-dictionary type. It is also published as
	 * reportColumnOptions.
	 */
	public static final PropListItem[] gridColTypeExtOptions;
	private static PropListItem[] chartTypeOptions;
	private static PropListItem[] selectModeOptions;
	/**
	 * Property constants. Callers read the public final ones directly. The private non-final ones
	 * are assigned once in the static block and reach outside code only through fromName, the
	 * grouped lists, or the aliases at the end of the class.
	 */
	private static EControlProperty multiLineText;
	private static EControlProperty upperCaseLock;
	private static EControlProperty invalidChars;
	private static EControlProperty passwordFormat;
	private static EControlProperty innerCaption;
	public static final EControlProperty decPrecision;
	public static final EControlProperty decScale;
	private static EControlProperty zeroShowText;
	private static EControlProperty cutTrailingZero;
	private static EControlProperty numberSeparatorShow;
	public static final EControlProperty dateTimeFormat;
	private static EControlProperty dateOnly;
	public static final EControlProperty dateNullable;
	private static EControlProperty labelStyle;
	private static EControlProperty comboBoxStyle;
	private static EControlProperty comboBoxInitFormula;
	public static final EControlProperty comboBoxItems;
	public static final EControlProperty epButtonClickTrg;
	public static final EControlProperty trueValue;
	public static final EControlProperty falseValue;
	public static final EControlProperty valueKind;
	private static EControlProperty stretch;
	private static EControlProperty radioGroupKey;
	public static final EControlProperty epItemKey;
	private static EControlProperty nullAllowed;
	private static EControlProperty dictOwnerData;
	private static EControlProperty dictPopupBrowser;
	public static final EControlProperty filters;
	private static EControlProperty advancedQuery;
	private static EControlProperty multiSelectThreeState;
	private static EControlProperty resourceUrl;
	/**
	 * Id 34, English name Key. Do not confuse it with getPropertyKey, which returns an instance's
	 * caption rather than this constant.
	 */
	public static final EControlProperty key;
	public static final EControlProperty controlCaption;
	public static final EControlProperty epEnabledWhen;
	public static final EControlProperty epVisibleWhen;
	private static EControlProperty font;
	private static EControlProperty backColor;
	private static EControlProperty foreColor;
	public static final EControlProperty defaultValue;
	public static final EControlProperty epDefaultFormula;
	public static final EControlProperty globalFormula;
	public static final EControlProperty fieldType;
	private static EControlProperty verticalAlign;
	public static final EControlProperty horizontalAlign;
	private static EControlProperty trimSpaces;
	private static EControlProperty alwaysResetFilter;
	private static EControlProperty columnAngles;
	private static EControlProperty columnCaptionSplit;
	private static EControlProperty zeroAlign;
	private static EControlProperty itemMatchMask;
	private static EControlProperty canPaste;
	public static final EControlProperty dbLocation;
	public static final EControlProperty dbColumnName;
	public static final EControlProperty epKeyEnter;
	/**
	 * Id 56. It is also published as checkFormula, epCheckRule and epCheckFormula, which are all
	 * this same object, so identity comparisons against any of those names agree.
	 */
	public static final EControlProperty checkRule;
	public static final EControlProperty epTriggers;
	private static EControlProperty doubleClickEvent;
	public static final EControlProperty expandSource;
	public static final EControlProperty whereClauses;
	public static final EControlProperty roundingMode;
	public static final EControlProperty singleCond;
	public static final EControlProperty dimension;
	public static final EControlProperty expandAddSum;
	public static final EControlProperty dtlDirection;
	private static EControlProperty gridFilter;
	public static final EControlProperty gridOrderBy;
	public static final EControlProperty epGridEventExpand;
	public static final EControlProperty epGridEventClick;
	private static EControlProperty reverseShiftSelect;
	private static EControlProperty gridMultiPages;
	private static EControlProperty showRowCount;
	private static EControlProperty gridPageLoad;
	private static EControlProperty formulaColKeys;
	private static EControlProperty dynamicLoad;
	public static final EControlProperty queryField;
	public static final EControlProperty viewField;
	public static final EControlProperty charLen;
	private static EControlProperty minPosition;
	private static EControlProperty maxPosition;
	private static EControlProperty lockColCount;
	private static EControlProperty lockRowCount;
	public static final EControlProperty extraTriggers;
	public static final EControlProperty condDefaultSign;
	private static EControlProperty allowRoot;
	private static EControlProperty allowFolder;
	private static EControlProperty allowLeaf;
	public static final EControlProperty useUserCfg;
	private static EControlProperty defaultToolTip;
	private static EControlProperty gridEventCellClick;
	private static EControlProperty useAltBackColor;
	private static EControlProperty allowAddNewRow;
	private static EControlProperty freezeKeys;
	private static EControlProperty selectMode;
	private static EControlProperty enableSwapColumn;
	private static EControlProperty enableHideColumn;
	private static EControlProperty sortColumns;
	private static EControlProperty filtersVersion;
	public static final EControlProperty treeHasCheck;
	private static EControlProperty checkChangeEvent;
	private static EControlProperty defaultRowHeight;
	private static EControlProperty gridDbSource;
	public static final EControlProperty cellType;
	public static final EControlProperty epCellEnabledWhen;
	private static EControlProperty cellWidth;
	public static final EControlProperty cellGroupExpand;
	public static final EControlProperty cellGroupType;
	public static final EControlProperty cellExpandType;
	public static final EControlProperty cellExpandDictKey;
	public static final EControlProperty subtotal;
	private static EControlProperty canSort;
	public static final EControlProperty addUp;
	public static final EControlProperty addUpRefField;
	private static EControlProperty checkRuleType;
	public static final EControlProperty note;
	public static final EControlProperty autoSequence;
	private static EControlProperty mask;
	private static EControlProperty dynamicToolTip;
	private static EControlProperty textEditable;
	private static EControlProperty dictStyle;
	public static final EControlProperty rowType;
	public static final EControlProperty epRowHeight;
	private static EControlProperty rowBackColor;
	public static final EControlProperty groupField;
	public static final EControlProperty groupDes;
	private static EControlProperty rowForeColor;
	public static final EControlProperty rowDimension;
	public static final EControlProperty groupUp;
	private static EControlProperty columnName;
	private static EControlProperty columnWidth;
	private static EControlProperty columnHidden;
	public static final EControlProperty isTreeColumn;
	public static final EControlProperty epLevelValue;
	public static final EControlProperty epRowHasChild;
	public static final EControlProperty gridIcon;
	public static final EControlProperty colDimension;
	private static EControlProperty columnType;
	private static EControlProperty formKey;
	private static EControlProperty formName;
	private static EControlProperty nameFormula;
	private static EControlProperty entryFormula;
	private static EControlProperty panelKey;
	private static EControlProperty panelName;
	private static EControlProperty panelRowCount;
	private static EControlProperty panelColumnCount;
	private static EControlProperty backgroundImage;
	private static EControlProperty chartTitle;
	private static EControlProperty chartSeriesLabel;
	private static EControlProperty chartCategoryLabel;
	private static EControlProperty chartType;
	public static final EControlProperty chartDataSource;
	private static EControlProperty tabOrder;
	private static EControlProperty condGroup;
	private static EControlProperty maxPictureWidth;
	private static EControlProperty maxPictureHeight;
	public static final EControlProperty epFormula;
	private static EControlProperty enableDictAutoMatch;
	private static EControlProperty tag;
	private static EControlProperty gridKey;
	private static EControlProperty nodeSelChanged;
	private static EControlProperty transitionSelChanged;
	private static EControlProperty diagramSelected;
	private static EControlProperty alwaysCalcDropItems;
	private static EControlProperty relationKey;
	/**
	 * Grouped property lists, one for each kind of editor or grid part. Each is a raw, mutable
	 * ArrayList shared by every caller, so adding or removing an entry changes what all readers
	 * see. The order of add calls in the static block is the list order.
	 */
	public static final ArrayList textEditorPropertyList;
	public static final ArrayList upperCaseTextPropertyList;
	public static final ArrayList maskedPropertyList;
	public static final ArrayList backColorPropertyList;
	public static final ArrayList numericEditorPropertyList;
	public static final ArrayList decimalPropertyList;
	public static final ArrayList dateEditorPropertyList;
	public static final ArrayList labelPropertyList;
	public static final ArrayList radioPropertyList;
	public static final ArrayList comboBoxPropertyList;
	public static final ArrayList comboBoxItemsPropertyList;
	public static final ArrayList comboBoxEditPropertyList;
	public static final ArrayList comboBoxStylePropertyList;
	public static final ArrayList buttonPropertyList;
	public static final ArrayList buttonTextPropertyList;
	public static final ArrayList valueTypePropertyList;
	public static final ArrayList alignmentPropertyList;
	public static final ArrayList stretchRangePropertyList;
	public static final ArrayList stretchPropertyList;
	public static final ArrayList itemKeyPropertyList;
	public static final ArrayList colorPropertyList;
	public static final ArrayList dictPropertyList;
	public static final ArrayList dictBrowsePropertyList;
	public static final ArrayList dbLocationPropertyList;
	public static final ArrayList rowAngleCaptionPropertyList;
	/**
	 * Starts empty, like RightModulesProperties, unusedPropertyList and the four lettered reserved
	 * lists. Each field holds its own ArrayList instance, so adding to one does not affect the
	 * others.
	 */
	public static final ArrayList reservedPropertyList;
	public static final ArrayList rangePropertyList;
	public static final ArrayList RightModulesProperties;
	public static final ArrayList unusedPropertyList;
	public static final ArrayList buttonEventPropertyList;
	public static final ArrayList gridPropertyList;
	public static final ArrayList gridEditPropertyList;
	public static final ArrayList gridHeaderPropertyList;
	public static final ArrayList formulaPropertyList;
	public static final ArrayList checkRulePropertyList;
	public static final ArrayList rowPropertyList;
	public static final ArrayList columnPropertyList;
	public static final ArrayList cellPropertyList;
	public static final ArrayList gridDefaultPropertyList;
	public static final ArrayList dbSourcePropertyList;
	public static final ArrayList chartPropertyList;
	public static final ArrayList chartEditPropertyList;
	public static final ArrayList BillContainerProperties;
	public static final ArrayList reservedPropertyListA;
	public static final ArrayList reservedPropertyListB;
	public static final ArrayList reservedPropertyListC;
	public static final ArrayList reservedPropertyListD;
	public static final ArrayList ModelDesignProperties;
	public static final ArrayList CanvasProperties;

	/**
	 * Builds one catalogue entry. The first five assignments give defaults that the later
	 * assignments overwrite, except enabled, which stays true. Options may be null. The
	 * constructor is private, so the set of properties is fixed once the class is initialized.
	 */
	private EControlProperty(int propertyType, String propertyCaption, int editorType, Object options, int dataType) {
		this.dataType = -1;
		this.caption = null;
		this.editorType = -1;
		this.options = null;
		this.enabled = true;
		// The id goes to the inherited set before caption and options are stored. toString,
		// isRowProperty and isColumnProperty are all written against this id, read through the
		// inherited get.
		this.set(propertyType);
		this.caption = propertyCaption;
		this.options = options;
		this.editorType = editorType;
		this.dataType = dataType;
	}

	// Same as the five-argument form; the trailing byte only selects this overload.
	private EControlProperty(int propertyType, String propertyCaption, int editorType, Object options, int dataType,
			byte val) {
		this.dataType = -1;
		this.caption = null;
		this.editorType = -1;
		this.options = null;
		this.enabled = true;
		this.set(propertyType);
		this.caption = propertyCaption;
		this.options = options;
		this.editorType = editorType;
		this.dataType = dataType;
	}

	/**
	 * Returns the stored options object directly, with no copy. For example, dateTimeFormat yields
	 * the three-entry date-pattern array, zeroShowText yields an empty string, and fieldType
	 * yields null.
	 */
	public final Object getOptions() {
		return this.options;
	}

	/**
	 * Returns the raw editor-type code with no mapping: for example 7 for checkRule, 1 for
	 * horizontalAlign and 16 for epItemKey.
	 */
	public final int getEditorType() {
		return this.editorType;
	}

	/**
	 * Returns the caption, not the English name from toString. Some captions repeat: dateNullable
	 * and nullAllowed share one, as do backColor and rowBackColor, foreColor and rowForeColor,
	 * formKey and panelKey, and formName and panelName. A map keyed by this value therefore holds
	 * only one property from each pair.
	 */
	@Override
	public final String getPropertyKey() {
		return this.caption;
	}

	/**
	 * Returns the same value as getPropertyKey and getDisplayName; the three getters differ only
	 * in name.
	 */
	public final String getCaption() {
		return this.caption;
	}

	public final String getDisplayName() {
		return this.caption;
	}

	/**
	 * Returns the data-type code as given to the constructor, for example 0 for key, 1 for
	 * filters, 2 for font and 3 for queryField.
	 */
	public final int getDataType() {
		return this.dataType;
	}

	// Row properties use ids between 200 and 300.
	public final boolean isRowProperty() {
		// Both bounds are exclusive, so ids 200 and 300 do not count. rowType (201) through
		// groupUp (208) return true, while columnName (301), allowAddNewRow (1002) and
		// globalFormula (1042) return false.
		return this.get() > 200 && this.get() < 300;
	}

	// Column properties use ids between 300 and 400.
	public final boolean isColumnProperty() {
		// Exclusive bounds again: columnName (301) through epRowHasChild (309) return true, while
		// 300 and the form ids from 401 upward return false. The two ranges do not overlap, so no
		// id passes both this check and isRowProperty.
		return this.get() > 300 && this.get() < 400;
	}

	/**
	 * Collects the thirty-three properties of the grid's own pane, from key and gridKey through
	 * dimension. It reads static fields, so it must run after all of them are constructed. Called
	 * earlier, it would add nulls, which ArrayList accepts without complaint.
	 */
	private static ArrayList buildGridPropertyList() {
		ArrayList propertyList = new ArrayList();
		propertyList.add(EControlProperty.key);
		propertyList.add(EControlProperty.gridKey);
		propertyList.add(EControlProperty.gridFilter);
		propertyList.add(EControlProperty.gridOrderBy);
		propertyList.add(EControlProperty.epVisibleWhen);
		propertyList.add(EControlProperty.epEnabledWhen);
		propertyList.add(EControlProperty.epGridEventExpand);
		propertyList.add(EControlProperty.epGridEventClick);
		propertyList.add(EControlProperty.gridEventCellClick);
		propertyList.add(EControlProperty.doubleClickEvent);
		propertyList.add(EControlProperty.reverseShiftSelect);
		propertyList.add(EControlProperty.gridMultiPages);
		propertyList.add(EControlProperty.showRowCount);
		propertyList.add(EControlProperty.gridPageLoad);
		propertyList.add(EControlProperty.formulaColKeys);
		propertyList.add(EControlProperty.dynamicLoad);
		propertyList.add(EControlProperty.epTriggers);
		propertyList.add(EControlProperty.lockRowCount);
		propertyList.add(EControlProperty.lockColCount);
		propertyList.add(EControlProperty.useAltBackColor);
		propertyList.add(EControlProperty.allowAddNewRow);
		propertyList.add(EControlProperty.freezeKeys);
		propertyList.add(EControlProperty.selectMode);
		propertyList.add(EControlProperty.enableSwapColumn);
		propertyList.add(EControlProperty.enableHideColumn);
		propertyList.add(EControlProperty.sortColumns);
		propertyList.add(EControlProperty.treeHasCheck);
		propertyList.add(EControlProperty.gridDbSource);
		propertyList.add(EControlProperty.checkChangeEvent);
		propertyList.add(EControlProperty.defaultRowHeight);
		propertyList.add(EControlProperty.tabOrder);
		propertyList.add(EControlProperty.condGroup);
		propertyList.add(EControlProperty.dimension);
		return propertyList;
	}

	/**
	 * Builds the nine data-source properties in the same order as formulaPropertyList, but as a
	 * separate list. Changing one list leaves the other unchanged.
	 */
	private static ArrayList buildDbSourcePropertyList() {
		ArrayList propertyList = new ArrayList();
		propertyList.add(EControlProperty.dbLocation);
		propertyList.add(EControlProperty.dbColumnName);
		propertyList.add(EControlProperty.checkRule);
		propertyList.add(EControlProperty.checkRuleType);
		propertyList.add(EControlProperty.defaultValue);
		propertyList.add(EControlProperty.epDefaultFormula);
		propertyList.add(EControlProperty.globalFormula);
		propertyList.add(EControlProperty.queryField);
		propertyList.add(EControlProperty.viewField);
		return propertyList;
	}

	/**
	 * Builds the four panel properties, ids 501 to 504, in id order.
	 */
	private static ArrayList buildPanelPropertyList() {
		ArrayList propertyList = new ArrayList();
		propertyList.add(EControlProperty.panelKey);
		propertyList.add(EControlProperty.panelName);
		propertyList.add(EControlProperty.panelRowCount);
		propertyList.add(EControlProperty.panelColumnCount);
		return propertyList;
	}

	/**
	 * Eight chart properties: caption, key and visibility first, then the chart ids 704, 701, 702,
	 * 703 and 705 in that order. chartType therefore comes before chartTitle even though its id is
	 * higher.
	 */
	private static ArrayList buildChartPropertyList() {
		ArrayList propertyList = new ArrayList();
		propertyList.add(EControlProperty.controlCaption);
		propertyList.add(EControlProperty.key);
		propertyList.add(EControlProperty.epVisibleWhen);
		propertyList.add(EControlProperty.chartType);
		propertyList.add(EControlProperty.chartTitle);
		propertyList.add(EControlProperty.chartSeriesLabel);
		propertyList.add(EControlProperty.chartCategoryLabel);
		propertyList.add(EControlProperty.chartDataSource);
		return propertyList;
	}

	/**
	 * The same as buildChartPropertyList with epEnabledWhen inserted after key, giving nine
	 * entries.
	 */
	private static ArrayList buildChartEditPropertyList() {
		ArrayList propertyList = new ArrayList();
		propertyList.add(EControlProperty.controlCaption);
		propertyList.add(EControlProperty.key);
		propertyList.add(EControlProperty.epEnabledWhen);
		propertyList.add(EControlProperty.epVisibleWhen);
		propertyList.add(EControlProperty.chartType);
		propertyList.add(EControlProperty.chartTitle);
		propertyList.add(EControlProperty.chartSeriesLabel);
		propertyList.add(EControlProperty.chartCategoryLabel);
		propertyList.add(EControlProperty.chartDataSource);
		return propertyList;
	}

	/**
	 * Each of these factories returns a fresh empty list, so the four reserved fields and
	 * BillContainerProperties never share an instance.
	 */
	private static ArrayList createReservedListA() {
		ArrayList propertyList = new ArrayList();
		return propertyList;
	}

	private static ArrayList createBillContainerList() {
		ArrayList propertyList = new ArrayList();
		return propertyList;
	}

	private static ArrayList createReservedListB() {
		ArrayList propertyList = new ArrayList();
		return propertyList;
	}

	private static ArrayList createReservedListC() {
		ArrayList propertyList = new ArrayList();
		return propertyList;
	}

	private static ArrayList createReservedListD() {
		ArrayList propertyList = new ArrayList();
		return propertyList;
	}

	/**
	 * Three diagram event properties, ids 805 to 807, each with editor type 7 and null options.
	 */
	private static ArrayList buildModelDesignPropertyList() {
		ArrayList propertyList = new ArrayList();
		propertyList.add(EControlProperty.nodeSelChanged);
		propertyList.add(EControlProperty.transitionSelChanged);
		propertyList.add(EControlProperty.diagramSelected);
		return propertyList;
	}

	/**
	 * A one-entry list holding relationKey (809).
	 */
	private static ArrayList buildCanvasPropertyList() {
		ArrayList propertyList = new ArrayList();
		propertyList.add(EControlProperty.relationKey);
		return propertyList;
	}

	/**
	 * Maps the id to its English name, using the same names that fromName accepts. An id with no
	 * case, such as 17, 24, 26 or 99, falls through to the throw below instead of getting a
	 * default name.
	 */
	@Override
	public String toString() {
		// Worked example: verticalAlign carries id 44, so it yields Valignment, and fromName maps
		// that text back to verticalAlign.
		switch (this.get()) {
		case 0:
			return "MultiLine";
		case 1:
			return "UpperCase";
		case 2:
			return "InvalidChars";
		case 3:
			return "PassWord";
		case 4:
			return "InnerCaption";
		case 5:
			return "DecPrecision";
		case 6:
			return "DecScale";
		case 7:
			return "ZeroShowString";
		case 8:
			return "CutZero";
		case 9:
			return "NumberSepShow";
		case 10:
			return "DateTimeFormat";
		case 11:
			return "OnlyDate";
		case 12:
			return "DateCanNull";
		case 13:
			return "LabelStyle";
		case 14:
			return "ComboBoxStyle";
		case 15:
			return "ComboBoxInitFormula";
		case 16:
			return "ComboBoxItems";
		case 18:
			return "ButtonClickTrg";
		case 19:
			return "TrueValue";
		case 20:
			return "FalseValue";
		case 21:
			return "ValueType";
		case 22:
			return "Stretch";
		case 23:
			return "RadioGroupKey";
		case 25:
			return "ItemKey";
		case 27:
			return "NullAllowed";
		case 28:
			return "DictOwnerData";
		case 29:
			return "DictSeekConfirm";
		case 30:
			return "Filters";
		case 31:
			return "AdvancedSearchWhen";
		case 32:
			return "ThreeState";
		case 33:
			return "URL";
		case 34:
			return "Key";
		case 35:
			return "Caption";
		case 36:
			return "EnabledWhen";
		case 37:
			return "VisibleWhen";
		case 38:
			return "Font";
		case 39:
			return "BackGroundColor";
		case 40:
			return "ForeGroundColor";
		case 41:
			return "DefaultValue";
		case 42:
			return "DefaultFormula";
		case 43:
			return "FieldType";
		case 44:
			return "Valignment";
		case 45:
			return "Alignment";
		case 46:
			return "IsTrim";
		case 47:
			return "AlwaysResetFilter";
		case 48:
			return "ColumnAngles";
		case 49:
			return "ColumnCaptions";
		case 50:
			return "ZeroAlignment";
		case 51:
			return "ItemMatchMask";
		case 52:
			return "CanPaste";
		case 53:
			return "DBLocation";
		case 54:
			return "DBColumnName";
		case 55:
			return "KeyEnter";
		case 56:
			return "CheckRule";
		case 57:
			return "Triggers";
		case 58:
			return "DBClick";
		case 59:
			return "ExpandSource";
		case 60:
			return "DtlDirection";
		case 61:
			return "GridFilter";
		case 62:
			return "GridOrderBy";
		case 63:
			return "GridEventExpand";
		case 64:
			return "GridEventClick";
		case 65:
			return "ReverseShiftSelect";
		case 66:
			return "GridMultiPages";
		case 67:
			return "ShowRowCount";
		case 68:
			return "GridPageLoad";
		case 69:
			return "FormulaColKeys";
		case 70:
			return "DynamicLoad";
		case 71:
			return "QueryField";
		case 72:
			return "ViewField";
		case 73:
			return "CharLen";
		case 74:
			return "MinPostion";
		case 75:
			return "MaxPostion";
		case 76:
			return "ExpandAddSum";
		case 77:
			return "LockColCount";
		case 78:
			return "LockRowCount";
		case 79:
			return "ExtraTriggers";
		case 80:
			return "CondDefaultSign";
		case 81:
			return "AllowRoot";
		case 82:
			return "AllowFolder";
		case 83:
			return "AllowLeaf";
		case 84:
			return "UseUserCfg";
		case 85:
			return "DefaultToolTipText";
		case 86:
			return "UseAltBackColor";
		case 87:
			return "FreezeKeys";
		case 88:
			return "SelectMode";
		case 89:
			return "EnableSwapColumn";
		case 90:
			return "EnableHideColumn";
		case 91:
			return "SortColumns";
		case 92:
			return "FiltersVer";
		case 93:
			return "TreeHasCheck";
		case 94:
			return "CheckChangEvent";
		case 95:
			return "DefaultRowHeight";
		case 96:
			return "RoundingMode";
		case 97:
			return "SingleCond";
		case 98:
			return "Dimension";
		case 100:
			return "GridDBSource";
		case 101:
			return "CellType";
		case 102:
			return "CellEnableWhen";
		case 103:
			return "CellWidth";
		case 104:
			return "Subtotal";
		case 105:
			return "CanSort";
		case 106:
			return "AddUp";
		case 107:
			return "AddUpRefField";
		case 108:
			return "CheckRuleType";
		case 109:
			return "Note";
		case 110:
			return "AutoSequence";
		case 111:
			return "Mask";
		case 112:
			return "DynamicToolTipText";
		case 113:
			return "TextEditable";
		case 114:
			return "DictStyle";
		case 115:
			return "GridEventCellClick";
		case 120:
			return "CellGroupExpand";
		case 121:
			return "CellGroupType";
		case 122:
			return "CellExpandType";
		case 123:
			return "CellExpandDictKey";
		case 201:
			return "RowType";
		case 202:
			return "RowHeight";
		case 203:
			return "RowBackColor";
		case 204:
			return "GroupField";
		case 205:
			return "GroupDes";
		case 206:
			return "RowForeColor";
		case 207:
			return "RowDimension";
		case 208:
			return "GroupUp";
		case 301:
			return "ColumnName";
		case 302:
			return "ColumnWidth";
		case 303:
			return "ColumnHidden";
		case 304:
			return "IsTreeColumn";
		case 305:
			return "LevelValue";
		case 306:
			return "GridIcon";
		case 307:
			return "ColDimension";
		case 308:
			return "ColumnType";
		case 309:
			return "RowHasChild";
		case 401:
			return "FormKey";
		case 402:
			return "FormName";
		case 403:
			return "NameFormula";
		case 404:
			return "EntryFormula";
		case 501:
			return "PanelKey";
		case 502:
			return "PanelName";
		case 503:
			return "PanelRowCount";
		case 504:
			return "PanelColumnCount";
		case 602:
			return "BackGroundImage";
		case 701:
			return "ChartTitle";
		case 702:
			return "ChartSeriesLabel";
		case 703:
			return "ChartCategoryLabel";
		case 704:
			return "ChartType";
		case 705:
			return "ChartDataSource";
		case 706:
			return "TabOrder";
		case 707:
			return "CondGroup";
		case 708:
			return "MaxPictureWidth";
		case 709:
			return "MaxPictureHeight";
		case 801:
			return "Formula";
		case 802:
			return "EnableDictAutoMatch";
		case 803:
			return "Tag";
		case 804:
			return "GridKey";
		case 805:
			return "NodeSelChanged";
		case 806:
			return "TransitionSelChanged";
		case 807:
			return "DiagramSelected";
		case 808:
			return "AlwaysCalcDropItems";
		case 809:
			return "RelationKey";
		case 1002:
			return "AllowAddNewRow";
		case 1030:
			return "WhereClauses";
		case 1042:
			return "GlobalFormula";
		case 1101:
			return "AutoExtend";
		case 1102:
			return "NumberFormat";
		case 1103:
			return "RowNoFormat";
		case 1104:
			return "ReadOnly";
		case 1105:
			return "Permission";
		case 1106:
			return "Events";
		}
		// Unknown ids throw an unchecked RuntimeException with the id appended. Any string
		// concatenation or logging that calls toString on such an instance therefore fails instead
		// of printing.
		throw new RuntimeException("未知类型:" + this.get());
	}

	/**
	 * Plain alias of fromName, with the same case-insensitive matching and the same exception for
	 * an unknown name.
	 */
	public static EControlProperty parse(String name) {
		return fromName(name);
	}

	/**
	 * Tests each name in turn with equalsIgnoreCase and returns the first match as the shared
	 * constant. A null name matches nothing and falls through to the exception. The names mirror
	 * toString, so fromName("valignment") returns verticalAlign, whose toString is Valignment.
	 */
	public static EControlProperty fromName(String name) {
		if ("MultiLine".equalsIgnoreCase(name)) {
			return EControlProperty.multiLineText;
		}
		// Each test matches the whole string, so the order of tests only changes how many
		// comparisons run. RowDimension never stops at the Dimension test, and GridKey never stops
		// at the Key test.
		if ("FiltersVer".equalsIgnoreCase(name)) {
			return EControlProperty.filtersVersion;
		}
		if ("UpperCase".equalsIgnoreCase(name)) {
			return EControlProperty.upperCaseLock;
		}
		if ("InvalidChars".equalsIgnoreCase(name)) {
			return EControlProperty.invalidChars;
		}
		if ("PassWord".equalsIgnoreCase(name)) {
			return EControlProperty.passwordFormat;
		}
		if ("DecPrecision".equalsIgnoreCase(name)) {
			return EControlProperty.decPrecision;
		}
		if ("DecScale".equalsIgnoreCase(name)) {
			return EControlProperty.decScale;
		}
		if ("ZeroShowString".equalsIgnoreCase(name)) {
			return EControlProperty.zeroShowText;
		}
		if ("CutZero".equalsIgnoreCase(name)) {
			return EControlProperty.cutTrailingZero;
		}
		if ("NumberSepShow".equalsIgnoreCase(name)) {
			return EControlProperty.numberSeparatorShow;
		}
		if ("DateTimeFormat".equalsIgnoreCase(name)) {
			return EControlProperty.dateTimeFormat;
		}
		if ("OnlyDate".equalsIgnoreCase(name)) {
			return EControlProperty.dateOnly;
		}
		if ("DateCanNull".equalsIgnoreCase(name)) {
			return EControlProperty.dateNullable;
		}
		if ("LabelStyle".equalsIgnoreCase(name)) {
			return EControlProperty.labelStyle;
		}
		if ("ComboBoxStyle".equalsIgnoreCase(name)) {
			return EControlProperty.comboBoxStyle;
		}
		if ("ComboBoxInitFormula".equalsIgnoreCase(name)) {
			return EControlProperty.comboBoxInitFormula;
		}
		if ("ComboBoxItems".equalsIgnoreCase(name)) {
			return EControlProperty.comboBoxItems;
		}
		if ("ButtonClickTrg".equalsIgnoreCase(name)) {
			return EControlProperty.epButtonClickTrg;
		}
		if ("TrueValue".equalsIgnoreCase(name)) {
			return EControlProperty.trueValue;
		}
		if ("FalseValue".equalsIgnoreCase(name)) {
			return EControlProperty.falseValue;
		}
		if ("ValueType".equalsIgnoreCase(name)) {
			return EControlProperty.valueKind;
		}
		if ("Stretch".equalsIgnoreCase(name)) {
			return EControlProperty.stretch;
		}
		if ("RadioGroupKey".equalsIgnoreCase(name)) {
			return EControlProperty.radioGroupKey;
		}
		if ("ItemKey".equalsIgnoreCase(name)) {
			return EControlProperty.epItemKey;
		}
		if ("NullAllowed".equalsIgnoreCase(name)) {
			return EControlProperty.nullAllowed;
		}
		if ("DictOwnerData".equalsIgnoreCase(name)) {
			return EControlProperty.dictOwnerData;
		}
		if ("DictSeekConfirm".equalsIgnoreCase(name)) {
			return EControlProperty.dictPopupBrowser;
		}
		if ("Filters".equalsIgnoreCase(name)) {
			return EControlProperty.filters;
		}
		// WhereClauses maps to id 1030. That id lies above 400, so the property counts as neither
		// a row property nor a column property.
		if ("WhereClauses".equalsIgnoreCase(name)) {
			return EControlProperty.whereClauses;
		}
		if ("AdvancedSearchWhen".equalsIgnoreCase(name)) {
			return EControlProperty.advancedQuery;
		}
		if ("ThreeState".equalsIgnoreCase(name)) {
			return EControlProperty.multiSelectThreeState;
		}
		if ("URL".equalsIgnoreCase(name)) {
			return EControlProperty.resourceUrl;
		}
		if ("Key".equalsIgnoreCase(name)) {
			return EControlProperty.key;
		}
		if ("Caption".equalsIgnoreCase(name)) {
			return EControlProperty.controlCaption;
		}
		if ("EnabledWhen".equalsIgnoreCase(name)) {
			return EControlProperty.epEnabledWhen;
		}
		if ("VisibleWhen".equalsIgnoreCase(name)) {
			return EControlProperty.epVisibleWhen;
		}
		if ("Font".equalsIgnoreCase(name)) {
			return EControlProperty.font;
		}
		if ("BackGroundColor".equalsIgnoreCase(name)) {
			return EControlProperty.backColor;
		}
		if ("ForeGroundColor".equalsIgnoreCase(name)) {
			return EControlProperty.foreColor;
		}
		if ("DefaultValue".equalsIgnoreCase(name)) {
			return EControlProperty.defaultValue;
		}
		if ("DefaultFormula".equalsIgnoreCase(name)) {
			return EControlProperty.epDefaultFormula;
		}
		if ("GlobalFormula".equalsIgnoreCase(name)) {
			return EControlProperty.globalFormula;
		}
		if ("FieldType".equalsIgnoreCase(name)) {
			return EControlProperty.fieldType;
		}
		if ("Valignment".equalsIgnoreCase(name)) {
			return EControlProperty.verticalAlign;
		}
		if ("Alignment".equalsIgnoreCase(name)) {
			return EControlProperty.horizontalAlign;
		}
		if ("IsTrim".equalsIgnoreCase(name)) {
			return EControlProperty.trimSpaces;
		}
		if ("AlwaysResetFilter".equalsIgnoreCase(name)) {
			return EControlProperty.alwaysResetFilter;
		}
		if ("ColumnAngles".equalsIgnoreCase(name)) {
			return EControlProperty.columnAngles;
		}
		if ("ColumnCaptions".equalsIgnoreCase(name)) {
			return EControlProperty.columnCaptionSplit;
		}
		if ("CellType".equalsIgnoreCase(name)) {
			return EControlProperty.cellType;
		}
		if ("CellGroupExpand".equalsIgnoreCase(name)) {
			return EControlProperty.cellGroupExpand;
		}
		if ("CellGroupType".equalsIgnoreCase(name)) {
			return EControlProperty.cellGroupType;
		}
		if ("CellExpandType".equalsIgnoreCase(name)) {
			return EControlProperty.cellExpandType;
		}
		if ("CellExpandDictKey".equalsIgnoreCase(name)) {
			return EControlProperty.cellExpandDictKey;
		}
		if ("CellEnableWhen".equalsIgnoreCase(name)) {
			return EControlProperty.epCellEnabledWhen;
		}
		if ("CellWidth".equalsIgnoreCase(name)) {
			return EControlProperty.cellWidth;
		}
		if ("RowType".equalsIgnoreCase(name)) {
			return EControlProperty.rowType;
		}
		if ("RowBackColor".equalsIgnoreCase(name)) {
			return EControlProperty.rowBackColor;
		}
		if ("RowForeColor".equalsIgnoreCase(name)) {
			return EControlProperty.rowForeColor;
		}
		if ("RowHeight".equalsIgnoreCase(name)) {
			return EControlProperty.epRowHeight;
		}
		if ("GroupField".equalsIgnoreCase(name)) {
			return EControlProperty.groupField;
		}
		if ("GroupDes".equalsIgnoreCase(name)) {
			return EControlProperty.groupDes;
		}
		if ("ColumnName".equalsIgnoreCase(name)) {
			return EControlProperty.columnName;
		}
		if ("ColumnType".equalsIgnoreCase(name)) {
			return EControlProperty.columnType;
		}
		if ("ColumnWidth".equalsIgnoreCase(name)) {
			return EControlProperty.columnWidth;
		}
		if ("ColumnHidden".equalsIgnoreCase(name)) {
			return EControlProperty.columnHidden;
		}
		if ("ZeroAlignment".equalsIgnoreCase(name)) {
			return EControlProperty.zeroAlign;
		}
		if ("ItemMatchMask".equalsIgnoreCase(name)) {
			return EControlProperty.itemMatchMask;
		}
		if ("DBLocation".equalsIgnoreCase(name)) {
			return EControlProperty.dbLocation;
		}
		if ("DBColumnName".equalsIgnoreCase(name)) {
			return EControlProperty.dbColumnName;
		}
		if ("KeyEnter".equalsIgnoreCase(name)) {
			return EControlProperty.epKeyEnter;
		}
		if ("CheckRule".equalsIgnoreCase(name)) {
			return EControlProperty.checkRule;
		}
		if ("CheckRuleType".equalsIgnoreCase(name)) {
			return EControlProperty.checkRuleType;
		}
		if ("Triggers".equalsIgnoreCase(name)) {
			return EControlProperty.epTriggers;
		}
		if ("DBClick".equalsIgnoreCase(name)) {
			return EControlProperty.doubleClickEvent;
		}
		if ("DtlDirection".equalsIgnoreCase(name)) {
			return EControlProperty.dtlDirection;
		}
		if ("GridFilter".equalsIgnoreCase(name)) {
			return EControlProperty.gridFilter;
		}
		if ("GridOrderBy".equalsIgnoreCase(name)) {
			return EControlProperty.gridOrderBy;
		}
		if ("GridEventExpand".equalsIgnoreCase(name)) {
			return EControlProperty.epGridEventExpand;
		}
		if ("GridEventClick".equalsIgnoreCase(name)) {
			return EControlProperty.epGridEventClick;
		}
		if ("ReverseShiftSelect".equalsIgnoreCase(name)) {
			return EControlProperty.reverseShiftSelect;
		}
		if ("GridMultiPages".equalsIgnoreCase(name)) {
			return EControlProperty.gridMultiPages;
		}
		if ("ShowRowCount".equalsIgnoreCase(name)) {
			return EControlProperty.showRowCount;
		}
		if ("GridPageLoad".equalsIgnoreCase(name)) {
			return EControlProperty.gridPageLoad;
		}
		if ("FormulaColKeys".equalsIgnoreCase(name)) {
			return EControlProperty.formulaColKeys;
		}
		if ("DynamicLoad".equalsIgnoreCase(name)) {
			return EControlProperty.dynamicLoad;
		}
		if ("IsTreeColumn".equalsIgnoreCase(name)) {
			return EControlProperty.isTreeColumn;
		}
		if ("FormKey".equalsIgnoreCase(name)) {
			return EControlProperty.formKey;
		}
		if ("LevelValue".equalsIgnoreCase(name)) {
			return EControlProperty.epLevelValue;
		}
		if ("RowHasChild".equalsIgnoreCase(name)) {
			return EControlProperty.epRowHasChild;
		}
		if ("GridIcon".equalsIgnoreCase(name)) {
			return EControlProperty.gridIcon;
		}
		if ("FormName".equalsIgnoreCase(name)) {
			return EControlProperty.formName;
		}
		if ("EntryFormula".equalsIgnoreCase(name)) {
			return EControlProperty.entryFormula;
		}
		if ("NameFormula".equalsIgnoreCase(name)) {
			return EControlProperty.nameFormula;
		}
		if ("PanelKey".equalsIgnoreCase(name)) {
			return EControlProperty.panelKey;
		}
		if ("PanelName".equalsIgnoreCase(name)) {
			return EControlProperty.panelName;
		}
		if ("PanelRowCount".equalsIgnoreCase(name)) {
			return EControlProperty.panelRowCount;
		}
		if ("PanelColumnCount".equalsIgnoreCase(name)) {
			return EControlProperty.panelColumnCount;
		}
		if ("QueryField".equalsIgnoreCase(name)) {
			return EControlProperty.queryField;
		}
		if ("ViewField".equalsIgnoreCase(name)) {
			return EControlProperty.viewField;
		}
		if ("CharLen".equalsIgnoreCase(name)) {
			return EControlProperty.charLen;
		}
		if ("InnerCaption".equalsIgnoreCase(name)) {
			return EControlProperty.innerCaption;
		}
		if ("ExpandAddSum".equalsIgnoreCase(name)) {
			return EControlProperty.expandAddSum;
		}
		if ("ExpandSource".equalsIgnoreCase(name)) {
			return EControlProperty.expandSource;
		}
		if ("Subtotal".equalsIgnoreCase(name)) {
			return EControlProperty.subtotal;
		}
		if ("AddUp".equalsIgnoreCase(name)) {
			return EControlProperty.addUp;
		}
		if ("AddUpRefField".equalsIgnoreCase(name)) {
			return EControlProperty.addUpRefField;
		}
		if ("CanPaste".equalsIgnoreCase(name)) {
			return EControlProperty.canPaste;
		}
		if ("CanSort".equalsIgnoreCase(name)) {
			return EControlProperty.canSort;
		}
		if ("MaxPostion".equalsIgnoreCase(name)) {
			return EControlProperty.maxPosition;
		}
		if ("MinPostion".equalsIgnoreCase(name)) {
			return EControlProperty.minPosition;
		}
		if ("LockRowCount".equalsIgnoreCase(name)) {
			return EControlProperty.lockRowCount;
		}
		if ("LockColCount".equalsIgnoreCase(name)) {
			return EControlProperty.lockColCount;
		}
		if ("ExtraTriggers".equalsIgnoreCase(name)) {
			return EControlProperty.extraTriggers;
		}
		if ("CondDefaultSign".equalsIgnoreCase(name)) {
			return EControlProperty.condDefaultSign;
		}
		if ("AllowRoot".equalsIgnoreCase(name)) {
			return EControlProperty.allowRoot;
		}
		if ("AllowFolder".equalsIgnoreCase(name)) {
			return EControlProperty.allowFolder;
		}
		if ("AllowLeaf".equalsIgnoreCase(name)) {
			return EControlProperty.allowLeaf;
		}
		if ("UseUserCfg".equalsIgnoreCase(name)) {
			return EControlProperty.useUserCfg;
		}
		if ("BackGroundImage".equalsIgnoreCase(name)) {
			return EControlProperty.backgroundImage;
		}
		if ("DefaultToolTipText".equalsIgnoreCase(name)) {
			return EControlProperty.defaultToolTip;
		}
		if ("ChartTitle".equalsIgnoreCase(name)) {
			return EControlProperty.chartTitle;
		}
		if ("ChartSeriesLabel".equalsIgnoreCase(name)) {
			return EControlProperty.chartSeriesLabel;
		}
		if ("ChartCategoryLabel".equalsIgnoreCase(name)) {
			return EControlProperty.chartCategoryLabel;
		}
		if ("ChartType".equalsIgnoreCase(name)) {
			return EControlProperty.chartType;
		}
		if ("ChartDataSource".equalsIgnoreCase(name)) {
			return EControlProperty.chartDataSource;
		}
		if ("UseAltBackColor".equalsIgnoreCase(name)) {
			return EControlProperty.useAltBackColor;
		}
		if ("FreezeKeys".equalsIgnoreCase(name)) {
			return EControlProperty.freezeKeys;
		}
		if ("SelectMode".equalsIgnoreCase(name)) {
			return EControlProperty.selectMode;
		}
		if ("EnableSwapColumn".equalsIgnoreCase(name)) {
			return EControlProperty.enableSwapColumn;
		}
		if ("EnableHideColumn".equalsIgnoreCase(name)) {
			return EControlProperty.enableHideColumn;
		}
		if ("SortColumns".equalsIgnoreCase(name)) {
			return EControlProperty.sortColumns;
		}
		if ("Note".equalsIgnoreCase(name)) {
			return EControlProperty.note;
		}
		if ("AutoSequence".equalsIgnoreCase(name)) {
			return EControlProperty.autoSequence;
		}
		if ("Mask".equalsIgnoreCase(name)) {
			return EControlProperty.mask;
		}
		if ("DynamicToolTipText".equalsIgnoreCase(name)) {
			return EControlProperty.dynamicToolTip;
		}
		if ("TextEditable".equalsIgnoreCase(name)) {
			return EControlProperty.textEditable;
		}
		if ("TreeHasCheck".equalsIgnoreCase(name)) {
			return EControlProperty.treeHasCheck;
		}
		if ("CheckChangEvent".equalsIgnoreCase(name)) {
			return EControlProperty.checkChangeEvent;
		}
		if ("DefaultRowHeight".equalsIgnoreCase(name)) {
			return EControlProperty.defaultRowHeight;
		}
		if ("TabOrder".equalsIgnoreCase(name)) {
			return EControlProperty.tabOrder;
		}
		if ("DictStyle".equalsIgnoreCase(name)) {
			return EControlProperty.dictStyle;
		}
		if ("CondGroup".equalsIgnoreCase(name)) {
			return EControlProperty.condGroup;
		}
		if ("RoundingMode".equalsIgnoreCase(name)) {
			return EControlProperty.roundingMode;
		}
		if ("SingleCond".equalsIgnoreCase(name)) {
			return EControlProperty.singleCond;
		}
		if ("MaxPictureWidth".equalsIgnoreCase(name)) {
			return EControlProperty.maxPictureWidth;
		}
		if ("MaxPictureHeight".equalsIgnoreCase(name)) {
			return EControlProperty.maxPictureHeight;
		}
		if ("Formula".equalsIgnoreCase(name)) {
			return EControlProperty.epFormula;
		}
		if ("RowDimension".equalsIgnoreCase(name)) {
			return EControlProperty.rowDimension;
		}
		if ("ColDimension".equalsIgnoreCase(name)) {
			return EControlProperty.colDimension;
		}
		if ("Dimension".equalsIgnoreCase(name)) {
			return EControlProperty.dimension;
		}
		if ("EnableDictAutoMatch".equalsIgnoreCase(name)) {
			return EControlProperty.enableDictAutoMatch;
		}
		if ("Tag".equalsIgnoreCase(name)) {
			return EControlProperty.tag;
		}
		if ("GridDBSource".equalsIgnoreCase(name)) {
			return EControlProperty.gridDbSource;
		}
		if ("GridKey".equalsIgnoreCase(name)) {
			return EControlProperty.gridKey;
		}
		if ("GroupUp".equalsIgnoreCase(name)) {
			return EControlProperty.groupUp;
		}
		if ("NodeSelChanged".equalsIgnoreCase(name)) {
			return EControlProperty.nodeSelChanged;
		}
		if ("TransitionSelChanged".equalsIgnoreCase(name)) {
			return EControlProperty.transitionSelChanged;
		}
		if ("DiagramSelected".equalsIgnoreCase(name)) {
			return EControlProperty.diagramSelected;
		}
		if ("GridEventCellClick".equalsIgnoreCase(name)) {
			return EControlProperty.gridEventCellClick;
		}
		if ("AlwaysCalcDropItems".equalsIgnoreCase(name)) {
			return EControlProperty.alwaysCalcDropItems;
		}
		if ("AllowAddNewRow".equalsIgnoreCase(name)) {
			return EControlProperty.allowAddNewRow;
		}
		if ("RelationKey".equalsIgnoreCase(name)) {
			return EControlProperty.relationKey;
		}
		// The six report-cell constants returned from here are assigned by field initializers
		// placed after the static block. They are set once class initialization completes, but a
		// call made while the static block is still running would return null for these names.
		if ("AutoExtend".equalsIgnoreCase(name)) {
			return EControlProperty.epAutoExtend;
		}
		if ("NumberFormat".equalsIgnoreCase(name)) {
			return EControlProperty.epNumberFormat;
		}
		if ("RowNoFormat".equalsIgnoreCase(name)) {
			return EControlProperty.epRowNoFormat;
		}
		if ("ReadOnly".equalsIgnoreCase(name)) {
			return EControlProperty.epReadOnly;
		}
		if ("Permission".equalsIgnoreCase(name)) {
			return EControlProperty.epPermission;
		}
		if ("Events".equalsIgnoreCase(name)) {
			return EControlProperty.epEvents;
		}
		// Any name without a test reaches this line, and the name is appended to the message. For
		// example, fromName(null) throws with null in the text.
		throw new RuntimeException("未知行类型" + name);
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	static {
		// Runs in textual order: option arrays first, then the property constants that reference
		// them, then the lists that reference the constants. Moving a property above the array it
		// uses would store null options, and moving a list above its members would add null
		// entries.
		booleanOptions = new PropListItem[] { new PropListItem("true", "是"),
				new PropListItem("false", "否") };
		dictStyleOptions = new PropListItem[] {
				new PropListItem("BrowseArrowVisible", "显示下拉框和按钮"), new PropListItem("ArrowVisible", "只显示下拉框"),
				new PropListItem("BrowseVisible", "只显示按钮") };
		// Holds the same two first arguments as booleanOptions but in the opposite order, false
		// before true. groupDes uses this array.
		sortOrderOptions = new PropListItem[] { new PropListItem("false", "升序"),
				new PropListItem("true", "降序") };
		// Built with the one-argument PropListItem constructor, unlike the arrays around it, so
		// each entry receives a single string.
		labelStyleOptions = new PropListItem[] { new PropListItem("普通标签"),
				new PropListItem("分隔线") };
		comboStyleOptions = new PropListItem[] {
				new PropListItem("vtComboDropdownList", "不可编辑下拉框"),
				new PropListItem("vtComboDropdown", "可编辑下拉框") };
		// The first arguments come from EnumVarType.toString for the integer, string and boolean
		// values, so this array follows whatever that method returns.
		valueTypeOptions = new PropListItem[] { new PropListItem(EnumVarType.vtInteger.toString(), "整型"),
				new PropListItem(EnumVarType.vtString.toString(), "字符串"),
				new PropListItem(EnumVarType.vtBoolean.toString(), "布尔") };
		horizontalAlignOptions = new PropListItem[] { new PropListItem("LEFT", "左对齐"),
				new PropListItem("CENTER", "居中"), new PropListItem("RIGHT", "右对齐") };
		verticalAlignOptions = new PropListItem[] { new PropListItem("TOP", "上对齐"),
				new PropListItem("CENTER", "居中"), new PropListItem("BOTTOM", "下对齐") };
		// The first arguments are the Integer objects 0 and 1, not strings as in booleanOptions.
		// checkRuleTypeOptions, chartTypeOptions and selectModeOptions also use Integer values.
		filterVersionOptions = new PropListItem[] { new PropListItem(Integer.valueOf(0), "0"),
				new PropListItem(Integer.valueOf(1), "1") };
		// Fourteen condition operators in a fixed order, each taken from
		// EConditionOperator.toString and passed as a single argument. condDefaultSign offers
		// them.
		conditionOperatorOptions = new PropListItem[] { new PropListItem(EConditionOperator.ecoEqual.toString()),
				new PropListItem(EConditionOperator.ecoEqualAbove.toString()),
				new PropListItem(EConditionOperator.ecoEqualLess.toString()),
				new PropListItem(EConditionOperator.ecoAbove.toString()),
				new PropListItem(EConditionOperator.ecoLess.toString()),
				new PropListItem(EConditionOperator.ecoNotEqual.toString()),
				new PropListItem(EConditionOperator.ecoLike.toString()),
				new PropListItem(EConditionOperator.ecoIn.toString()),
				new PropListItem(EConditionOperator.ecoBetween.toString()),
				new PropListItem(EConditionOperator.ecoAnd.toString()),
				new PropListItem(EConditionOperator.ecoOr.toString()),
				new PropListItem(EConditionOperator.ecoAndNot.toString()),
				new PropListItem(EConditionOperator.ecoOrNot.toString()),
				new PropListItem(EConditionOperator.ecoCustom.toString()) };
		// Four row kinds from ERowType.toString, offered by rowType (201). columnTypeOptions does
		// the same with three EColumnType values for columnType (308).
		rowTypeOptions = new PropListItem[] { new PropListItem(ERowType.etFIXROW.toString()),
				new PropListItem(ERowType.etDATAROW.toString()), new PropListItem(ERowType.etSUBTOTALROW.toString()),
				new PropListItem(ERowType.etEXTENDROW.toString()) };
		columnTypeOptions = new PropListItem[] { new PropListItem(EColumnType.etFIXCOLUMN.toString()),
				new PropListItem(EColumnType.etDATACOLUMN.toString()),
				new PropListItem(EColumnType.etSUBTOTALCOLUMN.toString()) };
		// Seven dictionary-node statuses, keyed Init through Leaf. itemMatchMask is the only
		// property that uses them, and it is also the only entry with editor type 13.
		dictStatusOptions = new PropListItem[] {
				new PropListItem("Init", "\u521d\u59cb\u5316"), new PropListItem("ForUse", "\u5df2\u542f\u7528"),
				new PropListItem("InUse", "\u5df2\u4f7f\u7528"), new PropListItem("Deleted", "\u5df2\u505c\u7528"),
				new PropListItem("Root", "\u6839\u8282\u70b9"), new PropListItem("Branch", "\u6c47\u603b\u8282\u70b9"),
				new PropListItem("Leaf", "\u53f6\u5b50\u8282\u70b9") };
		// Four direction keys, In, Out, All and Debit, offered by dtlDirection (60).
		directionOptions = new PropListItem[] {
				new PropListItem("In", "\u5165\u5e93"), new PropListItem("Out", "\u51fa\u5e93"),
				new PropListItem("All", "\u51fa\u5165\u5e93"), new PropListItem("Debit", "\u501f\u65b9") };
		checkRuleTypeOptions = new PropListItem[] {
				new PropListItem(Integer.valueOf(0), "\u903b\u8f91\u6027\u68c0\u67e5"),
				new PropListItem(Integer.valueOf(1), "\u5408\u7406\u6027\u68c0\u67e5") };
		// Three rounding keys, down, celling and halfeven, offered by roundingMode (96).
		roundingModeOptions = new PropListItem[] {
				new PropListItem("down", "\u622a\u53d6\u8d85\u8fc7\u7684\u4f4d\u6570"),
				new PropListItem("celling", "\u96640\u5916\u90fd\u8fdb1"),
				new PropListItem("halfeven", "\u56db\u820d\u4e94\u5165") };
		// Each date pattern is paired with a sample of the text it renders. The three entries are
		// a date-only pattern, a date-and-time pattern and a time-only pattern, in that order.
		// dateTimeFormat offers them.
		dateFormatOptions = new PropListItem[] { new PropListItem("yyyy-MM-dd", "2010-10-10"),
				new PropListItem("yyyy-MM-dd HH:mm:ss", "2010-10-10 11:11:11"), new PropListItem("HH:mm:ss", "11:11:11") };
		// Fifteen entries: twelve EGridColType types, then the select and row-number wrapper
		// types, then the multi-dictionary type. Each entry is given its name and its caption.
		gridColTypeOptions = new PropListItem[] { new PropListItem(EGridColType.eGCT_EDIT.toString(), EGridColType.eGCT_EDIT.toCaption()),
				new PropListItem(EGridColType.eGCT_EDITNUMERIC.toString(), EGridColType.eGCT_EDITNUMERIC.toCaption()),
				new PropListItem(EGridColType.eGCT_DICTIONARY.toString(), EGridColType.eGCT_DICTIONARY.toCaption()),
				new PropListItem(EGridColType.eGCT_DATETIME.toString(), EGridColType.eGCT_DATETIME.toCaption()),
				new PropListItem(EGridColType.eGCT_COMBOLIST.toString(), EGridColType.eGCT_COMBOLIST.toCaption()),
				new PropListItem(EGridColType.eGCT_CHECKBOX.toString(), EGridColType.eGCT_CHECKBOX.toCaption()),
				new PropListItem(EGridColType.eGCT_BUTTON.toString(), EGridColType.eGCT_BUTTON.toCaption()),
				new PropListItem(EGridColType.eGCT_LABEL.toString(), EGridColType.eGCT_LABEL.toCaption()),
				new PropListItem(EGridColType.eGCT_EDITBUTTON.toString(), EGridColType.eGCT_EDITBUTTON.toCaption()),
				new PropListItem(EGridColType.eGCT_PICTUREBUTTON.toString(), EGridColType.eGCT_PICTUREBUTTON.toCaption()),
				new PropListItem(EGridColType.eGCT_HYPERLINK.toString(), EGridColType.eGCT_HYPERLINK.toCaption()),
				new PropListItem(EGridColType.eGCT_CHECKLISTBOX.toString(), EGridColType.eGCT_CHECKLISTBOX.toCaption()),
				new PropListItem(EWrapperCellType.selectCellType.toString(), EWrapperCellType.selectCellType.getDisplayName()),
				new PropListItem(EWrapperCellType.etRowNo.toString(), EWrapperCellType.etRowNo.getDisplayName()),
				new PropListItem(EGridColType.eGCT_MULTIDICTIONARY.toString(), EGridColType.eGCT_MULTIDICTIONARY.toCaption()) };
		// Five group-or-expand modes from ECellGroupExpand. This array is built before
		// cellGroupExpand so that constant receives a non-null array.
		EControlProperty.cellGroupExpandOptions = new PropListItem[] { new PropListItem(ECellGroupExpand.etNoGroup.toString()),
				new PropListItem(ECellGroupExpand.etRowGroup.toString()),
				new PropListItem(ECellGroupExpand.etColumnGroup.toString()),
				new PropListItem(ECellGroupExpand.etRowExpand.toString()),
				new PropListItem(ECellGroupExpand.etColumnExpand.toString()) };
		// Two grouping kinds, data and dict. cellExpandTypeOptions just below lists dict, data and
		// query, so the two arrays order their shared kinds differently.
		EControlProperty.cellGroupTypeOptions = new PropListItem[] { new PropListItem(ECellGroupType.etData.toString()),
				new PropListItem(ECellGroupType.etDict.toString()) };
		EControlProperty.cellExpandTypeOptions = new PropListItem[] { new PropListItem(ECellExpandType.etDict.toString()),
				new PropListItem(ECellExpandType.etData.toString()),
				new PropListItem(ECellExpandType.etQuery.toString()) };
		// Position matters to anyone indexing by position: the extra bill-type entry sits at index
		// 14 here, which pushes the multi-dictionary type to index 15. In gridColTypeOptions that
		// type is at index 14.
		gridColTypeExtOptions = new PropListItem[] { new PropListItem(EGridColType.eGCT_EDIT.toString(), EGridColType.eGCT_EDIT.toCaption()),
				new PropListItem(EGridColType.eGCT_EDITNUMERIC.toString(), EGridColType.eGCT_EDITNUMERIC.toCaption()),
				new PropListItem(EGridColType.eGCT_DICTIONARY.toString(), EGridColType.eGCT_DICTIONARY.toCaption()),
				new PropListItem(EGridColType.eGCT_DATETIME.toString(), EGridColType.eGCT_DATETIME.toCaption()),
				new PropListItem(EGridColType.eGCT_COMBOLIST.toString(), EGridColType.eGCT_COMBOLIST.toCaption()),
				new PropListItem(EGridColType.eGCT_CHECKBOX.toString(), EGridColType.eGCT_CHECKBOX.toCaption()),
				new PropListItem(EGridColType.eGCT_BUTTON.toString(), EGridColType.eGCT_BUTTON.toCaption()),
				new PropListItem(EGridColType.eGCT_LABEL.toString(), EGridColType.eGCT_LABEL.toCaption()),
				new PropListItem(EGridColType.eGCT_EDITBUTTON.toString(), EGridColType.eGCT_EDITBUTTON.toCaption()),
				new PropListItem(EGridColType.eGCT_PICTUREBUTTON.toString(), EGridColType.eGCT_PICTUREBUTTON.toCaption()),
				new PropListItem(EGridColType.eGCT_HYPERLINK.toString(), EGridColType.eGCT_HYPERLINK.toCaption()),
				new PropListItem(EGridColType.eGCT_CHECKLISTBOX.toString(), EGridColType.eGCT_CHECKLISTBOX.toCaption()),
				new PropListItem(EWrapperCellType.selectCellType.toString(), EWrapperCellType.selectCellType.getDisplayName()),
				new PropListItem(EWrapperCellType.etRowNo.toString(), EWrapperCellType.etRowNo.getDisplayName()),
				new PropListItem(EWrapperCellType.billTypeCellType.toString(), EWrapperCellType.billTypeCellType.getDisplayName()),
				new PropListItem(EGridColType.eGCT_MULTIDICTIONARY.toString(),EGridColType.eGCT_MULTIDICTIONARY.toCaption())

		};
		// Chart kinds numbered 1 to 11 as Integer values, with no entry for 0. Each caption ends
		// with its number in parentheses; for example, value 9 has a caption ending in (9).
		EControlProperty.chartTypeOptions = new PropListItem[] { new PropListItem(Integer.valueOf(1), "柱状图(1)"),
				new PropListItem(Integer.valueOf(2), "3D柱状图(2)"), new PropListItem(Integer.valueOf(3), "柱状聚集图(3)"),
				new PropListItem(Integer.valueOf(4), "3D柱状聚集图(4)"), new PropListItem(Integer.valueOf(5), "条状图(5)"),
				new PropListItem(Integer.valueOf(6), "3D条状图(6)"), new PropListItem(Integer.valueOf(7), "条状聚集图(7)"),
				new PropListItem(Integer.valueOf(8), "3D条状聚集图(8)"), new PropListItem(Integer.valueOf(9), "饼图(9)"),
				new PropListItem(Integer.valueOf(10), "3D饼图(10)"), new PropListItem(Integer.valueOf(11), "线图(11)") };
		// Two select modes, 0 and 1, offered by selectMode (88).
		EControlProperty.selectModeOptions = new PropListItem[] { new PropListItem(Integer.valueOf(0), "普通模式"),
				new PropListItem(Integer.valueOf(1), "行选择模式") };
		// Each constant from here on is built as (id, caption, editor type, options, data type).
		// Entries built with or without the extra byte end up in identical state, so the mix of
		// five- and six-argument calls below carries no meaning.
		EControlProperty.multiLineText = new EControlProperty(0, "多行文本", 1, EControlProperty.booleanOptions, 2, (byte) 0);
		EControlProperty.upperCaseLock = new EControlProperty(1, "大写锁定", 1, EControlProperty.booleanOptions, 2, (byte) 0);
		EControlProperty.invalidChars = new EControlProperty(2, "无效字符", 0, null, 2, (byte) 0);
		EControlProperty.passwordFormat = new EControlProperty(3, "密码格式", 1, EControlProperty.booleanOptions, 2, (byte) 0);
		// innerCaption (id 4) uses editor type 7 with null options. Of the kept lists, only
		// gridHeaderPropertyList contains it.
		EControlProperty.innerCaption = new EControlProperty(4, "内置标签名称", 7, null, 1);
		decPrecision = new EControlProperty(5, "数值位数", 0, null, 0, (byte) 0);
		decScale = new EControlProperty(6, "小数精度", 0, null, 0, (byte) 0);
		// Passes the empty string as options even though its editor code is 0, as defaultValue and
		// showRowCount also do. getOptions then returns that string, not null.
		EControlProperty.zeroShowText = new EControlProperty(7, "零值时的显示", 0, "", 2, (byte) 0);
		EControlProperty.cutTrailingZero = new EControlProperty(8, "去除无意义的尾零", 1, EControlProperty.booleanOptions, 2, (byte) 0);
		EControlProperty.numberSeparatorShow = new EControlProperty(9, "显示千分位", 1, EControlProperty.booleanOptions, 2, (byte) 0);
		dateTimeFormat = new EControlProperty(10, "日期显示格式", 1, EControlProperty.dateFormatOptions, 0, (byte) 0);
		EControlProperty.dateOnly = new EControlProperty(11, "只显示日期", 1, EControlProperty.booleanOptions, 0, (byte) 0);
		// Same caption, editor type, options and data type as nullAllowed below. Only the id, 12
		// against 27, and the English name derived from it tell the two apart.
		dateNullable = new EControlProperty(12, "允许为空", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.labelStyle = new EControlProperty(13, "标签风格", 1, EControlProperty.labelStyleOptions, 2, (byte) 0);
		EControlProperty.comboBoxStyle = new EControlProperty(14, "下拉框风格", 1, EControlProperty.comboStyleOptions, 0, (byte) 0);
		// Uses editor type 7 and empty-string options. It appears in all four combo-box lists.
		EControlProperty.comboBoxInitFormula = new EControlProperty(15, "下拉框初始公式", 7, "", 1);
		// Uses editor type 11 with null options. filters, whereClauses, gridOrderBy,
		// chartDataSource and epEvents use type 11 with the empty string instead.
		comboBoxItems = new EControlProperty(16, "项目选项", 11, null, 0, (byte) 0);
		epButtonClickTrg = new EControlProperty(18, "按钮点击事件", 7, "", 1);
		trueValue = new EControlProperty(19, "选中时的取值", 0, null, 1, (byte) 0);
		falseValue = new EControlProperty(20, "未选中时的取值", 0, null, 1, (byte) 0);
		valueKind = new EControlProperty(21, "值的类型", 1, EControlProperty.valueTypeOptions, 1, (byte) 0);
		EControlProperty.stretch = new EControlProperty(22, "拉伸", 1, EControlProperty.booleanOptions, 2, (byte) 0);
		EControlProperty.radioGroupKey = new EControlProperty(23, "组标识", 0, null, 1, (byte) 0);
		// epItemKey and cellExpandDictKey are the only entries with editor type 16, and both have
		// null options.
		epItemKey = new EControlProperty(25, "关联字典的标识", 16, null, 0);
		EControlProperty.nullAllowed = new EControlProperty(27, "允许为空", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.dictOwnerData = new EControlProperty(28, "编辑后的显示值", 7, null, 2, (byte) 0);
		EControlProperty.dictPopupBrowser = new EControlProperty(29, "弹出字典浏览框", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		filters = new EControlProperty(30, "过滤条件", 11, "", 1, (byte) 0);
		// One of six entries with editor type 4, together with epEnabledWhen, epVisibleWhen,
		// epCellEnabledWhen, subtotal and addUp. All six take booleanOptions.
		EControlProperty.advancedQuery = new EControlProperty(31, "高级查询", 4, EControlProperty.booleanOptions, 3);
		EControlProperty.multiSelectThreeState = new EControlProperty(32, "多选字典是否三态", 1, EControlProperty.booleanOptions,
				1, (byte) 0);
		EControlProperty.resourceUrl = new EControlProperty(33, "资源地址", 0, null, 1, (byte) 0);
		// key (34) and controlCaption (35) head the grid, grid-edit and both chart lists, with
		// controlCaption first in each. buildGridPropertyList instead starts with key and leaves
		// controlCaption out.
		key = new EControlProperty(34, "标识(key)", 0, null, 0, (byte) 0);
		controlCaption = new EControlProperty(35, "控件名称(Caption)", 0, null, 0, (byte) 0);
		epEnabledWhen = new EControlProperty(36, "可编辑", 4, EControlProperty.booleanOptions, 1);
		epVisibleWhen = new EControlProperty(37, "可见性", 4, EControlProperty.booleanOptions, 1);
		EControlProperty.font = new EControlProperty(38, "字体", 6, null, 2, (byte) 0);
		// backColor and foreColor use editor type 3, while rowBackColor and rowForeColor use type
		// 14 under the same captions.
		EControlProperty.backColor = new EControlProperty(39, "背景色", 3, null, 2, (byte) 0);
		EControlProperty.foreColor = new EControlProperty(40, "前景色", 3, null, 2, (byte) 0);
		defaultValue = new EControlProperty(41, "默认值", 0, "", 1, (byte) 0);
		epDefaultFormula = new EControlProperty(42, "默认值公式", 7, "", 1);
		// Carries id 1042, far from defaultValue (41) and epDefaultFormula (42). It therefore has
		// its own case near the end of the toString switch.
		globalFormula = new EControlProperty(1042, "全局默认值公式", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		// Has editor type 1 but null options. groupField (204) is the only other entry like this,
		// so getOptions returns null for both.
		fieldType = new EControlProperty(43, "字段类型", 1, null, 0, (byte) 0);
		EControlProperty.verticalAlign = new EControlProperty(44, "垂直对齐方式", 1, EControlProperty.verticalAlignOptions, 2, (byte) 0);
		horizontalAlign = new EControlProperty(45, "水平对齐方式", 1, EControlProperty.horizontalAlignOptions, 2, (byte) 0);
		EControlProperty.trimSpaces = new EControlProperty(46, "剪切空格", 1, EControlProperty.booleanOptions, 2, (byte) 0);
		EControlProperty.alwaysResetFilter = new EControlProperty(47, "总是重置过滤器", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.columnAngles = new EControlProperty(48, "斜线表头的分割角度", 0, null, 1, (byte) 0);
		EControlProperty.columnCaptionSplit = new EControlProperty(49, "斜线表头的分割文本", 0, null, 2, (byte) 0);
		EControlProperty.zeroAlign = new EControlProperty(50, "零值对齐方式", 1, EControlProperty.horizontalAlignOptions, 2, (byte) 0);
		EControlProperty.itemMatchMask = new EControlProperty(51, "字典的状态匹配", 13, EControlProperty.dictStatusOptions, 1, (byte) 0);
		EControlProperty.canPaste = new EControlProperty(52, "可复制", 1, EControlProperty.booleanOptions, 3, (byte) 0);
		// dbLocation (53, editor type 5) and dbColumnName (54, editor type 15) are the only users
		// of those two codes. dbLocation is also published as epTableIndex and epDataSource.
		dbLocation = new EControlProperty(53, "数据源表", 5, null, 0, (byte) 0);
		dbColumnName = new EControlProperty(54, "数据源字段", 15, null, 0, (byte) 0);
		epKeyEnter = new EControlProperty(55, "回车事件", 7, "", 1);
		checkRule = new EControlProperty(56, "检查公式", 7, "", 1);
		// Uses editor type 12 with an empty string, as extraTriggers does. dimension, note,
		// rowDimension and colDimension use type 12 with null options.
		epTriggers = new EControlProperty(57, "触发器", 12, "", 1);
		EControlProperty.doubleClickEvent = new EControlProperty(58, "双击事件", 7, "", 1);
		expandSource = new EControlProperty(59, "扩展数据源", 7, null, 1, (byte) 0);
		whereClauses = new EControlProperty(1030, "字典条件", 11, "", 1, (byte) 0);
		// roundingMode (96), singleCond (97) and dimension (98) are built here, between ids 59 and
		// 60. Construction order follows no id order; it matters only because each constant must
		// exist before the lists below read it.
		roundingMode = new EControlProperty(96, "数值截取方式", 1, EControlProperty.roundingModeOptions, 0, (byte) 0);
		singleCond = new EControlProperty(97, "是否不查询子节点", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		dimension = new EControlProperty(98, "维度", 12, null, 3, (byte) 0);
		expandAddSum = new EControlProperty(76, "扩展求和", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		dtlDirection = new EControlProperty(60, "单据明细的方向", 1, EControlProperty.directionOptions, 0, (byte) 0);
		EControlProperty.gridFilter = new EControlProperty(61, "过滤器", 7, "", 1, (byte) 0);
		gridOrderBy = new EControlProperty(62, "排序字段", 11, "", 3, (byte) 0);
		epGridEventExpand = new EControlProperty(63, "展开事件", 7, "", 1);
		epGridEventClick = new EControlProperty(64, "行选择事件", 7, "", 1);
		EControlProperty.reverseShiftSelect = new EControlProperty(65, "Shift反选", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.gridMultiPages = new EControlProperty(66, "是否多页", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.showRowCount = new EControlProperty(67, "每页显示行数", 0, "", 1, (byte) 0);
		EControlProperty.gridPageLoad = new EControlProperty(68, "页面切换公式", 7, "", 1);
		EControlProperty.formulaColKeys = new EControlProperty(69, "明细字段集合的动态公式", 7, "", 1);
		EControlProperty.dynamicLoad = new EControlProperty(70, "动态加载数据", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		queryField = new EControlProperty(71, "查询字段", 1, EControlProperty.booleanOptions, 3, (byte) 0);
		viewField = new EControlProperty(72, "序时簿字段", 1, EControlProperty.booleanOptions, 3, (byte) 0);
		charLen = new EControlProperty(73, "字符串长度", 0, null, 0, (byte) 0);
		EControlProperty.minPosition = new EControlProperty(74, "最小值", 0, null, 0, (byte) 0);
		EControlProperty.maxPosition = new EControlProperty(75, "最大值", 0, null, 0, (byte) 0);
		EControlProperty.lockColCount = new EControlProperty(77, "锁定列数", 0, null, 0, (byte) 0);
		EControlProperty.lockRowCount = new EControlProperty(78, "锁定行数", 0, null, 0, (byte) 0);
		extraTriggers = new EControlProperty(79, "扩展联动", 12, "", 1, (byte) 0);
		condDefaultSign = new EControlProperty(80, "条件符", 1, EControlProperty.conditionOperatorOptions, 1, (byte) 0);
		EControlProperty.allowRoot = new EControlProperty(81, "根节点可选", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.allowFolder = new EControlProperty(82, "汇总集可选", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.allowLeaf = new EControlProperty(83, "子节点可选", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		useUserCfg = new EControlProperty(84, "保存用户喜好", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.defaultToolTip = new EControlProperty(85, "默认提示", 0, null, 0, (byte) 0);
		// Id 115, placed among ids in the 80s. Like the other event entries here, it uses editor
		// type 7 with empty-string options.
		EControlProperty.gridEventCellClick = new EControlProperty(115, "单元格切换事件", 7, "", 1);
		EControlProperty.useAltBackColor = new EControlProperty(86, "交替显示数据行", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		// Carries id 1002, so it falls outside both the row range and the column range.
		EControlProperty.allowAddNewRow = new EControlProperty(1002, "允许新增行", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.freezeKeys = new EControlProperty(87, "冻结行列", 0, null, 1, (byte) 0);
		EControlProperty.selectMode = new EControlProperty(88, "选择模式", 1, EControlProperty.selectModeOptions, 1, (byte) 0);
		EControlProperty.enableSwapColumn = new EControlProperty(89, "交换列", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.enableHideColumn = new EControlProperty(90, "隐藏列", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.sortColumns = new EControlProperty(91, "可排序的列", 0, null, 1, (byte) 0);
		EControlProperty.filtersVersion = new EControlProperty(92, "过滤条件版本", 1, EControlProperty.filterVersionOptions, 1, (byte) 0);
		treeHasCheck = new EControlProperty(93, "表格树可选", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.checkChangeEvent = new EControlProperty(94, "表格树选择事件", 7, null, 1, (byte) 0);
		EControlProperty.defaultRowHeight = new EControlProperty(95, "默认行高", 0, null, 1, (byte) 0);
		EControlProperty.gridDbSource = new EControlProperty(100, "表格数据源", 7, null, 1, (byte) 0);
		// Offers the fifteen-entry gridColTypeOptions. Within this class, the sixteen-entry array
		// is reachable only through gridColTypeExtOptions and reportColumnOptions.
		cellType = new EControlProperty(101, "单元格类型", 1, EControlProperty.gridColTypeOptions, 0, (byte) 0);
		epCellEnabledWhen = new EControlProperty(102, "单元格可编辑", 4, EControlProperty.booleanOptions, 1);
		EControlProperty.cellWidth = new EControlProperty(103, "宽度", 0, null, 2, (byte) 0);
		// The three cell group and expand properties, ids 120 to 122, all use data type 3 and the
		// option arrays built near the top of the block. cellExpandDictKey (123) uses editor type
		// 16 instead.
		cellGroupExpand = new EControlProperty(120, "分组和扩展", 1, EControlProperty.cellGroupExpandOptions, 3, (byte) 0);
		cellGroupType = new EControlProperty(121, "分组类型", 1, EControlProperty.cellGroupTypeOptions, 3, (byte) 0);
		cellExpandType = new EControlProperty(122, "扩展类型", 1, EControlProperty.cellExpandTypeOptions, 3, (byte) 0);
		cellExpandDictKey = new EControlProperty(123, "扩展字典的标识", 16, null, 3, (byte) 0);
		subtotal = new EControlProperty(104, "是否汇总字段", 4, EControlProperty.booleanOptions, 3);
		EControlProperty.canSort = new EControlProperty(105, "作为排序字段", 1, EControlProperty.booleanOptions, 3, (byte) 0);
		addUp = new EControlProperty(106, "是否累加字段", 4, EControlProperty.booleanOptions, 3);
		addUpRefField = new EControlProperty(107, "要累计的字段", 0, null, 3, (byte) 0);
		EControlProperty.checkRuleType = new EControlProperty(108, "检查公式类型", 1, EControlProperty.checkRuleTypeOptions, 1, (byte) 0);
		note = new EControlProperty(109, "注释", 12, null, 0, (byte) 0);
		autoSequence = new EControlProperty(110, "自动生成序列", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.mask = new EControlProperty(111, "掩码", 0, null, 0, (byte) 0);
		EControlProperty.dynamicToolTip = new EControlProperty(112, "动态ToolTip", 7, null, 0, (byte) 0);
		EControlProperty.textEditable = new EControlProperty(113, "文本可编辑", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.dictStyle = new EControlProperty(114, "字典风格", 1, EControlProperty.dictStyleOptions, 1, (byte) 0);
		// rowType (201) opens the range that isRowProperty accepts, and groupUp (208) closes it.
		rowType = new EControlProperty(201, "行类型", 1, EControlProperty.rowTypeOptions, 1, (byte) 0);
		epRowHeight = new EControlProperty(202, "行高", 0, null, 2, (byte) 0);
		EControlProperty.rowBackColor = new EControlProperty(203, "背景色", 14, null, 2, (byte) 0);
		groupField = new EControlProperty(204, "分组字段", 1, null, 0, (byte) 0);
		groupDes = new EControlProperty(205, "分组排序", 1, EControlProperty.sortOrderOptions, 0, (byte) 0);
		EControlProperty.rowForeColor = new EControlProperty(206, "前景色", 14, null, 2, (byte) 0);
		rowDimension = new EControlProperty(207, "行维度", 12, null, 1, (byte) 0);
		groupUp = new EControlProperty(208, "在数据行之上", 1, EControlProperty.booleanOptions, 0, (byte) 0);
		// columnName (301) opens the column range. epRowHasChild (309) is built before gridIcon
		// (306), but isColumnProperty looks only at the ids.
		EControlProperty.columnName = new EControlProperty(301, "列名", 0, null, 0, (byte) 0);
		EControlProperty.columnWidth = new EControlProperty(302, "列宽", 0, null, 2, (byte) 0);
		EControlProperty.columnHidden = new EControlProperty(303, "是否隐藏", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		isTreeColumn = new EControlProperty(304, "是否树列", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		epLevelValue = new EControlProperty(305, "树层次", 7, "", 1);
		epRowHasChild = new EControlProperty(309, "行是否有儿子", 7, "", 1, (byte) 0);
		gridIcon = new EControlProperty(306, "树图标", 7, "", 1, (byte) 0);
		colDimension = new EControlProperty(307, "列维度", 12, null, 1, (byte) 0);
		EControlProperty.columnType = new EControlProperty(308, "列类型", 1, EControlProperty.columnTypeOptions, 1, (byte) 0);
		// Form ids 401 to 404 and panel ids 501 to 504 are neither row nor column properties. No
		// kept list or alias holds them, so outside the class they are reachable only through
		// fromName.
		EControlProperty.formKey = new EControlProperty(401, "标识", 0, null, 0, (byte) 0);
		EControlProperty.formName = new EControlProperty(402, "名称", 0, null, 0, (byte) 0);
		EControlProperty.nameFormula = new EControlProperty(403, "名称公式", 0, null, 1, (byte) 0);
		EControlProperty.entryFormula = new EControlProperty(404, "入口操作", 0, null, 1, (byte) 0);
		EControlProperty.panelKey = new EControlProperty(501, "标识", 0, null, 0, (byte) 0);
		EControlProperty.panelName = new EControlProperty(502, "名称", 0, null, 0, (byte) 0);
		EControlProperty.panelRowCount = new EControlProperty(503, "行数", 0, null, 1, (byte) 0);
		EControlProperty.panelColumnCount = new EControlProperty(504, "列数", 0, null, 1, (byte) 0);
		// The only entry with editor type 8. It takes an empty string as options and belongs to
		// buttonPropertyList.
		EControlProperty.backgroundImage = new EControlProperty(602, "背景图片", 8, "", 2, (byte) 0);
		new EControlProperty(603, "渐变色", 1, EControlProperty.booleanOptions, 2, (byte) 0);
		EControlProperty.chartTitle = new EControlProperty(701, "图表标题", 0, null, 0, (byte) 0);
		EControlProperty.chartSeriesLabel = new EControlProperty(702, "序列标题", 0, null, 0, (byte) 0);
		EControlProperty.chartCategoryLabel = new EControlProperty(703, "项目标题", 0, null, 0, (byte) 0);
		// Offers chartTypeOptions, whose values run from 1 to 11.
		EControlProperty.chartType = new EControlProperty(704, "图表类型", 1, EControlProperty.chartTypeOptions, 0, (byte) 0);
		chartDataSource = new EControlProperty(705, "图表数据源", 11, "", 0, (byte) 0);
		EControlProperty.tabOrder = new EControlProperty(706, "Tab顺序", 0, null, 0, (byte) 0);
		EControlProperty.condGroup = new EControlProperty(707, "条件组(高级查询)", 0, null, 0, (byte) 0);
		EControlProperty.maxPictureWidth = new EControlProperty(708, "最大宽度", 0, null, 1, (byte) 0);
		EControlProperty.maxPictureHeight = new EControlProperty(709, "最大高度", 0, null, 1, (byte) 0);
		// Id 801, also published as expression.
		epFormula = new EControlProperty(801, "表达式", 7, null, 3, (byte) 0);
		EControlProperty.enableDictAutoMatch = new EControlProperty(802, "字典联想输入", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		EControlProperty.tag = new EControlProperty(803, "定制标记(Tag)", 0, null, 0, (byte) 0);
		EControlProperty.gridKey = new EControlProperty(804, "表格标识", 0, null, 0, (byte) 0);
		EControlProperty.nodeSelChanged = new EControlProperty(805, "节点选择改变", 7, null, 1, (byte) 0);
		EControlProperty.transitionSelChanged = new EControlProperty(806, "连接选择改变", 7, null, 1, (byte) 0);
		EControlProperty.diagramSelected = new EControlProperty(807, "框图选中事件", 7, null, 1, (byte) 0);
		EControlProperty.alwaysCalcDropItems = new EControlProperty(808, "始终计算下拉项", 1, EControlProperty.booleanOptions, 1, (byte) 0);
		// The last constant built in this block. It is the only member of CanvasProperties.
		EControlProperty.relationKey = new EControlProperty(809, "数据关系标识", 0, null, 1, (byte) 0);
		(textEditorPropertyList = new ArrayList()).add(EControlProperty.multiLineText);
		// Each list is created inside its first add call and then extended by name. This one has
		// nine entries and ends with backColor, foreColor and font, a tail that many of the lists
		// below share.
		EControlProperty.textEditorPropertyList.add(EControlProperty.upperCaseLock);
		EControlProperty.textEditorPropertyList.add(EControlProperty.invalidChars);
		EControlProperty.textEditorPropertyList.add(EControlProperty.passwordFormat);
		EControlProperty.textEditorPropertyList.add(EControlProperty.trimSpaces);
		EControlProperty.textEditorPropertyList.add(EControlProperty.epKeyEnter);
		EControlProperty.textEditorPropertyList.add(EControlProperty.backColor);
		EControlProperty.textEditorPropertyList.add(EControlProperty.foreColor);
		EControlProperty.textEditorPropertyList.add(EControlProperty.font);
		(upperCaseTextPropertyList = new ArrayList()).add(EControlProperty.multiLineText);
		// Compared with textEditorPropertyList, horizontalAlign replaces passwordFormat and
		// trimSpaces, leaving eight entries instead of nine.
		EControlProperty.upperCaseTextPropertyList.add(EControlProperty.upperCaseLock);
		EControlProperty.upperCaseTextPropertyList.add(EControlProperty.invalidChars);
		EControlProperty.upperCaseTextPropertyList.add(EControlProperty.horizontalAlign);
		EControlProperty.upperCaseTextPropertyList.add(EControlProperty.epKeyEnter);
		EControlProperty.upperCaseTextPropertyList.add(EControlProperty.backColor);
		EControlProperty.upperCaseTextPropertyList.add(EControlProperty.foreColor);
		EControlProperty.upperCaseTextPropertyList.add(EControlProperty.font);
		(maskedPropertyList = new ArrayList()).add(EControlProperty.trimSpaces);
		// Pairs trimSpaces with mask (111), followed by the colour and font tail.
		EControlProperty.maskedPropertyList.add(EControlProperty.mask);
		EControlProperty.maskedPropertyList.add(EControlProperty.backColor);
		EControlProperty.maskedPropertyList.add(EControlProperty.foreColor);
		EControlProperty.maskedPropertyList.add(EControlProperty.font);
		(backColorPropertyList = new ArrayList()).add(EControlProperty.backColor);
		// backColorPropertyList and colorPropertyList hold the same three entries in the same
		// order, but they are separate lists.
		EControlProperty.backColorPropertyList.add(EControlProperty.foreColor);
		EControlProperty.backColorPropertyList.add(EControlProperty.font);
		(numericEditorPropertyList = new ArrayList()).add(EControlProperty.numberSeparatorShow);
		// dictOwnerData appears here and also in the decimal, dictionary, dictionary-browse and
		// button-event lists.
		EControlProperty.numericEditorPropertyList.add(EControlProperty.dictOwnerData);
		EControlProperty.numericEditorPropertyList.add(EControlProperty.horizontalAlign);
		EControlProperty.numericEditorPropertyList.add(EControlProperty.backColor);
		EControlProperty.numericEditorPropertyList.add(EControlProperty.foreColor);
		EControlProperty.numericEditorPropertyList.add(EControlProperty.font);
		(decimalPropertyList = new ArrayList()).add(EControlProperty.cutTrailingZero);
		// Nine decimal-editor entries, starting with the trailing-zero, separator, zero-text and
		// zero-alignment properties. decPrecision and decScale are not among them; callers reach
		// those through their public constants.
		EControlProperty.decimalPropertyList.add(EControlProperty.numberSeparatorShow);
		EControlProperty.decimalPropertyList.add(EControlProperty.zeroShowText);
		EControlProperty.decimalPropertyList.add(EControlProperty.zeroAlign);
		EControlProperty.decimalPropertyList.add(EControlProperty.dictOwnerData);
		EControlProperty.decimalPropertyList.add(EControlProperty.epKeyEnter);
		EControlProperty.decimalPropertyList.add(EControlProperty.backColor);
		EControlProperty.decimalPropertyList.add(EControlProperty.foreColor);
		EControlProperty.decimalPropertyList.add(EControlProperty.font);
		(dateEditorPropertyList = new ArrayList()).add(EControlProperty.horizontalAlign);
		// Holds no date-specific entry. dateTimeFormat, dateOnly and dateNullable do not appear in
		// any list built here.
		EControlProperty.dateEditorPropertyList.add(EControlProperty.epKeyEnter);
		EControlProperty.dateEditorPropertyList.add(EControlProperty.backColor);
		EControlProperty.dateEditorPropertyList.add(EControlProperty.foreColor);
		EControlProperty.dateEditorPropertyList.add(EControlProperty.font);
		(labelPropertyList = new ArrayList()).add(EControlProperty.labelStyle);
		EControlProperty.labelPropertyList.add(EControlProperty.horizontalAlign);
		EControlProperty.labelPropertyList.add(EControlProperty.epKeyEnter);
		EControlProperty.labelPropertyList.add(EControlProperty.backColor);
		EControlProperty.labelPropertyList.add(EControlProperty.foreColor);
		EControlProperty.labelPropertyList.add(EControlProperty.font);
		(radioPropertyList = new ArrayList()).add(EControlProperty.horizontalAlign);
		EControlProperty.radioPropertyList.add(EControlProperty.backColor);
		EControlProperty.radioPropertyList.add(EControlProperty.foreColor);
		EControlProperty.radioPropertyList.add(EControlProperty.font);
		(comboBoxPropertyList = new ArrayList()).add(EControlProperty.comboBoxStyle);
		// The four combo-box lists differ in order and in their tails. This one puts comboBoxStyle
		// first and ends with alwaysCalcDropItems. The edit list drops the style and the colours.
		// The style list drops comboBoxStyle itself but keeps the colours.
		EControlProperty.comboBoxPropertyList.add(EControlProperty.comboBoxInitFormula);
		EControlProperty.comboBoxPropertyList.add(EControlProperty.comboBoxItems);
		EControlProperty.comboBoxPropertyList.add(EControlProperty.font);
		EControlProperty.comboBoxPropertyList.add(EControlProperty.alwaysCalcDropItems);
		(comboBoxItemsPropertyList = new ArrayList()).add(EControlProperty.comboBoxStyle);
		EControlProperty.comboBoxItemsPropertyList.add(EControlProperty.comboBoxItems);
		EControlProperty.comboBoxItemsPropertyList.add(EControlProperty.comboBoxInitFormula);
		EControlProperty.comboBoxItemsPropertyList.add(EControlProperty.horizontalAlign);
		EControlProperty.comboBoxItemsPropertyList.add(EControlProperty.backColor);
		EControlProperty.comboBoxItemsPropertyList.add(EControlProperty.foreColor);
		EControlProperty.comboBoxItemsPropertyList.add(EControlProperty.font);
		(comboBoxEditPropertyList = new ArrayList()).add(EControlProperty.comboBoxInitFormula);
		EControlProperty.comboBoxEditPropertyList.add(EControlProperty.comboBoxItems);
		EControlProperty.comboBoxEditPropertyList.add(EControlProperty.font);
		(comboBoxStylePropertyList = new ArrayList()).add(EControlProperty.comboBoxInitFormula);
		EControlProperty.comboBoxStylePropertyList.add(EControlProperty.comboBoxItems);
		EControlProperty.comboBoxStylePropertyList.add(EControlProperty.backColor);
		EControlProperty.comboBoxStylePropertyList.add(EControlProperty.foreColor);
		EControlProperty.comboBoxStylePropertyList.add(EControlProperty.font);
		(buttonPropertyList = new ArrayList()).add(EControlProperty.epButtonClickTrg);
		// buttonPropertyList carries backgroundImage, while buttonTextPropertyList has the colour
		// pair in its place. Both start with epButtonClickTrg.
		EControlProperty.buttonPropertyList.add(EControlProperty.backgroundImage);
		EControlProperty.buttonPropertyList.add(EControlProperty.font);
		(buttonTextPropertyList = new ArrayList()).add(EControlProperty.epButtonClickTrg);
		EControlProperty.buttonTextPropertyList.add(EControlProperty.backColor);
		EControlProperty.buttonTextPropertyList.add(EControlProperty.foreColor);
		EControlProperty.buttonTextPropertyList.add(EControlProperty.font);
		(valueTypePropertyList = new ArrayList()).add(EControlProperty.horizontalAlign);
		// valueKind (21) appears here and in itemKeyPropertyList, where it is joined by
		// radioGroupKey.
		EControlProperty.valueTypePropertyList.add(EControlProperty.valueKind);
		EControlProperty.valueTypePropertyList.add(EControlProperty.foreColor);
		EControlProperty.valueTypePropertyList.add(EControlProperty.font);
		(alignmentPropertyList = new ArrayList()).add(EControlProperty.horizontalAlign);
		EControlProperty.alignmentPropertyList.add(EControlProperty.backColor);
		EControlProperty.alignmentPropertyList.add(EControlProperty.foreColor);
		EControlProperty.alignmentPropertyList.add(EControlProperty.font);
		(stretchRangePropertyList = new ArrayList()).add(EControlProperty.stretch);
		// The two stretch lists share their first three entries. stretchPropertyList adds the
		// colour pair but no font.
		EControlProperty.stretchRangePropertyList.add(EControlProperty.maxPictureWidth);
		EControlProperty.stretchRangePropertyList.add(EControlProperty.maxPictureHeight);
		(stretchPropertyList = new ArrayList()).add(EControlProperty.stretch);
		EControlProperty.stretchPropertyList.add(EControlProperty.maxPictureWidth);
		EControlProperty.stretchPropertyList.add(EControlProperty.maxPictureHeight);
		EControlProperty.stretchPropertyList.add(EControlProperty.backColor);
		EControlProperty.stretchPropertyList.add(EControlProperty.foreColor);
		(itemKeyPropertyList = new ArrayList()).add(EControlProperty.valueKind);
		EControlProperty.itemKeyPropertyList.add(EControlProperty.radioGroupKey);
		EControlProperty.itemKeyPropertyList.add(EControlProperty.foreColor);
		EControlProperty.itemKeyPropertyList.add(EControlProperty.font);
		(colorPropertyList = new ArrayList()).add(EControlProperty.backColor);
		EControlProperty.colorPropertyList.add(EControlProperty.foreColor);
		EControlProperty.colorPropertyList.add(EControlProperty.font);
		(dictPropertyList = new ArrayList()).add(EControlProperty.epItemKey);
		// Fifteen dictionary entries. dictBrowsePropertyList below repeats them with
		// horizontalAlign inserted after dictStyle, giving sixteen.
		EControlProperty.dictPropertyList.add(EControlProperty.dictPopupBrowser);
		EControlProperty.dictPropertyList.add(EControlProperty.dictOwnerData);
		EControlProperty.dictPropertyList.add(EControlProperty.filtersVersion);
		EControlProperty.dictPropertyList.add(EControlProperty.filters);
		EControlProperty.dictPropertyList.add(EControlProperty.whereClauses);
		EControlProperty.dictPropertyList.add(EControlProperty.multiSelectThreeState);
		EControlProperty.dictPropertyList.add(EControlProperty.itemMatchMask);
		EControlProperty.dictPropertyList.add(EControlProperty.alwaysResetFilter);
		EControlProperty.dictPropertyList.add(EControlProperty.dictStyle);
		EControlProperty.dictPropertyList.add(EControlProperty.epKeyEnter);
		EControlProperty.dictPropertyList.add(EControlProperty.backColor);
		EControlProperty.dictPropertyList.add(EControlProperty.foreColor);
		EControlProperty.dictPropertyList.add(EControlProperty.font);
		EControlProperty.dictPropertyList.add(EControlProperty.enableDictAutoMatch);
		(dictBrowsePropertyList = new ArrayList()).add(EControlProperty.epItemKey);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.dictPopupBrowser);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.dictOwnerData);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.filtersVersion);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.filters);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.whereClauses);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.multiSelectThreeState);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.itemMatchMask);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.alwaysResetFilter);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.dictStyle);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.horizontalAlign);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.epKeyEnter);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.backColor);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.foreColor);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.font);
		EControlProperty.dictBrowsePropertyList.add(EControlProperty.enableDictAutoMatch);
		(dbLocationPropertyList = new ArrayList()).add(EControlProperty.resourceUrl);
		(rowAngleCaptionPropertyList = new ArrayList()).add(EControlProperty.columnAngles);
		// dbLocationPropertyList holds only resourceUrl (33), not dbLocation itself. The
		// angle-caption list holds the two slanted-header properties (48 and 49) plus canPaste.
		EControlProperty.rowAngleCaptionPropertyList.add(EControlProperty.columnCaptionSplit);
		EControlProperty.rowAngleCaptionPropertyList.add(EControlProperty.canPaste);
		reservedPropertyList = new ArrayList();
		(rangePropertyList = new ArrayList()).add(EControlProperty.minPosition);
		EControlProperty.rangePropertyList.add(EControlProperty.maxPosition);
		RightModulesProperties = new ArrayList();
		unusedPropertyList = new ArrayList();
		(buttonEventPropertyList = new ArrayList()).add(EControlProperty.epButtonClickTrg);
		EControlProperty.buttonEventPropertyList.add(EControlProperty.dictOwnerData);
		EControlProperty.buttonEventPropertyList.add(EControlProperty.textEditable);
		EControlProperty.buttonEventPropertyList.add(EControlProperty.foreColor);
		(gridPropertyList = new ArrayList()).add(EControlProperty.controlCaption);
		// Fourteen general grid entries, from controlCaption through tabOrder. This is a different
		// list from the one buildGridPropertyList returns.
		EControlProperty.gridPropertyList.add(EControlProperty.key);
		EControlProperty.gridPropertyList.add(EControlProperty.tag);
		EControlProperty.gridPropertyList.add(EControlProperty.epEnabledWhen);
		EControlProperty.gridPropertyList.add(EControlProperty.epVisibleWhen);
		EControlProperty.gridPropertyList.add(EControlProperty.canPaste);
		EControlProperty.gridPropertyList.add(EControlProperty.epTriggers);
		EControlProperty.gridPropertyList.add(EControlProperty.extraTriggers);
		EControlProperty.gridPropertyList.add(EControlProperty.fieldType);
		EControlProperty.gridPropertyList.add(EControlProperty.advancedQuery);
		EControlProperty.gridPropertyList.add(EControlProperty.defaultToolTip);
		EControlProperty.gridPropertyList.add(EControlProperty.note);
		EControlProperty.gridPropertyList.add(EControlProperty.dynamicToolTip);
		EControlProperty.gridPropertyList.add(EControlProperty.tabOrder);
		(gridEditPropertyList = new ArrayList()).add(EControlProperty.controlCaption);
		// Editable-grid variant with fourteen entries: it adds epCellEnabledWhen and
		// doubleClickEvent and drops defaultToolTip and tabOrder. It is also published as
		// GENERAL_PROPERTIES.
		EControlProperty.gridEditPropertyList.add(EControlProperty.key);
		EControlProperty.gridEditPropertyList.add(EControlProperty.tag);
		EControlProperty.gridEditPropertyList.add(EControlProperty.epEnabledWhen);
		EControlProperty.gridEditPropertyList.add(EControlProperty.epCellEnabledWhen);
		EControlProperty.gridEditPropertyList.add(EControlProperty.epVisibleWhen);
		EControlProperty.gridEditPropertyList.add(EControlProperty.canPaste);
		EControlProperty.gridEditPropertyList.add(EControlProperty.doubleClickEvent);
		EControlProperty.gridEditPropertyList.add(EControlProperty.epTriggers);
		EControlProperty.gridEditPropertyList.add(EControlProperty.extraTriggers);
		EControlProperty.gridEditPropertyList.add(EControlProperty.fieldType);
		EControlProperty.gridEditPropertyList.add(EControlProperty.advancedQuery);
		EControlProperty.gridEditPropertyList.add(EControlProperty.note);
		EControlProperty.gridEditPropertyList.add(EControlProperty.dynamicToolTip);
		(gridHeaderPropertyList = new ArrayList()).add(EControlProperty.innerCaption);
		// Header cells get innerCaption plus the colours, the font and both alignments, six
		// entries in all.
		EControlProperty.gridHeaderPropertyList.add(EControlProperty.backColor);
		EControlProperty.gridHeaderPropertyList.add(EControlProperty.foreColor);
		EControlProperty.gridHeaderPropertyList.add(EControlProperty.font);
		EControlProperty.gridHeaderPropertyList.add(EControlProperty.verticalAlign);
		EControlProperty.gridHeaderPropertyList.add(EControlProperty.horizontalAlign);
		(formulaPropertyList = new ArrayList()).add(EControlProperty.dbLocation);
		// Nine entries, matching buildDbSourcePropertyList in content and order but held in a
		// separate list.
		EControlProperty.formulaPropertyList.add(EControlProperty.dbColumnName);
		EControlProperty.formulaPropertyList.add(EControlProperty.checkRule);
		EControlProperty.formulaPropertyList.add(EControlProperty.checkRuleType);
		EControlProperty.formulaPropertyList.add(EControlProperty.defaultValue);
		EControlProperty.formulaPropertyList.add(EControlProperty.epDefaultFormula);
		EControlProperty.formulaPropertyList.add(EControlProperty.globalFormula);
		EControlProperty.formulaPropertyList.add(EControlProperty.queryField);
		EControlProperty.formulaPropertyList.add(EControlProperty.viewField);
		(checkRulePropertyList = new ArrayList()).add(EControlProperty.dbLocation);
		// Holds only dbLocation and checkRule; checkRuleType is not part of it.
		EControlProperty.checkRulePropertyList.add(EControlProperty.checkRule);
		(rowPropertyList = new ArrayList()).add(EControlProperty.rowType);
		// Four of the eight row properties. groupField, groupDes, rowDimension and groupUp reach
		// callers through their public constants.
		EControlProperty.rowPropertyList.add(EControlProperty.rowBackColor);
		EControlProperty.rowPropertyList.add(EControlProperty.rowForeColor);
		EControlProperty.rowPropertyList.add(EControlProperty.epRowHeight);
		(columnPropertyList = new ArrayList()).add(EControlProperty.columnType);
		// Five column entries. columnName, isTreeColumn, gridIcon and epRowHasChild are not
		// included.
		EControlProperty.columnPropertyList.add(EControlProperty.columnWidth);
		EControlProperty.columnPropertyList.add(EControlProperty.columnHidden);
		EControlProperty.columnPropertyList.add(EControlProperty.colDimension);
		EControlProperty.columnPropertyList.add(EControlProperty.epLevelValue);
		(cellPropertyList = new ArrayList()).add(EControlProperty.cellType);
		// Holds cellType, canSort and cellWidth. It is also published as CELL_PROPERTIES.
		EControlProperty.cellPropertyList.add(EControlProperty.canSort);
		EControlProperty.cellPropertyList.add(EControlProperty.cellWidth);
		// The builder calls come last because each reads constants assigned above. The lists they
		// return are held only by the fields assigned here and by the public names that copy them
		// later.
		gridDefaultPropertyList = buildGridPropertyList();
		dbSourcePropertyList = buildDbSourcePropertyList();
		// The form and panel lists are built but not kept.
		ArrayList formPropertyList;
		(formPropertyList = new ArrayList()).add(EControlProperty.formKey);
		formPropertyList.add(EControlProperty.formName);
		formPropertyList.add(EControlProperty.nameFormula);
		formPropertyList.add(EControlProperty.entryFormula);
		buildPanelPropertyList();
		chartPropertyList = buildChartPropertyList();
		chartEditPropertyList = buildChartEditPropertyList();
		// BillContainerProperties and the four reserved lists each receive a new, empty list.
		BillContainerProperties = createBillContainerList();
		reservedPropertyListA = createReservedListA();
		reservedPropertyListB = createReservedListB();
		reservedPropertyListC = createReservedListC();
		reservedPropertyListD = createReservedListD();
		ModelDesignProperties = buildModelDesignPropertyList();
		CanvasProperties = buildCanvasPropertyList();
	}

	/**
	 * Other names under which callers read the properties above.
	 */
	public static final EControlProperty epCellType = cellType;
	/**
	 * These alias initializers run after the static block, in textual order, so the names they
	 * copy are already assigned. Placed above the block, they would read null from private
	 * non-final sources such as multiLineText.
	 */
	public static final EControlProperty epFieldType = fieldType;
	public static final EControlProperty checkFormula = checkRule;
	public static final EControlProperty epCheckRule = checkRule;
	public static final EControlProperty expression = epFormula;
	public static final EControlProperty epDimension = dimension;
	public static final EControlProperty epAddUp = addUp;
	public static final EControlProperty epComment = note;
	public static final EControlProperty epDefaultValue = defaultValue;
	public static final EControlProperty epExpandSource = expandSource;
	public static final EControlProperty epRoundingMode = roundingMode;
	public static final EControlProperty epFilters = filters;
	public static final EControlProperty epComboItems = comboBoxItems;
	/**
	 * epPrecision and epScale name decPrecision (5) and decScale (6). epDigits below is a third
	 * name for decScale.
	 */
	public static final EControlProperty epPrecision = decPrecision;
	public static final EControlProperty epScale = decScale;
	public static final EControlProperty epDateFormat = dateTimeFormat;
	public static final EControlProperty epLength = charLen;
	public static final EControlProperty epExpandType = cellExpandType;
	public static final EControlProperty epExpandDict = cellExpandDictKey;
	public static final EControlProperty epThousandsSeparator = numberSeparatorShow;
	public static final EControlProperty epTableIndex = dbLocation;
	public static final EControlProperty epDataSource = dbLocation;
	public static final EControlProperty epFieldKey = dbColumnName;
	public static final EControlProperty epCheckFormula = checkRule;
	public static final EControlProperty comment = note;
	public static final EControlProperty epExpandDirection = dtlDirection;
	/**
	 * epTimeFormat names dateOnly (11), not dateTimeFormat (10), so its toString returns OnlyDate.
	 */
	public static final EControlProperty epTimeFormat = dateOnly;
	/**
	 * epLineBreak is multiLineText (0). epNumericFormat further down copies this alias, so it also
	 * has id 0.
	 */
	public static final EControlProperty epLineBreak = multiLineText;
	public static final EControlProperty epDigits = decScale;
	public static final EControlProperty epDefaultSource = chartDataSource;
	/** Cell types offered in report and multi-bill tables, and in the other tables. */
	public static final PropListItem[] reportColumnOptions = gridColTypeExtOptions;
	/**
	 * Both names refer to the same array objects, not copies, so a change to an element shows
	 * under both the old name and the new one.
	 */
	public static final PropListItem[] defaultColumnOptions = gridColTypeOptions;

	/**
	 * Cell properties of the report designer, ids 1101 to 1106: whether a cell expands by itself,
	 * whether a number cell is formatted (which offers the thousands separator), the format of a
	 * row number, read-only and permission checks, and the cell's events.
	 */
	public static final EControlProperty epAutoExtend = new EControlProperty(1101, "自动扩展", 1, booleanOptions, 3, (byte) 0);
	/**
	 * These six are built by field initializers after the static block, so booleanOptions is
	 * already set when they read it. fromName reaches them under the names AutoExtend through
	 * Events, and their ids are above 400, so they are neither row nor column properties.
	 */
	public static final EControlProperty epNumberFormat = new EControlProperty(1102, "数字格式", 1, booleanOptions, 2, (byte) 0);
	public static final EControlProperty epRowNoFormat = new EControlProperty(1103, "行号格式", 0, null, 2, (byte) 0);
	public static final EControlProperty epReadOnly = new EControlProperty(1104, "只读", 1, booleanOptions, 1, (byte) 0);
	public static final EControlProperty epPermission = new EControlProperty(1105, "权限控制", 1, booleanOptions, 1, (byte) 0);
	/**
	 * Id 1106, the highest in the catalogue. Its toString name is Events.
	 */
	public static final EControlProperty epEvents = new EControlProperty(1106, "事件", 11, "", 1, (byte) 0);

	/** Names the grid2 property pane reads the lists and cell properties above under. */
	public static final ArrayList EMBEDDABLE_PROPERTIES = chartPropertyList;
	/**
	 * Each public name here is the same object as the list or constant it copies.
	 * EMBEDDABLE_PROPERTIES is the eight-entry chart list, not chartEditPropertyList.
	 */
	public static final ArrayList CELL_PROPERTIES = cellPropertyList;
	public static final ArrayList GENERAL_PROPERTIES = gridEditPropertyList;
	public static final ArrayList CELL_EXTRA_PROPERTIES = dbSourcePropertyList;
	/**
	 * epDecimalFormat is roundingMode (96), so its toString returns RoundingMode and its options
	 * are the rounding keys.
	 */
	public static final EControlProperty epDecimalFormat = roundingMode;
	/**
	 * epHeaderFormat is epAutoExtend (1101). It is declared after epAutoExtend, so it reads the
	 * object already built; moved above, it would copy null.
	 */
	public static final EControlProperty epHeaderFormat = epAutoExtend;
	/**
	 * Follows the alias chain from epLineBreak to multiLineText. epNumericFormat.toString()
	 * therefore returns MultiLine, and its options are booleanOptions.
	 */
	public static final EControlProperty epNumericFormat = epLineBreak;
	/**
	 * epDigits leads back to decScale, so epDataNumberFormat is id 6, with editor type 0 and null
	 * options.
	 */
	public static final EControlProperty epDataNumberFormat = epDigits;
	/**
	 * epAddUpType is addUpRefField (107), which has editor type 0 and null options; it is not
	 * addUp (106).
	 */
	public static final EControlProperty epAddUpType = addUpRefField;
}

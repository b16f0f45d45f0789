/*
 * Makes a bill-form field whose value is an id, or a set of ids, from a dictionary. It renders the
 * field's caption, builds the inplace editors (a combo box or a selector field), and turns
 * incoming values into ids that are checked against the dictionary. Shared state is the tree model
 * (dictionary, filter, mask), the stored filter string, the dictionary stamp, a small cache of
 * filter objects and a keyword list for auto match. Callers that need current data call
 * refreshDictionary and then refreshFilterIfChanged before they read the model. This holds for
 * editor creation, checkAndSetData, findIDFromCode and prepareEnv.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.diccombo.DicComboUI;
import com.vellelia.myerp.billform.diccombo.DicProfileWrapper;
import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billform.inplace.IDictInplaceListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererDicLabel;
import com.vellelia.myerp.billform.tool.RendererDict;
import com.vellelia.myerp.billmeta.EDictionaryStyle;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.RefWithMark;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.ICache;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.Item;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import unnamed.DicComboInplaceComponent;
import unnamed.DicSelectorField;
import unnamed.FilterListModel;
import unnamed.KeywordEntry;
import unnamed.UnitDataValue;

@SuppressWarnings("rawtypes")
public class UnitDict implements IDictInplaceListener, IBlurQuery, IUnitDict, IUnitType {
	/**
	 * Swing alignment constant used by the disabled grid label. setEnumHorizontalAlignment keeps
	 * it in step with enumHorizontalAlignment.
	 */
	private int horizontalAlignment = SwingConstants.LEFT;

	private int verticalAlignment = SwingConstants.CENTER;

	/**
	 * Holds the dictionary and its profile (filter and mask). refreshDictionary replaces this
	 * object when the listener's where clause changes, so code must read the field each time
	 * rather than keep a reference to the model.
	 */
	private DicTreeModel dicTreeModel = new DicTreeModel();

	/**
	 * Keyword entries for auto match, built by refreshDictionary. Its enabled flag and filterData
	 * record the filter the list was built for, so the list is rebuilt only when that filter
	 * changes.
	 */
	private FilterListModel filterCache = new FilterListModel();

	private String itemKey = null;

	public boolean autoCompleteEnabled = true;

	/**
	 * Last filter string applied to the model. refreshFilterIfChanged compares it, ignoring case,
	 * with the listener's filter, and treats null as the empty string. setFilter(null) stores the
	 * empty string here.
	 */
	private String filterString = null;

	public String defaultCaption = null;

	public boolean showPromptEnabled = true;

	/**
	 * Where clause last received from the listener. A case-insensitive difference makes
	 * refreshDictionary build a new tree model.
	 */
	private String whereClause = null;

	public String lastCaption = null;

	private boolean ignoreEnableFlag = false;

	private boolean allowNull = true;

	private boolean singleSelection = true;

	private boolean autoDropDown = false;

	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;

	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;

	/**
	 * Match mask used for existence checks and locateBy lookups, and copied into the model's
	 * profile by setMask.
	 */
	private EnumItemMatchMask mask = EnumItemMatchMask.eimmNormalSelect;

	/**
	 * Decides which combo buttons are enabled in newInplaceEditor, and is passed to the renderer
	 * when the field is enabled.
	 */
	private EDictionaryStyle dictStyle = EDictionaryStyle.vtBrowseArrowVisible;

	private boolean lite = true;

	private boolean sharedType = false;

	/**
	 * Dictionary stamp recorded when a filter was last applied. A different current stamp forces a
	 * filter refresh and releases cached filter data.
	 */
	private int stampId;

	private boolean alwaysResetFilter = false;

	/**
	 * Cache from filter string to filter object, filled and trimmed by forceRefreshFilter. The
	 * entry with the lowest reference count is removed first.
	 */
	private TreeMap filterMap = new TreeMap();

	/**
	 * Becomes true once setMask has been called.
	 */
	private boolean maskInited = false;

	/**
	 * Copied to the combo editor's enabled flag, and passed to getShowText when captions are built
	 * in multi-selection mode.
	 */
	private boolean threeState = true;

	/**
	 * When set, editor refreshes build the keyword list in filterCache and the combo editor pops
	 * up on its own.
	 */
	private boolean enableDictAutoMatch = false;

	/**
	 * When set, captions for positive ids come from the listener's needOwnerData instead of the
	 * dictionary, and id 0 gives an empty caption.
	 */
	public boolean ownerData = false;

	private boolean renderHasIcon = false;

	/**
	 * A positive value here is preselected in a new combo editor whose unit data is still empty.
	 */
	private Object lastValue = null;

	private IExpEvaluate expEvaluate = null;

	/**
	 * This flag and dynamicWhereClause make every refreshDictionary call ask the listener for the
	 * dictionary again.
	 */
	private boolean dynamicItemKey = false;

	private boolean dynamicWhereClause = false;

	@Override
	public JComponent getRendererComponent(IUnitData data, IRendererContext context, ISkin skin) {
		JComponent ret = null;
		if (context.isGridRenderer()) {
			if (context.isEnable()) {
				RendererDict dictCell = RendererDict.INSTANCE_CELL;
				ret = dictCell;
				dictCell.setDisplayText(data.getCaption());
				dictCell.setFont(context.getFont());
				dictCell.setOpaque(true);
				dictCell.setDictStyle(this.dictStyle);
				ret.setForeground(context.getForeColor());
				ret.setFont(context.getFont());
				if (context.isEnable()) {
					ret.setBackground(context.getBackColor());
				} else if (skin != null) {
					ret.setBackground(skin.getTextDisableBackground());
				}
				dictCell.doLayout();
				dictCell.setPaintOptions(context.hasError(), context.getErrorType());
			} else {
				RendererDicLabel dicLabel = RendererDicLabel.INSTANCE;
				ret = dicLabel;
				dicLabel.setText(data.getCaption());
				dicLabel.setOpaque(true);
				ret.setForeground(context.getForeColor());
				ret.setFont(context.getFont());
                ret.setBackground(context.getBackColor());
				dicLabel.setHorizontalAlignment(this.horizontalAlignment);
				Icon icon = null;
				// The data is cast to Integer only in single selection. A null or negative id
				// leaves the icon null.
				if (this.renderHasIcon && this.singleSelection) {
					Integer id = (Integer) data.getData();
					if (id != null && id >= 0) {
						IDictionary dict = this.dicTreeModel.getDictionary();
						icon = dict.getIcon(id);
					}
				}
				// The icon is set even when it is null, so an icon from an earlier value is
				// cleared.
				dicLabel.setIcon(icon);				
				dicLabel.setHighlight(context.hasError(), context.getErrorType());
			}
		} else {
			RendererDict dictRenderer = RendererDict.INSTANCE;

			ret = dictRenderer;

			
			dictRenderer.setDisplayText(data.getCaption());
			dictRenderer.setPaintOptions(context.hasError(), context.getErrorType());
			
			if (context.isEnable()) {
				dictRenderer.setDictStyle(dictStyle);
			} else {
				// When disabled, popup and editing are turned off instead of the dictionary style
				// being applied.
				dictRenderer.setPopupEnabled(false);
				dictRenderer.setEditable(false);
			}
			dictRenderer.doLayout();
			
			if (context.getForeColor() != null) {
				ret.setForeground(context.getForeColor());
			} else {
				ret.setForeground(Color.black);
			}
			
			ret.setFont(context.getFont());

			// Background order: the context colour first, then the skin's enabled or disabled text
			// background. With neither, the renderer keeps its current background.
			Color backColor = context.getBackColor();
			if (backColor == null) {
				if (skin != null) {
					if (context.isEnable()) {
						ret.setBackground(skin.getTextBackground());						
					} else {
						ret.setBackground(skin.getTextDisableBackground());						
					}
				}
			} else {
				ret.setBackground(backColor);
			}
		}
		return ret;
	}

	@Override
	public void setLite(boolean lite) {
		this.lite = lite;
	}

	@Override
	public boolean isLite() {
		return this.lite;
	}

	public UnitDict() {

	}

	@Override
	public IUnitData newUnitData() {
		return new UnitDataValue(null);
	}

	@Override
	public IInplaceComponent newInplaceEditor(String key, IUnitData data, IRendererContext context, IUnitListener iListener, JComponent component, IUnitFocusListener iFocus,
			boolean cellMode, boolean dictTabFilterChanged) {
		// The dictionary and filter are refreshed before the editor gets the model. The ref
		// carries the filter string that refreshDictionary read, so refreshFilterIfChanged does
		// not ask the listener again.
		RefWithMark refFilterChanged = new RefWithMark();
		boolean filteChanged = this.refreshDictionary(iListener, true, refFilterChanged);
		this.refreshFilterIfChanged(iListener, false, filteChanged, refFilterChanged);
		DicComboInplaceComponent poEditor = null;
		poEditor = new DicComboInplaceComponent();
		poEditor.newInstance(key, component, context, iFocus, cellMode);

		
		// Single selection is copied onto the model before the combo box receives it.
		this.dicTreeModel.setSingleSelection(this.singleSelection);

		// threeState maps to enabled, allowNull to nullAllowed and autoDropDown to focusable.
		poEditor.enabled = this.threeState;
		poEditor.nullAllowed = this.allowNull;
		poEditor.focusable = this.autoDropDown;

		EDictionaryStyle dictStyle = this.dictStyle;
		DicComboUI comboUI = poEditor.comboBox.comboUI;
		// 按字典样式设置左右按钮是否可用
		switch(dictStyle.get()){
		case EDictionaryStyle.vtConstBrowseArrowVisible:
			comboUI.buttonLayout.leftEnabled = comboUI.buttonLayout.rightEnabled = true;
			break;
		case EDictionaryStyle.vtConstBrowseVisible:
			comboUI.buttonLayout.leftEnabled = true;
			comboUI.buttonLayout.rightEnabled = false;
			break;
		case EDictionaryStyle.vtConstArrowVisible:
			comboUI.buttonLayout.leftEnabled = false;
			comboUI.buttonLayout.rightEnabled = true;
			break;
		default:
			break;
		}
		// The editor calls back into this object for refresh requests and blur queries.
		poEditor.refreshListener = this;
		poEditor.comboBox.expEvaluator = this.getExpEvaluate();
		poEditor.comboBox.setTreeModel(this.dicTreeModel);
		poEditor.comboBox.setDataFilter(this.filterCache);
		poEditor.blurQuery = this;
		poEditor.autoPopup = this.enableDictAutoMatch;
		// prepare runs after all settings are in place, so the editor starts from the configured
		// model and filter.
		poEditor.prepare(context, data, iListener, dictTabFilterChanged);
		// With no current data, a remembered last value above 0 is preset in the combo. Zero and
		// negative values are ignored.
		if (data.getData() == null) {
			if (this.lastValue != null && this.lastValue != null) {
				int value = VariantConvertor.toInt(this.lastValue);
				if (value > 0)
					poEditor.comboBox.setValueWithOptions(value, null, true, false, false, true);
			}
		}
		return poEditor;
	}

	@Override
	public IInplaceComponent newModelInplaceEditor(String key, IUnitData data, IRendererContext context, IUnitListener iListener, JComponent component, IUnitFocusListener iFocus,
			boolean cellMode, boolean dictTabFilterChanged) {
		// Same refresh sequence as the combo editor. Here prepare runs before the tree model is
		// assigned, and allowNull maps to clearOnEmpty while autoDropDown maps to emptyAllowed.
		RefWithMark refFilterChanged = new RefWithMark();
		boolean filteChanged = this.refreshDictionary(iListener, true, refFilterChanged);
		this.refreshFilterIfChanged(iListener, false, filteChanged, refFilterChanged);
		DicSelectorField poEditor = new DicSelectorField();
		poEditor.newInstance(key, component, context, iFocus, cellMode);
		poEditor.prepare(context, data, iListener, dictTabFilterChanged);
		poEditor.treeModel = this.dicTreeModel;
		poEditor.clearOnEmpty = this.allowNull;
		poEditor.emptyAllowed = this.autoDropDown;
		return poEditor;
	}

	public static UnitDict newInstance() {
		UnitDict type = new UnitDict();
		return type;
	}

	@Override
	public int getTypeEnumValue() {
		return 8;
	}

	@Override
	public EControlType getControlType() {
		return EControlType.etDICTIONARY;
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

	@Override
	public void setEnumHorizontalAlignment(EnumAlignment alignment) {

		// The Swing constant is derived from the enum, so the two alignment fields stay
		// consistent.
		this.enumHorizontalAlignment = alignment;
		this.setHorizontalAlignment(alignment.getSwingHorizontalAlignment());
	}

	@Override
	public EnumAlignment getEnumHorizontalAlignment() {

		return this.enumHorizontalAlignment;
	}

	@Override
	public void setEnumVerticalAlignment(EnumAlignment alignment) {

		this.enumVerticalAlignment = alignment;
		this.setVerticalAlignment(alignment.getSwingVerticalAlignment());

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
	public void setSharedType(boolean shared) {

		this.sharedType = shared;
	}

	@Override
	public void clearRef() {
		// Drops the evaluator, the model and the keyword list. The filter cache is cleared before
		// its reference is dropped.
		expEvaluate = null;
		dicTreeModel = null;
		filterCache = null;
		if (filterMap != null) {
			filterMap.clear();
			filterMap = null;
		}
	}

	@Override
	public boolean checkAndSetData(IUnitListener iListener, Object value, String itemKey, IUnitData data, boolean isEditor, JComponent cell, Object customData) {
		
		// Refreshes the dictionary and filter first, so the filter read below is current.
		RefWithMark refFilterChanged = new RefWithMark();
		boolean filteChanged = this.refreshDictionary(iListener, isEditor, refFilterChanged);
		this.refreshFilterIfChanged(iListener, false, filteChanged, refFilterChanged);
		boolean unitData = false;
		IFilterData dicFilterData = this.dicTreeModel.getDicProfile().getFilter();
		boolean isChanged = false;
		Dictionary dict = (Dictionary) this.dicTreeModel.getDictionary();

		boolean matchItem = true;
		IDictionary dicContainer = this.getDictionary();
		UnitDataValue dataValue = (UnitDataValue) data;
		// Editor path: only a changed Integer is checked against the dictionary with the current
		// filter and mask, and an id that does not match becomes null. The caption is rebuilt even
		// when setData reports no change.
		if (isEditor) {
			if (!data.equals(value))  {
				isChanged = true;
			}
			if (isChanged) {
				// 找到非法值
				if (value != null && value instanceof Integer ) {
					int id = VariantConvertor.toInt(value);
					matchItem = dicContainer.existsItem(id, dicFilterData, this.mask);
					if (!matchItem) {
						value = null;
						// 重设值,下面更新
					}
				}
			}
			// 更新data
			unitData = data.setData(value);
			if (unitData) {
				dataValue.setCustomData(customData);
			}
			String caption = this.buildCaption(dict, data, value, iListener, false);
			data.setCaption(caption);

		} else {

			// Non-editor path: the value is first turned into an Integer or an Integer[]. For
			// example "3;5;x" becomes [3,5,-1] and "4,6" becomes [4,6], both multi-valued. "7"
			// becomes 7. An empty string becomes null, and a Double[] such as {2.0,4.9} becomes
			// [2,4]. Any other type becomes null.
			boolean singleVal = true;
			if (value != null) {
				boolean needConvert = true;
				if (!(value instanceof Integer) && !(value instanceof Integer[])) {
					if (value instanceof String && value.toString().length() == 0)
						singleVal = false;
				} else {
					needConvert = false;
					if (value instanceof Integer[])
						singleVal = false;
				}

				if (needConvert) {
					if (value instanceof String) {
						if (((String) value).isEmpty())
							value = null;
						else if(((String) value).contains(";")) {
							singleVal = false;
							String[] arr = ((String) value).split(";");
							Integer[] values = new Integer[arr.length];
							for (int i = 0, arrlen = arr.length; i < arrlen; i++) {
								try {
									values[i] = Integer.parseInt(arr[i]);
								} catch (NumberFormatException e) {
									values[i] = -1;
								}
							}
							value = values;
						}else if(((String) value).contains(",")) {
							singleVal = false;
							String[] arr = ((String) value).split(",");
							Integer[] values = new Integer[arr.length];
							for (int i = 0, arrlen = arr.length; i < arrlen; i++) {
								try {
									values[i] = Integer.parseInt(arr[i]);
								} catch (NumberFormatException e) {
									values[i] = -1;
								}
							}
							value = values;
						}else
							value = VariantConvertor.toInt(value);
					} else {
						if (value instanceof String[]) {
							singleVal = false;
							String[] strs = (String[]) value;
							Integer[] values = new Integer[strs.length];
							for (int i = 0, strslen = strs.length; i < strslen; i++) {
								try {
									values[i] = Integer.parseInt(strs[i]);
								} catch (NumberFormatException e) {
									values[i] = -1;
								}
							}
							value = values;
						} else if (value instanceof Double[]) {
							singleVal = false;
							Double[] dbls = (Double[]) value;
							Integer[] values = new Integer[dbls.length];
							for (int i = 0, dblslen = dbls.length; i < dblslen; i++) {
								values[i] = dbls[i].intValue();
							}
							value = values;
						} else {
							value = null;
						}
					}
				}
			}
			// 多选值：只保留字典中存在的项
			if (!singleVal) {
				if (value != null) {
					Integer[] values = (Integer[]) value;
					ArrayList<Integer> vList = new ArrayList<Integer>();
					for (Integer intValue : values) {
						if (VariantConvertor.toInt(intValue) > 0) {
							boolean matched = dicContainer.existsItem(VariantConvertor.toInt(intValue), this.resolveFilter(iListener), this.mask);
							if (matched) {
								vList.add(intValue);
							}
							else {
								continue;
							}
						}
						else
							vList.add(intValue);
					}
					if (vList.size() > 0)
						value = vList.toArray(new Integer[0]);
					else
						value = null;
				}
			}
			// A positive single id is checked only when the dictionary is not new-chain data. If
			// the first check, with its own mask, passes, the value is kept and the caption gets a
			// "* " prefix. Otherwise the field mask decides, and a failed match turns the value
			// into null.
			if (singleVal) {
				if (value != null && ((Integer) value).intValue() > 0) {
					if (!dict.isNewChainDataItem()) {
						isChanged = dicContainer.existsItem(VariantConvertor.toInt(value), dicFilterData, new EnumItemMatchMask(24));
						if (!isChanged) {
							matchItem = dicContainer.existsItem(VariantConvertor.toInt(value), dicFilterData, this.mask);
							if (!matchItem) {
								value = null;
							}
						}
					}
				}
			}
			// Unlike the editor path, the caption is rebuilt here only when setData reports a
			// change.
			unitData = data.setData(value);
			if (unitData) {
				dataValue.setCustomData(customData);
				// 更新Caption
				String caption = this.buildCaption(dict, data, value, iListener, isChanged);
				data.setCaption(caption);
			}
			// 同步正在编辑的编辑器
			if (iListener.getEditorComponent() != null && !iListener.getEditorComponent().isEditingStopped()) {
				iListener.getEditorComponent().setData(value);
			}
		}
		return unitData;
	}

	/**
	 * Builds the caption for a value that is already normalized, and sets the unit's remark as a
	 * side effect. A null value gives a null caption and an empty remark.
	 */
	private String buildCaption(Dictionary dict, IUnitData data, Object value, IUnitListener iListener, boolean isChanged) {
		IFilterData dicFilterData = this.dicTreeModel.getDicProfile().getFilter();
		String caption = null;
		if (value == null) {
			caption = null;
			UnitDataValue dataValue = (UnitDataValue) data;
			dataValue.remark = "";
		} else if (this.singleSelection) {
			Integer i = null;
			// In single selection an array is reduced to its first element.
			if (value instanceof Integer[]) {
				Integer[] iArray = (Integer[]) value;
				i = iArray[0];
			} else {
				i = (Integer) value;
			}
			// For -1, an array keeps the current caption and a plain Integer clears it.
			if (i.intValue() == -1) {
				if (value instanceof Integer[]) {
					caption = data.getCaption();
				} else {
					caption = null;
				}
			} else if (i.intValue() == 0) {
				if (this.ownerData) {
					return "";
				} else {
					caption = App.translate(dict.getCaption());
					return caption;
				}
			} else {
				if (this.ownerData) {// 数据没有在字典中连查的时候
					RefParameter<String> ref = new RefParameter<String>();
					iListener.needOwnerData(i, ref);
					caption = ref.refValue;
				} else {
					caption = dict.getShowText(value, dicFilterData, this.getExpEvaluate(), !this.singleSelection);
				}
			}

			// The prefix marks values that passed the special-mask check in checkAndSetData.
			if (caption != null && isChanged) {
				caption = "* " + caption;
			}
			UnitDataValue dataValue = (UnitDataValue) data;
			// The remark is the item's Code field. For an array it is taken from the first id.
			String remark = VariantConvertor.toString(dict.getFieldValue(i.intValue(), "Code"));
			dataValue.remark = remark;

		} else {
			// Multi-selection branch. An empty string leaves the caption null. An Integer -1 gives
			// "". Other values go to getShowText with threeState.
			if (value instanceof String && value.toString().length() == 0) {
				// 清空
			} else {
				if (value instanceof Integer) {
					if (VariantConvertor.toInt(value) == -1)
						return "";
					caption = dict.getShowText(value, dicFilterData, this.getExpEvaluate(), this.threeState);
				} else {
					caption = dict.getShowText((Integer[]) value, dicFilterData, this.getExpEvaluate(), this.threeState);
				}
			}
		}
		return caption;
	}

	public final IFilterData resolveFilter(IUnitListener iListener) {
		// Passing alwaysResetFilter as the second flag always makes the always-reset condition
		// false, because that condition needs the field to be true and the flag to be false. A
		// change of filter string or stamp still refreshes.
		this.refreshFilterIfChanged(iListener, this.alwaysResetFilter, false, null);
		DicProfileWrapper profile = this.dicTreeModel.getDicProfile();
		IFilterData dicFilterData = profile.getFilter();
		return dicFilterData;
	}

	/**
	 * Returns true when the dictionary's current filter string differs from the stored one. A null
	 * listener returns false and nothing is refreshed.
	 */
	private boolean refreshDictionary(IUnitListener iListener, boolean isEditor, RefWithMark refFilterChanged) {
		boolean changed = false;
		if (iListener == null)
			return false;
		// Starts as "", so the first call, when the stored clause is still null, always builds a
		// new model.
		RefParameter<String> whereClause = new RefParameter<String>("");
		iListener.needDicWhereClause(whereClause);

		if (!StringUtils.equalsIgnoreCase(this.whereClause, whereClause.refValue)) {
			DicTreeModel oldTree = this.dicTreeModel;
			this.dicTreeModel = new DicTreeModel();
			DicTreeModel newTree = this.dicTreeModel;
			IExpEvaluate expEvaluate = oldTree.getExpEvaluate();
			newTree.expEvaluate = expEvaluate;
			DicProfileWrapper oldProfile = oldTree.getDicProfile();
			DicProfileWrapper newProfile = this.dicTreeModel.getDicProfile();
			// Only the evaluator and the mask carry over to the new model. The dictionary and the
			// filter do not.
			newProfile.setMask(oldProfile.getMask());
			this.whereClause = whereClause.refValue;
		}

		RefParameter<String> itemKey = new RefParameter<String>();
		// After a where-clause change this check looks at the new model.
		boolean noDict = this.dicTreeModel.hasNoDictionary();
		if (dynamicItemKey || dynamicWhereClause || this.dicTreeModel == null || noDict) {
			String oldItemKey = this.itemKey;
			String oldFilter = this.filterString;
			boolean reset = true;
			IDictionary dic = iListener.needDictionary(itemKey, true);
			if (dic != null) {
				IFilterData data = dic.getCurFilter();
				// A dictionary with no current filter is recorded as "", and that case never flags
				// a change.
				String currentFilterStr = data != null ? data.getFilterString() : "";
				if (refFilterChanged != null)
					refFilterChanged.setValue(currentFilterStr);
				if (data != null) {
					if (!currentFilterStr.equalsIgnoreCase(oldFilter))
						changed = true;
				}
				// The stamp is stored here, so refreshFilterIfChanged then compares against this
				// dictionary.
				this.stampId = dic.getStampID();
				if (!noDict && oldItemKey != null)
					reset = !oldItemKey.equalsIgnoreCase(this.itemKey);
				else
					reset = true;
				if (reset)
					this.dicTreeModel.clearTree();
			}
			// Any caller of this method gets this exception when the listener supplies no
			// dictionary, including editor creation, checkAndSetData and prepareEnv.
			if (dic == null)
				throw new RuntimeException("取得外部字典出错,请检查配置!");
			if (reset && dic != null) {
				this.dicTreeModel.setDictionary((Dictionary) dic);
				this.dicTreeModel.setMask(this.mask);
				this.dicTreeModel.expEvaluate = this.expEvaluate;
			}
		}
		// The keyword list is built only on editor calls. It is rebuilt when the cache is off,
		// when either filter is null, or when the filters differ by equals. If the cache is on and
		// both filters are null, the method returns early.
		if (this.enableDictAutoMatch && isEditor) {
			IDictionary dic = iListener.needDictionary(itemKey, true);
			boolean isDicFilterChanged = true;
			IFilterData data = dic.getCurFilter();
			if (data != null && this.filterCache.filterData != null) {
				isDicFilterChanged = !data.equals(this.filterCache.filterData);
			}
			if (!this.filterCache.enabled || isDicFilterChanged) {
				if (this.filterCache.enabled && data == null && this.filterCache.filterData == null)
					return changed;
				// For new-chain data no items are added, but the cache is still marked as built
				// for this filter.
				if (dic != null && !dic.isNewChainDataItem()) {
					this.filterCache.clearItems();
					// All items are cached and refreshed before the left index table is read.
					// Iteration runs over a clone of the table.
					dic.setCacheAll(true);
					dic.refresh(-1);
					ICache cache = dic.getCache();
					@SuppressWarnings({ "static-access" })
					TreeMap<Integer, Item> treeMap = cache.getTLeftIndexTable();
					TreeMap<Integer, Item> clonedTree = (TreeMap<Integer, Item>) treeMap.clone();
					Collection<Item> values = clonedTree.values();
					Iterator<Item> iter = values.iterator();
					while (iter.hasNext()) {
						Item item = iter.next();
						Integer iID = item.getID();
						boolean match = dic.checkID(iID, data, this.mask);
						if (match) {
							// Each matching item's blur fields (default "Code,Name") are read, and
							// each value gets STR_SEPARATOR3 in front. For example, values A01 and
							// Bolt give separator+"A01"+separator+"Bolt", which is then trimmed.
							String blurFields = dic.getMetaTable().DictBlurFields;
							if (StringUtil.isBlankOrNull(blurFields))
								blurFields = "Code,Name";
							blurFields = blurFields.trim();
							String values2Show = "";
							String[] toShows = blurFields.split(",");
							for (String toShow : toShows) {
								values2Show += DataConstant.STR_SEPARATOR3 + VariantConvertor.toString(dic.getFieldValue(iID, toShow));
							}
							KeywordEntry entry = new KeywordEntry(iID, values2Show.trim(), values2Show.trim());
							this.filterCache.items.add(entry);
						}
					}
				}
				// The filter is recorded so the next call can skip the rebuild.
				this.filterCache.filterData = data;
				this.filterCache.enabled = true;
			}
		}
		return changed;
	}

	private boolean refreshFilterIfChanged(IUnitListener iListener, boolean alwaysResetFilter2, boolean filterChanged, RefWithMark refFilterChanged) {
		// Does nothing and returns false when there is no dictionary.
		IDictionary dic = this.getDictionary();
		if (dic != null) {
			String filterStr = null;
			// The filter string comes from the ref when it already holds one. Otherwise it comes
			// from the listener, with "" as the default, and is written back into the ref. With a
			// null listener and no ref value it stays null.
			if (refFilterChanged != null && refFilterChanged.isHasRefValue()) {
				filterStr = (String) refFilterChanged.getValue();
			} else {
				RefParameter<String> filter = new RefParameter<String>("");
				if (iListener != null) {
					iListener.needDicFilter(filter);
					filterStr = filter.refValue;
					if (refFilterChanged != null)
						refFilterChanged.setValue(filterStr);
				}
			}
			String oldFilter = "";
			if (this.filterString != null)
				oldFilter = this.filterString;
			boolean filterNeedReset = !StringUtils.equalsIgnoreCase(oldFilter, filterStr);
			this.filterString = filterStr;
			int cStampID = dic.getStampID();

			// A dictionary that requests a combo refresh counts as a stamp change.
			boolean stampChanged = cStampID != this.stampId || this.getDictionary().getIfRefreshDicCombo();

			boolean alwaysReset = this.alwaysResetFilter && !alwaysResetFilter2;

			// 字典过滤没有变化 且 条件和目前过滤一样，不用重设;
			if (filterNeedReset || stampChanged || alwaysReset || filterChanged) {
				this.forceRefreshFilter(stampChanged, alwaysResetFilter2);
				this.stampId = cStampID;
				return true;
			} else
				return false;
		}
		return false;
	}

	@Override
	public boolean setAlwaysResetFilter(boolean reset) {
		this.alwaysResetFilter = reset;
		return this.alwaysResetFilter;
	}

	@Override
	public boolean isOnceEditType() {
		return false;
	}

	@Override
	public void setVerticalText(boolean v) {
		
	}

	@Override
	public boolean isAutoDropDown() {
		return this.autoDropDown;
	}

	@Override
	public Color getDefaultBackColor() {
		
		return RendererDict.DEFAULT_BACKGROUND;
	}

	@Override
	public Color getDefaultForeColor() {
		return RendererDict.DEFAULT_FOREGROUND;
	}

	@Override
	public Font getDefaultFont() {
		return RendererDict.DEFAULT_FONT;
	}

	@Override
	public boolean isFocusableType() {
		return true;
	}

	@Override
	public void setInitCaption(String caption, IUnitData data, JComponent component) {

	}

	@Override
	public IHostComponent newHeavyComponent(String key, IUnitData data, IUnitListener iListener, IUnitFocusListener iFocus, JComponent component) {
		return null;
	}

	@Override
	public IHostComponent newModelComponent(String key, IUnitData data, IUnitListener iListener, IUnitFocusListener iFocus, JComponent component) {
		return null;
	}

	@Override
	public int findIDFromCode(IUnitListener iListener, String key) {
		// 需要精确定位查找
		boolean exactQuery = VariantConvertor.toBoolean(LoginUIIni.getValue("DictCfg", "ExactMatch"));
		RefWithMark refFilterChanged = new RefWithMark();
		boolean filteChanged = this.refreshDictionary(iListener, true, refFilterChanged);
		this.refreshFilterIfChanged(iListener, this.alwaysResetFilter, filteChanged, refFilterChanged);
		Dictionary dict = this.getDictionary();
		int idin = -1;
		if (key != null) {
			ArrayList<Integer> ids = null;
			String inputKey = key;
			// Outside exact mode the key is cut at its first space, so "A01 Bolt" becomes "A01". A
			// space at index 0 does not cut the key.
			if (key != null && !exactQuery) {
				int index = key.indexOf(' ');
				if (index > 0)
					inputKey = key.substring(0, index);// 空格截取
			}
			// Lookup order: an exact Code match, then the first Code blur-query hit, then a name
			// match. The result is -1 if the key is null or nothing is found.
			idin = dict.locateBy(inputKey, "Code", this.getFilter(), this.getMask());
			if (idin < 0) {
				try {
					ids = dict.quickBlurQuery(inputKey, "Code", "", this.getFilter(), true);
				} catch (Throwable e) {
					// Blur-query errors are printed, and the lookup goes on to the name match.
					e.printStackTrace();
				}
				if (ids != null && !ids.isEmpty()) {
					idin = ids.get(0).intValue();
				}
			}
			if (idin < 0) {
				idin = dict.locateBy(inputKey, "name", this.getFilter(), this.getMask());
			}
		}
		return idin;
	}

	@Override
	public void forceRefreshFilter(boolean stampChanged, boolean alwaysResetFilter2) {
		String filterStr = this.filterString;
		// A cached filter is reused. Otherwise the dictionary creates one, and a null string is
		// passed to newFilter as null.
		IFilterData dicFilterData = filterStr == null ? null : (IFilterData) this.filterMap.get(filterStr);
		Dictionary dic = this.getDictionary();
		if (dicFilterData == null) {
			dicFilterData = dic.newFilter(filterStr, true);
		}
		DicProfileWrapper profile = this.dicTreeModel.getDicProfile();
		if (dicFilterData != null && filterStr != null) {
			// 缓存超过上限时移除引用次数最少的过滤
			if (this.filterMap.size() > 4) {
				Collection<IFilterData> filterList = this.filterMap.values();
				IFilterData toDisposedFilter = null;
				int minRefCnt = -1;
				for (IFilterData f : filterList) {
					if (f != null) {
						if (minRefCnt == -1) {
							minRefCnt = f.getRefCount();
							toDisposedFilter = f;
						} else if (f.getRefCount() < minRefCnt) {
							minRefCnt = f.getRefCount();
							toDisposedFilter = f;
						}
					}
				}
				if (toDisposedFilter != null) {
					try {
						this.filterMap.remove(toDisposedFilter.getFilterString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			this.filterMap.put(this.filterString, dicFilterData);
		}
		// Releases the data of every cached filter, including the one just stored, when the stamp
		// changed or the always-reset condition holds. The new filter is then applied and the
		// model reset.
		if (stampChanged || (!alwaysResetFilter2 && this.alwaysResetFilter)) {
			this.releaseFilter();
		}
		profile.setFilter(dicFilterData);
		this.dicTreeModel.reset();
	}

	public IFilterData getFilterData() {
		if (this.dicTreeModel != null) {
			DicProfileWrapper profile = this.dicTreeModel.getDicProfile();
			return profile.getFilter();
		}

		return null;
	}

	@Override
	public void setDictionary(IDictionary dic) {
		if (this.dicTreeModel != null)
			this.dicTreeModel.setDictionary(dic);
	}

	@Override
	public void setFilter(IFilterData data) {
		// A null filter only sets the stored string to "", and the profile keeps its current
		// filter.
		if (data != null) {
			this.filterString = data.getFilterString();
			if (this.dicTreeModel != null) {
				DicProfileWrapper profile = this.dicTreeModel.getDicProfile();
				profile.setFilter(data);
			}
		} else
			this.filterString = "";
	}

	@Override
	public Dictionary getDictionary() {

		return (Dictionary) this.dicTreeModel.getDictionary();
	}

	@Override
	public String getFilter() {

		return this.filterString;
	}

	@Override
	public String getWhereClause() {

		return this.whereClause;
	}

	@Override
	public void setWhereClause(String clause) {

		this.whereClause = clause;
	}

	@Override
	public String getItemKey() {

		return this.itemKey;
	}

	@Override
	public EnumItemMatchMask getMask() {

		return this.mask;
	}

	@Override
	public boolean isBlurQueryed() {
		return false;
	}

	@Override
	public boolean isMaskInited() {

		return this.maskInited;
	}

	@Override
	public boolean isRenderHasIcon() {

		return this.renderHasIcon;
	}

	@Override
	public boolean isSingleSelection() {

		return this.singleSelection;
	}

	@Override
	public boolean isThreeState() {

		return this.threeState;
	}

	@Override
	public void setEnableDictAutoMatch(boolean autoMatch) {

		this.enableDictAutoMatch = autoMatch;
	}

	@Override
	public boolean isEnableDictAutoMatch() {

		return this.enableDictAutoMatch;
	}

	@Override
	public void refreshFilter() {

	}

	@Override
	public void refreshFilterIfNeeded(IUnitListener iListener, boolean alwaysRefresh) {
		this.fireRefreshFilterIfNeeded(iListener, alwaysRefresh);
	}

	@Override
	public void releaseFilter() {
		// Releases each filter's data but keeps the entries in the cache.
		Set<Map.Entry<String, IFilterData>> set = this.filterMap.entrySet();
		for (Iterator<Map.Entry<String, IFilterData>> iterator = set.iterator(); iterator.hasNext();) {
			Map.Entry<String, IFilterData> map = iterator.next();

			IFilterData dicFilter = map.getValue();
			if (dicFilter != null)
				dicFilter.releaseData();
		}
	}

	@Override
	public void setAllowNull(boolean b) {

		this.allowNull = b;
	}

	@Override
	public void setAutoComplete(Boolean b) {

	}

	@Override
	public void setAutoDropDown(boolean autoDropDown) {

		this.autoDropDown = autoDropDown;
	}

	@Override
	public void setItemKey(String key) {

		this.itemKey = key;
	}

	@Override
	public void setMask(EnumItemMatchMask mask) {

		// The mask is pushed into the profile and the model is reset, so the tree is rebuilt with
		// the new mask.
		this.mask = mask;
		DicProfileWrapper dicProfile = this.dicTreeModel.getDicProfile();
		if (dicProfile != null)
			dicProfile.setMask(mask);
		this.dicTreeModel.reset();
		this.maskInited = true;

	}

	@Override
	public void setOwnerData(boolean ownerData) {

		this.ownerData = ownerData;
	}

	@Override
	public void setRenderHasIcon(boolean renderHasIcon) {

		this.renderHasIcon = renderHasIcon;
	}

	@Override
	public void setSingleSelection(boolean enabled) {

		this.singleSelection = enabled;
	}

	@Override
	public void setThreeState(boolean enabled) {

		this.threeState = enabled;
	}

	@Override
	public void update() {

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
	public void setCaption(String caption, IUnitData data, JComponent cell) {

	}

	@Override
	public void setUnderline(JComponent cell, boolean visible) {

	}

	@Override
	public boolean isWantRecall() {
		return false;
	}

	@Override
	public IUnitType cloneType() {

		// Copies configuration only. The mask, threeState, filter state, where clause, last value
		// and model are not copied, so the clone starts with a fresh model.
		UnitDict clone = UnitDict.newInstance();
		clone.setLite(this.lite);
		clone.setHorizontalAlignment(this.enumHorizontalAlignment.getSwingHorizontalAlignment());
		clone.setVerticalAlignment(this.enumVerticalAlignment.getSwingVerticalAlignment());
		clone.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		clone.setEnumVerticalAlignment(this.enumVerticalAlignment);
		clone.setSharedType(this.sharedType);
		clone.setAllowNull(this.allowNull);
		clone.setAlwaysResetFilter(this.alwaysResetFilter);
		clone.setItemKey(this.itemKey);
		clone.setSingleSelection(this.singleSelection);
		clone.setAutoDropDown(this.autoDropDown);
		clone.setOwnerData(this.ownerData);
		clone.setRenderHasIcon(this.renderHasIcon);
		clone.setDynamicItemKey(this.dynamicItemKey);
		clone.setDynamicWhereClause(this.dynamicWhereClause);
		clone.setDictStyle(this.dictStyle);
		clone.setEnableDictAutoMatch(this.enableDictAutoMatch);
		clone.setExpEvaluate(this.expEvaluate);
		return clone;
	}

	@Override
	public boolean isSupportInnerLabel() {
		return true;
	}

	@Override
	public ArrayList getControlProperties(boolean isTree, boolean isBrowse) {
		if (isBrowse)
			return EControlProperty.dictBrowsePropertyList;
		else
			return EControlProperty.dictPropertyList;
		
	}

	@Override
	public ArrayList getControlFieldType() {

		return EControlFieldType.itemFieldTypes;
	}

	@Override
	public String getDesignInitCaption() {
		return "字典";
	}

	@Override
	public void setLastValue(Object value) {

		this.lastValue = value;
	}

	@Override
	public void setLastCaption(String caption) {

	}

	@Override
	public void flushSetting(JComponent ui, IRendererContext context, IUnitData data) {

	}

	@Override
	public Integer[] blurQuery(String key, String fields, String orderByField, String relation, EnumItemMatchMask mask) {
		try {
			// Returns an empty array when the model is gone. A null mask falls back to the
			// profile's mask, and any failure is wrapped by BKException.dealEx.
			if (this.dicTreeModel == null)
				return new Integer[] {};
			DicProfileWrapper profile = this.dicTreeModel.getDicProfile();
			IDictionary dic = profile.getDictionary();
			if (mask == null)
				mask = profile.getMask();
			ArrayList<Integer> IDs = dic.blurQuery(key, fields, orderByField, relation, mask, true);
			return IDs.toArray(new Integer[] {});
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public boolean fireRefreshFilterIfNeeded(IUnitListener iListener, boolean alwaysRefresh) {
		// alwaysRefresh passes false as the second flag, which allows the always-reset path.
		// Otherwise the field is passed, which turns that path off.
		if (alwaysRefresh) {
			return this.refreshFilterIfChanged(iListener, false, false, null);
		} else
			return this.refreshFilterIfChanged(iListener, this.alwaysResetFilter, false, null);
	}

	@Override
	public void setExpEvaluate(IExpEvaluate expEvaluate) {

		this.expEvaluate = expEvaluate;
		// refreshDictionary copies the evaluator from the old model to a new one, so it has to be
		// set on the model too.
		this.dicTreeModel.expEvaluate = expEvaluate;
	}

	@Override
	public IExpEvaluate getExpEvaluate() {

		return this.expEvaluate;
	}

	@Override
	public void rebuild(IUnitData data) {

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
	public boolean isDynamicItemKey() {
		return this.dynamicItemKey;
	}

	@Override
	public void setDynamicItemKey(boolean dynamicItemKey) {
		this.dynamicItemKey = dynamicItemKey;
	}

	@Override
	public boolean isDynamicWhereClause() {
		return this.dynamicWhereClause;
	}

	@Override
	public void setDynamicWhereClause(boolean dynamicWhereClause) {
		this.dynamicWhereClause = dynamicWhereClause;
	}

	@Override
	public boolean isDynamic4Cell() {
		// Returns only the dynamic item-key flag. The dynamic where clause has no effect on it.
		return this.dynamicItemKey;
	}

	@Override
	public void setAsMultiDict(boolean multi) {

	}

	@Override
	public DicTreeModel getModel() {
		return this.dicTreeModel;
	}

	@Override
	public boolean isEmptyData(Object data) {

		// Only null counts as empty. An empty string or -1 does not.
		if (data == null)
			return true;
		return false;
	}

	@Override
	public boolean isTooltipDisabled() {

		return false;
	}

	@Override
	public void setFocusPolicy(int focusPolicy) {

	}

	@Override
	public int getFitWidth(JComponent ui, String text, boolean cellMode) {
		int ret;
		// In cell mode the text is ignored. The width is the text field's preferred width plus the
		// cell renderer's preferred width plus 8.
		if (cellMode) {
			RendererDict dicDict = RendererDict.INSTANCE_CELL;
			JTextField field = dicDict.getTextField();
			Dimension pSize = field.getPreferredSize();
			ret = pSize.width;
		} else {
			ret = CommonFitWidth.getFitWidth(ui, text, cellMode);
		}
		if (cellMode) {
			ret += RendererDict.INSTANCE_CELL.getPreferredWidth() + 8;
		}
		return ret;
	}

	@Override
	public void rebuildData(IUnitData data) {
		
	}

	@Override
	public void setDictStyle(EDictionaryStyle style) {
		this.dictStyle = style;
	}

	@Override
	public String toHTML(IBillViewer viewer, IBillFormControl bfc, boolean designModel) {
		String containerKey = bfc.getKey();
		if (designModel) {
			String captionValue = bfc.getDataCaption();
			return "" + captionValue + "";
		}
		// 转义显示值，防止破坏 HTML 属性
		String safeCaption = StringEscapeUtils.escapeHtml(bfc.getDataCaption());
		if (safeCaption != null)
			safeCaption = safeCaption.replace("'", "&#39;");
		String value = "<div><input id='" + containerKey + "' type='text' value='" + safeCaption + "'></input></div>";
		return value;
	}

	@Override
	public void prepareEnv(IUnitListener iListener) throws Throwable {
		// Non-editor refresh, so the keyword list is not built. An exception is thrown when the
		// listener supplies no dictionary.
		RefWithMark refFilterChanged = new RefWithMark();
		boolean filteChanged = this.refreshDictionary(iListener, false, refFilterChanged);
		this.refreshFilterIfChanged(iListener, false, filteChanged, refFilterChanged);
	}
}

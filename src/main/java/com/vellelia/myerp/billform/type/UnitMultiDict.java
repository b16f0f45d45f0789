/*
 * Acts as the unit type behind a dictionary combo control whose value is one item ID or several,
 * building grid and form renderers, inplace combo editors and HTML for it. The dictionary is
 * fetched lazily from the unit listener's needMultiDictionary call and stored in a single
 * DicTreeModel. Editors, icon rendering, code lookup and blur queries all read that model. A
 * filter string pulled through needDicFilter is compared with the last one and with the
 * dictionary's stamp ID. When either differs, the matching IFilterData is taken from a small cache
 * or built by the dictionary, then set on the model's profile.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.diccombo.DicProfileWrapper;
import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billform.inplace.IDictInplaceListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitMultiDict;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererDicLabel;
import com.vellelia.myerp.billform.tool.RendererDict;
import com.vellelia.myerp.billmeta.EDictionaryStyle;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.DictionaryMulti;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import unnamed.UnitDataValue;
import unnamed.DictComboEditor;
import unnamed.FilterListModel;

public class UnitMultiDict implements IDictInplaceListener, IBlurQuery, IUnitMultiDict, IUnitType {
	private int horizontalAlignment = SwingConstants.LEFT;
	private int verticalAlignment = SwingConstants.CENTER;
	/**
	 * Holds the dictionary, the profile with its filter and mask, and the selection mode; every
	 * editor from newInplaceEditor is given this same instance, so a reset or filter change here
	 * reaches all of them.
	 */
	private DicTreeModel treeModel = new DicTreeModel();
	private FilterListModel filterModel = new FilterListModel();
	private String itemKey = null;
	/**
	 * Last filter string read from the listener; starting empty means a first empty filter from
	 * needDicFilter does not count as a change.
	 */
	private String filterString = "";
	private boolean refreshPending = false;
	private boolean allowNull = true;
	private boolean singleSelection = true;
	private boolean autoDropDown = false;
	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;
	private EnumItemMatchMask mask = EnumItemMatchMask.eimmAll;
	private boolean lite = true;
	private boolean sharedType = false;
	/**
	 * Dictionary stamp seen at the last filter rebuild, starting at 0; a different value from
	 * getStampID forces the next rebuild.
	 */
	private int lastStampID;
	private boolean alwaysResetFilter = false;
	/**
	 * Maps filter strings to IFilterData; forceRefreshFilter evicts entries from it, and
	 * releaseFilter frees the data of every entry.
	 */
	private TreeMap filterCache = new TreeMap();
	/**
	 * Passed to the editor's enabled flag in newInplaceEditor.
	 */
	private boolean threeState = true;
	private boolean ownerData = false;
	/**
	 * Together with singleSelection, makes the grid renderer show the dictionary icon of the
	 * chosen item.
	 */
	private boolean renderHasIcon = false;
	private IExpEvaluate expEvaluate = null;
	/**
	 * When true, ensureDictionary asks the listener for the dictionary on every call instead of
	 * only until one is loaded.
	 */
	private boolean dynamicItemKey = false;

	public boolean isThreeState() {
		return this.threeState;
	}

	/**
	 * Returns a shared singleton renderer: RendererDicLabel for grid cells, RendererDict
	 * otherwise. Each call reconfigures that same instance, so the component returned only
	 * reflects the latest call.
	 */
	public JComponent getRendererComponent(IUnitData unitData,
			IRendererContext rc, ISkin skin) {
		JComponent c = null;
		if (rc.isGridRenderer()) {
			RendererDicLabel renderer = RendererDicLabel.INSTANCE;
			renderer.setText(unitData.getCaption());
			renderer.setOpaque(true);
			c = renderer;
			c.setForeground(rc.getForeColor());
			c.setFont(rc.getFont());
			if (rc.isEnable()) {
				c.setBackground(rc.getBackColor());
			}
			else if (skin != null) {
				c.setBackground(skin.getTextDisableBackground());
			}

			Object cover = null;

			// The icon is only looked up for single selection because the data is cast to one
			// Integer ID.
			if ((this.renderHasIcon) && (this.singleSelection)) {
				Integer icode = (Integer) unitData.getData();
				// A null or negative ID leaves cover null, so setIcon below clears any icon left
				// over from an earlier cell.
				if ((icode != null) && (icode.intValue() >= 0)) {
					cover = this.treeModel.getDictionary().getIcon(icode);
				}
			}

			renderer.setIcon((Icon) cover);

			renderer.setHighlight(rc.hasError(), rc.getErrorType());
		}
		else {
			RendererDict renderer = RendererDict.INSTANCE;
			renderer.setDisplayText(unitData.getCaption());
			renderer.setPaintOptions(rc.hasError(), rc.getErrorType());

			// A disabled form control gets neither a popup nor editing.
			if (rc.isEnable()) {
				renderer.setPopupEnabled(true);
				renderer.setEditable(true);
			}
			else {
				renderer.setPopupEnabled(false);
				renderer.setEditable(false);
			}
			renderer.doLayout();

			if (rc.getForeColor() != null) {
				c = renderer;
				c.setForeground(rc.getForeColor());
			}
			else {
				c = renderer;
			}
			c.setFont(rc.getFont());

			// A null back color falls back to the skin's enabled or disabled text background; with
			// no skin the previous background stays.
			Color backColor = rc.getBackColor();
			if (backColor == null) {
				if (skin != null) {
					if (rc.isEnable())
						c.setBackground(skin.getTextBackground());
					else {
						c.setBackground(skin.getTextDisableBackground());
					}
				}
			}
			else {
				c.setBackground(backColor);
			}
		}
		return c;
	}

	public void setLite(boolean lite) {
		this.lite = lite;
	}

	public boolean isLite() {
		return this.lite;
	}

	public IUnitData newUnitData() {
		return new UnitDataValue(null);
	}

	/**
	 * Loads the dictionary and rebuilds the filter if the listener's filter string or the
	 * dictionary stamp changed. It then creates a DictComboEditor wired to the shared tree model
	 * and filter model. prepare is called only after every field has been set.
	 */
	public IInplaceComponent newInplaceEditor(String path, IUnitData unitData,
			IRendererContext rc, IUnitListener ul, JComponent parent,
			IUnitFocusListener ufl, boolean attachFormula, boolean attachEvent) {
		ensureDictionary(ul);

		// forceRefresh is false here, so with alwaysResetFilter set each new editor rebuilds the
		// filter through the bAlwaysRefresh path.
		refreshFilterIfChanged(ul, false);

		DictComboEditor editor = new DictComboEditor();
		editor.newInstance(path, parent, rc, ufl, attachFormula);
		// The selection mode is pushed into the shared model at editor creation, so a later
		// setSingleSelection call takes effect with the next editor.
		this.treeModel.setSingleSelection(this.singleSelection);

		editor.enabled = this.threeState;
		editor.nullAllowed = this.allowNull;
		editor.allowBlank = this.autoDropDown;
		// This type acts as the editor's dictionary listener and, a few lines below, as its
		// blur-query source.
		editor.dictListener = this;

		IExpEvaluate expevaluate = getExpEvaluate();
		editor.editor.expEvaluator = expevaluate;
		editor.editor.setTreeModel(this.treeModel);

		editor.editor.setDataFilter(this.filterModel);
		editor.blurQuery = this;
		editor.prepare(rc, unitData, ul, attachEvent);
		return editor;
	}

	public static UnitMultiDict newInstance() {
		UnitMultiDict type = new UnitMultiDict();

		return type;
	}

	/**
	 * After this call, anything that reads treeModel, such as getDictionary or setMask, meets a
	 * null model.
	 */
	public void clearRef() {
		this.expEvaluate = null;
		this.treeModel = null;
		if (this.filterCache != null) {
			this.filterCache.clear();
			this.filterCache = null;
		}
	}

	public int getTypeEnumValue() {
		return 33;
	}

	public EControlType getControlType() {
		return EControlType.etMULTIDICTIONARY;
	}

	public boolean isDisableType() {
		return false;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	public void setEnumHorizontalAlignment(EnumAlignment enumHorizontalAlignment) {
		this.enumHorizontalAlignment = enumHorizontalAlignment;
		setHorizontalAlignment(enumHorizontalAlignment
				.getSwingHorizontalAlignment());
	}

	public EnumAlignment getEnumHorizontalAlignment() {
		return this.enumHorizontalAlignment;
	}

	public void setEnumVerticalAlignment(EnumAlignment enumVerticalAlignment) {
		this.enumVerticalAlignment = enumVerticalAlignment;
		setVerticalAlignment(enumVerticalAlignment
				.getSwingVerticalAlignment());
	}

	public EnumAlignment getEnumVerticalAlignment() {
		return this.enumVerticalAlignment;
	}

	public boolean isSharedType() {
		return this.sharedType;
	}

	public void setSharedType(boolean sharedType) {
		this.sharedType = sharedType;
	}

	/**
	 * Loads the dictionary if needed, then stores the data through unitData.setData. Only when the
	 * data is accepted is the caption replaced with the dictionary's show text, computed with the
	 * current evaluator. Rejected data leaves the old caption in place.
	 */
	public boolean checkAndSetData(IUnitListener ul, Object data, String path,
			IUnitData unitData, boolean focus, JComponent comp, Object rows2Add) {
		boolean accepted = false;
		ensureDictionary(ul);

		accepted = unitData.setData(data);
		if (accepted) {
			IDictionary dic = this.treeModel.getDictionary();
			unitData.setCaption(dic.getShowText(unitData.getData(),
					getExpEvaluate(), true));
		}

		return accepted;
	}

	/**
	 * Returns at once when the key is static and the model already holds a dictionary. Otherwise,
	 * given a listener, it asks needMultiDictionary for the dictionary and installs it when judged
	 * changed. A null listener makes it do nothing.
	 */
	private void ensureDictionary(IUnitListener ul) {
		if ((!this.dynamicItemKey)
				&& (this.treeModel != null)
				&& (!this.treeModel.hasNoDictionary())) {
			return;
		}
		if (ul != null) {
			boolean totalDictChanged = false;
			String oldItemKey = this.itemKey;
			RefParameter item = new RefParameter();
			IDictionary totalDic = ul.needMultiDictionary(item);
			if (totalDic != null) {
				// With no saved key or an empty model, the dictionary counts as changed; otherwise
				// the saved key is compared with itemKey, ignoring case.
				if ((oldItemKey != null) && (!this.treeModel.hasNoDictionary()))
					totalDictChanged = !oldItemKey.equalsIgnoreCase(this.itemKey);
				else {
					totalDictChanged = true;
				}
				if (totalDictChanged) {
					// Old nodes are cleared before the new dictionary is installed further down.
					this.treeModel.clearTree();
				}
			}
			if (totalDic == null) {
				// A null dictionary from the listener is fatal and surfaces as an unchecked
				// exception to the caller.
				throw new RuntimeException(
						"\u53d6\u5f97\u5916\u90e8\u5b57\u5178\u51fa\u9519,\u8bf7\u68c0\u67e5\u914d\u7f6e!");
			}

			if ((totalDictChanged) && (totalDic != null)) {
				// The model receives the current mask and evaluator along with the dictionary, so
				// its lookups follow this type's settings.
				this.treeModel.setDictionary(totalDic);
				this.treeModel.setMask(this.mask);
				this.treeModel.expEvaluate = this.expEvaluate;
			}
		}
	}

	/**
	 * Returns true only when it rebuilt the filter. A rebuild happens when the filter string
	 * differs ignoring case, when the stamp differs or the dictionary reports
	 * getIfRefreshDicCombo, or when alwaysResetFilter is set and forceRefresh is false. Example:
	 * last filter "A", listener gives "a", and the stamp stays 5; nothing is rebuilt unless
	 * alwaysResetFilter applies.
	 */
	private boolean refreshFilterIfChanged(IUnitListener ul,
			boolean forceRefresh) {
		IDictionary dic = getDictionary();
		if (dic != null) {
			// Starts as an empty string so a null listener, or one that sets nothing, yields an
			// empty filter.
			RefParameter item = new RefParameter("");
			if (ul != null) {
				ul.needDicFilter(item);
			}
			boolean filterStringChanged = false;
			// If the listener stores null, equalsIgnoreCase returns false, so it counts as a
			// change and filterString becomes null.
			String refFilterString = (String) item.getValue();
			String oldFilterString = "";
			if (this.filterString != null)
				oldFilterString = this.filterString;
			if (!oldFilterString.equalsIgnoreCase(refFilterString)) {
				filterStringChanged = true;
			}
			this.filterString = refFilterString;

			boolean stampChanged = false;
			int stampID = dic.getStampID();
			if ((stampID != this.lastStampID) || (getDictionary().getIfRefreshDicCombo()))
			{
				stampChanged = true;
			}
			// Traced from fireRefreshFilterIfNeeded: a non-action refresh passes alwaysResetFilter
			// as forceRefresh, so this is true && !true = false. Only action refreshes rebuild on
			// alwaysResetFilter alone.
			boolean bAlwaysRefresh = (this.alwaysResetFilter) && (!forceRefresh);

			if ((filterStringChanged) || (stampChanged) || (bAlwaysRefresh)) {
				forceRefreshFilter(stampChanged, forceRefresh);

				// The stamp is recorded only on a rebuild, so an unchanged stamp still differs
				// next time if no rebuild ran.
				this.lastStampID = stampID;
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the value it was given.
	 */
	public boolean setAlwaysResetFilter(boolean alwaysResetFilter) {
		this.alwaysResetFilter = alwaysResetFilter;
		return alwaysResetFilter;
	}

	public boolean isOnceEditType() {
		return false;
	}

	public void setVerticalText(boolean isVerticalText) {
	}

	public boolean isAutoDropDown() {
		return this.autoDropDown;
	}

	public Color getDefaultBackColor() {
		return RendererDict.DEFAULT_BACKGROUND;
	}

	public Color getDefaultForeColor() {
		return RendererDict.DEFAULT_FOREGROUND;
	}

	public Font getDefaultFont() {
		return RendererDict.DEFAULT_FONT;
	}

	public boolean isFocusableType() {
		return true;
	}

	public void setInitCaption(String caption, IUnitData unitData,
			JComponent comp) {
	}

	public IHostComponent newHeavyComponent(String path, IUnitData unitData,
			IUnitListener ul, IUnitFocusListener ufl, JComponent parent) {
		return null;
	}

	/**
	 * Turns typed text into an item ID. It first tries an exact Code match under the current
	 * filter and mask, then the first blur-query hit on Code, then an exact name match. It returns
	 * -1 for null code or when nothing matches.
	 */
	public int findIDFromCode(IUnitListener ul, String code) {
		ensureDictionary(ul);
		IDictionary dic = getDictionary();
		int ret = -1;
		if (code != null) {
			ArrayList rList = null;
			String newCode = code;

			// Text is cut at the first space, so "A01 Steel" becomes "A01"; a space at index 0
			// gives indexOf 0, so " A01" is kept whole.
			if ((code != null) && (code.indexOf(' ') > 0)) {
				newCode = code.substring(0, code.indexOf(' '));
			}

			ret = dic.locateBy(newCode, "Code", getFilter(), getMask());
			if (ret < 0) {
				try {
					// Any failure here is printed and swallowed, so the lookup still goes on to
					// the name match.
					rList = dic.blurQuery(newCode, "Code", true);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}

				if ((rList != null) && (!rList.isEmpty())) {
					ret = ((Integer) rList.get(0)).intValue();
				}

			}

			if (ret < 0) {
				ret = dic.locateBy(newCode, "name", getFilter(),
						getMask());
			}
		}

		return ret;
	}

	/**
	 * Takes the filter for the current string from the cache, or builds it with dic.newFilter, and
	 * caches it. It then optionally releases cached filter data, sets the filter on the profile
	 * and resets the tree.
	 */
	public void forceRefreshFilter(boolean forceUpdateAll,
			boolean forceRefreshNow) {
		String key = this.filterString;

		IFilterData filter = (IFilterData) this.filterCache.get(key);

		IDictionary dic = getDictionary();
		if (filter == null) {
			filter = dic.newFilter(key, true);
		}
		IFilterData newFilter = filter;

		DicProfileWrapper profile = this.treeModel.getDicProfile();

		if (newFilter != null) {
			key = this.filterString;
			// once the cache holds more than four filters, drop the one with the fewest references
			if (this.filterCache.size() > 4) {
				IFilterData filterToRemove = null;
				int minRef = -1;
				IFilterData eachFilter = null;
				for (Iterator it = this.filterCache.values().iterator(); it
						.hasNext();) {
					eachFilter = (IFilterData) it.next();
					if (eachFilter == null) {
						continue;
					}
					// minRef of -1 marks that no filter has been seen yet; after that only a
					// strictly lower count replaces the candidate. Ties keep the earlier key in
					// TreeMap order, so counts 3, 1, 1 evict the second entry.
					if (minRef == -1) {
						minRef = eachFilter.getRefCount();
						filterToRemove = eachFilter;
					} else {
						if (eachFilter.getRefCount() < minRef) {
							minRef = eachFilter.getRefCount();
							filterToRemove = eachFilter;
						}

					}
				}

				if (filterToRemove != null) {
					try {
						// The entry is removed by the filter's own getFilterString; a failure is
						// logged and the put still happens.
						this.filterCache.remove(filterToRemove.getFilterString());
					} catch (Throwable e) {
						DebugUtil.error(e);
					}
				}

			}

			// A size above four triggers one eviction before each put; putting an existing key
			// replaces its entry instead of adding one.
			this.filterCache.put(key, newFilter);
		}

		// Runs after the put above, so the filter just cached also has releaseData called on it.
		if ((forceUpdateAll) || ((!forceRefreshNow) && (this.alwaysResetFilter))) {
			releaseFilter();
		}

		// The profile is updated even when dic.newFilter returned null.
		profile.filter = newFilter;
		this.treeModel.reset();
	}

	public void setDictionary(IDictionary dic) {
		if (this.treeModel != null)
			this.treeModel.setDictionary(dic);
	}

	/**
	 * A null argument clears the string but leaves the profile's current filter untouched.
	 */
	public void setFilter(IFilterData filterData) {
		if (filterData != null) {
			this.filterString = filterData.getFilterString();
			if (this.treeModel != null) {
				DicProfileWrapper profile = this.treeModel.getDicProfile();
				profile.filter = filterData;
			}

		} else {
			this.filterString = "";
		}
	}

	public IDictionary getDictionary() {
		return this.treeModel.getDictionary();
	}

	public String getFilter() {
		return this.filterString;
	}

	public String getItemKey() {
		return this.itemKey;
	}

	public EnumItemMatchMask getMask() {
		return this.mask;
	}

	public boolean isBlurQueryed() {
		return false;
	}

	public boolean isMaskInited() {
		return false;
	}

	public boolean isRenderHasIcon() {
		return this.renderHasIcon;
	}

	public boolean isSingleSelection() {
		return this.singleSelection;
	}

	public void refreshFilter() {
	}

	public void refreshFilterIfNeeded(IUnitListener ul, boolean isForceRefresh) {
		fireRefreshFilterIfNeeded(ul, isForceRefresh);
	}

	public void releaseFilter() {
		for (Iterator it = this.filterCache.entrySet().iterator(); it.hasNext();) {
			Map.Entry eachEntry = (Map.Entry) it.next();
			IFilterData filter = (IFilterData) eachEntry.getValue();
			if (filter != null)
				filter.releaseData();
		}
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public void setAutoComplete(Boolean autoComplete) {
	}

	public void setAutoDropDown(boolean autoDropDown) {
		this.autoDropDown = autoDropDown;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	/**
	 * The mask is stored for later dictionary loads, applied to the live profile, and the tree is
	 * reset so it is filtered again.
	 */
	public void setMask(EnumItemMatchMask mask) {
		this.mask = mask;

		DicProfileWrapper dicProfile = this.treeModel.getDicProfile();
		if (dicProfile != null)
			dicProfile.setMask(mask);
		this.treeModel.reset();
	}

	public void setOwnerData(boolean ownerData) {
		this.ownerData = ownerData;
	}

	public void setRenderHasIcon(boolean renderHasIcon) {
		this.renderHasIcon = renderHasIcon;
	}

	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}

	public void setThreeState(boolean threeState) {
		this.threeState = threeState;
	}

	public void update() {
	}

	public boolean isLabel() {
		return false;
	}

	public boolean isVerticalText() {
		return false;
	}

	public void setCaption(String caption, IUnitData unitData, JComponent comp) {
	}

	public void setUnderline(JComponent comp, boolean isUnderline) {
	}

	public boolean isWantRecall() {
		return false;
	}

	/**
	 * The copy gets its own tree model, filter model and empty cache, so its dictionary and
	 * filters are loaded anew on first use.
	 */
	public IUnitType cloneType() {
		UnitMultiDict newType = new UnitMultiDict();

		newType.setLite(this.lite);

		newType.setHorizontalAlignment(this.enumHorizontalAlignment.getSwingHorizontalAlignment());
		newType.setVerticalAlignment(this.enumVerticalAlignment.getSwingVerticalAlignment());
		newType.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		newType.setEnumVerticalAlignment(this.enumVerticalAlignment);
		newType.setSharedType(this.sharedType);
		newType.setAllowNull(this.allowNull);
		newType.setAlwaysResetFilter(this.alwaysResetFilter);
		newType.setItemKey(this.itemKey);
		newType.setSingleSelection(this.singleSelection);
		newType.setAutoDropDown(this.autoDropDown);
		newType.setOwnerData(this.ownerData);
		newType.setRenderHasIcon(this.renderHasIcon);
		newType.setExpEvaluate(this.expEvaluate);
		return newType;
	}

	public boolean isSupportInnerLabel() {
		return true;
	}

	public ArrayList getControlProperties(boolean controlCategory,
			boolean isBrowse) {
		if (isBrowse) {
			return EControlProperty.dictBrowsePropertyList;
		}
		return EControlProperty.dictPropertyList;
	}

	public ArrayList getControlFieldType() {
		return EControlFieldType.itemFieldTypes;
	}

	public String getDesignInitCaption() {
		return "字典";
	}

	public void setLastValue(Object value) {
	}

	public void setLastCaption(String caption) {
	}

	public void flushSetting(JComponent comp, IRendererContext rc,
			IUnitData unitData) {
	}

	/**
	 * A null mask falls back to the profile's mask. A cleared model yields an empty array. Any
	 * failure is rewrapped through BKException.dealEx.
	 */
	public Integer[] blurQuery(String pre, String matchType, String cfield,
			String vfield, EnumItemMatchMask mask) {
		try {
			if (this.treeModel == null) {
				return new Integer[0];
			}
			DicProfileWrapper dicProfile = this.treeModel.getDicProfile();
			IDictionary dic = dicProfile.getDictionary();
			if (mask == null) {
				mask = dicProfile.getMask();
			}
			return (Integer[]) dic.blurQuery(pre, matchType, cfield, vfield,
					mask, true).toArray(new Integer[0]);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Action refreshes never force; other calls pass alwaysResetFilter as forceRefresh, which
	 * cancels the always-reset path in refreshFilterIfChanged.
	 */
	public boolean fireRefreshFilterIfNeeded(IUnitListener ul,
			boolean actionRefresh) {
		if (actionRefresh) {
			return refreshFilterIfChanged(ul, false);
		}
		return refreshFilterIfChanged(ul, this.alwaysResetFilter);
	}

	/**
	 * Updates the model and the field together, so editors built later and captions in
	 * checkAndSetData use the same evaluator.
	 */
	public void setExpEvaluate(IExpEvaluate expEvaluate) {
		this.treeModel.expEvaluate = expEvaluate;
		this.expEvaluate = expEvaluate;
	}

	public IExpEvaluate getExpEvaluate() {
		return this.expEvaluate;
	}

	public void rebuild(IUnitData unitData) {
	}

	public Color getPrefForeColor(IUnitData unitData) {
		return null;
	}

	public boolean isIgnoreEnable() {
		return false;
	}

	public boolean isFocusInDisable() {
		return true;
	}

	public boolean isDynamicItemKey() {
		return this.dynamicItemKey;
	}

	public void setDynamicItemKey(boolean dynamicItemKey) {
		this.dynamicItemKey = dynamicItemKey;
	}

	public boolean isDynamic4Cell() {
		return this.dynamicItemKey;
	}

	/**
	 * A single Integer yields its path in the tree. An Integer[] yields each ID's path appended
	 * one after another, so ancestors shared by IDs 7 and 9 appear twice. Any other value yields
	 * an empty array.
	 */
	public Object[] getPathToRoot(Object uValue) {
		if ((uValue instanceof Integer)) {
			int selectedID = VariantConvertor.toInt(uValue);
			return this.treeModel.getPathToRoot(Integer
					.valueOf(selectedID)).getPath();
		}
		if ((uValue instanceof Integer[])) {
			Integer[] selectedIDs = VariantConvertor.toIntArray(uValue);
			ArrayList pathAl = new ArrayList();
			int i = selectedIDs.length;
			for (int j = 0; j < i; j++) {
				int selectedID = selectedIDs[j].intValue();
				Object[] pathObjs = this.treeModel.getPathToRoot(Integer
						.valueOf(selectedID)).getPath();
				Object[] pathArray = pathObjs;
				int k = pathObjs.length;
				for (int m = 0; m < k; m++) {
					Object object = pathArray[m];
					pathAl.add(object);
				}
			}

			return pathAl.toArray();
		}

		return new Object[0];
	}

	/**
	 * The dictionary is cast to DictionaryMulti, so any other dictionary class throws
	 * ClassCastException.
	 */
	public int getRealID(int id) {
		DictionaryMulti dic = (DictionaryMulti) getDictionary();
		return dic.getRealID(id);
	}

	public void setAsMultiDict(boolean asMultiDict) {
	}

	public DicTreeModel getModel() {
		return this.treeModel;
	}

	/**
	 * Only null and the empty string count as empty; 0 or an empty array do not.
	 */
	public boolean isEmptyData(Object data) {
		if ((data != null) && (!"".equals(data))) {
			return false;
		}

		return true;
	}

	public boolean isTooltipDisabled() {
		return false;
	}

	public void setFocusPolicy(int focus) {
	}

	public int getFitWidth(JComponent comp, String editPath, boolean isBrowse) {
		return CommonFitWidth.getFitWidth(comp, editPath, isBrowse);
	}

	public void rebuildData(IUnitData unitData) {
	}

	public void setDictStyle(EDictionaryStyle dictStyle) {
	}

	public boolean isEnableDictAutoMatch() {
		return false;
	}

	public void setEnableDictAutoMatch(boolean enableDictAutoMatch) {
	}

	public String toHTML(IBillViewer viewer, IBillFormControl control,
			boolean isRenderOnly) throws Throwable {
		String controlKey = control.getKey();
		if (isRenderOnly) {
			// String concatenation turns a null value into the text "null" before escaping.
			return escapeAttribute("" + viewer.getValue(controlKey));
		}
		// The control key goes unescaped into the yigoid attribute; only the value passes through
		// escapeAttribute.
		return "<div><input yigoid='" + controlKey
				+ "' type='text' value='" + escapeAttribute("" + viewer.getValue(controlKey))
				+ "'></input></div>";
	}

	// escapes characters that would break out of a quoted HTML attribute
	private static String escapeAttribute(String text) {
		// The length is only the starting capacity; each entity appended grows the builder beyond
		// it.
		StringBuilder sb = new StringBuilder(text.length());
		for (int idx = 0; idx < text.length(); idx++) {
			char ch = text.charAt(idx);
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

	public IInplaceComponent newModelInplaceEditor(String path,
			IUnitData unitData, IRendererContext rc, IUnitListener ul,
			JComponent parent, IUnitFocusListener ufl, boolean attachFormula,
			boolean attachEvent) {
		return null;
	}

	public void prepareEnv(IUnitListener ul) {
	}

	public void setDynamicWhereClause(boolean dynamicWhereClause) {
	}

	public boolean isDynamicWhereClause() {
		return false;
	}

	public IHostComponent newModelComponent(String path, IUnitData unitData,
			IUnitListener ul, IUnitFocusListener ufl, JComponent parent) {
		return null;
	}

	public String getWhereClause() {
		return null;
	}

	public void setWhereClause(String whereClause) {
	}
}

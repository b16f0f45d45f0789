/*
 * Lets a field pick dictionary items by typing. applyText turns the text into candidate IDs
 * through matchItems, then either stores a single exact match directly or asks the unit listener
 * to browse for one, and setValue stores the choice. The profile in treeModel decides whether the
 * choice is one selected ID or an ID array, and setValue fills showText to match before
 * fireValueChanged reports it. The listener attached by prepare both opens browse popups and
 * receives change events, so prepare should run before applyText, and treeModel must be set before
 * any matching.
 */
package unnamed;

import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.billform.diccombo.DicProfileWrapper;
import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;

import javax.swing.JComponent;

public final class DicSelectorField implements IInplaceComponent {
   /**
    * Supplies the dictionary and the profile (selection mode, match mask, filter). Most paths use
    * it without a null check.
    */
   public DicTreeModel        treeModel        = null;
   private IUnitListener   unitListener     = null;
   /**
    * When the text yields no candidates, true opens the popup browse with that text instead of
    * going through the listener's browse-button handler.
    */
   public boolean          emptyAllowed     = false;
   public boolean          clearOnEmpty     = false;           // 在文本为空时,是否清空字段值.
   private Integer         selectedId       = null;            // 单选状态下的当前值
   private Integer[]       selectedIds      = null;            // 多选状态下的当前值
   private Integer[]       pendingIds       = null;
   private String          showText         = null;
   private IExpEvaluate    hashMap          = null;

   @Override
   public final void newInstance(String key, JComponent component, IRendererContext context, IUnitFocusListener focusListener, boolean forGrid) {
   }

   @Override
   public final void prepare(IRendererContext context, IUnitData data, IUnitListener listener, boolean forGrid) {
      this.unitListener = listener;
   }

   public final void applyText(String text, boolean flag, Object applyOption) {
      // Only a Boolean applyOption can turn applying off. When it is off, an exact single match is
      // still stored and empty text is still cleared, but no browse is opened and no browse result
      // is stored.
      boolean apply = true;
      if (applyOption != null && applyOption instanceof Boolean) {
         apply = (Boolean)applyOption;
      }

      if (text != null && !text.isEmpty()) {
         // When the meta table allows new chain items, zero or one non-matching candidates go to
         // the popup-browse branch below instead of the no-match handling.
         boolean newChainItem = this.treeModel.getDictionary().getMetaTable().isNewChainItem();
         Integer[] ids = this.matchItems(text, true);
         int matchedId = -1;
         // Only exactly one candidate counts as a direct match. For example, two candidate IDs
         // leave matchedId at -1, and the text falls through to browsing.
         if (ids != null && ids.length == 1) {
            matchedId = ids[0];
         }

         if (matchedId <= 0) {
            if ((ids == null || ids.length <= 1) && !newChainItem) {
               if (ids != null && ids.length != 0 || this.emptyAllowed) {
                  if (apply) {
                     this.setValue(VariantConvertor.toInt(this.browseSelect(ids, text)), null, true);
                  }
               } else if (apply) {
                  // With no candidates and emptyAllowed off, the listener's browse-button handler
                  // fills the RefParameter, and whatever it leaves in refValue is stored.
                  RefParameter parameter = new RefParameter();
                  if (this.unitListener != null) {
                     this.unitListener.dicBrowseButtonClick(parameter);
                  }

                  this.setValue((Integer)parameter.refValue, null, true);
               }

               return;
            } else if (apply) {
               // Here the popup result is stored only if it is a positive Integer. A null,
               // non-Integer or non-positive result keeps the current value.
               Object selected = this.browseSelect(ids, text);
               if (selected != null && selected instanceof Integer) {
                  int selectedValue;
                  if ((selectedValue = (Integer)selected) > 0) {
                     this.setValue(selectedValue, null, true);
                  }
               }

               return;
            }
         } else {
            this.setValue(matchedId, null, true);
         }

         return;
      }

      // Null or empty text clears the value only when clearOnEmpty is set. It stores -1, which
      // setValue turns into an empty caption.
      if (this.clearOnEmpty) {
         this.setValue(-1, null, true);
      }
   }

   private Object browseSelect(Integer[] ids, String text) {
      String filter = "";
      if (this.unitListener != null) {
         return this.unitListener.popupDicBrowse(ids, filter, text);
      } else {
         return null;
      }
   }

   /**
    * Stores value either as the single selected ID or as an ID array, depending on the profile's
    * selection mode. It then updates showText and, in every branch, notifies through
    * fireValueChanged.
    */
   private void setValue(Integer value, String caption, boolean notify) {
      String text = null;
      if (value == null) {
         this.selectedId = null;
         this.selectedIds = null;
         this.showText = "";
      } else if (this.isSingleSelection()) {
         boolean useGivenText = true;
         boolean updateText = true;
         String givenText = text;
         value = VariantConvertor.toInt(value);
         this.selectedId = value;
         // Zero means no item in single selection: selectedId becomes 0, but showText keeps its
         // previous caption.
         if (this.selectedId != null && (int)value != 0) {
            if (!this.isSingleSelection()) {
               throw new RuntimeException("\u53ea\u6709\u5355\u9009\u72b6\u6001\u624d\u53ef\u4ee5\u8d4b\u5355\u4e2a\u503c.");
            }

            IDictionary dictionary = this.treeModel.getDictionary();
            if (dictionary == null) {
               if (givenText != null && updateText) {
                  this.showText = givenText;
               }
            } else {
               if (useGivenText && givenText != null) {
                  caption = givenText;
               } else {
                  caption = dictionary.getShowText(value, null, false);
               }

               // A negative ID still looks up the caption but shows empty text. For example, the
               // -1 stored for empty text leaves showText as "".
               if ((int)value >= 0 && updateText) {
                  this.showText = caption;
               } else {
                  this.showText = "";
               }
            }
         }
      } else if (value != null && (Object)value instanceof String) {
         this.setValuesFromString((String)(Object)value, text, true, false);
      } else if (value != null && value instanceof Integer && (value.equals(0) || value.equals(-1))) {
         this.setValues(null, text, true, false);
      } else if (value != null && value instanceof Integer) {
         this.setValues(new Integer[]{value}, text, true, false);
      } else {
         this.setValues((Integer[])(Object)value, text, true, false);
      }

      this.fireValueChanged();
   }

   @Override
   public final void release() {
   }

   @Override
   public final void pushData(IUnitData data) {
   }

   @Override
   public final IUnitData getUnitData() {
      return null;
   }

   @Override
   public final void setData(Object data) {
   }

   @Override
   public final void stopEditing(boolean flag, Object value) {
   }

   @Override
   public final boolean isEditingStopped() {
      return false;
   }

   @Override
   public final boolean isForGrid() {
      return false;
   }

   private boolean isSingleSelection() {
      return this.treeModel.getDicProfile().isSingleSelection;
   }

   private void setValues(Integer[] ids, String text, boolean textGiven, boolean clear) {
      this.selectedIds = ids;
      this.showText = text;
      IDictionary dictionary = this.treeModel.getDictionary();
      if (!clear) {
         if (!textGiven && dictionary != null) {
            text = dictionary.getShowText(ids, null, true);
         }

         this.showText = text;
      } else {
         this.showText = "";
      }

   }

   /**
    * Splits a semicolon-separated list and parses each part through Double, so "3;7.0" gives IDs 3
    * and 7 and "2.9" truncates to 2. Any part that fails to parse is rethrown through
    * BKException.dealEx, and null or empty input gives a null array.
    */
   private void setValuesFromString(String value, String text, boolean textGiven, boolean clear) {
      Integer[] ids = null;
      if (value != null && !value.equals("")) {
         String[] parts = value.split(";");
         ids = new Integer[parts.length];

         for(int i = 0; i < parts.length; ++i) {
            try {
               ids[i] = Double.valueOf(parts[i]).intValue();
            } catch (Throwable e) {
               throw BKException.dealEx(e);
            }
         }
      }

      this.setValues(ids, text, textGiven, clear);
   }

   private boolean existsItem(int id, EnumItemMatchMask matchMask) {
      DicProfileWrapper profile = this.treeModel.getDicProfile();
      Dictionary dictionary = (Dictionary)profile.getDictionary();
      EnumItemMatchMask mask = this.treeModel.getDicProfile().getMask();

      try {
         return dictionary.existsItem(id, profile.filter, mask);
      } catch (Throwable e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Returns whether the listener handled the change. Single selection sends selectedId, or -1
    * when it is null, and shows listener errors in an error box. Multiple selection sends the ID
    * array, and errors there are only printed.
    */
   private boolean fireValueChanged() {
      boolean handled = false;
      if (this.isSingleSelection()) {
         Integer id = this.selectedId == null ? Integer.valueOf(-1) : this.selectedId;
         String text = this.showText;
         if (this.unitListener != null) {
            try {
               handled = this.unitListener.unitOnChanged(id, text, null);
            } catch (Throwable e) {
               App.showErrorBox(e);
            }
         }
      } else {
         Integer[] ids = this.selectedIds;
         Object option = null;

         try {
            handled = this.unitListener.unitOnChanged(ids, this.showText, option);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

      return handled;
   }

   /**
    * Resolves text to candidate IDs. First it tries an exact caption lookup under the profile's
    * filter and mask, reading the ExactMatch setting on every call, and keeps the hit only if
    * existsItem confirms it. Otherwise it runs a blur query over the listener's property keys,
    * which default to "Code,Name". It returns one ID, the blur results, or null if the blur query
    * throws.
    */
   private Integer[] matchItems(String text, boolean flag) {
      boolean exactMatch = VariantConvertor.toBoolean(LoginUIIni.getValue("DictCfg", "ExactMatch"));
      Integer[] ids = null;
      // 32 is the space character. For example, "A01 Steel" looks up only "A01" unless exact
      // matching is on, while the blur query below still uses the full text.
      int spaceIndex = text.indexOf(32);
      String searchText = text;
      // 非精确匹配时只取第一个空格之前的部分定位
      if (!exactMatch && spaceIndex > 0) {
         searchText = text.substring(0, spaceIndex);
      }

      EnumItemMatchMask mask = this.treeModel.getDicProfile().getMask();
      DicProfileWrapper profile = this.treeModel.getDicProfile();
      Dictionary dictionary = (Dictionary)profile.getDictionary();
      int itemId = dictionary.locateByCaption(searchText, profile.filter, mask);
      if (itemId > 0 && !this.existsItem(itemId, null)) {
         itemId = -1;
      }

      if (itemId < 0) {
         IDictionary blurDictionary = this.treeModel.getDictionary();

         try {
            DicProfileWrapper blurProfile = this.treeModel.getDicProfile();
            String filter = blurProfile.filter == null ? "" : blurProfile.filter.getFilterString();
            String propKeys = this.unitListener != null ? this.unitListener.getBlurQueryPropKeys() : "";
            if (propKeys == null || propKeys.isEmpty()) {
               propKeys = "Code,Name";
            }

            ids = (Integer[])blurDictionary.blurQuery(text, propKeys, "", filter, blurProfile.getMask(), true).toArray(new Integer[0]);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      } else {
         ids = new Integer[]{itemId};
      }

      return ids;
   }

   @Override
   public final void selectAll() {
   }

   @Override
   public final boolean notifyDataChanged() {
      return false;
   }

   @Override
   public final void popupDropDown() {
   }

   @Override
   public final IHostComponent toComponent() {
      return null;
   }

   @Override
   public final IHostComponent toFocusComponent() {
      return null;
   }
}

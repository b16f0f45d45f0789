/*
 * An in-place combo-box editor for a bill form cell or field. newInstance builds the
 * ComboBoxEditorHost. prepare loads a value by matching item keys and attaches focus and Enter-key
 * listeners. stopEditing or notifyDataChanged then hand the chosen key, or the typed text when the
 * combo is editable, to the unit listener through commitValue. A null comboBox means editing has
 * stopped, so every method except isEditingStopped and stopEditing needs newInstance to have run
 * and stopEditing not yet. The preparing flag is true only while prepare or pushData changes the
 * selection.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.core.App;

import java.awt.event.FocusListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;

public final class ComboBoxInplaceComponent implements IInplaceComponent {
   private IUnitData unitData = null;
   private IUnitListener unitListener = null;
   private FocusListener focusListener = null;
   public ComboBoxEditorHost comboBox = null;
   private boolean forGrid = false;
   /**
    * Package-visible and cleared at the end of prepare. When true, it lets commitValue go ahead
    * even if isEditorValid is false.
    */
   boolean changed = false;
   private boolean readOnly = false;
   boolean preparing = false;
   /**
    * The type that ValueEqualityUtil.valueEquals uses when prepare compares item keys with the
    * cell value. It defaults to varchar.
    */
   public EBillFieldType fieldType = EBillFieldType.ebftVarchar;

   @Override
   public final void newInstance(String name, JComponent owner, IRendererContext context, IUnitFocusListener unitFocusListener, boolean forGrid) {
      this.forGrid = forGrid;
      this.comboBox = new ComboBoxEditorHost(owner, unitFocusListener, forGrid);
      this.comboBox.addFocusListener(unitFocusListener);
      this.comboBox.forGrid = this.forGrid;
      this.comboBox.addActionListener(new DropDownActionListener(this));
      this.comboBox.setName(name);
   }

   @Override
   public final IHostComponent toComponent() {
      return this.comboBox;
   }

   @Override
   public final IHostComponent toFocusComponent() {
      // An editable combo gives focus to its wrapped text editor; otherwise the combo itself takes
      // focus.
      return (IHostComponent)(this.comboBox.isEditable() ? this.comboBox.editor.wrappedEditor : this.comboBox);
   }

   @Override
   public final void prepare(IRendererContext context, IUnitData data, IUnitListener listener, boolean readOnly) {
      this.preparing = true;
      if (this.forGrid || this.comboBox.isEditable()) {
         this.comboBox.consumeNavigationKeys = true;
      }

      this.unitData = data;
      this.unitListener = listener;
      this.readOnly = readOnly;
      // A null unit or a null value clears the selection in the else branch below.
      if (data != null && data.getData() != null) {
         String value = data.getData().toString();
         ComboBoxModel model = this.comboBox.getModel();
         int size = model.getSize();
         int selectedIndex = -1;

         // Picks the first item whose key equals the value under fieldType. For example, value "3"
         // with items keyed 1, 2, 3 selects index 2.
         for(int index = 0; index < size; ++index) {
            KeyLabelPair item = (KeyLabelPair)model.getElementAt(index);
            if (ValueEqualityUtil.valueEquals(item.getKey(), value, this.fieldType)) {
               selectedIndex = index;
               break;
            }
         }

         // With no match, a non-editable combo is cleared, while an editable one keeps its current
         // selection and gets the raw text below.
         if (selectedIndex != -1) {
            this.comboBox.setSelectedIndex(selectedIndex);
         } else if (!this.comboBox.isEditable()) {
            this.comboBox.setSelectedIndex(-1);
         }

         if (this.comboBox.isEditable()) {
            String text = "";
            Object rawData;
            if ((rawData = data.getData()) != null) {
               text = rawData.toString();
            }

            ComboBoxEditorWrapper editor;
            if (this.comboBox != null && (editor = this.comboBox.editor) != null) {
               editor.getTextEditor().setText(text);
            }
         }
      } else {
         this.comboBox.setSelectedIndex(-1);
      }

      // New focus and key listeners are added on each prepare. Only the focus listener is kept in
      // a field, and stopEditing removes that one.
      this.focusListener = new ComboFocusListener2(this);
      this.comboBox.addFocusListener(this.focusListener);
      this.comboBox.addKeyListener(new EnterKeyListener9(this));
      this.comboBox.editor.wrappedEditor.setEditable(!this.readOnly);
      // Cleared after the selection calls above, so loading the value does not count as an edit.
      this.changed = false;
      this.preparing = false;
   }

   @Override
   public final IUnitData getUnitData() {
      return this.unitData;
   }

   @Override
   public final void stopEditing(boolean commit, Object value) {
      // A second call does nothing, because the first one sets comboBox to null.
      if (this.comboBox != null) {
         this.comboBox.removeFocusListener(this.focusListener);
         if (commit) {
            // When the combo is editable and its text is valid, an action event is posted from the
            // wrapped text editor before commitValue reads the selected item or the text.
            if (this.comboBox.isEditable() && this.comboBox.isEditorValid()) {
               this.comboBox.editor.wrappedEditor.postActionEvent();
            }

            this.commitValue();
         }

         // After this, selectAll, setData, pushData and commitValue must not be called, since they
         // use comboBox without a null check.
         this.comboBox = null;
      }
   }

   @Override
   public final boolean isEditingStopped() {
      if (this.comboBox == null) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void selectAll() {
      this.comboBox.selectAllContext();
   }

   @Override
   public final void popupDropDown() {
   }

   /**
    * Returns false without notifying in four cases: the combo is read-only, nothing changed and
    * the editor is invalid, there is no listener, or the listener throws. Otherwise it returns the
    * listener's result. The value sent is the selected pair's key, or else the editor text for an
    * editable combo, or else an empty string.
    */
   boolean commitValue() {
      boolean result = false;
      if (this.changed || this.comboBox.isEditorValid()) {
         if (this.readOnly) {
            return false;
         }

         if (this.unitListener != null) {
            try {
               Object selectedItem;
               IUnitListener listener = this.unitListener;
               String newValue;
               if ((selectedItem = this.comboBox.getSelectedItem()) != null && selectedItem instanceof KeyLabelPair) {
                  KeyLabelPair pair = (KeyLabelPair)selectedItem;
                  newValue = pair.getKey();
               } else {
                  ComboBoxEditorWrapper editor;
                  if (this.comboBox.isEditable()) {
                     newValue = "";
                     if (this.comboBox != null && (editor = this.comboBox.editor) != null) {
                        newValue = editor.getTextEditor().getText();
                     }
                  } else {
                     newValue = "";
                  }
               }

               // Only the key or text string is passed; the other two arguments are null.
               result = listener.unitOnChanged(newValue, null, null);
            } catch (Throwable e) {
               // Any Throwable, errors included, is shown in an error box, and result stays false.
               App.showErrorBox(e);
            }
         }
      }

      return result;
   }

   @Override
   public final boolean notifyDataChanged() {
      return this.commitValue();
   }

   @Override
   public final void release() {
   }

   @Override
   public final void setData(Object data) {
      // Hands data straight to the combo, without the key matching that prepare does.
      this.comboBox.setSelectedItem(data);
   }

   @Override
   public final boolean isForGrid() {
      return this.forGrid;
   }

   @Override
   public final void pushData(IUnitData data) {
      // Selects the item of the pushed value (matched by key), so a value set while the editor is
      // open shows its caption; as in prepare, the selection is not marked as an edit.
      this.preparing = true;
      // A null value clears the selection.
      this.comboBox.setSelectedItem(data.getData() == null ? null : new KeyLabelPair(data.getData().toString(), data.getCaption()));
      this.preparing = false;
   }
}

/*
 * Shows the properties of one selected grid control as rows of a property table and lets them be
 * edited; a single instance is created lazily and shared. update selects the grid, and refresh
 * rebuilds the rows, loads their values and adjusts editors for each property. firePropertyChanged
 * forwards a change for the current grid to the designer and does nothing while a refresh is
 * running. editPropertyValue opens the matching dialog for properties edited outside the table.
 * setDesigner must be called before refresh and before any change is fired, because both go
 * through the designer.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.struct.PropListItem;
import com.vellelia.myerp.uicontroldesign.bill.prop.IPropPane;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public final class GridPropertyPane extends PropertyTable implements IPropPane {
   private ControlGrid2 currentGrid = null;
   BillFormTableModel2 gridModel = null;
   private ArrayList propertyList = null;
   /**
    * False while refresh writes values into cells, so firePropertyChanged reports nothing during
    * that time.
    */
   private boolean notifyEnabled = true;
   BillDesignPanel2 designer;
   /**
    * Created on the first call to notifyListeners; getCurrentInstance returns null until then.
    */
   private static GridPropertyPane instance = null;
   private AbstractDesignChildPane propertyPane;

   public final void setDesigner(BillDesignPanel2 designer) {
      this.designer = designer;
   }

   private GridPropertyPane() {
      this.propertyList = new ArrayList();
      this.addPropListener(new PropertyTableListenerAdapter(this));
   }

   public final KeyPairObject getRelationMeta() {
      BillMetaUIGrid relationMeta = (BillMetaUIGrid)this.currentGrid.getRelationMetaField();
      return relationMeta;
   }

   public final JComponent toComponent() {
      return this;
   }

   /**
    * Wraps the single current grid in a list because the designer's method takes a list of
    * controls.
    */
   public final void firePropertyChanged(EControlProperty property, Object value) {
      if (this.notifyEnabled) {
         ArrayList controls = new ArrayList();
         controls.add(this.currentGrid);
         this.designer.ControlPropertyChanged(controls, property, value);
      }

   }

   /**
    * Clears the rows first, so passing null leaves an empty table with no grid selected.
    */
   public final void update(Object control) {
      this.clear();
      this.currentGrid = (ControlGrid2)control;
      if (this.currentGrid != null) {
         this.gridModel = this.currentGrid.getModel();
         this.refresh();
      }

   }

   public final void refresh() {
      this.notifyEnabled = false;
      if (this.currentGrid == null) {
         return;
      }

      this.clear();
      this.propertyList.clear();
      this.addTitleRow("Common", "表格属性");
      BillMetaTable metaTable = this.designer.getMetaTable();
      // The direction row appears only for bill tables whose type is neither report nor
      // multi-bill.
      if (metaTable.TableType != EBillTableType.ebttReport && metaTable.TableType != EBillTableType.ebttMultiBill) {
         EControlProperty directionProperty = EControlProperty.dtlDirection;
         this.addPropertyRow(directionProperty.toString(), directionProperty.getCaption(), CommonImplements.getImplement(directionProperty.getEditorType()), null, directionProperty.getOptions());
         this.propertyList.add(directionProperty);
      }

      // The shared default and data-source lists are also added to propertyList, so the later
      // loops visit every row built here.
      ArrayList defaultProperties = EControlProperty.gridDefaultPropertyList;
      this.addPropertyRows(defaultProperties);
      this.propertyList.addAll(defaultProperties);
      this.addTitleRow("Common", "表格数据源");
      ArrayList dataSourceProperties = EControlProperty.checkRulePropertyList;
      this.addPropertyRows(dataSourceProperties);
      this.propertyList.addAll(dataSourceProperties);
      Iterator iterator = this.propertyList.iterator();

      // Values are loaded only after every row exists, since each cell is addressed by its
      // property name.
      while(iterator.hasNext()) {
         EControlProperty property = (EControlProperty)iterator.next();
         Object value = this.getPropertyValue(property);
         this.setCellValueAt(property.toString(), value);
      }

      iterator = this.propertyList.iterator();

      while(iterator.hasNext()) {
         EControlProperty property = (EControlProperty)iterator.next();
         // cases are property ids
         switch(property.get()) {
         // Property id 34 is always read-only in this pane.
         case 34:
            this.setCellEditable(property.toString(), false);
            break;
         // Builds the data-source choices: "0" for none, one entry per table numbered from 1, then
         // tableCount + 1 for a new table. With 2 tables the values are 0, 1, 2 and 3.
         case 53:
            int tableCount = this.designer.getDataSourceModel().getTableCount();
            ArrayList items;
            (items = new ArrayList()).add(new PropListItem("0", "无数据源"));

            for(int tableIndex = 1; tableIndex <= tableCount; ++tableIndex) {
               items.add(new PropListItem("" + tableIndex, "第" + tableIndex + "张表"));
            }

            items.add(new PropListItem("" + (tableCount + 1), "*新增*"));
            PropListItem[] itemArray = (PropListItem[])items.toArray(new PropListItem[0]);
            this.setCellConfigDataAt(property.toString(), itemArray);
            break;
         case 94:
            // Id 94 stays editable only when the grid's treeHasCheck value converts to true.
            if (!VariantConvertor.toBoolean(this.getPropertyValue(EControlProperty.treeHasCheck))) {
               this.setCellEditable(property.toString(), false);
            }
            break;
         default:
            break;
         }
      }

      this.notifyEnabled = true;
   }

   private Object getPropertyValue(EControlProperty property) {
      Object value = null;
      value = BillFormProperties.getControlProperty(this.currentGrid, property);
      return value;
   }

   /**
    * Adds one row per property, with the editor chosen by the property's editor type. When the
    * designer reports isEditableBill, every row added here is made read-only.
    */
   private void addPropertyRows(ArrayList properties) {
      Iterator iterator = properties.iterator();

      while(iterator.hasNext()) {
         EControlProperty property = (EControlProperty)iterator.next();
         this.addPropertyRow(property.toString(), property.getCaption(), CommonImplements.getImplement(property.getEditorType()), null, property.getOptions());
         if (this.designer.isEditableBill()) {
            this.setCellEditable(property.toString(), false);
         }
      }

   }

   public static GridPropertyPane getCurrentInstance() {
      return instance;
   }

   /**
    * Only returns the shared instance, creating it on first use.
    */
   public static GridPropertyPane notifyListeners() {
      if (instance == null) {
         instance = new GridPropertyPane();
      }

      return instance;
   }

   /**
    * Built once and reused, so every caller shares one child pane for this table.
    */
   public final AbstractDesignChildPane getChildPane() {
      if (this.propertyPane == null) {
         this.propertyPane = new ControlPropertyNode(this, "表格属性", "gridProp.gif");
      }

      return this.propertyPane;
   }

   // Opens the editor dialog of the named property and returns the edited value, or null
   static Object editPropertyValue(GridPropertyPane pane, String propertyName, JTable table, Object value) {
      // Each dialog is owned by the frame that contains the table, or by null when the table has
      // no frame ancestor.
      Frame owner = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, table);
      // Each branch shows its dialog and then reads the result field the dialog set; the first
      // property that matches wins.
      if (EControlProperty.fromName(propertyName) == EControlProperty.comboBoxItems) {
         DropDownItemDialog settingDialog;
         (settingDialog = new DropDownItemDialog(owner, (DropValuePair2)value)).setVisible(true);
         return settingDialog.source;
      }

      if (EControlProperty.fromName(propertyName) == EControlProperty.filters) {
         FilterDialog itemDialog;
         (itemDialog = new FilterDialog(pane.designer, owner, (FilterSummary)value, pane.getRelationMeta(), EControlProperty.filters)).setVisible(true);
         return itemDialog.filterConfig;
      }

      if (EControlProperty.fromName(propertyName) == EControlProperty.epTriggers) {
         FieldTriggerDialog formulaDialog;
         (formulaDialog = new FieldTriggerDialog(pane.designer, owner, VariantConvertor.toString(value), "联动公式 ", pane.getRelationMeta(), EControlProperty.epTriggers)).setVisible(true);
         return formulaDialog.triggerText;
      }

      // Matched by comparing names case-insensitively rather than through fromName.
      if (propertyName.equalsIgnoreCase(EControlProperty.checkFormula.toString())) {
         FieldTriggerDialog formulaDialog;
         (formulaDialog = new FieldTriggerDialog(pane.designer, owner, VariantConvertor.toString(value), "检查公式", pane.getRelationMeta(), EControlProperty.checkFormula)).setVisible(true);
         return formulaDialog.triggerText;
      }

      if (EControlProperty.fromName(propertyName) == EControlProperty.epDataSource) {
         int tableIndex;
         // The stored value is 1-based, so 0 (no data source) gives -1 and nothing happens, while
         // value 2 edits the table at index 1. This branch renames the table directly and returns
         // null.
         if ((tableIndex = VariantConvertor.toInt(value) - 1) >= 0) {
            String tableName = pane.designer.getDataSourceModel().getTable(tableIndex).TableName;
            TextViewDialog sourceDialog = new TextViewDialog(tableName, "数据源定义");
            String newTableName = sourceDialog.text;
            pane.designer.getDataSourceModel().getTable(tableIndex).TableName = newTableName;
         }
      } else {
         if (EControlProperty.fromName(propertyName) == EControlProperty.gridOrderBy) {
            SortFieldDialog fieldDialog;
            (fieldDialog = new SortFieldDialog(pane.designer.getDataRowMetaFields(pane.gridModel), owner, VariantConvertor.toString(value))).setVisible(true);
            return fieldDialog.fieldKeys;
         }

         if (EControlProperty.fromName(propertyName) == EControlProperty.expression) {
            ExpressionDialog expressionDialog;
            (expressionDialog = new ExpressionDialog(pane.designer, owner, VariantConvertor.toString(value), pane.getRelationMeta(), EControlProperty.expression)).setVisible(true);
            return expressionDialog.result;
         }

         // The current value is cast to String, so it must be a String or null.
         if (propertyName.equalsIgnoreCase(EControlProperty.dimension.toString())) {
            TextEditDialog inputDialog;
            (inputDialog = new TextEditDialog(owner, "维度", (String)value)).setVisible(true);
            return inputDialog.text;
         }
      }

      // Reached for properties that have no dialog here and after the data-source branch.
      return null;
   }
}

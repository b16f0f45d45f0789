/*
 * Edits one push edge between a source bill and a target bill in a modal Swing dialog, and stages
 * the result for a later batch save. The constructor resolves both bills' linked tables.
 * buildLayout builds the basic-property panel and two BillFormGrid2 grids, one for field mapping
 * rows and one for target feedback rows, and loadFieldRows fills them from the edge and any staged
 * feedbacks. validateSettings checks the grids; applyEdgeSettings and applyFeedbackSettings then
 * write the results into the static pendingEdges, pendingFeedbacks and pendingAutoCreate maps,
 * which every dialog instance shares. The static saveEdges later merges those maps with the
 * caller's edges, removes deleted edges, writes Push and Quote option keys and migrate-table
 * entries, saves each touched config and clears the maps.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaEdgeCollection;
import com.vellelia.myerp.billmeta.BillMetaFeedback;
import com.vellelia.myerp.billmeta.BillMetaFeedbackCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaMgtFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillFeedbackMode;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Serves as the BillFormUnitListener of both of its grids. Of the listener callbacks, only
 * buttonClicked(int, int, int) does any work, so every other grid or control event is ignored.
 */
public final class EdgeSettingDialog extends JDialog implements BillFormUnitListener {
   /**
    * The edge being edited. applyEdgeSettings writes the dialog's values into this same object and
    * then stages it in pendingEdges under its Key.
    */
   BillMetaEdge edge = null;
   /**
    * When false, the buttons, formula fields and grids are built disabled or read-only, so the
    * dialog only displays the edge.
    */
   boolean editable = false;
   BillMetaLinkedTable srcTable = null;
   BillMetaLinkedTable tgtTable = null;
   /**
    * Holds the ';'-separated auto-create entries of the source bill that do not belong to this
    * edge, collected in createBasicPanel. applyEdgeSettings writes them back unchanged in front of
    * this edge's own entry.
    */
   String otherAutoCreateKeys = "";
   /**
    * Reset at the start of each saveEdges and set by ensureMigrateTable when it builds the migrate
    * table. saveEdges passes it to saveLinkedTable when saving that table.
    */
   private static boolean migrateTableCreated = false;
   /**
    * Edges staged by applyEdgeSettings, keyed by edge key in insertion order. The map is static,
    * so it outlives a single dialog and is emptied only at the end of a saveEdges that runs to
    * completion.
    */
   static LinkedHashMap pendingEdges = new LinkedHashMap();
   /**
    * Staged feedback collections keyed by target table key. loadFieldRows, buildLayout and
    * removeEdge read this map before the table's own MetaFeedbacks, so a staged collection takes
    * precedence.
    */
   static LinkedHashMap pendingFeedbacks = new LinkedHashMap();
   /**
    * Staged auto-create settings keyed by source table key. Each value is a ';'-separated list of
    * "edgeKey:statusKey" entries for that source bill.
    */
   static LinkedHashMap pendingAutoCreate = new LinkedHashMap();
   /**
    * Mapping grid with columns 0 row number, 1 source field or formula, 2 formula button, 3 target
    * field and 4 changeable checkbox. Row 0 is the fixed header and row 1 is the optional
    * focus-field pair.
    */
   BillFormGrid2 fieldGrid = null;
   /**
    * Feedback grid with columns 0 row number, 1 field needing feedback, 2 receiving bill, 3
    * receiving field, 4 feedback mode, 5 condition and 6 formula button for the condition.
    */
   BillFormGrid2 feedbackGrid = null;
   private UnitComboBox feedbackBillCombo = null;
   JComboBox enableCombo = null;
   JComboBox pushTypeCombo = null;
   JTextField minPushFormulaField = null;
   JTextField maxPushFormulaField = null;
   JTextField overPushFormulaField = null;
   JTextField mapConditionField = null;
   JTextField feedbackConditionField = null;
   /**
    * Status keys in the same order as the items of autoCreateStatusCombo. A combo index is turned
    * into a status key through this list and nowhere else.
    */
   ArrayList statusKeys = new ArrayList();
   JComboBox autoCreateStatusCombo = null;
   JCheckBox autoCreateCheck = null;
   JCheckBox directFeedbackCheck = null;
   HashMap edgesBySrcBill = new HashMap();
   /**
    * Whether toggleMaximized last maximized the dialog. The normal* fields hold the bounds it
    * restores on the next toggle.
    */
   boolean maximized = false;
   JButton maximizeButton = null;
   int normalX = 0;
   int normalY = 0;
   int normalWidth = 0;
   int normalHeight = 0;
   /**
    * Field options per bill key, built once per dialog by getFieldOptions and returned as the same
    * map on later calls.
    */
   private HashMap fieldOptionCache = new HashMap();

   public EdgeSettingDialog() {
      this.buildLayout();
   }

   /**
    * Writes all staged edge changes in a fixed order: merge edges, delete removed edges, add Push
    * and Quote keys and edges, write configs, then feedbacks and auto-create settings. If any
    * config fails checkConfigUnmodified, the method returns at once, leaving the pending maps as
    * they are for a later attempt.
    */
   public static void saveEdges(ArrayList removedEdgeKeys, HashMap edges, boolean changed, GraphManager graph) {
      // Cleared so the flag reports only a migrate table created during this save.
      migrateTableCreated = false;
      BillMetaData metaData = BillUIHelp.getBillMetaData();

      // The caller's edges are added only when no edge with that key is staged, so an edge edited
      // in a dialog wins over the caller's copy.
      for (Map.Entry entry : (Set<Map.Entry>) edges.entrySet()) {
         if (!pendingEdges.containsKey(entry.getKey())) {
            pendingEdges.put(entry.getKey(), (BillMetaEdge) entry.getValue());
         }
      }

      boolean needSave = changed;
      Iterator removedIterator = removedEdgeKeys.iterator();
      HashMap configNames = new HashMap();

      // Each removed key that still exists in the metadata must have an unmodified config before
      // it is deleted. A stale config aborts the whole save before anything is written. needSave
      // becomes true even for keys not found.
      while (removedIterator.hasNext()) {
         String edgeKey = (String) removedIterator.next();
         if (metaData.MetaEdgeCollection.exists(edgeKey)) {
            BillMetaEdge removedEdge = metaData.MetaEdgeCollection.Item(edgeKey);
            String configName = metaData.getConfigNameByBillKey(removedEdge.SrcBillKey);
            if (!DesignerConfigUtil.checkConfigUnmodified(configName)) {
               return;
            }

            configNames.put(configName, configName);
            removeEdge(edgeKey, graph);
            removeBillMgts(removedEdge.SrcBillKey, removedEdge.TgtBillKey);
         }

         needSave = true;
      }

      boolean uiOptsChanged = false;

      // Every staged edge is written; only edges also present in the caller's map get the Push and
      // Quote keys in the tables' sUIOptKey strings.
      for (Map.Entry entry : (Set<Map.Entry>) pendingEdges.entrySet()) {
         BillMetaEdge pendingEdge = (BillMetaEdge) entry.getValue();
         pendingEdge.HasDefaultPushValue = false;
         if (edges.containsKey(entry.getKey())) {
            BillMetaLinkedTable srcLinkedTable = BillUIHelp.getMetaTable(pendingEdge.SrcBillKey);
            // For example, a source table with key "SO" and target bill "PO" gives the push key
            // "SO_PO_Push".
            String pushKey = srcLinkedTable.Key + "_" + pendingEdge.TgtBillKey + "_Push";
            String uiOptKey = srcLinkedTable.sUIOptKey;
            // sUIOptKey keeps option keys in a "|;Push;key;key;||" group. With an existing group,
            // the new key goes right after "|;Push;" unless it is already there. Otherwise a group
            // is appended, so "" becomes ";|;Push;SO_PO_Push;||", and a later edge to "DO" gives
            // "|;Push;SO_DO_Push;SO_PO_Push;||".
            if (StringUtil.instr(uiOptKey, "|;Push;", "")) {
               if (!StringUtil.instr(uiOptKey, pushKey, "")) {
                  uiOptKey = uiOptKey.replace("|;Push;", "|;Push;" + pushKey + ";");
               }
            } else {
               uiOptKey = uiOptKey + ";|;Push;" + pushKey + ";||";
            }

            // Appending to an empty string leaves a leading ';', which is stripped before the
            // table is saved.
            srcLinkedTable.sUIOptKey = trimLeadingSemicolons(uiOptKey);

            // A failed save is printed and the loop goes on with the other tables, so one bad
            // table does not stop the rest of the save.
            try {
               DesignerConfigUtil.saveLinkedTable(srcLinkedTable, false);
            } catch (Throwable e) {
               e.printStackTrace();
            }

            // A plain bill with a companion "<src>View" table gets the same Push group treatment
            // on a resolved clone of the view, keyed by the view's own key.
            if (srcLinkedTable.TableType == EBillTableType.ebttBill && BillUIHelp.getBillMetaData().MetaTables.exists(pendingEdge.SrcBillKey + "View")) {
               BillMetaLinkedTable viewTable = ((BillMetaTable) BillUIHelp.getBillMetaData().MetaTables.Item(pendingEdge.SrcBillKey + "View").deepClone()).reLinkedTableEx(BillDesignSetting.getResolverByBillKey(pendingEdge.SrcBillKey + "View"));
               String viewPushKey = viewTable.Key + "_" + pendingEdge.TgtBillKey + "_Push";
               String viewUIOptKey = viewTable.sUIOptKey;
               if (StringUtil.instr(viewUIOptKey, "|;Push;", "")) {
                  if (!StringUtil.instr(viewUIOptKey, viewPushKey, "")) {
                     viewUIOptKey = viewUIOptKey.replace("|;Push;", "|;Push;" + viewPushKey + ";");
                  }
               } else {
                  viewUIOptKey = viewUIOptKey + ";|;Push;" + viewPushKey + ";||";
               }

               viewTable.sUIOptKey = trimLeadingSemicolons(viewUIOptKey);

               try {
                  DesignerConfigUtil.saveLinkedTable(viewTable, false);
               } catch (Throwable e) {
                  e.printStackTrace();
               }
            }

            // The target bill gets the matching Quote key, "<src>_<tgt>_Quote", inserted into its
            // "|;Quote;" group by the same rule as the Push key.
            BillMetaLinkedTable tgtLinkedTable = ((BillMetaTable) BillUIHelp.getBillMetaData().MetaTables.Item(pendingEdge.TgtBillKey).deepClone()).reLinkedTableEx(BillDesignSetting.getResolverByBillKey(pendingEdge.TgtBillKey));
            String quoteKey = pendingEdge.SrcBillKey + "_" + pendingEdge.TgtBillKey + "_Quote";
            String tgtUIOptKey = tgtLinkedTable.sUIOptKey;
            if (StringUtil.instr(tgtUIOptKey, "|;Quote;", "")) {
               if (!StringUtil.instr(tgtUIOptKey, quoteKey, "")) {
                  tgtUIOptKey = tgtUIOptKey.replace("|;Quote;", "|;Quote;" + quoteKey + ";");
               }
            } else {
               tgtUIOptKey = tgtUIOptKey + ";|;Quote;" + quoteKey + ";||";
            }

            tgtLinkedTable.sUIOptKey = trimLeadingSemicolons(tgtUIOptKey);

            try {
               DesignerConfigUtil.saveLinkedTable(tgtLinkedTable, false);
            } catch (Throwable e) {
               e.printStackTrace();
            }

            // Signals that ensureUIOpts must create the option objects these keys refer to.
            uiOptsChanged = true;
         }

         // The edge goes into the live metadata and into the save copy of its source config, and
         // that config is marked for saving.
         metaData.addMetaEdge(pendingEdge);
         String configName = metaData.getConfigNameByBillKey(pendingEdge.SrcBillKey);
         DesignerConfigUtil.getMetaDataForSave(configName).addMetaEdge(pendingEdge);
         configNames.put(configName, configName);
         if (pendingEdge.hasFocusFld) {
            // register both bills in the migrate table so the focus field can be tracked per row
            String srcBillKey = pendingEdge.SrcBillKey;
            String tgtBillKey = pendingEdge.TgtBillKey;
            BillMetaData billMetaData = BillUIHelp.getBillMetaData();
            // May create and register the migrate table, which sets migrateTableCreated for the
            // save at the end of this branch.
            BillMetaLinkedTable migrateTable = ensureMigrateTable();
            BillMetaLinkedTable srcLinked = null;
            BillMetaLinkedTable tgtLinked = null;
            if (billMetaData.MetaTables.exists(srcBillKey)) {
               srcLinked = billMetaData.MetaTables.Item(srcBillKey).getLinkedTableEx(BillDesignSetting.getResolverByBillKey(srcBillKey));
            }

            if (billMetaData.MetaTables.exists(tgtBillKey)) {
               tgtLinked = billMetaData.MetaTables.Item(tgtBillKey).getLinkedTableEx(BillDesignSetting.getResolverByBillKey(tgtBillKey));
            }

            RefParameter srcPrimeIndex = new RefParameter();
            RefParameter srcFieldKeys = new RefParameter();
            // Each side gets its own prime table index and default field keys from
            // computeMigrateIndex, and addBillMgt replaces any existing entry for that bill and
            // index.
            computeMigrateIndex(srcLinked, srcPrimeIndex, srcFieldKeys);
            addBillMgt(migrateTable, srcBillKey, (Integer) srcPrimeIndex.refValue, (String) srcFieldKeys.refValue);
            RefParameter tgtFieldKeys = new RefParameter();
            RefParameter tgtPrimeIndex = new RefParameter();
            computeMigrateIndex(tgtLinked, tgtPrimeIndex, tgtFieldKeys);
            addBillMgt(migrateTable, tgtBillKey, (Integer) tgtPrimeIndex.refValue, (String) tgtFieldKeys.refValue);
            DesignerConfigUtil.saveLinkedTable(migrateTable, migrateTableCreated);
         } else {
            // An edge without a focus field has any migrate-table entries for its two bills
            // removed.
            removeBillMgts(pendingEdge.SrcBillKey, pendingEdge.TgtBillKey);
         }

         needSave = true;
      }

      // configNames travels in a RefParameter so ensureUIOpts can add the source and target config
      // names of every edge it touches.
      RefParameter configNamesRef = new RefParameter();
      configNamesRef.setValue(configNames);
      if (needSave) {
         if (uiOptsChanged) {
            ensureUIOpts(edges, configNamesRef);
         }

         HashMap configNameMap = (HashMap) configNamesRef.getValue();
         // The "" config is always saved, because it receives the map positions copied below and
         // the migrate table when ensureMigrateTable creates one.
         configNameMap.put("", "");
         DesignerConfigUtil.getMetaDataForSave("").MapConfigMidPos = metaData.MapConfigMidPos;
         DesignerConfigUtil.getMetaDataForSave("").MapConfigPos = metaData.MapConfigPos;

         // All collected configs are checked before any is written, so one modified config stops
         // every saveBillMeta call in the next loop.
         for (String configName : (Set<String>) configNameMap.keySet()) {
            if (!DesignerConfigUtil.checkConfigUnmodified(configName)) {
               return;
            }
         }

         for (String configName : (Set<String>) configNameMap.keySet()) {
            DesignerConfigUtil.saveBillMeta(configName, DesignerConfigUtil.getMetaDataForSave(configName));
         }
      }

      // Each staged collection replaces the target table's feedbacks: the old collection is
      // cleared first, then the staged one is assigned and the table is saved.
      for (Map.Entry entry : (Set<Map.Entry>) pendingFeedbacks.entrySet()) {
         BillMetaLinkedTable table = BillUIHelp.getMetaTable((String) entry.getKey());
         if (table.MetaFeedbacks != null) {
            table.MetaFeedbacks.Clear();
         }

         table.MetaFeedbacks = (BillMetaFeedbackCollection) entry.getValue();

         try {
            DesignerConfigUtil.saveLinkedTable(table, false);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

      // Each staged auto-create string is set on a resolved clone of the source table, which is
      // then saved.
      for (Map.Entry entry : (Set<Map.Entry>) pendingAutoCreate.entrySet()) {
         BillMetaLinkedTable table = ((BillMetaTable) metaData.MetaTables.Item((String) entry.getKey()).deepClone()).reLinkedTableEx(BillDesignSetting.getResolverByBillKey((String) entry.getKey()));
         table.setAutoCreateBillByMap((String) entry.getValue());

         try {
            DesignerConfigUtil.saveLinkedTable(table, false);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

      // Reached only when no config check failed, so the staged state is discarded only after a
      // completed save.
      pendingEdges.clear();
      pendingFeedbacks.clear();
      pendingAutoCreate.clear();
   }

   /**
    * Loads both bills' tables before buildLayout, because createBasicPanel and the grids read
    * srcTable and tgtTable. Empty feedback collections are put in place so later Count, Item and
    * iterator calls have a collection to work on. loadFieldRows runs last, when both grids exist.
    */
   public EdgeSettingDialog(BillMetaEdge edge, boolean editable) {
      SkinManagerFacade.init();
      this.setTitle("下推属性");
      this.setResizable(false);
      this.setModal(true);
      this.editable = editable;
      this.edge = edge;
      BillMetaTableCollection tables = BillUIHelp.getBillMetaData().MetaTables;
      this.srcTable = ((BillMetaTable) tables.Item(this.edge.SrcBillKey).deepClone()).reLinkedTableEx(BillDesignSetting.getResolverByBillKey(this.edge.SrcBillKey));
      if (this.srcTable.MetaFeedbacks == null) {
         this.srcTable.MetaFeedbacks = new BillMetaFeedbackCollection();
      }

      this.tgtTable = ((BillMetaTable) tables.Item(this.edge.TgtBillKey).deepClone()).reLinkedTableEx(BillDesignSetting.getResolverByBillKey(this.edge.TgtBillKey));
      if (this.tgtTable.MetaFeedbacks == null) {
         this.tgtTable.MetaFeedbacks = new BillMetaFeedbackCollection();
      }

      this.buildLayout();
      this.loadFieldRows();
   }

   @Override
   public final void setVisible(boolean visible) {
      // Centres the dialog on the screen at its current size every time it is shown. A 736x547
      // dialog on a 1920x1080 screen gets x = 960 - 368 = 592 and y = 540 - 273 = 267.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      int width = this.getWidth();
      int height = this.getHeight();
      this.setBounds(screenSize.width / 2 - width / 2, screenSize.height / 2 - height / 2, width, height);
      super.setVisible(visible);
   }

   /**
    * Walks the edge's source keys, target keys and changeable flags in step and stops at the
    * shortest list. Each pass fills the current empty row and then appends the next one. With two
    * pairs, rows 1 and 2 are filled, row 3 is appended and then removed after the loop. With no
    * pairs, the initial empty row 1 is removed.
    */
   private void loadFieldRows() {
      Iterator srcKeys = this.edge.getSrcFieldKeys().iterator();
      Iterator tgtKeys = this.edge.getTgtFieldKeys().iterator();
      ArrayList changeableFlags = new ArrayList();
      this.edge.getFieldCanBeChange(changeableFlags);
      Iterator changeables = changeableFlags.iterator();
      int row = 1;

      while (srcKeys.hasNext() && tgtKeys.hasNext() && changeables.hasNext()) {
         String srcKey = (String) srcKeys.next();
         String tgtKey = (String) tgtKeys.next();
         boolean changeable = (Boolean) changeables.next();
         if (row == 1 && srcKey.length() > 0 && tgtKey.length() > 0) {
            String focusPair = srcKey + " " + tgtKey;
         }

         this.fieldGrid.setCellValue(row, 0, row);
         // A key that is not a source field is a formula. It is added as an item of the source
         // column so the search combo can show it as the cell value.
         if (!this.srcTable.MetaFields.exists(srcKey)) {
            // a formula instead of a field: offer it as an item of the source column
            AutoSearchComboBoxType columnType = (AutoSearchComboBoxType) this.fieldGrid.getModel().getColumnType(1);
            columnType.addItem(srcKey, srcKey, srcKey);
         }

         // Column 2 is the formula button whose click reaches buttonClicked; "..." is its caption.
         this.fieldGrid.setCellValue(row, 2, "...");
         this.fieldGrid.setCellValue(row, 1, srcKey);
         this.fieldGrid.setCellValue(row, 3, tgtKey);
         this.fieldGrid.setCellValue(row, 4, changeable);
         this.fieldGrid.insertRow(-1, true);
         ++row;
      }

      this.fieldGrid.removeRow(row);
      // The feedback rows come from the staged collection for this target when one exists, so
      // reopening the dialog shows unsaved edits.
      BillMetaFeedbackCollection feedbacks;
      if (pendingFeedbacks.containsKey(this.tgtTable.Key)) {
         feedbacks = (BillMetaFeedbackCollection) pendingFeedbacks.get(this.tgtTable.Key);
      } else {
         feedbacks = this.tgtTable.MetaFeedbacks;
      }

      int feedbackRow = 1;
      Iterator feedbackIterator = feedbacks.iterator();

      while (feedbackIterator.hasNext()) {
         BillMetaFeedback feedback = (BillMetaFeedback) feedbackIterator.next();
         // The feedback grid starts with only its header row, so each row is inserted before its
         // cells are filled, unlike the mapping grid above.
         this.feedbackGrid.insertRow(-1, true);
         this.feedbackGrid.setCellValue(feedbackRow, 0, feedbackRow);
         this.feedbackGrid.setCellValue(feedbackRow, 1, feedback.MgtFieldKey);
         this.feedbackGrid.setCellValue(feedbackRow, 2, feedback.BillKey);
         this.feedbackGrid.setCellValue(feedbackRow, 3, feedback.BillFieldKey);
         this.feedbackGrid.setCellValue(feedbackRow, 4, EBillFeedbackMode.toString(feedback.FeedbackMode.get()));
         this.feedbackGrid.setCellValue(feedbackRow, 5, feedback.FeedbackCondition);
         this.feedbackGrid.setCellValue(feedbackRow, 6, "...");
         ++feedbackRow;
      }

   }

   private void buildLayout() {
      // The outer layout stacks the basic panel, the mapping panel (the only row that grows), the
      // feedback panel and the button bar, with 5px side margins.
      this.setLayout(new FormLayout("fill:5px:none,fill:720px:grow,fill:5px:none", "fill:150px:none,fill:2px:none,fill:180px:grow,fill:2px:none,fill:180px:none,fill:1px:none,fill:30px:none"));
      this.add(this.createBasicPanel(), new CellConstraints(2, 1, 1, 1));
      JPanel fieldPanel = new JPanel();
      TitledBorder fieldBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "下推字段的关系");
      FormLayout fieldLayout = new FormLayout("fill:490px:grow,fill:80px:none,fill:10px:none", "fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:65px:grow");
      fieldPanel.setBorder(fieldBorder);
      fieldPanel.setLayout(fieldLayout);
      // The grid must exist before its host component is placed; it spans all eight layout rows of
      // the panel's first column.
      this.initFieldGrid();
      fieldPanel.add(this.fieldGrid.toHostComponent(), new CellConstraints(1, 1, 1, 8));
      JButton addFieldButton = new JButton("新增");
      addFieldButton.setEnabled(this.editable);
      fieldPanel.add(addFieldButton, new CellConstraints(2, 1, 1, 1));
      addFieldButton.addActionListener(new ButtonActionListener2(this));
      JButton removeFieldButton = new JButton("删除");
      removeFieldButton.setEnabled(this.editable);
      removeFieldButton.addActionListener(new DialogInitListener(this));
      fieldPanel.add(removeFieldButton, new CellConstraints(2, 3, 1, 1));
      JButton moveDownButton = new JButton("下移");
      moveDownButton.setEnabled(this.editable);
      moveDownButton.addActionListener(new SelectedRowActionListener(this));
      fieldPanel.add(moveDownButton, new CellConstraints(2, 7, 1, 1));
      JButton moveUpButton = new JButton("上移");
      moveUpButton.setEnabled(this.editable);
      moveUpButton.addActionListener(new RowSelectListener(this));
      fieldPanel.add(moveUpButton, new CellConstraints(2, 5, 1, 1));
      this.add(fieldPanel, new CellConstraints(2, 3, 1, 1));
      JPanel feedbackPanel = new JPanel();
      TitledBorder feedbackBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "目标单据的反填");
      FormLayout feedbackLayout = new FormLayout("fill:490:grow,fill:80px:none,fill:10px:none", "fill:20px:none,fill:2px:none,fill:20px:none,fill:70px:none,fill:20px:none,fill:20px:none");
      feedbackPanel.setBorder(feedbackBorder);
      feedbackPanel.setLayout(feedbackLayout);
      this.initFeedbackGrid();
      feedbackPanel.add(this.feedbackGrid.toHostComponent(), new CellConstraints(1, 1, 1, 6));
      JButton addFeedbackButton = new JButton("新增");
      addFeedbackButton.setEnabled(this.editable);
      addFeedbackButton.addActionListener(new DialogRefreshListener2(this));
      feedbackPanel.add(addFeedbackButton, new CellConstraints(2, 1, 1, 1));
      JButton removeFeedbackButton = new JButton("删除");
      removeFeedbackButton.setEnabled(this.editable);
      removeFeedbackButton.addActionListener(new DialogApplyListener(this));
      feedbackPanel.add(removeFeedbackButton, new CellConstraints(2, 3, 1, 1));
      this.directFeedbackCheck = new JCheckBox("直接反填");
      this.directFeedbackCheck.setEnabled(this.editable);
      feedbackPanel.add(this.directFeedbackCheck, new CellConstraints(2, 5, 1, 1));
      JLabel databaseLabel = new JLabel("    数据库");
      databaseLabel.setEnabled(this.editable);
      feedbackPanel.add(databaseLabel, new CellConstraints(2, 6, 1, 1));
      // The direct-feedback checkbox starts from the staged collection's FeedBackDataBase flag
      // when one exists, otherwise from the target table's.
      BillMetaFeedbackCollection feedbacks;
      if (pendingFeedbacks.containsKey(this.tgtTable.Key)) {
         feedbacks = (BillMetaFeedbackCollection) pendingFeedbacks.get(this.tgtTable.Key);
      } else {
         feedbacks = this.tgtTable.MetaFeedbacks;
      }

      this.directFeedbackCheck.setSelected(feedbacks.FeedBackDataBase);
      this.add(feedbackPanel, new CellConstraints(2, 5, 1, 1));
      // When the source is a report, the feedback buttons, checkbox, label and condition field are
      // turned off whatever editable says. feedbackConditionField exists by now because
      // createBasicPanel ran first.
      if (this.srcTable.TableType == EBillTableType.ebttReport) {
         this.directFeedbackCheck.setEnabled(false);
         addFeedbackButton.setEnabled(false);
         removeFeedbackButton.setEnabled(false);
         databaseLabel.setEnabled(false);
         this.feedbackConditionField.setEnabled(false);
      }

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FormLayout("fill:10:none,fill:418px:grow,fill:pref:none,fill:6px:none,fill:pref:none,fill:20px:none", "fill:25px:none,fill:4px:none"));
      JButton okButton = new JButton("确定");
      okButton.addActionListener(new ConfirmListener4(this));
      buttonPanel.add(okButton, new CellConstraints(3, 1, 1, 1));
      JButton cancelButton = new JButton("取消");
      cancelButton.addActionListener(new CancelListener8(this));
      buttonPanel.add(cancelButton, new CellConstraints(5, 1, 1, 1));
      this.add(buttonPanel, new CellConstraints(2, 7, 1, 1));
      // The dialog is disposed on close, and the resizability set here replaces the false set in
      // the constructor, since buildLayout runs after it.
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      this.setResizable(true);
      this.addComponentListener(new BoundsTrackingListener2(this));
      // pack runs after setSize and sizes the window to the preferred sizes of the FormLayouts, so
      // the final size comes from the column and row specs.
      this.setSize(736, 547);
      this.pack();
      this.repaint();
   }

   /**
    * Reports whether a field's DB location agrees with the location already recorded for its side,
    * where 0 is source and 1 is target. Blank keys, unknown fields, location 0 and tables for
    * which IsSingleTable is true are not checked and return true. The first checked field records
    * its location: source fields at 2, then 2 again, pass, while a later one at 3 returns false.
    */
   static boolean checkDbLocation(BillMetaLinkedTable table, String fieldKey, Map locations, int side) {
      boolean consistent = true;
      BillMetaField field;
      if (!StringUtil.isBlankOrNull(fieldKey) && (field = table.MetaFields.Item(fieldKey)) != null && field.getDBLocation() != 0
            && !table.IsSingleTable(field.getDBLocation())) {
         if (!locations.containsKey(side)) {
            locations.put(side, field.getDBLocation());
            consistent = true;
         } else if (((Integer) locations.get(Integer.valueOf(side))).intValue() != field.getDBLocation()) {
            consistent = false;
         }
      }

      return consistent;
   }

   /**
    * Builds the grid of label and control pairs for the edge's basic properties. Each formula
    * field has a "..." button with a FormulaEditListener; the condition fields pass true and the
    * push-value fields pass false. The panel is wrapped so the maximize button can sit in a strip
    * above it.
    */
   private JPanel createBasicPanel() {
      JPanel panel = new JPanel();
      FormLayout layout = new FormLayout("fill:80px:none,fill:5px:none,fill:50px:none,fill:120px:grow,fill:30px:none,fill:10px:none,fill:70px:none,fill:5px:none,fill:170px:grow,fill:30px:none",
            "fill:0px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:pref:none");
      TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "基本属性");
      panel.setLayout(layout);
      panel.setBorder(border);
      panel.add(new JLabel("是否可用:"), new CellConstraints(1, 2, 1, 1));
      String[] enableOptions = {"可以使用", "不能使用"};
      this.enableCombo = new JComboBox<>(enableOptions);
      // Index 0 stands for an enabled edge. applyEdgeSettings maps index 0 back to Enable = true,
      // so the option order must stay as declared.
      if (this.edge.Enable) {
         this.enableCombo.setSelectedIndex(0);
      } else {
         this.enableCombo.setSelectedIndex(1);
      }

      this.enableCombo.setEnabled(this.editable);
      panel.add(this.enableCombo, new CellConstraints(2, 2, 4, 1));
      panel.add(new JLabel("下推符号:"), new CellConstraints(7, 2, 1, 1));
      String[] pushTypeOptions = {"同号下推", "异号下推"};
      this.pushTypeCombo = new JComboBox<>(pushTypeOptions);
      // Always disabled: it only shows IsAssimilation, which applyEdgeSettings writes back from
      // the same index (0 is true).
      this.pushTypeCombo.setEnabled(false);
      panel.add(this.pushTypeCombo, new CellConstraints(9, 2, 2, 1));
      if (this.edge.IsAssimilation) {
         this.pushTypeCombo.setSelectedIndex(0);
      } else {
         this.pushTypeCombo.setSelectedIndex(1);
      }

      panel.add(new JLabel("最小下推值:"), new CellConstraints(1, 4, 1, 1));
      this.minPushFormulaField = new JTextField();
      panel.add(this.minPushFormulaField, new CellConstraints(2, 4, 3, 1));
      this.minPushFormulaField.setText(this.edge.getMinPushFormula());
      // An empty selection at offset 0 puts the caret at the start, so a long formula shows its
      // beginning.
      this.minPushFormulaField.select(0, 0);
      this.minPushFormulaField.setEditable(this.editable);
      JButton minFormulaButton = new JButton("...");
      minFormulaButton.setEnabled(this.editable);
      minFormulaButton.addActionListener(new FormulaEditListener(this, this.minPushFormulaField, false));
      panel.add(minFormulaButton, new CellConstraints(5, 4, 1, 1));
      panel.add(new JLabel("最大下推值:"), new CellConstraints(7, 4, 1, 1));
      this.maxPushFormulaField = new JTextField();
      this.maxPushFormulaField.setEditable(this.editable);
      panel.add(this.maxPushFormulaField, new CellConstraints(9, 4, 1, 1));
      this.maxPushFormulaField.setText(this.edge.getMaxPushFormula());
      this.maxPushFormulaField.select(0, 0);
      JButton maxFormulaButton = new JButton("...");
      maxFormulaButton.setEnabled(this.editable);
      maxFormulaButton.addActionListener(new FormulaEditListener(this, this.maxPushFormulaField, false));
      panel.add(maxFormulaButton, new CellConstraints(10, 4, 1, 1));
      panel.add(new JLabel("超量下推:"), new CellConstraints(1, 6, 1, 1));
      this.overPushFormulaField = new JTextField();
      this.overPushFormulaField.setText(this.edge.CanBeOverFormula);
      this.overPushFormulaField.select(0, 0);
      this.overPushFormulaField.setEditable(this.editable);
      panel.add(this.overPushFormulaField, new CellConstraints(2, 6, 3, 1));
      JButton overFormulaButton = new JButton("...");
      overFormulaButton.setEnabled(this.editable);
      overFormulaButton.addActionListener(new FormulaEditListener(this, this.overPushFormulaField, false));
      panel.add(overFormulaButton, new CellConstraints(5, 6, 1, 1));
      panel.add(new JLabel("下推条件:"), new CellConstraints(7, 6, 1, 1));
      this.mapConditionField = new JTextField();
      this.mapConditionField.setText(this.edge.MapCondition);
      this.mapConditionField.select(0, 0);
      this.mapConditionField.setEditable(this.editable);
      panel.add(this.mapConditionField, new CellConstraints(9, 6, 1, 1));
      JButton mapConditionButton = new JButton("...");
      mapConditionButton.setEnabled(this.editable);
      mapConditionButton.addActionListener(new FormulaEditListener(this, this.mapConditionField, true));
      panel.add(mapConditionButton, new CellConstraints(10, 6, 1, 1));
      this.autoCreateCheck = new JCheckBox("自动生成目标单据:");
      this.autoCreateCheck.setEnabled(this.editable);
      panel.add(this.autoCreateCheck, new CellConstraints(1, 8, 3, 1));
      this.autoCreateCheck.addActionListener(new AutoCreateCheckListener(this));
      this.autoCreateStatusCombo = new JComboBox<>();
      // Must run before the auto-create string is parsed, because status keys are matched against
      // the statusKeys list it fills.
      this.fillStatusCombo();
      panel.add(this.autoCreateStatusCombo, new CellConstraints(4, 8, 2, 1));
      String autoCreateSetting;
      // A setting staged by an earlier dialog on the same source bill is used instead of the
      // table's stored value.
      if (pendingAutoCreate.containsKey(this.srcTable.Key)) {
         autoCreateSetting = (String) pendingAutoCreate.get(this.srcTable.Key);
      } else {
         autoCreateSetting = this.srcTable.getAutoCreateBillByMap();
      }

      this.autoCreateCheck.setSelected(false);
      this.autoCreateStatusCombo.setEnabled(false);
      if (!StringUtil.isBlankOrNull(autoCreateSetting)) {
         // entries look like "edgeKey:statusKey"; entries of other edges are kept aside
         String[] entries = StringUtil.split(autoCreateSetting, ";");
         for (int index = 0; index < entries.length; index++) {
            String[] parts = StringUtil.split(entries[index], ":");
            if (parts.length > 1) {
               if (this.edge.Key.equalsIgnoreCase(parts[0])) {
                  this.autoCreateCheck.setSelected(true);
                  this.autoCreateStatusCombo.setEnabled(true);
                  // When no status key matches, the combo keeps its current selection; JComboBox
                  // selects the first item added to an empty combo.
                  for (int statusIndex = 0; statusIndex < this.statusKeys.size(); statusIndex++) {
                     if (((String) this.statusKeys.get(statusIndex)).equalsIgnoreCase(parts[1])) {
                        this.autoCreateStatusCombo.setSelectedIndex(statusIndex);
                     }
                  }
               } else {
                  this.otherAutoCreateKeys = this.otherAutoCreateKeys + (this.otherAutoCreateKeys.trim().length() == 0 ? "" : ";") + entries[index];
               }
            } else {
               this.otherAutoCreateKeys = this.otherAutoCreateKeys + (this.otherAutoCreateKeys.trim().length() == 0 ? "" : ";") + entries[index];
            }
         }
      }

      panel.add(new JLabel("反填条件:"), new CellConstraints(7, 8, 1, 1));
      this.feedbackConditionField = new JTextField();
      this.feedbackConditionField.setEditable(this.editable);
      // The condition field starts from the target table's first stored feedback, not from a
      // staged collection; without feedbacks it gets "=Status>=-1". addFeedbackRow copies this
      // text into each new feedback row.
      if (this.tgtTable.MetaFeedbacks.Count() > 0) {
         this.feedbackConditionField.setText(this.tgtTable.MetaFeedbacks.Item(0).FeedbackCondition);
      } else {
         this.feedbackConditionField.setText("=Status>=-1");
      }

      this.feedbackConditionField.select(0, 0);
      panel.add(this.feedbackConditionField, new CellConstraints(9, 8, 1, 1));
      JButton feedbackConditionButton = new JButton("...");
      feedbackConditionButton.setEnabled(this.editable);
      feedbackConditionButton.addActionListener(new FormulaEditListener(this, this.feedbackConditionField, true));
      panel.add(feedbackConditionButton, new CellConstraints(10, 8, 1, 1));
      this.maximizeButton = new JButton("最大化");
      // This first add is undone by the add to maximizePanel below, because a Swing component has
      // one parent and adding it elsewhere moves it.
      panel.add(this.maximizeButton, new CellConstraints(6, 2, 1, 1));
      this.maximizeButton.addActionListener(new MaximizeListener(this));
      JPanel wrapperPanel = new JPanel();
      // Row 1 of the wrapper holds the maximize strip and row 2 the property panel.
      wrapperPanel.setLayout(new FormLayout("fill:pref:grow", "fill:pref:none,fill:pref:grow"));
      wrapperPanel.add(panel, new CellConstraints(1, 2, 1, 1));
      JPanel maximizePanel = new JPanel();
      maximizePanel.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none", "fill:pref:none"));
      maximizePanel.add(this.maximizeButton, new CellConstraints(2, 1, 1, 1));
      wrapperPanel.add(maximizePanel, new CellConstraints(1, 1, 1, 1));
      return wrapperPanel;
   }

   /**
    * Returns the screen insets of the default graphics configuration, such as a taskbar. Any
    * exception, for example the HeadlessException that new Frame() throws in a headless JVM, gives
    * zero insets.
    */
   static Insets getScreenInsets() {
      Insets screenInsets = new Insets(0, 0, 0, 0);
      try {
         screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(new Frame().getGraphicsConfiguration());
      } catch (Exception e) {
         screenInsets = new Insets(0, 0, 0, 0);
      }

      return screenInsets;
   }

   /**
    * Collects every status the source workflow names, both item statuses and result target
    * statuses. It then walks the bill's status collection and adds only those statuses, keeping
    * statusKeys and the combo in the same order. With no workflow the combo stays empty, and
    * validateSettings then rejects a checked auto-create box.
    */
   private void fillStatusCombo() {
      BillMetaWorkFlow workFlow = this.srcTable.MetaWorkFlow;
      LinkedHashMap workFlowStatuses = new LinkedHashMap();
      if (workFlow != null) {
         for (int index = 0; index < workFlow.Count(); index++) {
            BillMetaWorkFlowItem item = workFlow.Item(index);
            if (!workFlowStatuses.containsKey(item.StatusKey)) {
               workFlowStatuses.put(item.StatusKey, item.StatusKey);
            }

            for (int resultIndex = 0; resultIndex < item.Count(); resultIndex++) {
               BillMetaWFResult result = item.Item(resultIndex);
               if (!workFlowStatuses.containsKey(result.NextStatusKey)) {
                  workFlowStatuses.put(result.NextStatusKey, result.NextStatusKey);
               }
            }
         }
      }

      BillMetaData metaData = BillUIHelp.getBillMetaData().getMetaDataByBillKey(this.srcTable.Key);
      for (BillMetaStatus status : metaData.getStatusCollection().values()) {
         if (workFlowStatuses.containsKey(status.Key)) {
            this.statusKeys.add(status.Key);
            this.autoCreateStatusCombo.addItem(status.Caption);
         }
      }
   }

   private void initFieldGrid() {
      // The dialog passes itself to the grid. The indexes 0 and 1 given to the two grids are the
      // values that buttonClicked and refreshRowNumbers branch on.
      ControlGrid2 grid = new NAControlGrid2(null, null, this, null);
      grid.gridIndex = 0;
      grid.getGrid().setEnabled(this.editable);
      BillFormTableModel2 model = grid.getGrid().getModel();
      // The header row is inserted before the columns, and the column specs below define the five
      // columns described at fieldGrid.
      model.insertRow(-1, true);
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
      BillFormColInfo searchComboInfo = new BillFormColInfo("", "", EControlType.etSEARCHCOMBO, null, null);
      model.insertColumn(-1, searchComboInfo);
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));
      model.insertColumn(-1, searchComboInfo);
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etCHECKBOX, null, null));
      this.fieldGrid = grid.getGrid();

      // Header cells without a type get the empty label type and are disabled so they cannot be
      // edited.
      for (int col = 0; col < 5; ++col) {
         IUnitType cellType = this.fieldGrid.getCellInternalType(0, col);
         if (cellType == null) {
            this.fieldGrid.setCellType(0, col, model.getEmptyLabelType());
         }

         this.fieldGrid.setCellEnabled(0, col, false);
      }

      // One fixed row keeps the header in place; with no fixed column, the number column scrolls
      // with the data.
      model.setFixedRowCount(1);
      model.setFixedColumnCount(0);
      this.fieldGrid.setFixedRowHeadEnabled(false);
      this.fieldGrid.setColumnWidth(0, 30, false);
      this.fieldGrid.setColumnWidth(1, 240, false);
      this.fieldGrid.setColumnWidth(2, 30, false);
      this.fieldGrid.setColumnWidth(3, 240, false);
      this.fieldGrid.setColumnWidth(4, 40, false);
      this.fieldGrid.setCellValue(0, 1, "源表单字段");
      this.fieldGrid.setCellValue(0, 2, "公式");
      this.fieldGrid.setCellValue(0, 3, "目标单据字段");
      this.fieldGrid.setCellValue(0, 4, "可修改");
      this.fieldGrid.setSelectMode(1);
      this.fieldGrid.setEnableEnterTraversal(false);
      // The first data row, numbered 1. loadFieldRows fills it, or removes it when the edge has no
      // field pairs.
      int firstRow = model.insertRow(-1, true);
      this.fieldGrid.setCellValue(firstRow, 0, firstRow);
      AutoSearchComboBoxType srcColumnType = (AutoSearchComboBoxType) this.fieldGrid.getModel().getColumnType(1);
      // The column is editable so a formula can be typed in place of a field key. Each item's
      // search text is "key,caption", so typing either part finds it.
      srcColumnType.setEditable(true);
      HashMap srcOptions = this.getFieldOptions(this.srcTable.Key);
      // The item list is cleared before it is refilled from getFieldOptions, whose last entry is
      // the blank key.
      srcColumnType.items.clear();

      for (Map.Entry entry : (Set<Map.Entry>) srcOptions.entrySet()) {
         srcColumnType.addItem((String) entry.getKey(), (String) entry.getValue(), (String) entry.getKey() + "," + (String) entry.getValue());
      }

      AutoSearchComboBoxType tgtColumnType = (AutoSearchComboBoxType) this.fieldGrid.getModel().getColumnType(3);
      tgtColumnType.setEditable(true);
      tgtColumnType.items.clear();
      HashMap tgtOptions = this.getFieldOptions(this.tgtTable.Key);

      for (Map.Entry entry : (Set<Map.Entry>) tgtOptions.entrySet()) {
         tgtColumnType.addItem((String) entry.getKey(), (String) entry.getValue(), (String) entry.getKey() + "," + (String) entry.getValue());
      }

   }

   private void initFeedbackGrid() {
      // Index 1 routes this grid's button clicks and renumbering to the feedback branches. The
      // seven columns are laid out as described at feedbackGrid.
      ControlGrid2 grid = new NAControlGrid2(null, null, this, null);
      grid.gridIndex = 1;
      grid.getGrid().setEnabled(this.editable);
      BillFormTableModel2 model = grid.getGrid().getModel();
      model.insertRow(-1, true);
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
      BillFormColInfo searchComboInfo = new BillFormColInfo("", "", EControlType.etSEARCHCOMBO, null, null);
      BillFormColInfo comboInfo = new BillFormColInfo("", "", EControlType.etCOMBOBOX, null, null);
      model.insertColumn(-1, searchComboInfo);
      model.insertColumn(-1, comboInfo);
      model.insertColumn(-1, searchComboInfo);
      model.insertColumn(-1, comboInfo);
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null));
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));
      this.feedbackGrid = grid.getGrid();

      for (int col = 0; col < 7; ++col) {
         IUnitType cellType = this.feedbackGrid.getCellInternalType(0, col);
         if (cellType == null) {
            this.feedbackGrid.setCellType(0, col, model.getEmptyLabelType());
         }

         this.feedbackGrid.setCellEnabled(0, col, false);
      }

      model.setFixedRowCount(1);
      model.setFixedColumnCount(0);
      this.feedbackGrid.setColumnWidth(0, 30, false);
      this.feedbackGrid.setColumnWidth(1, 125, false);
      this.feedbackGrid.setColumnWidth(2, 120, false);
      this.feedbackGrid.setColumnWidth(3, 125, false);
      this.feedbackGrid.setColumnWidth(4, 70, false);
      this.feedbackGrid.setColumnWidth(5, 100, false);
      this.feedbackGrid.setColumnWidth(6, 40, false);
      this.feedbackGrid.setCellValue(0, 0, "序号");
      this.feedbackGrid.setCellValue(0, 1, "需要反填的字段");
      this.feedbackGrid.setCellValue(0, 2, "接受反填的单据");
      this.feedbackGrid.setCellValue(0, 3, "接受反填的字段");
      this.feedbackGrid.setCellValue(0, 4, "反填方式");
      this.feedbackGrid.setCellValue(0, 5, "反填条件");
      this.feedbackGrid.setSelectMode(1);
      this.feedbackGrid.setFixedRowHeadEnabled(false);
      this.feedbackGrid.setEnableEnterTraversal(false);
      // Only the target bill's fields are offered as the field needing feedback.
      AutoSearchComboBoxType fieldColumnType = (AutoSearchComboBoxType) this.feedbackGrid.getModel().getColumnType(1);
      fieldColumnType.setEditable(true);
      HashMap tgtOptions = this.getFieldOptions(this.tgtTable.Key);

      for (Map.Entry entry : (Set<Map.Entry>) tgtOptions.entrySet()) {
         fieldColumnType.addItem((String) entry.getKey(), (String) entry.getValue(), (String) entry.getKey() + "," + (String) entry.getValue());
      }

      this.feedbackBillCombo = (UnitComboBox) this.feedbackGrid.getModel().getColumnType(2);
      ArrayList sourceBills = new ArrayList();
      // The receiving-bill column lists every bill with an edge path into the target, found by
      // walking collectEdges upstream through collectSourceBills.
      this.collectSourceBills(this.tgtTable, collectEdges(), sourceBills);

      for (int index = 0; index < sourceBills.size(); ++index) {
         String billKey = (String) sourceBills.get(index);
         BillMetaLinkedTable linkedTable = BillUIHelp.getBillMetaData().MetaTables.Item(billKey).getLinkedTableEx(BillDesignSetting.getResolverByBillKey(billKey));
         // The item caption is "Caption(Key)" when the table has a caption, so caption "Order"
         // with key "SO" shows "Order(SO)"; otherwise the caption is the key alone.
         String caption = linkedTable.Caption != null && linkedTable.Caption.length() != 0 ? linkedTable.Caption + "(" + linkedTable.Key + ")" : linkedTable.Key;
         this.feedbackBillCombo.addItem(billKey, caption);
      }

      this.feedbackGrid.getModel().addDataListener(new CellDataListener(this));
      UnitComboBox modeColumnType = (UnitComboBox) this.feedbackGrid.getModel().getColumnType(4);
      // The item keys are EBillFeedbackMode strings. loadFieldRows writes the same toString form
      // into this column and applyFeedbackSettings parses it back with EBillFeedbackMode.parse, so
      // the forms must match.
      modeColumnType.addItem(EBillFeedbackMode.toString(1), "直接反写");
      modeColumnType.addItem(EBillFeedbackMode.toString(3), "将变化加到原值");
   }

   /**
    * Rewrites column 0 of every data row with its row index, so numbering stays continuous after
    * rows are inserted, removed or moved. Index 0 selects the mapping grid, any other value the
    * feedback grid, and a grid that is not yet built is skipped.
    */
   final void refreshRowNumbers(int gridIndex) {
      BillFormGrid2 grid;
      if (gridIndex == 0) {
         grid = this.fieldGrid;
      } else {
         grid = this.feedbackGrid;
      }

      if (grid == null) {
         return;
      }

      for (int row = 1; row < grid.getRowCount(); ++row) {
         grid.setCellValue(row, 0, row);
      }

      grid.updateUI();
   }

   /**
    * Builds a key-to-caption map of a bill's selectable fields and caches it per bill key. Callers
    * receive the cached map itself, so they only read from it.
    */
   final HashMap getFieldOptions(String billKey) {
      if (this.fieldOptionCache.containsKey(billKey)) {
         return (HashMap) this.fieldOptionCache.get(billKey);
      }

      BillMetaLinkedTable table = ((BillMetaTable) BillUIHelp.getBillMetaData().MetaTables.Item(billKey).deepClone()).reLinkedTableEx(BillDesignSetting.getResolverByBillKey(billKey));
      BillMetaFieldCollection fields = table.MetaFields;
      LinkedHashMap options = new LinkedHashMap();

      // group the options by table location, skipping label-only fields
      for (int location = 0; location <= table.GetTableCount(); ++location) {
         for (int index = 0; index < fields.Count(); ++index) {
            BillMetaField field = fields.Item(index);
            if (location == field.getDBLocation() && field.ControlType != EControlType.etLABEL && (field.ControlType != EControlType.etGRID || field.getMetaUIGridCell().CellType != EGridColType.eGCT_LABEL)) {
               options.put(field.Key, "(表" + field.getDBLocation() + ")" + (field.Caption == null ? "" : field.Caption) + "[" + field.Key + "]");
            }
         }
      }

      // The blank key comes last and lets a cell be set back to no field; validateSettings treats
      // a blank row 1 as "no focus field".
      options.put("", "空");
      this.fieldOptionCache.put(billKey, options);
      return options;
   }

   /**
    * This and the other BillFormUnitListener callbacks below do nothing or return null, so grid
    * events other than button clicks have no effect on the dialog.
    */
   @Override
   public final void activeRowChange(int grid, int oldRow, int newRow) {
   }

   @Override
   public final Integer[] blurQuery(int grid, int row, int col, IBlurQuery query, String text) {
      return null;
   }

   @Override
   public final Integer[] blurQuery(String key, IBlurQuery query, String text) {
      return null;
   }

   @Override
   public final void buttonClicked(String key) {
   }

   @Override
   public final void cellDblClick(int grid, int row, int col) {
   }

   @Override
   public final void checkBoxClicked(int grid, int row, int col, boolean checked, boolean byUser) {
   }

   @Override
   public final void cltDblClick(String key) {
   }

   @Override
   public final void cltRClick(String key) {
   }

   @Override
   public final void dicBrowseButtonClick(int grid, int row, int col, RefParameter parameter) {
   }

   @Override
   public final void dicBrowseButtonClick(String key, RefParameter parameter) {
   }

   @Override
   public final void editButtonClick(int grid, int row, int col) {
   }

   @Override
   public final void editButtonClick(String key) {
   }

   @Override
   public final void editPicButtonClick(int grid, int row, int col) {
   }

   @Override
   public final void editPicButtonClick(String key) {
   }

   @Override
   public final void fireGridColumnResized(int grid, int col, int width) {
   }

   @Override
   public final void fireGridResize(int grid, int width, int height) {
   }

   @Override
   public final void fireGridRowResized(int grid, int row, int height) {
   }

   @Override
   public final void fireNeedOwnerData(String key, Object value, RefParameter parameter) {
   }

   @Override
   public final void fireNeedOwnerData(int grid, int row, int col, Object value, RefParameter parameter) {
   }

   @Override
   public final void fireRowCheckChanged(int grid, int row, boolean checked) {
   }

   @Override
   public final void fireTabItemChanged(String key, String itemKey) {
   }

   @Override
   public final void fireTrigger(String key) {
   }

   @Override
   public final IExpEvaluate getExpEvaluate() {
      return null;
   }

   @Override
   public final JComponent getParentWnd() {
      return null;
   }

   @Override
   public final void gotoPage(int grid, int pageIndex, int pageCount) {
   }

   @Override
   public final void gridRowExpand(int grid, int row, int col, boolean expanded) {
   }

   @Override
   public final void isTransFocusCellAllowed(int grid, int row, int col, RefParameter parameter) {
   }

   @Override
   public final void keyChar(int grid, int row, int col, char key) {
   }

   @Override
   public final void keyEnter(String key) {
   }

   @Override
   public final void needDicFilter(String key, RefParameter parameter) {
   }

   @Override
   public final void needDicFilter(int grid, int row, int col, RefParameter parameter) {
   }

   @Override
   public final void needDynamicData(int grid) {
   }

   @Override
   public final Object popupDicBrowse(int grid, int row, int col, Integer[] ids, String text, String filter) {
      return null;
   }

   @Override
   public final Object popupDicBrowse(String key, Integer[] ids, String text, String filter) {
      return null;
   }

   @Override
   public final void transferFocus(String key) {
   }

   @Override
   public final void unitChanged(String key) {
   }

   @Override
   public final void unitChanged(int grid, int row, int col) {
   }

   @Override
   public final void unitChanging(String key) {
   }

   @Override
   public final void unitChanging(int grid, int row, int col) {
   }

   /**
    * Handles the formula buttons, which sit one column right of the cell they edit. In the mapping
    * grid the edited text is the source cell in column 1. When the result is not a source field
    * key, it is added as a column item and written to the cell; when it names an existing field,
    * the cell is left unchanged.
    */
   @Override
   public final void buttonClicked(int grid, int row, int col) {
      if (grid == 0) {
         String formula = VariantConvertor.toString(this.fieldGrid.getModel().getValueAt(row, col - 1));
         IFormulaEdit2 formulaEdit = CommonImplements.getFormulaEdit2();
         formulaEdit.show(DesignerUtil.getWindowOf(this), this.srcTable.Key, null, null, this.srcTable.MetaFields, formula);
         if (formulaEdit.isAffirm()) {
            formula = formulaEdit.getFormula();
         }

         if (!this.srcTable.MetaFields.exists(formula)) {
            AutoSearchComboBoxType columnType = (AutoSearchComboBoxType) this.fieldGrid.getModel().getColumnType(col - 1);
            columnType.setEditable(true);
            columnType.addItem(formula, formula, formula);
            this.fieldGrid.setCellValue(row, col - 1, formula);
            this.fieldGrid.repaint();
         }
      } else if (grid == 1) {
         // In the feedback grid the condition in column 5 is edited against the source bill's
         // fields and always written back, so a cancelled editor rewrites the old text.
         String formula = VariantConvertor.toString(this.feedbackGrid.getModel().getValueAt(row, col - 1));
         IFormulaEdit2 formulaEdit = CommonImplements.getFormulaEdit2();
         formulaEdit.show(DesignerUtil.getWindowOf(this), this.srcTable.Key, null, null, this.srcTable.MetaFields, formula);
         if (formulaEdit.isAffirm()) {
            formula = formulaEdit.getFormula();
         }

         this.feedbackGrid.setCellValue(row, col - 1, formula);
         this.feedbackGrid.repaint();
      }

   }

   /**
    * Returns the linked table registered under the fixed migrate key. If the key is missing, it
    * builds a detail table with two table slots whose fields all sit in slot 2: DtlID (column
    * BillDtlID), CorpID, BillType, BillID, No (varchar 30) and RowNo. Each field has a matching
    * mgt field. The new table goes into the live metadata and the "" config copy, and
    * migrateTableCreated is set.
    */
   private static BillMetaLinkedTable ensureMigrateTable() {
      BillMetaLinkedTable linkedTable;
      if (!BillUIHelp.getBillMetaData().MetaTables.exists("StockMigrateBillNoRow")) {
         BillMetaTable metaTable = new BillMetaTable();
         metaTable.Key = "StockMigrateBillNoRow";
         metaTable.Caption = "";
         metaTable.TableType = EBillTableType.ebttDetail;
         linkedTable = new BillMetaLinkedTable();
         linkedTable.Key = "StockMigrateBillNoRow";
         linkedTable.Caption = "";
         linkedTable.SetTableCount(2);
         linkedTable.getTablePropItem(2).TableName = "SCM_StockMigrateBillNoRow";
         linkedTable.TableType = EBillTableType.ebttDetail;
         BillMetaField dtlIdField = new BillMetaField();
         dtlIdField.Key = "DtlID";
         dtlIdField.FieldType = EBillFieldType.ebftInt;
         dtlIdField.setDBLocation(2);
         dtlIdField.DBColumnName = "BillDtlID";
         dtlIdField.setUILocation(EBillFieldLocation.ebflNone);
         linkedTable.MetaFields.Add(dtlIdField);
         BillMetaMgtField dtlIdMgtField = new BillMetaMgtField();
         dtlIdMgtField.Key = "DtlID";
         if (linkedTable.MgtFields == null) {
            linkedTable.MgtFields = new BillMetaMgtFieldCollection();
         }

         linkedTable.MgtFields.Add(dtlIdMgtField);
         BillMetaField corpIdField = new BillMetaField();
         BillMetaMgtField corpIdMgtField = new BillMetaMgtField();
         corpIdField.Key = "CorpID";
         corpIdField.FieldType = EBillFieldType.ebftInt;
         corpIdField.setDBLocation(2);
         corpIdField.DBColumnName = "CorpID";
         corpIdField.setUILocation(EBillFieldLocation.ebflNone);
         linkedTable.MetaFields.Add(corpIdField);
         corpIdMgtField.Key = "CorpID";
         linkedTable.MgtFields.Add(corpIdMgtField);
         BillMetaField billTypeField = new BillMetaField();
         BillMetaMgtField billTypeMgtField = new BillMetaMgtField();
         billTypeField.Key = "BillType";
         billTypeField.FieldType = EBillFieldType.ebftInt;
         billTypeField.setDBLocation(2);
         billTypeField.DBColumnName = "BillType";
         billTypeField.setUILocation(EBillFieldLocation.ebflNone);
         billTypeMgtField.Key = "BillType";
         // BillType is the only mgt field flagged as the bill-type field.
         billTypeMgtField.IsBillTypeField = true;
         linkedTable.MetaFields.Add(billTypeField);
         linkedTable.MgtFields.Add(billTypeMgtField);
         BillMetaField billIdField = new BillMetaField();
         BillMetaMgtField billIdMgtField = new BillMetaMgtField();
         billIdField.Key = "BillID";
         billIdField.FieldType = EBillFieldType.ebftInt;
         billIdField.setDBLocation(2);
         billIdField.DBColumnName = "BillID";
         billIdField.setUILocation(EBillFieldLocation.ebflNone);
         billIdMgtField.Key = "BillID";
         linkedTable.MetaFields.Add(billIdField);
         linkedTable.MgtFields.Add(billIdMgtField);
         BillMetaField noField = new BillMetaField();
         BillMetaMgtField noMgtField = new BillMetaMgtField();
         noField.Key = "No";
         noField.FieldType = EBillFieldType.ebftVarchar;
         noField.CharLen = 30;
         noField.setDBLocation(2);
         noField.DBColumnName = "No";
         noField.setUILocation(EBillFieldLocation.ebflNone);
         noMgtField.Key = "No";
         linkedTable.MetaFields.Add(noField);
         linkedTable.MgtFields.Add(noMgtField);
         BillMetaField rowNoField = new BillMetaField();
         BillMetaMgtField rowNoMgtField = new BillMetaMgtField();
         rowNoField.Key = "RowNo";
         rowNoField.FieldType = EBillFieldType.ebftInt;
         rowNoField.setDBLocation(2);
         rowNoField.DBColumnName = "RowNo";
         rowNoField.setUILocation(EBillFieldLocation.ebflNone);
         rowNoMgtField.Key = "RowNo";
         linkedTable.MetaFields.Add(rowNoField);
         linkedTable.MgtFields.Add(rowNoMgtField);
         metaTable.setLinkedTable(linkedTable);
         // An empty BillMgt collection is in place before saveEdges or removeBillMgts reads
         // MetaBillMgts.
         linkedTable.MetaBillMgts = new BillMetaBillMgtCollection();
         migrateTableCreated = true;
         BillUIHelp.getBillMetaData().addMetaTable(metaTable);
         DesignerConfigUtil.getMetaDataForSave("").addMetaTable(metaTable);
      } else {
         linkedTable = BillUIHelp.getBillMetaData().MetaTables.Item("StockMigrateBillNoRow").getLinkedTableEx(BillDesignSetting.getResolverByBillKey("StockMigrateBillNoRow"));
      }

      return linkedTable;
   }

   /**
    * Removes the migrate entries for both bills of an edge, matching each bill case-insensitively
    * together with its own prime table index from computeMigrateIndex, then saves the migrate
    * table. Keys are collected first and removed afterwards, so the collection is not changed
    * while values() is iterated.
    */
   private static void removeBillMgts(String srcBillKey, String tgtBillKey) {
      BillMetaLinkedTable migrateTable = ensureMigrateTable();
      BillMetaLinkedTable srcLinked = null;
      BillMetaLinkedTable tgtLinked = null;
      BillMetaData metaData = BillUIHelp.getBillMetaData();
      if (metaData.MetaTables.exists(srcBillKey)) {
         srcLinked = metaData.MetaTables.Item(srcBillKey).getLinkedTableEx(BillDesignSetting.getResolverByBillKey(srcBillKey));
      }

      if (metaData.MetaTables.exists(tgtBillKey)) {
         tgtLinked = metaData.MetaTables.Item(tgtBillKey).getLinkedTableEx(BillDesignSetting.getResolverByBillKey(tgtBillKey));
      }

      RefParameter srcPrimeIndex = new RefParameter();
      RefParameter fieldKeys = new RefParameter();
      computeMigrateIndex(srcLinked, srcPrimeIndex, fieldKeys);
      RefParameter tgtPrimeIndex = new RefParameter();
      computeMigrateIndex(tgtLinked, tgtPrimeIndex, fieldKeys);
      ArrayList removedKeys = new ArrayList();

      for (BillMetaBillMgt mgt : migrateTable.MetaBillMgts.values()) {
         if (srcBillKey.equalsIgnoreCase(mgt.SrcBillKey) && ((Integer) srcPrimeIndex.getValue()).intValue() == mgt.PrimeTableIndex
               || tgtBillKey.equalsIgnoreCase(mgt.SrcBillKey) && ((Integer) tgtPrimeIndex.getValue()).intValue() == mgt.PrimeTableIndex) {
            removedKeys.add(mgt.Key);
         }
      }

      for (int index = 0; index < removedKeys.size(); ++index) {
         migrateTable.MetaBillMgts.Remove((String) removedKeys.get(index));
      }

      DesignerConfigUtil.saveLinkedTable(migrateTable, false);
   }

   /**
    * Adds the migrate entry for one bill and prime table. An entry for the same bill (ignoring
    * case) and index is replaced, and its key and non-empty field lists carry over. Otherwise the
    * key is the bill key, with 1, 2, ... appended until it is unused, so a second "SO" entry for
    * another table becomes "SO1".
    */
   private static void addBillMgt(BillMetaLinkedTable migrateTable, String billKey, int primeTableIndex, String defaultFieldKeys) {
      String mgtKey = billKey;
      String fieldKeys = "";
      String tgtFieldKeys = "";

      // an existing entry for the same bill and table is replaced, keeping its key and field lists
      for (int index = 0; index < migrateTable.MetaBillMgts.Count(); ++index) {
         BillMetaBillMgt mgt = migrateTable.MetaBillMgts.Item(index);
         if (billKey.equalsIgnoreCase(mgt.SrcBillKey) && primeTableIndex == mgt.PrimeTableIndex) {
            mgtKey = mgt.Key;
            fieldKeys = mgt.getFieldKeys();
            tgtFieldKeys = mgt.getTgtFieldKeys();
            migrateTable.MetaBillMgts.Remove(mgt.Key);
         }
      }

      int suffix;
      for (suffix = 0; migrateTable.MetaBillMgts.exists(suffix == 0 ? mgtKey : mgtKey + suffix); ++suffix) {
      }

      String uniqueKey = suffix == 0 ? mgtKey : mgtKey + suffix;
      BillMetaBillMgt mgt = new BillMetaBillMgt();
      mgt.Key = uniqueKey;
      mgt.SrcBillKey = billKey;
      if (fieldKeys.length() != 0) {
         mgt.FieldKeys = BillHelper.GetInternStringArrayFromStr(fieldKeys);
      } else {
         // Without a kept list, the source field keys default to the list from
         // computeMigrateIndex.
         mgt.FieldKeys = BillHelper.GetInternStringArrayFromStr(defaultFieldKeys);
      }

      if (tgtFieldKeys.length() != 0) {
         mgt.TgtFieldKeys = BillHelper.GetInternStringArrayFromStr(tgtFieldKeys);
      } else {
         // The default target list names the migrate table's fields in the same order as
         // computeMigrateIndex builds the source list (corp, bill, detail, number, row), so the
         // two lists pair up by position.
         mgt.TgtFieldKeys = BillHelper.GetInternStringArrayFromStr("CorpID;BillID;DtlID;No;RowNo");
      }

      mgt.PrimeTableIndex = primeTableIndex;
      migrateTable.MetaBillMgts.Add(mgt);
   }

   /**
    * Finds the bill's prime table and the five keys that feed a migrate entry. The first pass
    * takes the first field seen with a BillID, No or CorpID column, where No may also match the
    * key. The second pass goes through locations 1 to GetTableCount, lets fields at each location
    * replace those picks, and stops at the first location with a BillDtlID column. Without one,
    * the prime index stays 1.
    */
   private static void computeMigrateIndex(BillMetaLinkedTable table, RefParameter primeIndex, RefParameter fieldKeys) {
      String billIdKey = null;
      String noKey = null;
      String corpIdKey = null;
      primeIndex.refValue = 1;
      int tableCount = table.GetTableCount();

      for (Map.Entry entry : table.MetaFields.Elements.entrySet()) {
         BillMetaField field = (BillMetaField) entry.getValue();
         if ("BillID".equalsIgnoreCase(field.DBColumnName) && billIdKey == null) {
            billIdKey = field.Key;
         }

         if (("No".equalsIgnoreCase(field.DBColumnName) || "No".equalsIgnoreCase(field.Key)) && noKey == null) {
            noKey = field.Key;
         }

         if ("CorpID".equalsIgnoreCase(field.DBColumnName) && corpIdKey == null) {
            corpIdKey = field.Key;
         }
      }

      boolean detailFound = false;
      String dtlIdKey = null;
      String rowNoKey = null;

      // the first table holding a BillDtlID column becomes the prime table
      for (int location = 1; location <= tableCount; ++location) {
         for (Map.Entry entry : table.MetaFields.Elements.entrySet()) {
            BillMetaField field = (BillMetaField) entry.getValue();
            if ("BillDtlID".equalsIgnoreCase(field.DBColumnName) && field.getDBLocation() == location) {
               detailFound = true;
               dtlIdKey = field.Key;
            }

            if ("RowNo".equalsIgnoreCase(field.DBColumnName) && field.getDBLocation() == location) {
               rowNoKey = field.Key;
            }

            if ("BillID".equalsIgnoreCase(field.DBColumnName) && field.getDBLocation() == location) {
               billIdKey = field.Key;
            }

            if ("No".equalsIgnoreCase(field.DBColumnName) && field.getDBLocation() == location) {
               noKey = field.Key;
            }

            if ("CorpID".equalsIgnoreCase(field.DBColumnName) && field.getDBLocation() == location) {
               corpIdKey = field.Key;
            }
         }

         if (detailFound) {
            primeIndex.refValue = location;
            break;
         }
      }

      // Without a detail key the bill key stands in, and without a row key the literal "1" does. A
      // key never found is written as the text "null" by string concatenation.
      fieldKeys.refValue = corpIdKey + ";" + billIdKey + ";" + (dtlIdKey != null ? dtlIdKey : billIdKey) + ";" + noKey + ";" + (rowNoKey != null ? rowNoKey : "1");
   }

   /**
    * For each of the caller's edges, it adds the source and target config names and creates any
    * missing bill-level options: Push and Map on the source, Quote and QuoteView on the target.
    * Each option goes into both the live metadata and the config's save copy. Per-edge Push and
    * Quote options follow only when the edge is in the source metadata's edge collection, where
    * saveEdges put it earlier.
    */
   private static void ensureUIOpts(HashMap edges, RefParameter configNamesRef) {
      for (Map.Entry entry : (Set<Map.Entry>) edges.entrySet()) {
         BillMetaEdge edge = (BillMetaEdge) entry.getValue();
         String srcBillKey = edge.SrcBillKey;
         String tgtBillKey = edge.TgtBillKey;
         String edgeKey = edge.Key;
         HashMap configNames = (HashMap) configNamesRef.getValue();
         String srcConfigName = BillUIHelp.getConfigNameByBillKey(srcBillKey);
         configNames.put(srcConfigName, srcConfigName);
         String tgtConfigName = BillUIHelp.getConfigNameByBillKey(tgtBillKey);
         configNames.put(tgtConfigName, tgtConfigName);
         BillMetaData srcMetaData = BillUIHelp.getBillMetaData().getMetaDataByBillKey(srcBillKey);
         BillMetaData tgtMetaData = BillUIHelp.getBillMetaData().getMetaDataByBillKey(tgtBillKey);
         BillMetaUIOpt pushOpt = new BillMetaUIOpt();
         if (!srcMetaData.getUIOptCollection().exists("Push")) {
            pushOpt.Key = "Push";
            pushOpt.Caption = "下推";
            pushOpt.Icon = "Push";
            pushOpt.ShortCuts = "Alt+P";
            pushOpt.IsInWorkFlow = false;
            srcMetaData.getUIOptCollection().Add(pushOpt);
            DesignerConfigUtil.getMetaDataForSave(srcConfigName).getUIOptCollection().Add(pushOpt);
         }

         if (!tgtMetaData.getUIOptCollection().exists("Quote")) {
            BillMetaUIOpt quoteOpt = new BillMetaUIOpt();
            quoteOpt.Key = "Quote";
            quoteOpt.Caption = "上引";
            quoteOpt.Icon = "Quote";
            quoteOpt.ShortCuts = "Alt+Q";
            quoteOpt.IsInWorkFlow = false;
            tgtMetaData.getUIOptCollection().Add(quoteOpt);
            DesignerConfigUtil.getMetaDataForSave(tgtConfigName).getUIOptCollection().Add(quoteOpt);
         }

         if (!srcMetaData.getOptCollection().exists("Map")) {
            BillMetaOpt mapOpt = new BillMetaOpt();
            mapOpt.Key = "Map";
            mapOpt.OptInUI = true;
            mapOpt.OptProgID = "BillUILib.BillUIMap";
            mapOpt.PreCondition = "";
            srcMetaData.getOptCollection().Add(mapOpt);
            DesignerConfigUtil.getMetaDataForSave(srcConfigName).getOptCollection().Add(mapOpt);
         }

         if (!tgtMetaData.getOptCollection().exists("QuoteView")) {
            BillMetaOpt quoteViewOpt = new BillMetaOpt();
            quoteViewOpt.Key = "QuoteView";
            quoteViewOpt.OptInUI = true;
            quoteViewOpt.CanBeReserve = false;
            quoteViewOpt.OptProgID = "BillUILib.BillUIDocument";
            tgtMetaData.getOptCollection().Add(quoteViewOpt);
            DesignerConfigUtil.getMetaDataForSave(tgtConfigName).getOptCollection().Add(quoteViewOpt);
         }

         String resolvedEdgeKey;
         // An edge without a key is looked up as "<src>_<tgt>_Edge".
         if (edgeKey != null && edgeKey.length() != 0) {
            resolvedEdgeKey = edgeKey;
         } else {
            resolvedEdgeKey = srcBillKey + "_" + tgtBillKey + "_Edge";
         }

         if (srcMetaData.MetaEdgeCollection.exists(resolvedEdgeKey)) {
            // A multi-bill source gets a push that maps from GetTgtPushStartRow and resets row
            // numbers, and a quote that opens the source through ShowMulti. Each existence check
            // keeps a repeated save from adding the same option twice.
            if (srcMetaData.MetaTables.Item(srcBillKey).TableType == EBillTableType.ebttMultiBill) {
               if (!srcMetaData.getUIOptCollection().exists(srcBillKey + "_" + tgtBillKey + "_Push")) {
                  BillMetaUIOpt edgePushOpt = new BillMetaUIOpt();
                  edgePushOpt.Key = srcBillKey + "_" + tgtBillKey + "_Push";
                  edgePushOpt.Icon = "Push";
                  edgePushOpt.Caption = "下推" + srcMetaData.MetaTables.Item(tgtBillKey).Caption;
                  edgePushOpt.PreCondition = "EdgeEnable(" + resolvedEdgeKey + ")";
                  edgePushOpt.ObjectCategory = srcBillKey;
                  edgePushOpt.SetSubOptKeys("Map(" + resolvedEdgeKey + ",,=GetTgtPushStartRow());ResetRowNo;SetBillEditStatus;EditBill");
                  // The data index list has one entry for each of the four sub-operation keys set
                  // above; the other options below follow the same count.
                  edgePushOpt.SetSubOptDataIdxes("0;1;1;1");
                  edgePushOpt.IsInWorkFlow = false;
                  srcMetaData.getUIOptCollection().Add(edgePushOpt);
                  DesignerConfigUtil.getMetaDataForSave(srcConfigName).getUIOptCollection().Add(edgePushOpt);
               }

               if (!tgtMetaData.getUIOptCollection().exists(srcBillKey + "_" + tgtBillKey + "_Quote")) {
                  BillMetaUIOpt edgeQuoteOpt = new BillMetaUIOpt();
                  edgeQuoteOpt.Key = srcBillKey + "_" + tgtBillKey + "_Quote";
                  edgeQuoteOpt.Icon = "Quote";
                  edgeQuoteOpt.Caption = "上引" + srcMetaData.MetaTables.Item(srcBillKey).Caption;
                  edgeQuoteOpt.ObjectCategory = tgtBillKey;
                  edgeQuoteOpt.SetSubOptKeys("DoEvaluateFormula(ShowMulti(" + srcBillKey + ", {MidEvalExp({LoadObject()})+showBill(true,true)+SetFormSize(8000,11000)+showmodalFinish()}))");
                  edgeQuoteOpt.SetSubOptDataIdxes("0");
                  edgeQuoteOpt.IsInWorkFlow = false;
                  edgeQuoteOpt.NeedRowCheck = false;
                  edgeQuoteOpt.PreCondition = "And(GetStatus()=\"" + BillDesignSetting.getInitState() + "\", Not(ReadOnly()), EdgeEnable(" + resolvedEdgeKey + "))";
                  srcMetaData.getUIOptCollection().Add(edgeQuoteOpt);
                  tgtMetaData.getUIOptCollection().Add(edgeQuoteOpt);
                  DesignerConfigUtil.getMetaDataForSave(srcConfigName).getUIOptCollection().Add(edgeQuoteOpt);
                  DesignerConfigUtil.getMetaDataForSave(tgtConfigName).getUIOptCollection().Add(edgeQuoteOpt);
               }
            } else {
               // Any other source gets a push that requires the audited state and a read-only
               // bill. A second push option is keyed and categorised under "<src>View", and a
               // quote opens that view filtered to audited bills. The quote option goes into both
               // the source and target collections.
               if (!srcMetaData.getUIOptCollection().exists(srcBillKey + "_" + tgtBillKey + "_Push")) {
                  BillMetaUIOpt edgePushOpt = new BillMetaUIOpt();
                  edgePushOpt.Key = srcBillKey + "_" + tgtBillKey + "_Push";
                  edgePushOpt.Icon = "Push";
                  edgePushOpt.Caption = "下推" + srcMetaData.MetaTables.Item(tgtBillKey).Caption;
                  edgePushOpt.PreCondition = "And(GetStatus()=\"" + BillDesignSetting.getAuditedState() + "\", ReadOnly(), EdgeEnable(" + resolvedEdgeKey + "))";
                  edgePushOpt.ObjectCategory = srcBillKey;
                  edgePushOpt.SetSubOptKeys("Map(" + resolvedEdgeKey + ",=GetStatus()=\"" + BillDesignSetting.getAuditedState() + "\");SetBillEditStatus;EditBill");
                  edgePushOpt.SetSubOptDataIdxes("0;1;1");
                  edgePushOpt.IsInWorkFlow = false;
                  srcMetaData.getUIOptCollection().Add(edgePushOpt);
                  DesignerConfigUtil.getMetaDataForSave(srcConfigName).getUIOptCollection().Add(edgePushOpt);
               }

               if (!srcMetaData.getUIOptCollection().exists(srcBillKey + "View_" + tgtBillKey + "_Push")) {
                  BillMetaUIOpt viewPushOpt = new BillMetaUIOpt();
                  viewPushOpt.Key = srcBillKey + "View_" + tgtBillKey + "_Push";
                  viewPushOpt.Icon = "Push";
                  viewPushOpt.Caption = "下推" + srcMetaData.MetaTables.Item(tgtBillKey).Caption;
                  viewPushOpt.ObjectCategory = srcBillKey + "View";
                  viewPushOpt.PreCondition = "EdgeEnable(" + resolvedEdgeKey + ")";
                  viewPushOpt.SetSubOptKeys("Map(" + resolvedEdgeKey + ",=GetStatus()=\"" + BillDesignSetting.getAuditedState() + "\");SetBillEditStatus;EditBill");
                  viewPushOpt.SetSubOptDataIdxes("0;1;1");
                  viewPushOpt.IsInWorkFlow = false;
                  srcMetaData.getUIOptCollection().Add(viewPushOpt);
                  DesignerConfigUtil.getMetaDataForSave(srcConfigName).getUIOptCollection().Add(viewPushOpt);
               }

               if (!tgtMetaData.getUIOptCollection().exists(srcBillKey + "_" + tgtBillKey + "_Quote")) {
                  BillMetaUIOpt edgeQuoteOpt = new BillMetaUIOpt();
                  edgeQuoteOpt.Key = srcBillKey + "_" + tgtBillKey + "_Quote";
                  edgeQuoteOpt.Icon = "Quote";
                  edgeQuoteOpt.Caption = "上引" + tgtMetaData.MetaTables.Item(srcBillKey).Caption;
                  edgeQuoteOpt.ObjectCategory = tgtBillKey;
                  edgeQuoteOpt.SetSubOptKeys("QuoteView(" + srcBillKey + "View);Condition(Audited);" + "LoadObject;ShowBill(ReSetCondition:Push:" + srcBillKey + "View_" + tgtBillKey + "_Push:ManagePrint:" + "|:NewPrint:NewPrintDefault:NewPrintSelect:||:" + "|:NewPrePrint:NewPrePrintDefault:NewPrePrintSelect:||:" + "UIClose)");
                  edgeQuoteOpt.SetSubOptDataIdxes("0;1;1;1");
                  edgeQuoteOpt.IsInWorkFlow = false;
                  edgeQuoteOpt.NeedRowCheck = false;
                  edgeQuoteOpt.PreCondition = "And(GetStatus()=\"" + BillDesignSetting.getInitState() + "\", Not(ReadOnly())," + " EdgeEnable(" + resolvedEdgeKey + "))";
                  srcMetaData.getUIOptCollection().Add(edgeQuoteOpt);
                  tgtMetaData.getUIOptCollection().Add(edgeQuoteOpt);
                  DesignerConfigUtil.getMetaDataForSave(srcConfigName).getUIOptCollection().Add(edgeQuoteOpt);
                  DesignerConfigUtil.getMetaDataForSave(tgtConfigName).getUIOptCollection().Add(edgeQuoteOpt);
               }
            }

            configNamesRef.setValue(configNames);
         }
      }

   }

   /**
    * Undoes what saveEdges added for one edge. It removes the Push key from the source table and
    * its view, the Quote key from the target, feedbacks that can no longer be reached, the
    * matching UI options and the edge itself.
    */
   private static void removeEdge(String edgeKey, GraphManager graph) {
      BillMetaEdge edge = BillUIHelp.getBillMetaData().MetaEdgeCollection.Item(edgeKey);
      String srcConfigName = BillUIHelp.getConfigNameByBillKey(edge.SrcBillKey);
      String tgtConfigName = BillUIHelp.getConfigNameByBillKey(edge.TgtBillKey);
      BillMetaData srcMetaData = BillUIHelp.getBillMetaData().getMetaDataByBillKey(edge.SrcBillKey);
      BillMetaLinkedTable srcLinkedTable = BillUIHelp.getMetaTable(edge.SrcBillKey);
      BillMetaLinkedTable tgtLinkedTable = BillUIHelp.getMetaTable(edge.TgtBillKey);
      String pushKey = srcLinkedTable.Key + "_" + edge.TgtBillKey + "_Push";
      // A leading ';' makes every key in the string removable as ";key", after which an emptied
      // group in either form is dropped. "|;Push;SO_PO_Push;||" becomes ";|;Push;;||" and then "".
      // "|;Push;SO_DO_Push;SO_PO_Push;||" becomes "|;Push;SO_DO_Push;||" once the leading ';' is
      // trimmed.
      String uiOptKey = (";" + srcLinkedTable.sUIOptKey).replace(";" + pushKey, "").replace(";|;Push;;||", "").replace(";|;Push;||", "");
      if (!uiOptKey.isEmpty()) {
         uiOptKey = trimLeadingSemicolons(uiOptKey);
      }

      srcLinkedTable.sUIOptKey = uiOptKey;

      try {
         DesignerConfigUtil.saveLinkedTable(srcLinkedTable, false);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      srcMetaData.getUIOptCollection().Remove(pushKey);
      if (srcLinkedTable.TableType == EBillTableType.ebttBill && srcMetaData.MetaTables.exists(edge.SrcBillKey + "View")) {
         BillMetaLinkedTable viewTable = ((BillMetaTable) srcMetaData.MetaTables.Item(edge.SrcBillKey + "View").deepClone()).reLinkedTableEx(BillDesignSetting.getResolverByBillKey(edge.SrcBillKey + "View"));
         String viewPushKey = viewTable.Key + "_" + edge.TgtBillKey + "_Push";
         viewTable.sUIOptKey = trimLeadingSemicolons((";" + viewTable.sUIOptKey).replace(";" + viewPushKey, "").replace(";|;Push;;||", "").replace(";|;Push;||", ""));

         try {
            DesignerConfigUtil.saveLinkedTable(viewTable, false);
         } catch (Throwable e) {
            e.printStackTrace();
         }

         srcMetaData.getUIOptCollection().Remove(viewPushKey);
         DesignerConfigUtil.getMetaDataForSave(srcConfigName).getUIOptCollection().Remove(viewPushKey);
      }

      String quoteKey = srcLinkedTable.Key + "_" + edge.TgtBillKey + "_Quote";
      tgtLinkedTable.sUIOptKey = trimLeadingSemicolons((";" + tgtLinkedTable.sUIOptKey).replace(";" + quoteKey, "").replace(";|;Quote;;||", "").replace(";|;Quote;||", ""));
      BillMetaFeedbackCollection feedbacks;
      // Staged feedbacks are filtered when present, so a removal also prunes what the next
      // saveEdges will write.
      if (pendingFeedbacks.containsKey(tgtLinkedTable.Key)) {
         feedbacks = (BillMetaFeedbackCollection) pendingFeedbacks.get(tgtLinkedTable.Key);
      } else {
         feedbacks = tgtLinkedTable.MetaFeedbacks;
      }

      if (feedbacks != null) {
         // drop feedbacks whose receiving bill is no longer reachable without this edge
         Iterator feedbackIterator = feedbacks.iterator();
         HashMap reachableByBill = new HashMap();
         HashMap keepByFeedback = new HashMap();

         while (feedbackIterator.hasNext()) {
            BillMetaFeedback feedback = (BillMetaFeedback) feedbackIterator.next();
            String fromBillKey = tgtLinkedTable.Key;
            String toBillKey = feedback.BillKey;
            boolean reachable;
            if (reachableByBill.containsKey(toBillKey)) {
               reachable = (Boolean) reachableByBill.get(toBillKey);
            } else {
               reachable = canReach(graph, fromBillKey, toBillKey, new HashMap());
               reachableByBill.put(toBillKey, reachable);
            }

            keepByFeedback.put(feedback.Key, reachable);
         }

         for (Map.Entry entry : (Set<Map.Entry>) keepByFeedback.entrySet()) {
            if (!(Boolean) entry.getValue()) {
               feedbacks.Remove((String) entry.getKey());
            }
         }
      }

      try {
         DesignerConfigUtil.saveLinkedTable(tgtLinkedTable, false);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      BillMetaData tgtMetaData = BillUIHelp.getBillMetaData().getMetaDataByBillKey(edge.TgtBillKey);
      // The quote option is removed from both bills' live option collections and both config save
      // copies, and the edge from the source metadata and its save copy.
      srcMetaData.getUIOptCollection().Remove(quoteKey);
      tgtMetaData.getUIOptCollection().Remove(quoteKey);
      srcMetaData.removeMetaDataEdge(edgeKey);
      DesignerConfigUtil.getMetaDataForSave(srcConfigName).getUIOptCollection().Remove(quoteKey);
      DesignerConfigUtil.getMetaDataForSave(tgtConfigName).getUIOptCollection().Remove(quoteKey);
      DesignerConfigUtil.getMetaDataForSave(srcConfigName).removeMetaDataEdge(edgeKey);
   }

   /**
    * Walks edge items (kind 1) upstream. For every edge ending at fromBillKey, it recurses from
    * that edge's source. It returns true as soon as an edge whose source is toBillKey is met.
    * visited holds "from_to" pairs already being explored or found false, so they are not explored again.
    */
   private static boolean canReach(GraphManager graph, String fromBillKey, String toBillKey, HashMap visited) {
      Iterator nodes = graph.nodeIterator();
      if (visited.containsKey(fromBillKey + "_" + toBillKey)) {
         return false;
      }

      // The pair is marked before the scan, so a cycle that leads back to it returns false instead
      // of recursing forever.
      visited.put(fromBillKey + "_" + toBillKey, false);

      while (nodes.hasNext()) {
         DrawableItem item = (DrawableItem) nodes.next();
         if (item.getKind() == 1) {
            BillMetaEdge edge = (BillMetaEdge) item.userData;
            if (visited.containsKey(edge.SrcBillKey + "_" + toBillKey)) {
               continue;
            }

            if (toBillKey.equalsIgnoreCase(edge.SrcBillKey)) {
               return true;
            }

            if (fromBillKey.equalsIgnoreCase(edge.TgtBillKey)) {
               if (!canReach(graph, edge.SrcBillKey, toBillKey, visited)) {
                  continue;
               }

               return true;
            }
         }
      }

      return false;
   }

   /**
    * Returns the text from its first non-semicolon character, so ";;a;b" gives "a;b". Empty text
    * or text made only of semicolons gives "".
    */
   private static String trimLeadingSemicolons(String text) {
      int index;
      for (index = 0; index < text.length() && ';' == text.charAt(index); ++index) {
      }

      return index < text.length() ? StringUtil.mid(text, index) : "";
   }

   /**
    * Gathers the edges the designer still shows: metadata edges that are not in GraphManager's
    * deleted keys and whose two bills both exist, plus the non-deleted edges in PushDesignPane's
    * config map, which get no table check.
    */
   private static BillMetaEdgeCollection collectEdges() {
      BillMetaEdgeCollection result = new BillMetaEdgeCollection();
      BillMetaEdgeCollection metaEdges = BillUIHelp.getBillMetaData().MetaEdgeCollection;

      for (int index = 0; index < metaEdges.Count(); ++index) {
         BillMetaEdge edge = metaEdges.Item(index);
         if (edge != null && !GraphManager.getDeletedKeys().contains(edge.Key) && BillUIHelp.getBillMetaData().MetaTables.exists(edge.SrcBillKey) && BillUIHelp.getBillMetaData().MetaTables.exists(edge.TgtBillKey)) {
            result.Add(edge);
         }
      }

      HashMap configMap = PushDesignPane.getConfigMap();

      for (Iterator iterator = configMap.entrySet().iterator(); iterator.hasNext();) {
         Map.Entry entry = (Map.Entry) iterator.next();
         BillMetaEdge edge = (BillMetaEdge) entry.getValue();
         if (edge != null && !GraphManager.getDeletedKeys().contains(edge.Key)) {
            result.Add(edge);
         }
      }

      return result;
   }

   /**
    * Collects, depth-first, the source bills of every edge into the given table and then the
    * sources of those bills, skipping bills already listed. A report target adds none of its
    * direct sources, though the walk still goes upstream from them.
    */
   private void collectSourceBills(BillMetaLinkedTable table, BillMetaEdgeCollection edges, ArrayList sourceBills) {
      BillMetaTable sourceTable = null;
      BillMetaTableCollection tables = BillUIHelp.getBillMetaData().MetaTables;

      for (int index = 0; index < edges.Count(); ++index) {
         BillMetaEdge edge = edges.Item(index);
         if (edge.TgtBillKey.equalsIgnoreCase(table.Key) && !sourceBills.contains(edge.SrcBillKey)) {
            if (table.TableType != EBillTableType.ebttReport) {
               sourceBills.add(edge.SrcBillKey);
            }

            sourceTable = tables.Item(edge.SrcBillKey);
         }

         if (sourceTable != null) {
            this.collectSourceBills(sourceTable.getLinkedTable(), edges, sourceBills);
         }
      }

   }

   /**
    * Moves a mapping row down by inserting a row at row + 1, copying every column except the row
    * number and the button caption into it, removing the original and selecting row + 1. The
    * header row, the last row and any grid index other than 0 are left untouched.
    */
   final void moveRowDown(int gridIndex, int row) {
      if (row <= 0) {
         return;
      }

      if (gridIndex == 0 && row + 1 < this.fieldGrid.getRowCount()) {
         int newRow = this.fieldGrid.insertRow(row + 1, true);
         this.fieldGrid.setCellValue(newRow, 0, newRow);
         this.fieldGrid.setCellValue(newRow, 2, "...");
         this.fieldGrid.setSelectedRow(newRow);
         this.fieldGrid.updateUI();
         this.fieldGrid.ensureVisibleRow(newRow);

         // Columns 0 and 2 are skipped because they were set fresh above and are rewritten by
         // refreshRowNumbers.
         for (int col = 0; col < this.fieldGrid.getModel().getColumnCount(); ++col) {
            if (col != 0 && col != 2) {
               Object value = this.fieldGrid.getModel().getValueAt(row, col);
               this.fieldGrid.setCellValue(newRow, col, value);
            }
         }

         this.fieldGrid.removeRow(row);
         this.refreshRowNumbers(gridIndex);
         this.fieldGrid.setSelectedRow(row + 1);
         this.fieldGrid.repaint();
      }
   }

   /**
    * Moves a data row one place up by moving the row above it down. Row 1 is the first data row
    * and stays where it is.
    */
   final void moveRowUp(int gridIndex, int row) {
      // The move is done on the mapping grid whatever gridIndex is, because moveRowDown acts only
      // for index 0.
      if (row > 1) {
         this.moveRowDown(gridIndex, row - 1);
         this.fieldGrid.setSelectedRow(row - 1);
      }
   }

   @Override
   public final void fireGridRightClick(int grid, int row, int col, int x, int y) {
   }

   @Override
   public final void fireInternalError(String key, int code, String message) {
   }

   @Override
   public final void fireInternalError(int grid, int row, int col, int code, String message) {
   }

   @Override
   public final void removeInternalError(String key, int code) {
   }

   @Override
   public final void removeInternalError(int grid, int row, int col, int code) {
   }

   @Override
   public final void fireGridColumnHide(int grid, int col, boolean hidden) {
   }

   @Override
   public final void fireGridColumnSwap(int grid, int fromCol, int toCol) {
   }

   @Override
   public final void needAllDynamicData(int grid) {
   }

   @Override
   public final IDictionary needMultiDictionary(String key, RefParameter parameter) {
      return null;
   }

   @Override
   public final IDictionary needMultiDictionary(int grid, int row, int col, RefParameter parameter) {
      return null;
   }

   @Override
   public final String fireNeedCustomToolTip(int grid, int row, int col, BillFormCell2 cell, RefParameter parameter) {
      return null;
   }

   @Override
   public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter parameter) {
      return null;
   }

   @Override
   public final String getBlurQueryPropKeys(String key) {
      return null;
   }

   @Override
   public final String getBlurQueryPropKeys(int grid, int row, int col) {
      return null;
   }

   @Override
   public final void fireRestoreGridStatus(int grid, int status) {
   }

   @Override
   public final void dataChanged(int grid, int row, int col, Object value) {
   }

   @Override
   public final void fireNodeSelChanged(String key) {
   }

   @Override
   public final void fireTransitionSelChanged(String key) {
   }

   @Override
   public final void fireDiagramSelected(String key) {
   }

   @Override
   public final void fireDoPropertyAction(String key) {
   }

   @Override
   public final void fireCalcDropItems(String key, List values, List captions, RefParameter parameter) {
   }

   @Override
   public final Object fireNeedDynamicContent(String key, Object value) {
      return null;
   }

   @Override
   public final IBillViewer getIBillViewer() {
      return null;
   }

   @Override
   public final void needDicWhereClause(String key, RefParameter parameter) {
   }

   @Override
   public final void needDicWhereClause(int grid, int row, int col, RefParameter parameter) {
   }

   @Override
   public final void activeGridInPanel(int grid) {
   }

   @Override
   public final IDictionary needDictionary(int grid, int row, int col, RefParameter parameter, boolean refresh) {
      return null;
   }

   @Override
   public final IDictionary needDictionary(String key, RefParameter parameter, boolean refresh) {
      return null;
   }

   /**
    * Appends a numbered mapping row with its formula button caption. When it is the first data
    * row, the changeable box is preset to 1. The new row is selected and scrolled into view.
    */
   final int addFieldRow() {
      int row = this.fieldGrid.insertRow(-1, true);
      this.fieldGrid.setCellValue(row, 0, row);
      this.fieldGrid.setCellValue(row, 2, "...");
      if (row == 1) {
         this.fieldGrid.setCellValue(row, 4, 1);
      }

      this.fieldGrid.setSelectedRow(row);
      this.refreshRowNumbers(0);
      this.fieldGrid.updateUI();
      this.fieldGrid.ensureVisibleRow(row);
      return row;
   }

   /**
    * Removes the selected mapping row and renumbers the rest.
    */
   final void removeFieldRow() {
      int selectedRow = this.fieldGrid.getSelectedRow();
      this.fieldGrid.removeRow(selectedRow);
      this.refreshRowNumbers(0);
   }

   /**
    * Always acts on the mapping grid; the gridIndex argument is not used.
    */
   final void moveFieldRowDown(int gridIndex, int row) {
      this.moveRowDown(0, row);
   }

   /**
    * Moves the row up by moving the row above it down, only when that row is a data row, then
    * keeps the moved row selected and visible.
    */
   final void moveFieldRowUp(int gridIndex, int row) {
      if (row - 1 > 0) {
         this.moveRowDown(0, row - 1);
         this.fieldGrid.setSelectedRow(row - 1);
         this.fieldGrid.ensureVisibleRow(row - 1);
      }
   }

   /**
    * New feedback rows start with the current text of the condition field and the caption of the
    * condition button.
    */
   final int addFeedbackRow() {
      int row = this.feedbackGrid.insertRow(-1, true);
      this.feedbackGrid.setCellValue(row, 0, row);
      this.feedbackGrid.setCellValue(row, 5, this.feedbackConditionField.getText());
      this.feedbackGrid.setCellValue(row, 6, "...");
      this.refreshRowNumbers(1);
      this.feedbackGrid.updateUI();
      this.feedbackGrid.ensureVisibleRow(row);
      return row;
   }

   /**
    * Removes the selected feedback row and renumbers the rest.
    */
   final void removeFeedbackRow() {
      int selectedRow = this.feedbackGrid.getSelectedRow();
      this.feedbackGrid.removeRow(selectedRow);
      this.refreshRowNumbers(1);
   }

   /**
    * Runs the checks in order and returns false after showing the message of the first one that
    * fails. The checks cover the focus pair in row 1, one detail table per side, complete mapping
    * rows from row 2 on, a status for auto-create, and complete feedback rows.
    */
   final boolean validateSettings() {
      // row 1 holds the focus field pair
      String srcFocusKey = VariantConvertor.toString(this.fieldGrid.getModel().getValueAt(1, 1));
      String tgtFocusKey = VariantConvertor.toString(this.fieldGrid.getModel().getValueAt(1, 3));
      // Both focus keys must be set or both blank: source "Qty" with a blank target gives true !=
      // false and fails.
      if ((srcFocusKey.length() > 0) != (tgtFocusKey.length() > 0)) {
         JOptionPane.showMessageDialog(this, "关注字段不能只设置单边！", "提示信息", JOptionPane.ERROR_MESSAGE);
         return false;
      }

      // Focus keys must be real fields of their bills, not formulas or constants, and below they
      // must be Amount, Decimal, Money or Int.
      if (srcFocusKey.length() > 0 && (!this.srcTable.MetaFields.exists(srcFocusKey) || !this.tgtTable.MetaFields.exists(tgtFocusKey))) {
         JOptionPane.showMessageDialog(this, "关注字段不能是常量或不存在！", "提示信息", JOptionPane.ERROR_MESSAGE);
         return false;
      }

      BillMetaField srcFocusField;
      if (srcFocusKey.length() > 0 && (srcFocusField = this.srcTable.MetaFields.Item(srcFocusKey)).FieldType != EBillFieldType.ebftAmount
            && srcFocusField.FieldType != EBillFieldType.ebftDecimal && srcFocusField.FieldType != EBillFieldType.ebftMoney
            && srcFocusField.FieldType != EBillFieldType.ebftInt) {
         JOptionPane.showMessageDialog(this, "源表单关注字段需要是数字类型的!", "提示信息", JOptionPane.ERROR_MESSAGE);
         return false;
      }

      BillMetaField tgtFocusField;
      if (tgtFocusKey.length() > 0 && (tgtFocusField = this.tgtTable.MetaFields.Item(tgtFocusKey)).FieldType != EBillFieldType.ebftAmount
            && tgtFocusField.FieldType != EBillFieldType.ebftDecimal && tgtFocusField.FieldType != EBillFieldType.ebftMoney
            && tgtFocusField.FieldType != EBillFieldType.ebftInt) {
         JOptionPane.showMessageDialog(this, "目标单据关注字段需要是数字类型的!", "提示信息", JOptionPane.ERROR_MESSAGE);
         return false;
      }

      // One map holds the recorded location of both sides, under key 0 for source and key 1 for
      // target, so the first failing side stops the loop.
      HashMap locations = new HashMap();
      boolean consistent = true;
      for (int row = 1; row < this.fieldGrid.getRowCount(); row++) {
         String srcKey = VariantConvertor.toString(this.fieldGrid.getModel().getValueAt(row, 1));
         if (!(consistent = checkDbLocation(this.srcTable, srcKey, locations, 0))) {
            JOptionPane.showMessageDialog(this, "源单据的下推字段中存在两张明细表，只能下推一张明细表中的字段！", "提示信息", JOptionPane.ERROR_MESSAGE);
            break;
         }

         String tgtKey = VariantConvertor.toString(this.fieldGrid.getModel().getValueAt(row, 3));
         if (!(consistent = checkDbLocation(this.tgtTable, tgtKey, locations, 1))) {
            JOptionPane.showMessageDialog(this, "目标单据的下推字段中存在两张明细表，只能下推一张明细表中的字段！", "提示信息", JOptionPane.ERROR_MESSAGE);
            break;
         }
      }

      if (!consistent) {
         return false;
      }

      // Row 1 is skipped here because a blank row 1 means the edge has no focus field.
      for (int row = 2; row < this.fieldGrid.getRowCount(); row++) {
         if (("" + this.fieldGrid.getModel().getValueAt(row, 1)).length() == 0) {
            JOptionPane.showMessageDialog(this, "第" + row + "行的源表单字段或公式未设置.", "提示信息", JOptionPane.ERROR_MESSAGE);
            return false;
         }

         if (("" + this.fieldGrid.getModel().getValueAt(row, 3)).length() == 0) {
            JOptionPane.showMessageDialog(this, "第" + row + "行的目标单据字段未设置.", "提示信息", JOptionPane.ERROR_MESSAGE);
            return false;
         }
      }

      if (this.autoCreateCheck.isSelected() && this.autoCreateStatusCombo.getSelectedIndex() == -1) {
         JOptionPane.showMessageDialog(this, "请设置自动生成目标单据的状态条件.", "提示信息", JOptionPane.ERROR_MESSAGE);
         return false;
      }

      // Feedback rows need the field, the receiving bill and the receiving field; mode and
      // condition are not checked.
      for (int row = 1; row < this.feedbackGrid.getRowCount(); row++) {
         if (("" + this.feedbackGrid.getModel().getValueAt(row, 1)).length() == 0) {
            JOptionPane.showMessageDialog(this, "第" + row + "行需要反填的字段没有设置.", "提示信息", JOptionPane.ERROR_MESSAGE);
            return false;
         }

         if (("" + this.feedbackGrid.getModel().getValueAt(row, 2)).length() == 0) {
            JOptionPane.showMessageDialog(this, "第" + row + "行接受反填的单据没有设置.", "提示信息", JOptionPane.ERROR_MESSAGE);
            return false;
         }

         if (("" + this.feedbackGrid.getModel().getValueAt(row, 3)).length() == 0) {
            JOptionPane.showMessageDialog(this, "第" + row + "行接受反填的字段没有设置.", "提示信息", JOptionPane.ERROR_MESSAGE);
            return false;
         }
      }

      return true;
   }

   /**
    * Writes the dialog's values into the edge and stages it. Field keys and flags are joined with
    * ';' across all data rows, including a blank row 1. Rows "Qty"→"Qty" checked and
    * "Price"→"Price" unchecked give "Qty;Price", "Qty;Price" and "True;False" once mid drops the
    * leading ';'.
    */
   final void applyEdgeSettings() {
      String srcKeys = "";
      String tgtKeys = "";
      String changeables = "";
      for (int row = 1; row < this.fieldGrid.getRowCount(); row++) {
         srcKeys = srcKeys + ";" + VariantConvertor.toString(this.fieldGrid.getModel().getValueAt(row, 1));
         tgtKeys = tgtKeys + ";" + VariantConvertor.toString(this.fieldGrid.getModel().getValueAt(row, 3));
         changeables = changeables + ";" + (VariantConvertor.toInt(this.fieldGrid.getModel().getValueAt(row, 4)) == 0 ? "False" : "True");
      }

      String srcKeyList = StringUtil.mid(srcKeys, 1);
      String tgtKeyList = StringUtil.mid(tgtKeys, 1);
      String changeableList = StringUtil.mid(changeables, 1);
      this.edge.CanBeOverFormula = this.overPushFormulaField.getText().trim();
      this.edge.Enable = this.enableCombo.getSelectedIndex() == 0;
      this.edge.IsAssimilation = this.pushTypeCombo.getSelectedIndex() == 0;
      String minFormula = this.minPushFormulaField.getText().trim();
      // A minimum of "0" is stored as empty. Any -MapData("<tgt>") term is removed from both
      // limits, so with target "PO", Qty-MapData("PO") is stored as Qty.
      this.edge.m_sMinPushFormula = "0".equals(minFormula) ? ""
            : StringUtil.replace(minFormula, "-MapData(\"" + this.edge.TgtBillKey + "\")", "");
      String maxFormula = this.maxPushFormulaField.getText().trim();
      this.edge.m_sMaxPushFormula = StringUtil.replace(maxFormula, "-MapData(\"" + this.edge.TgtBillKey + "\")", "");
      this.edge.MapCondition = this.mapConditionField.getText().trim();
      // A non-blank condition gets a leading '=', so Status>0 is stored as =Status>0.
      if (!StringUtil.isBlankOrNull(this.edge.MapCondition) && this.edge.MapCondition.charAt(0) != '=') {
         this.edge.MapCondition = "=" + this.edge.MapCondition;
      }

      this.edge.SetFieldKeys(srcKeyList, tgtKeyList, changeableList);
      // A non-blank source key in row 1 marks the edge as having a focus field, which makes
      // saveEdges register both bills in the migrate table.
      this.edge.hasFocusFld = !StringUtil.isBlankOrNull(VariantConvertor.toString(this.fieldGrid.getModel().getValueAt(1, 1)));
      String autoCreateSetting;
      if (this.autoCreateCheck.isSelected()) {
         // With others "E2:Closed", edge "E1" and the selected status key "Audit", the result is
         // "E2:Closed;E1:Audit". An unchecked box keeps only the others, which drops this edge's
         // entry.
         autoCreateSetting = this.otherAutoCreateKeys + (this.otherAutoCreateKeys.trim().length() == 0 ? "" : ";") + this.edge.Key + ":"
               + (String) this.statusKeys.get(this.autoCreateStatusCombo.getSelectedIndex());
      } else {
         autoCreateSetting = this.otherAutoCreateKeys;
      }

      pendingEdges.put(this.edge.Key, this.edge);
      this.edgesBySrcBill.put(this.edge.SrcBillKey, this.edge);
      // Staging replaces any earlier setting for this source bill, so the last applied dialog on a
      // source bill decides its auto-create string.
      pendingAutoCreate.put(this.srcTable.Key, autoCreateSetting);
   }

   /**
    * Builds a new feedback collection from the grid and stages it for the target, replacing any
    * earlier staging. Rows with no receiving bill are skipped.
    */
   final void applyFeedbackSettings() {
      BillMetaFeedbackCollection feedbacks = new BillMetaFeedbackCollection();
      for (int row = 1; row < this.feedbackGrid.getRowCount(); row++) {
         BillMetaFeedback feedback = new BillMetaFeedback();
         feedback.MgtFieldKey = "" + this.feedbackGrid.getModel().getValueAt(row, 1);
         if (this.feedbackGrid.getModel().getValueAt(row, 2) != null) {
            feedback.BillKey = "" + this.feedbackGrid.getModel().getValueAt(row, 2);
            feedback.BillFieldKey = "" + this.feedbackGrid.getModel().getValueAt(row, 3);
            feedback.FeedbackMode = EBillFeedbackMode.parse("" + this.feedbackGrid.getModel().getValueAt(row, 4));
            feedback.FeedbackCondition = "" + this.feedbackGrid.getModel().getValueAt(row, 5);
            // The key is "<tgt>_<bill>_FeedBack<field>". A repeat gets 1000 - row appended, so
            // rows 1 and 3 of PO/SO/Qty give "PO_SO_FeedBackQty" and "PO_SO_FeedBackQty997".
            String feedbackKey = this.edge.TgtBillKey + "_" + feedback.BillKey + "_FeedBack" + feedback.MgtFieldKey;
            if (feedbacks.exists(feedbackKey)) {
               feedbackKey = feedbackKey + (1000 - row);
            }

            feedback.Key = feedbackKey;
            feedbacks.Add(feedback);
         }
      }

      feedbacks.FeedBackDataBase = this.directFeedbackCheck.isSelected();
      this.tgtTable.MetaFeedbacks.FeedBackDataBase = this.directFeedbackCheck.isSelected();
      pendingFeedbacks.put(this.tgtTable.Key, feedbacks);
   }

   /**
    * Switches between the saved normal bounds and the usable screen area, which is the screen
    * minus its insets. On a 1920x1080 screen with a 40px bottom taskbar, maximizing sets bounds
    * (0, 0, 1920, 1040), because the centring terms cancel when the width and height equal the
    * usable area.
    */
   final void toggleMaximized() {
      Insets insets = getScreenInsets();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      screenSize.width -= insets.left + insets.right;
      screenSize.height -= insets.top + insets.bottom;
      if (this.maximized) {
         this.maximized = false;
         this.setBounds(this.normalX, this.normalY, this.normalWidth, this.normalHeight);
         this.maximizeButton.setText("最大化");
         return;
      }

      this.maximized = true;
      int width = screenSize.width;
      int height = screenSize.height;
      this.setBounds(insets.left + screenSize.width / 2 - width / 2, insets.top + screenSize.height / 2 - height / 2,
            width, height);
      this.maximizeButton.setText("恢复");
   }
}

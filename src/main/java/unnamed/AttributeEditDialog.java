/*
 * A Swing dialog edits one workflow node variable (a TAttribute): its name, its description, where
 * its value comes from, and which bill field it is written back to. The caller sets currentNode
 * and existingNames, calls bindProcess with the process graph, then calls loadAttribute to copy an
 * attribute into the controls; loadAttribute relies on process and currentNode already being set.
 * updateSourceControls and updateFeedbackControls refill the bill combos and toggle which of the
 * overlapping controls are visible. On OK the input is checked and then written into the
 * attribute, creating one if none was loaded, before the dialog hides; if a check fails it stays
 * open.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.dialog.CustomDialog2;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.workflow.common.SystemVariables;
import com.vellelia.myerp.workflow.element.wfnode.WFTaskNode;
import com.vellelia.myerp.workflow.model.enums.FeedbackType;
import com.vellelia.myerp.workflow.model.enums.NodeBillType;
import com.vellelia.myerp.workflow.model.enums.SourceType;
import com.vellelia.myerp.workflow.property.object.TAttribute;
import com.vellelia.myerp.workflow.property.object.TNodeBill;
import com.vellelia.myerp.workflow.property.object.WPUtil;
import com.vellelia.myerp.workflow.uiclient.designer.MetaDataHelper;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class AttributeEditDialog extends CustomDialog2 {
   /**
    * Names already used by other variables. OK compares the trimmed name against each of them
    * ignoring case, so this must be non-null before OK is pressed.
    */
   List existingNames;
   /**
    * The variable being edited. OK writes into this object in place and creates a new TAttribute
    * only when it is null.
    */
   TAttribute attribute;
   /**
    * Process graph set by bindProcess. Its nodes fill the node-bill combos, and it is passed to
    * every WPUtil lookup here.
    */
   GraphModel process;
   /**
    * Node whose variable is edited. It is left out of the node-bill lists and used to look up the
    * global bill key, so it must be set before bindProcess and loadAttribute.
    */
   FlowNode currentNode;
   private JLabel nameLabel;
   private JLabel descriptionLabel;
   private JLabel sourceLabel;
   private JLabel sourceBillLabel;
   private JLabel fieldLabel;
   private JLabel dataTypeLabel;
   private JLabel initValueLabel;
   private JLabel feedbackTypeLabel;
   private JLabel feedbackBillLabel;
   private JLabel feedbackFieldLabel;
   private JTextField nameField;
   private JTextField descriptionField;
   private ButtonGroup sourceGroup;
   JRadioButton globalSourceRadio;
   JRadioButton nodeSourceRadio;
   private JRadioButton systemSourceRadio;
   private JRadioButton customSourceRadio;
   JComboBox sourceBillCombo;
   JComboBox sourceFieldCombo;
   private JComboBox dataTypeCombo;
   private JComboBox systemVariableCombo;
   JPanel initValuePanel;
   JComboBox initValueTypeCombo;
   JComboBox initTableCombo;
   JComboBox initFieldCombo;
   JTextField initValueField;
   private ButtonGroup feedbackGroup;
   JRadioButton globalFeedbackRadio;
   JRadioButton nodeFeedbackRadio;
   private JRadioButton noFeedbackRadio;
   JComboBox feedbackBillCombo;
   JComboBox feedbackFieldCombo;
   private JPanel sourcePanel;
   private JPanel feedbackPanel;
   private JPanel contentPanel;
   /**
    * Choices for the constant/expression data type. mapFieldDataType returns names from this same
    * list (or an empty string), though it never yields Double, so a saved type matches an entry
    * here whichever source produced it.
    */
   private String[] dataTypeNames = new String[]{"String", "Integer", "Double", "BigDecimal", "Boolean", "Date"};

   public AttributeEditDialog(Window owner, Dialog.ModalityType modalityType) {
      super(owner, modalityType);
      this.nameLabel = new JLabel();
      this.descriptionLabel = new JLabel();
      this.sourceLabel = new JLabel();
      this.sourceBillLabel = new JLabel();
      this.fieldLabel = new JLabel();
      this.dataTypeLabel = new JLabel();
      this.initValueLabel = new JLabel();
      this.feedbackTypeLabel = new JLabel();
      this.feedbackBillLabel = new JLabel();
      this.feedbackFieldLabel = new JLabel();
      this.nameField = new JTextField();
      this.descriptionField = new JTextField();
      this.sourcePanel = new JPanel();
      this.sourceGroup = new ButtonGroup();
      this.globalSourceRadio = new JRadioButton();
      // A null background makes Swing paint the radio button with its parent panel's colour.
      this.globalSourceRadio.setBackground(null);
      this.nodeSourceRadio = new JRadioButton();
      this.nodeSourceRadio.setBackground(null);
      this.systemSourceRadio = new JRadioButton();
      this.systemSourceRadio.setBackground(null);
      this.customSourceRadio = new JRadioButton();
      this.customSourceRadio.setBackground(null);
      this.sourceBillCombo = new JComboBox();
      this.sourceFieldCombo = new JComboBox();
      this.dataTypeCombo = new JComboBox();
      this.systemVariableCombo = new JComboBox();
      this.initValuePanel = new JPanel();
      this.initValueTypeCombo = new JComboBox();
      // Index 0 is constant or expression and index 1 is dictionary. OK saves this index as the
      // init value type and loadAttribute selects it back, so the item order is part of the stored
      // value.
      this.initValueTypeCombo.addItem("常量或表达式");
      this.initValueTypeCombo.addItem("字典");
      this.initTableCombo = new JComboBox();
      this.initFieldCombo = new JComboBox();
      this.initValueField = new JTextField();
      // Columns: the type combo at its preferred width, a 4px gap, an 80px table combo, a gap,
      // then a growing field combo. Rows: one preferred-height row between 4px gaps.
      FormLayout initPanelLayout = new FormLayout("fill:0px:none,fill:pref:none,fill:4px:none,fill:80px:none,fill:4px:none,fill:0px:grow", "fill:4px:none,fill:pref:none,fill:4px:none");
      this.initValuePanel.setLayout(initPanelLayout);
      this.initValuePanel.add(this.initValueTypeCombo, new CellConstraints(2, 2, 1, 1));
      this.initValuePanel.add(this.initTableCombo, new CellConstraints(4, 2, 1, 1));
      this.initValuePanel.add(this.initFieldCombo, new CellConstraints(6, 2, 1, 1));
      // The value text field spans columns 4 to 6, the same cells as the table and field combos,
      // so they overlap. The two combos start hidden to match the constant mode at index 0.
      this.initValuePanel.add(this.initValueField, new CellConstraints(4, 2, 3, 1));
      this.initTableCombo.setVisible(false);
      this.initFieldCombo.setVisible(false);
      this.initValueTypeCombo.addActionListener(new InitValueTypeListener(this));
      this.initTableCombo.addActionListener(new InitTableListener(this));
      this.feedbackPanel = new JPanel();
      this.feedbackGroup = new ButtonGroup();
      this.globalFeedbackRadio = new JRadioButton();
      this.globalFeedbackRadio.setBackground(null);
      this.nodeFeedbackRadio = new JRadioButton();
      this.nodeFeedbackRadio.setBackground(null);
      this.noFeedbackRadio = new JRadioButton();
      this.noFeedbackRadio.setBackground(null);
      this.feedbackBillCombo = new JComboBox();
      this.feedbackFieldCombo = new JComboBox();
      this.contentPanel = new JPanel();
      // Absolute layout. Every control below is placed with setBounds, and several controls share
      // the same rectangle.
      this.contentPanel.setLayout(null);
      this.nameLabel.setText(App.t("名称"));
      this.nameLabel.setBounds(30, 10, 80, 25);
      this.contentPanel.add(this.nameLabel);
      this.nameField.setBounds(140, 10, 300, 25);
      this.contentPanel.add(this.nameField);
      this.descriptionLabel.setText(App.t("说明"));
      this.descriptionLabel.setBounds(30, 40, 80, 25);
      this.contentPanel.add(this.descriptionLabel);
      this.descriptionField.setBounds(140, 40, 300, 25);
      this.contentPanel.add(this.descriptionField);
      this.sourcePanel.setBorder(BorderFactory.createTitledBorder(App.t("来源")));
      this.sourcePanel.setLayout(null);
      this.sourcePanel.setBounds(10, 75, 470, 120);
      this.sourceLabel.setText(App.t("来源"));
      this.sourceLabel.setBounds(20, 20, 80, 25);
      this.sourcePanel.add(this.sourceLabel);
      this.globalSourceRadio.setText(App.t("全局单据"));
      this.globalSourceRadio.setBounds(80, 20, 80, 25);
      // Global bill is the default source, which matches the initial visibility set below: bill
      // and field rows shown, the other rows hidden.
      this.globalSourceRadio.setSelected(true);
      this.sourceGroup.add(this.globalSourceRadio);
      this.globalSourceRadio.addActionListener(new GlobalSourceListener(this));
      this.sourcePanel.add(this.globalSourceRadio);
      this.nodeSourceRadio.setText(App.t("节点单据"));
      this.nodeSourceRadio.setBounds(175, 20, 80, 25);
      this.sourceGroup.add(this.nodeSourceRadio);
      this.nodeSourceRadio.addActionListener(new NodeSourceListener(this));
      this.sourcePanel.add(this.nodeSourceRadio);
      this.customSourceRadio.setText(App.t("常量/表达式"));
      this.customSourceRadio.setBounds(270, 20, 90, 25);
      this.sourceGroup.add(this.customSourceRadio);
      this.customSourceRadio.addActionListener(new CustomSourceListener(this));
      this.sourcePanel.add(this.customSourceRadio);
      this.systemSourceRadio.setText(App.t("系统变量"));
      this.systemSourceRadio.setBounds(370, 20, 80, 25);
      this.sourceGroup.add(this.systemSourceRadio);
      this.systemSourceRadio.addActionListener(new SystemSourceListener(this));
      this.sourcePanel.add(this.systemSourceRadio);
      this.sourceBillLabel.setText(App.t("单据名称"));
      this.sourceBillLabel.setBounds(20, 50, 80, 25);
      this.sourcePanel.add(this.sourceBillLabel);
      this.sourceBillCombo.setBounds(130, 50, 300, 25);
      this.sourceBillCombo.addItemListener(new TaskNodeSelectionListener(this));
      this.sourcePanel.add(this.sourceBillCombo);
      this.dataTypeLabel.setText(App.t("数据类型"));
      // Same bounds as the bill label and combo. updateSourceControls shows one set or the other
      // depending on the source radio.
      this.dataTypeLabel.setBounds(20, 50, 80, 25);
      this.dataTypeLabel.setVisible(false);
      this.sourcePanel.add(this.dataTypeLabel);
      String[] typeNames;
      int typeCount = (typeNames = this.dataTypeNames).length;

      String dataTypeName;
      for(int index = 0; index < typeCount; ++index) {
         dataTypeName = typeNames[index];
         this.dataTypeCombo.addItem(dataTypeName);
      }

      this.dataTypeCombo.setBounds(130, 50, 300, 25);
      this.dataTypeCombo.setVisible(false);
      this.sourcePanel.add(this.dataTypeCombo);
      // Each entry is cast to String and shown as a selectable system variable name.
      List systemVariables = SystemVariables.getSystemVariables();

      for(int i = 0; i < systemVariables.size(); ++i) {
         dataTypeName = (String)systemVariables.get(i);
         this.systemVariableCombo.addItem(dataTypeName);
      }

      this.systemVariableCombo.setEditable(false);
      this.systemVariableCombo.setBounds(130, 50, 300, 25);
      this.systemVariableCombo.setVisible(false);
      this.sourcePanel.add(this.systemVariableCombo);
      this.fieldLabel.setText(App.t("字段"));
      this.fieldLabel.setBounds(20, 80, 80, 25);
      this.sourcePanel.add(this.fieldLabel);
      this.sourceFieldCombo.setBounds(130, 80, 300, 25);
      this.sourcePanel.add(this.sourceFieldCombo);
      this.initValueLabel.setText(App.t("初始值"));
      // Shares the field row's bounds; it is shown only in the constant/expression source mode.
      this.initValueLabel.setBounds(20, 80, 80, 25);
      this.initValueLabel.setVisible(false);
      this.sourcePanel.add(this.initValueLabel);
      this.initValuePanel.setBounds(130, 80, 300, 25);
      this.initValuePanel.setVisible(false);
      this.sourcePanel.add(this.initValuePanel);
      this.contentPanel.add(this.sourcePanel);
      this.feedbackPanel.setBorder(BorderFactory.createTitledBorder(App.t("回填")));
      this.feedbackPanel.setLayout(null);
      this.feedbackPanel.setBounds(10, 200, 470, 120);
      this.feedbackTypeLabel.setText(App.t("回填类型"));
      this.feedbackTypeLabel.setBounds(20, 20, 80, 25);
      this.feedbackPanel.add(this.feedbackTypeLabel);
      this.globalFeedbackRadio.setText(App.t("全局单据"));
      this.globalFeedbackRadio.setBounds(80, 20, 80, 25);
      // Global bill is also the default feedback choice, so the feedback bill and field rows start
      // visible.
      this.globalFeedbackRadio.setSelected(true);
      this.feedbackGroup.add(this.globalFeedbackRadio);
      this.globalFeedbackRadio.addActionListener(new WorkflowSettingsButtonListener(this));
      this.feedbackPanel.add(this.globalFeedbackRadio);
      this.nodeFeedbackRadio.setText(App.t("节点单据"));
      this.nodeFeedbackRadio.setBounds(175, 20, 80, 25);
      this.feedbackGroup.add(this.nodeFeedbackRadio);
      this.nodeFeedbackRadio.addActionListener(new WorkflowSettingsActionListener(this));
      this.feedbackPanel.add(this.nodeFeedbackRadio);
      this.noFeedbackRadio.setText(App.t("无回填"));
      this.noFeedbackRadio.setBounds(270, 20, 90, 25);
      this.feedbackGroup.add(this.noFeedbackRadio);
      this.noFeedbackRadio.addActionListener(new OwnerActionListener2(this));
      this.feedbackPanel.add(this.noFeedbackRadio);
      this.feedbackBillLabel.setText(App.t("单据"));
      this.feedbackBillLabel.setBounds(20, 50, 80, 25);
      this.feedbackPanel.add(this.feedbackBillLabel);
      this.feedbackBillCombo.setBounds(130, 50, 300, 25);
      this.feedbackBillCombo.addItemListener(new OwnerItemListener(this));
      this.feedbackPanel.add(this.feedbackBillCombo);
      this.feedbackFieldLabel.setText(App.t("字段"));
      this.feedbackFieldLabel.setBounds(20, 80, 80, 25);
      this.feedbackPanel.add(this.feedbackFieldLabel);
      this.feedbackFieldCombo.setBounds(130, 80, 300, 25);
      this.feedbackPanel.add(this.feedbackFieldCombo);
      this.contentPanel.add(this.feedbackPanel);
      this.setContentPanel(this.contentPanel);
      this.setTitle(App.t("节点变量"));
      putToCenterScreen(this);
      this.setResizable(false);
   }

   /**
    * Stores the process and fills the dictionary table combo from the current node's
    * comma-separated variableRefDicts value. For example, "A,B" adds the meta tables keyed A and
    * B, in that order. Nothing is added when the value is null or empty, and the combo is not
    * cleared first, so each call appends.
    */
   public final void bindProcess(GraphModel p) {
      this.process = p;
      String dicNames = (String)WPUtil.getWFValue(p, this.currentNode, "variableRefDicts");
      if (dicNames != null && !dicNames.isEmpty()) {
         String[] ns = dicNames.split(",");
         // Each name is looked up in the shared bill metadata. The meta table object itself is
         // stored, which OK and loadAttribute later cast back to read its Key.
         BillMetaData md = BillExpressionDialogs.getBillMetaData();
         String[] names = ns;
         int count = ns.length;

         for(int index = 0; index < count; ++index) {
            String n = names[index];
            BillMetaTable t = md.MetaTables.Item(n);
            this.initTableCombo.addItem(t);
         }
      }

   }

   /**
    * Adds every descendant of parentID to the dictionary item combo depth-first, each item right
    * before its own children. For a tree where 0 has children 5 and 7, and 5 has child 9, calling
    * with 0 adds 5, 9, 7. A null or empty child array ends that branch.
    */
   void addDictionaryItems(IDictionary d, int parentID) {
      Integer[] children = d.getChildren(parentID, (IFilterData)null, EnumItemMatchMask.eimmAll);
      if (children != null && children.length > 0) {
         Integer[] items = children;
         int count = children.length;

         for(int index = 0; index < count; ++index) {
            Integer c = items[index];
            // The item's display text is its label, and the TextItem keeps the item id, which OK
            // saves as the init value.
            TextItem ti = new TextItem(this, c, d.getShowText(c, null, false));
            this.initFieldCombo.addItem(ti);
            this.addDictionaryItems(d, c);
         }
      }

   }

   /**
    * Refills the source bill list for the selected source radio and shows the matching rows. The
    * global option adds one entry, the current node's bill key, if it is non-empty. The node
    * option adds "nodeKey.billKey" for every other task node whose bill type is New. The field
    * combo is emptied here and not refilled.
    */
   protected final void updateSourceControls() {
      this.sourceBillCombo.removeAllItems();
      this.sourceFieldCombo.removeAllItems();
      String key;
      if (this.globalSourceRadio.isSelected()) {
         key = WPUtil.getBillKey(this.process, this.currentNode);
         if (key != null && key.length() > 0) {
            this.sourceBillCombo.addItem(key);
         }
      } else if (this.nodeSourceRadio.isSelected()) {
         Iterator nodeIterator = this.process.getNodes().iterator();

         while(nodeIterator.hasNext()) {
            FlowNode n = (FlowNode)nodeIterator.next();
            FlowNode t = n;
            // Compared by key ignoring case, so a node whose key differs from the current one only
            // in case is skipped too.
            if (!n.getKey().equalsIgnoreCase(this.currentNode.getKey())) {
               if (t instanceof WFTaskNode) {
                  TNodeBill bill = ((WFTaskNode)t).getNodeBill();
                  if (bill.getNodeBillType() == NodeBillType.New) {
                     this.sourceBillCombo.addItem(t.getKey() + "." + bill.getNodeBillKey());
                  }
               }
            }
         }
      }

      // System and constant sources have no bill, so one of two alternative row sets is shown in
      // the same rectangles the bill and field rows use.
      if (!this.globalSourceRadio.isSelected() && !this.nodeSourceRadio.isSelected()) {
         if (this.systemSourceRadio.isSelected()) {
            this.systemVariableCombo.setVisible(true);
            this.sourceBillLabel.setVisible(false);
            this.sourceBillCombo.setVisible(false);
            this.fieldLabel.setVisible(false);
            this.sourceFieldCombo.setVisible(false);
            this.dataTypeLabel.setVisible(false);
            this.dataTypeCombo.setVisible(false);
            this.initValueLabel.setVisible(false);
            this.initValuePanel.setVisible(false);
         } else if (this.customSourceRadio.isSelected()) {
            this.sourceBillLabel.setVisible(false);
            this.sourceBillCombo.setVisible(false);
            this.fieldLabel.setVisible(false);
            this.sourceFieldCombo.setVisible(false);
            this.dataTypeLabel.setVisible(true);
            this.dataTypeCombo.setVisible(true);
            this.systemVariableCombo.setVisible(false);
            this.initValueLabel.setVisible(true);
            this.initValuePanel.setVisible(true);
         }
      } else {
         // Global and node sources share this layout: bill and field rows visible, all alternative
         // rows hidden.
         this.sourceBillLabel.setVisible(true);
         this.sourceBillCombo.setVisible(true);
         this.fieldLabel.setVisible(true);
         this.sourceFieldCombo.setVisible(true);
         this.dataTypeLabel.setVisible(false);
         this.dataTypeCombo.setVisible(false);
         this.systemVariableCombo.setVisible(false);
         this.initValueLabel.setVisible(false);
         this.initValuePanel.setVisible(false);
      }

   }

   /**
    * Refills the feedback bill list the same way as the source list. All rows are shown first and
    * hidden only when no feedback is chosen. Here the current node is skipped by object identity
    * rather than by key.
    */
   protected final void updateFeedbackControls() {
      this.feedbackBillCombo.removeAllItems();
      this.feedbackFieldCombo.removeAllItems();
      this.feedbackBillLabel.setVisible(true);
      this.feedbackFieldLabel.setVisible(true);
      this.feedbackBillCombo.setVisible(true);
      this.feedbackFieldCombo.setVisible(true);
      String key;
      if (this.globalFeedbackRadio.isSelected()) {
         key = WPUtil.getBillKey(this.process, this.currentNode);
         if (key != null && key.length() > 0) {
            this.feedbackBillCombo.addItem(key);
         }
      } else if (this.nodeFeedbackRadio.isSelected()) {
         Iterator nodeIterator = this.process.getNodes().iterator();

         while(nodeIterator.hasNext()) {
            FlowNode n = (FlowNode)nodeIterator.next();
            FlowNode t = n;
            // Only task nodes whose bill type is New are offered, each as "nodeKey.billKey".
            if (n != this.currentNode && t instanceof WFTaskNode) {
               TNodeBill bill = ((WFTaskNode)t).getNodeBill();
               if (bill.getNodeBillType() == NodeBillType.New) {
                  this.feedbackBillCombo.addItem(t.getKey() + "." + bill.getNodeBillKey());
               }
            }
         }
      } else {
         this.feedbackBillLabel.setVisible(false);
         this.feedbackFieldLabel.setVisible(false);
         this.feedbackBillCombo.setVisible(false);
         this.feedbackFieldCombo.setVisible(false);
      }

   }

   /**
    * Replaces the combo contents with the key of every field in the meta table found for tableKey,
    * in collection order. If no table is found, the combo is left empty.
    */
   static void fillFieldCombo(String tableKey, JComboBox combo) {
      combo.removeAllItems();
      BillMetaLinkedTable mtbl = MetaDataHelper.getMetaTable(tableKey);
      if (mtbl != null) {
         BillMetaFieldCollection fields = mtbl.MetaFields;
         Iterator fieldIterator = fields.iterator();

         while(fieldIterator.hasNext()) {
            BillMetaField f = (BillMetaField)fieldIterator.next();
            combo.addItem(f.Key);
         }
      }

   }

   @Override
   public final void cancelButtonActionPerformed(ActionEvent e) {
      super.cancelButtonActionPerformed(e);
      this.setVisible(false);
   }

   @Override
   public final void okButtonActionPerformed(ActionEvent e) {
      super.okButtonActionPerformed(e);
      boolean ok = true;

      // The labelled blocks encode that order. Breaking out of emptyName shows the empty-name
      // error, breaking out of invalid reaches the return, and breaking out of checkFeedback goes
      // on to the feedback checks.
      checkFeedback: {
         String t;
         invalid: {
            emptyName: {
               nameUnique: {
                  if (this.nameField.getText().trim().length() <= 0) {
                     break emptyName;
                  }

                  Iterator nameIterator = this.existingNames.iterator();

                  // Leaves through break nameUnique when no name matched; a match drops out of the
                  // loop into the duplicate error. For example, "Qty " trims to "Qty", which
                  // equals an existing "qty", so the error is shown.
                  while(true) {
                     if (!nameIterator.hasNext()) {
                        break nameUnique;
                     }

                     t = (String)nameIterator.next();
                     if (this.nameField.getText().trim().equalsIgnoreCase(t)) {
                        break;
                     }
                  }

                  JOptionPane.showMessageDialog(null, App.t("名称已经存在"), App.t("错误"), JOptionPane.ERROR_MESSAGE);
                  ok = false;
                  break invalid;
               }

               // System and constant sources need no bill or field, so they go straight to the
               // feedback checks.
               if (!this.globalSourceRadio.isSelected() && !this.nodeSourceRadio.isSelected()) {
                  break checkFeedback;
               }

               if (this.sourceBillCombo.getSelectedIndex() == -1) {
                  JOptionPane.showMessageDialog(null, App.t("请选择来源单据"), App.t("错误"), JOptionPane.ERROR_MESSAGE);
                  ok = false;
                  break invalid;
               }

               if (this.sourceFieldCombo.getSelectedIndex() == -1) {
                  JOptionPane.showMessageDialog(null, App.t("请选择来源字段"), App.t("错误"), JOptionPane.ERROR_MESSAGE);
                  ok = false;
                  break invalid;
               }
               break checkFeedback;
            }

            JOptionPane.showMessageDialog(null, App.t("名称不能为空"), App.t("错误"), JOptionPane.ERROR_MESSAGE);
            ok = false;
            break invalid;
         }

         // Reached only after an error message, so nothing is saved.
         return;
      }

      // Feedback failures set ok to false instead of returning, with the same effect: nothing is
      // saved and the dialog stays shown.
      if (this.globalFeedbackRadio.isSelected() || this.nodeFeedbackRadio.isSelected()) {
         if (this.feedbackBillCombo.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(null, App.t("请选择回填单据"), App.t("错误"), JOptionPane.ERROR_MESSAGE);
            ok = false;
         } else if (this.feedbackFieldCombo.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(null, App.t("请选择回填字段"), App.t("错误"), JOptionPane.ERROR_MESSAGE);
            ok = false;
         }
      }

      if (ok) {
         if (this.attribute == null) {
            // No attribute was loaded, so a new one is created; the caller reads it back from the
            // attribute field.
            this.attribute = new TAttribute();
         }

         this.attribute.setName(this.nameField.getText().trim());
         this.attribute.setDescription(this.descriptionField.getText().trim());
         if (this.globalSourceRadio.isSelected()) {
            this.attribute.setSourceType(SourceType.GlobalBill);
         } else if (this.nodeSourceRadio.isSelected()) {
            this.attribute.setSourceType(SourceType.NodeBill);
         } else if (this.systemSourceRadio.isSelected()) {
            this.attribute.setSourceType(SourceType.System);
         } else if (this.customSourceRadio.isSelected()) {
            this.attribute.setSourceType(SourceType.Custom);
         }

         String tableKey;
         int initType;
         String fid;
         if (this.globalSourceRadio.isSelected()) {
            // The combo holds the plain bill key, which is both saved and used to look up the
            // field's data type.
            tableKey = this.sourceBillCombo.getSelectedItem().toString();
            this.attribute.setSourceBill(tableKey);
            fid = this.sourceFieldCombo.getSelectedItem().toString();
            this.attribute.setSourceField(fid);
            this.attribute.setDataType(mapFieldDataType(tableKey, fid));
         } else if (this.nodeSourceRadio.isSelected()) {
            // Node entries have the form "nodeKey.billKey". The part before the dot is saved as
            // the source bill, and the part after it is the table used for the type lookup. For
            // example, "Task1.SO" saves Task1 and reads the field type from table SO.
            this.attribute.setSourceBill(this.sourceBillCombo.getSelectedItem().toString().split("\\.")[0]);
            this.attribute.setSourceField(this.sourceFieldCombo.getSelectedItem().toString());
            this.attribute.setDataType(mapFieldDataType(this.sourceBillCombo.getSelectedItem().toString().split("\\.")[1], this.attribute.getSourceField()));
         } else if (this.systemSourceRadio.isSelected()) {
            // The chosen system variable name is saved as the init value. Data type and source
            // bill are not written in this branch.
            this.attribute.setInitValue(this.systemVariableCombo.getSelectedItem().toString());
         } else {
            // Constant or expression source: the data type comes from the user's choice rather
            // than from field metadata.
            this.attribute.setDataType(this.dataTypeCombo.getSelectedItem().toString());
            initType = this.initValueTypeCombo.getSelectedIndex();
            this.attribute.setInitValueType(initType);
            BillMetaTable tp;
            TextItem ti;
            // Dictionary mode saves the table key as the type definition and the selected item id
            // as decimal text. With no table chosen, both are blanked; with a table but no item
            // chosen, the earlier init value is kept.
            if (initType == 1) {
               tp = (BillMetaTable)this.initTableCombo.getSelectedItem();
               if (tp != null) {
                  this.attribute.setInitValueTypeDef(tp.Key);
                  ti = (TextItem)this.initFieldCombo.getSelectedItem();
                  if (ti != null) {
                     this.attribute.setInitValue(Integer.toString(ti.index));
                  }
               } else {
                  this.attribute.setInitValueTypeDef("");
                  this.attribute.setInitValue("");
               }
            } else {
               this.attribute.setInitValue(this.initValueField.getText());
            }
         }

         // For the no-feedback choice only the feedback type is written; the feedback bill and
         // field are not changed.
         if (this.globalFeedbackRadio.isSelected()) {
            this.attribute.setFeedbackType(FeedbackType.GlobalBill);
         } else if (this.nodeFeedbackRadio.isSelected()) {
            this.attribute.setFeedbackType(FeedbackType.NodeBill);
         } else {
            this.attribute.setFeedbackType(FeedbackType.NoFeedback);
         }

         if (this.globalFeedbackRadio.isSelected()) {
            this.attribute.setFeedbackBill(this.feedbackBillCombo.getSelectedItem().toString());
            this.attribute.setFeedbackField(this.feedbackFieldCombo.getSelectedItem().toString());
         } else if (this.nodeFeedbackRadio.isSelected()) {
            // Same "nodeKey.billKey" split as for the source: only the node key is saved as the
            // feedback bill.
            this.attribute.setFeedbackBill(this.feedbackBillCombo.getSelectedItem().toString().split("\\.")[0]);
            this.attribute.setFeedbackField(this.feedbackFieldCombo.getSelectedItem().toString());
         }

         // The dialog hides only after a successful save.
         this.setVisible(false);
      }

   }

   /**
    * Maps a bill field's type to a data type name. Ids, status, select and row-number types map to
    * Integer; price, amount, money and decimal to BigDecimal; varchar and multi-item id to String;
    * date and timestamp to Date; bool to Boolean; any other type to "". The table and field must
    * exist, since both are dereferenced directly.
    */
   private static String mapFieldDataType(String tableKey, String fieldKey) {
      BillMetaLinkedTable tb = MetaDataHelper.getMetaTable(tableKey);
      BillMetaField fld = tb.MetaFields.Item(fieldKey);
      EBillFieldType t = fld.FieldType;
      if (t == EBillFieldType.ebftItemID) {
         return "Integer";
      } else if (t == EBillFieldType.ebftItemProp) {
         return "Integer";
      } else if (t == EBillFieldType.ebftMtlExProp) {
         return "Integer";
      } else if (t == EBillFieldType.ebftPrice) {
         return "BigDecimal";
      } else if (t == EBillFieldType.ebftAmount) {
         return "BigDecimal";
      } else if (t == EBillFieldType.ebftMoney) {
         return "BigDecimal";
      } else if (t == EBillFieldType.ebftVarchar) {
         return "String";
      } else if (t == EBillFieldType.ebftInt) {
         return "Integer";
      } else if (t == EBillFieldType.ebftDecimal) {
         return "BigDecimal";
      } else if (t == EBillFieldType.ebftDate) {
         return "Date";
      } else if (t == EBillFieldType.ebftTimeStamp) {
         return "Date";
      } else if (t == EBillFieldType.ebftBool) {
         return "Boolean";
      } else if (t == EBillFieldType.ebftStatus) {
         return "Integer";
      } else if (t == EBillFieldType.ebftBillType) {
         return "Integer";
      } else if (t == EBillFieldType.ebftSelect) {
         return "Integer";
      } else if (t == EBillFieldType.ebftRowNo) {
         return "Integer";
      } else if (t == EBillFieldType.ebftMultiItemID) {
         return "String";
      } else if (t == EBillFieldType.ebftBillID) {
         return "Integer";
      } else {
         return t == EBillFieldType.ebftBillDtlID ? "Integer" : "";
      }
   }

   /**
    * Copies an attribute into the controls. The argument is stored as given, so a null stays in
    * the attribute field and OK later creates a new one, while the controls are filled from a
    * blank TAttribute. process and currentNode must already be set, and bindProcess must have run
    * for dictionary tables to be found.
    */
   void loadAttribute(TAttribute attribute) {
      this.attribute = attribute;
      this.sourceBillCombo.removeAllItems();
      this.sourceFieldCombo.removeAllItems();
      this.feedbackBillCombo.removeAllItems();
      this.feedbackFieldCombo.removeAllItems();
      if (attribute == null) {
         attribute = new TAttribute();
      }

      this.nameField.setText(attribute.getName());
      this.descriptionField.setText(attribute.getDescription());
      // Steps run in this order: select the radio, rebuild the bill list, select the bill, then
      // the field. A non-editable JComboBox ignores setSelectedItem for a value not in its list,
      // so the field is selected only if the field combo already holds that key.
      if (attribute.getSourceType() == SourceType.GlobalBill) {
         this.globalSourceRadio.setSelected(true);
         this.updateSourceControls();
         this.sourceBillCombo.setSelectedItem(WPUtil.getBillKey(this.process, this.currentNode));
         this.sourceFieldCombo.setSelectedItem(attribute.getSourceField());
      } else {
         FlowNode node;
         if (attribute.getSourceType() == SourceType.NodeBill) {
            this.nodeSourceRadio.setSelected(true);
            this.updateSourceControls();
            // The saved source bill holds the node key. It is joined with that node's bill key to
            // rebuild the "nodeKey.billKey" entry, and the node must be a WFTaskNode for the cast.
            node = WPUtil.findNodeByKey(this.process, attribute.getSourceBill());
            this.sourceBillCombo.setSelectedItem(attribute.getSourceBill() + "." + ((WFTaskNode)node).getNodeBill().getNodeBillKey());
            this.sourceFieldCombo.setSelectedItem(attribute.getSourceField());
         } else if (attribute.getSourceType() == SourceType.System) {
            this.systemSourceRadio.setSelected(true);
            this.updateSourceControls();
            this.systemVariableCombo.setSelectedItem(attribute.getInitValue());
         } else if (attribute.getSourceType() == SourceType.Custom) {
            this.customSourceRadio.setSelected(true);
            this.updateSourceControls();
            this.dataTypeCombo.setSelectedItem(attribute.getDataType());
            int itd = attribute.getInitValueType();
            // The index must be 0 or 1 because the combo has two items; JComboBox throws
            // IllegalArgumentException for larger values.
            this.initValueTypeCombo.setSelectedIndex(itd);
            if (itd == 1) {
               int n = this.initTableCombo.getItemCount();
               int itemi = 0;

               // Linear search for the table whose Key matches the saved type definition, ignoring
               // case. If none matches, the loop ends without selecting anything and the init
               // value is not restored.
               while(true) {
                  if (itemi < n) {
                     BillMetaTable t = (BillMetaTable)this.initTableCombo.getItemAt(itemi);
                     if (!t.Key.equalsIgnoreCase(attribute.getInitValueTypeDef())) {
                        ++itemi;
                        continue;
                     }

                     this.initTableCombo.setSelectedIndex(itemi);
                     // The saved value must be decimal integer text, or parseInt throws
                     // NumberFormatException. The item is selected only if initFieldCombo holds a
                     // TextItem with that id at this point.
                     String sk = attribute.getInitValue();
                     if (sk != null && !sk.isEmpty()) {
                        Integer k = Integer.parseInt(sk);
                        int m = this.initFieldCombo.getItemCount();

                        for(int fi = 0; fi < m; ++fi) {
                           TextItem tx = (TextItem)this.initFieldCombo.getItemAt(fi);
                           if (k == tx.index) {
                              this.initFieldCombo.setSelectedIndex(fi);
                              break;
                           }
                        }
                     }
                     break;
                  }

                  break;
               }
            } else {
               this.initValueField.setText(attribute.getInitValue());
            }
         }
      }

      // Feedback is restored the same way as the source. A feedback type other than these three
      // leaves the radio group as it was.
      if (attribute.getFeedbackType() == FeedbackType.GlobalBill) {
         this.globalFeedbackRadio.setSelected(true);
         this.updateFeedbackControls();
         this.feedbackBillCombo.setSelectedItem(WPUtil.getBillKey(this.process, this.currentNode));
         this.feedbackFieldCombo.setSelectedItem(attribute.getFeedbackField());
      } else if (attribute.getFeedbackType() == FeedbackType.NodeBill) {
         this.nodeFeedbackRadio.setSelected(true);
         this.updateFeedbackControls();
         FlowNode node = WPUtil.findNodeByKey(this.process, attribute.getFeedbackBill());
         this.feedbackBillCombo.setSelectedItem(attribute.getFeedbackBill() + "." + ((WFTaskNode)node).getNodeBill().getNodeBillKey());
         this.feedbackFieldCombo.setSelectedItem(attribute.getFeedbackField());
      } else if (attribute.getFeedbackType() == FeedbackType.NoFeedback) {
         this.noFeedbackRadio.setSelected(true);
         // Hides the feedback bill and field rows and leaves both combos empty.
         this.updateFeedbackControls();
      }

   }
}

/*
 * Builds the audit-flow design toolbar, which holds undo and redo buttons, four mutually exclusive
 * tool toggles and two action buttons, each with an enabled and a disabled icon loaded through the
 * design callback. Click handling goes to listener objects that are given this toolbar, so they
 * work through its fields. The formula dialog and the status dialog are created with the toolbar,
 * but they get their designer only when setBillDesignContext runs.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;

import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public final class AuditDesignToolBar extends BaseDesignToolBar {
   /**
    * Null until setBillDesignContext is called. The same designer is also handed to both dialogs.
    */
   protected WorkFlowDesigner3 bill;
   protected JButton undoButton = null;
   protected JButton redoButton = null;
   private JToggleButton pointerButton = null;
   private JToggleButton sourceStatusButton = null;
   private JToggleButton passStatusButton = null;
   private JToggleButton unPassStatusButton = null;
   private JButton statusFieldKeyButton = null;
   private JButton importDefaultButton = null;
   FormulaDialog expressionDialog = null;
   /**
    * This initializer runs before the constructor body, while the toolbar is not yet inside any
    * window. The Frame lookup therefore finds no ancestor and passes a null owner.
    */
   ConfirmImportDialog auditStatusDialog = new ConfirmImportDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, this), true);
   private IDesignCallback designCallback = null;

   /**
    * designCallback must be non-null, because it is used at once to load every icon.
    * propertyCallBack is passed only to the formula dialog.
    */
   public AuditDesignToolBar(IDesignCallback designCallback, IPropertyCallBack propertyCallBack) {
      super("audit", true);
      this.designCallback = designCallback;
      // The same ancestor lookup as the status dialog, done at construction time, so this owner is
      // null as well.
      this.expressionDialog = new FormulaDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, this), propertyCallBack, true);
      // Each button loads its icon twice by the same name: true gives the normal icon and false
      // gives the one set as the disabled icon.
      this.undoButton = new JButton("撤销", this.designCallback.loadImage("undo", true));
      this.undoButton.setDisabledIcon(this.designCallback.loadImage("undo", false));
      this.redoButton = new JButton("恢复", this.designCallback.loadImage("redo", true));
      this.redoButton.setDisabledIcon(this.designCallback.loadImage("redo", false));
      this.pointerButton = new JToggleButton("指针", this.designCallback.loadImage("arrow", true));
      this.pointerButton.setDisabledIcon(this.designCallback.loadImage("arrow", false));
      this.sourceStatusButton = new JToggleButton("来源状态", this.designCallback.loadImage("mapOpt", true));
      this.sourceStatusButton.setDisabledIcon(this.designCallback.loadImage("mapOpt", false));
      this.passStatusButton = new JToggleButton("通过状态", this.designCallback.loadImage("setPassStatus", true));
      this.passStatusButton.setDisabledIcon(this.designCallback.loadImage("setPassStatus", false));
      this.unPassStatusButton = new JToggleButton("不通过状态", this.designCallback.loadImage("setUnPassStatus", true));
      this.unPassStatusButton.setDisabledIcon(this.designCallback.loadImage("setUnPassStatus", false));
      this.statusFieldKeyButton = new JButton("审批状态单据保存字段", this.designCallback.loadImage("setStatusFldKey", true));
      this.statusFieldKeyButton.setDisabledIcon(this.designCallback.loadImage("setStatusFldKey", false));
      this.importDefaultButton = new JButton("导入默认审批流", this.designCallback.loadImage("improtDefaultConf", true));
      this.importDefaultButton.setDisabledIcon(this.designCallback.loadImage("improtDefaultConf", false));
      // Each listener gets this toolbar rather than a single button, so its handler can reach the
      // other buttons, the dialogs and the bill.
      this.undoButton.addActionListener(new RebuildViewListener(this));
      this.redoButton.addActionListener(new RefreshViewListener(this));
      this.sourceStatusButton.addActionListener(new AssignPresetListener(this));
      this.passStatusButton.addActionListener(new AssignAlternateListener(this));
      this.unPassStatusButton.addActionListener(new RestoreValueListener(this));
      this.statusFieldKeyButton.addActionListener(new DelegateRefreshListener(this));
      this.importDefaultButton.addActionListener(new ShowDialogListener2(this));
      this.add(this.undoButton);
      this.undoButton.setOpaque(false);
      this.add(this.redoButton);
      this.redoButton.setOpaque(false);
      this.addSeparator();
      // The pointer toggle has no listener of its own. Selecting it only deselects the other
      // toggles through the group below.
      this.add(this.pointerButton);
      this.pointerButton.setOpaque(false);
      this.add(this.sourceStatusButton);
      this.sourceStatusButton.setOpaque(false);
      this.add(this.passStatusButton);
      this.passStatusButton.setOpaque(false);
      this.add(this.unPassStatusButton);
      this.unPassStatusButton.setOpaque(false);
      // The group keeps at most one of the four tool toggles selected at a time.
      ButtonGroup group;
      (group = new ButtonGroup()).add(this.pointerButton);
      group.add(this.sourceStatusButton);
      group.add(this.passStatusButton);
      group.add(this.unPassStatusButton);
      this.addSeparator();
      this.add(this.statusFieldKeyButton);
      this.statusFieldKeyButton.setOpaque(false);
      this.add(this.importDefaultButton);
      this.importDefaultButton.setOpaque(false);
      // Undo and redo start disabled. Nothing in this class enables them again.
      this.undoButton.setEnabled(false);
      this.redoButton.setEnabled(false);
      this.setFloatable(false);
   }

   /**
    * Call this before the dialogs are used. A later call replaces the designer in all three places
    * together.
    */
   public final void setBillDesignContext(WorkFlowDesigner3 bill) {
      this.bill = bill;
      this.expressionDialog.designer = bill;
      this.auditStatusDialog.parentDesigner = bill;
   }
}

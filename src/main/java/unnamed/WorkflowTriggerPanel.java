/*
 * Builds a read-only-looking settings grid that shows the bill's workflow trigger and
 * default-action settings, one per row, inside a titled panel. A NAControlGrid2 supplies the grid
 * and its model, and a FormulaButtonListener bound to this panel is passed to it. The model gets
 * three columns (label, text box, button) and one fixed header row, followed by nine data rows.
 * Each data row pairs a caption with a value read once, at construction, from the workflow setting
 * of the current BillMetaData. The outer FormLayout places the framed grid in a 300-pixel row
 * below a 4-pixel gap.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class WorkflowTriggerPanel extends JPanel {
   BillFormGrid2 grid = null;
   BillFormTableModel2 gridModel = null;

   /**
    * 构造方法
    */
   public WorkflowTriggerPanel() {
      // The listener is handed this panel and given to the grid as one of its constructor
      // arguments.
      FormulaButtonListener listener = new FormulaButtonListener(this);

      ControlGrid2 controlGrid = new NAControlGrid2(null, null, listener, null);

      // Model and grid come from the same control grid, so all rows written through gridModel
      // appear in grid.
      this.gridModel = controlGrid.getGrid().getModel();
      this.grid = controlGrid.getGrid();

      // One column-info object is inserted three times, and only its columnType changes between
      // inserts, giving the column order label, text box, button.
      BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
      //第1列:事件Label
      this.gridModel.insertColumn(-1, colInfo);
      //第2列:公式TextBox
      colInfo.columnType = EControlType.etTEXTBOX;
      this.gridModel.insertColumn(-1, colInfo);
      //第3列:公式按钮
      colInfo.columnType = EControlType.etBUTTON;
      this.gridModel.insertColumn(-1, colInfo);

      //第1行，1：1个固定行.
      this.gridModel.insertRow(-1, true);
      // Marks the row just inserted at index 0 as the single fixed header row.
      this.gridModel.setFixedRowCount(1);
      // All three header cells are labels, although only the first two receive text.
      this.gridModel.setCellInternalType(0, 0, EControlType.etLABEL);//指示控件内部类型
      this.gridModel.setCellInternalType(0, 1, EControlType.etLABEL);
      this.gridModel.setCellInternalType(0, 2, EControlType.etLABEL);

      this.gridModel.setValueAt(App.t("事件"), 0, 0);
      this.gridModel.setValueAt(App.t("公式"), 0, 1);

      // Widths in order: caption column 150, formula column 400, button column 20.
      this.gridModel.setColumnWidth(0, 150);
      this.gridModel.setColumnWidth(1, 400);
      this.gridModel.setColumnWidth(2, 20);

      BillMetaData billMetaData = BillUIHelp.getBillMetaData();
      BillMetaWorkflowSetting workflowSetting = billMetaData.getWorkflowSetting();

      // insertRow returns the new row's index, which the following setValueAt calls use, so rows
      // fill in order after the header at indexes 1 to 9.
      int currRow = this.gridModel.insertRow(-1, true);
      this.gridModel.setValueAt("工作项生成触发器", currRow, 0);
      this.gridModel.setValueAt(workflowSetting.getPostCreateWorkItemTrigger(), currRow, 1);

      currRow = this.gridModel.insertRow(-1, true);
      this.gridModel.setValueAt("工作项完成触发器", currRow, 0);
      this.gridModel.setValueAt(workflowSetting.getPostFinishWorkItemTrigger(), currRow, 1);

      currRow = this.gridModel.insertRow(-1, true);
      this.gridModel.setValueAt("流程预处理类", currRow, 0);
      this.gridModel.setValueAt(workflowSetting.getWorkflowPreProcessClass(), currRow, 1);

      currRow = this.gridModel.insertRow(-1, true);
      this.gridModel.setValueAt("流程默认审批操作", currRow, 0);
      this.gridModel.setValueAt(workflowSetting.getDefaultAuditAction(), currRow, 1);

      currRow = this.gridModel.insertRow(-1, true);
      this.gridModel.setValueAt("流程默认决策任务操作", currRow, 0);
      this.gridModel.setValueAt(workflowSetting.getDefaultDecisionTaskAction(), currRow, 1);


      currRow = this.gridModel.insertRow(-1, true);
      this.gridModel.setValueAt("流程默认映射操作", currRow, 0);
      this.gridModel.setValueAt(workflowSetting.getDefaultDataMapAction(), currRow, 1);


      currRow = this.gridModel.insertRow(-1, true);
      this.gridModel.setValueAt("默认投票操作", currRow, 0);
      this.gridModel.setValueAt(workflowSetting.getDefaultVoteTaskAction(), currRow, 1);

      currRow = this.gridModel.insertRow(-1, true);
      this.gridModel.setValueAt("默认审批判定条件", currRow, 0);
      this.gridModel.setValueAt(workflowSetting.getDefaultAuditJudge(), currRow, 1);


      currRow = this.gridModel.insertRow(-1, true);
      this.gridModel.setValueAt("默认决策任务判定条件", currRow, 0);
      this.gridModel.setValueAt(workflowSetting.getDefaultDecisionTaskJudge(), currRow, 1);



      // The grid selection mode is set to 1.
      this.grid.setSelectMode(1);

      JPanel centralPanel = new JPanel();
      Border lineBorder = BorderFactory.createEtchedBorder();
      Border titleBorder = BorderFactory.createTitledBorder(lineBorder,
              "流程基础触发设置");
      centralPanel.setBorder(titleBorder);

      // A single growing cell lets the grid fill the framed panel.
      centralPanel.setLayout(new FormLayout("fill:0px:grow", //$NON-NLS-1$//$NON-NLS-2$
              "fill:0px:grow")); //$NON-NLS-1$
      centralPanel.add(this.grid.toHostComponent(), new CellConstraints(1, 1, 1, 1));

      // The first row is a 4-pixel spacer, and the framed grid sits in the second, fixed 300-pixel
      // row.
      this.setLayout(new FormLayout("fill:0px:grow", //$NON-NLS-1$//$NON-NLS-2$
              "fill:4px:none,fill:300px:none")); //$NON-NLS-1$
      this.add(centralPanel, new CellConstraints(1, 2, 1, 1));
   }

}//end class

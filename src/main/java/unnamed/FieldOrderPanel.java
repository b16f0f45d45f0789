package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitText;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.report.IReportBridge;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class FieldOrderPanel extends JPanel {
   public BillFormGrid2 grid = null;
   public GridFieldSyncer gridEditor = null;
   private IReportBridge reportBridge;
   private JButton upButton;
   private JButton downButton;
   private JButton updateButton;
   private JButton orderButton;

   public FieldOrderPanel(IReportBridge var1) {
      this.reportBridge = null;
      this.upButton = null;
      this.downButton = null;
      this.updateButton = null;
      this.orderButton = null;
      this.reportBridge = var1;
      this.setLayout(new FormLayout("fill:5px:none,fill:25px:none,fill:5px:none,fill:25px:none,fill:5px:none,fill:25px:none,fill:5px:none,fill:25px:none,fill:pref:grow", "fill:25px:none,fill:0px:grow"));
      this.upButton = new JButton(this.reportBridge.getIcon("up", true));
      this.upButton.setToolTipText("上移");
      this.upButton.setDisabledIcon(this.reportBridge.getIcon("up", false));
      this.upButton.setEnabled(false);
      this.upButton.addActionListener(new EnableListener2(this));
      this.add(this.upButton, new CellConstraints(2, 1, 1, 1));
      this.downButton = new JButton(this.reportBridge.getIcon("down", true));
      this.downButton.setToolTipText("下移");
      this.downButton.setEnabled(false);
      this.downButton.setDisabledIcon(this.reportBridge.getIcon("down", false));
      this.downButton.addActionListener(new DisableListener3(this));
      this.add(this.downButton, new CellConstraints(4, 1, 1, 1));
      this.updateButton = new JButton(this.reportBridge.getIcon("update", true));
      this.updateButton.setToolTipText("更新");
      this.updateButton.setEnabled(false);
      this.updateButton.setDisabledIcon(this.reportBridge.getIcon("update", false));
      this.updateButton.addActionListener(new FormulaOrderListener(this));
      this.add(this.updateButton, new CellConstraints(6, 1, 1, 1));
      this.orderButton = new JButton(this.reportBridge.getIcon("order", true));
      this.orderButton.setToolTipText("计算最优顺序");
      this.orderButton.setEnabled(false);
      this.orderButton.setDisabledIcon(this.reportBridge.getIcon("order", false));
      this.orderButton.addActionListener(new FormulaSortListener(this));
      this.add(this.orderButton, new CellConstraints(8, 1, 1, 1));
      ControlGrid2 var6;
      JComponent var2 = (var6 = new NAControlGrid2(null, null, null, null)).toComponent();
      this.grid = var6.getGrid();
      BillFormTableModel2 var3;
      (var3 = this.grid.getModel()).insertRow(-1, true);
      BillFormColInfo var4 = new BillFormColInfo("", "", EControlType.etTEXTBOX, EBillFieldType.ebftVarchar, null);
      var3.insertColumn(-1, var4);
      var3.insertColumn(-1, var4);
      var3.insertColumn(-1, var4);
      var3.setColumnWidth(2, 600);
      var3.setValueAt("域名", 0, 1);
      var3.setValueAt("公式", 0, 2);
      var3.setFixedRowCount(1);
      var3.setFixedColumnCount(1);
      var3.fillFixedColumnLabel();
      UnitText var5;
      (var5 = (UnitText)var3.getColumnType(2)).setMaxLength(1000);
      this.add(var2, new CellConstraints(1, 2, 9, 1));
   }

   public final void setButtonsEnabled(boolean var1) {
      this.upButton.setEnabled(var1);
      this.downButton.setEnabled(var1);
      this.updateButton.setEnabled(var1);
      this.orderButton.setEnabled(var1);
   }

   public final void moveRow(Boolean var1) {
      int var2 = this.grid.getSelectedRow();
      int var3 = -1;
      if(var1.booleanValue()) {
         if(var2 > 1) {
            var3 = var2 - 1;
         }
      } else if(var2 < this.grid.getRowCount() - 1) {
         var3 = var2 + 1;
      }

      if(var3 != -1) {
         GridFieldSyncer var12;
         BillFormTableModel2 var5 = (var12 = this.gridEditor).targetGrid.getModel();
         BillMetaField var7 = (BillMetaField)var5.getCell(var2, 2).userData;
         BillFormCell2 var11 = var5.getCell(var3, 2);
         BillMetaField var9 = (BillMetaField)var11.userData;
         var12.syncRow(var2, var9);
         var12.syncRow(var3, var7);
         var12.targetGrid.redraw();
         this.grid.setSelectedRow(var3);
      }

   }
}

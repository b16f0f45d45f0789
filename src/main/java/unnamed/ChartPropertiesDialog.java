/*
 * Modal chart-properties dialog laid out on a JGoodies FormLayout grid. Labels sit in column 1 and
 * each input spans columns 3 to 7. The rows hold chart type, data source, row and column ranges,
 * two label positions, two flags, a title and two names, with OK and Cancel on the last row. The
 * components are package-visible fields so that the button listeners and other package code can
 * read them; the plain fields hold values kept apart from the components. setTitle and getTitle
 * replace the inherited window-title methods without calling them: they store the chart title and
 * mirror it into the title field.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class ChartPropertiesDialog extends JCentererDialog {
   JTextField titleField = null;
   JTextField projectNameField = null;
   JTextField seriesNameField = null;
   JComboBox dataSourceCombo = null;
   JComboBox chartTypeCombo = null;
   JTextField rowRangeField = null;
   JTextField columnRangeField = null;
   JTextField projectLabelPosField = null;
   JTextField seriesLabelPosField = null;
   JCheckBox seriesInRowCheck = null;
   JCheckBox borderCheck = null;
   /**
    * Starts false, so the dialog reads as not confirmed unless something sets this flag before it
    * closes.
    */
   boolean confirmed = false;
   /**
    * Both indexes start at -1, which is outside the range of any combo-box index.
    */
   int chartTypeIndex = -1;
   int dataSourceIndex = -1;
   String rowRangeText = "";
   String columnRangeText = "";
   String projectLabelPosText = "";
   String seriesLabelPosText = "";
   boolean visibleFlag = true;
   String title = "";
   String projectName = "";
   String seriesName = "";

   public ChartPropertiesDialog(Frame owner) {
	      super(owner, "图表属性", true);
	      // The columns alternate as label, 10 px gap, 70 px field, gap, field, gap, field, giving
	      // seven columns. All eleven rows take their preferred height.
	      byte gapWidth = 10;
	      byte fieldWidth = 70;
	      FormLayout layout = new FormLayout("fill:pref:none,fill:" + gapWidth + "px:none,fill:" + fieldWidth + "px:none,fill:" + gapWidth
	            + "px:none,fill:" + fieldWidth + "px:none,fill:" + gapWidth + "px:none,fill:" + fieldWidth + "px:none", "fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:none");
	      this.setLayout(layout);
	      JLabel chartTypeLabel = new JLabel("图表类型");
	      this.add(chartTypeLabel, new CellConstraints(1, 1, 1, 1));
	      Object[] chartTypes = ChartTypeRegistry.getChartTypes();
	      this.chartTypeCombo = new JComboBox(chartTypes);
	      // A span of 5 starting at column 3 covers columns 3 to 7, so the input stretches over
	      // all three field columns and the gaps between them.
	      this.add(this.chartTypeCombo, new CellConstraints(3, 1, 5, 1));
	      JLabel dataSourceLabel = new JLabel("数据来源");
	      this.add(dataSourceLabel, new CellConstraints(1, 2, 1, 1));
	      this.dataSourceCombo = new JComboBox();
	      // The order of the items fixes the index the combo reports: 0 for static position
	      // binding, 1 for dynamic position binding and 2 for dynamic data.
	      this.dataSourceCombo.addItem("静态位置绑定");
	      this.dataSourceCombo.addItem("动态位置绑定");
	      this.dataSourceCombo.addItem("动态数据");
	      this.add(this.dataSourceCombo, new CellConstraints(3, 2, 5, 1));
	      JLabel rowRangeLabel = new JLabel("行范围");
	      this.add(rowRangeLabel, new CellConstraints(1, 3, 1, 1));
	      this.rowRangeField = new JTextField("");
	      this.add(this.rowRangeField, new CellConstraints(3, 3, 5, 1));
	      JLabel columnRangeLabel = new JLabel("列范围");
	      this.add(columnRangeLabel, new CellConstraints(1, 4, 1, 1));
	      this.columnRangeField = new JTextField("");
	      this.add(this.columnRangeField, new CellConstraints(3, 4, 5, 1));
	      JLabel projectLabelPosLabel = new JLabel("项目标签位置");
	      this.add(projectLabelPosLabel, new CellConstraints(1, 5, 1, 1));
	      this.projectLabelPosField = new JTextField("");
	      this.add(this.projectLabelPosField, new CellConstraints(3, 5, 5, 1));
	      JLabel seriesLabelPosLabel = new JLabel("系列标签位置");
	      this.add(seriesLabelPosLabel, new CellConstraints(1, 6, 1, 1));
	      this.seriesLabelPosField = new JTextField("");
	      this.add(this.seriesLabelPosField, new CellConstraints(3, 6, 5, 1));
	      this.seriesInRowCheck = new JCheckBox("系列在行");
	      // The two check boxes share row 7, each spanning two columns, one starting at column 1
	      // and the other at column 3.
	      this.add(this.seriesInRowCheck, new CellConstraints(1, 7, 2, 1));
	      this.borderCheck = new JCheckBox("有边框");
	      this.add(this.borderCheck, new CellConstraints(3, 7, 2, 1));
	      JLabel titleLabel = new JLabel("标题");
	      this.add(titleLabel, new CellConstraints(1, 8, 1, 1));
	      this.titleField = new JTextField();
	      this.add(this.titleField, new CellConstraints(3, 8, 5, 1));
	      JLabel projectNameLabel = new JLabel("项目名称");
	      this.add(projectNameLabel, new CellConstraints(1, 9, 1, 1));
	      this.projectNameField = new JTextField();
	      this.add(this.projectNameField, new CellConstraints(3, 9, 5, 1));
	      JLabel seriesNameLabel = new JLabel("系列名称");
	      this.add(seriesNameLabel, new CellConstraints(1, 10, 1, 1));
	      this.seriesNameField = new JTextField();
	      this.add(this.seriesNameField, new CellConstraints(3, 10, 5, 1));
	      JButton okButton = new JButton("确定");
	      // OK sits in column 5 and Cancel in column 7 of row 11, which leaves column 3 of that
	      // row empty.
	      this.add(okButton, new CellConstraints(5, 11, 1, 1));
	      okButton.addActionListener(new DialogConfirmListener3(this));
	      JButton cancelButton = new JButton("取消");
	      this.add(cancelButton, new CellConstraints(7, 11, 1, 1));
	      cancelButton.addActionListener(new DialogCancelListener7(this));
	      // A fixed size of 330 by 300 is used rather than packing to the preferred sizes.
	      this.setSize(330, 300);
   }

   public final void setTitle(String t) {
      this.title = t;
      this.titleField.setText(t);
   }

   public final String getTitle() {
      return this.title;
   }
}

/*
 * Modal dialog that collects a code, a name and a cube for a new BI report. Labels and inputs sit
 * in a FormLayout grid, and the cube combo box holds one item per schema cube, pairing the cube
 * name with its caption. The confirm button hands the dialog to InputDialogListener and the cancel
 * button to DisposeOnActionListener. The public reportCode, reportName and cubeName fields start
 * null and are not set in this class.
 */
package unnamed;

import com.vellelia.myerp.BI.BISchema;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class NewBiReportDialog extends JCentererDialog {

  JTextField reportCodeField = null;

  JTextField reportNameField = null;

  JComboBox cubeComboBox = null;

  public String reportCode = null;

  public String reportName = null;

  public String cubeName = null;

  public NewBiReportDialog(Frame frame, BISchema schema) {
    super(frame, "新增BI报表", true);
    // The columns are an 8px margin, a 60px label, a 10px gap, a growing input and an 8px margin.
    // The rows alternate content with 10px gaps, and a 50px last row holds the buttons.
    setLayout(new FormLayout("fill:8px:none,fill:60px:none,fill:10px:none,fill:pref:grow,fill:8px:none", "fill:8px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:50px:none"));
    add(new JLabel("报表标识:"), new CellConstraints(2, 2, 1, 1));
    reportCodeField = new JTextField("");
    add(reportCodeField, new CellConstraints(4, 2, 1, 1));
    add(new JLabel("报表名称:"), new CellConstraints(2, 4, 1, 1));
    reportNameField = new JTextField("");
    add(reportNameField, new CellConstraints(4, 4, 1, 1));
    add(new JLabel("立方体:"), new CellConstraints(2, 6, 1, 1));
    // Must run before the add call below, because it creates cubeComboBox; adding first would pass
    // null.
    loadCubes(schema);
    add(cubeComboBox, new CellConstraints(4, 6, 1, 1));

    JPanel jPanel;
    (jPanel = new JPanel()).setLayout(new FormLayout("fill:pref:grow,fill:80px:none,fill:40px:none,fill:80px:none,", "fill:10px:none,fill:30px:none,fill:10px:none"));
    JButton okButton;
    (okButton = new JButton(App.t("确认"))).setPreferredSize(new Dimension(50, 30));
    okButton.setSize(new Dimension(50, 30));
    okButton.addActionListener(new InputDialogListener(NewBiReportDialog.this));
    jPanel.add(okButton, new CellConstraints(2, 2, 1, 1));
    JButton cancelButton;
    (cancelButton = new JButton(App.t("取消"))).setPreferredSize(new Dimension(50, 30));
    cancelButton.setSize(new Dimension(50, 30));
    cancelButton.addActionListener(new DisposeOnActionListener(NewBiReportDialog.this));
    jPanel.add(cancelButton, new CellConstraints(4, 2, 1, 1));
    // The button panel spans columns 2 to 4 of the last row.
    add(jPanel, new CellConstraints(2, 7, 3, 1));
    // A fixed 400 by 170 size replaces any packed size.
    setSize(400, 170);
  }

  private void loadCubes(BISchema schema) {
    cubeComboBox = new JComboBox();
    ArrayList<?> cubes = schema.getCubes();
    for (int i = 0; i < cubes.size(); i++) {
      NamedItem namedItem = new NamedItem(this, (String) cubes.get(i), schema.getCubeCaption((String) cubes.get(i)));
      cubeComboBox.addItem(namedItem);
    }
    // With an empty cube list, selecting index 0 throws IllegalArgumentException.
    cubeComboBox.setSelectedIndex(0);
  }
}

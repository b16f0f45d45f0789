/*
 * A modal dialog for editing a plan diagram's background image (path, X/Y position, width/height)
 * and its dynamic-info expression. The constructor fills the inputs from the panel's imageAttrs
 * map and formula. On OK, actionPerformed writes the values back into that map and field, stores
 * them in the Plan_Graphlist row for the panel's graphName, then redraws the panel and its views.
 * Cancel only hides the dialog.
 */
package unnamed;

import com.vellelia.myerp.core.BillMidLib;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public final class BackgroundImageDialog extends JDialog implements ActionListener {
	private PlanDiagramPanel planPanel;
  /**
   * Holds the panel's formula text; on OK it becomes the new formula and the dynamic column value.
   */
  private JTextArea expressionArea = new JTextArea();
	private JTextField imagePathField = new JTextField();
	private JSpinner startXSpinner;
  private JSpinner startYSpinner;
  private JSpinner widthSpinner;
  private JSpinner heightSpinner;
	private JButton okButton = new JButton("确认(O)");
	private JButton cancelButton = new JButton("取消(C)");

	/**
	 * The panel is kept so actionPerformed can write the edited values back into the same
	 * imageAttrs map and formula it was filled from.
	 */
	public BackgroundImageDialog(Window window, PlanDiagramPanel panel) {
		super(window);
		this.planPanel = panel;
    this.setResizable(false);
		this.setTitle("当前图设置");
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension dim = toolkit.getScreenSize();
    // Centres the fixed 492x342 dialog by subtracting half its size from the screen centre, e.g.
    // on a 1920x1080 screen it lands at x = 960 - 246 = 714, y = 540 - 171 = 369.
    this.setBounds(dim.width / 2 - 246, dim.height / 2 - 171, 492, 342);
    // Being modal, the caller's setVisible(true) blocks until one of the buttons hides the dialog.
    this.setModal(true);
		this.setLayout(new BorderLayout());
		JPanel expressionPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JPanel imagePanel = new JPanel();
		JPanel starXPanel = new JPanel();
    this.add(starXPanel, BorderLayout.NORTH);
    starXPanel.setLayout(new BorderLayout());
    starXPanel.setBorder(new TitledBorder("底图设置"));
    JLabel pathLabel = new JLabel("  图片名称  ", JLabel.CENTER);
    JLabel widthLabelText = new JLabel("  底图大小  ", JLabel.CENTER);
    JLabel locationLabel = new JLabel("  底图位置  ", JLabel.CENTER);
    JLabel startWLabelText = new JLabel("宽", JLabel.CENTER);
    JLabel startHLabelText = new JLabel("高", JLabel.CENTER);
    JLabel startXLabelText = new JLabel("X", JLabel.CENTER);
    JLabel startYLabelText = new JLabel("Y", JLabel.CENTER);
    // All four spinners accept whole numbers from 0 to 10000 in steps of 1; position defaults to
    // 0,0 and size to 5000x5000 when the panel has no stored image settings.
    SpinnerNumberModel startXModel = new SpinnerNumberModel(0, 0, 10000, 1);
    SpinnerNumberModel startYModel = new SpinnerNumberModel(0, 0, 10000, 1);
    SpinnerNumberModel widthModel = new SpinnerNumberModel(5000, 0, 10000, 1);
    SpinnerNumberModel heightModel = new SpinnerNumberModel(5000, 0, 10000, 1);
    this.startXSpinner = new JSpinner(startXModel);
    this.startYSpinner = new JSpinner(startYModel);
    this.widthSpinner = new JSpinner(widthModel);
    this.heightSpinner = new JSpinner(heightModel);
    JPanel inputPanel = new JPanel();
    inputPanel.setLayout(new BorderLayout());
    inputPanel.add(this.imagePathField, BorderLayout.CENTER);
    JPanel empty2 = new JPanel();
    JPanel starXLabel = new JPanel();
    JPanel startXSpinerPanel = new JPanel();
    JPanel empty5 = new JPanel();
    JPanel empty6 = new JPanel();
    // Eight equal columns, but only the first four hold controls; the four blank panels keep the X
    // and Y spinners to half the row width. The size row below uses the same pattern.
    empty2.setLayout(new GridLayout(1, 8, 5, 5));
    empty2.add(startXLabelText);
    empty2.add(startXSpinner);
    empty2.add(startYLabelText);
    empty2.add(startYSpinner);
    empty2.add(starXLabel);
    empty2.add(startXSpinerPanel);
    empty2.add(empty5);
    empty2.add(empty6);
    JPanel empty11 = new JPanel();
    JPanel sizeLabelText = new JPanel();
    JPanel sizeTextPanel = new JPanel();
    JPanel sizeSpinnerPanel = new JPanel();
    JPanel empty16 = new JPanel();
    empty11.setLayout(new GridLayout(1, 8, 5, 5));
    empty11.add(startWLabelText);
    empty11.add(widthSpinner);
    empty11.add(startHLabelText);
    empty11.add(heightSpinner);
    empty11.add(sizeLabelText);
    empty11.add(sizeTextPanel);
    empty11.add(sizeSpinnerPanel);
    empty11.add(empty16);
    JPanel labelPanel = new JPanel();
    // The three captions line up with the three rows of textPanel in order: path field, X/Y row,
    // width/height row.
    labelPanel.setLayout(new GridLayout(3, 1, 5, 5));
    labelPanel.add(pathLabel);
    labelPanel.add(locationLabel);
    labelPanel.add(widthLabelText);
    JPanel textPanel = new JPanel();
    textPanel.setLayout(new GridLayout(3, 1, 5, 5));
    textPanel.add(inputPanel);
    textPanel.add(empty2);
    textPanel.add(empty11);
    starXPanel.add(labelPanel, BorderLayout.WEST);
    starXPanel.add(textPanel, BorderLayout.CENTER);
    this.add(imagePanel, "Center");
    imagePanel.setBorder(new TitledBorder("动态信息设置"));
    imagePanel.setLayout(new BorderLayout());
    imagePanel.add(expressionPanel, BorderLayout.WEST);
    expressionPanel.setLayout(new BorderLayout());
    expressionPanel.add(new JLabel("表达式："), "North");
    JScrollPane scrollPane1 = new JScrollPane();
    imagePanel.add(scrollPane1, "Center");
    scrollPane1.setViewportView(this.expressionArea);
    this.expressionArea.setLineWrap(true);
    // The expression area starts with the panel's current formula, so OK with no edits writes the
    // same text back.
    this.expressionArea.setText(panel.formula);
    this.add(buttonPanel, "South");
    buttonPanel.setBorder(new TitledBorder(""));
    JPanel bottomButtonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(bottomButtonPanel, "East");
    bottomButtonPanel.setLayout(new GridLayout(1, 2, 5, 5));
    bottomButtonPanel.add(this.okButton);
    this.okButton.setMnemonic(KeyEvent.VK_O);
    this.okButton.addActionListener(this);
    bottomButtonPanel.add(this.cancelButton);
    this.cancelButton.setMnemonic(KeyEvent.VK_C);
    this.cancelButton.addActionListener(this);
		// Stored values are strings; each is parsed with Integer.parseInt, so a missing key or
		// non-numeric text throws NumberFormatException, and a number outside 0..10000 is rejected
		// by the spinner model.
		if (panel.imageAttrs.size() > 0) {
			imagePathField.setText((String) panel.imageAttrs.get("imagepath"));
			startXSpinner.setValue(Integer.parseInt((String) panel.imageAttrs.get("image_startx")));
			startYSpinner.setValue(Integer.parseInt((String) panel.imageAttrs.get("image_starty")));
			widthSpinner.setValue(Integer.parseInt((String) panel.imageAttrs.get("image_width")));
			heightSpinner.setValue(Integer.parseInt((String) panel.imageAttrs.get("image_height")));
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The in-memory map is updated before the database so the repaint below draws the new
		// values; values are stored as strings with the same keys the constructor reads.
		if (e.getSource() == okButton) {
			planPanel.imageAttrs.put("imagepath", imagePathField.getText());
			// The spinner models were built from int arguments, so getValue returns an Integer and
			// toString gives plain decimal text such as "120".
			planPanel.imageAttrs.put("image_startx", startXSpinner.getValue().toString());
			planPanel.imageAttrs.put("image_starty", startYSpinner.getValue().toString());
			planPanel.imageAttrs.put("image_width", widthSpinner.getValue().toString());
			planPanel.imageAttrs.put("image_height", heightSpinner.getValue().toString());
			planPanel.formula = expressionArea.getText();
			// 单引号加倍，避免破坏 SQL 字符串
			String sql = "update Plan_Graphlist set dynamic='" + GeometryUtil.escapeQuotes(planPanel.formula)
					+ "',imagepath='" + imagePathField.getText().replace("'", "''")
					+ "',image_startx=" + Integer.parseInt(startXSpinner.getValue().toString())
					+ ",image_starty=" + Integer.parseInt(startYSpinner.getValue().toString())
					+ ",image_width=" + Integer.parseInt(widthSpinner.getValue().toString())
					+ ",image_height=" + Integer.parseInt(heightSpinner.getValue().toString())
					+ " where gname='" + String.valueOf(planPanel.graphName).replace("'", "''") + "'";
			// Runs the update through BillMidLib with GeometryUtil.env; the dynamic text is
			// escaped through GeometryUtil.escapeQuotes and the image path and graph name have
			// each single quote doubled, e.g. O'Brien becomes O''Brien, while the four numbers are
			// reparsed as ints before joining the statement.
			BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);
			planPanel.repaint();
			// Hiding and re-showing the diagram view, and the scroll pane when present, forces
			// them to lay out and repaint with the new background.
			planPanel.owner.getDiagramView().setVisible(false);
			planPanel.owner.getDiagramView().setVisible(true);
			if (planPanel.scrollPane != null) {
				planPanel.scrollPane.setVisible(false);
				planPanel.scrollPane.setVisible(true);
			}
			// Hiding the modal dialog returns control to the code that opened it.
			this.setVisible(false);
		} else if (e.getSource() == cancelButton) {
			// Cancel writes nothing, so both the map and the database keep their earlier values.
			this.setVisible(false);
		}
	}
}

/*
 * Modal dialog for entering or editing one row of the owner's condition table: a description, a
 * condition expression and a color. The OK handler rejects an empty condition. Otherwise it either
 * appends a row by rebuilding the table model with one extra row, or writes the three edited
 * values into row editRow of the existing table. The chosen color is kept in the color field,
 * apart from colorPanel's background. A click listener on the color panel and the template
 * button's action are both given this dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Fields left package-private are the ones the owner and the helper listeners can read or set on
 * this dialog.
 */
final class ConditionEditDialog3 extends JDialog implements ActionListener {
    private int rowIndex;
    private JButton okButton;
    private JButton cancelButton;
    JTextArea descArea;
    JTextArea conditionArea;
    JPanel colorPanel;
    /**
     * This value, not the panel background, is what gets saved; it starts as the panel's default,
     * so saving without picking a color stores (0, 150, 225).
     */
    Color color;
    /**
     * Starts at -1; in edit mode the three values are written to this row, so it must hold a valid
     * table row before OK is pressed.
     */
    int editRow;

    final MultiPropertyDialog owner;

    public ConditionEditDialog3(MultiPropertyDialog ownerDialog, JDialog dialog, String title, int rowIndex) {
        super(dialog, title);
        // rowIndex is set to 0 here and overwritten by the argument further down, so only the
        // constructor argument decides the mode.
        this.rowIndex = 0;
        this.okButton = new JButton("\u786e\u5b9a");
        this.cancelButton = new JButton("\u53d6\u6d88");
        this.descArea = new JTextArea();
        this.conditionArea = new JTextArea();
        this.colorPanel = new JPanel();
        this.editRow = -1;
        this.owner = ownerDialog;
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 400x300 window: on a 1920x1080 screen the top-left corner is (760, 390).
        this.setBounds(d.width / 2 - 200, d.height / 2 - 150, 400, 300);
        // Being modal, the dialog blocks its opener until setVisible(false) in the button handler.
        this.setModal(true);
        this.rowIndex = rowIndex;
        this.setLayout(new BorderLayout());
        JPanel panel4 = new JPanel();
        panel4.setLayout(new BorderLayout());
        panel4.add(new JLabel("\u6761\u4ef6\u63cf\u8ff0\uff1a"), "North");
        JScrollPane scrollPane = new JScrollPane();
        this.descArea.setBorder(new TitledBorder(""));
        this.descArea.setLineWrap(true);
        this.descArea.setWrapStyleWord(true);
        scrollPane.setViewportView(this.descArea);
        panel4.add(scrollPane, "Center");
        this.add(panel4, "North");
        JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout());
        panel3.add(new JLabel("\u6761\u4ef6\uff1a"), "North");
        JScrollPane scrollPane2 = new JScrollPane();
        this.conditionArea.setBorder(new TitledBorder(""));
        this.conditionArea.setLineWrap(true);
        this.conditionArea.setWrapStyleWord(true);
        scrollPane2.setViewportView(this.conditionArea);
        panel3.add(scrollPane2, "Center");
        this.add(panel3, "Center");
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        JPanel panel21 = new JPanel();
        panel21.setBorder(new TitledBorder(""));
        panel2.add(panel21, "Center");
        JPanel panel22 = new JPanel();
        panel22.setBorder(new TitledBorder(""));
        panel2.add(panel22, "South");
        this.add(panel2, "South");
        panel21.setLayout(new BorderLayout());
        JPanel panel7 = new JPanel();
        panel7.setLayout(new GridLayout(1, 2, 5, 5));
        panel7.add(new JLabel("\u8be5\u6761\u4ef6\u4e0b\u7684\u989c\u8272\uff1a"));
        panel7.add(this.colorPanel);
        // Reading the background back right away keeps color and the panel showing the same value
        // from the start.
        this.colorPanel.setBackground(new Color(0, 150, 225));
        this.color = this.colorPanel.getBackground();
        this.colorPanel.setBorder(new TitledBorder(""));
        ColorPanelClickListener colorListener = new ColorPanelClickListener(this);
        this.colorPanel.addMouseListener(colorListener);
        panel21.add(panel7, "West");
        JButton b = new JButton("\u6761\u4ef6\u6a21\u677f");
        ConditionTemplateAction3 templateAction = new ConditionTemplateAction3(this);
        b.addActionListener(templateAction);
        panel21.add(b, "East");
        panel22.setLayout(new BorderLayout());
        JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayout(1, 2, 5, 5));
        this.okButton.addActionListener(this);
        panel5.add(this.okButton);
        this.cancelButton.addActionListener(this);
        panel5.add(this.cancelButton);
        panel22.add(panel5, "East");
    }

    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.okButton) {
            // Only the condition text is required; an empty description is accepted.
            if (this.conditionArea.getText().length() == 0) {
                JOptionPane.showMessageDialog(this, "\u6761\u4ef6\u4e0d\u5141\u8bb8\u4e3a\u7a7a\uff0c\u8bf7\u8f93\u5165\uff01");
            } else {
                // A rowIndex equal to MultiPropertyDialog.getAddMode() means append. Any other
                // value edits editRow.
                if (this.rowIndex == MultiPropertyDialog.getAddMode()) {
                    // One more row than the current model and five columns, matching the five
                    // headers given to the new model below.
                    Object[][] arr1 = new Object[this.owner.conditionTable.getModel().getRowCount() + 1][5];
                    // Existing rows are copied column by column, so their enabled flags and
                    // sequence numbers carry over unchanged.
                    for (int i = 0; i < arr1.length; ++i) {
                        if (i != arr1.length - 1) {
                            for (int j = 0; j < 5; ++j) {
                                arr1[i][j] = this.owner.conditionTable.getModel().getValueAt(i, j);
                            }
                        } else {
                            arr1[i][0] = true;
                            // The sequence number is the new row count, e.g. 3 existing rows give
                            // the new row number 4.
                            arr1[i][1] = arr1.length;
                            arr1[i][2] = this.descArea.getText();
                            // Stored as the packed ARGB int from getRGB, not as a Color object.
                            arr1[i][3] = this.color.getRGB();
                            arr1[i][4] = this.conditionArea.getText();
                        }
                    }
                    DefaultTableModel model = new DefaultTableModel(arr1,
                            new String[]{"\u542f\u7528", "\u5e8f\u53f7", "\u6761\u4ef6\u63cf\u8ff0", "\u989c\u8272",
                                    "\u6761\u4ef6"});
                    // A new model replaces the table's previous one, so setupConditionTable is
                    // called next to set the table up again for it.
                    this.owner.conditionTable.setModel(model);
                    this.owner.setupConditionTable(this.owner.conditionTable);
                } else {
                    // Edit mode writes only columns 2 to 4; the enabled flag and sequence number
                    // of the row are left as they were.
                    this.owner.conditionTable.setValueAt(this.descArea.getText(), this.editRow, 2);
                    this.owner.conditionTable.setValueAt(this.color.getRGB(), this.editRow, 3);
                    this.owner.conditionTable.setValueAt(this.conditionArea.getText(), this.editRow, 4);
                }
                this.owner.conditionTable.repaint();
                // The dialog is hidden, not disposed; cancel hides it the same way without
                // touching the table.
                this.setVisible(false);
            }
        } else if (e.getSource() == this.cancelButton) {
            this.setVisible(false);
        }
    }
}

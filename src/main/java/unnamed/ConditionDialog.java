/*
 * A modal dialog for entering a filter condition, its description and a colour, which writes its
 * result into the owning GraphFilterDialog's table. In add mode, OK rebuilds the table model with
 * one extra row appended. In any other mode it overwrites columns 2 to 4 of editRow, which the
 * caller must set first because it starts at -1. The colour panel and the template button pass
 * this dialog to their listeners. Cancel just hides the dialog.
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

final class ConditionDialog extends JDialog implements ActionListener {
   /**
    * Compared with GraphFilterDialog.getAddMode() in actionPerformed; any other value means edit
    * mode.
    */
   private int mode = 0;
   private JButton okButton = new JButton("确定");
   private JButton cancelButton = new JButton("取消");
   JTextArea descriptionArea;
   JTextArea conditionArea;
   JPanel colorPanel;
   /**
    * Written to the table as an RGB int; starts as the colour panel's initial background.
    */
   Color color;
   /**
    * Table row overwritten in edit mode; it must hold a valid row index before OK is pressed.
    */
   int editRow;
   final GraphFilterDialog filterDialog;

   public ConditionDialog(GraphFilterDialog filterDialog, JDialog owner, String title, int mode) {
      super(owner, title);
      this.filterDialog = filterDialog;
      this.descriptionArea = new JTextArea();
      this.conditionArea = new JTextArea();
      this.colorPanel = new JPanel();
      this.editRow = -1;
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres a 400x300 window; for example, on a 1920x1080 screen the origin is (760, 390).
      this.setBounds(screenSize.width / 2 - 200, screenSize.height / 2 - 150, 400, 300);
      // Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel hides
      // it.
      this.setModal(true);
      this.mode = mode;
      this.setLayout(new BorderLayout());
      JPanel descriptionPanel;
      (descriptionPanel = new JPanel()).setLayout(new BorderLayout());
      descriptionPanel.add(new JLabel("条件描述："), "North");
      JScrollPane descriptionPane = new JScrollPane();
      this.descriptionArea.setBorder(new TitledBorder(""));
      this.descriptionArea.setLineWrap(true);
      this.descriptionArea.setWrapStyleWord(true);
      descriptionPane.setViewportView(this.descriptionArea);
      descriptionPanel.add(descriptionPane, "Center");
      this.add(descriptionPanel, "North");
      JPanel conditionPanel;
      (conditionPanel = new JPanel()).setLayout(new BorderLayout());
      conditionPanel.add(new JLabel("条件："), "North");
      JScrollPane conditionPane = new JScrollPane();
      this.conditionArea.setBorder(new TitledBorder(""));
      this.conditionArea.setLineWrap(true);
      this.conditionArea.setWrapStyleWord(true);
      conditionPane.setViewportView(this.conditionArea);
      conditionPanel.add(conditionPane, "Center");
      this.add(conditionPanel, "Center");
      JPanel bottomPanel;
      (bottomPanel = new JPanel()).setLayout(new BorderLayout());
      JPanel optionPanel;
      (optionPanel = new JPanel()).setBorder(new TitledBorder(""));
      bottomPanel.add(optionPanel, "Center");
      JPanel buttonPanel;
      (buttonPanel = new JPanel()).setBorder(new TitledBorder(""));
      bottomPanel.add(buttonPanel, "South");
      this.add(bottomPanel, "South");
      optionPanel.setLayout(new BorderLayout());
      JPanel colorRow;
      (colorRow = new JPanel()).setLayout(new GridLayout(1, 2, 5, 5));
      colorRow.add(new JLabel("该条件下的颜色："));
      colorRow.add(this.colorPanel);
      // Default colour before the user picks one. color is set to match it because OK reads the
      // field, not the panel.
      this.colorPanel.setBackground(new Color(0, 150, 225));
      this.color = this.colorPanel.getBackground();
      this.colorPanel.setBorder(new TitledBorder(""));
      this.colorPanel.addMouseListener(new ColorChooserMouseListener(this));
      optionPanel.add(colorRow, "West");
      JButton templateButton;
      (templateButton = new JButton("条件模板")).addActionListener(new ConditionTemplateAction2(this));
      optionPanel.add(templateButton, "East");
      buttonPanel.setLayout(new BorderLayout());
      JPanel actionButtons;
      (actionButtons = new JPanel()).setLayout(new GridLayout(1, 2, 5, 5));
      this.okButton.addActionListener(this);
      actionButtons.add(this.okButton);
      this.cancelButton.addActionListener(this);
      actionButtons.add(this.cancelButton);
      buttonPanel.add(actionButtons, "East");
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      Object[][] rows;
      if (event.getSource() == this.okButton) {
         // An empty condition keeps the dialog open with a message; whitespace-only text passes
         // this check.
         if (this.conditionArea.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "条件不允许为空，请输入！");
         } else {
            if (this.mode == GraphFilterDialog.getAddMode()) {
               // Builds an array one row longer than the current model and copies the first five
               // columns of every existing row into it.
               rows = new Object[this.filterDialog.table.getModel().getRowCount() + 1][5];

               for(int row = 0; row < rows.length; ++row) {
                  if (row != rows.length - 1) {
                     for(int column = 0; column < 5; ++column) {
                        rows[row][column] = this.filterDialog.table.getModel().getValueAt(row, column);
                     }
                  } else {
                     // New conditions start enabled.
                     rows[row][0] = true;
                     // The sequence number is the new row count; for example, 3 existing rows give
                     // the new row the number 4.
                     int sequence = rows.length;
                     rows[row][1] = sequence;
                     rows[row][2] = this.descriptionArea.getText();
                     rows[row][3] = this.color.getRGB();
                     rows[row][4] = this.conditionArea.getText();
                  }
               }

               // Headers are enabled, sequence, description, colour and condition, the same column
               // order the edit branch writes by index.
               DefaultTableModel model = new DefaultTableModel(rows, new String[]{"启用", "序号", "条件描述", "颜色", "条件"});
               this.filterDialog.table.setModel(model);
               // Reapplies the table setup after the model has been replaced.
               this.filterDialog.initTable(this.filterDialog.table);
            } else {
               // Edit mode leaves the enabled flag and sequence in columns 0 and 1 untouched.
               this.filterDialog.table.setValueAt(this.descriptionArea.getText(), this.editRow, 2);
               this.filterDialog.table.setValueAt(this.color.getRGB(), this.editRow, 3);
               this.filterDialog.table.setValueAt(this.conditionArea.getText(), this.editRow, 4);
            }

            this.filterDialog.table.repaint();
            // Hides rather than disposes, so the same dialog can be shown again.
            this.setVisible(false);
         }
      } else if (event.getSource() == this.cancelButton) {
         // Edits are discarded only from the table; the text areas keep their contents for the
         // next showing.
         this.setVisible(false);
      }

   }
}

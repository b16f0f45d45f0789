/*
 * Debug dialog with a formula input area, a result area and an eval button, which action()
 * assembles and shows. The button's action listener and the window listener are both constructed
 * with this dialog itself.
 */
package com.vellelia.myerp.billui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import unnamed.DebugWindowListener;
import unnamed.EvalActionListener;

@SuppressWarnings("serial")
public class BillUIExpDebug extends JDialog {

  public BillViewer mBillUI;

  public JTextArea  formulaArea = new JTextArea("填写公式");
  public JTextArea  resultArea = new JTextArea("输出结果");
  
  private JPanel  panel = new JPanel();
  private JButton evalButton = new JButton("eval");

  /**
   * Nothing is laid out or shown until this is called. The result area sits above the formula area
   * and the button below it. The dialog is made visible only after the panel is added to the
   * content pane.
   */
  public void action() {

    formulaArea.setAutoscrolls(true);
    formulaArea.setBackground(Color.WHITE);
    formulaArea.setLineWrap(true);
    
    resultArea.setAutoscrolls(true);
    resultArea.setBackground(new Color(200, 220, 220));
    resultArea.setLineWrap(true);
    
    panel.setLayout(new BorderLayout());
    panel.add(formulaArea, BorderLayout.CENTER);
    panel.add(resultArea, BorderLayout.NORTH);
    panel.add(evalButton, BorderLayout.SOUTH);
    evalButton.addActionListener(new EvalActionListener(this));

    addWindowListener(new DebugWindowListener(this, this));
    this.getContentPane().add(panel);
    this.setVisible(true);
    
  }

}

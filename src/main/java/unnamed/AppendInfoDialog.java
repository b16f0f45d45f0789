/*
 * Modal dialog for editing the properties of one AppendInfo taken from a print designer. The
 * constructor caches the designer's table and that table's command invoker, then builds a two-row
 * form. The first row is a property panel chosen by the info's type codes. The second is a
 * right-aligned OK/Cancel row whose listeners receive this dialog. The property panel fills its
 * text area, fields and check boxes from the AppendInfo and keeps them in fields, and which of
 * those fields get created depends on the type codes.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.IPrintDesigner;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintTable;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

final class AppendInfoDialog extends JCentererDialog {

    /**
     * Set from the constructor argument; printTable and cmdInvoker are derived from it there, so a
     * null designer fails at construction.
     */
    IPrintDesigner         designer   = null;
    PrintCmdInvoker        cmdInvoker = null;
    PrintTable             printTable = null;

    /**
     * Must be non-null when the dialog is built, because getPropertyPanel reads its type codes
     * before anything else.
     */
    AppendInfo            appendInfo = null;
    /**
     * textArea, formulaField, wrapCheck and fillCheck are created only for append type 1; in the
     * other layouts they stay null.
     */
    JTextArea             textArea   = null;
    JTextField            formulaField = null;
    JCheckBox             wrapCheck  = null;
    JCheckBox             fillCheck  = null;
    /**
     * priorDrawCheck is created in all three layouts.
     */
    JCheckBox             priorDrawCheck = null;
    /**
     * Created for the text layout and the chart layout, but not for type 2 with extended type 0.
     */
    JTextField                    keyField = null;

    public AppendInfoDialog(IPrintDesigner _designer, AppendInfo _appendInfo) {
        // Passing true makes the dialog modal, so a caller that shows it blocks until it closes.
        super((Frame) null, "设置附加信息属性", true);
        this.designer = _designer;
        // printTable has to be read before its command invoker can be taken from it.
        this.printTable = this.designer.getTable();               
        this.cmdInvoker = this.printTable.getCmdInvoker();
        this.appendInfo = _appendInfo;

        // Components are built last, after appendInfo is set, because the property panel reads its
        // values.
        initDialog();       
    }

    private void initDialog() {

        // Three columns: a 5px margin on each side of a preferred-width middle column. Two rows:
        // the property panel at preferred height, then a fixed-height button row of 30.
        FormLayout layout = new FormLayout(
                "fill:5px:none,fill:pref:none,fill:5px:none",
                "fill:pref:none,fill:30:none");
        getContentPane().setLayout(layout);

        // 属性窗体
        this.getContentPane().add(this.getPropertyPanel(), new CellConstraints(2, 1, 1, 1));

        // 确定窗体
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JButton okBtn = new JButton("确定");
        // The confirm listener gets this dialog so it can reach the edit components kept in
        // fields.
        okBtn.addActionListener(new AppendConfirmListener(this));
        okBtn.setToolTipText("Save and exit");
        JButton cancelBtn = new JButton("取消");
        cancelBtn.addActionListener(new DisposeActionListener2(this));
        cancelBtn.setToolTipText("Exit without save");
        buttonPanel.add(okBtn);
        buttonPanel.add(cancelBtn);
        getContentPane().add(buttonPanel, new CellConstraints(2, 2));

        // pack sizes the window from the components' preferred sizes before resizing is turned
        // off, so the fixed size fits whichever panel was built.
        this.pack();
        this.setResizable(false);

        // Closing the window disposes the dialog instead of only hiding it.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    }

    private JPanel getPropertyPanel() {
        JPanel panel = null;

        // Type 1 is the text layout: a text area, key and formula fields, and three option check
        // boxes, stacked in three rows.
        if (this.appendInfo.getAppendtype().intValue() == 1) {
            FormLayout layout = new FormLayout(
                    "fill:pref:none",
                    "fill:pref:none,fill:pref:none, fill:pref:none");
            panel = new JPanel();
            panel.setLayout(layout);

            // Row 1
            JPanel panelRow1 = new JPanel();
            panelRow1.setLayout(new FormLayout("fill:pref:none",
                    "fill:pref:none"));
            panelRow1.setBorder(new TitledBorder(new EtchedBorder(), "文本"));
            // Five rows by 40 columns sets the preferred size; line wrap keeps long text inside
            // that width, and the scroll pane takes any extra height.
            textArea = new JTextArea(5, 40);
            textArea.setLineWrap(true);
            textArea.setText(this.appendInfo.getData().getText());
            panelRow1.add(new JScrollPane(textArea), new CellConstraints(1, 1));
            panel.add(panelRow1, new CellConstraints(1, 1));
            
            // Row 2
            JPanel panelRow2 = new JPanel();
            // Columns are a 50px label, a 5px gap and a 200px field; rows are two lines with a 4px
            // gap between them. That is why the fields sit in column 3 and the second label in row
            // 3.
            panelRow2.setLayout(
                    new FormLayout(
                            "fill:50px:none,fill:5px:none,fill:200px:none",
                            "fill:pref:none,fill:4px:none,fill:pref:none"));
            
            panelRow2.add(new JLabel(App.t("标识")), new CellConstraints(1, 1));
            keyField = new JTextField();
            panelRow2.add(keyField, new CellConstraints(3, 1));
            if (this.appendInfo != null) {
                keyField.setText(this.appendInfo.getData().getAppendKey());
            }
            panelRow2.add(new JLabel(App.t("取数公式")), new CellConstraints(1, 3));
            formulaField = new JTextField(20);            
            formulaField.setText(this.appendInfo==null? "": this.appendInfo.getData().getFormula());
            panelRow2.add(formulaField, new CellConstraints(3, 3));
            
            panel.add(panelRow2, new CellConstraints(1,2));
            
            // Row 3
            JPanel panelRow3 = new JPanel();
            panelRow3.setLayout(new FormLayout("fill:pref:none, fill:pref:none,fill:pref:none", "fill:pref:none"));
            
            wrapCheck = new JCheckBox("自动换行");
            panelRow3.add(wrapCheck, new CellConstraints(1, 1));
            if (this.appendInfo!=null){
                // Each check box is selected only when its stored code equals 1; 0 or any other
                // value leaves it clear.
                wrapCheck.setSelected(this.appendInfo.getFormat().getWraptext().intValue() == 1);
            }
            
            fillCheck = new JCheckBox("套打内容");
            panelRow3.add(fillCheck, new CellConstraints(2, 1));
            if (this.appendInfo!=null){
                fillCheck.setSelected(this.appendInfo.getData().getFillprint().intValue()==1);
            }
            
            priorDrawCheck = new JCheckBox("先于表格绘制");
            panelRow3.add(priorDrawCheck, new CellConstraints(3, 1));
            if (this.appendInfo!=null){
                priorDrawCheck.setSelected(this.appendInfo.getPriortabledraw().intValue()==1);
            }
            
            panel.add(panelRow3, new CellConstraints(1, 3));
            
            
        } else if (this.appendInfo.getAppendtype().intValue() == 2 && this.appendInfo.getAppendExType().intValue()==1) {
        	// 图表
            panel = new JPanel();
            // Type 2 with extended type 1 is the chart layout. It puts a 100px label beside a
            // 200px key field, then the prior-draw check box after a 5px gap, spanning both
            // columns.
            panel.setLayout(new FormLayout("fill:100px:none,fill:200px:none", "fill:25:none,fill:5px:none,fill:25px:none"));
            
            panel.add(new JLabel(App.t("图表字段标识")),new CellConstraints(1, 1));
            keyField = new JTextField();                     
            if (this.appendInfo!=null){
                keyField.setText(this.appendInfo.getData().getAppendKey());
            }
            panel.add(keyField, new CellConstraints(2, 1));
            
            priorDrawCheck = new JCheckBox("是否优先于表格绘制");
            if (this.appendInfo!=null){
                priorDrawCheck.setSelected(this.appendInfo.getPriortabledraw().intValue()==1);
            }
            panel.add(priorDrawCheck, new CellConstraints(1, 3,2,1));      

        } else if (this.appendInfo.getAppendtype().intValue() == 2 && this.appendInfo.getAppendExType().intValue()==0) {
            // Type 2 with extended type 0 shows only the prior-draw check box.
            panel = new JPanel();
            panel.setLayout(new FormLayout("fill:200px:none", "fill:30:none"));
            
            priorDrawCheck = new JCheckBox("是否优先于表格绘制");
            if (this.appendInfo!=null){
                priorDrawCheck.setSelected(this.appendInfo.getPriortabledraw().intValue()==1);
            }
            panel.add(priorDrawCheck, new CellConstraints(1, 1));      
            
        } 
        
        // Any other combination of type codes reaches here with panel still null.
        return panel;
    }

}

/*
 * A modal dialog that adds a graph record. It lists the existing graphs from PLAN_GRAPHLIST as
 * parent choices and rejects a name or code that is already stored. On success it inserts the
 * graph row and a parent link row in PLAN_GRAPHRELATE. The graphNames and graphCodes arrays are
 * built once and share indexes with the combo, which lets itemStateChanged map the selected index
 * to a parent code. After inserting, it reloads the given GraphTreePanel, puts its tree back into
 * the scroll pane, selects the new node and hides itself.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * 新建图界面
 *
 */
public final class AddGraphDialog extends JDialog implements ActionListener, ItemListener
{
    private JLabel nameLabel = new JLabel("图名称"); // 名称标签
    private JLabel codeLabel = new JLabel("图代码"); // 代码标签
    private JLabel parentGraphLabel = new JLabel("设置父图"); // 父图标签
    private JLabel parentCodeLabel = new JLabel("父图代码");
    private JComboBox parentGraphCombo = new JComboBox();
    private JTextField nameField = new JTextField(); // 名称文本框
    private JTextField codeField = new JTextField(); // 代码文本框
    private JTextField parentCodeField = new JTextField(); // 父图代码文本框
    private JButton okButton = new JButton("确定");
    private JButton cancelButton = new JButton("取消");
    private JCheckBox homePageCheck = new JCheckBox("设为主页");
    /**
     * Parallel to the combo items: index 0 is the no-parent entry with an empty code, followed by
     * one entry per PLAN_GRAPHLIST row in gcode order.
     */
    private String[] graphNames;
    private String[] graphCodes;
    private GraphTreePanel graphTreePanel;
    private JScrollPane scrollPane;

    /**
     * 构造方法
     *
     * @param owner
     */
    public AddGraphDialog(Window owner,JScrollPane jsp,GraphTreePanel graphTreePanel)
    {
        super(owner);
        this.graphTreePanel=graphTreePanel;
        this.scrollPane=jsp;
        this.setTitle("新增仓库平面图");
        this.setModal(true);
        this.setResizable(false);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the 240 by 200 dialog on screen; on a 1920 by 1080 screen the origin is 840,
        // 440.
        this.setBounds(screen.width / 2 - 120, screen.height / 2 - 100, 240, 200);
        this.setLayout(null);
        this.add(nameLabel);
        nameLabel.setBounds(30, 10, 90, 30);
        this.add(nameField);
        nameField.setBounds(80, 10, 130, 25);
        nameField.setBackground(Color.white);
        this.add(codeLabel);
        codeLabel.setBounds(30, 45, 90, 30);
        this.add(codeField);
        codeField.setBounds(80, 45, 130, 25);
        codeField.setBackground(Color.white);
        this.add(parentGraphLabel);
        parentGraphLabel.setBounds(20, 80, 100, 25);
        this.add(parentGraphCombo);
        parentGraphCombo.setBounds(80, 80, 140, 23);
        this.add(parentCodeLabel);
        parentCodeLabel.setBounds(20, 110, 100, 25);
        this.add(parentCodeField);
        parentCodeField.setBounds(80, 110, 140, 23);
        // Display only: the code follows the combo selection and cannot be typed.
        parentCodeField.setEnabled(false);
        Vector graphNameVector = new Vector();
        // Both vectors start with the no-parent choice, so index 0 means no parent in the names
        // and in the codes.
        graphNameVector.add("无");
        Vector graphCodeVector = new Vector();
        graphCodeVector.add("");
        BKRowSet rowSet;
        String sql = "select gname,gcode from PLAN_GRAPHLIST order by gcode";
        int i=0;
        try {
            rowSet=BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);
            rowSet.bkFirst();
            while (!rowSet.bkIsAfterLast()) {
                graphNameVector.add(rowSet.bkGetString("gname"));
                graphCodeVector.add(rowSet.bkGetString("gcode"));        
                rowSet.bkNext();
            }
        } catch (SQLException e1) {
            // On a query failure the trace is printed and the lists keep only what was read before
            // it, at least the no-parent entry.
            e1.printStackTrace();
        }        
        // The two vectors always grow together, so the arrays have the same size and share
        // indexes.
        graphNames=new String[graphNameVector.size()];
        graphCodes=new String[graphCodeVector.size()];
        for(i=0; i<graphNameVector.size(); i++)
        {
            graphNames[i]=graphNameVector.get(i).toString();
            graphCodes[i]=graphCodeVector.get(i).toString();               
        }
        parentGraphCombo.setModel(new DefaultComboBoxModel(graphNames));
        // Preselects the graph whose name equals the text of the tree's last selected node; when
        // no item matches, the combo keeps its first entry, the no-parent choice.
        parentGraphCombo.setSelectedItem(graphTreePanel.getTree().getLastSelectedPathComponent().toString());//设置父图名称
         //设置父图代码
        parentCodeField.setText(graphCodes[parentGraphCombo.getSelectedIndex()]);
        // The listener is attached only after the initial selection, whose code was set directly,
        // so that selection raises no event here.
        parentGraphCombo.addItemListener(this);   
        this.add(homePageCheck);
        homePageCheck.setBounds(10, 140, 80, 25);
        this.add(okButton);
        okButton.setBounds(100, 140, 60, 22);
        okButton.addActionListener(this);
        this.add(cancelButton);
        cancelButton.setBounds(165, 140, 60, 22);
        cancelButton.addActionListener(this);
    }

    /**
     * 新增按钮 确定
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        String sql = "";

        if (e.getSource() == okButton)
        {

            int nameMatches = 0, codeMatches = 0;
            Vector existingNames = new Vector();
            Vector existingCodes = new Vector();
            BKRowSet rowSet;
            // Re-reads every graph instead of reusing the constructor's arrays, so rows added
            // since the dialog opened are also checked.
            sql = "select gname,gcode from PLAN_GRAPHLIST ";          
            try {
                rowSet=BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);
                rowSet.bkFirst();
                while (!rowSet.bkIsAfterLast()) {
                    existingNames.add(rowSet.bkGetString("gname"));
                    existingCodes.add(rowSet.bkGetString("gcode"));
                    rowSet.bkNext();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            } 
            for(int i=0;i<existingNames.size();i++)
            {
                // Exact, case-sensitive comparison; a single matching name or code is enough to
                // reject the input.
                if (nameField.getText().toString().equals(existingNames.get(i).toString()))
                {
                    nameMatches++;
                }
                if (codeField.getText().toString().equals(existingCodes.get(i).toString()))
                {
                    codeMatches++;
                }
            }
            if (nameMatches > 0 || codeMatches > 0)
            {
                JOptionPane.showMessageDialog(null, "名称或代码已存在，请重新输入!");
            }
            else
            {
                // Both fields must be non-empty; otherwise a message is shown and the dialog stays
                // open.
                if (nameField != null && codeField != null &&!nameField.getText().equals("")&&!codeField.getText().equals(""))
                {
                    int homePage = 0;  //0:不是主页 1：主页面
                    if(homePageCheck.isSelected())
                    {
                        homePage = 1;
                        // Clears the home-page flag on all rows before the insert below writes 1
                        // on the new row.
                        sql="update PLAN_GRAPHLIST set ISHOMEPAGE=0";
                        BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);
                    }
                    // Positional insert: name, code, the home flag as a quoted string, two nulls,
                    // then 0, 0, 5000 and 5000, so the value order must match the table's column
                    // order; escapeSql doubles quotes in the typed text.
                    sql = "insert into PLAN_GRAPHLIST values('" + escapeSql(nameField.getText()) + "','" + escapeSql(codeField.getText()) + "','" + homePage + "'," + null + ","   + null + "," + 0 + "," + 0 + "," + 5000 + "," + 5000 + ")";
                    BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);                    
                    // Links the new graph to the selected parent name and code; with no parent
                    // chosen these are the 无 item and an empty string.
                    sql = "insert into PLAN_GRAPHRELATE values('" + escapeSql(nameField.getText()) + "','" + escapeSql(codeField.getText()) + "','" + escapeSql(this.parentGraphCombo.getSelectedItem().toString()) + "','" + escapeSql(parentCodeField.getText()) + "')";
                    BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);
                    // reload rebuilds the tree, so it is set back as the scroll pane's view before
                    // the new node is selected by name.
                    graphTreePanel.reload();
                    scrollPane.setViewportView(graphTreePanel.getTree());
                    graphTreePanel.select(nameField.getText());
                    this.setVisible(false);
                }
                else
                {
                    JOptionPane.showMessageDialog(null, "图名称或图代码为空，请输入！");
                }
            }
        }
        if (e.getSource() == cancelButton)
        {
            this.setVisible(false);
        }
    }

    @Override
    public final void itemStateChanged(ItemEvent e)
    {   
        
        if (e.getSource() == parentGraphCombo)
        {
            // The selected index maps straight into graphCodes because both follow the combo's
            // item order.
            parentCodeField.setText(graphCodes[parentGraphCombo.getSelectedIndex()]);
        }
    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSql(String value)
    {
        // Doubles each single quote, so it's becomes it''s and the value stays within one SQL
        // string literal.
        return value.replace("'", "''");
    }
}

/*
 * Handles the add button of a SQL condition dialog. It reads the operator, the entered value and
 * the selected column's type, then builds a fragment of the form alias.field, operator and value,
 * quoting the value by type. The fragment is added to the condition table only if the value passes
 * the type check, is not already listed, and is not empty; otherwise a message box explains the
 * rejection.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * 条件添加按钮监听器
 */
final class ConditionAddListener implements ActionListener {
    /** 条件类型 */
    private JComboBox operatorBox;

    /** 绑定控件 */
    private JPanel valuePanel;

    /** 表名 */
    private JComboBox tableBox;

    /** 列名 */
    private JComboBox fieldBox;

    /** 条件表格 */
    private JTable conditionTable;

    /** 滚动面板 */
    private JScrollPane tableScroll;

    /** 主面板 */
    private JPanel dialogPanel;

    /** 所属sql条件窗口 */
    private SqlConditionDialog owner;

    /**
     * 构造方法
     * 
     * @param dialog
     *            sql条件窗口
     * @param operatorCombo
     *            条件类型控件
     * @param valueContainer
     *            绑定控件
     * @param tableCombo
     *            表名控件
     * @param fieldCombo
     *            列名控件
     * @param table
     *            已选条件表格
     * @param scroll
     *            滚动面板
     * @param panel
     *            主面板
     */
    ConditionAddListener(SqlConditionDialog dialog, JComboBox operatorCombo, JPanel valueContainer, JComboBox tableCombo, JComboBox fieldCombo, JTable table, JScrollPane scroll, JPanel panel) {
        owner = dialog;
        operatorBox = operatorCombo;
        valuePanel = valueContainer;
        tableBox = tableCombo;
        fieldBox = fieldCombo;
        conditionTable = table;
        tableScroll = scroll;
        dialogPanel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // 条件类型
        String condition = operatorBox.getSelectedItem().toString().split("\\(")[1].split("\\)")[0];

        // 绑定值
        String value = "";
        String sName;
        // The value editor is expected at index 1 of the panel, and its component name decides how
        // text is read; any other name leaves the value empty.
        if ((sName = valuePanel.getComponents()[1].getName()).equals("JTextField")) {
            value = ((JTextField) valuePanel.getComponents()[1]).getText();
        }
        else if (sName.equals("EditorDate")) {
            value = ((DateHostEditor) valuePanel.getComponents()[1]).getText();
        }

        // 获取对应列值类型
        Hashtable columnTypes = SqlConditionDialog.queryColumnTypes(tableBox.getSelectedItem().toString());
        // Column types are looked up per table, keyed by field name, and the strings compared
        // below are database type names.
        String isvalueType = (String) columnTypes.get(fieldBox.getSelectedItem().toString());

        // 已选条件值
        String valueResult = "";

        /*
         * 根据对应列值类型获取当前行条件值
         */
        if (isvalueType.equals("VARCHAR2") || isvalueType.equals("CHAR")) {
            // 单引号转义，防止拼接出错误的SQL
            valueResult = SqlConditionDialog.resolveAlias(owner, tableBox.getSelectedItem().toString()) + "." + fieldBox.getSelectedItem().toString() + condition + "'" + String.valueOf(value).replace("'", "''") + "'";
        }
        else if (isvalueType.equals("NUMBER")) {
            // Numbers are appended unquoted; whether the text is really numeric is decided later
            // by isValidValue.
            valueResult = SqlConditionDialog.resolveAlias(owner, tableBox.getSelectedItem().toString()) + "." + fieldBox.getSelectedItem().toString() + condition + value;

        }
        else if (isvalueType.equals("TIMESTAMP(6)")) {
            // The date text is wrapped in to_date with a fixed 24-hour format, so it must be
            // entered as year-month-day hour:minute:second. For any type not matched here,
            // valueResult stays empty.
            valueResult = SqlConditionDialog.resolveAlias(owner, tableBox.getSelectedItem().toString()) + "." + fieldBox.getSelectedItem().toString() + condition + "to_date('" + value + "','yyyy-mm-dd hh24:mi:ss')";
        }

        /* 校验标记 */
        // 判断是否已选
        boolean isExist = Boolean.FALSE;
        // Every row is scanned, comparing column 1 to the built fragment by exact string equality.
        for (int i = 0; i < conditionTable.getModel().getRowCount(); i++) {

            if (conditionTable.getModel().getValueAt(i, 1).toString().equals(valueResult)) {
                isExist = Boolean.TRUE;
            }
        }

        // 校验标志(判断通过所选类型在条件值是否符合条件)
        if (SqlConditionDialog.isValidValue(isvalueType, value)) {
            // 校验是否为不可重复添加的条件
            if (!isExist) {
                // 判断条件值是否为空
                if (value != null && !value.equals("")) {
                    // 添加条件
                    SqlConditionDialog.appendConditionRow(owner, conditionTable, valueResult);
                    // Hiding and then showing the scroll pane makes it lay out and repaint, so the
                    // newly added row becomes visible.
                    tableScroll.setVisible(false);
                    tableScroll.setVisible(true);
                }
                else {
                    JOptionPane.showMessageDialog(dialogPanel, "条件值为空，请输入");
                }
            }
            else {
                JOptionPane.showMessageDialog(dialogPanel, "条件已存在，请另外输入条件");
            }
        }
        else {
            JOptionPane.showMessageDialog(dialogPanel, "条件值类型不符合字段数据类型，请重新输入");
        }
    }
}

/*
 * Shows a window where a user picks one migration table from the bill metadata and redoes its
 * migration. The tables are grouped as summary, balance, detail and period-summary tables.
 * getInstance keeps one frame, and the constructor builds the tree through getJTree, which fills
 * the category nodes through pAddNodes and pAddNode. The redo button sends the selected table key
 * to BillMidLib.MBillMigrate_ReMigrate. It then either runs each returned SQL statement against
 * the database or writes all of them to a text file through writeSQL. getEnvValue looks up a named
 * value in a pair of separator-joined name and value lists.
 */
package com.vellelia.myerp.ui.ReMigrate;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.tools.GLBalanceMigrate.frmMain;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ReMigrateFrame {
    /**
     * Frame handed out by getInstance; it is set on the first call and never reassigned, so a
     * disposed window is later shown again through the same object.
     */
    private static ReMigrateFrame INSTANCE                  = null;           //窗体单例

    private JFrame                reMigrateFrame            ;                 //窗体

    private JTree jTree                     = null;

    /**
     * Category nodes under the hidden root; pAddNodes hangs one leaf per matching metadata table
     * under them, so they must exist before it runs.
     */
    private DefaultMutableTreeNode detailNode               = null;
    private DefaultMutableTreeNode sumNode                  = null;
    private DefaultMutableTreeNode balanceNode              = null;
    private DefaultMutableTreeNode periodSumNode            = null;

    private JButton               updateBtn                 = null;
    private JButton               cancelBtn                 = null;//取消按钮

    private Env             _env                      = null;

    public ReMigrateFrame(Env env) {
        _env = env;


        reMigrateFrame = new JFrame();

        // The frame is offset a quarter of the screen from the top-left and sized to half of it,
        // e.g. on a 1920x1080 screen it sits at 480,270 with size 960x540.
        Dimension wnd = Toolkit.getDefaultToolkit().getScreenSize();
        reMigrateFrame.addWindowListener(new WindowListener() {
            public void windowActivated(WindowEvent e) {
            }

            public void windowClosed(WindowEvent e) {
                reMigrateFrame.dispose();
            }

            public void windowClosing(WindowEvent e) {
            }

            ;

            public void windowDeactivated(WindowEvent e) {
            }

            public void windowDeiconified(WindowEvent e) {
            }

            public void windowIconified(WindowEvent e) {
            }

            public void windowOpened(WindowEvent e) {
            }
        });
        reMigrateFrame.setBounds(wnd.width / 4, wnd.height / 4, wnd.width / 2, wnd.height / 2);


        // The tree is built once; its root is hidden so the four categories show as the top-level
        // entries.
        JTree jtree = this.getJTree();
        jtree.setRootVisible(false);
        //set JPanel button
        updateBtn = new JButton("重做迁移");
        updateBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Any Throwable from the redo reaches an error box here, such as the first
                    // failed statement rethrown by cmdReset_Click or a write error from writeSQL.
                    cmdReset_Click(_env);
                } catch (Throwable ex) {
                    App.showErrorBox(ex);
                }
            }
        });

        cancelBtn = new JButton("取消");//取消
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reMigrateFrame.dispose();
            }
        });

        JPanel updatePanel = new JPanel();
        updatePanel.add(updateBtn);
        updatePanel.add(cancelBtn);

        reMigrateFrame.add(new JScrollPane(jtree), BorderLayout.CENTER);
        reMigrateFrame.add(updatePanel, BorderLayout.SOUTH);

        reMigrateFrame.setVisible(true);

    }

    /**
     * Creates the frame on the first call; later calls only make the existing frame visible again
     * and ignore the env passed in, so the Env of the first call stays in use.
     */
    public static ReMigrateFrame getInstance(Env env) {
        if (INSTANCE == null) {
            INSTANCE = new ReMigrateFrame(env);
        } else {
            INSTANCE.reMigrateFrame.setVisible(true);
        }
        return INSTANCE;
    }

    private JTree getJTree() {
        if (jTree == null) {
            JTreeBean dNode = new JTreeBean("明细迁移表" ,ImageLoader.getResourceImage("branch.gif"));
            JTreeBean sNode = new JTreeBean("汇总迁移表" ,ImageLoader.getResourceImage("branch.gif"));
            JTreeBean bNode = new JTreeBean("余额迁移表" ,ImageLoader.getResourceImage("branch.gif"));
            JTreeBean psNode = new JTreeBean("期间汇总迁移表",ImageLoader.getResourceImage("branch.gif"));
            //添加根节点
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");

            //添加各类迁移表节点
            detailNode = new DefaultMutableTreeNode(dNode);
            sumNode = new DefaultMutableTreeNode(sNode);
            balanceNode = new DefaultMutableTreeNode(bNode);
            periodSumNode = new DefaultMutableTreeNode(psNode);
            // Categories display in the order summary, balance, detail, period summary, whatever
            // the field order above.
            root.add(sumNode);
            root.add(balanceNode);
            root.add(detailNode);
            root.add(periodSumNode);

            // Must run after the four category nodes are assigned, since it adds leaves to them.
            pAddNodes();

            jTree = new JTree(root);

            JTreeCellRenderer jtr = new JTreeCellRenderer();
            jTree.setCellRenderer(jtr);
        }
        return jTree;

    }

    /**
     * Walks every management table in the bill metadata and files it under a category by
     * TableType. Balance tables keyed VoucherNBalance or VoucherBalance, in any letter case, are
     * left out, and tables of any other type get no node.
     */
    public void pAddNodes() {
        BillMetaTableCollection oMgtTable = BillUIHelp.getBillMetaData().MetaMgts;
        for (BillMetaTable metaTable : oMgtTable.values()) {
            if (EBillTableType.ebttBalance.equals(metaTable.TableType)) {
                if (!metaTable.Key.equalsIgnoreCase("VoucherNBalance") && !metaTable.Key.equalsIgnoreCase("VoucherBalance")) {
                    pAddNode(balanceNode, metaTable.Key, metaTable.Caption);

                }
            } else if (EBillTableType.ebttDetail.equals(metaTable.TableType)) {
                pAddNode(detailNode, metaTable.Key, metaTable.Caption);

            } else if (EBillTableType.ebttSum.equals(metaTable.TableType)) {
                pAddNode(sumNode, metaTable.Key, metaTable.Caption);

            } else if (EBillTableType.ebttPeriodSum.equals(metaTable.TableType)) {
                pAddNode(periodSumNode, metaTable.Key, metaTable.Caption);

            }
        }

    }

    /**
     * The caller passes the table key as strCaption and the caption as strKey, so the label reads
     * caption(key). For example, key GoodsBal with caption Goods balance gives Goods
     * balance(GoodsBal), and a null key leaves just the caption. cmdReset_Click reads the key back
     * from this format.
     */
    private void pAddNode(DefaultMutableTreeNode node, String strCaption, String strKey) {
        if (strCaption == null) {
            strCaption = strKey;
        } else {
            strCaption = strKey + "(" + strCaption + ")";
        }
        node.add(new DefaultMutableTreeNode(strCaption));
    }

    private void cmdReset_Click(Env env) throws Throwable {

        DefaultMutableTreeNode oNode = null;
        String strSQL = "";
        // With nothing selected, only a notice is shown and the method returns.
        if (jTree.getSelectionPath() != null) {
            oNode = (DefaultMutableTreeNode) jTree.getSelectionPath().getLastPathComponent();
        }
        if (oNode == null) {
            JOptionPane.showConfirmDialog(null, App.t("请选择要重做的迁移表！"), "更新迁移表", JOptionPane.CLOSED_OPTION);
            return;
        }

        int eConfirm = JOptionPane.showConfirmDialog(null, App.t("是否确定要更新迁移表！"), "更新迁移表", JOptionPane.YES_NO_OPTION);
        if (eConfirm != JOptionPane.YES_OPTION) {

            return;
        }
        // The key is read between the last '(' and the last ')' of the label, so Goods
        // balance(GoodsBal) yields GoodsBal. A label without parentheses, such as a category node,
        // makes substring throw, and the button handler reports that.
        String tableKey = oNode.toString().substring(oNode.toString().lastIndexOf("(") + 1, oNode.toString().lastIndexOf(")"));
        String[] astrSQL = BillMidLib.MBillMigrate_ReMigrate(tableKey, env);

        // Yes runs the statements now; any other answer, including closing the dialog, writes a
        // script file instead.
        eConfirm = JOptionPane.showConfirmDialog(null, App.t("直接执行，还是生成脚本？\r\nYes:直接执行，No:生成脚本"), "更新迁移表", JOptionPane.YES_NO_OPTION);
        if (eConfirm == JOptionPane.YES_OPTION) {
            App.sliderShow("重新迁移中！");
            // Each statement runs on its own. A failing one is printed and the rest still run;
            // the first failure is then shown instead of the completion message.
            Throwable failure = null;
            for (int j = 0; j < astrSQL.length; j++) {
                try {
                    BillMidLib.MBillContext_DBQuery(astrSQL[j], env);
                } catch (Throwable e) {
                    System.out.print(e.getMessage());
                    if (failure == null) {
                        failure = e;
                    }
                }
            }
            App.sliderClose();
            if (failure != null) {
                throw failure;
            }
            JOptionPane.showConfirmDialog(null, App.t("更新完成！"), "更新迁移表", JOptionPane.YES_OPTION);

        } else {
            // Each statement goes on its own line ending in a semicolon, e.g. statements A and B
            // give a line break, A;, a line break, B;.
            for (int i = 0; i < astrSQL.length; i++) {
                strSQL += "\r\n" + astrSQL[i] + ";";
            }
            String sFileName = App.getLocalConfigPath() + File.separator + "ReMigrateSQL" + File.separator;
            File file = new File(sFileName);
            // mkdir creates only the last directory level, so the local config path must already
            // exist.
            if (!file.exists()) {
                file.mkdir();
            }

            // The file is named after the full node label, so each table gets its own script file
            // inside ReMigrateSQL.
            sFileName += File.separator + oNode.toString() + ".TXT";
            writeSQL(sFileName, strSQL);
            JOptionPane.showConfirmDialog(null, App.t("更新完成，生成的SQL文件：\r\n" + sFileName), "更新迁移表", JOptionPane.YES_OPTION);
        }

    }

    /**
     * Opens in append mode, so repeated scripts for the same table pile up in one file. Uses the
     * platform default charset. Errors opening or writing the file are printed and rethrown
     * unchecked, so the caller does not report success.
     */
    public void writeSQL(String File, String SQL) {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(File, true)));
            out.write(SQL);

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // A failure while closing is only printed, so the caller still goes on to show its
            // success message.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /*
     *Fun:取出Env中的值
     * @param strEnvNames
     * @param strEnvValues
     * @param strEnvName
     * @return strEnvValue
     */
    public String getEnvValue(String strEnvNames, String strEnvValues, String strEnvName) {
        // Names and values are paired by position after splitting on DataConstant.STR_SEPARATOR,
        // and unequal counts raise BKError. The match ignores case and returns the first hit. For
        // example, names A and B with values 1 and 2, asked for b, give 2; no match gives null.
        String[] strEnvNamesArray = StringUtil.split(strEnvNames, DataConstant.STR_SEPARATOR);
        String[] strEnvValuesArray = StringUtil.split(strEnvValues, DataConstant.STR_SEPARATOR);
        if (strEnvNamesArray.length != strEnvValuesArray.length) {
            throw new BKError(12346, "", App.t("Field's length compare with value's is different."));
        }
        for (int i = 0; i < strEnvNamesArray.length; i++) {
            if (strEnvNamesArray[i].toUpperCase().equals(strEnvName.toUpperCase())) {
                return strEnvValuesArray[i];
            }
        }
        return null;
    }

    public static void main(String arg[]) {
        // Logs in first, then opens the window directly, without going through getInstance.
        Env env = App.getLocalGlobalEnv();
        if (frmMain.AppLogin(env)) {
            ReMigrateFrame oFrm = new ReMigrateFrame(env);
        }
    }

}

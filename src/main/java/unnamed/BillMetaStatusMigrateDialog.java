/*
 * Modal dialog that shows a bill's key read-only and lets the user pick its migrate condition from
 * the metadata's defined statuses. Each status becomes a ValueLabel in the combo box, and the
 * status whose key matches the bill's current Statuses value is preselected. The confirm and
 * cancel buttons hand the dialog to separate listener classes.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.WrapperMetaData;

public final class BillMetaStatusMigrateDialog extends com.vellelia.myerp.common.ui.JCentererDialog
{
    private com.vellelia.myerp.billmeta.BillMetaBillMgt billMgt = null;
    private com.vellelia.myerp.billmeta.WrapperMetaData metaData = null;
    private javax.swing.JTextField keyField = null;

    /**
     * Package-private so the listener classes in this package can reach it.
     */
    javax.swing.JComboBox statusCombo = null;

    /**
     * Nothing in this class assigns confirmed or selectedKey after they are initialised.
     */
    boolean confirmed = false;
    java.lang.String selectedKey = null;

    public BillMetaStatusMigrateDialog(java.awt.Frame parentFrame, java.lang.String caption, WrapperMetaData aMetaData, BillMetaBillMgt aBillMgt)
    {
        // The true argument makes the dialog modal, so showing it blocks input to the parent frame
        // until it closes.
        super(parentFrame, caption, true);

        metaData = aMetaData;
        billMgt = aBillMgt;

        javax.swing.JPanel rightPanel = new javax.swing.JPanel();
        // Columns are a 4px gap, a label column at preferred width, a gap, a field column that
        // takes all extra width, and a closing gap. Rows alternate gaps with preferred-height
        // rows.
        rightPanel.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:4px:none,fill:pref:none,fill:4px:none,fill:0px:grow,fill:4px:none",
                "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));
        final com.jgoodies.forms.layout.CellConstraints cc = new com.jgoodies.forms.layout.CellConstraints();

        javax.swing.JLabel keyLabel = new javax.swing.JLabel("标识");
        rightPanel.add(keyLabel, cc.xywh(2, 2, 1, 1));
        keyField = new javax.swing.JTextField();
        // The key is for display only and cannot be edited here.
        keyField.setEnabled(false);
        rightPanel.add(keyField, cc.xywh(4, 2, 1, 1));

        javax.swing.JLabel statusLabel = new javax.swing.JLabel("迁移条件");
        rightPanel.add(statusLabel, cc.xywh(2, 4, 1, 1));
        statusCombo = new javax.swing.JComboBox();

        // ///////////////////////////////////////////定义的状态///////////////////////////////////////////
        com.vellelia.myerp.billmeta.BillMetaStatusCollection msc = metaData.getMetaStatusCollection();
        java.util.Iterator it = msc.iterator();
        ValueLabel theValueLabel;
        // i is the index of the next item added; n keeps the index of the matching status, with -1
        // meaning none matched.
        int i = 0;
        int n = -1;

        while (it.hasNext())
        {
            com.vellelia.myerp.billmeta.BillMetaStatus metaStatus = (com.vellelia.myerp.billmeta.BillMetaStatus) it.next();

            theValueLabel = new ValueLabel(metaStatus.Key, metaStatus.Caption + " " + metaStatus.Key, metaStatus);

            // The match ignores case, and if several keys match, the last one wins. Example: keys
            // A, B, C with Statuses "b" leave n at 1.
            if (metaStatus.Key.equalsIgnoreCase(billMgt.Statuses)) // 选中已经存在的状态
            {
                n = i;
            }

            statusCombo.addItem(theValueLabel);
            i++;
        }

        rightPanel.add(statusCombo, cc.xywh(4, 4, 1, 1));

        javax.swing.JLabel statusNote = new javax.swing.JLabel("线上的迁移条件只有1.6以上版本的平台中支持");
        rightPanel.add(statusNote, cc.xywh(2, 6, 3, 1));

        // With no match, the combo keeps its default selection, which for a non-empty list is the
        // first item added.
        if (n >= 0)
        {
            statusCombo.setSelectedIndex(n);
        }

        // ///////////////////////////////////////////按钮///////////////////////////////////////////
        javax.swing.JPanel bottomPanel = new javax.swing.JPanel();
        bottomPanel.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:80px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none",
                "fill:4px:none,fill:pref:none,fill:4px:none"));
        javax.swing.JButton confirmButton = new javax.swing.JButton("确定");
        // ChoiceDialogListener receives the dialog itself, so it can read statusCombo and set the
        // package-private result fields.
        confirmButton.addActionListener(new ChoiceDialogListener(this));
        bottomPanel.add(confirmButton, cc.xywh(2, 2, 1, 1));
        javax.swing.JButton cancelButton = new javax.swing.JButton("取消");
        cancelButton.addActionListener(new DialogCloseListener7(this));
        bottomPanel.add(cancelButton, cc.xywh(4, 2, 1, 1));

        // ///////////////////////////////////////////设置布局和大小///////////////////////////////////////////
        this.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:0px:grow", "fill:pref:none,fill:pref:none"));
        this.add(rightPanel, cc.xywh(1, 1, 1, 1));
        this.add(bottomPanel, cc.xywh(1, 2, 1, 1));

        // The key text is filled in only after the layout is complete.
        keyField.setText(billMgt.Key);

        // Fixed size in pixels rather than a size computed from the content.
        this.setSize(300, 150);
    }

}

/*
 * Shows a dictionary as a tree above OK and Cancel buttons. After a constructor runs, init must be
 * called to load the dictionary and build the tree, layout and buttons. Button handling lives in
 * separate listener classes that receive this dialog. The dialog only stores and returns confirmed
 * and selectedOperatorID, which start as false and -1.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billform.diccombo.JDicTree;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.workflow.common.WorkFlowDics;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import unnamed.DialogCancelListener8;
import unnamed.DicSelectOkListener;

public class BaseDicSelectDialog extends JCentererDialog {

    private Env env = null;

    public JDicTree dicTree = null;

    public boolean confirmed = false;

    public Integer selectedOperatorID = -1;

    /**
     * This key is used when init receives a null dictionary key.
     */
    private String operatorDicKey = WorkFlowDics.OPERATOR;

    private DicTreeModel dicTreeModel = null;

    public BaseDicSelectDialog(Env env, Frame jframe, String string, boolean b) {
        super(jframe, string, b);
        this.env = env;
    }

    public BaseDicSelectDialog(Env env, JDialog jdialog, String string, boolean b) {
        super(jdialog, string, b);
        this.env = env;
    }

    public boolean isComfirmed() {

        return confirmed;
    }

    /**
     * A null dicKey keeps the current key, which is the operator dictionary unless an earlier call
     * changed it.
     */
    public void init(String dicKey, EnumItemMatchMask mask) {
        if (dicKey != null) {
            operatorDicKey = dicKey;
        }

        IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, operatorDicKey);

        dicTreeModel = new DicTreeModel();
        // The dictionary instance must be a Dictionary, or this cast fails.
        dicTreeModel.setDictionary((Dictionary) dic);
        // A null mask leaves the model's own default matching in place.
        if (mask != null) {
            dicTreeModel.setMask(mask);
        }

        dicTree = new JDicTree(dicTreeModel, null);

        // The 4px margins surround a growing centre cell for the tree in row 2, and the button
        // panel sits in row 4.
        this.setLayout(new FormLayout("fill:4px:none,fill:0px:grow,fill:4px:none", "fill:4px:none,fill:0px:grow,fill:4px:none,fill:pref:none,fill:4px:none"));
        this.add(new JScrollPane(dicTree), new CellConstraints(2, 2, 1, 1));
        JPanel buttonPane = new JPanel();
        // The leading growing column pushes both buttons to the right edge.
        buttonPane.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none", "fill:pref:none,fill:4px:none"));
        JButton btnOk = new JButton(App.t("确定"));
        btnOk.addActionListener(new DicSelectOkListener(this));

        JButton btnCancel = new JButton(App.t("取消"));
        btnCancel.addActionListener(new DialogCancelListener8(BaseDicSelectDialog.this));

        buttonPane.add(btnOk, new CellConstraints(2, 1, 1, 1));
        buttonPane.add(btnCancel, new CellConstraints(4, 1, 1, 1));
        this.add(buttonPane, new CellConstraints(2, 4, 1, 1));
        this.setSize(400, 300);
    }

    public Integer getSelectedOperatorID() {
        return selectedOperatorID;
    }

}

/*
 * Holds one message: sender, receivers kept as index-aligned ID and name lists, topic, body text
 * with an IMessage body kind, send date, type, ID and a view counter. setMsgBody(true, ...)
 * removes the kind's caption prefix from the text and stores it as the body kind, and
 * getMsgBody(true) puts the prefix back. showSth shows the item in a new MsgOperate viewer by
 * evaluating ExtraValueSet expressions. For a received item it also reports the opening and lowers
 * the client's new-message count on first view.
 */
package com.vellelia.myerp.ui.BillUIBiz;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidBiz;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.IDictionary;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * 表示一条具体消息的类。
 */
public class ClsMsgItem {
    /**
     * 多个接受人ID
     */
    private LinkedList<Integer> malReceiveUserID = new LinkedList<Integer>();

    public LinkedList<Integer> getMalReceiveUserID() {
        return malReceiveUserID;
    }

    public void setMalReceiveUserID(LinkedList<Integer> malReceiveUserID) {
        this.malReceiveUserID = malReceiveUserID;
    }

    /**
     * 接收人名称
     */
    private LinkedList<String> masReceiveUserName = new LinkedList<String>();

    /**
     * 发送人信息
     */
    private String msSendUserName;

    /**
     * 发送人ID
     */
    private int mlSendUserID;

    /**
     * 消息信息
     */
    private String msMsgBody = "";

    /**
     * Body kind taken from the caption prefix of the text by setMsgBody(true, ...).
     * getMsgBody(true) and showSth read its caption, and showSth throws a NullPointerException
     * while it is null.
     */
    public IMessage msgBodyObj;
    /**
     * 发送日期
     */
    public java.util.Date sendDate;

    /**
     * 消息类型
     */
    public int msgType;

    /**
     * 消息主题
     */
    public String msgTopic;

    /**
     * 消息ID
     */
    public int msgID;

    /*
     * 接收方查看此条消息的次数，0 表示未读消息。
     */
    private int reciverView;

    public int getReciverView() {
        return reciverView;
    }

    public void setReciverView(int reciverView) {
        this.reciverView = reciverView;
    }

    /**
     * The view count is still 0 here. showSth raises it by one the first time a received item is
     * shown, so later calls return false.
     */
    public boolean isNewMessage() {
        return (reciverView == 0);
    }

    /**
     * 消息体对象，记录消息是哪一类型的消息(单据，视图，报表，普通)
     */
    public IMessage getMsgBodyObj() {
        return msgBodyObj;
    }

    public void setMsgBodyObj(IMessage msgBodyObj) {
        this.msgBodyObj = msgBodyObj;
    }

    public java.util.Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(java.util.Date sendDate) {
        this.sendDate = sendDate;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Decimal text of msgID, e.g. 17 gives "17".
     */
    public String getKey() {
        return this.msgID + "";
    }

    public int getMsgID() {
        return msgID;
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }

    public Boolean getSendItem() {
        return this.sendItem;
    }

    public void setSendItem(Boolean sendItem) {
        this.sendItem = sendItem;
    }

    /**
     * Defaults to true. showSth treats false as a received item: it reports the opening to the
     * server and shows INBOX status.
     */
    public boolean sendItem = true;

    public String getMsSendUserName() {
        return msSendUserName;
    }

    public void setMsSendUserName(String msSendUserName) {
        this.msSendUserName = msSendUserName;
    }

    public String getMsgTopic() {
        return msgTopic;
    }

    public void setMsgTopic(String msgTopic) {
        this.msgTopic = msgTopic;
    }

    public LinkedList<String> getMasReceiveUserName() {
        return masReceiveUserName;
    }

    public void setMasReceiveUserName(LinkedList<String> masReceiveUserName) {
        this.masReceiveUserName = masReceiveUserName;
    }

    /**
     * With bWithMsgHead and a body kind set, the caption and a colon go in front, e.g. caption
     * "Report" and body "Key;R1;" give "Report:Key;R1;". Otherwise only the stored text is
     * returned.
     */
    public String getMsgBody(Boolean bWithMsgHead) {
        String msgbody;

        if (bWithMsgHead && this.msgBodyObj != null) {
            msgbody = this.msgBodyObj.getCaption() + ":" + this.msMsgBody;
        } else {
            msgbody = this.msMsgBody;
        }
        return msgbody;
    }

    /**
     * With bWithMsgHead, getMsgBodyByText picks the kind from the prefix and returns the rest of
     * the text through the RefParameter, so only that rest is stored. Without the flag the text is
     * stored as given and the body kind is left as it was.
     */
    public void setMsgBody(Boolean bWithMsgHead, String RHS) {
        RefParameter<String> sText = new RefParameter<String>();
        sText.refValue = RHS;

        if (bWithMsgHead) {
            this.msgBodyObj = ClsMsgMng.getInstance().getMsgBodyByText(sText);
        }

        this.msMsgBody = sText.refValue;
    }

    public void showSth(BillViewer ui, String sUserExps, boolean isReadOnly) throws Throwable {
        Env env = App.getEnv(ui);

        BillDocument oNewDoc = new BillDocument(env, BillUIHelp.getMetaTable("MsgOperate"));

        BillViewer oNewUIDoc = new BillViewer(ui.getInstanceViewerMgr(), oNewDoc);
        oNewUIDoc.setBillParent(ui);

        String sCaption = ClsMsgClient.getInstance(env).getUserName();

        // Only received items report the opening. The view count is raised and the client's
        // new-message count lowered only while the item is still unread, so reopening it does not
        // lower the count again.
        if (!sendItem) {
            BillMidBiz.MMessage_OpenMessage(env, this.getMsgID());
            if (isNewMessage()) {
                this.setReciverView(this.getReciverView() + 1);
                ClsMsgClient.getInstance(env).setNewMsgCount(env,
                        ClsMsgClient.getInstance(env).getNewMsgCount() - 1);
            }
        }

        // Topic, body and content are free text and go through expString. Caption, IDs and date
        // are put inside braces as they are.
        oNewUIDoc.getUIExp().evaluate("ExtraValueSet({MsgBodyStyle},{" + this.getMsgBodyObj().getCaption() + "})", "");
        oNewUIDoc.getUIExp().evaluate("ExtraValueSet({MsgTopic}," + expString(this.getMsgTopic()) + ")", "");
        oNewUIDoc.getUIExp().evaluate("ExtraValueSet({MsgBody}," + expString(this.getMsgBody(true)) + ")", "");

        String receiveUserID = "";
        // Joins receiver IDs with semicolons, e.g. [3, 8] gives "3;8".
        for (int i = 0; i < this.getMalReceiveUserID().size(); i++) {
            if (receiveUserID == "") {
                receiveUserID = this.getMalReceiveUserID().get(i) + "";
            } else {
                receiveUserID = receiveUserID + ";" + this.getMalReceiveUserID().get(i) + "";
            }
        }

        oNewUIDoc.getUIExp().evaluate("ExtraValueSet({Receiver},{" + receiveUserID + "})", "");

        oNewUIDoc.getUIExp().evaluate("ExtraValueSet({Sender},{" + this.getMlSendUserID() + "})", "");
        oNewUIDoc.getUIExp().evaluate("ExtraValueSet({SendTime},{" + this.getSendDateEx() + "})", "");
        oNewUIDoc.getUIExp().evaluate("ExtraValueSet({MsgKey},{" + this.getMsgID() + "})", "");

        // Caller expressions are separated by colons, so one expression cannot contain a colon.
        // Each is evaluated after the message fields above are set.
        String[] aUserExps = StringUtil.split(sUserExps, ":");
        for (String sExp : aUserExps) {
            oNewUIDoc.getUIExp().evaluate(sExp, "");
        }

        RefParameter<String> sKey = new RefParameter<String>();
        RefParameter<Integer> lBillID = new RefParameter<Integer>();

        // The caption picks the code for getMsgShowingContent: Bill 0, Normal 1, Report 2, View 3.
        // Any other caption throws BKError. For codes other than 1 that call also fills lBillID
        // and sKey from the body text.
        if (getMsgBodyObj().getCaption().equals("Bill")) {
            oNewUIDoc.getUIExp().evaluate(
                    "ExtraValueSet({MsgContent},"
                            + expString(ClsMsgMng.getInstance().getMsgShowingContent(this.getMsgBody(false),
                                    0, lBillID, sKey)) + ")", "");
        } else if (getMsgBodyObj().getCaption().equals("Normal")) {
            oNewUIDoc.getUIExp().evaluate(
                    "ExtraValueSet({MsgContent},"
                            + expString(ClsMsgMng.getInstance().getMsgShowingContent(this.getMsgBody(false),
                                    1, lBillID, sKey)) + ")", "");
        } else if (getMsgBodyObj().getCaption().equals("Report")) {
            oNewUIDoc.getUIExp().evaluate(
                    "ExtraValueSet({MsgContent},"
                            + expString(ClsMsgMng.getInstance().getMsgShowingContent(this.getMsgBody(false),
                                    2, lBillID, sKey)) + ")", "");
        } else if (getMsgBodyObj().getCaption().equals("View")) {
            oNewUIDoc.getUIExp().evaluate(
                    "ExtraValueSet({MsgContent},"
                            + expString(ClsMsgMng.getInstance().getMsgShowingContent(this.getMsgBody(false),
                                    3, lBillID, sKey)) + ")", "");
        } else {
            throw new BKError(12345, "", App.t("未知的消息类型"));
        }

        oNewUIDoc.getUIExp().evaluate("ExtraValueSet({BillID},{" + lBillID + "})", "");
        oNewUIDoc.getUIExp().evaluate("ExtraValueSet({BillKey},{" + sKey + "})", "");

        // NEWMSG is used only for a send-side item whose view count is 0 and that is not
        // read-only. A received item always takes the else branch because of the sendItem check,
        // and gets previous and next message keys.
        if (isNewMessage() && sendItem && !isReadOnly) {
            oNewUIDoc.getUIExp().evaluate("ExtraValueSet({MsgStatus},{NEWMSG})+" + "ExtraValueSet({MsgCaption},{"
                    + sCaption + "})", "");
        } else {
            RefParameter<String> strPreKey = new RefParameter<String>();
            RefParameter<String> strNextKey = new RefParameter<String>();

            ClsMsgMng.getInstance().checkMsgPreviousNext(env, this, sendItem, strPreKey, strNextKey);

            oNewUIDoc.getUIExp().evaluate("ExtraValueSet({MsgPreKey},{" + strPreKey + "})", "");
            oNewUIDoc.getUIExp().evaluate("ExtraValueSet({MsgNextKey},{" + strNextKey + "})", "");

            if (sendItem) {
                oNewUIDoc.getUIExp().evaluate(
                        "ExtraValueSet({MsgStatus},{SENDBOX})+" + "ExtraValueSet({MsgCaption},{" + sCaption + "})",
                        "");
            } else {
                oNewUIDoc.getUIExp().evaluate(
                        "ExtraValueSet({MsgStatus},{INBOX})+" + "ExtraValueSet({MsgCaption},{" + sCaption + "})", "");
            }
        }

        // 显示到界面上
        oNewUIDoc.UIOperation(oNewUIDoc.getBillDoc().getMetaTable().EntryUIOptKey);
    }

    /**
     * The text as a double-quoted expression string, its quotes doubled, so braces and other
     * expression syntax in a message stay text.
     */
    static String expString(String text) {
        // Example: He said "hi" becomes "He said ""hi""", with the outer quotes added.
        return "\"" + text.replace("\"", "\"\"") + "\"";
    }

    /**
     * 返回接受方用户ID
     */
    public LinkedList<Integer> reciveUserID() {
        // Returns the item's own list, not a copy, because the new list is replaced at once.
        // Changes made by the caller reach this item.
        LinkedList<Integer> reciveUserID = new LinkedList<Integer>();
        reciveUserID = malReceiveUserID;
        return reciveUserID;
    }

    /**
     * 让发送方用户ID设置为lSendUserID
     *
     * @param lSendUserID
     * @throws SQLException
     */
    public void letSendUserID(int lSendUserID, IDictionary dic) throws SQLException {
        // Stores the ID together with the name looked up in dic.
        setMlSendUserID(lSendUserID);
        setMsSendUserName(pGetUserName(lSendUserID, dic));
    }

    /**
     * 加入接受方用户。
     *
     * @param lReceiveUserID
     */
    public void letReceiveUserID(int lReceiveUserID, IDictionary dic) {
        // 判断下是否已经在列表里。
        int count = malReceiveUserID.size();
        // A repeated ID is ignored. The Integer element is unboxed, so values are compared. A new
        // ID and its name go to the same index of the two lists.
        for (int i = 0; i < count; i++) {
            if (malReceiveUserID.get(i) == lReceiveUserID) {
                return;
            }
        }
        malReceiveUserID.add(lReceiveUserID);
        masReceiveUserName.add(pGetUserName(lReceiveUserID, dic));
    }

    // 得到代码对应的人名。
    private String pGetUserName(int lUserID, IDictionary dic) {
        // Falls back to the ID in angle brackets when dic has no name, e.g. 42 gives "<42>".
        Object o = dic.getFieldValue(lUserID, "name");
        if (o == null) {
            o = "<" + lUserID + ">";
        }
        return o.toString();
    }

    // 清空接受用户
    public void clearReceiveUser() {
        // Both lists are cleared together so they stay index-aligned.
        malReceiveUserID.clear();
        masReceiveUserName.clear();
    }

    /**
     * 接受人的ID列表
     */
    public LinkedList<Integer> getReceiveUserID() {
        return malReceiveUserID;
    }

    /**
     * 设置发送人的ID
     */
    public void setMlSendUserID(int mlSendUserID) {
        this.mlSendUserID = mlSendUserID;
    }

    public int getMlSendUserID() {
        return mlSendUserID;
    }

    // 格式化发送日期，未设置时使用当前时间
    public String getSendDateEx() {
        if (sendDate == null) {
            return StringUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
        } else {
            return StringUtil.formatDate(sendDate, "yyyy-MM-dd HH:mm:ss");
        }
    }
}

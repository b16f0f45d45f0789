/*
 * Shared manager that loads the operator dictionary at login and builds and sends messages through
 * ClsMsgClient. It maps a body text prefix, or a viewer's table type, to an IMessage kind. It also
 * turns "name;value" body text into the display line showSth shows. login must run before
 * SendMessage or operatorCode, since both use the dictionary it loads.
 */
package com.vellelia.myerp.ui.BillUIBiz;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.sql.SQLException;

public class ClsMsgMng {
    private static ClsMsgMng INSTANCE = null;
    /**
     * 操作员字典对象，登录时获取。
     */
    private IDictionary dic;

    /**
     * 所有新消息数目。
     */
    public int allNewMsg;

    private boolean bHasLoadIniFile;

    private boolean bShowMsgFormFormConfig;

    private ClsMsgMng() {
    }

    /**
     * Creates the single instance on first call; every later call returns that same object.
     */
    public static ClsMsgMng getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClsMsgMng();
        }
        return INSTANCE;
    }

    public int getAllNewMsg() {
        return allNewMsg;
    }

    public void setAllNewMsg(int allNewMsg) {
        this.allNewMsg = allNewMsg;
    }

    // 返回操作员字典对象。
    public IDictionary getOperator() {
        return dic;
    }

    /**
     * Needs dic from login. If the dictionary gives null for the code, toString throws.
     */
    public String operatorCode(int lUserID) {
        return dic.getFieldValue(lUserID, "code").toString();
    }

    public void logoff() {
    }

    /**
     * Registers the user with the message client first, then loads the operator dictionary used
     * for receiver names and codes.
     */
    public void login(Env env) throws SQLException {
        ClsMsgClient.getInstance(env).registerUser(env);
        pGetOperators(env, env.getServer());
    }

    public void openNewMessage() throws Throwable {
    }

    public void startRefresh(Env env) {
        ClsMsgClient.getInstance(env).start();
    }

    public void refreshNewMessages() {
    }

    /**
     * 根据元数据获取操作员字典对象
     *
     * @param env     环境
     * @param sServer 服务器
     */
    private void pGetOperators(Env env, String sServer) {
        String sOperatorKey = null;
        // Uses a meta table named Caozuoyuan when the metadata has one, otherwise Operator.
        if (BillUIHelp.getBillMetaData().MetaTables.exists("Caozuoyuan")) {
            sOperatorKey = "Caozuoyuan";
        } else {
            sOperatorKey = "Operator";
        }
        dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sOperatorKey);
    }

    /**
     * 发送消息
     *
     * @throws Exception
     */
    public void SendMessage(Env env, Integer[] alReceiveUserID, int lMsgType, String sMsgTopic, String sMsgBody)
            throws Exception {
        // A null or empty receiver array throws before any item is created.
        int count = alReceiveUserID == null ? 0 : alReceiveUserID.length;
        if (count == 0) {
            throw new BKError(12345, "", App.t("must give received userid"));
        }

        ClsMsgItem oMsgItem = ClsMsgClient.getInstance(env).messageEnumNew();
        oMsgItem.setMsgType(lMsgType);
        oMsgItem.setMsgTopic(sMsgTopic);
        // The body text is parsed for its kind prefix before receivers are added. letReceiveUserID
        // skips repeated IDs and looks names up in dic.
        oMsgItem.setMsgBody(true, sMsgBody);

        for (int i = 0; i < count; i++) {
            oMsgItem.letReceiveUserID(alReceiveUserID[i], dic);
        }

        ClsMsgClient.getInstance(env).sendMessage(env, oMsgItem);
    }

    /**
     * A missing viewer, document or meta table gives a plain message. Otherwise the table type
     * picks the bill, view or report link kind, and any other type is plain.
     */
    public IMessage getMsgBodyByUIDoc(BillViewer oUIDoc) {
        IMessage MsgBodyByUIDoc;
        if (oUIDoc == null) {
            return new ClsMsgNormal();
        }
        if (oUIDoc.getBillDoc() == null) {
            return new ClsMsgNormal();
        }

        if (oUIDoc.getBillDoc().getMetaTable() == null) {
            return new ClsMsgNormal();
        }

        if (oUIDoc.getBillDoc().getMetaTable().TableType == EBillTableType.ebttBill) {
            MsgBodyByUIDoc = new ClsMsgBillLink();
        } else if (oUIDoc.getBillDoc().getMetaTable().TableType == EBillTableType.ebttView) {
            MsgBodyByUIDoc = new ClsMsgViewLink();
        } else if (oUIDoc.getBillDoc().getMetaTable().TableType == EBillTableType.ebttReport) {
            MsgBodyByUIDoc = new ClsMsgReportLink();
        } else {
            MsgBodyByUIDoc = new ClsMsgNormal();
        }
        return MsgBodyByUIDoc;
    }

    public IMessage getMsgBodyByText(RefParameter<String> sText) {
        IMessage msgBodyByText;
        // When instr returns 0 the text is left untouched and the message is plain. Otherwise the
        // part before that position is the key, and the text is replaced by what mid returns from
        // just after it.
        int lPos = StringUtil.instr(sText.refValue, ":");

        if (lPos == 0) {
            msgBodyByText = new ClsMsgNormal();
            return msgBodyByText;
        }
        String sKey = "";
        if (lPos > 0) {
            sKey = sText.refValue.substring(0, lPos);
        }

        sText.setValue(StringUtil.mid(sText.refValue, lPos + 1));

        // Bill, View and Report map to their link kinds; Normal and any unknown key give a plain
        // message.
        if (sKey.equals("Bill")) {
            msgBodyByText = new ClsMsgBillLink();
        } else if (sKey.equals("View")) {
            msgBodyByText = new ClsMsgViewLink();
        } else if (sKey.equals("Report")) {
            msgBodyByText = new ClsMsgReportLink();
        } else if (sKey.equals("Normal")) {
            msgBodyByText = new ClsMsgNormal();
        } else {
            msgBodyByText = new ClsMsgNormal();
        }
        return msgBodyByText;
    }

    /**
     * lBillID and sBillKey are out-parameters filled from the text for non-plain kinds. Type 1
     * returns the text unchanged. Other kinds give the kind's prefix, a colon and spaces, then the
     * meta table caption, or a placeholder when the key names no meta table.
     */
    public String getMsgShowingContent(String sMsg, int lMsgBodyType, RefParameter<Integer> lBillID,
                                       RefParameter<String> sBillKey) throws Throwable {
        RefParameter<String> sNo = new RefParameter<String>();
        String sPreFix = null;
        RefParameter<String> Filter = new RefParameter<String>();
        RefParameter<String> CommandString = new RefParameter<String>();

        switch (lMsgBodyType) {
            case 0:
                sPreFix = "单据";
                break;
            case 1:
                sPreFix = "";
                break;
            case 2:
                sPreFix = "报表";
                break;
            case 3:
                sPreFix = "序事簿";
                break;
            default:
                break;
        }
        String sRet = null;
        if (lMsgBodyType != 1) {
            /*
             * 从消息中提取出单据的Key.
             */

            AnalyzeMsg(sMsg, sBillKey, sNo, lBillID, Filter, CommandString);
            if (BillUIHelp.getBillMetaData().MetaTables.exists(sBillKey.refValue)) {

                sRet = sPreFix + ":     " + BillUIHelp.getMetaTable(sBillKey.refValue).Caption;
            }
            // 元数据中不存在该Key
            else {
                sRet = sPreFix + ":     " + "<不存在的" + sPreFix + "类型>";
            }
            /*
             * 提取出单号。
             */
            if (lMsgBodyType == 0) {
                // Only bills add the number, and only when the text had a No pair.
                if (sNo.refValue != null) {
                    sRet = sRet + "   " + sNo;
                }
            }
        } else {
            sRet = sMsg;
        }

        return sRet;
    }

    public void AnalyzeMsg(String sMsg, RefParameter<String> sKey, RefParameter<String> sNo,
                           RefParameter<Integer> lBillID, RefParameter<String> Filter,
                           RefParameter<String> sCommandString) {
        // Pieces alternate name and value. lCount / 2 drops an unpaired last piece, so
        // "Key;R1;Filter;a=1" yields Key R1 and Filter a=1. Unknown names are skipped, and outputs
        // with no matching pair keep their prior values.
        String[] asPiece = StringUtil.split(sMsg, ";");
        int lCount;
        lCount = asPiece.length;

        for (int i = 0; i < lCount / 2; i++) {
            String value = asPiece[i * 2];
            if (value.equals("Key")) {
                sKey.refValue = asPiece[i * 2 + 1];
            } else if (value.equals("BillID")) {
                lBillID.refValue = VariantConvertor.toInt(asPiece[i * 2 + 1]);
            } else if (value.equals("Filter")) {
                Filter.refValue = asPiece[i * 2 + 1];
            } else if (value.equals("No")) {
                sNo.refValue = asPiece[i * 2 + 1];
            } else if (value.equals("CommandString")) {
                sCommandString.refValue = asPiece[i * 2 + 1];
            }

        }
    }

    public Boolean chkEnteryRight(String sKey) {
        // 暂不做权限控制，直接返回true
        return true;
    }

    /**
     * 用于UI显示,获取当前消息的前一条消息key和后一条消息key
     *
     * @param oMsgItem
     * @param bIsSendBox
     * @param sPreMsgKey
     * @param sNextMsgKey
     * @throws Exception
     */
    public void checkMsgPreviousNext(Env env, ClsMsgItem oMsgItem, Boolean bIsSendBox, RefParameter<String> sPreMsgKey,
                                     RefParameter<String> sNextMsgKey) throws Exception {

        // Delegates to the client, which fills both keys through the RefParameters.
        ClsMsgClient.getInstance(env).TakeNeighbour(env, oMsgItem, bIsSendBox, sPreMsgKey, sNextMsgKey);
    }

    /**
     * 设置显示UI的字体，字号（当前未实现）
     *
     * @param parentControl
     */
    public void setControlFont(Object parentControl) {
    }

    /**
     * Returns the configured flag only after the load flag is set; otherwise false.
     */
    public boolean isShowMsgFromConfig() {
        boolean isShowMsgFromConfig = false;
        if (bHasLoadIniFile) {
            // 判断是否显示消息窗口
            isShowMsgFromConfig = bShowMsgFormFormConfig;
        }
        return isShowMsgFromConfig;
    }

}

package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.tool.TextCaseTransDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModExternalWorkflow;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.VarFacade;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOComboBox;
import com.vellelia.myerp.ui.override.JYIGOLabel;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class BillUIWorkflow implements IUIFunction{
        
        private class WorkflowAuditImpl implements IUIFunctionImpl{
                private void doWebMidExtend(int extendRet, String extendCaption, BillMetaField extendField, boolean forceNote) throws Throwable{
                        // -1 is the "no extend result" marker, so the field is left untouched.
                        if(extendRet == -1){
                                return;
                        }
                        // Only a button field can carry a click trigger. A missing field or a
                        // field of another type is skipped.
                        if(extendField == null || extendField.ControlType != EControlType.etBUTTON){
                                return;
                        }
                        String trg = null;
                        // With a forced note, the script checks the WorkflowAudit2 result. The
                        // parent is refreshed and the window closed only when the audit returns
                        // true. Otherwise only UnlockWorkItem(true) runs and the window stays
                        // open. The unforced form runs the whole chain regardless of the audit
                        // result.
                        if(forceNote){
                                // Arguments to WorkflowAudit2: take the item from the parent
                                // viewer, use its active work item (-1), submit the given result
                                // code, and use the UserInfo field as the opinion.
                                trg = "if(WorkflowAudit2(true,-1,"+extendRet+",value(UserInfo),),"
                                        +"UnlockWorkItem(true)+EvalParent2(\"showbill()\")+UIClose(),UnlockWorkItem(true))";
                        }else {
                                trg = "WorkflowAudit2(true,-1,"+extendRet+",value(UserInfo),)+"
                                        +"UnlockWorkItem(true)+EvalParent2(\"showbill()\")+UIClose()";
                        }
                        
                        extendField.getMetaUIButton().ButtonClickTrg = trg;
                        extendField.Caption = extendCaption;
                        extendField.getUICommon().VisibleWhen = "true";
                }
                
                public Object eval(final BillViewer ui, String funcName, Object[] paras) throws Throwable {
                    WorkItem item = ui.getActiveWorkItem();
                    int extendRet = - 1;
                    String extendCaption = null;
                    // No parameters leaves extendRet at -1, meaning no extend button. A single
                    // parameter is taken as the extend caption, with result code 2. Two or more
                    // parameters give the code in paras[0] and the caption in paras[1].
                    if(paras.length > 0){
                            if(paras.length > 1){
                                    extendRet = VarUtil.toInt(paras[0]);
                                    extendCaption = (String)paras[1];
                            }else {
                                    extendRet = 2;
                                    extendCaption = (String)paras[0];
                            }
                    }
                    boolean forcePassNote = false;
                    boolean forceDenyNote = false;
                    boolean forceExtendNote = false;
                    // paras[2] holds entries of the form "code:boolean" separated by ';', for
                    // example "0:true;1:false;3:true". With extendRet 3, that forces a note for a
                    // deny and for the extend result, but not for a pass. Every entry must contain
                    // a ':' and start with a number. Codes 0 and 1 are tested before extendRet, so
                    // if extendRet is 0 or 1 its entry sets the deny or pass flag instead. Entries
                    // for any other code are ignored.
                    if(paras.length > 2){
                            String temp = (String)paras[2];
                            if(!temp.isEmpty()){
                                    String[] vSec = temp.split(";");
                                    int length = vSec.length;
                                    String tempDef = null;
                                    int index = -1;
                                    int value = -1;
                                    for(int i=0; i<length; i++){
                                            tempDef = vSec[i];
                                            index = tempDef.indexOf(':');
                                            value = VarUtil.toInt(tempDef.subSequence(0, index));
                                            if(value == 0){
                                                    forceDenyNote = Boolean.parseBoolean(tempDef.substring(index + 1));
                                            }else if(value == 1){
                                                    forcePassNote = Boolean.parseBoolean(tempDef.substring(index + 1));
                                            }else if(value == extendRet){
                                                    forceExtendNote = Boolean.parseBoolean(tempDef.substring(index + 1));
                                            }
                                    }
                            }
                    }
                    
                    // In the web middle-tier, the audit runs through the "BPMAudit" form rather
                    // than the Swing dialog. The call returns true at once. Its extend, oppose and
                    // approve buttons are rewired before the form loads.
                    if(App.isWebMid()){
                            item.setLocked(true);
                            // Java requires captured locals to be effectively final, so the parsed
                            // values are copied before the anonymous callback reads them.
                            final boolean bForceExtendNote = forceExtendNote;
                            final boolean bForceDenyNote = forceDenyNote;
                            final boolean bForcePassNote = forcePassNote;
                            final int innerExtendRet = extendRet;
                            final String innerCaption = extendCaption;
                            ModUIHelper.ICallback beforeLoad = new ModUIHelper.ICallback() {
                                    @Override
                                    public void dealBeforeLoad(BillViewer newUI) throws Throwable {
                                            BillMetaField extendField = newUI.getMetaTable().MetaFields.Item("extend");
                                            doWebMidExtend(innerExtendRet, innerCaption, extendField, bForceExtendNote);
                                            extendField = newUI.getMetaTable().MetaFields.Item("oppose");
                                            // Codes 0 and 1 are fixed for deny and pass. They
                                            // match the codes the desktop dialog sends for its two
                                            // standard buttons.
                                            doWebMidExtend(0, "不通过", extendField, bForceDenyNote);
                                            extendField = newUI.getMetaTable().MetaFields.Item("approve");
                                            doWebMidExtend(1, "通过", extendField, bForcePassNote);
                                            
                                    }
                                    @Override
                                    public void dealAfterLoad(BillViewer newUI) throws Throwable {
                                            
                                    }
                            };
                            ModUIHelper.showModalMulti(App.getEnv(ui), ui, ui, ui.getInstanceViewerMgr(), new Object[]{
                                            "BPMAudit", "ShowBill()"}, false, beforeLoad);
                            return true;
                    }
                    
                    AuditDialog dialog = new AuditDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, ui.getMainFrame()));
                    dialog.setForcePassNote(forcePassNote);
                    dialog.setForceDenyNote(forceDenyNote);
                    dialog.setForceExtendNote(forceExtendNote);
                    // The item is locked before the dialog opens. The dialog is modal, so open()
                    // blocks until it is disposed, and the result is read only afterwards.
                    item.setLocked(true); 
                    dialog.open(extendRet, extendCaption);  
                    // A completed audit returns the Integer result code and releases the lock. A
                    // cancel, or closing the window, returns Boolean true and leaves the item
                    // locked. Callers therefore get different types for the two outcomes.
                    if(dialog.isDoAudit()){
                            int result = dialog.getAuditResult();
                            WorkflowAuditResult auditResult = dialog.getStructAuditResult();
                            item.setNewState(auditResult.state);
                            item.setBinaryResult(auditResult.audit_return);
                            item.setUserInfo(auditResult.audit_opinion);
                            item.setLocked(false);
                            return result;  
                    }else {
                            item.setLocked(true);
                            return true;
                    }
               }
               class AuditDialog extends JDialog implements ActionListener{
                         private final Dimension size = new Dimension(350,210);
                         private static final long serialVersionUID = 1L;
                         private JLabel auditOpinion;
                         private JTextArea audit;
                         private JButton agree,disagree,extendAgree,cancel;
                         private boolean init = false;
                         private int extendRet = -1;
                         private String extendCaption = null;
                         private boolean forcePassNote = false;
                         private boolean forceDenyNote = false;
                         private boolean forceExtendNote = false;
                         private boolean doAudit = false;
                         
                         public AuditDialog(Frame owner){
                                   super(owner,"审批",true);
                                   Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
                                   // The 350x210 dialog is centred on the screen, not on its
                                   // owner.
                                   setBounds(screensize.width/2-size.width/2,screensize.height/2-size.height/2,
                                        size.width,size.height);
                                   setResizable(false);
                         }
                         
                         protected void autoLayout(){
                                 FormLayout layout = null;
                                 // Without an extend button there are three button columns (2, 4,
                                 // 6). With it, one more pref column plus a gap is added, giving
                                 // buttons in columns 2, 4, 6 and 8. The label and the text area
                                 // span columns 2 through 7, or 2 through 8, so they stay as wide
                                 // as the button row.
                                 if(extendRet == -1){
                                         // Rows: row 2 is the 25px label, row 4 is the 100px
                                         // opinion area, and row 6 is the 30px button row. The
                                         // outer rows are gaps.
                                         layout = new FormLayout("fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:grow,fill:10px:none",  // columns 
                                                         "fill:3px:none,fill:25px:none,fill:3px:none,fill:100px:none,fill:5px:none,fill:30px:none,fill:10px:grow");  // rows
                                 }else {
                                         layout = new FormLayout("fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:grow",  // columns 
                                                         "fill:3px:none,fill:25px:none,fill:3px:none,fill:100px:none,fill:5px:none,fill:30px:none,fill:10px:grow");  // rows
                                 }
                                 setLayout(layout);
                                 if(extendRet == -1){
                                         add(auditOpinion,new CellConstraints(2,2,6,1));
                                         add(new JScrollPane(audit,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                                                         new CellConstraints(2,4,6,1));
                                 }else {
                                         add(auditOpinion,new CellConstraints(2,2,7,1));
                                         add(new JScrollPane(audit,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                                                         new CellConstraints(2,4,7,1));
                                 }
                                 add(agree,new CellConstraints(2,6,1,1));
                                 add(disagree,new CellConstraints(4,6,1,1));
                                 if(extendRet != -1){
                                         add(extendAgree,new CellConstraints(6,6,1,1));
                                         add(cancel,new CellConstraints(8,6,1,1));
                                 }else {
                                         add(cancel,new CellConstraints(6,6,1,1));
                                 }
                         }
                        
                         protected void init(){
                               auditOpinion = new JLabel("审批意见");
                               audit = new JTextArea();
                               TextCaseTransDocument doc = new TextCaseTransDocument();
                               // The opinion is capped at 255 characters.
                               doc.setMaxLength(255);
                               audit.setDocument(doc);
                               audit.setLineWrap(true);
                               agree = new JButton("通过");
                               disagree = new JButton("不通过");
                               // extendAgree is created only when an extend code is set. Otherwise
                               // it stays null and no event source can match it.
                               if(extendRet != -1){
                                       extendAgree = new JButton(extendCaption);
                               }
                               cancel = new JButton("取消");
                               agree.addActionListener(this);
                               disagree.addActionListener(this);
                               cancel.addActionListener(this);
                               if(extendRet != -1){
                                       extendAgree.addActionListener(this);
                               }
                               
                         }
                         
                         /**
                          * extendRet and extendCaption are stored before init() and autoLayout(),
                          * because both read them to decide whether the extend button exists.
                          */
                         public void open(int extendRet, String extendCaption){
                               if(!init){
                                   this.extendRet = extendRet;
                                   this.extendCaption = extendCaption;
                                   init();
                                   autoLayout();
                               }
                               setVisible(true);
                         }
                         public void actionPerformed(ActionEvent e){
                               if(e.getSource() == agree){
                                       audit(1);
                               }else if(e.getSource() == disagree){
                                       audit(0);
                               }else if(e.getSource() == extendAgree){
                                       audit(extendRet);
                               }else if(e.getSource() == cancel){
                                    // Cancel only disposes, so doAudit stays false and auditRet
                                    // stays -1.
                                    dispose();
                               } 
                         }
                         private int auditRet = -1;
                         private WorkflowAuditResult _auditResult = new WorkflowAuditResult();
                         private void audit(int auditRet){
                               String opinion = audit.getText();
                               opinion = opinion.trim();
                               // Checks run in the order 0, 1, then extendRet. An empty opinion is
                               // tested after trimming, so whitespace alone counts as empty. A
                               // rejected click leaves doAudit false and keeps the dialog open.
                               if(auditRet == 0){
                                       if(forceDenyNote){
                                               if(opinion.isEmpty()){
                                                       JOptionPaneEx.showMessageDialog(this, App.t("请输入审批意见!"));
                                                       return;
                                               }
                                       }
                               }else if(auditRet == 1){
                                       if(forcePassNote){
                                               if(opinion.isEmpty()){
                                                       JOptionPaneEx.showMessageDialog(this, App.t("请输入审批意见!"));
                                                       return;      
                                               }
                                       }
                               }else if(auditRet == this.extendRet){
                                       if(forceExtendNote){
                                               if(opinion.isEmpty()){
                                                       JOptionPaneEx.showMessageDialog(this, App.t("请输入"+extendCaption+"意见!"));
                                                       return;   
                                               }
                                       }
                               }
                               
                               // The result is recorded and doAudit set only after the note check
                               // passes. Any dispose without this path reads as a cancel.
                               this.auditRet = auditRet;
                               this._auditResult = new WorkflowAuditResult();
                               this._auditResult.state = 2;
                               this._auditResult.audit_opinion = opinion;
                               this._auditResult.audit_return = auditRet;
                               this.doAudit = true;
                               dispose();
                         } 
                         public int getAuditResult(){
                               return auditRet;
                         }
                         public WorkflowAuditResult getStructAuditResult(){
                               return _auditResult; 
                         }
                         public void setForcePassNote(boolean value){
                                 this.forcePassNote = value;
                         }
                         public void setForceDenyNote(boolean value){
                                 this.forceDenyNote = value;
                         }
                         public void setForceExtendNote(boolean forceExtendNote){
                             this.forceExtendNote = forceExtendNote;
                         }
                         public boolean isDoAudit(){
                                 return doAudit;
                         }
                    }
                    /**
                     * -1 and null mark fields that have not been set. Every completed audit sets
                     * all three.
                     */
                    class WorkflowAuditResult{
                              public int state =-1;
                              public String audit_opinion = null;
                              public int audit_return = -1;
                    }
           }
        
        private class WorkflowAudit2Impl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        boolean fromParent = VarUtil.toBool(paras[0]);
                        BillViewer srcUI = null;
                        if(fromParent){
                                srcUI = ui.getBillParent();
                        }else {
                                srcUI = ui;
                        }
                        
                        int workItemID = VarUtil.toInt(paras[1]);
                        WorkItem item = null;
                        // -1 selects the active work item of the chosen viewer. Any other ID is
                        // fetched by that ID.
                        if (workItemID == -1) {
                              item = srcUI.getActiveWorkItem();
                        } else {
                              item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
                        }
                        
                        String action = item.getAction();
                        // Whether an opinion is required comes from the item's action text for
                        // this result code, not from the force flags of WorkflowAudit. A required
                        // but blank opinion returns false before the item is changed.
                        boolean flag = parse(action, VarUtil.toInt(paras[2]));
                        if (flag) {
                                if (((String) paras[3]).trim().length() <= 0) {
                                        JOptionPaneEx.showMessageDialog(null, "审批内容不能为空！");
                                        return false;
                                }
                        }
                        // State 2 is written with every result code. It is the same value the
                        // audit dialog stores.
                        item.setNewState(2);
                        item.setBinaryResult(VarUtil.toInt(paras[2]));
                        item.setUserInfo(VarUtil.toString(paras[3]));
                        finishWorkItem(srcUI, item, true);
                        // The item is locked again only after finishWorkItem has run with it.
                        item.setLocked(true);
                        // Viewers without a bill form skip the reload.
                        if(srcUI.getBillUIForm() != null){
                                srcUI.getBillUIForm().reloadData();
                                srcUI.getBillUIForm().addOperation();
                        }
                        return true;
                }
                // true when the action holds "<number>:t", i.e. this result requires an opinion
                private boolean parse(String action, int number){
                        boolean flag = false;
                        if (action != null) {
                                // Spaces are removed first, so "0: true; 1:false" becomes
                                // "0:true;1:false". parse(..., 0) is then true, while parse(...,
                                // 1) is false because 'f' follows "1:".
                                action = action.replace(" ", "");
                                String temp = number + ":";
                                if (action.indexOf(temp) != -1) {
                                        int location = action.indexOf(temp) + temp.length();
                                        if ((action.charAt(location) + "").equalsIgnoreCase("t")) {
                                                flag = true;
                                        }
                                }
                        }
                        return flag;
                }
        
       }
        
        private class BatchWorkflowAudit2Impl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        ArrayList<Object> arrTmpWorkItem = null;
                        Object objWorkItem = paras[0];
                        // paras[0] may be a list of work item IDs or a single ID. Null entries are
                        // dropped and the rest are converted to int. An empty list is still sent.
                        if (objWorkItem instanceof ArrayList<?>) {
                                arrTmpWorkItem = (ArrayList<Object>) paras[0];
                        } else {
                                arrTmpWorkItem = new ArrayList<Object>();
                                arrTmpWorkItem.add(objWorkItem);
                        }
                        // Batch audits always write state 2 with one result and one opinion for
                        // every item. The response is not checked and true is always returned.
                        int state = 2;
                        int auditReturn = VarUtil.toInt(paras[1]);
                        String auditOpinion = VarUtil.toString(paras[2]);
                        
                        WorkflowDocument data = new WorkflowDocument();
                        data.setCmdID(133);
                        
                        ArrayList<Integer> arrWorkItem = new ArrayList<Integer>();
                        Iterator<Object> it = arrTmpWorkItem.iterator();
                        Object o = null;
                        while(it.hasNext()){
                            o = it.next();
                            if(o != null){
                                arrWorkItem.add(VarUtil.toInt(o));
                            }
                        }
                        data.addData(10, arrWorkItem);
                        data.addData(1, state);
                        data.addData(1, auditReturn);
                        data.addData(3, auditOpinion);
                        BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
                        
                        return true;
                }
        }
        
        private class UISetWfVarImpl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        boolean fromParent = false;
                        // paras[3] is optional, and without it the variable is written on this
                        // viewer's own work item.
                        if(paras.length > 3){
                                fromParent = VarUtil.toBoolean(paras[3]);
                        }
                        BillViewer tgt = fromParent ? ui.getBillParent() : ui; 
                        
                        String nodeKey = (String)paras[0];
                        String varKey = (String)paras[1];
                        Object varValue = paras[2];
                        tgt.getActiveWorkItem().putVar(nodeKey, varKey, varValue);
                        return true;
                }
        }
        
        private class UIGetWfVarImpl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        // The variable is read by workflow instance through ModExternalWorkflow,
                        // not from the active work item. Null is returned when there is no
                        // instance (-1).
                        int instanceID = getInstanceID(ui);
                        if (instanceID != -1) {
                               String nodeKey = (String)paras[0];
                               String varKey = (String)paras[1];
                               Object value = ModExternalWorkflow.getVar(instanceID, nodeKey, varKey);
                               return value;
                       }
                       return null;
                }
        }
        
        private class SteUpdateVarDialog extends JCentererDialog{
                    private static final long serialVersionUID = 1L;

                    public SteUpdateVarDialog(Frame frame, String title, boolean modal){
                              super(frame, title, modal);
                    }

                    public SteUpdateVarDialog(JDialog parent, String title, boolean modal){
                              super(parent, title, modal);
                    }

                    private JYIGOLabel _labelDesc = null;
                    private JYIGOComboBox _comboValue = null;
                    private JYIGOButton _btnOk = null;
                    private JYIGOButton _btnCancel = null;
                    private String _desc = null;
                    private String _items = null;

                    /**
                     * Items are "value,caption" pairs separated by ';', for example "1,A;2,B"
                     * gives two entries with values 1 and 2. Each value must parse as an int and
                     * each pair needs a ','.
                     */
                    public void setItems(String items){
                              _items = items;
                    }

                    public void setDesc(String desc){
                              _desc = desc;
                    }
                    
                    class ValueItem{
                              public Object value = null;
                              public String caption = null;

                              public ValueItem(Object initValue, String initCaption){
                                        value = initValue;
                                        caption = initCaption;
                              }

                              /**
                               * The combo box shows each entry by its caption, while the entry's
                               * value is what becomes the result.
                               */
                              public String toString(){
                                        return caption;
                              }
                    }

                    /**
                     * setDesc and setItems must be called before init(), which reads both once to
                     * build the controls.
                     */
                    public void init(){
                              JPanel panelHead = new JPanel();
                              FormLayout layoutHead = new FormLayout(
                                                  "fill:10px:none,fill:pref:none,fill:4px:none,fill:200px:none,fill:10px:none",
                                                  "fill:10px:none,fill:pref:none,fill:10px:none");
                              panelHead.setLayout(layoutHead);
                              _labelDesc = new JYIGOLabel(_desc);
                              _comboValue = new JYIGOComboBox();
                              if (_items != null){
                                        String[] vItems = _items.split(";");
                                        int length = vItems.length;
                                        int pos = -1;
                                        String item = null;
                                        for (int i = 0; i < length; i++){
                                                  item = vItems[i];
                                                  pos = item.indexOf(',');
                                                  ValueItem comboItem = new ValueItem(Integer.parseInt(item.substring(0, pos)), item.substring(pos+1));
                                                  _comboValue.addItem(comboItem);
                                        }
                              }
                              
                              panelHead.add(_labelDesc, new CellConstraints(2,2,1,1));
                              panelHead.add(_comboValue, new CellConstraints(4,2,1,1));
                              JPanel panelTail = new JPanel();
                              // The leading grow column pushes OK and Cancel to the right edge.
                              FormLayout layoutTail = new FormLayout(
                                                  "fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none",
                                                  "fill:4px:none,fill:pref:none,fill:10px:none");
                              panelTail.setLayout(layoutTail);
                              _btnOk = new JYIGOButton(App.t("确定"));
                              _btnCancel = new JYIGOButton(App.t("取消"));
                              panelTail.add(_btnOk, new CellConstraints(2,2,1,1));
                              panelTail.add(_btnCancel, new CellConstraints(4,2,1,1));
                              FormLayout layout = new FormLayout(
                                                  "fill:pref:none",
                                                  "fill:pref:none,fill:pref:none");
                              setLayout(layout);
                              add(panelHead, new CellConstraints(1,1,1,1));
                              add(panelTail, new CellConstraints(1,2,1,1));
                              
                              _btnOk.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e){
                                                  // OK marks the dialog confirmed even when nothing is
                                                  // selected, in which case the result is null.
                                                  _isComfirmed = true;
                                                  Object o = _comboValue.getSelectedItem();
                                                  if (o != null){
                                                            ValueItem oItem = (ValueItem)o;
                                                            _result = oItem.value;
                                                  }
                                                  else
                                                  {
                                                            _result = null;
                                                  }
                                                  dispose();
                                        }
                              });
                              
                              _btnCancel.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e){
                                                  // Cancel clears both the confirmation flag and the
                                                  // result.
                                                  _isComfirmed = false;
                                                  _result = null;
                                                  dispose();
                                        }
                              });
                              
                              this.pack();
                    }
                    
                    private boolean _isComfirmed = false;

                    public boolean isComfirmed() {
                              return _isComfirmed;
                    }
                    
                    private Object _result = null;

                    private Object getResult(){
                              return _result;
                    }
          }
        
        private class StdUpdateVarItemsImpl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        // Item list in the "value,caption;..." format, with values 1 to 4.
                        return "1,优秀;2,良好;3,及格;4,不及格";
                }
        }
        
        private class StdUpdateVarCancelImpl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        return true;
                }
        }
        
        private class StdUpdateVarConfirmImpl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        String nodeKey = VarUtil.toString(paras[0]);
                        String varKey = VarUtil.toString(paras[1]);
                        
                        WorkItem item = ui.getActiveWorkItem();
                        // The item is locked only around the variable write, and it is released
                        // again even when there is no instance.
                        item.setLocked(true);
                        int instanceID = getInstanceID(ui);
                        if(instanceID != -1){
                                // The value is taken from the environment variable
                                // "__Exp_DialogObj", not from the parameters.
                                Object varValue = VarFacade.getVariable(App.getEnv(ui), "__Exp_DialogObj");
                                ui.getActiveWorkItem().putVar(nodeKey, varKey, varValue);
                        }
                        item.setLocked(false);
                        
                        return true;
                }
                
        }
}

/*
 * Handles the confirm button of CopyAddDialog. It checks the entered name and identifier, then
 * clones the dialog's template table and its layout into new bill definitions and passes them to
 * dlg.operate.fireNewBill. The identifier defaults to the pinyin of the name, must pass
 * IdentifierValidator and must not already exist in metaData.MetaTables. The typeCombo index
 * decides how table names are rewritten and which companion View and Cond_ tables are cloned. On
 * success the dialog closes. A RuntimeException removes the items this call appended and shows the
 * message.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.pinyin.PinyinHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;

final class BillCreateAction implements ActionListener {

    private CopyAddDialog dialog;

    BillCreateAction(CopyAddDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Remembered so a failure can roll back only this call's additions: with 2 existing items
        // and 3 added before an exception, subList(2, 5) is cleared.
        int itemCount = dialog.items == null ? 0 : dialog.items.size();
        try
        {
		CopyAddDialog dlg = dialog;
        boolean isBillAdd = false;  //是否新增单据

        String caption = dlg.nameField.getText();
        if (caption == null || caption.trim().length() == 0)
        {
            JOptionPane.showMessageDialog(dlg, "名称不能为空！", "提示信息", JOptionPane.OK_OPTION);
            isBillAdd = false;
        }
        else
        {
            caption = caption.trim();

            String key = dlg.flagField.getText();
            if (key == null || key.trim().length() == 0)
            {
                // The pinyin key goes through the same validation below as a typed one.
                key = PinyinHelper.getPinYin(caption);
            }
            
        	// Validation runs on the raw key; trimming and removing special characters happen only
        	// after it passes, and the existence check uses that cleaned key.
        	String strMsg = IdentifierValidator.validateIdentifier(key);
            if (!StringUtil.isBlankOrNull(strMsg))
            {
                JOptionPane.showMessageDialog(dlg, strMsg, "提示信息", JOptionPane.INFORMATION_MESSAGE);
                isBillAdd = false;
            }
            else
            { 
                key = key.trim();
                key = PropertyTools.removeSpecialChars(key);
                //判断系统中是否存在已注册的标识
                if (dlg.metaData.MetaTables.exists(key))
                {
                    // The message shows the field text as typed, which can differ from the cleaned
                    // key that was checked.
                    JOptionPane.showMessageDialog(dlg, "系统中已经存在 " + dlg.flagField.getText().trim() + ",请重新输入！", "提示信息", JOptionPane.OK_OPTION);
                    isBillAdd = false;
                }
                else
                {
                    // Created lazily; the dialog may already hold items, and new ones are appended
                    // after them.
                    if (dlg.items == null)
                    {
                        dlg.items = new java.util.ArrayList<BillMetaTable>();
                    }

                    // Deep clones keep the template untouched; Key2ID is reset to 0 on each copy,
                    // here and for every companion table below.
                    BillMetaTable newTab = (BillMetaTable)dlg.table.deepClone();
                    newTab.Key = key;
                    newTab.Caption = caption;
                    newTab.Key2ID = 0;
                    
                    // 多表布局信息处理
                    BillMetaLinkedTable layoutTable = (BillMetaLinkedTable)(dlg.table.getLinkedTableEx(BillDesignSetting.getResourceResolver()).deepClone());
                    layoutTable.Key = key;
                    layoutTable.Caption = caption;
                    layoutTable.Key2ID = 0;
                    
                    newTab.setLinkedTable(layoutTable);
                    
                    // Table property items are 1-based, so the loop runs from 1 to nCount
                    // inclusive.
                    int nCount = layoutTable.GetTableCount();
                    
                    // The type switch is evaluated once per table index, so the DicTree caption
                    // update in case 0 repeats for every table with the same result.
                    for(int i=1; i<=nCount; i++){
	                    switch (dlg.typeCombo.getSelectedIndex())
	                    {
	                        // Example with key "Abc": table 1 becomes "CP_Abc", table 2 "CP_Abc2".
	                        case 0: // 按“基础资料”创建的单据
	                            // CP表
	                        	if(i==1)
	                        		layoutTable.getTablePropItem(1).TableName = "CP_" + key;
	                        	else
	                        		layoutTable.getTablePropItem(i).TableName = "CP_" + key + i;
	
	                            // 基础资料树
	                            layoutTable.getUIGrid(0).Key = "DicTreeGrid";
	                            if (layoutTable.MetaFields.exists("DicTree"))
	                            {
	                            	layoutTable.MetaFields.Item("DicTree").Caption = caption;
	                                BillMetaUIGrid grid = layoutTable.MetaGrids.Item(0);
	                                for (BillMetaField f : grid.getMetaDataRow().getColFields())
	                                {
	                                    if (f != null)
	                                    {
	                                        if ("DicTree".equalsIgnoreCase(f.Key))
	                                            f.Caption = caption;
	                                    }
	                                }
	                            }
	                            break;
	
	                        // Example with key "Abc": with noOrder, table 1 is "SCM_AbcHead h",
	                        // table 2 "SCM_AbcHead" and table 3 "SCM_Abc3"; without it, table 1 is
	                        // "SCM_AbcHead" and table 2 "SCM_Abc2".
	                        case 1: // 按“单据”创建
	                        	if(i==1 && dlg.noOrder)
	                        		layoutTable.getTablePropItem(i).TableName = "SCM_" + key + "Head h";
	                        	else if(i==2 && dlg.noOrder)
	                        		layoutTable.getTablePropItem(i).TableName = "SCM_" + key + "Head";
	                        	else if(i==1 && !dlg.noOrder)
	                        		layoutTable.getTablePropItem(i).TableName = "SCM_" + key + "Head";
	                        	else            			
	                        		layoutTable.getTablePropItem(i).TableName = "SCM_" + key + i;
	
	                            // 清除反馈
	                            if (layoutTable.MetaFeedbacks != null)
	                            {
	                            	layoutTable.MetaFeedbacks.Clear();
	                            	layoutTable.MetaFeedbacks = null;
	                            }
	
	                            // 清除自动创建单据
	                            layoutTable.setAutoCreateBillByMap(null);
	                            // 继续往下执行，同样去掉按钮快捷键

	                        case 3: // 按“高级模板”创建的单据，可能包含按钮快捷键，去掉之。
	                            // Case 1 falls through to here, so both types 1 and 3 strip push
	                            // quotes; other indexes keep their table names and options
	                            // unchanged.
	                            layoutTable.sUIOptKey = CopyAddDialog.removePushQuote(layoutTable.sUIOptKey);
	                            break;
	                    }
                    };

                    // The bill goes in first, so the list order is bill, view, view query screen,
                    // query screen.
                    dlg.items.add(newTab);

                    // Only bills of type 1 whose template has a companion View table get a cloned
                    // view.
                    if (dlg.typeCombo.getSelectedIndex() == 1 && dlg.metaData.MetaTables.exists(dlg.formKey + "View"))
                    {
                        // Kept so the bill's table names can still be read after layoutTable is
                        // reassigned to the view layout.
                        BillMetaLinkedTable billLayoutTable = layoutTable;

                        newTab = (BillMetaTable)dlg.metaData.MetaTables.Item(dlg.formKey + "View").deepClone();
                        newTab.Key = key + "View";
                        newTab.Caption = caption + "序时簿";
                        newTab.Key2ID = 0;
                        
                        layoutTable = (BillMetaLinkedTable)(dlg.metaData.MetaTables.Item(dlg.formKey + "View").getLinkedTableEx(BillDesignSetting.getResourceResolver()).deepClone());
                        layoutTable.Key = key + "View";
                        layoutTable.Caption = caption + "序时簿";
                        layoutTable.Key2ID = 0;
                        String viewTableName = "";
                        // Builds the view source from the bill's tables: table 1 with an " h"
                        // alias, then a join to table 2 aliased d. Example without noOrder:
                        // "SCM_AbcHead h join SCM_Abc2 d on h.billid=d.billid". Tables after 2 are
                        // not joined.
                        for(int i=1; i<=nCount; i++){
	                        if(viewTableName.length() == 0)
	                        {
	                        	viewTableName = billLayoutTable.getTablePropItem(i).TableName;
	                            // The appended space lets a name ending in " h", such as
	                            // "SCM_AbcHead h", count as already aliased.
	                            if (!StringUtil.instr(viewTableName + " ", " h ", ""))
	                                viewTableName = viewTableName + " h";
	                        } 
	                        else 
	                        {
	                        	if(i==2)
	                                viewTableName = viewTableName + " join " + billLayoutTable.getTablePropItem(i).TableName + " d on h.billid=d.billid";
	                        }
                        };  
                        
                        if(layoutTable.PropItems.Count()>0)
                        {
                            // When the template view's last table is not a join, the join is
                            // dropped and only the aliased first bill table is used.
                            if (!StringUtil.instr(layoutTable.getTablePropItem(layoutTable.PropItems.Count()).TableName, " join ", ""))
                            {
                            	viewTableName = billLayoutTable.getTablePropItem(1).TableName;
                                if (!StringUtil.instr(viewTableName + " ", " h ", "")){
                                	viewTableName = viewTableName + " h";
                                }
                            }
                            layoutTable.getTablePropItem(layoutTable.PropItems.Count()).TableName = viewTableName;
                        }
                         
                        // Points the view at the new bill's key instead of the template's.
                        layoutTable.MetaTableKey = key;
                        layoutTable.sUIOptKey = CopyAddDialog.removePushQuote(layoutTable.sUIOptKey);
                        
                        newTab.setLinkedTable(layoutTable);
                        
                        dlg.items.add(newTab); //添加序时簿

                        // The view query screen is cloned only when the template has one.
                        if (dlg.metaData.MetaTables.exists("Cond_" + dlg.formKey + "View"))
                        {
                            newTab = (BillMetaTable)dlg.metaData.MetaTables.Item("Cond_" + dlg.formKey + "View").deepClone();
                            newTab.Key = "Cond_" + key + "View";
                            newTab.Caption = caption + "序时簿查询界面";
                            newTab.Key2ID = 0;
                            
                            layoutTable = (BillMetaLinkedTable)(dlg.metaData.MetaTables.Item("Cond_" + dlg.formKey + "View").getLinkedTableEx(BillDesignSetting.getResourceResolver()).deepClone());
                            layoutTable.Key = "Cond_" + key + "View";
                            layoutTable.Caption = caption + "序时簿查询界面";
                            layoutTable.Key2ID = 0;
                            
                            newTab.setLinkedTable(layoutTable);
                            
                            dlg.items.add(newTab); //添加序时簿查询界面
                        }
                    }

                    // Applies to every type: the template's own query screen is cloned when it
                    // exists.
                    if (dlg.metaData.MetaTables.exists("Cond_" + dlg.formKey))
                    {
                        newTab = (BillMetaTable)dlg.metaData.MetaTables.Item("Cond_" + dlg.formKey).deepClone();
                        newTab.Key = "Cond_" + key;
                        newTab.Caption = caption + "查询界面";
                        newTab.Key2ID = 0;
                        
                        layoutTable = (BillMetaLinkedTable)(dlg.metaData.MetaTables.Item("Cond_" + dlg.formKey).getLinkedTableEx(BillDesignSetting.getResourceResolver()).deepClone());
                        layoutTable.Key = "Cond_" + key;
                        layoutTable.Caption = caption + "查询界面";
                        layoutTable.Key2ID = 0;
                        
                        newTab.setLinkedTable(layoutTable);
                        
                        dlg.items.add(newTab); //添加查询界面
                    }

                    // Reached only after every clone has been appended, so a partial set is never
                    // passed on.
                    isBillAdd = true;
                }
            }
            
            if (isBillAdd)
            {
                dlg.operate.fireNewBill(dlg.items);
                dlg.dispose();
                isBillAdd = false;
            }
        }
        }
        catch (RuntimeException ex)
        {
        	ex.printStackTrace();
        	// Removes only the entries added since itemCount was taken, leaving earlier items in
        	// place.
        	if (dialog.items != null && dialog.items.size() > itemCount)
        	{
        		dialog.items.subList(itemCount, dialog.items.size()).clear();
        	}
        	JOptionPane.showMessageDialog(dialog, "创建失败：" + ex.getMessage(), "提示信息", JOptionPane.ERROR_MESSAGE);
        }
    }
}

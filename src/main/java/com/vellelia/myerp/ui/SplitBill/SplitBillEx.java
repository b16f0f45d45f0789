/*
 * Splits each selected detail row of a bill viewer into several rows according to a split plan.
 * The constructor runs pSplitBillEx_DO, which checks the parameters, wraps them in a
 * SplitBillObject and may let a SplitDialog edit them. It then picks an ISplitBill by proposal
 * number, loads it with the colon-separated parts and hands over to pRptSplitExDtl_Do. Per
 * selected row, that method apportions the split fields between the existing row and newly added
 * rows and copies the other pasteable columns onto the new rows. It also keeps the bill document's
 * mapping rowset in step by adjusting or inserting mapping records.
 */
package com.vellelia.myerp.ui.SplitBill;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class SplitBillEx {
    
    /**
     * The whole split runs during construction, and errors propagate to whoever creates the
     * object.
     */
    public SplitBillEx(BillViewer oUIDoc,Object[] paras) throws Throwable
    {
        pSplitBillEx_DO(oUIDoc, paras);
    }
    private void pSplitBillEx_DO(BillViewer oUIDoc,Object[] paras) throws Throwable
    {
        // Fewer than six parameters is rejected. With exactly seven, a dialog may edit the plan,
        // and cancelling it leaves the bill untouched.
        if(paras.length<6)
        {
            throw new BKError(12345, "", App.t("参数错误,至少有6个参数"));
        }
        SplitBillObject object = new SplitBillObject(paras);
        if(paras.length==7)
        {
            SplitDialog splDialog = new SplitDialog(oUIDoc, object);
            if(!splDialog.getSplit())
            {
                return;
            }
            object = splDialog.getSplitObject();
        }
        ISplitBill split = pSplitBillEx(oUIDoc, object);
        String sSplit = object.getsSplit();
        // A plan such as 1:2:3 becomes three parts. The strategy is loaded with them before
        // pRptSplitExDtl_Do reads its count and parts.
        String asPart[] = StringUtil.split(sSplit,":");
        
        split.pSplitBill_DO(asPart);
        pRptSplitExDtl_Do(oUIDoc, object, split);
        
    }
    
    private ISplitBill pSplitBillEx(BillViewer oUIDoc,SplitBillObject splObject)
    {
        // An empty split string is rejected before choosing. Proposal 1 selects SplitScale, 2
        // SplitEquivalence and 3 SplitSpecifically, and any other number raises BKError naming
        // that number.
        int proposal = splObject.getsProposal();
        String sSplit = splObject.getsSplit();
        if(sSplit.length()==0)
        {
            throw new BKError(12345, "", App.t("参数错误,必须设置拆分方案"));
        }
        
        
        switch(proposal)
        {
        case 1:
            return new SplitScale();
        case 2:
            return new SplitEquivalence();
        case 3:
            return new SplitSpecifically();
        default:
            throw new BKError(12345, "", App.t("参数错误,没有第"+proposal+"号拆分方案!"));
        }

    }
        
    //业务逻辑
    private void pRptSplitExDtl_Do(BillViewer oUIDoc,SplitBillObject splObject,ISplitBill split) throws Throwable
    {
        // Nothing is done for one part or fewer, except under proposal 3, which goes on even with
        // a single part.
        if(split.getCount()<=1&&splObject.getsProposal()!=3)
        {
            return;
        }
        ArrayList<BKBookmark> aBkmk = new ArrayList<BKBookmark>();
        ArrayList<Integer> aSelRow = new ArrayList<Integer>();
        // Collects the bookmarks and row indexes of the selected detail rows in the active grid;
        // lSelCount bounds the loop.
        int lSelCount = oUIDoc.getSelectedDtl(aBkmk, oUIDoc.getActiveGrid(), "", false, aSelRow);
        BigDecimal lTotal = null;
        BillDocument oDoc = oUIDoc.getBillDoc();
        BKRowSet rstMapData = oDoc.rstMapData;
        for(int i=0;i<lSelCount;i++)
        {
            // The strategy is reset and its total reread for every selected row, so each row
            // starts from the full total.
            split.clear();
            lTotal = split.getTotal();
            if(i==0)
            {
                oUIDoc.setActiveRow(aSelRow.get(i));
            }else
            {
                // Later rows are found by shifting the current active row by the gap between
                // consecutive selected indexes. For example, with rows 2 and 5 selected and row 4
                // active after the first split, the next active row is 4 + 5 - 2 = 7.
                oUIDoc.setActiveRow(aSelRow.get(i)+oUIDoc.getActiveRow()-aSelRow.get(i-1));
            }
            // Split fields may be separated by commas or semicolons, and excluded fields by commas
            // or colons.
            String[] asSplitFld = StringUtil.splitEx(splObject.getsSplitFlds(),",;",false);
            String[] asExcludeFld = StringUtil.splitEx(splObject.getsExcludeFlds(),",:",false);
            Integer lSplitCount = asSplitFld.length;
            BillMetaLinkedTable oTbl = oDoc.getMetaTable();
            BillMetaFieldCollection oFields = oTbl.MetaFields;
            Integer[] alSplitScale = new Integer[lSplitCount.intValue()];  
            BigDecimal[] avSplitData = new BigDecimal[lSplitCount.intValue()];
            // For each split field, records its decimal scale and its current value, converted
            // through double and rounded half-up to that scale; these values are the amounts to be
            // shared out.
            for(int l=0;l<lSplitCount.intValue();l++)
            {
                BillMetaField oFld = oFields.Item(asSplitFld[l]);
                alSplitScale[l]=oFld.DecScale;
                avSplitData[l] = new BigDecimal(VariantConvertor.toDouble(oUIDoc.getValue(asSplitFld[l]))).setScale(oFld.DecScale,RoundingMode.HALF_UP);
            }
            //构建其它相同字段
            String sExclude = ","+StringUtil.join(asExcludeFld, ",").toUpperCase()+","+StringUtil.join(asSplitFld, ",").toUpperCase()+",";
            ArrayList<BillMetaField> asSameFld = oTbl.getUIGrid(oUIDoc.getActiveGrid()).getColFields();
            Integer lSameCount = asSameFld.size();
            Object[] avSameData = new Object[lSameCount];
            // Captures the values of pasteable grid columns that are neither excluded nor split
            // fields; other slots stay null and are skipped when copying to new rows.
            for(int l=0;l<lSameCount;l++)
            {
                BillMetaField oFld = asSameFld.get(l);
                if(StringUtil.instr(sExclude,","+oFld.getKey().toUpperCase()+",")==-1 && oFld.CanPaste)
                {
                    avSameData[l] = oUIDoc.getValue(oFld);
                }
            }
            //------------------------------------------------锁定映射表帧,
            boolean bHasMap = false;
            ArrayList<String> asMapSrc = new ArrayList<String>();
            ArrayList<String> asMapDst = new ArrayList<String>();            
            int lMapScale = 0;  //映射字段的小数位数           
            int lMapBillDtlID = 0;  //用于取到的新值  ->明细批量修改部分。不要看成插入新行的映射
            int lMapBillID = 0;  //用于取到的新值         
            int lMapBillType = 0;  //用于取到的新值
            String sMapEdgeKey = "";  //加入到现在变动的行。
            BigDecimal vMapData = BigDecimal.ZERO;  //代表映射表中数据的假设值。              
            int nTableIndex=0;  //这里涉及到跨表映射的话用到。现在暂不关心
            boolean hasSplit = false;
            ///转换下FindRow的条件，并执行
            if (oUIDoc.getUIExp().evaluateBoolean(VariantConvertor.toString(splObject.getsSplitFilter()),"FindRow公式解析错误")) {
                hasSplit = true;
            }

            if (hasSplit) {
                // Narrows the mapping rowset to records targeting this detail row's primary ID. If
                // any exist, it keeps the destination field's scale and the record's IDs, edge
                // key, amount and table index so new rows can get matching records. Otherwise the
                // filter is cleared.
                if(rstMapData != null && rstMapData.bkSize() > 0){
                    rstMapData.setFilter("TgtBillDtlID="+ oDoc.getPrimaryID(oDoc.getTableIndex(), aBkmk.get(i)));
                    if(rstMapData.bkSize() >0) { //同样的道理，如果映射表帧是因为粘贴而打开本拆单代码的，因为原始的映射表帧记录都没有填完结的数据。
                        bHasMap=true;
                        BillUIHelp.getBillMetaData().MetaEdgeCollection.Item(rstMapData.bkGetString("EdgeKey")).getFieldKeys(asMapSrc, asMapDst); 
                        BillMetaField oFld = oFields.Item(asMapDst.get(0));
                        lMapScale = oFld.DecScale;
                        
                        lMapBillDtlID = rstMapData.bkGetInt("BillDtlID");  //用于取到的新值
                        lMapBillID = rstMapData.bkGetInt("BillID");    //用于取到的新值
                        lMapBillType = rstMapData.bkGetInt("BillType");  //用于取到的新值
                        sMapEdgeKey = rstMapData.bkGetString("EdgeKey");  //加入到现在变动的行。
                        vMapData = rstMapData.bkGetBigDecimal("Amount");  //代表映射表中数据的假设值。  
                        nTableIndex = rstMapData.bkGetInt("TableIndex");  //这里涉及到跨表映射的话用到。现在暂不关心    
                    }
                    else
                        rstMapData.setFilter("");
                }
                
                // Proposal 3 shares out the mapping amount, which stays zero when no mapping
                // record was found.
                if(splObject.getsProposal()==3)
                    lTotal = vMapData;
                
                boolean flag = false;
                
                //二、分摊逻辑，处理当前行
                BigDecimal dSet = BigDecimal.ZERO;
                for(int l=0;l<lSplitCount;l++)
                {                    
                    //如果有这种情况的：分摊的总额小于但是下面的数字没有小数，应该提示用户并处理。这里面有一种情况：有小数但是分摊的比例是0
                    if((alSplitScale[l]==0||avSplitData[l].compareTo(BigDecimal.ZERO)==0)&&lTotal.compareTo(avSplitData[l])>0)
                    {
                        flag=true;
                        break;
                    }
                    try{
                        // Part 0 goes to the existing row, and the remainder is kept for the later
                        // parts.
                        dSet = split.pApportionMoney(lTotal, avSplitData[l], 0, alSplitScale[l],splObject,l); 
                        oUIDoc.setValue(asSplitFld[l], dSet,true,true,true);
                            avSplitData[l] = avSplitData[l].subtract(dSet);
                        }catch(Throwable e)
                        {
                            // On failure, each field already written is restored as remainder plus
                            // written share, e.g. 60 + 40 = 100 for a value of 100 whose first
                            // share was 40; then the filter is cleared and the error rethrown.
                            for(int k=0;k<l;k++)
                            {
                                BigDecimal dWritten = new BigDecimal(VariantConvertor.toDouble(oUIDoc.getValue(asSplitFld[k]))).setScale(alSplitScale[k],RoundingMode.HALF_UP);
                                oUIDoc.setValue(asSplitFld[k], avSplitData[k].add(dWritten),true,true,true);
                            }
                            if(rstMapData != null)
                                rstMapData.setFilter("");
                            throw e;
                        }
                }
                if(flag)
                {
                    if(rstMapData != null)
                        rstMapData.setFilter("");
                    continue;
                }
                if(bHasMap){
                    // The existing mapping record gets the first share of the mapping amount,
                    // called with field index -1, and the rest is kept for the mapping records
                    // added below.
                    dSet = split.pApportionMoney(lTotal, vMapData, 0, lMapScale,splObject,-1); 
                    rstMapData.setFilter("TgtBillDtlID="+ oDoc.getPrimaryID(oDoc.getTableIndex(), aBkmk.get(i)));
                    rstMapData.bkUpdateBigDecimal("Amount", dSet); 
                    vMapData = vMapData.subtract(dSet);
                    rstMapData.setFilter("");
                }
                
                // The total shrinks by the first part, e.g. parts 30 and 70 of 100 leave 70 for
                // the added rows.
                lTotal = lTotal.subtract(split.getParts()[0]);
                //三、分摊逻辑，拷贝其它行
                int lPartCount = split.getCount();
                // Each further part adds a new row, copies the captured column values onto it and
                // writes its share of every split field. When a mapping exists, it also inserts a
                // mapping record with the same IDs and edge key, this part's amount and the new
                // row's primary ID as target.
                for(int m=1;m<lPartCount;m++)
                {
                    oUIDoc.setActiveRow(oUIDoc.getActiveRow());
                    oUIDoc.setActiveRow(oUIDoc.addNewRow());
                    for(int l=0;l<lSameCount;l++)
                    {
                        if(avSameData[l]!=null)
                            oUIDoc.setValue(asSameFld.get(l).getKey(),avSameData[l],true,true,true);
                    }
                    //============================映射表帧还是需要考虑的，因为如果是拷贝行的时候，我们是不是应该考虑新行能映射表中同时被保存下来。
                    if(bHasMap){
                        rstMapData.bkInsertRow();
                        rstMapData.bkUpdateInt("BillDtlID", lMapBillDtlID);
                        rstMapData.bkUpdateInt("BillID", lMapBillID);
                        rstMapData.bkUpdateInt("BillType", lMapBillType);  
                        rstMapData.bkUpdateString("EdgeKey", sMapEdgeKey);
                        dSet = split.pApportionMoney(lTotal, vMapData, m, lMapScale,splObject,-1);
                        rstMapData.bkUpdateBigDecimal("Amount", dSet);     
                        rstMapData.bkUpdateInt("TgtBillDtlID", oDoc.getPrimaryID(oDoc.getTableIndex(), oUIDoc.getBookMark()));
                        rstMapData.bkUpdateInt("TableIndex", nTableIndex);    
                        vMapData = vMapData.subtract(dSet);
                    }

                    for(int l=0;l<lSplitCount;l++)
                    {                        
                        dSet = split.pApportionMoney(lTotal, avSplitData[l], m, alSplitScale[l],splObject,l);
                        oUIDoc.setValue(asSplitFld[l], dSet,true,false,false);
                        avSplitData[l] = avSplitData[l].subtract(dSet);
                    }
                    // Under proposal 3 the total shrinks by the last split field's share;
                    // otherwise by this part's value from getParts.
                    if(splObject.getsProposal() == 3)
                        lTotal = lTotal.subtract(dSet);
                    else
                        lTotal = lTotal.subtract(split.getParts()[m]);
                }
                // Moves the mapping rowset back to its first record before the filter is cleared.
                if (bHasMap) {     //有映射存在时
                    rstMapData.bkFirst(); 
                }
                if(rstMapData != null)
                    rstMapData.setFilter("");
            }
        }
        // The grid is redrawn once, after all selected rows are processed.
        oUIDoc.redrawGrid(oUIDoc.getActiveGrid());
    }
    
}

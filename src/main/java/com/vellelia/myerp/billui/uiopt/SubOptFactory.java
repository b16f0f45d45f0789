/*
 * Maps an operation key to the SubOpt object that carries it out, building each one on first
 * request and keeping it in a shared static cache keyed by the key that Opt extracts. createSubOpt
 * first checks CACHE_OPT, then walks a fixed chain of case-insensitive comparisons to pick a
 * concrete class; several keys share one class, such as the four that yield MidOperationProxy. A
 * key not in the chain gets an anonymous SubOpt whose doOpt, on each call, finds the matching
 * entry in the bill metadata through getBillMetaOpt and loads the class it names by reflection.
 * Whatever is built, fallback included, is cached, so later calls for that key reuse the same
 * object.
 */
package com.vellelia.myerp.billui.uiopt;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.AfterSaveMid;
import com.vellelia.myerp.billui.subopt.AlterFldEnable;
import com.vellelia.myerp.billui.subopt.Attachment;
import com.vellelia.myerp.billui.subopt.Audit;
import com.vellelia.myerp.billui.subopt.AutoFit;
import com.vellelia.myerp.billui.subopt.BCancel;
import com.vellelia.myerp.billui.subopt.BatchAttachment;
import com.vellelia.myerp.billui.subopt.BeforeSaveMid;
import com.vellelia.myerp.billui.subopt.BillDocInit;
import com.vellelia.myerp.billui.subopt.CancelBillChange;
import com.vellelia.myerp.billui.subopt.CheckHasNextMap;
import com.vellelia.myerp.billui.subopt.CheckHasStartedUse;
import com.vellelia.myerp.billui.subopt.CloneBill;
import com.vellelia.myerp.billui.subopt.Condition;
import com.vellelia.myerp.billui.subopt.CopyNew;
import com.vellelia.myerp.billui.subopt.DebugExp;
import com.vellelia.myerp.billui.subopt.DeleteDtl;
import com.vellelia.myerp.billui.subopt.DoEvaluateFormula;
import com.vellelia.myerp.billui.subopt.DoThingForEachRow;
import com.vellelia.myerp.billui.subopt.EditBill;
import com.vellelia.myerp.billui.subopt.EvalJS;
import com.vellelia.myerp.billui.subopt.ExportExcel;
import com.vellelia.myerp.billui.subopt.ExportExcelByTemplate;
import com.vellelia.myerp.billui.subopt.ExportExcelModel;
import com.vellelia.myerp.billui.subopt.ExportExcelNoTemplate;
import com.vellelia.myerp.billui.subopt.ExportExcelTemplate;
import com.vellelia.myerp.billui.subopt.ExportFromBill;
import com.vellelia.myerp.billui.subopt.ExportToTxt;
import com.vellelia.myerp.billui.subopt.GenVCH;
import com.vellelia.myerp.billui.subopt.GetHookSelectID;
import com.vellelia.myerp.billui.subopt.GetNewRstData;
import com.vellelia.myerp.billui.subopt.GetSingleBillData;
import com.vellelia.myerp.billui.subopt.HideCol;
import com.vellelia.myerp.billui.subopt.ImportBill;
import com.vellelia.myerp.billui.subopt.Kill;
import com.vellelia.myerp.billui.subopt.ListAuditNotes;
import com.vellelia.myerp.billui.subopt.Map;
import com.vellelia.myerp.billui.subopt.MergHookSelectFilter;
import com.vellelia.myerp.billui.subopt.MidOperationProxy;
import com.vellelia.myerp.billui.subopt.MultiGenVch;
import com.vellelia.myerp.billui.subopt.MultiMap;
import com.vellelia.myerp.billui.subopt.MultiOpt;
import com.vellelia.myerp.billui.subopt.NewBill;
import com.vellelia.myerp.billui.subopt.NewBillDocument;
import com.vellelia.myerp.billui.subopt.PPControlDTL;
import com.vellelia.myerp.billui.subopt.PPFrmSaleProOrder;
import com.vellelia.myerp.billui.subopt.PPFrmShow;
import com.vellelia.myerp.billui.subopt.PPViewReport;
import com.vellelia.myerp.billui.subopt.QCPreChkInfo;
import com.vellelia.myerp.billui.subopt.QueryUnload;
import com.vellelia.myerp.billui.subopt.QuoteMultiBill;
import com.vellelia.myerp.billui.subopt.QuoteView;
import com.vellelia.myerp.billui.subopt.RefreshTreeGrid;
import com.vellelia.myerp.billui.subopt.ResetGrid;
import com.vellelia.myerp.billui.subopt.RunFieldButtonClickTrigger;
import com.vellelia.myerp.billui.subopt.SaveChecksUI;
import com.vellelia.myerp.billui.subopt.SetBillEditStatus;
import com.vellelia.myerp.billui.subopt.SetGridBehavior;
import com.vellelia.myerp.billui.subopt.SetGridTreeFocus;
import com.vellelia.myerp.billui.subopt.SetGridTreeLock;
import com.vellelia.myerp.billui.subopt.SetParentDocResult;
import com.vellelia.myerp.billui.subopt.SetTableFilter;
import com.vellelia.myerp.billui.subopt.SetTreeFocusRow;
import com.vellelia.myerp.billui.subopt.SetVisibleExpandField;
import com.vellelia.myerp.billui.subopt.ShowBill;
import com.vellelia.myerp.billui.subopt.ShowLog;
import com.vellelia.myerp.billui.subopt.ShowMapObject;
import com.vellelia.myerp.billui.subopt.ShowMapView;
import com.vellelia.myerp.billui.subopt.ShowMapViewer;
import com.vellelia.myerp.billui.subopt.Sort;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.subopt.SwitchOff;
import com.vellelia.myerp.billui.subopt.TreeDicCancel;
import com.vellelia.myerp.billui.subopt.TreeDicCopyNew;
import com.vellelia.myerp.billui.subopt.TreeDicDelete;
import com.vellelia.myerp.billui.subopt.TreeDicModify;
import com.vellelia.myerp.billui.subopt.TreeDicNew;
import com.vellelia.myerp.billui.subopt.TreeDicRecover;
import com.vellelia.myerp.billui.subopt.TreeDicSave;
import com.vellelia.myerp.billui.subopt.TreeDicStartUse;
import com.vellelia.myerp.billui.subopt.TreeInitDic;
import com.vellelia.myerp.billui.subopt.UIClose;
import com.vellelia.myerp.billui.subopt.UnloadMapView;
import com.vellelia.myerp.billui.subopt.UpdateParent;
import com.vellelia.myerp.billui.subopt.UpdateView;
import com.vellelia.myerp.billui.subopt.Upload;
import com.vellelia.myerp.billui.subopt.ViewVoucher;
import com.vellelia.myerp.billui.subopt.WriteExcelBillID;
import com.vellelia.myerp.billui.subopt.dic.DicCancel;
import com.vellelia.myerp.billui.subopt.dic.DicCopyNew;
import com.vellelia.myerp.billui.subopt.dic.DicCycle;
import com.vellelia.myerp.billui.subopt.dic.DicDelete;
import com.vellelia.myerp.billui.subopt.dic.DicExit;
import com.vellelia.myerp.billui.subopt.dic.DicExport;
import com.vellelia.myerp.billui.subopt.dic.DicFind;
import com.vellelia.myerp.billui.subopt.dic.DicFindNext;
import com.vellelia.myerp.billui.subopt.dic.DicImport;
import com.vellelia.myerp.billui.subopt.dic.DicItemCaptionSet;
import com.vellelia.myerp.billui.subopt.dic.DicModify;
import com.vellelia.myerp.billui.subopt.dic.DicNew;
import com.vellelia.myerp.billui.subopt.dic.DicNewSave;
import com.vellelia.myerp.billui.subopt.dic.DicRecover;
import com.vellelia.myerp.billui.subopt.dic.DicRefresh;
import com.vellelia.myerp.billui.subopt.dic.DicSave;
import com.vellelia.myerp.billui.subopt.dic.DicSetMask;
import com.vellelia.myerp.billui.subopt.dic.DicStartUse;
import com.vellelia.myerp.billui.subopt.dic.InitDic;
import com.vellelia.myerp.billui.subopt.page.GotoFirst;
import com.vellelia.myerp.billui.subopt.page.GotoLast;
import com.vellelia.myerp.billui.subopt.page.GotoNext;
import com.vellelia.myerp.billui.subopt.page.GotoPrevious;
import com.vellelia.myerp.billui.subopt.print.ManagePrint;
import com.vellelia.myerp.billui.subopt.print.NewPrePrint;
import com.vellelia.myerp.billui.subopt.print.NewPrePrintDefault;
import com.vellelia.myerp.billui.subopt.print.NewPrePrintSelect;
import com.vellelia.myerp.billui.subopt.print.NewPrint;
import com.vellelia.myerp.billui.subopt.print.NewPrintDefault;
import com.vellelia.myerp.billui.subopt.print.NewPrintSelect;
import com.vellelia.myerp.billui.subopt.print.PrintPDF;
import com.vellelia.myerp.billui.subopt.row.ResetRowNo;
import com.vellelia.myerp.billui.subopt.row.RowDelete;
import com.vellelia.myerp.billui.subopt.row.RowInsert;
import com.vellelia.myerp.billui.subopt.row.RowMoveDown;
import com.vellelia.myerp.billui.subopt.row.RowMoveUp;
import com.vellelia.myerp.common.ConcurrentHashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.exception.BKError;

import java.util.Iterator;

/**
 * Single entry point that turns operation keys into SubOpt objects; because returned objects are
 * shared through the static cache, one instance serves later callers for its key while it stays in
 * the cache.
 */
public class SubOptFactory implements ISubOptFactory {

    /**
     * Static and public, so it is shared by every SubOptFactory instance and reachable from
     * outside this class. Values are the SubOpt instances built by createSubOpt, keyed by the key
     * Opt reports rather than the raw argument. This class only adds entries, so whatever was
     * cached first for a key, a fallback resolver included, stays unless other code changes the
     * map.
     */
    @SuppressWarnings("rawtypes")
    public static ConcurrentHashMapKeyIgnoreCase<SubOpt> CACHE_OPT = new ConcurrentHashMapKeyIgnoreCase<SubOpt>();

    /**
     * Returns the cached instance when one exists for the key; otherwise picks a class by the key,
     * builds it, caches it and returns it. For a key outside the chain, creation itself cannot
     * fail: any failure comes later, when doOpt runs and the metadata cannot supply a class.
     */
    @SuppressWarnings("rawtypes")
    public SubOpt createSubOpt(String subOptKey) {
        // Stays null only until a branch of the chain below assigns it; the final else branch
        // ensures it is set before it is cached.
        SubOpt subOpt = null;
        // The raw argument is wrapped in Opt and only the key Opt reports is used for lookup and
        // dispatch, so two arguments that Opt reduces to the same key share one cached instance.
        final Opt opt = new Opt(subOptKey);

        // optKey is never reassigned, which makes it effectively final and lets the anonymous
        // fallback below capture it; reassigning it anywhere in this method would stop that code
        // from compiling.
        String optKey = opt.getOptKey();

        // On a cache hit no class is instantiated and the chain is skipped, so the same object
        // comes back on each later request for the key.
        if (CACHE_OPT.containsKey(optKey)) {
            return CACHE_OPT.get(optKey);

        }

        // Each test uses equalsIgnoreCase and the first matching branch wins, so for example
        // "aftersavemid" and "AFTERSAVEMID" both build AfterSaveMid.
        if (optKey.equalsIgnoreCase("AfterSaveMid")) {
            subOpt = new AfterSaveMid();

        } else if (optKey.equalsIgnoreCase("AlterFldEnable")) {
            subOpt = new AlterFldEnable();

        } else if (optKey.equalsIgnoreCase("Attachment")) {
            subOpt = new Attachment();

        } else if (optKey.equalsIgnoreCase("BatchAttachment")) {
            subOpt = new BatchAttachment();

        } else if (optKey.equalsIgnoreCase("Audit")) {
            subOpt = new Audit();

        } else if (optKey.equalsIgnoreCase("AutoFit")) {
            subOpt = new AutoFit();

        } else if (optKey.equalsIgnoreCase("bCancel")) {
            // The key tested here is "bCancel" and the class is BCancel; with case-insensitive
            // matching, "BCancel" or "BCANCEL" also land here.
            subOpt = new BCancel();

        } else if (optKey.equalsIgnoreCase("BeforeSaveMid")) {
            subOpt = new BeforeSaveMid();

        } else if (optKey.equalsIgnoreCase("BillDocInit")) {
            subOpt = new BillDocInit();

        } else if (optKey.equalsIgnoreCase("CancelBillChange")) {
            subOpt = new CancelBillChange();

        } else if (optKey.equalsIgnoreCase("CheckHasNextMap")) {
            subOpt = new CheckHasNextMap();

        } else if (optKey.equalsIgnoreCase("CheckHasStartedUse")) {
            subOpt = new CheckHasStartedUse();

        } else if (optKey.equalsIgnoreCase("Condition")) {
            subOpt = new Condition();

        } else if (optKey.equalsIgnoreCase("CopyNew")) {
            subOpt = new CopyNew();

        } else if (optKey.equalsIgnoreCase("CloneBill")) {
            subOpt = new CloneBill();

        } else if (optKey.equalsIgnoreCase("DeleteDtl")) {
            subOpt = new DeleteDtl();

        } else if (optKey.equalsIgnoreCase("DicCancel")) {
            subOpt = new DicCancel();

        } else if (optKey.equalsIgnoreCase("DicCopyNew")) {
            subOpt = new DicCopyNew();

        } else if (optKey.equalsIgnoreCase("DicCycle")) {
            subOpt = new DicCycle();

        } else if (optKey.equalsIgnoreCase("DicDelete")) {
            subOpt = new DicDelete();

        } else if (optKey.equalsIgnoreCase("DicExit")) {
            subOpt = new DicExit();

        } else if (optKey.equalsIgnoreCase("DicItemCaptionSet")) {
            subOpt = new DicItemCaptionSet();

        } else if (optKey.equalsIgnoreCase("DicFind")) {
            subOpt = new DicFind();

        } else if (optKey.equalsIgnoreCase("DicFindNext")) {
            subOpt = new DicFindNext();

        } else if (optKey.equalsIgnoreCase("DicItemCaptionSet")) {
            subOpt = new DicItemCaptionSet();

        } else if (optKey.equalsIgnoreCase("DicModify")) {
            subOpt = new DicModify();

        } else if (optKey.equalsIgnoreCase("DicNew")) {
            subOpt = new DicNew();

        } else if (optKey.equalsIgnoreCase("DicNewSave")) {
            subOpt = new DicNewSave();

        } else if (optKey.equalsIgnoreCase("DicRecover")) {
            subOpt = new DicRecover();

        } else if (optKey.equalsIgnoreCase("DicRefresh")) {
            subOpt = new DicRefresh();

        } else if (optKey.equalsIgnoreCase("DicSave")) {
            subOpt = new DicSave();

        } else if (optKey.equalsIgnoreCase("DicStartUse")) {
            subOpt = new DicStartUse();

        } else if (optKey.equalsIgnoreCase("DicSetMask")) {
            subOpt = new DicSetMask();

        } else if (optKey.equalsIgnoreCase("DicImport")) {
            subOpt = new DicImport();

        } else if (optKey.equalsIgnoreCase("DicExport")) {
            subOpt = new DicExport();

        } else if (optKey.equalsIgnoreCase("DoEvaluateFormula")) {
            subOpt = new DoEvaluateFormula();

        } else if (optKey.equalsIgnoreCase("EditBill")) {
            subOpt = new EditBill();

        } else if (optKey.equalsIgnoreCase("ExportExcel")) {
            subOpt = new ExportExcel();

        } else if (optKey.equalsIgnoreCase("ExportFromBill") || optKey.equalsIgnoreCase("ExportFromReport")) {
            // Two keys share this class, but each is cached under its own key, so "ExportFromBill"
            // and "ExportFromReport" end up with separate ExportFromBill instances.
            subOpt = new ExportFromBill();

        } else if (optKey.equalsIgnoreCase("ExportExcelNoTemplate")) {
            subOpt = new ExportExcelNoTemplate();

        } else if (optKey.equalsIgnoreCase("GenVCH")) {
            subOpt = new GenVCH();

        } else if (optKey.equalsIgnoreCase("GetSingleBillData")) {
            subOpt = new GetSingleBillData();

        } else if (optKey.equalsIgnoreCase("GotoFirst")) {
            subOpt = new GotoFirst();

        } else if (optKey.equalsIgnoreCase("GotoLast")) {
            subOpt = new GotoLast();

        } else if (optKey.equalsIgnoreCase("GotoNext")) {
            subOpt = new GotoNext();

        } else if (optKey.equalsIgnoreCase("GotoPrevious")) {
            subOpt = new GotoPrevious();

        } else if (optKey.equalsIgnoreCase("HideCol")) {
            subOpt = new HideCol();

        } else if (optKey.equalsIgnoreCase("ImportBill")) {
            subOpt = new ImportBill();

        } else if (optKey.equalsIgnoreCase("InitDic")) {
            subOpt = new InitDic();

        } else if (optKey.equalsIgnoreCase("Kill")) {
            subOpt = new Kill();

        } else if (optKey.equalsIgnoreCase("ListAuditNotes")) {
            subOpt = new ListAuditNotes();

        } else if (optKey.equalsIgnoreCase("LoadObject")) {
            // LoadObject, LoadReport, SaveChecksMid and SaveObject all build a MidOperationProxy,
            // one instance per key in the cache; the constructor receives nothing, so any
            // difference in behaviour between them has to come from the Opt and context passed to
            // doOpt.
            subOpt = new MidOperationProxy();

        } else if (optKey.equalsIgnoreCase("LoadReport")) {
            subOpt = new MidOperationProxy();

        } else if (optKey.equalsIgnoreCase("ManagePrint")) {
            subOpt = new ManagePrint();

        } else if (optKey.equalsIgnoreCase("Map")) {
            subOpt = new Map();

        } else if (optKey.equalsIgnoreCase("MultiOpt")) {
            subOpt = new MultiOpt();

        } else if (optKey.equalsIgnoreCase("NewBill")) {
            subOpt = new NewBill();

        } else if (optKey.equalsIgnoreCase("NewPrePrint")) {
            subOpt = new NewPrePrint();

        } else if (optKey.equalsIgnoreCase("NewPrePrintDefault")) {
            subOpt = new NewPrePrintDefault();

        } else if (optKey.equalsIgnoreCase("NewPrePrintSelect")) {
            subOpt = new NewPrePrintSelect();

        } else if (optKey.equalsIgnoreCase("NewPrint")) {
            subOpt = new NewPrint();

        } else if (optKey.equalsIgnoreCase("NewPrintDefault")) {
            subOpt = new NewPrintDefault();

        } else if (optKey.equalsIgnoreCase("NewPrintSelect")) {
            subOpt = new NewPrintSelect();

        } else if (optKey.equalsIgnoreCase("PPControlDTL")) {
            subOpt = new PPControlDTL();

        } else if (optKey.equalsIgnoreCase("PPFrmSaleProOrder")) {
            subOpt = new PPFrmSaleProOrder();

        } else if (optKey.equalsIgnoreCase("PPFrmShow")) {
            subOpt = new PPFrmShow();

        } else if (optKey.equalsIgnoreCase("PPViewReport")) {
            subOpt = new PPViewReport();

        } else if (optKey.equalsIgnoreCase("PrintPDF")) {
            subOpt = new PrintPDF();

        } else if (optKey.equalsIgnoreCase("QCPreChkInfo")) {
            subOpt = new QCPreChkInfo();

        } else if (optKey.equalsIgnoreCase("QueryUnload")) {
            subOpt = new QueryUnload();

        } else if (optKey.equalsIgnoreCase("QuoteMultiBill")) {
            subOpt = new QuoteMultiBill();

        } else if (optKey.equalsIgnoreCase("QuoteView")) {
            subOpt = new QuoteView();

        } else if (optKey.equalsIgnoreCase("RefreshTreeGrid")) {
            subOpt = new RefreshTreeGrid();

        } else if (optKey.equalsIgnoreCase("ResetGrid")) {
            subOpt = new ResetGrid();

        } else if (optKey.equalsIgnoreCase("ResetRowNo")) {
            subOpt = new ResetRowNo();

        } else if (optKey.equalsIgnoreCase("RowDelete")) {
            subOpt = new RowDelete();

        } else if (optKey.equalsIgnoreCase("RowInsert")) {
            subOpt = new RowInsert();

        } else if (optKey.equalsIgnoreCase("RunFieldButtonClickTrigger")) {
            subOpt = new RunFieldButtonClickTrigger();

        } else if (optKey.equalsIgnoreCase("RowMoveDown")) {
            subOpt = new RowMoveDown();

        } else if (optKey.equalsIgnoreCase("RowMoveUp")) {
            subOpt = new RowMoveUp();

        } else if (optKey.equalsIgnoreCase("SaveChecksUI")) {
            subOpt = new SaveChecksUI();

        } else if (optKey.equalsIgnoreCase("SaveChecksMid")) {
            // Same MidOperationProxy class as the LoadObject and LoadReport branches, cached
            // separately under this key.
            subOpt = new MidOperationProxy();

        } else if (optKey.equalsIgnoreCase("SaveObject")) {
            subOpt = new MidOperationProxy();

        } else if (optKey.equalsIgnoreCase("SetBillEditStatus")) {
            subOpt = new SetBillEditStatus();

        } else if (optKey.equalsIgnoreCase("SetGridTreeFocus")) {
            subOpt = new SetGridTreeFocus();

        } else if (optKey.equalsIgnoreCase("SetGridBehavior")) {
            subOpt = new SetGridBehavior();

        } else if (optKey.equalsIgnoreCase("SetGridTreeLock")) {
            subOpt = new SetGridTreeLock();

        } else if (optKey.equalsIgnoreCase("SetParentDocResult")) {
            subOpt = new SetParentDocResult();

        } else if (optKey.equalsIgnoreCase("SetTableFilter")) {
            subOpt = new SetTableFilter();

        } else if (optKey.equalsIgnoreCase("ShowBill")) {
            subOpt = new ShowBill();

        } else if (optKey.equalsIgnoreCase("ShowLog")) {
            subOpt = new ShowLog();

        } else if (optKey.equalsIgnoreCase("ShowMapObject")) {
            subOpt = new ShowMapObject();

        } else if (optKey.equalsIgnoreCase("ShowMapView")) {
            subOpt = new ShowMapView();

        } else if (optKey.equalsIgnoreCase("ShowWFMapView")) {
            // The key ShowWFMapView builds ShowMapViewer, not ShowMapView; the separate
            // ShowMapView key above builds the other class.
            subOpt = new ShowMapViewer();

        } else if (optKey.equalsIgnoreCase("Sort")) {
            subOpt = new Sort();

        } else if (optKey.equalsIgnoreCase("SwitchOff")) {
            subOpt = new SwitchOff();

        } else if (optKey.equalsIgnoreCase("TreeDicCancel")) {
            subOpt = new TreeDicCancel();

        } else if (optKey.equalsIgnoreCase("TreeDicCopyNew")) {
            subOpt = new TreeDicCopyNew();

        } else if (optKey.equalsIgnoreCase("TreeDicDelete")) {
            subOpt = new TreeDicDelete();

        } else if (optKey.equalsIgnoreCase("TreeDicModify")) {
            subOpt = new TreeDicModify();

        } else if (optKey.equalsIgnoreCase("TreeDicNew")) {
            subOpt = new TreeDicNew();

        } else if (optKey.equalsIgnoreCase("TreeDicRecover")) {
            subOpt = new TreeDicRecover();

        } else if (optKey.equalsIgnoreCase("TreeDicSave")) {
            subOpt = new TreeDicSave();

        } else if (optKey.equalsIgnoreCase("TreeDicStartUse")) {
            subOpt = new TreeDicStartUse();

        } else if (optKey.equalsIgnoreCase("TreeInitDic")) {
            subOpt = new TreeInitDic();

        } else if (optKey.equalsIgnoreCase("UIClose")) {
            subOpt = new UIClose();

        } else if (optKey.equalsIgnoreCase("UnloadMapView")) {
            subOpt = new UnloadMapView();

        } else if (optKey.equalsIgnoreCase("UpdateView")) {
            subOpt = new UpdateView();

        } else if (optKey.equalsIgnoreCase("ViewVoucher")) {
            subOpt = new ViewVoucher();

        } else if (optKey.equalsIgnoreCase("WriteExcelBillID")) {
            subOpt = new WriteExcelBillID();

        } else if (optKey.equalsIgnoreCase("Upload")) {
            subOpt = new Upload();

        } else if (optKey.equalsIgnoreCase("EvalJS")) {
            subOpt = new EvalJS();

        } else if (optKey.equalsIgnoreCase("MultiGenVch")) {
            subOpt = new MultiGenVch();

        } else if (optKey.equalsIgnoreCase("MultiMap")) {
            subOpt = new MultiMap();

        } else if (optKey.equalsIgnoreCase("GetNewRstData")) {
            subOpt = new GetNewRstData();

        } else if (optKey.equalsIgnoreCase("DebugExp")) {
            subOpt = new DebugExp();

        } else if (optKey.equalsIgnoreCase("NewBillDocument")) {
            subOpt = new NewBillDocument();

        } else if (optKey.equalsIgnoreCase("MergHookSelectFilter")) {
            subOpt = new MergHookSelectFilter();

        } else if (optKey.equalsIgnoreCase("GetHookSelectID")) {
            subOpt = new GetHookSelectID();

        } else if (opt.getOptKey().equalsIgnoreCase("UpdateParent")) {
            subOpt = new UpdateParent();

        } else if (opt.getOptKey().equalsIgnoreCase("ExportExcelTemplate")) {
            subOpt = new ExportExcelTemplate();

        } else if (opt.getOptKey().equalsIgnoreCase("ExportExcelByTemplate")) {
            subOpt = new ExportExcelByTemplate();

        } else if (opt.getOptKey().equalsIgnoreCase("ExportExcelModel")) {
            subOpt = new ExportExcelModel();

        } else if (opt.getOptKey().equalsIgnoreCase("ExportToTxt")) {
            subOpt = new ExportToTxt();
        } else if (opt.getOptKey().equalsIgnoreCase("SetVisibleExpandField")) {
            subOpt = new SetVisibleExpandField();
        } else if (opt.getOptKey().equalsIgnoreCase("SetTreeFocusRow")) {
            subOpt = new SetTreeFocusRow();
        } else if (opt.getOptKey().equalsIgnoreCase("DoThingForEachRow")) {
            subOpt = new DoThingForEachRow();
        } else {
            // Unknown key: resolve the implementing class from the bill metadata, trying the
            // configured name as is, then under the billui and ui packages.
            subOpt = new SubOpt() {
                // Runs on each call to this cached fallback, so the metadata search repeats every
                // time, against whichever bill viewer the passed context carries. The key searched
                // is the optKey captured from createSubOpt, while the nested factory calls below
                // read the key from this method's own opt parameter.
                public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
                    // Looks the operation up in the parent metadata of the viewer's meta table; a
                    // null at any step of this call chain raises NullPointerException before any
                    // lookup happens.
                    BillMetaOpt metaOpt = getBillMetaOpt(context.getBillViewer().getMetaTable().getParentMetaData(), optKey);
                    // When the metadata has no entry for the key, all three attempts are skipped
                    // and control goes straight to the BKError below.
                    if ((metaOpt != null)) {
                        // OptProgID is the class name configured for this operation in the
                        // metadata; it is used below as written and then with two package
                        // prefixes.
                        String className = metaOpt.OptProgID;
                        // Candidate class names are tried in order: the configured name as
                        // written, then under com.vellelia.myerp.billui., then under
                        // com.vellelia.myerp.ui. The first non-null instance is used and ends the
                        // search. For example, an OptProgID of "x.Foo" is tried as "x.Foo", then
                        // "com.vellelia.myerp.billui.x.Foo", then "com.vellelia.myerp.ui.x.Foo".
                        Object optObject = RttiUtil.instanceOnce(className);
                        // A null from RttiUtil.instanceOnce means this candidate gave no instance,
                        // so the next prefixed name is tried.
                        if (optObject != null) {
                            SubOpt subOpt = null;
                            // The loaded object may itself be a factory; it is then asked for the
                            // SubOpt for this key, which lets one configured class serve several
                            // operations. An object that is neither a factory nor a SubOpt fails
                            // the cast with ClassCastException.
                            if (optObject instanceof ISubOptFactory) {
                                ISubOptFactory subOptFactory = (ISubOptFactory) optObject;
                                subOpt = subOptFactory.createSubOpt(opt.getOptKey());
                            } else {
                                subOpt = (SubOpt) optObject;
                            }
                            // The resolved SubOpt runs with the caller's context and Opt. It is
                            // not put in CACHE_OPT, so the next call resolves it again through
                            // instanceOnce.
                            subOpt.doOpt(context, opt);
                            // Returning here ends the search, so later candidates are not loaded
                            // even if such classes exist.
                            return;
                        }
                        // Reached only when the name as written produced no instance. The prefix
                        // is joined with no separator added, so OptProgID has to start with the
                        // sub-package name, as in the example above.
                        className = "com.vellelia.myerp.billui." + metaOpt.OptProgID;
                        optObject = RttiUtil.instanceOnce(className);
                        if (optObject != null) {
                            SubOpt subOpt = null;
                            // Same factory-or-SubOpt handling as for the first candidate.
                            if (optObject instanceof ISubOptFactory) {
                                ISubOptFactory subOptFactory = (ISubOptFactory) optObject;
                                subOpt = subOptFactory.createSubOpt(opt.getOptKey());
                            } else {
                                subOpt = (SubOpt) optObject;
                            }
                            subOpt.doOpt(context, opt);
                            return;
                        }
                        // Last candidate; if it also yields null, control leaves the outer if and
                        // reaches the BKError.
                        className = "com.vellelia.myerp.ui." + metaOpt.OptProgID;
                        optObject = RttiUtil.instanceOnce(className);
                        if (optObject != null) {
                            SubOpt subOpt = null;
                            if (optObject instanceof ISubOptFactory) {
                                ISubOptFactory subOptFactory = (ISubOptFactory) optObject;
                                subOpt = subOptFactory.createSubOpt(opt.getOptKey());
                            } else {
                                subOpt = (SubOpt) optObject;
                            }
                            subOpt.doOpt(context, opt);
                            return;
                        }
                    }
                    // Raised when the metadata lacks the key or when none of the three candidate
                    // names gave an instance. The message includes the key so the missing
                    // configuration can be traced. The error surfaces when doOpt runs, not when
                    // createSubOpt returned the fallback.
                    throw new BKError(12345, "", "SubOpt in subOptFactory not impl! 子操作" + optKey + "没有实现");
                }

            };
        }
        // Explicit and fallback instances are cached alike. A key that once fell through therefore
        // keeps its fallback, which consults the metadata again on every later call instead of
        // being rebuilt.
        CACHE_OPT.put(optKey, subOpt);
        return subOpt;
    }

    /**
     * Scans the operation collection of the given metadata in iteration order and returns the
     * first entry whose key matches optKey ignoring case. Returns null when the collection is
     * empty or nothing matches. A null metaData or a null collection raises NullPointerException.
     */
    private static BillMetaOpt getBillMetaOpt(BillMetaData metaData, final String optKey) {
        BillMetaOpt opt = null;
        Iterator<BillMetaOpt> metaOpts = metaData.getOptCollection().iterator();
        // opt is reassigned for each element but is not returned after the loop, so a non-matching
        // last element is never handed back as the result.
        while ((metaOpts.hasNext())) {
            opt = metaOpts.next();
            // optKey is the receiver of the comparison, so an entry whose key is null compares as
            // not equal instead of throwing.
            if (optKey.equalsIgnoreCase(opt.getKey())) {
                return opt;
            }
        }
        // Reached once every entry has been checked without a match, which includes the
        // empty-collection case.
        return null;
    }

}

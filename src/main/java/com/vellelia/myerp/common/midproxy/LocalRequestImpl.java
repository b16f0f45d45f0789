/*
 * Runs a middle-tier call in-process. Each FunctionPara becomes an argument through getParamValue,
 * the call is dispatched with a request context, and results are copied back into the return and
 * parameter slots. IRefPara values are backed up before the call, restored if it fails, and have
 * their backup cleared in every case. When the context's AutoCommitUI attribute is true or absent,
 * the context is committed on success, failed on error, and then closed or cleaned.
 */
package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.common.ConfigUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;

import java.sql.SQLException;

public class LocalRequestImpl extends RequestImpl
{
  /**
   * Subclasses can override this to route the call elsewhere; request calls only this.
   */
  protected Object dispatch(IContext sci, MidClassName mcName, MidMethodName fName, String constMidDispatch, Object[] ftParas)
    throws Throwable
  {
    return ContextUtil.getDispatch().dispatch(sci, mcName, fName, constMidDispatch, ftParas);
  }
  @Override
  public void request() {
    String s = ">LocalRequest: " + this.midDispatch + ";" + (this.midClassName != null ? this.midClassName.content : "") + "." + (this.functionName != null ? this.functionName.content : "") + "(";

    s = s + ")";
    DebugUtil.debug(s);
    Object returnPara = null;
    IContext sci = null;
    IRefPara irp = null;
    Boolean autoCommit = Boolean.valueOf(true);
    try {
      Object[] ftParas = new Object[this.paraCount];
      for (int i = 0; i < this.paraCount; i++) {
        Object paraValue = this.paras[i].getValue();
        // The backup is taken before getParamValue wraps the value, so restore can undo the
        // callee's changes.
        if ((paraValue instanceof IRefPara)) {
          irp = (IRefPara)paraValue;
          irp.backup();
        }
        ftParas[i] = this.paras[i].getParamValue();
      }
      sci = ContextUtil.getRequestContext(this.env);
      // Turns off the session check for this in-process dispatch; the attribute is removed in
      // finally only when autoCommit is true.
      sci.setAttribute("DISPATCH_CHECKSESSION", Boolean.valueOf(false));
      autoCommit = (Boolean)sci.getAttribute("AutoCommitUI");
      if (autoCommit == null) {
        autoCommit = Boolean.valueOf(true);
      }
      returnPara = dispatch(sci, this.midClassName, this.functionName, this.midDispatch, ftParas);
      if (autoCommit.booleanValue()) {
        sci.setComplete();
      }
      // The return value gets the same rowset preparation as the parameters before it is stored.
      if (this.paraReturn != null) {
        Object midObj = prepareRowSets(returnPara);
        this.paraReturn.setValue(midObj);
      }
      int i = 0;
      // Every argument is written back, and RefParameter wrappers are unwrapped, so OUT and REF
      // results reach the caller. IN arguments are written back as passed.
      while (i < this.paraCount) {
        Object showObj = ftParas[i];
        if ((showObj instanceof RefParameter)) {
          showObj = ((RefParameter)showObj).getValue();
        }
        Object midObj = prepareRowSets(showObj);
        this.paras[i].setValue(midObj);

        i++;
      }

      // Bill documents held by the context are prepared and stored back in the same way.
      BillDocument doc = sci.getBillDoc();
      if (doc != null) {
        doc = (BillDocument)prepareRowSets(doc);
        sci.setBillDoc(doc);
      }
      BillDocumentArray bda = sci.getBillDocArray();
      if (bda != null) {
        bda = (BillDocumentArray)prepareRowSets(bda);
        sci.setBillDocArray(bda);
      }
      this.isServerResponse = true;
      if (this.env != null)
        this.env.setErrNumber(0);
    }
    catch (Throwable e)
    {
      // sci is still null if the failure happened before the context was obtained, and then
      // nothing is marked failed.
      if ((sci != null) && (autoCommit.booleanValue())) {
        try {
          sci.setFail();
        } catch (Throwable e1) {
          e1.printStackTrace();
        }
      }
      for (int i = 0; i < this.paraCount; i++) {
        Object paraValue = this.paras[i].getValue();
        if ((paraValue instanceof IRefPara)) {
          irp = (IRefPara)paraValue;
          irp.restore();
        }
      }
      if (this.env != null) {
        this.env.dealErrNumber(e);
      }
      // The configuration decides whether the caller gets the result of BKException.dealEx or a
      // wrapping RuntimeException.
      if(ConfigUtil.isThrowOrigin())throw BKException.dealEx(e); //按配置抛出原始的exception
      throw new RuntimeException("中间层Proxy处理发生异常", e);
    } finally {
      // When autoCommit is false, the context is left open and in its current state.
      if ((sci != null) && (autoCommit.booleanValue())) {
        try {
          sci.removeAttribute("DISPATCH_CHECKSESSION");
          if (sci.isCloseImmd())
            sci.close();
          else
            sci.cleanState();
        }
        catch (Throwable e1) {
          e1.printStackTrace();
        }
      }
      // Runs after success and after restore on failure, so no backup outlives the call.
      for (int i = 0; i < this.paraCount; i++) {
        Object paraValue = this.paras[i].getValue();
        if ((paraValue instanceof IRefPara)) {
          irp = (IRefPara)paraValue;
          irp.clearBackup();
        }
      }
    }
  }

  /**
   * Each BKRowSet flagged for web serialization is moved to its first row if its cursor is before
   * it, and then the flag is cleared. An array is handled element by element; any other object is
   * returned unchanged.
   */
  private static Object prepareRowSets(Object midObj)
    throws SQLException
  {
    if ((midObj instanceof BKRowSet[])) {
      BKRowSet[] rss = (BKRowSet[])midObj;
      int count = rss.length; for (int i = 0; i < count; i++) { BKRowSet rs = rss[i];
        if (rs.isNeedDealWebSerailize()) {
          if (rs.bkIsBeforeFirst()) {
            rs.bkFirst();
          }
          rs.setNeedDealWebSerailize(false);
        }
      }
    } else if ((midObj instanceof BKRowSet)) {
      BKRowSet rs = (BKRowSet)midObj;
      if (rs.isNeedDealWebSerailize()) {
        if (rs.bkIsBeforeFirst()) {
          rs.bkFirst();
        }
        rs.setNeedDealWebSerailize(false);
      }
    }

    return midObj;
  }
}

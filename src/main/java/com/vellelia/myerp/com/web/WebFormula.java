/*
 * Dispatches web formula functions by name to registered implementations. The constructor
 * registers a DownloadFunction under webprocess and a ContextAttributeFunction under
 * webgetrequestattribute, both bound to this instance. Names are stored and looked up in lower
 * case, so calls match regardless of case. eval passes the dependence only to implementations that
 * accept it, and parseDepend hands dependency parsing to implementations that support it.
 */
package com.vellelia.myerp.com.web;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.om.ICommonFunction;
import com.vellelia.myerp.om.ICommonFunction2;
import com.vellelia.myerp.om.ICommonFunctionImpl;
import com.vellelia.myerp.om.ICommonFunctionImpl2;

import java.util.TreeMap;

import unnamed.ContextAttributeFunction;
import unnamed.DownloadFunction;

public class WebFormula implements ICommonFunction, ICommonFunction2 {
  /**
   * Static, so every WebFormula shares one table, and each construction puts both entries again,
   * bound to the newest instance.
   */
  private static final TreeMap functionImpls = new TreeMap();

  public WebFormula() {
    DownloadFunction downloadFunction = new DownloadFunction(this);
    functionImpls.put("WebProcess".toLowerCase(), downloadFunction);
    ContextAttributeFunction contextAttributeFunction = new ContextAttributeFunction(this);
    functionImpls.put("WebGetRequestAttribute".toLowerCase(), contextAttributeFunction);
  }

  @Override
  public Object eval(BillDocument billDocument, String functionName, Object[] objects) throws Throwable {
    return eval(billDocument, functionName, objects, null);
  }
      
  @Override
  public Object eval(BillDocument billDocument, String functionName, Object[] objects, IDependence dependence)
      throws Throwable {
    String lowerName = functionName.toLowerCase();
    ICommonFunctionImpl impl;
    // An unregistered name throws a RuntimeException that quotes the lower-cased name.
    if ((impl = (ICommonFunctionImpl)functionImpls.get(lowerName)) == null) {
      throw new RuntimeException("公式:\"" + lowerName + "\"没有实现.");
    } else {
      if (impl instanceof ICommonFunctionImpl2) {
        return ((ICommonFunctionImpl2)impl).eval(billDocument, objects, dependence);
      }
      // Other implementations get the lower-cased name instead and do not receive the dependence.
      return impl.eval(billDocument, lowerName, objects);
    }
  }

  @Override
  public String[] getNames() {
    // Returns the registered lower-case names in the TreeMap's sorted key order.
    return (String[])functionImpls.keySet().toArray(new String[0]);
  }

  @Override
  public void parseDepend(String name, ASTFunOp fun, IParseExpDepend parseExpDepend) throws Throwable {
    ICommonFunctionImpl impl;
    // Unknown names, or implementations without dependency parsing, are skipped with no error.
    if ((impl = (ICommonFunctionImpl)functionImpls.get(name.toLowerCase())) != null && impl instanceof IFunctionParseDepend) {
        ((IFunctionParseDepend)impl).parseDepend(name, fun, parseExpDepend);
    }
  }
}

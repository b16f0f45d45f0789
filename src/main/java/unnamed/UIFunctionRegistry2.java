/*
 * Routes UI expression function calls by name to implementations kept in one static sorted map.
 * getNames returns the keys in sorted order. eval lowercases the name before lookup, making calls
 * case-insensitive, and throws when no entry matches.
 */
package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunction;
import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;

import java.util.TreeMap;

public final class UIFunctionRegistry2  implements IBaseUIFunction{
  private static TreeMap<String, IBaseUIFunctionImpl> functions = new TreeMap<String, IBaseUIFunctionImpl>();

  /**
   * The map is static, so each new instance replaces every entry with implementations bound to
   * that instance.
   */
  public UIFunctionRegistry2(){
    functions.put("dbquery", new DbQueryFunction(this, (byte)0));
    functions.put("dbqueryrowset", new QueryRowSetFunction(this, (byte)0));
    functions.put("gettag", new TagFunction(this, (byte)0));
    functions.put("showmulti", new ShowModalMultiFunction(this, (byte)0));
    functions.put("addvariable", new SetVariableFunction(this, (byte)0));
    functions.put("getvalue", new TagLookupFunction(this, (byte)0));
    functions.put("setpercentcolor", new ColorExpFunction(this, (byte)0));
    functions.put("getpercent", new ContextValueFunction(this, (byte)0));
  }

  public final String[] getNames(){
	  return functions.keySet().toArray(new String[0]);
  }
  public final Object eval(UIExpContext context, String functionName,
                           Object[] args)
    throws Throwable
  {
    // All keys are lowercase, so "DbQuery" finds "dbquery"; the lowercased name is what reaches
    // the implementation.
    String lfun = functionName.toLowerCase();
    IBaseUIFunctionImpl lf = null;
    lf = functions.get(lfun);
    if (lf == null)
      throw new RuntimeException("unkown function:" + lfun);
    return lf.eval(context, lfun, args);
  }
}

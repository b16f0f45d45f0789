/*
 * UI formula function that runs a search-index query and returns the result string. One argument
 * sets the query, and a second argument also sets whether the search is direct. With no arguments,
 * or more than two, the match-all query "*:*" runs directly.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillViewerIndexerInvoker;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.ui.web.WebFormula;

import java.util.UUID;

public final class SearchFunction implements IUIFunctionImpl {
   public SearchFunction(WebFormula formula) {
   }

   public final Object eval(BillViewer viewer, String name, Object[] args) {
      Env env = viewer.getEnv();
      String query = "*:*";
      boolean direct = true;
      if (args.length == 1) {
         query = VarUtil.toString(args[0]);
      } else if (args.length == 2) {
         query = VarUtil.toString(args[0]);
         direct = VarUtil.toBoolean(args[1]);
      }

      String requestId = UUID.randomUUID().toString();
      // The escaped query is wrapped as {"q":"..."} and sent with a fresh random request id. For
      // example, the query a"b becomes {"q":"a\"b"}.
      Object[] searchArgs = new Object[]{"{\"q\":\"" + escapeJson(query) + "\"}", requestId};
      IBillViewerIndexerInvoker invoker = Factories.createBillViewerIndexerInvoker(null);
      String result = invoker.invokeSearchIndex(env, searchArgs, direct);
      // For a non-direct search, the first call's result is replaced by a second call that fetches
      // the results under the same request id.
      if (!direct) {
         result = invoker.invokeQueryResults(env, requestId);
      }

      return result;
   }

   // escapes backslashes and quotes so the query stays a single JSON string
   private static String escapeJson(String value) {
      // Null input returns null, which the string concatenation above turns into the text null
      // inside the quotes.
      if (value == null) {
         return null;
      }

      // Backslashes are doubled before quotes are escaped. In the other order, the backslash added
      // before each quote would itself be doubled.
      return value.replace("\\", "\\\\").replace("\"", "\\\"");
   }
}

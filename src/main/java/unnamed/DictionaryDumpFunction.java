/*
 * Looks up the row whose CODE field is "LD" in the DSN dictionary of the viewer's environment and
 * prints its DB_ connection fields to standard output as server.db.LD.item=value lines, with the
 * password masked. It then returns the viewer's bill document saved to a string, and that return
 * value does not depend on the lookup.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import yigo.soa.ui.CloudFormula;

public final class DictionaryDumpFunction
  implements IUIFunctionImpl
{
  public DictionaryDumpFunction(CloudFormula formula)
  {
  }

  @Override
  public final Object eval(BillViewer billViewer, String key, Object[] args)
  {
    Env env = App.getEnv(billViewer);

    IDictionary dsnDictionary = BKDictionarys.INSTANCE.getDictionaryInstance(env, "DSN");

    String code = "LD";
    int row = dsnDictionary.locate(code, "CODE");

    // Only a positive row index prints anything; zero or a negative result skips the dump, and the
    // document string is still returned.
    if (row > 0) {
      String[] items = { "server", "dbtype", "driver", "url", "conntype", "user", "pass" };
      for (String item : items) {
        // Each item becomes a field name by upper-casing and prefixing, so "conntype" reads
        // DB_CONNTYPE.
        Object db_item = dsnDictionary.getFieldValue(row, "DB_" + item.toUpperCase());
        String val = VarUtil.toString(db_item);

        // 不输出密码明文
        if ("pass".equals(item)) {
          val = "******";
        }

        System.out.println("server.db." + code + "." + item + "=" + val);
      }
    }

    BillDocument doc = billViewer.getBillDoc();

    String str = doc.saveToStr();

    return str;
  }
}

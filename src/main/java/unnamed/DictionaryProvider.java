/*
 * Two factory methods with identical parameters, each returning an IDictionary built from an
 * environment, key, value, dictionary manager and refresh flag.
 */
package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.IDictionaryMgr;

public interface DictionaryProvider {
   IDictionary createMultiDictionary(Env env, String key, String value, IDictionaryMgr manager, boolean refresh);

   IDictionary createDictionary(Env env, String key, String value, IDictionaryMgr manager, boolean refresh);
}

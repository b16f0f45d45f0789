/*
 * Dictionary provider that returns an EnvDictionary for multi requests and a DevDictionary for
 * plain ones, passing every argument through unchanged and keeping no state.
 */
package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.IDictionaryMgr;

public final class ProxyDictionaryFactory
  implements DictionaryProvider
{
  @Override
  public final IDictionary createMultiDictionary(Env ctx, String key, String defaultKey, IDictionaryMgr mgr, boolean refresh)
  {
    return new EnvDictionary(ctx, key, defaultKey, mgr, refresh);
  }

  @Override
  public final IDictionary createDictionary(Env ctx, String key, String defaultKey, IDictionaryMgr mgr, boolean refresh)
  {
    return new DevDictionary(ctx, key, defaultKey, mgr, refresh);
  }
}

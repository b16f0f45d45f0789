/*
 * Dictionary provider that maps the multi request to a DictionaryMulti and the plain request to a
 * Dictionary, passing the environment, keys, manager and refresh flag unchanged.
 */
package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.DictionaryMulti;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.IDictionaryMgr;

public final class DictionaryFactoryMulti
  implements DictionaryProvider
{
  /**
   * The dictionarys argument is accepted but not stored.
   */
  public DictionaryFactoryMulti(BKDictionarys dictionarys)
  {
  }

  @Override
  public final IDictionary createMultiDictionary(Env ctx, String key, String defaultKey, IDictionaryMgr mgr, boolean refresh)
  {
    return new DictionaryMulti(ctx, key, defaultKey, mgr, refresh);
  }

  @Override
  public final IDictionary createDictionary(Env ctx, String key, String defaultKey, IDictionaryMgr mgr, boolean refresh)
  {
    return new Dictionary(ctx, key, defaultKey, mgr, refresh);
  }
}

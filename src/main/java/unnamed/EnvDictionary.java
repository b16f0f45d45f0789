/*
 * DictionaryMulti that also implements IDevDictionary. It passes every constructor argument
 * unchanged to its superclass and exposes the inherited env field through getEnv.
 */
package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.itemservice.DictionaryMulti;
import com.vellelia.myerp.itemservice.IDevDictionary;
import com.vellelia.myerp.itemservice.IDictionaryMgr;

public final class EnvDictionary extends DictionaryMulti implements IDevDictionary {
	public EnvDictionary(Env env, String itemKey, String layerFilterDef, IDictionaryMgr dictionaryMgr,
			boolean ignoreDBRight) {
		super(env, itemKey, layerFilterDef, dictionaryMgr, ignoreDBRight);
	}

	@Override
	public final Env getEnv() {
		return super.env;
	}
}

package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDevDictionary;
import com.vellelia.myerp.itemservice.IDictionaryMgr;

/**
 * Plain dictionary that also exposes its environment through IDevDictionary; the counterpart of
 * EnvDictionary for single-level dictionaries. All other behaviour comes from Dictionary.
 */
public final class DevDictionary extends Dictionary implements IDevDictionary {
	public DevDictionary(Env env, String itemKey, String whereClause, IDictionaryMgr dictMgr,
			boolean ignoreDBRight) {
		super(env, itemKey, whereClause, dictMgr, ignoreDBRight);
	}

	@Override
	public final Env getEnv() {
		return super.env;
	}
}

/*
 * Keeps an operator's menu command rights and table rights in the shared data cache under store
 * "RIGHT". When AbstractCloudProvider supplies no cache, it keeps them in the HTTP session
 * instead. Both lists are keyed by data source and operator, with suffixes "_metaRight" and
 * "_tableRight". setMetaRight writes them, hasSetMetaRight and hasEntryRight read them, and
 * refresh removes them and empties the inherited lists. Each method chooses the storage anew by
 * calling getDataCache, so a write and a later read meet only when that call gives the same answer
 * both times.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.common.intf.IDataCache;
import com.vellelia.myerp.common.intf.IRfcMenuOpt;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.proxy.core.MidRfcMenuOpt;
import com.vellelia.myerp.soa.AbstractCloudProvider;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public final class WebRfcMenuOpt extends MidRfcMenuOpt implements IRfcMenuOpt {

	public WebRfcMenuOpt(MBillContext ctx) {
		super(ctx);
	}
	
	@Override
	public final String getAllMenuByOperator() {
		return super.getAllMenuByOperator();
	}

	@Override
	public final BillMetaAllMenuData initAllMenuData() throws IOException {
		return super.initAllMenuData();
	}

	@Override
	protected final String getCacheStoreID() {
		return "RIGHT";
	}

	/**
	 * With DSN "erp" and operator "42" this gives "erp_42", so the command list is stored under
	 * "erp_42_metaRight".
	 */
	@Override
	protected final String getCacheKeyID() {
		Env env = this.context.getEnv();
		String key = env.getDSNWithNoPrefix() + "_" + env.getOperatorID();
		return key;
	}

	@Override
	protected final IDataCache getDataCache() {
		return AbstractCloudProvider.getDataCache(false);
	}
    
	@Override
	public final void setMetaRight() {
		if(getDataCache() != null) {
			getDataCache().setLocalData(getCacheStoreID(), getCacheKeyID() + "_metaRight", this.menuCommands);
			getDataCache().setLocalData(getCacheStoreID(), getCacheKeyID() + "_tableRight", this.menuTblKeys); // cacheStoreID = "RIGHT"
		}else {
			HttpServletRequest req =  (HttpServletRequest)this.context.getRequest();
            if (req == null) {
				throw new BKException("req lost");
			}
			req.getSession(true).setAttribute(getCacheKeyID() + "_metaRight", this.menuCommands);
			req.getSession(true).setAttribute(getCacheKeyID() + "_tableRight", this.menuTblKeys); // cacheKeyID = ds_operator
		}
	}

	@Override
	public final boolean hasSetMetaRight() {
		if(getDataCache() != null) {
			Object o = getDataCache().getLocalData(getCacheStoreID(), getCacheKeyID() + "_metaRight");
			if(o != null) {
				return true;
			}else{
				return false;
			}
		}else {
			HttpServletRequest req =  (HttpServletRequest)this.context.getRequest();
            if (req == null) {
                throw new BKException("req lost");
            }
            Object o = req.getSession(true).getAttribute(getCacheKeyID() + "_metaRight");
			if(o != null) {
				return true;
			}else{
				return false;
			}
		}
	}

	@Override
	public final boolean hasEntryRight(String entryKey) {
		ArrayList<String> cmds;
		ArrayList<String> tables;
		if(getDataCache() != null) {
			cmds = (ArrayList<String>) getDataCache().getLocalData(getCacheStoreID(), getCacheKeyID() + "_metaRight");
			tables = (ArrayList<String>) getDataCache().getLocalData(getCacheStoreID(), getCacheKeyID() + "_tableRight");
		}else {
			HttpServletRequest req =  (HttpServletRequest)this.context.getRequest();
            if (req == null) {
                throw new BKException("req lost");
            }
			cmds = (ArrayList<String>) req.getSession(true).getAttribute(getCacheKeyID() + "_metaRight");
			tables = (ArrayList<String>) req.getSession(true).getAttribute(getCacheKeyID() + "_tableRight");
		}

		if(cmds != null) {
			for (String command : cmds) {
				if(command.equalsIgnoreCase(entryKey)) {
					return true;
				}
			}
		}
		if(tables != null) {
			for (String table : tables) {
				if(table.equalsIgnoreCase(entryKey)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void refresh() {
		if(getDataCache() != null) {
			getDataCache().delLocalData(getCacheStoreID(), getCacheKeyID() + "_metaRight");
			getDataCache().delLocalData(getCacheStoreID(), getCacheKeyID() + "_tableRight");
		}else {
			HttpServletRequest req =  (HttpServletRequest)this.context.getRequest();
            if (req == null) {
                throw new BKException("req lost");
            }
			req.getSession(true).removeAttribute(getCacheKeyID() + "_metaRight");
			req.getSession(true).removeAttribute(getCacheKeyID() + "_tableRight");
		}
		this.menuCommands.clear();
		this.menuTblKeys.clear();
		this.menuNRCmdKeys.clear();
		this.msSubKey = "";
	}
}

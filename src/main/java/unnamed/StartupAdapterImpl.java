/*
 * Connects startup callbacks to the web UI. It queues JavaScript on the current context, and it
 * asks the client to reload through a JSON command or a script string, depending on the UI kind.
 * It also runs a menu entry's command through a BillStock built from the global Env. getBillUIForm
 * always returns null.
 */
package unnamed;

import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IStartupAdapter;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class StartupAdapterImpl extends IStartupAdapter {

	public final Object getBillUIForm(String sForm) {
		return null;
	}

	public final Object evalJS(String s) {
		IContext context = ContextUtil.get();
		App.addJavascriptList(context, s);
		// Always reports true once the script is queued.
		return true;
	}

	public final void refreshAllMenu() {
		try {
			IContext context = ContextUtil.get();
			// New web UI clients get a JSON array holding one reload command. Other clients get a
			// script that clears the unload handlers before reloading.
			if (ContextUtil.isNewWebUI(context)) {
				JSONArray jsonArrs = new JSONArray();
				JSONObject json = new JSONObject();
				json.put("cmd", "reload");
				jsonArrs.add(json);
				context.write(jsonArrs);
			} else {
				context.write("javascript:window.onbeforeunload=null;window.onunload=null;window.location.reload();throw{ignore:true};");
			}
		} catch (Throwable throwable) {
			// Checked exceptions from write are rethrown unchanged through sneakyThrow, so the
			// method needs no throws clause.
			throw sneakyThrow(throwable);
		}
	}

	public final void handleSubsysEntry(String sSubSys, String sEntryName) throws Throwable {
		DebugUtil.asert(sEntryName == null);
		// A null entry name is ignored.
		if (sEntryName == null) {
			return;
		}
		String[] asCommand = BillUIHelp.getBillMetaData().MetaAllMenuData.transCommand(sEntryName);
		// transCommand must give at least a target and a command. Otherwise the pieces are joined
		// with spaces into the error message.
		if (asCommand.length < 2) {
			String sCommands = "";
			for (String s : asCommand) {
				sCommands = sCommands + s + " ";
			}
			throw (new BKError(12345, null, "菜单配置错误或者菜单权限配置错误,sEntryName="
					+ sEntryName + ",sCommands=" + sCommands));
		} else {
			String sDestBill = asCommand[0];
			String sCommand = asCommand[1];

			// The target exe is not supported. Any other target runs the command on a new
			// BillStock, and the target value is not used further.
			if (sDestBill.equalsIgnoreCase("exe")) {
				throw (new BKError(12345, "runExp", "not impl"));
			} else {
				BillStock stock = new BillStock(App.getGlobalEnv(), App.getGlobalViewerMgr());
				stock.onCommand(sCommand, null);
			}
		}
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the throwable leaves unchanged. The declared return type
		// only lets callers write throw.
		throw (T) thrown;
	}

}

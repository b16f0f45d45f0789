package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import java.io.File;
import java.io.IOException;

/**
 * 获取桌面配置
 */
public final class WebLoadPageFunction implements IMidFunctionImpl {
	public WebLoadPageFunction(WebFormula context, byte unused) {
	}

	@Override
	public final Object eval(MBillContext context, String key, Object[] args) throws IOException {

		if (ContextUtil.isOverSession(context)) {
			UICommand.overSession(0);
		}

		Env env = context.getEnv();
		String serverConfigPath = SPM.getServerConfigPath();
		int operatorID = env.getOperatorID();
		// The path is serverConfigPath/Module/Portal_desktop/corpID/operatorID/desktop.json, so
		// each operator in each corp has a separate file.
		StringBuffer sb = new StringBuffer(serverConfigPath);
		sb.append(File.separator).append("Module");
		sb.append(File.separator).append("Portal_desktop");
		sb.append(File.separator).append(env.getCorpID());
		sb.append(File.separator).append(operatorID);
		sb.append(File.separator);
		sb.append("desktop.json");
		String path = sb.toString();//Config path

		File f = new File(path);
		// A missing file gives an empty string rather than an error. Read failures propagate as
		// IOException.
		if (!f.exists()) {
			return "";
		} else {
			String content = FileUtil.File2String(f, null);
			return content;
		}
	}
}

/*
 * Login handler for the designer's login pane. It copies the server, the service and the selected
 * DSN entry into the global Env, sets role 1, builds a "name,id;" string of all corporations, and
 * logs in with the id of the first one. On success it saves a history entry when a history manager
 * exists, then notifies closeNotifier. On failure the pane stays open, and any Throwable is also
 * shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.CorpList;
import com.vellelia.myerp.core.Login;
import com.vellelia.myerp.designer.DesignerLoginPane;
import com.vellelia.myerp.designer.HistoryInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 登录功能。
 * 
 */
public final class DesignerLoginAction implements ActionListener
{
	private DesignerLoginPane loginPane;

	public DesignerLoginAction(DesignerLoginPane loginPane)
	{
		this.loginPane = loginPane;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		boolean success = true;
		Env gEnv = App.getGlobalEnv();
		String gServer = this.loginPane.getServer();
		String gService = this.loginPane.getService();
		String gDSN = "";
		int gDBType = -1;
		int selIndex = this.loginPane.dsnCombo.getSelectedIndex();
		// With nothing selected (-1), the DSN stays empty and the type stays -1, and both are
		// still written to Env before the login.
		if (selIndex != -1)
		{
			gDSN = this.loginPane.dsnList.getDSN(selIndex);
			gDBType = this.loginPane.dsnList.getDBType(selIndex);
		}

		Env.setGServer(gServer);
		Env.setGService(gService);
		gEnv.setDSN(gDSN);
		gEnv.setDBType(gDBType);

		String unidCode = this.loginPane.userField.getText();
		unidCode = unidCode.trim();
		String pwd = this.loginPane.passwordField.getText();
		pwd = pwd.trim();
		try
		{
			// 需设置环境变量
			Env globalEnv = App.getGlobalEnv();
			// Role 1 and a one-element role list are set on the same Env that is then passed to
			// CorpList.
			globalEnv.setRoleID(1);
			globalEnv.setRoleList(new Integer[]
			{ 1 });

			String corpIDList = "";
			CorpList corpList = new CorpList(globalEnv);
			for (int i = 0; i < corpList.getCount(); i++)
			{
				// Each corporation appends "name,id;". For example, two entries give "A,10;B,20;",
				// and the login below uses only the first entry, taking its last comma-separated
				// part, 10, as the id.
				corpIDList += corpList.getName(i) + ","
						+ corpList.getID(i) + ";";
			}

			int SGSID = 1;
			boolean ret = false;
			// With no corporations the string stays empty, so no login is attempted and ret stays
			// false.
			if (corpIDList != null && !corpIDList.isEmpty())
			{
				String[] corpIDList2 = corpIDList.split(";");
				if (corpIDList2.length > 0)
				{
					String corps[] = corpIDList2[0].split(",");
					ret = Login.loginWithDefaults(gServer, gDSN, Integer
							.parseInt(corps[corps.length - 1]), unidCode, pwd, 1, true,
							gDBType, SGSID, "BillDesigner");
				}
			}
			success = ret;
		} 
		catch (Throwable e1)
		{
			App.showErrorBox(e1);
			success = false;
		}
		if (success)
		{
			// 更新历史项目
			if (this.loginPane.historyManager != null)
			{
				HistoryInfo info = new HistoryInfo();
				// History is taken from the fields' raw text, so the user id here is untrimmed,
				// unlike the trimmed value used for the login.
				info.server = this.loginPane.serverField.getText();
				info.service = this.loginPane.serviceField.getText();
				info.userID = this.loginPane.userField.getText();
				Object obj = this.loginPane.dsnCombo.getSelectedItem();
				info.dsn = null;
				if (obj != null)
				{
					info.dsn = obj.toString();
				}
				this.loginPane.historyManager.setHistoryInfo(info);
				this.loginPane.historyManager.saveHistory(info);
			}
			// 处理成功，就可以调用这个：
			this.loginPane.closeNotifier.firePaneClosed(this.loginPane, 0);
		}
	}

}

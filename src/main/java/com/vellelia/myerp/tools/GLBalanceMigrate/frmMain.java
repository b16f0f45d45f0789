/*
 * A modal dialog with one confirm button that rebuilds the VoucherBalance and VoucherNBalance
 * balance tables. On confirmation, commit handles each table in turn: it reads the corp's current
 * period and that period's start date, runs the statements MBillMigrate_ReMigrate returns for the
 * table, then migrates balances from that date. The success message and dispose come only after
 * both tables finish. The standalone main logs in through the static AppLogin with the local env
 * before showing the dialog.
 */
package com.vellelia.myerp.tools.GLBalanceMigrate;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKException;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class frmMain extends JCentererDialog {
	private static final long serialVersionUID = 1L;
	private static final String	gShowCaption = "更新迁移表";// 标题
	private JButton btnOK = null;// 确定按钮
	/**
	 * Read from App when the dialog is built; the button hands this env to commit, not the env
	 * that main passed to AppLogin.
	 */
	private Env env = App.getGlobalEnv();

	public frmMain(Frame frame) {
		super(frame, gShowCaption, true);
		JPanel panel = new JPanel();
		FormLayout layoutpanel = new FormLayout(																// gui组件
				"fill:100px:none,fill:75px:none,fill:pref:grow",				// 列宽
				"fill:105px:none,fill:25px:none,fill:pref:none"); 				// 行宽
		panel.setLayout(layoutpanel);

		// 确定
		btnOK = new JButton("确定");
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Any failure in commit ends here as a printed stack trace, so the dialog
					// stays open and can be retried.
					commit(env);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
		});
		// Column 2, row 2: with the widths above, the 75x25 button sits about 100px from the left
		// and 105px from the top.
		panel.add(btnOK, new CellConstraints(2, 2, 1, 1));
		
		LayoutManager layout = new FormLayout(									// gui界面
				"fill:280px:none",	 										// 列宽
				"fill:260px:none");		    									// 行宽 

		this.setLayout(layout);
		this.add(panel, new CellConstraints(1, 1, 1, 1));
		// Matches the single 280x260 cell of the outer layout.
		this.setSize(280, 260);
		this.setResizable(false);
	}
	
	private void commit(Env env) throws Throwable{
		String sMessage = "是否确定要更新迁移表？";
		int hresult = JOptionPaneEx.showConfirmDialog(this, sMessage, gShowCaption,
				JOptionPane.OK_CANCEL_OPTION);
		// YES_OPTION and OK_OPTION are both 0, so this branch runs when OK is pressed; Cancel or
		// closing the box does nothing.
		if (hresult == JOptionPane.YES_OPTION) {
			String sSQL = "";
			int lPeriodID = 0;
			Date dFilter = null;
			ArrayList<String> asTbl = new ArrayList<String>();
			String[] astrSQL = null;
			asTbl.add("VoucherBalance");
			asTbl.add("VoucherNBalance");
			// -- 删除迁移表记录
			for (int i = 0; i < asTbl.size(); i++) {
				try {
					// -- 调用迁移
					int corpID = env.getCorpID();
					// The period is read again for each table, so both tables use the start date
					// current at the time of their own pass.
					sSQL = "Select CurrentPeriodID from ERA_Sysinfo Where corpID=" + corpID;
					BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
					// No system-info row for this corp leaves silently; if this happens on the
					// second table, VoucherBalance has already been migrated.
					if (rst.bkSize() == 0) {
						return;
					}
					lPeriodID = rst.bkGetInt(1);
					sSQL = "Select StartDate from CP_Period Where ID=" + lPeriodID;
					rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
					// With no period row, it leaves before the table is cleared, without the
					// completion message, and the dialog stays open.
					if (rst.bkSize() == 0) {
						return;
					}
					dFilter = rst.bkGetDate(1);
					astrSQL = BillMidLib.MBillMigrate_ReMigrate(asTbl.get(i), env);
					for (int j = 0; j < astrSQL.length; j++) {
						try {
							BillMidLib.MBillContext_DBQuery(astrSQL[j], env);
						}catch(Throwable e){
							// A failing clean-up statement is only printed, and the remaining
							// statements and the migration still run.
							System.out.print(e.getMessage());
						}
					}
					// -- 迁移
					BillMidLib.MBillBalanceMigrate_BalanceMigrate(dFilter, asTbl.get(i), env);
				} catch (Throwable e) {
					throw e;
				}
			}
			
			JOptionPaneEx.showMessageDialog(this, "更新完成!", gShowCaption,
					JOptionPane.INFORMATION_MESSAGE);
			// Reached only when both tables are done, so the dialog closes only after a full run.
			cancel();
		}
	}
	
	private void cancel() {
		this.dispose();
	}	
	
	/**
	 * Server and service come from the shared bundle, with these defaults. The check uses the env
	 * passed in: the client's local env, which the login fills.
	 */
	public static Boolean AppLogin(Env env){
		MDIMain myerp = new MDIMain();
		try {
			myerp.setAPP_SERVER(	SharedBundle.getAppServer("localhost:8089"));
			myerp.setAPP_SERVICE(	SharedBundle.getAppService("yigo"));
		}catch(Throwable ex){
			throw BKException.dealEx(ex);
		}
		myerp.init();
		myerp.start();
		// Login counts only when App has an instance and the given env has a non-blank DSN; a null
		// env gives false.
		if(App.getInstance() != null 
			&& env != null
			&& !StringUtil.isBlankOrNull(env.getDSN())
		  )
		{		
			return true;
		} 
		
		return false;
	}

	public static void main(String[] args) {
		Env env = App.getLocalGlobalEnv();
		if (AppLogin(env)) {
			frmMain frm = new frmMain(new Frame());
			frm.setVisible(true);
		}
	}	
}

/*
 * A modal dialog that sets an operator password, either in admin mode with new and confirm fields
 * or in user mode with old, new and confirm fields. The constructors build the form through init,
 * center it and call setVisible(true), which blocks because the dialog is modal, so the caller can
 * read getChanged and getNewPassword once the constructor returns. An OK click runs checkPWD,
 * which fills strNewPWD. In user mode it then runs checkOldPassword, then doAction, which enforces
 * the configured minimum length and stamps a change time in GP_Operator, and finally
 * saveNewPassword, which writes the encrypted password and updates env.
 */
package com.vellelia.myerp.billui.BillUIBiz;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.PwdEncryptor;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;

/**
 * 修改密码对话框
 */
public class ChangePasswordDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	
	static final int CHANGE_FOR_ADMIN = 0;   // 管理员身份修改密码
	static final int CHANGE_FOR_USER = 1;    // 普通用户修改密码

	private javax.swing.JPanel mainPanel;
	private javax.swing.JPasswordField txtOldPWD;
	private javax.swing.JPasswordField txtNewPWD;
	private javax.swing.JPasswordField txtConfirmPWD;
	private javax.swing.JLabel lbOldPWD;
	private javax.swing.JLabel lbNewPWD;
	private javax.swing.JLabel lbConfirmPWD;
	/**
	 * Plain text of the new password, null until checkPWD first runs; doAction and saveNewPassword
	 * read it, so checkPWD must run before them.
	 */
	private String strNewPWD = null;
	/**
	 * Reset to false at each OK click and set true only when every step of that click succeeds;
	 * read after the modal dialog closes.
	 */
	private boolean changed = false;
	/**
	 * Session context that supplies the stored encrypted password, the operator ID and the
	 * database type code used by every query here.
	 */
	private Env  env;
	
	public String getNewPassword(){
		return this.strNewPWD;
	}
	
	public boolean getChanged(){
		return this.changed;
	}

	/**
	 * CHANGE_FOR_ADMIN gets the two-field layout and any other value gets the three-field layout.
	 * Both use the same 9-column grid, 488 px of fixed columns, with fields in column 4, a
	 * separator in row 8 spanning columns 2 to 8, and OK and Cancel in row 10.
	 */
	private void init(final int userType) {
		this.mainPanel = new javax.swing.JPanel();

		// The labels and fields must exist before the branches below place them in the grid.
		initUI();
		if(userType == CHANGE_FOR_ADMIN){
			mainPanel.setLayout(new FormLayout(new ColumnSpec[] {
					new ColumnSpec("fill:10px:none"),
					new ColumnSpec("fill:67px:none"),
					new ColumnSpec("fill:10px:none"),
					new ColumnSpec("fill:170px:none"),
					new ColumnSpec("fill:63px:none"),
					new ColumnSpec("fill:76px:none"),
					new ColumnSpec("fill:6px:none"),
					new ColumnSpec("fill:76px:none"),
					new ColumnSpec("fill:10px:none") }, 
					new RowSpec[] {
					new RowSpec("fill:10px:none"),   //1
					new RowSpec("fill:19px:none"),   //2
					new RowSpec("fill:4px:none"),    //3
					new RowSpec("fill:19px:none"),   //4
					new RowSpec("fill:4px:none"),    //5
					new RowSpec("fill:19px:none"),   //6
					new RowSpec("fill:40px:none"),   //7
					new RowSpec("fill:1px:none"),    //8
					new RowSpec("fill:9px:none"),    //9
					new RowSpec("fill:22px:none"),   //10
					new RowSpec("fill:10px:none")    //11
				}
			));
			setTitle(App.t("set Password"));
			// Admin mode fills only rows 2 and 4; row 6 stays empty, so both layouts keep the same
			// height.
			mainPanel.add(lbNewPWD, new CellConstraints(2, 2, 1, 1));
			mainPanel.add(txtNewPWD, new CellConstraints(4, 2, 1, 1));
			mainPanel.add(lbConfirmPWD, new CellConstraints(2, 4, 1, 1));
			mainPanel.add(txtConfirmPWD, new CellConstraints(4, 4, 1, 1));
	
			javax.swing.JPanel partPanel = new javax.swing.JPanel();
			partPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
			partPanel.setBounds(1, 1, 472, 1);
			mainPanel.add(partPanel, new CellConstraints(2, 8, 7, 1));
	
			javax.swing.JButton btnOK = new javax.swing.JButton(App.t("OK") + "(O)");
			btnOK.setMnemonic('O') ;
			btnOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The admin OK path only validates and stamps the change time; it writes no
					// password itself, and the entered text stays available through
					// getNewPassword.
					changed = false;
					if (checkPWD()) {
						try {
							if(doAction()){
								changed = true;
								dispose();
							}
						} catch (Throwable e1) {
							// Any failure in doAction is shown here, and the dialog stays open
							// with changed still false.
							App.showErrorBox(e1);
						}
					}
				}
			});
			mainPanel.add(btnOK, new CellConstraints(6, 10, 1, 1));
	
			javax.swing.JButton btnCancel = new javax.swing.JButton(App.t("Cancel") + "(C)");
			btnCancel.setMnemonic('C') ;
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			mainPanel.add(btnCancel, new CellConstraints(8, 10, 1, 1));
	
			setContentPane(mainPanel);
		} else {
			mainPanel.setLayout(new FormLayout(new ColumnSpec[] {
					new ColumnSpec("fill:10px:none"),
					new ColumnSpec("fill:67px:none"),
					new ColumnSpec("fill:10px:none"),
					new ColumnSpec("fill:170px:none"),
					new ColumnSpec("fill:63px:none"),
					new ColumnSpec("fill:76px:none"),
					new ColumnSpec("fill:6px:none"),
					new ColumnSpec("fill:76px:none"),
					new ColumnSpec("fill:10px:none") }, 
					new RowSpec[] {
					new RowSpec("fill:10px:none"),   //1
					new RowSpec("fill:19px:none"),   //2
					new RowSpec("fill:4px:none"),    //3
					new RowSpec("fill:19px:none"),   //4
					new RowSpec("fill:4px:none"),    //5
					new RowSpec("fill:19px:none"),   //6
					new RowSpec("fill:40px:none"),   //7
					new RowSpec("fill:1px:none"),    //8
					new RowSpec("fill:9px:none"),    //9
					new RowSpec("fill:22px:none"),   //10
					new RowSpec("fill:10px:none")    //11
				}
			));
			setTitle(App.t("set Password"));
			mainPanel.add(lbOldPWD, new CellConstraints(2, 2, 1, 1));
			mainPanel.add(txtOldPWD, new CellConstraints(4, 2, 1, 1));
			mainPanel.add(lbNewPWD, new CellConstraints(2, 4, 1, 1));
			mainPanel.add(txtNewPWD, new CellConstraints(4, 4, 1, 1));
			mainPanel.add(lbConfirmPWD, new CellConstraints(2, 6, 1, 1));
			mainPanel.add(txtConfirmPWD, new CellConstraints(4, 6, 1, 1));
	
			javax.swing.JPanel partPanel = new javax.swing.JPanel();
			partPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
			partPanel.setBounds(1, 1, 472, 1);
			mainPanel.add(partPanel, new CellConstraints(2, 8, 7, 1));
	
			javax.swing.JButton btnOK = new javax.swing.JButton(App.t("OK") + "(O)");
			btnOK.setMnemonic('O') ;
			btnOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					changed = false;
					if (checkPWD()) {
						try {
							boolean bSame = true;
							// Only non-admin values reach this branch, and the old-password check
							// applies only to CHANGE_FOR_USER; any other value skips it.
							if(userType == CHANGE_FOR_USER){
								bSame = checkOldPassword();
							}
							
							// Short-circuit evaluation keeps doAction from running when the old
							// password is wrong. saveNewPassword runs after doAction, so if it
							// throws, the change-time stamp may already be written while changed
							// stays false.
							if(bSame && doAction()){
								saveNewPassword();
								changed = true;
								JOptionPaneEx.showMessageDialog(ChangePasswordDialog.this, "密码设置成功.", "提示", JOptionPane.INFORMATION_MESSAGE);
								dispose();
							}
						} catch (Throwable e3) {
							App.showErrorBox(e3);
						}
					}
				}
			});
			mainPanel.add(btnOK, new CellConstraints(6, 10, 1, 1));
	
			javax.swing.JButton btnCancel = new javax.swing.JButton(App.t("Cancel") + "(C)");
			btnCancel.setMnemonic('C') ;
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			mainPanel.add(btnCancel, new CellConstraints(8, 10, 1, 1));
	
			setContentPane(mainPanel);
		}
			
	}

	/**
	 * Encrypts the typed old password with PwdEncryptor and compares it to the value held in env,
	 * so both must come from the same encryption to match; a mismatch shows an error and returns
	 * false.
	 */
	private boolean checkOldPassword() throws Throwable{
		String oldPWD = String.valueOf(txtOldPWD.getPassword());
		String userPassword = env.getUserPassword();
		oldPWD = PwdEncryptor.encryptPWD(oldPWD, env);
		if(oldPWD.equals(userPassword)){
			return true;
		}
		JOptionPaneEx.showMessageDialog(this, "原密码不正确,请输入正确的密码.", "Error", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	private void saveNewPassword()throws Throwable{
		// The encrypted form is what gets stored and is later put back into env.
		String sPWD = PwdEncryptor.encryptPWD(this.strNewPWD, env);
		Date curDate = DateUtil.getCurrDate();
		String sUpdateSQL = "";
		EnumDBType dbType = env.getEnumDBType();
		int operatorID = env.getOperatorID();
		// Each type code builds the same UPDATE with its own time literal: codes 0, 2 and 5 write
		// a full yyyy-MM-dd HH:mm:ss string, code 1 wraps a date-only string in to_date, and code
		// 3 writes a date-only string. Any other code is only logged and leaves sUpdateSQL at its
		// empty initial value.
		switch(dbType.get())
		{
			case 0:
				sUpdateSQL = "Update GP_Operator set PASSWORD ='" + sPWD + "',"
							+"UPDATEBYID = " + operatorID + ","
							+"UPDATETIME =" + "'" + DateUtil.format(curDate, "yyyy-MM-dd HH:mm:ss") + "' Where ID=" + operatorID;
				break;
			case 1:
			{
				String sTmp = "to_date('" + DateUtil.format(curDate, "yyyy-MM-dd") + "', 'YYYY-MM-DD')";
				sUpdateSQL = "Update GP_Operator set PASSWORD ='" + sPWD + "' ,"
							+"UPDATEBYID = " + operatorID + ","
							+"UPDATETIME =" + sTmp + " Where ID=" + operatorID;
			}
				break;
			case 2:
			case 5:
				sUpdateSQL = "Update GP_Operator set PASSWORD ='" + sPWD + "',"
							+"UPDATEBYID = " + operatorID + ","
							+"UPDATETIME =" + "'" + DateUtil.format(curDate, "yyyy-MM-dd HH:mm:ss") + "' Where ID=" + operatorID;
				break;
			case 3:
				sUpdateSQL = "Update GP_Operator set PASSWORD ='" + sPWD + "' ,"
				+"UPDATEBYID = " + operatorID + ","
				+"UPDATETIME =" + "'" + DateUtil.format(curDate, "yyyy-MM-dd") + "'" + " Where ID=" + operatorID;
			 break;
			default: 
				DebugUtil.error("change password dbType " + dbType.get() + " not impl");
				break;
		}
		
		BillMidLib.MBillContext_DBQuery(sUpdateSQL, false, false,  env);
		// Keeps env in step with the database, so a later checkOldPassword in this session
		// compares against the new value.
		env.setUserPassword(sPWD);
	}


	private void initUI()
	{
		this.txtOldPWD = new javax.swing.JPasswordField();
		this.txtNewPWD = new javax.swing.JPasswordField();
		this.txtConfirmPWD = new javax.swing.JPasswordField();

		this.lbOldPWD = new javax.swing.JLabel(App.t("Old Password"));
		this.lbNewPWD = new javax.swing.JLabel(App.t("New Password:"));
		this.lbConfirmPWD = new javax.swing.JLabel(App.t("Confirm New Password:"));

	}
	
	///////////////////////////////////////////////////////////////////////////
	// Function: checkPWD
	// Purpose:  检查密码是否相同 
	//           
	///////////////////////////////////////////////////////////////////////////
	public boolean checkPWD(){
		// Side effect: caches the new password for doAction and saveNewPassword.
		this.strNewPWD = String.valueOf(this.txtNewPWD.getPassword());
		String strConfirmPWD = String.valueOf(this.txtConfirmPWD.getPassword());

		// Only equality is checked here; two empty fields pass, and length is left to doAction.
		if (!this.strNewPWD.equals(strConfirmPWD)) {
			JOptionPaneEx.showMessageDialog(this, App.t("New Password Disagree"));
			return false;
		}

		return true;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Function: doAction
	// Purpose:  校验密码最小长度, 并更新GP_Operator中的修改时间
	///////////////////////////////////////////////////////////////////////////
	public boolean doAction()throws Throwable
	{
		String sSQL="";
		String sTmp="";
		
		BKRowSet rst=null;
		
		// Reads the password policy row; if the query returns null, both the length check and the
		// time stamp are skipped and doAction returns true.
		rst = BKMSysBase.SysDBQuery_DBQuery("select value from cp_baseinf where corpid=-3 and code='PasswordParament' and subsyscode='EAP'", false,  env);
		
		if(rst != null){
			if(rst.bkSize() > 0){
				int nMinPwdLen = 0;
				sTmp = rst.bkGetString("value");
				// The policy value is pipe-separated and is used only when it has at least three
				// parts, the first part being the minimum length. For example, "6|a|b" gives 6, so
				// a 4-character password is rejected with false. A non-numeric first part leaves
				// the minimum at 0, which no password fails.
				String[] aPara = sTmp.split("\\|");
				if(aPara != null && aPara.length > 2){
					sTmp = aPara[0].trim();
					
					if(StringUtil.isNumeric(sTmp)){
						nMinPwdLen = Integer.parseInt(sTmp);
					}
					
					if(nMinPwdLen > this.strNewPWD.length()){
						JOptionPaneEx.showMessageDialog(this, "系统设定密码长度大于或等于"+nMinPwdLen+"位");
						return false;
					}
				}
			}

			// This runs even when the policy row was empty or had too few parts.
			Date curDate =  DateUtil.getCurrDate();
			String sUpdateSQL="";
			EnumDBType dbType = env.getEnumDBType();
			// For each type code, sSQL checks whether GP_Operator has the column that the matching
			// update writes: PWDUPDATE for codes 0, 2 and 5, and UPDATETIME for codes 1 and 3. An
			// unknown code returns false, which leaves the dialog open with nothing saved.
			switch(dbType.get())
			{
				case 0:
					sSQL = "select name from sysibm.syscolumns where UPPER(tbname)='GP_OPERATOR' and UPPER(name)='PWDUPDATE'";
					sUpdateSQL = "Update GP_Operator set PWDUPDATE ='" + DateUtil.format(curDate, null) + "' Where ID=" + env.getOperatorID();
					break;
				case 1:
					sSQL = "select column_name from USER_TAB_COLS where UPPER(table_name)='GP_OPERATOR' and UPPER(column_name)='UPDATETIME'";
					sTmp = "to_date('" + DateUtil.format(curDate, "yyyy-MM-dd") + "', 'YYYY-MM-DD')";
					sUpdateSQL = "Update GP_Operator set UPDATETIME =" + sTmp + " Where ID=" + env.getOperatorID();
					break;
				case 2:
				case 5:
					sSQL = "select * from Syscolumns  Where ID=OBJECT_ID(N'GP_Operator') and UPPER(name)='PWDUPDATE'";
					sUpdateSQL = "Update GP_Operator set PWDUPDATE ='" + DateUtil.format(curDate, null) + "' Where ID=" + env.getOperatorID();
					break;
				case 3:
					sSQL = "select * from information_schema.columns where UPPER(table_name) = 'GP_OPERATOR' and UPPER(column_name) = 'UPDATETIME'";
					sTmp = "'" + DateUtil.format(curDate, "yyyy-MM-dd") + "'";
					sUpdateSQL = "Update GP_Operator set UPDATETIME =" + sTmp + " Where ID=" + env.getOperatorID();
					break;
				default: return false;
			}

			rst = BKMSysBase.SysDBQuery_DBQuery(sSQL, true,  env);
			// The update runs only if the probe returns a row, so a table without the column is
			// left untouched and doAction still returns true.
			if(rst!=null && rst.bkSize() > 0)
			{
				BKMSysBase.SysDBQuery_DBQuery(sUpdateSQL, true,  env);
			}
		}

		return true;
	}
	
	/**
	 * Because the dialog is modal, setVisible blocks until dispose, so the results are ready when
	 * the constructor returns. Centering example: a 492 by 187 dialog on a 1920 by 1080 screen
	 * gets its top-left corner at 714, 447.
	 */
	public ChangePasswordDialog(final int userType,  Env env) {
		this.env = env;
		this.init(userType);
		this.setSize(482 + 10, 177 + 10);
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = this.getWidth();
		int height = this.getHeight();
		this.setBounds(screensize.width / 2 - width / 2, screensize.height / 2 - height / 2, width, height);
		this.setModal(true);		
		this.setVisible(true);
	}
	/**
	 * 设置为管理员修改密码
	 */
	public ChangePasswordDialog(Env env) {
		// Works like the two-argument constructor in admin mode, but this constructor also makes
		// the dialog non-resizable.
		this.env = env;
		this.init(CHANGE_FOR_ADMIN);	
		this.setSize(482 + 10, 177 + 10);
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = this.getWidth();
		int height = this.getHeight();
		this.setBounds(screensize.width / 2 - width / 2, screensize.height / 2 - height / 2, width, height);
		this.setResizable(false);
		this.setModal(true);
		this.setVisible(true);
		
	}
}

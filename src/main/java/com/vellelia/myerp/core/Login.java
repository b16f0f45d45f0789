/*
 * Presents a Swing login form, run as an applet or inside a host container, where the user picks a
 * middle-tier server, a data source, a role and an organization, then signs in and hands control
 * to an IStartup. The form fills in a chain: reloadDataSources lists the server's data sources,
 * switchDataSource loads roles and organizations for the chosen source, and loadCorps enables OK
 * only when organizations exist. Each choice is written into the shared global Env as it changes.
 * Every static login entry point ends in loginCore, which performs the server login and stores the
 * session id on that Env. Parallel lists keep database ids aligned with combo box rows by index,
 * and static helpers expose private members and steps to code outside the class.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.IStartup;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import unnamed.LoginActionListener;
import unnamed.LoginActionListener2;
import unnamed.LoginActiveItemListener;
import unnamed.LoginCancelAction;
import unnamed.LoginComboSelectionListener;
import unnamed.LoginEnterKeyListener;
import unnamed.LoginFocusListener;
import unnamed.LoginItemStateListener;
import unnamed.LoginKeyListener;
import unnamed.LoginLanguageAction;
import unnamed.LoginToggleAction;
import unnamed.LoginWindowListener;
import unnamed.NoOpLoginActionListener;
import unnamed.GlobalSettings;

/**
 * init must run before any other instance method, because it creates the id lists and most
 * widgets; controls sit on a GridBagLayout at grid rows 2 to 14 and columns 0 to 3, with the
 * button bar on row 14.
 */
public class Login extends JApplet {
	/**
	 * Defaults to the applet's own content pane; the constructor swaps in the host container when
	 * running stand-alone.
	 */
	private Container contentPane = this.getContentPane();
	private JLabel userNameLabel;
	private JTextField userNameField;
	private JPasswordField passwordField;
	private JButton connectButton;
	private JTextField serverField;
	private JLabel serverLabel;
	private JComboBox roleCombo;
	private JLabel roleLabel;
	private JLabel passwordLabel;
	private JLabel dataSourceLabel;
	private JComboBox dataSourceCombo;
	private JButton createDbButton;
	private JLabel unitCodeLabel;
	private JComboBox corpCombo;
	private JButton okButton;
	private JButton cancelButton;
	private JButton languageButton;
	private JButton modeButton;
	private DSNList dsnList;
	private IStartup startup;
	private GridBagLayout gridLayout;
	/**
	 * When true, the server, data source and organization rows are hidden, leaving only user name,
	 * password and role visible.
	 */
	private boolean extendedMode = true;
	/**
	 * Static, so the outcome of the latest performLogin is shared by every instance and read
	 * through isLoginPassed.
	 */
	private static boolean loginPassed = false;

	/**
	 * loadRoles fills roleCodes, roleNames and roleIds together, so index i in each list describes
	 * the same role and matches row i of roleCombo.
	 */
	private ArrayList roleCodes;
	private ArrayList roleNames;
	private ArrayList roleIds; // Integer
	/**
	 * Each entry is the organization id for the corpCombo row at the same index.
	 */
	private ArrayList corpIds; // Integer
	private String lastDsn;
	public String userCode = "";
	/**
	 * Organization id that performLogin sends; init sets it from the selected row and loadCorps
	 * compares against it to restore a prior selection.
	 */
	public int corpId;

	private int defaultTypeId;

	/**
	 * In stand-alone mode every control is added to the container supplied by startup instead of
	 * the applet pane.
	 */
	public Login(IStartup startup, boolean isStandAlon) {
		userCode = "";
		this.startup = startup;
		if (isStandAlon)
			contentPane = startup.getContainer();
	}

	/**
	 * Returns false and shows an error when the password equals the vip literal, ignoring case;
	 * performLogin checks this before logging in, so that value never reaches doLogin from the
	 * form.
	 */
	public static boolean notVipPass(String password) {
		if ("${vendor's vip}".equalsIgnoreCase(password)) {
			App.showErrorBox(new BKError(12345, null, App.t("invalidate password"))); //sysLang
			return false;
		}

		return true;
	}

	/**
	 * Only the eight server, data source and organization controls change visibility, so all eight
	 * must exist before the first call. The compact layout defines 15 rows, covering grid rows 0
	 * to 14 used by init, and the extended one defines 13.
	 */
	private void setExtendedMode(boolean isExtended) {
		int leftColumn = 6;
		int componentRow = 0;
		if (gridLayout == null)
			contentPane.setLayout(gridLayout = new GridBagLayout());
		// Four equal columns, each at least 6 pixels wide with weight 0.1, matching grid columns 0
		// to 3.
		gridLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
		gridLayout.columnWidths = new int[] { leftColumn, leftColumn, leftColumn, leftColumn };
		// In extended mode rows 7 to 10, which include the hidden server and data source rows,
		// collapse to zero height and zero weight so no gap remains.
		if (isExtended) {
			gridLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.1, 0.1, 0.1, 0.1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
			gridLayout.rowHeights = new int[] { 6, 6, 6, 6, 6, 6, 6, componentRow, componentRow, componentRow,
					componentRow, 6, 6 };
		} else {
			gridLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0,
					0.1 };
			gridLayout.rowHeights = new int[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
		}

		unitCodeLabel.setVisible(!isExtended);
		corpCombo.setVisible(!isExtended);
		serverLabel.setVisible(!isExtended);
		serverField.setVisible(!isExtended);
		connectButton.setVisible(!isExtended);
		dataSourceLabel.setVisible(!isExtended);
		dataSourceCombo.setVisible(!isExtended);
		createDbButton.setVisible(!isExtended);
		extendedMode = isExtended;
	}

	/**
	 * Stores the language id on the global Env before re-reading every caption through App.t, so
	 * calling it again relabels the whole form.
	 */
	private void applyLanguage(int langId) {
		App.getGlobalEnv().setLangID(langId);
		userNameLabel.setText(App.t("User Name") + ":"); //sysLang
		passwordLabel.setText(App.t("Password") + ":"); //sysLang
		roleLabel.setText(App.t("User Role") + ":"); //sysLang
		unitCodeLabel.setText(App.t("Unit Code") + ":"); //sysLang
		serverLabel.setText(App.t("Middle Tier Server") + ":"); //sysLang
		dataSourceLabel.setText(App.t("Data Source") + ":"); //sysLang
		modeButton.setText(App.t("Mode")); //sysLang
		cancelButton.setText(App.t("Cancel")); //sysLang
		connectButton.setText(App.t("Connect")); //sysLang
		createDbButton.setText(App.t("Create Database")); //sysLang
		languageButton.setText(App.t("Language")); //sysLang
		okButton.setText(App.t("OK")); //sysLang
	}

	/**
	 * Fills the data source combo from the named server and then selects its data. Example: a
	 * blank field on host pc1 becomes pc1:8089, which is also written back into the field. Any
	 * failure is rethrown unchanged and unwrapped.
	 */
	private void reloadDataSources(String serverName) {
		try {
			Env env = App.getGlobalEnv();
			if (StringUtil.isBlankOrNull(serverName)) {
				serverName = getHostName(8089);
				serverField.setText(serverName);
			}

			// Trimmed before it becomes the global server and the DSNList key, so stray spaces
			// typed in the field are not part of the name.
			serverName = serverName.trim();
			Env.setGServer(serverName);
			dsnList = DSNList.getInstance(serverName);
			// Combo rows follow dsnList order, which lets switchDataSource and performLogin map
			// the selected index straight back to a DSN and database type.
			dataSourceCombo.removeAllItems();
			for (int i = 0; i < dsnList.getCount(); ++i) {
				dataSourceCombo.addItem(dsnList.getDescription(i));
			}
			// The user name field starts with the Env's user code, and Administrator when that is
			// blank.
			userCode = env.getUserCode();
			userNameField.setText(userCode);
			if (StringUtil.isBlankOrNull(userCode)) {
				userCode = "Administrator";
				userNameField.setText("Administrator");
			}

			// Runs last, so roles and organizations are loaded for whichever data source the
			// refilled combo now selects.
			switchDataSource();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * The lists and the combo are emptied first, so a blank user name leaves no roles and returns
	 * before the Env's role list is touched.
	 */
	private void loadRoles() {
		try {
			roleIds.clear();
			roleCodes.clear();
			roleNames.clear();
			String loginName = userNameField.getText();
			roleCombo.removeAllItems();
			if (loginName == null || loginName.length() == 0) {
				return;
			}

			// Selects the groups the operator belongs to plus the operator's own id, matching the
			// code case-insensitively; single quotes are doubled first, so ab'c is embedded as
			// ab''c.
			String optionSql = "select operatorgroupid as id from gp_optgrpopt where operatorid in (select id from gp_operator where upper(code)=upper('%s')) union select id from gp_operator where upper(code)=upper('%s')";
			// Escape quotes before embedding the user code into SQL
			optionSql = String.format(optionSql, loginName.replace("'", "''"), loginName.replace("'", "''"));
			// Takes each distinct role linked to those ids whose status is 0 or 1; the status
			// filter also drops links whose role row is missing, since a null status fails the IN
			// test.
			String roleSql = "select distinct r.id as id, r.code as code, r.name as name  from GP_OPTRole p left join GP_Roles r on p.roleid=r.id  where p.optid in(%s) and r.status in(0,1)";
			roleSql = String.format(roleSql, optionSql);

			BKRowSet rows = BKMSysBase.SysLoginV8_Query(roleSql, App.getGlobalEnv());
			int count = rows.bkSize();
			for (int i = 0; i < count; i++) {

				// Row positions are 1-based, so loop index i reads row i+1; columns 1 to 3 are id,
				// code and name.
				rows.bkAbsolute(i + 1);
				roleIds.add(Integer.valueOf(rows.bkGetInt(1)));
				roleCodes.add(rows.bkGetString(2));
				roleNames.add(rows.bkGetString(3));
			}
			// The roles the session may take are those of this operator (not the last one typed).
			App.getGlobalEnv().setRoleList((Integer[]) roleIds.toArray(new Integer[0]));
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Appends without clearing, so it must follow loadRoles, which empties the combo. With a
	 * DefaultComboBoxModel the first item added to an empty model becomes selected, so
	 * getSelectedRoleId then returns the first role.
	 */
	private void fillRoleCombo() {
		int count = roleIds.size();
		for (int i = 0; i < count; ++i) {
			roleCombo.addItem(roleNames.get(i));
		}

	}

	/**
	 * Rebuilds organization ids and names from a CorpList built on the given Env, which already
	 * carries the data source and role chosen before the call.
	 */
	private void loadCorps(Env env, boolean isReserve) {
		try {
			corpIds.clear();
			CorpList corpDictionary = new CorpList(env);
			corpCombo.removeAllItems();
			for (int i = 0; i < corpDictionary.getCount(); ++i) {
				corpIds.add(Integer.valueOf(corpDictionary.getID(i)));
				corpCombo.addItem(corpDictionary.getName(i));
			}

			// With zero organizations OK is disabled and the method returns before any
			// reselection.
			int itemCount = corpCombo.getItemCount();

			if (itemCount == 0) { // 如果没有组织则不允许登录
				okButton.setEnabled(false);
				return;
			} else {
				okButton.setEnabled(true);
			}

			// When isReserve is false the combo keeps the selection it made while being filled.
			if (!isReserve)
				return;

			// 如果ComoBox中包含之前选择的组织ID则继续选择之前的值
			int itemIndex = -1;
			// Stops at the first id equal to corpId; with no match the selection the combo made on
			// filling stays.
			for (int i = 0; i < itemCount; ++i) {
				if (((Integer) corpIds.get(i)).intValue() == corpId) {
					itemIndex = i;
					break;
				}
			}
			if (itemIndex != -1) {
				corpCombo.setSelectedIndex(itemIndex);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Does nothing when no list is loaded or the combo is empty. Otherwise it reloads only if the
	 * selected DSN differs from the Env's, ignoring case: an Env DSN of ERP and a row erp reload
	 * nothing.
	 */
	private void switchDataSource() {
		if (dsnList == null)
			return;

		if (dataSourceCombo.getItemCount() == 0)
			return;

		try {
			String dsn = dsnList.getDSN(dataSourceCombo.getSelectedIndex());
			int dbType = dsnList.getDBType(dataSourceCombo.getSelectedIndex());
			String server = serverField.getText();
			Env env = App.getGlobalEnv();
			if (!env.getDSN().equalsIgnoreCase(dsn)) {
				env.setDSN(dsn);
				env.setDBType(dbType);
				Env.setGServer(server);
				// Order matters: roles are loaded and shown, the Env takes the selected role, and
				// only then are organizations read with that role in place.
				loadRoles();
				fillRoleCombo();
				env.setRoleID(getSelectedRoleId());
				loadCorps(env, true);
			}
		} catch (Throwable ex) {
			// Any failure is shown and the role and organization combos are emptied, which leaves
			// OK with nothing to choose.
			App.showErrorBox(ex);
			corpCombo.removeAllItems();
			roleCombo.removeAllItems();
		}
	}

	/**
	 * Returns 0 when no roles are loaded or nothing is selected; callers treat any value of 0 or
	 * below as no role.
	 */
	private int getSelectedRoleId() {
		if (roleIds.size() > 0 && roleCombo.getSelectedIndex() >= 0) {
			return ((Integer) roleIds.get(roleCombo.getSelectedIndex())).intValue();
		} else {
			return 0;
		}
	}

	/**
	 * Ends the given sessions on the server and then clears the Env's session id.
	 */
	public static void doLogout(String clientName, Integer[] sessionIDs) throws Throwable {
		Env env = App.getGlobalEnv();

		BKMSysBase.SysLoginV8_Logout(sessionIDs, clientName, env);
		env.setSessionID(0);
	}

	/**
	 * Moves the viewer's Env to another role and organization within the current session without
	 * logging in again; a role id of 0 or below is refused with an error box and false.
	 */
	public static boolean switchRole(BillViewer bv, String serverName, String dsn, int corpId, String corpName, String userCode, int defaultTypeId,
			int dbType, int roleId, String roleName) throws Throwable {
		Env env = bv.getEnv();
		if (roleId <= 0) {
			App.showErrorBox(new BKError(12345, null, App.t("invalidate role"))); //sysLang
			return false;
		}

		try {
			env.setDBType(dbType);
			env.setDSN(dsn);
			Env.setGServer(serverName);
			env.setUserCode(userCode);
			BillMetaData meta = BillUIHelp.getBillMetaData();
			// With MergeRoleRights off the Env's role list is narrowed to the chosen role alone;
			// with it on, the list loaded earlier is kept.
			if (!meta.MergeRoleRights) {
				Integer roleIds[] = new Integer[] { roleId };
				env.setRoleList(roleIds);
			}
			env.setRoleID(roleId);
			env.setRoleName(roleName);
			env.setCorpID(corpId);
			env.setCorpName(corpName);
			// Records the new role on the s_login row of the current session; both values are
			// ints, so nothing needs quoting.
			String sql = "update s_login set roleid = " + roleId + " where sessionid = " + env.getSessionID();
			BillMidLib.MBillContext_DBQuery(sql, true, true, env);
			return true;
		} catch (Throwable e) {
			App.showErrorBox(e);
			return false;
		}
	}

	/**
	 * Performs one login on the given Env: sets the DSN, checks the role, prepares the password,
	 * calls the server login, stores the session id and clears the current operator dictionary.
	 * Returns false after showing the error on failure.
	 */
	private static boolean loginCore(Env env, String serverName, String dsn, int corpId, String corpName, String userCode, String password,
			int defaultTypeId, boolean isEncryptPassword, int dbType, int roleId, String roleName, boolean isCheckOnline, String clientName,
			boolean isKillOld) {
		// Restored in the catch block, so a failed login leaves the Env's data source as it was.
		String oldDsn = env.getDSN();
		try {

			if (dsn != null && !dsn.equalsIgnoreCase(env.getDSN()))
				env.setDSN(dsn);
			ILoginCenter server = EnvUtil.getLoginCenter();
			// With a login center, an INTERCEPT from checkRoleID returns true at once with no
			// server login and no session id; without one, the role id must be positive.
			if (null != server) {
				if (server.checkRoleID(roleId) == IntfType.INTERCEPT) {
					return true;
				}
			} else {
				if (roleId <= 0) {
					App.showErrorBox(new BKError(12345, null, App.t("invalidate role"))); //sysLang
					return false;
				}
			}

			// INITENV stays set only for the login itself; the finally block removes it on every
			// exit path.
			IContext ctx = ContextUtil.get();
			if (null != ctx) {
				ctx.setAttribute("INITENV", true);
			}
			Env.setGServer(serverName);
			// A configured PwdType must be an integer; any other text throws
			// NumberFormatException, which the catch below shows before returning false.
			String strPWDType = App.getLoginUIIni("PWD", "PwdType");
			if (!StringUtil.isBlankOrNull(strPWDType)) {
				int type = Integer.parseInt(strPWDType);
				env.setPWDType(type);
			}
			String pwd = password;
			// The vip literal is replaced by the VipPass value from the login ini when one is
			// configured; the debug line records only whether it exists.
			if ("${vendor's vip}".equalsIgnoreCase(pwd)) {
				String vippwd = App.getLoginUIIni("Vip", "VipPass");
				DebugUtil.debug(">vip pass configured:" + (vippwd != null));
				if (vippwd != null) {
					pwd = vippwd;
				}
			}
			// Encryption also stores the encrypted value on the Env; when isEncryptPassword is
			// false the password is sent as given and the Env's password is left alone.
			if (isEncryptPassword) {
				pwd = PwdEncryptor.encryptPWD(pwd, env);
				env.setUserPassword(pwd);
			}
			RefParameter refSessionID = new RefParameter(Integer.valueOf(0));
			RefParameter refMessage = new RefParameter("");
			env.setRoleName(roleName);
			env.setCorpName(corpName);
			env.setUserCode(userCode);
			// The returned session id is the one kept on the Env, used later by switchRole and
			// doLogout.
			int sessionId = BKMSysBase.SysLoginV8_Login(userCode, pwd, refSessionID, refMessage, dsn, corpId, clientName, defaultTypeId,
					dbType, serverName, roleId, isCheckOnline, isKillOld, env);
			env.setSessionID(sessionId);
			BillMetaData meta = BillUIHelp.getBillMetaData();
			if (!meta.MergeRoleRights) {
				Integer roleIds[] = new Integer[] { roleId };
				env.setRoleList(roleIds);
			}
			DebugUtil.debug("#sessionID=" + sessionId);
			// 清除 cur opt dictionary
			BKDictionarys.INSTANCE.clearCurOptDictionaty(env);
		} catch (Throwable e) {
			env.setDSN(oldDsn);
			// Only a BKError with code 10000001 carried as the cause escapes to the caller, thrown
			// unchecked; every other failure is shown and reported as false.
			Throwable innerEx = e.getCause();
			if (innerEx instanceof BKError && ((BKError) innerEx).getErrCode() == 10000001) {
				throw sneakyThrow(innerEx);
			}

			App.showErrorBox(e);
			return false;
		} finally {
			// 清除第一次初始化标志
			IContext ctx = ContextUtil.get();
			if (null != ctx) {
				ctx.removeAttribute("INITENV");
			}

		}
		return true;
	}

	/**
	 * Plain login that keeps existing sessions, as isKillOld is false.
	 */
	private static boolean loginWithClient(String serverName, String dsn, int corpId, String corpName, String userCode, String password,
			int defaultTypeId, boolean isEncryptPassword, int dbType, int roleId, String roleName, boolean isCheckOnline,
			String clientName) {
		return loginWithEnv(serverName, dsn, corpId, corpName, userCode, password, defaultTypeId, isEncryptPassword, dbType, roleId, roleName,
				isCheckOnline, clientName, false);
	}

	/**
	 * Login with empty organization and role names and with the online check on.
	 */
	public static boolean loginWithDefaults(String serverName, String dsn, int corpId, String userCode, String password,
			int defaultTypeId, boolean isEncryptPassword, int dbType, int roleId, String clientName) {
		return loginWithClient(serverName, dsn, corpId, "", userCode, password, defaultTypeId, isEncryptPassword, dbType, roleId, "", true, clientName);
	}

	/**
	 * In web middle-tier mode it first refuses to proceed when this browser session already
	 * belongs to another user, or to the same user with a different organization or role, then
	 * logs in through loginWithClient.
	 */
	public static boolean doLogin(String serverName, String dsn, int corpId, String corpName, String userCode, String password,
			int defaultTypeId, boolean isEncryptPassword, int dbType, int roleId, String roleName, boolean isCheckOnline) throws Throwable {
		Env env = App.getGlobalEnv();
		String oldDsn = env.getDSN();
		try {

			if (dsn != null && !dsn.equalsIgnoreCase(env.getDSN()))
				env.setDSN(dsn);
			boolean bContinue = true;
			if (App.isWebMid()) {
				ILoginCenter server = EnvUtil.getLoginCenter();
				if (null != server) {
					// An INTERCEPT from doLoginInUI only skips the session check below; the login
					// at the end of the method still runs.
					bContinue = server.doLoginInUI(serverName, dsn, corpId, corpName, userCode, password, defaultTypeId, isEncryptPassword,
							dbType, roleId, roleName, isCheckOnline, computeClientName(env)) != IntfType.INTERCEPT;
				}
				if (bContinue) {
					String dsnSessionID = env.getDSNSessionID();
					// Looks up the s_login row whose WSID equals the Env's DSN session id; quotes
					// are doubled, and a null id is formatted as the text null.
					String sql = "select s.SESSIONID, s.CORPID, s.OPERATORID, s.ROLEID, s.WSID, s.COMPUTERNAME, o.CODE, o.NAME, r.NAME as ROLENAME from S_LOGIN s left join GP_OPERATOR o on s.OPERATORID=o.ID left join GP_ROLES r on s.ROLEID=r.ID where s.WSID='%s'";
					sql = String.format(sql, dsnSessionID == null ? null : dsnSessionID.replace("'", "''"));
					BKRowSet rows = BKMSysBase.SysLoginV8_Query(sql, env);
					if (rows.bkSize() > 0) {
						rows.bkFirst();
						int s_corpId = rows.bkGetInt("CORPID");
						int s_roleId = rows.bkGetInt("ROLEID");
						String clientName = rows.bkGetString("COMPUTERNAME");
						String s_userCode = rows.bkGetString("CODE");
						String s_userName = rows.bkGetString("NAME");
						// Example: a stored code ADMIN matches a typed admin; if the stored
						// organization is 1 and the requested one is 2, the second check throws,
						// naming the stored computer.
						if (!s_userCode.equalsIgnoreCase(userCode)) {
							throw new BKError(12345, "login", "当前浏览器中已经有用户:" + s_userName + "登录使用中,请注销当前用户后再登录.");
						}
						if (s_corpId != corpId || s_roleId != roleId) {
							throw new BKError(12345, "login", "用户:" + userCode + "已经在[" + clientName + "]登录,请注销该用户后再登录.");
						}
					}
				}
			}
		} catch (Throwable e) {
			// Restores the previous DSN before rethrowing, so a refused login does not leave the
			// new data source on the Env.
			env.setDSN(oldDsn);
			throw e;
		}
		return loginWithClient(serverName, dsn, corpId, corpName, userCode, password, defaultTypeId, isEncryptPassword, dbType, roleId, roleName,
				isCheckOnline, computeClientName(env));
	}

	/**
	 * Same as the full doLogin with the online check turned on.
	 */
	public static boolean doLogin(String serverName, String dsn, int corpId, String corpName, String userCode, String password,
			int defaultTypeId, boolean isEncryptPassword, int dbType, int roleId, String roleName) throws Throwable {
		return doLogin(serverName, dsn, corpId, corpName, userCode, password, defaultTypeId, isEncryptPassword, dbType, roleId, roleName, true);
	}

	/**
	 * Binds the global Env and forwards every argument unchanged to loginCore.
	 */
	private static boolean loginWithEnv(String serverName, String dsn, int corpId, String corpName, String userCode, String password,
			int defaultTypeId, boolean isEncryptPassword, int dbType, int roleId, String roleName, boolean isCheckOnline, String clientName,
			boolean isKillOld) {
		return loginCore(App.getGlobalEnv(), serverName, dsn, corpId, corpName, userCode, password, defaultTypeId, isEncryptPassword, dbType,
				roleId, roleName, isCheckOnline, clientName, isKillOld);
	}

	/**
	 * Logs in with the online check on and isKillOld set; it skips the browser session check that
	 * doLogin makes.
	 */
	public static boolean doLoginKillOld(String serverName, String dsn, int corpId, String corpName, String userCode, String password,
			int defaultTypeId, boolean isEncryptPassword, int dbType, int roleId, String roleName) throws Throwable {
		Env env = App.getGlobalEnv();
		String clientName = computeClientName(env);
		return loginWithEnv(serverName, dsn, corpId, corpName, userCode, password, defaultTypeId, isEncryptPassword, dbType, roleId, roleName,
				true, clientName, true);
	}

	/**
	 * In web middle-tier mode the name comes from the request context; otherwise it is the local
	 * host name plus the port of the global server. Example: a server of srv:9000 on host pc1
	 * gives pc1:9000, and srv with no colon gives pc1.
	 */
	private static String computeClientName(Env env){
		if (App.isWebMid()){
			IContext ctx = ContextUtil.get();
			return ContextUtil.getComputeName(ctx, env);
		}else{
			String srv = Env.getGServer();
			String port = "";
			int nport = 0;
			if (srv != null && !srv.isEmpty()){
				int pos = srv.indexOf(':');
				// pos > 0 ignores a colon in the first position; a port that is not numeric makes
				// parseInt throw NumberFormatException.
				if (pos > 0) {
					port = srv.substring(pos + 1);
					if (port != null && !port.isEmpty()) {
						nport = Integer.parseInt(port);
					}
				}
			}
			return getHostName(nport);
		}
	}

	public static String getHostName(int port) {
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			String hostname = inetAddress.getHostName();// 会有错误
			return hostname + (port > 0 ? ":" + port : "");
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			return "127.0.0.1" + (port > 0 ? ":" + port : "");
		}
	}

	/**
	 * Hides and removes every control before calling startup.exit, so the host container is left
	 * empty.
	 */
	public final void close() {
		if (dialog != null)
			dialog.dispose();
		if (startup != null) {
			Component[] arrComp = contentPane.getComponents();
			for (Component c : arrComp) {
				c.setVisible(false);
			}
			contentPane.removeAll();
			startup.exit();
		}
	}

	/**
	 * Submits the form: reloads data first when no organizations are loaded, validates the
	 * password and role, logs in, copies display names into the Env and starts the application.
	 * Every failure sets loginPassed to false.
	 */
	public final void performLogin() {
		try
		{
			// If corpCombo.ItemCount is 0, reload date Source and reload
			// roles.
			if (this.corpCombo.getItemCount() == 0)
				this.reloadDataSources(this.serverField.getText());

			String server = this.serverField.getText();
			int DSNIndex = this.dataSourceCombo.getSelectedIndex();
			String dsn = this.dsnList.getDSN(DSNIndex);
			int DBtype = this.dsnList.getDBType(DSNIndex);
			// The organization comes from the corpId field, not from the combo's current row.
			int corp = this.corpId;
			String userCode = this.userNameField.getText();
			String password = String.valueOf(this.passwordField.getPassword());

			if (!notVipPass(password)) {
				loginPassed = false;
				return;
			}

			int roleID = getSelectedRoleId();
			if (roleID <= 0) {
				App.showErrorBox(new BKError(12345, null, App.t("must select role"))); //sysLang
				loginPassed = false;
				return;
			}

			// The password is always encrypted here, and the role and organization names are
			// passed empty and filled in after a successful login.
			if (!doLogin(server, dsn, corp, "", userCode, password, defaultTypeId, true, DBtype, roleID, "")) {
				DebugUtil.debug(">Login denied.");
				loginPassed = false;
				return;
			}
			Env env = App.getGlobalEnv();
			// Names come from the parallel lists by locating each id's index, so the lists must
			// still match their combos at this point.
			env.setRoleName((String) roleNames.get(roleIds.indexOf(Integer.valueOf(roleID))));
			env.setCorpName(corpCombo.getItemAt(corpIds.indexOf(Integer.valueOf(corp))).toString());
			// The description is found by searching dsnList for the DSN rather than by the combo
			// index.
			env.setDSNDescription(this.dsnList.getDescription(this.dsnList.getIndexByDSN(dsn)));
			DebugUtil.debug(">Login passed.");
			if (dialog != null)
				dialog.dispose();
			// The same teardown as close, but it ends in startup.start; only this branch sets
			// loginPassed to true.
			if (startup != null) {
				Component[] arrComp = contentPane.getComponents();
				for (Component c : arrComp) {
					c.setVisible(false);
				}
				contentPane.removeAll();
				startup.start();
				loginPassed = true;
			} else {
				App.showErrorBox(new BKError(12345, null, App.t("applet load error"))); //sysLang
				loginPassed = false;
			}

		} catch (Throwable e) {
			App.showErrorBox(e);
			loginPassed = false;
		}
	}

	/**
	 * Reports the login dialog's state while it exists, then the host's, and only otherwise the
	 * applet's own.
	 */
	@Override
	public boolean isActive() {
		if (dialog != null) {
			return dialog.isActive();
		}

		if (startup != null) {
			return startup.isActive();
		}

		return super.isActive();
	}

	// Initialize the app.
	@Override
	public void init() {
		// Any failure in init is converted by BKException.dealEx and thrown.
		try {
			// Set defaults.
			Env env = App.getGlobalEnv();
			// Created here and nowhere else, so the role and organization methods depend on init
			// having run.
			this.roleIds = new ArrayList();
			this.roleCodes = new ArrayList();
			this.roleNames = new ArrayList();
			this.corpIds = new ArrayList();
			this.defaultTypeId = GlobalSettings.version;
			this.corpId = 0;
			// A missing startup or blank service ends init with a service not config error
			// wrapping the cause.
			try {
				if (startup == null || StringUtil.isBlankOrNull(startup.getService()))
					throw new RuntimeException("service not config");
				else {
					Env.setGService(startup.getService());
				}
			} catch (Throwable ex) {
				throw new Exception("service not config", ex);
			}
			String server = null;
			// A server is chosen only when the Env has none: the startup's server if set,
			// otherwise the local host on port 8089, which is also the fallback when lookup fails.
			if (StringUtil.isBlankOrNull(env.getServer()))
				try {
					if (startup != null && !StringUtil.isBlankOrNull(startup.getServer())) {
						server = startup.getServer();
					} else
						server = getHostName(8089);
					Env.setGServer(server);
				} catch (Throwable ex) {
					ex.printStackTrace();
					Env.setGServer(getHostName(8089));
				}
			this.lastDsn = "";
			// Widget creation failures are printed and skipped; the data loading that follows
			// still runs.
			try {
				// These eight exist before setExtendedMode because it toggles them. unitCodeLabel
				// and corpCombo are replaced later in this block, and the setExtendedMode call
				// near the end of init applies visibility to those final instances.
				this.serverLabel = new javax.swing.JLabel();
				this.serverField = new javax.swing.JTextField();
				this.connectButton = new javax.swing.JButton();
				this.dataSourceLabel = new javax.swing.JLabel();
				this.dataSourceCombo = new javax.swing.JComboBox();
				this.createDbButton = new javax.swing.JButton();
				this.unitCodeLabel = new javax.swing.JLabel();
				this.corpCombo = new javax.swing.JComboBox();

				setExtendedMode(true);
				setSize(567, 278);
				setPreferredSize(new Dimension(567, 278));
				userNameLabel = new JLabel(App.t("user name")); //sysLang
				contentPane.add(userNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
				userNameField = new javax.swing.JTextField();
				userNameField.addKeyListener(new LoginKeyListener(this));
				userNameField.addFocusListener(new LoginFocusListener(this));
				contentPane.add(userNameField, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				passwordLabel = new javax.swing.JLabel();
				contentPane.add(passwordLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
				passwordField = new javax.swing.JPasswordField();
				contentPane.add(passwordField, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				roleLabel = new javax.swing.JLabel();
				contentPane.add(roleLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
				DefaultComboBoxModel roleComboBoxModel = new DefaultComboBoxModel(new String[] {});
				roleCombo = new javax.swing.JComboBox();
				roleCombo.setModel(roleComboBoxModel);
				roleCombo.addItemListener(new LoginActiveItemListener(this));
				contentPane.add(roleCombo, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				contentPane.add(serverLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
				serverField.addKeyListener(new LoginEnterKeyListener(this));
				contentPane.add(serverField, new GridBagConstraints(1, 8, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				connectButton.addActionListener(new LoginActionListener(this));
				contentPane.add(connectButton, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				contentPane.add(dataSourceLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
				dataSourceCombo.addItemListener(new LoginItemStateListener(this));
				contentPane.add(dataSourceCombo, new GridBagConstraints(1, 10, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				contentPane.add(createDbButton, new GridBagConstraints(3, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				unitCodeLabel = new javax.swing.JLabel();
				contentPane.add(unitCodeLabel, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
				corpCombo = new javax.swing.JComboBox();
				corpCombo.addItemListener(new LoginComboSelectionListener(this));
				corpCombo.addActionListener(new NoOpLoginActionListener(this));
				contentPane.add(corpCombo, new GridBagConstraints(1, 12, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				// Add buttons at bottom of the content pane.
				JPanel buttonPanel = new JPanel();
				contentPane.add(buttonPanel, new GridBagConstraints(0, 14, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
				buttonPanel.add(Box.createHorizontalGlue());
				// Captions start in English; applyLanguage at the end of init replaces every one.
				buttonPanel.add(this.okButton = new JButton("OK"));
				okButton.addActionListener(new LoginActionListener2(this));
				buttonPanel.add(Box.createHorizontalGlue());
				buttonPanel.add(this.cancelButton = new JButton("Cancel"));
				cancelButton.addActionListener(new LoginCancelAction(this));
				buttonPanel.add(Box.createHorizontalGlue());
				buttonPanel.add(this.languageButton = new JButton("Language"));
				languageButton.addActionListener(new LoginLanguageAction(this));
				buttonPanel.add(Box.createHorizontalGlue());
				buttonPanel.add(this.modeButton = new JButton("Mode"));
				modeButton.setMnemonic('m');
				modeButton.addActionListener(new LoginToggleAction(this));
				buttonPanel.add(Box.createHorizontalGlue());
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			// The server field is filled from the Env only after every widget exists, and
			// reloadDataSources rereads the same value.
			this.serverField.setText(env.getServer());
			reloadDataSources(env.getServer());
			if (this.dataSourceCombo.getItemCount() > 0) {
				int index = 0;
				if (this.lastDsn.length() > 0) {
					index = this.dsnList.getIndexByDSN(this.lastDsn);
				}

				if (index < 0)
					index = 0;
				this.dataSourceCombo.setSelectedIndex(index);
				env.setDSN(this.dsnList.getDSN(index));
				env.setDBType(this.dsnList.getDBType(index));
				loadRoles();
				fillRoleCombo();
				// The role selected is the one matching the Env's earlier role id when it is in
				// the list, otherwise the first row.
				if (this.roleIds.size() > 0) {
					int roleIndex = 0;
					int roleID;
					if ((roleID = env.getRoleID()) > 0) {
						for (int i = 0; i < this.roleIds.size(); ++i)
							if (roleID == ((Integer) this.roleIds.get(i)).intValue()) {
								roleIndex = i;
								break;
							}
					}
					this.roleCombo.setSelectedIndex(roleIndex);
				}
				env.setRoleID(getSelectedRoleId());
				// isReserve is false because the organization row is chosen explicitly below, from
				// the Env's organization id or else row 0.
				loadCorps(env, false);
				int corpIndex = 0;
				int corpID = env.getCorpID();

				if ((corpCombo.getItemCount() > 0) && (corpID > 0))
					for (int i = 0; i < this.corpIds.size(); ++i) {
						if (((Integer) this.corpIds.get(i)).intValue() == corpID) {
							corpIndex = i;
							break;
						}
					}

				// Adding 999 to both the combo and the id list keeps row 0 resolvable when no
				// organizations were loaded; the combo item is an Integer, not a name.
				if (corpCombo.getItemCount() == 0)
					corpCombo.addItem(999);
				if (corpIds.size() == 0)
					corpIds.add(Integer.valueOf(999));
				corpCombo.setSelectedIndex(corpIndex);
				corpId = ((Integer) corpIds.get(corpIndex)).intValue();
			}

			// The combo is empty here only when no data source was found, so the form then opens
			// in compact mode with the server fields visible for correction.
			extendedMode = (corpCombo.getItemCount() != 0);
			setExtendedMode(extendedMode);

			if (startup != null) {
				startup.resize(400, 300);
			}

			applyLanguage(env.getLangID());
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Static, so one dialog is shared and reused by every runAsApplication call.
	 */
	private static JDialog dialog = null;

	/**
	 * Runs the form outside a browser inside a modal dialog owned by a new, unshown frame; the
	 * second title call replaces the one given to the constructor.
	 */
	public void runAsApplication() {
		init();
		start();
		JFrame af = new JFrame();
		if (dialog == null)
			dialog = new JDialog(af, App.t("Himalaya2"), true); //sysLang
		dialog.setTitle(App.t("欢迎使用博科Himalaya2系统")); //sysLang
		dialog.addWindowListener(new LoginWindowListener(this));
		// Removes whatever a previous run left in the reused dialog before adding this instance.
		dialog.getContentPane().removeAll();
		dialog.getContentPane().add(this);
		dialog.setSize(500, 310);
		dialog.setModal(true);
		// The dialog is modal, so this call blocks until it is closed.
		dialog.setVisible(true);
	}

	public static boolean isLoginPassed() {
		return loginPassed;
	}

	public static JTextField getUserCodeField(Login instance) {
		return instance.userNameField;
	}

	/**
	 * Clears and reloads the role lists; the combo stays empty until refreshRoleList runs.
	 */
	public static void reloadRoles(Login instance, boolean isReserve) {
		instance.loadRoles();
	}

	public static void refreshRoleList(Login instance) {
		instance.fillRoleCombo();
	}

	/**
	 * Does nothing while no role is selected; otherwise it stores the role and the selected data
	 * source on the Env and reloads organizations.
	 */
	public static void onRoleChanged(Login instance) {
		try {
			if (instance.getSelectedRoleId() == 0)
				return;

			Env env = App.getGlobalEnv();
			env.setRoleID(instance.getSelectedRoleId());
			int dsnIndex = instance.dataSourceCombo.getSelectedIndex();
			if (dsnIndex >= 0) {
				String dsn = instance.dsnList.getDSN(dsnIndex);
				env.setDSN(dsn);
				env.setDBType(instance.dsnList.getDBType(dsnIndex));
				boolean isReserve = env.getDSN().equalsIgnoreCase(dsn);
				Env.setGServer(instance.serverField.getText());
				instance.loadCorps(env, isReserve);
			}
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}

	public static JTextField getServerField(Login instance) {
		return instance.serverField;
	}

	public static void reloadServers(Login instance, String serverName) {
		instance.reloadDataSources(serverName);
	}

	/**
	 * The connect button is disabled during the reload and enabled again whether or not it
	 * succeeded; a failure is shown and the three combos are emptied.
	 */
	public static void refreshServersSafely(Login instance) {
		instance.connectButton.setEnabled(false);
		try {
			instance.reloadDataSources(instance.serverField.getText());
		} catch (Throwable ex) {
			App.showErrorBox(ex);
			instance.dataSourceCombo.removeAllItems();
			instance.corpCombo.removeAllItems();
			instance.roleCombo.removeAllItems();
		}
		instance.connectButton.setEnabled(true);
	}

	public static void handleDataSourceChange(Login instance) {
		instance.switchDataSource();
	}

	public static JComboBox getCorpCombo(Login instance) {
		return instance.corpCombo;
	}

	/**
	 * Returns the list object itself, so any change a caller makes also changes the id lookup that
	 * performLogin uses.
	 */
	public static ArrayList getCorpIds(Login instance) {
		return instance.corpIds;
	}

	public static boolean isExtendedMode(Login instance) {
		return instance.extendedMode;
	}

	public static void setExtendedModeOf(Login instance, boolean extendedMode) {
		instance.setExtendedMode(extendedMode);
	}

	/**
	 * Shows a language picker that starts on the entry whose id equals
	 * DataConstant.DEFAULT_LANGID; choosing OK relabels the form with that entry's id.
	 */
	public static void chooseLanguage(Login instance) {
		JComboBox languageCombo = new JComboBox();
		final String[] languageNames = { "简体中文", "English", "繁體中文", "にうほん" };
		// Each id pairs with the name at the same index in languageNames.
		final int[] language = { 0x0804, 0x0409, 0x0404, 0x0411 };
		for (int ii = 0; ii < languageNames.length; ii++) {
			languageCombo.addItem(languageNames[ii]);
			if (language[ii] == DataConstant.DEFAULT_LANGID) {
				languageCombo.setSelectedIndex(ii);
			}
		}
		final Object languageComp[] = { App.t("choose language") + ":", languageCombo }; //sysLang

		String options[] = { App.t("OK"), App.t("Cancel") }; //sysLang
		// The result is compared with OK_OPTION, whose value 0 is the index of the OK entry in
		// options.
		if (JOptionPaneEx.showOptionDialog(instance, languageComp, App.t("请选择语种"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
				options, options[0]) == JOptionPane.OK_OPTION) {
			instance.applyLanguage(language[languageCombo.getSelectedIndex()]);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original Throwable leaves unchanged and
		// unchecked; the RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}

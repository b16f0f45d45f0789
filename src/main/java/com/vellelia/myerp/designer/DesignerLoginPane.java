package com.vellelia.myerp.designer;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.DSNList;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import unnamed.DesignerLoginAction;
import unnamed.LoginPaneFocusListener;
import unnamed.PaneCloseListener;
import unnamed.ServerFieldFocusListener;

/**
 * The login pane of the remote designer: server, service, data source, user and password. The
 * data sources are read from the server whenever the server or service field loses focus; the
 * fields start from the saved history.
 */
public class DesignerLoginPane extends JPanel {

	private static final long serialVersionUID = 1L;

	public JTextField serverField = new JTextField();

	public JTextField serviceField = new JTextField();

	public JComboBox dsnCombo = new JComboBox();

	public JTextField userField = new JTextField();

	public JPasswordField passwordField = new JPasswordField();

	/** the data sources of the server, in dsnCombo order; null until read */
	public DSNList dsnList = null;

	public IHistory historyManager;

	/** told with code 0 after a successful login */
	public IPaneActionListener closeNotifier;

	/** told with code -1 when the pane is cancelled */
	public IPaneActionListener paneSupport;

	private final IImageBroker imageBroker;

	private String loadedServer = null;

	private String loadedService = null;

	public DesignerLoginPane(IImageBroker imageBroker, IHistory history, IPaneActionListener listener) {
		this.imageBroker = imageBroker;
		this.historyManager = history;
		this.closeNotifier = listener;
		this.paneSupport = listener;

		setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:8px:none,fill:200px:none,fill:0px:grow",
				"fill:0px:grow,fill:pref:none,fill:6px:none,fill:pref:none,fill:6px:none,fill:pref:none,fill:6px:none,fill:pref:none,fill:6px:none,fill:pref:none,fill:12px:none,fill:pref:none,fill:0px:grow"));
		add(new JLabel(App.t("服务器")), new CellConstraints(2, 2, 1, 1));
		add(serverField, new CellConstraints(4, 2, 1, 1));
		add(new JLabel(App.t("服务")), new CellConstraints(2, 4, 1, 1));
		add(serviceField, new CellConstraints(4, 4, 1, 1));
		add(new JLabel(App.t("数据源")), new CellConstraints(2, 6, 1, 1));
		add(dsnCombo, new CellConstraints(4, 6, 1, 1));
		add(new JLabel(App.t("用户")), new CellConstraints(2, 8, 1, 1));
		add(userField, new CellConstraints(4, 8, 1, 1));
		add(new JLabel(App.t("密码")), new CellConstraints(2, 10, 1, 1));
		add(passwordField, new CellConstraints(4, 10, 1, 1));

		JPanel buttons = new JPanel(new FormLayout("fill:0px:grow,fill:pref:none,fill:6px:none,fill:pref:none", "fill:pref:none"));
		JButton login = new JButton(App.t("登录"));
		login.addActionListener(new DesignerLoginAction(this));
		JButton cancel = new JButton(App.t("取消"));
		cancel.addActionListener(new PaneCloseListener(this));
		buttons.add(login, new CellConstraints(2, 1, 1, 1));
		buttons.add(cancel, new CellConstraints(4, 1, 1, 1));
		add(buttons, new CellConstraints(2, 12, 3, 1));

		serverField.addFocusListener(new ServerFieldFocusListener(this));
		serviceField.addFocusListener(new LoginPaneFocusListener(this));
		passwordField.addActionListener(new DesignerLoginAction(this));

		HistoryInfo info = history == null ? null : history.loadHistory();
		if (info == null) {
			info = new HistoryInfo();
		}
		serverField.setText(info.server);
		serviceField.setText(info.service);
		userField.setText(info.userID);
		onServerChanged(getServer(), getService());
		if (info.dsn != null) {
			dsnCombo.setSelectedItem(info.dsn);
		}
	}

	public String getServer() {
		return serverField.getText().trim();
	}

	public String getService() {
		return serviceField.getText().trim();
	}

	/**
	 * Reads the data sources of the server again when the server or service differs from the
	 * one they were read from; a server that cannot be reached leaves the list empty.
	 */
	public void onServerChanged(String server, String service) {
		if (server.equals(loadedServer) && service.equals(loadedService)) {
			return;
		}
		loadedServer = server;
		loadedService = service;
		Object selected = dsnCombo.getSelectedItem();
		dsnCombo.removeAllItems();
		dsnList = null;
		if (server.isEmpty() || service.isEmpty()) {
			return;
		}
		try {
			Env.setGServer(server);
			Env.setGService(service);
			dsnList = DSNList.getInstanceFor(server, service);
			int defaultIndex = -1;
			for (int i = 0; i < dsnList.getCount(); i++) {
				dsnCombo.addItem(dsnList.getDescription(i));
				if (dsnList.isDefault(i)) {
					defaultIndex = i;
				}
			}
			dsnCombo.setSelectedIndex(-1);
			if (selected != null) {
				dsnCombo.setSelectedItem(selected);
			}
			if (dsnCombo.getSelectedIndex() == -1 && dsnCombo.getItemCount() > 0) {
				dsnCombo.setSelectedIndex(defaultIndex != -1 ? defaultIndex : 0);
			}
		} catch (Throwable e) {
			dsnList = null;
			dsnCombo.removeAllItems();
			App.showErrorBox(e);
		}
	}
}

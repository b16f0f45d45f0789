/*
 * A Swing window that runs a database upgrade script against a data source chosen from a list.
 * main shows the frame, then loadConfig reads dbupdate.properties and the core property file it
 * names, and initData fills the data source list from that second file, so loadConfig has to come
 * first. Pressing confirm starts update on a worker thread. It checks for the script, deletes the
 * old log and runs the MySQL client (dbtype "3") or SQLCMD (dbtype "2"), passing the password
 * through the environment. writeLog then scans the log for error markers and ends in
 * showSuccessMessage or showErrorMessage, which set the status label and the progress bar.
 */
package com.vellelia.myerp.tools.DBUpdate;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class UpdateFrame extends JFrame implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Key prefix for the data source list: "server.dsn.name" holds one name or several names
	 * separated by commas.
	 */
	private static String DSN = "server.dsn.";

	/**
	 * Key prefix for per-source settings, read as "server.db." + name + one of ".server",
	 * ".dbtype", ".user", ".pass" or ".url".
	 */
	private static String DB = "server.db.";

	private static int WIDTH = 360; // 窗口宽

	private static int HEIGHT = 240;// 窗口高

	/**
	 * The screen width and height set here are used only by the constructor to centre the window.
	 */
	private int x = Toolkit.getDefaultToolkit().getScreenSize().width; // 取得屏幕宽度

	private int y = Toolkit.getDefaultToolkit().getScreenSize().height;// 取得屏幕高度

	private JLabel dbNameTex = new JLabel("数据库：");

	private JComboBox dbName = new JComboBox();

	private JLabel serverTex = new JLabel("服务器：");

	private JTextField serverFile = new JTextField();

	private JButton updateBut = new JButton("确  定");

	private JButton exitBut = new JButton("取  消");

	private JLabel statusTex = new JLabel("状    态：");

	private JLabel statusTexNow = new JLabel("");
	
	private JProgressBar progressBar = new JProgressBar(0,100);

	private JLabel error = new JLabel("错误日志：");
	
	private JTextArea errorTxt = new JTextArea("");
	
	private JScrollPane jsp = new JScrollPane(errorTxt);
	
	/**
	 * Holds dbupdate.properties: the name of the core property file, the script and log paths, and
	 * the MySQL client path.
	 */
	private Properties pathConfig = new Properties();

	private Properties config = new Properties();
	
	/**
	 * Set by loadConfig and put in front of every relative path that update and loadConfig build,
	 * so it is empty of meaning until loadConfig has run.
	 */
	private String appPath ;
	
	public static void main(String[] args) {
		UpdateFrame frame = new UpdateFrame();
		frame.setVisible(true);
		frame.loadConfig();
		frame.initData();
	}

	/**
	 * 主页面
	 */
	public UpdateFrame() {
		 // 设置窗口大小、位置
		setBounds(this.x / 2 - WIDTH / 2, this.y / 2 - HEIGHT / 2, WIDTH, HEIGHT);
		// 设置标题
		setTitle("数据库升级工具(DBUpdate v0.1)");
		// 设置窗口关闭按钮
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// 设置窗口是否可缩放
		setResizable(false);
		// 不使用布局
		setLayout(null);
		// 设置数据库
		dbNameTex.setBounds(10, 20, 70, 30);
		this.dbName.setBounds(80, 20, 260, 30);
		// 设置ItemListener
		this.dbName.addItemListener(this);
		//将控件添加到panel
		add(this.dbNameTex);
		add(this.dbName);
		// 设置服务器
		serverTex.setBounds(10, 60, 90, 30);
		this.serverFile.setBounds(80, 60, 260, 30);
		this.serverFile.setEditable(false);
		// 将控件添加到panel
		add(this.serverTex);
		add(this.serverFile);
		// 控件
		this.updateBut.setBounds(60, 110, 90, 30);
		this.exitBut.setBounds(220, 110, 90, 30);
		// 监听按钮
		this.exitBut.addActionListener(this);
		this.updateBut.addActionListener(this);
		// 将控件添加到panel
		add(this.updateBut);
		add(this.exitBut);
		
		//升级进度条
		statusTex.setBounds(10, 150, 60, 30);
		statusTexNow.setBounds(60, 150, 200, 30);
		add(statusTex);
		add(statusTexNow);
		
		progressBar.setBounds(60, 180, 260, 15);
		progressBar.setVisible(false);
		add(progressBar);
		
		//错误日志
		error.setBounds(10, 210, 80, 30);
		add(error);
		
		// 错误日志
		errorTxt.setLineWrap(true);
		// The log area sits at y 220 with height 130, which ends at 350, below the starting
		// 240-pixel window height, so it only shows once showErrorMessage grows the window to 400.
		jsp.setBounds(80, 220, 260, 130);
		add(jsp);
		
	}
	
	/**
	 * properties文件加载
	 */
	public void loadConfig() {
		InputStream in = null;
		try {
			appPath = App.INSTANCE.getCurrentPath();
			in = new FileInputStream(appPath + "dbupdate.properties");// 获取文件路径
			pathConfig.load(in);
			in = new FileInputStream(appPath + pathConfig.getProperty("Core.Property"));// 获取文件路径
			config.load(in);
			in.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "配置文件路径错误！", "错误", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化获取值
	 */
	public void initData(){
		String dbNames = config.getProperty(DSN + "name");
		// A value such as "a,b" adds two items, and a value with no comma adds one.
		if (dbNames.indexOf(",") != -1) {
			String[] arr = dbNames.split(",");
			for (int  i= 0; i < arr.length; i++) {
				dbName.addItem(arr[i]);
			}
		} else {
			dbName.addItem(dbNames);
		}
		// The combo box selects the first item added, so this shows the server of the first listed
		// source.
		serverFile.setText(config.getProperty(DB + dbName.getSelectedItem() + ".server"));
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (this.exitBut.equals(evt.getSource()))
			// 点击退出键
			System.exit(0);
		else if (this.updateBut.equals(evt.getSource())) {
			// 点击更新键
			this.setSize(WIDTH, HEIGHT);
			statusTexNow.setText("正在执行升级脚本...");
			// The upgrade waits for the client process, so it runs on its own thread and the window
			// keeps repainting; the button stays off until the run ends.
			updateBut.setEnabled(false);
			new Thread(() -> {
				update();
				updateBut.setEnabled(true);
			}).start();
		}
	}

	/**
	 * 动态服务器数据
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// A change of selection also fires DESELECTED for the old item, so only SELECTED events
		// refresh the server field.
		if(e.getStateChange() == ItemEvent.SELECTED) {
			serverFile.setText(config.getProperty(DB + dbName.getSelectedItem()+".server"));
		}
	}

	/**
	 * 设置进度条
	 * @param progress
	 */
	public void setProgress(int progress) {
		// The bar starts hidden, and the first call shows it. update sets 10 once the script is
		// found and 20 before the client starts, and the message methods set 100 or 0.
		if(!progressBar.isVisible()) {
			progressBar.setVisible(true);
		}
		progressBar.setValue(progress);
		progressBar.updateUI();
	}
	
	/**
	 * 数据库升级 执行更新
	 */
	public void update() {
		try {
			// Connection settings come from config under the name of the selected source, while
			// the server comes from the read-only field that the selection fills.
			String dbType = config.getProperty(DB + dbName.getSelectedItem() + ".dbtype");
			String dbNa = dbName.getSelectedItem().toString();
			String user = config.getProperty(DB + dbNa + ".user");
			String pass = config.getProperty(DB + dbNa + ".pass");
			String url = config.getProperty(DB + dbNa + ".url");
			String dbServer = serverFile.getText();
			// The MySQL script path is the default, and the dbtype "2" branch replaces it with the
			// SQL Server script.
			String sql_path = appPath + pathConfig.getProperty("MYSQLSQL.FILE");
			String log_path = appPath + pathConfig.getProperty("LOG.FILE");
			// 判断sql文件
			File sqlPathFile = new File(sql_path);
			if (!sqlPathFile.exists()) {
				statusTexNow.setText("");
				JOptionPane.showMessageDialog(this, "找不到升级脚本，文件路径被改动。", "错误", JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				setProgress(10);
			}
			// 判断日志文件 文件存在就删除
			File logPathFile = new File(log_path);
			// Deleting the old log means writeLog reads only output from this run.
			if (logPathFile.exists()) {
				logPathFile.delete();
			}
			if ("3".equals(dbType)) {
				String _DBName = url.substring(url.lastIndexOf("/") + 1, url.length());
				if (_DBName.indexOf("?") != -1) {
					_DBName = _DBName.substring(0, _DBName.indexOf("?"));
				}
				// The "<" redirect needs a shell, hence cmd /c (sh -c off Windows). The client reads
				// the script from standard input and the password from MYSQL_PWD, so it stays off the
				// command line. MYSQL.Path is taken from the application path unless it is absolute.
				String mysql = pathConfig.getProperty("MYSQL.Path");
				String sql = (new File(mysql).isAbsolute() ? "" : appPath) + mysql + " -h" + dbServer + " -u" + user
						+ " --default-character-set=utf8 " + _DBName + " < " + sql_path; 
				setProgress(20);
				Process process = File.separatorChar == '\\' ? Runtime.getRuntime().exec("cmd /c " + sql, environmentWith("MYSQL_PWD", pass))
						: Runtime.getRuntime().exec(new String[] { "sh", "-c", sql }, environmentWith("MYSQL_PWD", pass));
				// Blocks the worker thread until the client exits, and only then is its error
				// stream read.
				process.waitFor();
				writeLog(process.getErrorStream(), log_path, true);
			} else if ("2".equals(dbType)) {
				sql_path = appPath + pathConfig.getProperty("SQLSERVER.FILE");
				// The database name is the text after the last '=': a URL ending
				// "DatabaseName=erp" gives "erp".
				String _DBName = url.substring(url.lastIndexOf("=") + 1, url.length());
				// SQLCMD writes its own output to the log via -o, so writeLog is told not to copy
				// stderr. Paths are switched to backslashes for Windows. SQLCMD reads the password
				// from SQLCMDPASSWORD, so it stays off the command line.
				String sql = "cmd /c SQLCMD.EXE -U" + user + " -S" + dbServer + " -d" + _DBName + " -i" + sql_path.replace("/", "\\")
						+ " -o" + log_path.replace("/", "\\");
				setProgress(20);
				Process process = Runtime.getRuntime().exec(sql, environmentWith("SQLCMDPASSWORD", pass));
				process.waitFor();
				writeLog(process.getErrorStream(), log_path, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This process's environment with name set to value, for a child process that reads its
	 * password from there.
	 */
	private static String[] environmentWith(String name, String value) {
		// An environment array given to Runtime.exec replaces the child's whole environment, so
		// the current environment is copied first and one entry is overridden. The result is
		// flattened to "KEY=VALUE" strings.
		Map<String, String> env = new HashMap<String, String>(System.getenv());
		env.put(name, value);
		String[] envp = new String[env.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : env.entrySet()) {
			envp[i++] = entry.getKey() + "=" + entry.getValue();
		}
		return envp;
	}

	/**
	 * 获取错误输出写入日志文件，判断执行脚本是否失败
	 * @param in
	 * @param log_path
	 * @param isMySql
	 */
	public void writeLog(InputStream in, String log_path, boolean isMySql){
		try {
			// For MySQL the client's error stream becomes the log file, and for SQLCMD the -o
			// option has already written the log.
			if(isMySql) {
				FileOutputStream out = new FileOutputStream(log_path);
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.flush();
				out.close();
			}
			// Only the first read of at most 1024 bytes is checked, decoded as GBK. An empty log
			// falls through to success.
			FileInputStream input = new FileInputStream(log_path);
			byte[] buf = new byte[1024];
			int len = input.read(buf);
			if(len != -1) {
				String logText = new String(buf, 0, len, "gbk");
				// && binds tighter than ||: MySQL fails on "ERROR", and SQLCMD fails on "消息" or
				// "HResu". On failure that text goes to the log area.
				if(isMySql && logText.indexOf("ERROR") != -1 || (!isMySql && (logText.indexOf("消息") != -1|| logText.indexOf("HResu")!=-1))){
					errorTxt.setText(logText);
					showErrorMessage(log_path);
					input.close();
					return;
				}
			}
			showSuccessMessage();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 执行脚本成功
	 */
	public void showSuccessMessage(){
		setProgress(100);
		statusTexNow.setText("升级成功！");
		JOptionPane.showMessageDialog(this, "数据库升级成功！");
	}
	
	/**
	 * 执行脚本失败
	 * @param log_path
	 */
	public void showErrorMessage(String log_path) {
		setProgress(0);
		this.setSize(WIDTH, 400);
		statusTexNow.setText("升级失败！");
		JOptionPane.showMessageDialog(this, "数据库升级失败。", "升级失败", JOptionPane.ERROR_MESSAGE);
	}
}

/*
 * Builds a Swing dialog in which the user picks two Access .mdb files and ticks which dictionaries
 * and data to carry over, then drives the import through modUpgrade. The Check and OK buttons both
 * first copy the text fields and checkboxes into instance fields through setUIVariants. commit
 * reads only those fields, requires the main path, calls modUpgrade.InitForUpgrade with both
 * paths, and then runs each ticked import in a fixed order. main logs in through AppLogin first
 * and opens the dialog only when a global environment with a non-blank DSN exists.
 */
package com.vellelia.myerp.tools.UpgradeFromB9;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.billui.JBillFileChooser;
import com.vellelia.myerp.common.ITranslator;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * 从B9产品升级到财税通产品的工具界面.
 */
public class frmUpgrade extends JCentererDialog {
	
	private static final long serialVersionUID = 1L;
	
	private static final String gsFrameTitle = "从B9产品升级到财税通产品(9.25版本)的工具";
	/**
	 * Shown verbatim in the read-only notes area, without passing through T.
	 */
	private static final String gsNotes = "本工具用于B9产品Access数据库升级到财税通(Java 9.25版本)!\r\n\r\n注意事项:\r\n1.使用前请先使用财税通产品(空数据库登陆),并进行建账和系统参数设置.\r\n2.建账时必须确保本位币的代码与Access数据库中的本位币的代码相同.\r\n3.建账后请登录并在财税通中打开所有需要从Access数据库导入的字典.\r\n4.导入操作员字典后,请登录财税通设置每个操作员的角色,否则无法正常使用.\r\n5.在导入期初数据之前,请在财税通中设置总账的建账会计期,并确保与B9产品\r\n  设置的建账会计期一致!\r\n6.在导入凭证数据之前,请先将财税通中的总账模块建账启用.";
	
	private JButton btnBrowse01 = null;
	private JButton btnBrowse02 = null;
	private JTextField txtDBPath01 = null;
	private JTextField txtDBPath02 = null;
	
	private JCheckBox chkOperator = null;
	private JCheckBox chkAccount = null;
	private JCheckBox chkSettleMode = null;
	private JCheckBox chkDealer = null;
	private JCheckBox chkItem = null;
	
	private JCheckBox chkCashItem = null;
	private JCheckBox chkQCYE = null;
	private JCheckBox chkVoucher = null;
	
	private JButton btnOK = null;
	private JButton btnCancel = null;
	
	private JButton btnCheck = null;
	
	/**
	 * Path snapshots filled by setUIVariants, empty until the first Check or OK click. commit
	 * requires msDBPath, while msTaxDBPath may stay empty and is passed on as is.
	 */
	private String msDBPath = "";
	private String msTaxDBPath = "";
	
	/**
	 * Checkbox snapshots filled by setUIVariants, each of which gates one import call in commit.
	 */
	private boolean bOpt = false;
	private boolean bAccount = false;
	private boolean bSettleMode = false;
	private boolean bDealer = false;
	private boolean bItem = false;
	private boolean bCashItem = false;
	private boolean bQCYE = false;
	private boolean bVoucher = false;
	
	/**
	 * Passed to the account, cash item, opening balance and voucher imports.
	 */
	private Env env;
	
	public frmUpgrade(Env env,Frame frame) {
		super(frame, gsFrameTitle, true);
		//1.变量和组件初始化.
		this.env = env;
		//1.1.B9相关参数设置区域.
		JPanel panel01 = new JPanel();
		// Columns hold a 130px label, a growing text field and a 20px browse button; rows hold the
		// first path, an 8px gap and the second path.
		FormLayout layout01 = new FormLayout("fill:130px:none,fill:pref:grow,fill:20px:none","fill:pref:none,fill:8px:none,fill:pref:none");
		Border etched = BorderFactory.createEtchedBorder();
		Border titled = BorderFactory.createTitledBorder(etched,T("设置B9产品相关参数"));
		panel01.setLayout(layout01);
		panel01.setBorder(titled);

		JLabel label01 = new JLabel("B9主数据库文件路径:");
		JLabel label02 = new JLabel("B9财税数据库文件路径:");

		txtDBPath01 = new JTextField();
		txtDBPath02 = new JTextField();
		
		btnBrowse01 = new JButton(T("浏览"));
		btnBrowse02 = new JButton(T("浏览"));
		
		panel01.add(label01,new CellConstraints(1,1,1,1));
		panel01.add(label02,new CellConstraints(1,3,1,1));
		
		panel01.add(txtDBPath01,new CellConstraints(2,1,1,1));
		panel01.add(txtDBPath02,new CellConstraints(2,3,1,1));
		
		panel01.add(btnBrowse01,new CellConstraints(3,1,1,1));
		panel01.add(btnBrowse02,new CellConstraints(3,3,1,1));
		
		//1.2.升级字典项.
		JPanel panel02 = new JPanel();
		// Three checkbox columns separated by 10px gaps over two rows lay the six dictionary boxes
		// out as a 3 by 2 grid.
		FormLayout layout02 = new FormLayout("fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none","fill:pref:none,fill:8px:none,fill:pref:none");
		etched = BorderFactory.createEtchedBorder();
		titled = BorderFactory.createTitledBorder(etched,T("设置升级字典项"));
		panel02.setLayout(layout02);
		panel02.setBorder(titled);
		
		chkOperator = new JCheckBox(T("操作员"));
		chkAccount = new JCheckBox(T("科目"));
		chkSettleMode = new JCheckBox(T("结算方式"));
		chkDealer = new JCheckBox(T("往来户"));
		chkItem = new JCheckBox(T("项目"));
		chkCashItem = new JCheckBox(T("现金流量"));
		
		panel02.add(chkOperator,new CellConstraints(1,1,1,1));
		panel02.add(chkAccount,new CellConstraints(3,1,1,1));
		panel02.add(chkSettleMode,new CellConstraints(5,1,1,1));
		panel02.add(chkDealer,new CellConstraints(1,3,1,1));
		panel02.add(chkItem,new CellConstraints(3,3,1,1));
		panel02.add(chkCashItem,new CellConstraints(5,3,1,1));
		
		//1.3.升级其它项.
		JPanel panel03 = new JPanel();
		FormLayout layout03 = new FormLayout("fill:pref:grow","fill:pref:none,fill:8px:none,fill:pref:none");
		etched = BorderFactory.createEtchedBorder();
		titled = BorderFactory.createTitledBorder(etched,T("设置升级其它项"));
		panel03.setLayout(layout03);
		panel03.setBorder(titled);
		
		chkQCYE = new JCheckBox(T("期初余额信息"));
		chkVoucher = new JCheckBox(T("凭证"));
		
		panel03.add(chkQCYE,new CellConstraints(1,1,1,1));
		panel03.add(chkVoucher,new CellConstraints(1,3,1,1));
		
		//1.4.操作按钮.
		JPanel panel04 = new JPanel();
		// The growing first column pushes the three 60px buttons to the right edge, with an 8px
		// gap after each.
		FormLayout layout04 = new FormLayout("fill:pref:grow,fill:60px:none,fill:8px:none,fill:60px:none,fill:8px:none,fill:60px:none,fill:8px:none","fill:pref:none");
		panel04.setLayout(layout04);
		
		btnCheck = new JButton(T("检查"));
		btnOK = new JButton(T("确定"));
		btnCancel = new JButton(T("取消"));
		
		panel04.add(btnCheck,new CellConstraints(2,1,1,1));
		panel04.add(btnOK,new CellConstraints(4,1,1,1));
		panel04.add(btnCancel,new CellConstraints(6,1,1,1));
		
		//1.5.说明.
		JPanel panel05 = new JPanel();
		FormLayout layout05 = new FormLayout("fill:pref:none","fill:pref:none,fill:10px:none");
		etched = BorderFactory.createEtchedBorder();
		titled = BorderFactory.createTitledBorder(etched,T("说明"));
		panel05.setLayout(layout05);
		panel05.setBorder(titled);
		
		JTextArea tarea = new JTextArea(gsNotes,2,1);
		tarea.setEditable(false);
		panel05.add(tarea,new CellConstraints(1,1,1,1));
		
		//2.添加组件和布局.
		LayoutManager layout = new FormLayout("fill:420px:grow,fill:5px:none,fill:350px:none","fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none");
		this.setLayout(layout);
		this.add(panel01,new CellConstraints(3,2,1,1));
		this.add(panel02,new CellConstraints(3,4,1,1));
		this.add(panel03,new CellConstraints(3,6,1,1));
		this.add(panel04,new CellConstraints(1,8,3,1));
		this.add(panel05,new CellConstraints(1,2,1,6));
		
		//3.事件响应.
		btnBrowse01.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				browse(1);
			}
		});
		
		btnBrowse02.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				browse(2);
			}
		});
		
		btnCheck.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				check();
			}
		});
		
		btnOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// commit declares Throwable, so the listener must catch it; any failure ends as a
				// printed stack trace.
				try {
					commit();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
		});
		
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		
		//4.界面参数设置.
		setSize(860,340);
		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		setResizable(false);
	}
	
	/**
	 * Index 1 fills the main path field and index 2 fills the tax path field. Any other index, or
	 * a chooser closed without approval, leaves both fields unchanged.
	 */
	private void browse(int index){
		JBillFileChooser jfile = App.getStaticFileChooser("mdb", "Access数据库");
		jfile.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int hInput = jfile.showDialog(this, "选择");
		if (hInput != JFileChooser.APPROVE_OPTION)
			return;
		String sFilePath = jfile.getSelectedFile().getAbsolutePath();
		if (sFilePath.length()>0){
			if (index == 1)
				txtDBPath01.setText(sFilePath);
			else if (index == 2)
				txtDBPath02.setText(sFilePath);
		}
	}
	
	private void cancel(){
		dispose();
	}
	
	/**
	 * Only refreshes the snapshot fields and prints a line; it runs no import.
	 */
	private void check(){
		System.out.println("检查...");
		setUIVariants();
	}
	
	/**
	 * The imports always run in this order, whatever order the boxes were ticked in: operators,
	 * accounts, settle modes, dealers, items, cash items, opening balances, vouchers.
	 * InitForUpgrade runs before all of them.
	 */
	private void commit() throws Throwable{
		//1.初始化.
		setUIVariants();
	
		// The path is trimmed by setUIVariants, so a path of only spaces counts as empty; the tax
		// path is not checked.
		if (msDBPath.length()==0){
			JOptionPaneEx.showMessageDialog(null, "B9主数据库文件路径不能为空!", "提示",JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		//2.执行升级.
		System.out.println("升级中...");
		modUpgrade.InitForUpgrade(msDBPath,msTaxDBPath);
		if (bOpt){
			modUpgrade.ImportOperator();
			System.out.println("...升级操作员已完成!");
		}
		if (bAccount){
			modUpgrade.ImportAccount(this.env);
			System.out.println("...升级科目已完成!");
		}
		if (bSettleMode){
			modUpgrade.ImportSettleMode();
			System.out.println("...升级结算方式已完成!");
		}
		if (bDealer){
			modUpgrade.ImportDealer();
			System.out.println("...升级往来户已完成!");
		}
		if (bItem){
			modUpgrade.ImportItem();
			System.out.println("...升级项目已完成!");
		}
		if (bCashItem){
			modUpgrade.ImportCashItem(this.env);
			System.out.println("...升级现金流量已完成!");
		}
		if (bQCYE){
			modUpgrade.ImportQCYE(this.env);
			System.out.println("...升级期初余额已完成!");
		}
		if (bVoucher){
			modUpgrade.ImportVoucher(this.env);
			System.out.println("...升级凭证已完成!");
		}
	}
	
	/**
	 * Copies both trimmed paths and all eight checkbox states into fields. commit calls it first
	 * so each click works on the current UI.
	 */
	private void setUIVariants(){
		msDBPath = txtDBPath01.getText().trim();
		msTaxDBPath = txtDBPath02.getText().trim();
		
		bOpt = chkOperator.isSelected();
		bAccount = chkAccount.isSelected();
		bSettleMode = chkSettleMode.isSelected();
		bDealer = chkDealer.isSelected();
		bItem = chkItem.isSelected();
		
		bCashItem = chkCashItem.isSelected();
		bQCYE = chkQCYE.isSelected();
		bVoucher = chkVoucher.isSelected();
	}
	
	/**
	 * Returns the translator's text when ITranslator supplies one, otherwise the source text
	 * unchanged.
	 */
	private static String T(String source){
		ITranslator t = ITranslator.getTranslate();
		if (t != null)
			return t.T(source);
		else
			return source;
	}
	
	/**
	 * Starts the application frame with the server and service that SharedBundle returns for the
	 * given strings, and rethrows any failure from those two setters through BKException.dealEx.
	 * It returns false when there is no App instance, no global environment or a blank or null DSN
	 * after start.
	 */
	public static Boolean AppLogin(){
		MDIMain myerp = new MDIMain();
		try{			
			myerp.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
			myerp.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
		}
		catch(Throwable ex){
			throw BKException.dealEx(ex);
		}
		myerp.init(); 
		myerp.start();
		if (App.getInstance() == null || App.getGlobalEnv() == null || StringUtil.isBlankOrNull(App.getGlobalEnv().getDSN()))
			return false;
		else
			return true;
	}
	
	/**
	 * Opens the dialog only after AppLogin succeeds, using the global environment and a new
	 * parentless Frame as owner.
	 */
	public static void main(String args[]) {
		
		if (!AppLogin()){
			return;
		}		
		App.getGlobalEnv().getCorpID();
		frmUpgrade frm = new frmUpgrade(App.getGlobalEnv(),new Frame());
		frm.setVisible(true);
	}
}

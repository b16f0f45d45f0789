/*
 * A modal Swing dialog that collects the settings for exporting accounting data to text files and
 * then runs the export through modOutput. The user picks an industry, the items to export, a
 * from/to period range and a target directory. On OK, CheckInvalidUIAndSetGloableValue validates
 * the inputs and copies them into the m-prefixed fields. commit then passes those fields to
 * modOutput.SplitMCurrency before calling its file writers. The static AppLogin/main pair starts
 * the application, fetches the period list, fills both period combos and shows the dialog.
 */
package com.vellelia.myerp.tools.FinanceInterface;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.JBillFileChooser;
import com.vellelia.myerp.common.ITranslator;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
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
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

public class frmOutput extends JCentererDialog{

	private static final long serialVersionUID = 1L;
	private static final String gsFrameTitle = "会计数据导出工具";
	
	//以下参数给“选择财务数据”使用
	private int mlFromPeriod = -1;
	private int mlToPeriod = -1;
	private String msFilePath = "";
	private String msIndustry = "";
	/**
	 * Holds the codes of the checked items joined by ";" with no trailing separator (0 electronic
	 * ledger, 1 accounts, 2 balances, 3 vouchers). Set by validation and passed to SplitMCurrency.
	 */
	private String msSelectItems = "";
	private String msOutFileType = ""; 
	
	/**
	 * Snapshots of the four checkboxes, taken at validation. commit reads these flags, not the
	 * boxes, to decide which writers to run.
	 */
	private boolean mbdzzb = false;
	private boolean mbkjkm = false;
	private boolean mbkmye = false;
	private boolean mbjzpz = false;
	
	
	private JComboBox cmbIndustry = null;
	
	//导出的文件内容选择。
	private JCheckBox chkDzzb = null ;
	private JCheckBox chkKjkm = null;
	private JCheckBox chkKmye = null;
	private JCheckBox chkJzpz = null;
	
	//起始期间
	private JComboBox cmbFromPID = null;
	private JComboBox cmbToPID = null;
	
	private JTextField txtFile = null;
	
	private JButton btnBrowse = null;
	
	private JComboBox cmbFileType = null;
	
	private JButton btnOK = null;
	private JButton btnCancel = null;
	
	private JProgressBar prgbar = null;
	
	/**
	 * Static, so one chooser is created lazily and then reused by every instance of this dialog in
	 * the JVM.
	 */
	private static JBillFileChooser jfileChooser = null;
	
	private Env env;
	
	/**
	 * Returns the shared chooser and creates it on first use. browse sets the directories-only
	 * mode on every call.
	 */
	private static JBillFileChooser getStaticFilePath(){
		if(jfileChooser == null){
			jfileChooser = new JBillFileChooser();
		}
		FileFilter bf = new FileFilter(){
			public boolean accept(File f){
				if(f.isDirectory()){
					return true;
				}else{
					return false;
				}
			}
			public String getDescription(){
				return "暂无描述信息"; 
			}
		};
		return jfileChooser;
	}
	
	/**
	 * Translates a UI caption when a translator is registered; with no translator it returns the
	 * source text unchanged.
	 */
	private static String T(String source){
		ITranslator translator = ITranslator.getTranslate();
		if(translator != null){
			return translator.T(source);
		}else{
			return source;
		}
	}

	/**
	 * A null or empty array returns early, so the combo keeps whatever items it held before. The
	 * default index is applied only when it lies in 0..length-1; otherwise the combo keeps Swing's
	 * default selection, which is the first item added.
	 */
	public void SetFromPeriod(String[] aPeriodID, Integer lDefaultIndex){
		if(aPeriodID == null || aPeriodID.length == 0){
			return;
		}
		
		// Clears old items so that repeated calls replace the list instead of appending to it.
		if(cmbFromPID.getItemCount() > 0) cmbFromPID.removeAllItems();

		int lsize = aPeriodID.length;
		String sItem = "";
		for(int i =0; i < lsize; i++){
			sItem = aPeriodID[i]; 
			cmbFromPID.addItem(sItem);
		}
		
		if(lDefaultIndex != null && lDefaultIndex >= 0 && lDefaultIndex < lsize){
			cmbFromPID.setSelectedIndex(lDefaultIndex);
		}
	}
	
	/**
	 * Same rules as SetFromPeriod, applied to the end-period combo.
	 */
	public void SetToPeriod(String[] aPeriodID, Integer lDefaultIndex){
		if(aPeriodID == null || aPeriodID.length == 0){
			return;
		}
		
		if(cmbToPID.getItemCount() > 0) cmbToPID.removeAllItems();
		
		int lsize = aPeriodID.length;

		String sItem = "";
		for(int i = 0; i < lsize; i++){
			sItem = aPeriodID[i];
			cmbToPID.addItem(sItem);
		}
		
		if(lDefaultIndex != null && lDefaultIndex >=0 && lDefaultIndex < lsize){
			cmbToPID.setSelectedIndex(lDefaultIndex);
		}
	}

	private IBillViewerMgr _viewerMgr=null;
	/**
	 * Builds five stacked panels (industry, export items, period range, directory, file type with
	 * progress bar and buttons). The outer FormLayout puts them in odd rows 1 to 9, with 10px
	 * spacer rows between. The env and viewer manager are kept for the modOutput calls in commit.
	 */
	public frmOutput(Frame frame, Env env, IBillViewerMgr viewerMgr){
		super(frame,gsFrameTitle,true);
		
		this.env = env;
		_viewerMgr = viewerMgr;
		
		JPanel panel01 = new JPanel();
		FormLayout layoutpanel01 = new FormLayout("fill:80px:none,fill:pref:grow","fill:20px:none,fill:pref:none");
		panel01.setLayout(layoutpanel01);
		JLabel label = new JLabel("  " + T("所属行业") + ":");
		String[] aIndustrys = {"企业会计制度","小企业会计制度","企业会计准则"};
		cmbIndustry = new JComboBox<String>(aIndustrys);
		cmbIndustry.setSelectedIndex(0);
		panel01.add(label,new CellConstraints(1,2,1,1));
		panel01.add(cmbIndustry,new CellConstraints(2,2,1,1));
		
		
		
		JPanel panel02 = new JPanel();
		FormLayout layoutpanel02 = new FormLayout("fill:pref:none,fill:50px:none,fill:pref:none","fill:pref:none,fill:8px:none,fill:pref:none");
		Border etched = BorderFactory.createEtchedBorder();
		Border titled = BorderFactory.createTitledBorder(etched, T("选择导出信息"));
		panel02.setLayout(layoutpanel02);
		panel02.setBorder(titled);
		
		chkDzzb = new JCheckBox(T("电子帐簿"));
		chkKjkm = new JCheckBox(T("会计科目"));
		chkKmye = new JCheckBox(T("科目余额及发生额"));
		chkJzpz = new JCheckBox(T("记帐凭证"));
		
		panel02.add(chkDzzb,new CellConstraints(1,1,1,1));
		panel02.add(chkKjkm,new CellConstraints(3,1,1,1));
		panel02.add(chkKmye,new CellConstraints(1,3,1,1));
		panel02.add(chkJzpz,new CellConstraints(3,3,1,1));
		
		JPanel panel03 = new JPanel();
		FormLayout layoutpanel03 = new FormLayout("fill:10px:none,fill:pref:none,fill:10px:none,fill:120px:grow,fill:10px:none","fill:pref:none,fill:8px:none,fill:pref:none"); 
		etched = BorderFactory.createEtchedBorder();
		titled = BorderFactory.createTitledBorder(etched, T("导出余额及凭证的会计期范围"));
		panel03.setLayout(layoutpanel03);
		panel03.setBorder(titled);
		
		label = new JLabel(T("从")+":");
		panel03.add(label,new CellConstraints(2,1,1,1));
		label = new JLabel(T("到")+":");
		panel03.add(label,new CellConstraints(2,3,1,1));
		
		cmbFromPID = new JComboBox();
		cmbToPID = new JComboBox();
		
		panel03.add(cmbFromPID,new CellConstraints(4,1,1,1));
		panel03.add(cmbToPID,new CellConstraints(4,3,1,1));
		
		JPanel panel04 = new JPanel();
		FormLayout layoutpanel04 = new FormLayout("fill:200px:grow,fill:pref:none","fill:pref:none,fill:pref:none");
		etched = BorderFactory.createEtchedBorder();
		titled = BorderFactory.createTitledBorder(etched, T("导出文件存放目录"));
		panel04.setLayout(layoutpanel04);
		panel04.setBorder(titled);
		
		txtFile = new JTextField();
		btnBrowse = new JButton(T("浏览"));
		
		// The path field spans both columns of row 1, and the browse button sits under its right
		// end in row 2.
		panel04.add(txtFile,new CellConstraints(1,1,2,1));
		panel04.add(btnBrowse,new CellConstraints(2,2,1,1));
		
		JPanel panel05 = new JPanel();
		FormLayout layoutpanel05 = new FormLayout("fill:pref:none,fill:80px:grow,fill:pref:none,fill:pref:none","fill:pref:none,fill:20px:none,fill:pref:none,fill:20px:none,fill:pref:none");
		panel05.setLayout(layoutpanel05);

		label = new JLabel("  " + T("导出文件的格式") + ":");
		String[] aFileType = {"TXT文件(*.txt)"};
		cmbFileType = new JComboBox<String>(aFileType);
		cmbFileType.setSelectedIndex(0);
		cmbFileType.setEditable(false);
		
		prgbar = new JProgressBar();
		// Created hidden and never shown by this class.
		prgbar.setVisible(false);
		btnOK = new JButton(T("确定"));
		btnCancel = new JButton(T("取消"));
		
		panel05.add(label,new CellConstraints(1,1,1,1));
		panel05.add(cmbFileType,new CellConstraints(2,1,3,1));
		
		panel05.add(prgbar,new CellConstraints(1,3,4,1));
		
		panel05.add(btnOK,new CellConstraints(3,5,1,1));
		panel05.add(btnCancel,new CellConstraints(4,5,1,1));
		
		LayoutManager layout = new FormLayout("fill:350px:none","fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none");
		this.setLayout(layout);
		
		add(panel01,new CellConstraints(1,1,1,1));
		add(panel02,new CellConstraints(1,3,1,1));
		add(panel03,new CellConstraints(1,5,1,1));
		add(panel04,new CellConstraints(1,7,1,1));
		add(panel05,new CellConstraints(1,9,1,1));
		
		btnBrowse.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				browse();
			}
		});
		btnOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				commit();
			}
		});
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancel();
			}
		});
		this.setSize(360,450);
		// Closing the window disposes the dialog, the same as the cancel button.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		
	}
	
	/**
     * 导出目录浏览文件夹
     */
    private void browse() {
        JBillFileChooser jfile=getStaticFilePath();
        jfile.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only an approved choice updates the path field; a cancelled chooser leaves the existing
        // text as it is.
        int hInput = jfile.showDialog(this, "选择");
        if(hInput==JFileChooser.APPROVE_OPTION) {
            String sFilePath=jfile.getSelectedFile().getAbsolutePath();
            if(sFilePath.length()>0) {
                txtFile.setText(sFilePath);
            }
        }

    }
    /**
     * 取消
     */
    private void cancel() {
        dispose();
    }
    /**
     * 开启导出操作
     */
    private void commit() {
        boolean bIsValid=false;
        try {
            // Any Throwable raised during validation leaves bIsValid false, so nothing is
            // exported. This includes a period string too short for the substring calls. The error
            // is only printed.
            bIsValid=CheckInvalidUIAndSetGloableValue();
        } catch (Throwable e) {
            e.printStackTrace();
        }
       
        if( bIsValid ) {

            SystemPrint();

            // Hands the validated range, industry, directory and item list to modOutput. The
            // writers below take no period or path arguments, so this call must come before them.
            modOutput.SplitMCurrency(mlFromPeriod, mlToPeriod, msIndustry, msFilePath, msSelectItems, env,_viewerMgr);
            try {
            	// The company settings file is always written first; if it fails, no other file is
            	// written and no message is shown.
            	boolean bprocess = modOutput.GSSMTxtFile(); //输出公司设置文件
            	if(bprocess){
            		if(mbdzzb) {
            			// The writer call comes before "&& bprocess", so every selected export
            			// still runs after an earlier failure, while bprocess records whether all
            			// of them succeeded.
            			bprocess = modOutput.DZZBTxtFile(env,_viewerMgr) && bprocess;//输出电子账簿文件
            		}
            		// One checkbox drives two files, the accounts file and the assist file. Both
            		// writers run and both results are folded into bprocess.
            		if(mbkjkm) { //输出会计科目文件和辅助信息文件
            			bprocess = modOutput.KJKMTxtFile(env) && bprocess;
            			bprocess = modOutput.AssistTxtFile(env) && bprocess;
            	    }
            		if(mbkmye){
            			bprocess = modOutput.KMYETxtFile(env) && bprocess;//输出科目余额文件
            		}
            		if(mbjzpz) {
            			bprocess = modOutput.JZPZTxtFile(env) && bprocess;//输出记账凭证文件
                    }
            		
            		// The completion message and dispose happen only when every write succeeded;
            		// otherwise the dialog stays open so the user can retry.
            		if(bprocess) {
    					JOptionPaneEx.showMessageDialog(this, "导出操作已经完成!导出文件路径:" + msFilePath,
    		                    "提示", JOptionPane.INFORMATION_MESSAGE);
    					cancel();
    	            }
            	}
                
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } 
    }
    /**
     * 检查页面上信息输入是否有误，有否空数据。
     */
    private boolean CheckInvalidUIAndSetGloableValue() throws Throwable {

        mbdzzb = chkDzzb.isSelected();
        mbkjkm = chkKjkm.isSelected();
        mbkmye = chkKmye.isSelected();
        mbjzpz = chkJzpz.isSelected(); 
        
        if(!mbdzzb && !mbkjkm && !mbkmye && !mbjzpz){
        	JOptionPaneEx.showMessageDialog(this, "请选择至少一项需要导出的信息!", "错误",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        String sFromPID = "";
        String sToPID = "";
        //检查期间是否有效
        if(cmbFromPID.getSelectedIndex() >= 0) sFromPID = cmbFromPID.getSelectedItem().toString();
        if(cmbToPID.getSelectedIndex() >= 0) sToPID = cmbToPID.getSelectedItem().toString();
        
        if(sFromPID.length() == 0 || sToPID.length() == 0){
        	JOptionPaneEx.showMessageDialog(this, "请选择有效的会计期范围!", "错误",JOptionPane.ERROR_MESSAGE);
            return false;
        }
       
        //取年份
        int lFromYear = VariantConvertor.toInt(sFromPID.substring(0, 4));
        int lToYear = VariantConvertor.toInt(sToPID.substring(0, 4));
        if(lFromYear != lToYear){
        	JOptionPaneEx.showMessageDialog(this, "请选择同一年度的会计期!", "错误",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //取月份
        int lFromMonth = VariantConvertor.toInt(sFromPID.substring(6, 8));
        int lToMonth = VariantConvertor.toInt(sToPID.substring(6, 8));
        if(lFromMonth > lToMonth){
        	JOptionPaneEx.showMessageDialog(this, "起始会计期不可大于终止会计期,请修正!", "错误",JOptionPane.ERROR_MESSAGE);
            return false;
        }

        mlFromPeriod = lFromYear * 100 + lFromMonth;
        mlToPeriod = lToYear * 100 + lToMonth;
        
        String sFile = txtFile.getText().trim();
        // An entry under two characters is rejected before the absolute-path test.
        if(sFile.length() < 2){
        	JOptionPaneEx.showMessageDialog(this, "请填写正确的导出文件目录!", "错误",JOptionPane.ERROR_MESSAGE);
            return false;
        }else{
        	// The directory must be absolute, as "D:\out" or "/tmp/out"; a relative path is
        	// rejected.
        	if(!new File(sFile).isAbsolute()){
        		JOptionPaneEx.showMessageDialog(this, "填写的导出文件目录格式不正确,请修正!", "错误",JOptionPane.ERROR_MESSAGE);
                return false;
        	}
        }
        
        msIndustry = cmbIndustry.getSelectedItem().toString();
        
        // Each checked item adds its code followed by ";". For example, accounts plus vouchers
        // builds "1;3;", and the trim below turns it into "1;3". At least one box is checked at
        // this point, so the string is never empty here.
        msSelectItems = (mbdzzb ? "0;" : "");
        msSelectItems = msSelectItems + (mbkjkm ? "1;" : "");
        msSelectItems = msSelectItems + (mbkmye ? "2;" : "");
        msSelectItems = msSelectItems + (mbjzpz ? "3;" : "");
        int length = msSelectItems.length();
        if(length > 0){
        	if(msSelectItems.lastIndexOf(";") == length -1){
        		msSelectItems = msSelectItems.substring(0,length-1);
        	}
        }
        
        msFilePath = sFile;
        // The file type combo is created with one entry and is not editable, so this normally
        // holds that single entry.
        if(cmbFileType.getSelectedItem() != null) msOutFileType = cmbFileType.getSelectedItem().toString(); 
        
        return true;

    }
    
    /**
     * Writes the chosen settings to standard output. It reads the checkboxes directly, which match
     * the flags because it runs right after validation.
     */
    private void SystemPrint(){
    	System.out.println("所属行业:" + msIndustry);
    	if(chkDzzb.isSelected()) System.out.println("电子帐簿");
    	if(chkKjkm.isSelected()) System.out.println("会计科目");
    	if(chkKmye.isSelected()) System.out.println("科目余额");
    	if(chkJzpz.isSelected()) System.out.println("记帐凭证");
    	System.out.println(msSelectItems);
    	System.out.println("会计期从:" + mlFromPeriod);
    	System.out.println("会计期到:" + mlToPeriod);
    	System.out.println("导出路径:"+msFilePath);
    	System.out.println("导出文件格式:"+msOutFileType);
    	
    }
    
    
	/**
	 * Filled by AppLogin and used by main. It stays null until AppLogin has run.
	 */
	private static IBillViewerMgr g_viewerMgr = null;
	/**
	 * Creates and starts the main application object, with its server and service names taken from
	 * SharedBundle. Any failure while setting them is rethrown through BKException.dealEx. Returns
	 * true only when an App instance exists, env is non-null and its DSN without prefix is not
	 * blank.
	 */
	public static Boolean AppLogin(Env env) {
		MDIMain myerp = new MDIMain();
		try {
			myerp.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
			myerp.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
		myerp.init();
		g_viewerMgr = myerp.mdiMainObj;
		myerp.start();

		if (App.getInstance() != null && env != null && !StringUtil.isBlankOrNull(env.getDSNWithNoPrefix())) {
			return true;
		} else {
			return false;
		}
	}

	public static void main(String[] args) throws Throwable {
		
		Env env = App.getLocalGlobalEnv();
		
		// AppLogin must succeed first, because it sets g_viewerMgr, which getBillViewer and the
		// dialog both use. When login fails, main exits without showing anything.
		if (AppLogin(env)) {
			
			int lCorpID = env.getCorpID();
			BillViewer ui = modOutput.getBillViewer(env, g_viewerMgr);
			RefParameter<Integer> lCurrentPIDIndex = new RefParameter<Integer>();
			// Fills lCurrentPIDIndex by reference with the index of the current period, which
			// becomes the default selection for both combos.
			String[] aPeriodID = modFunction.GetAllPeriods(ui, lCorpID, lCurrentPIDIndex);
			
			frmOutput frm = new frmOutput(new Frame(), env, g_viewerMgr);
			// Both ends of the range get the same list and default, so the initial range covers a
			// single period.
			frm.SetFromPeriod(aPeriodID, lCurrentPIDIndex.refValue);
			frm.SetToPeriod(aPeriodID, lCurrentPIDIndex.refValue);

			frm.setVisible(true);
		}

	}

}

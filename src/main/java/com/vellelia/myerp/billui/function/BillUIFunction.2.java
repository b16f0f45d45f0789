package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.applite.MDIMainObject;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.common.ui.PageInfo;
import com.vellelia.myerp.common.ui.PageSetupDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.print2.util.Print;
import com.vellelia.myerp.print2.util.PrintInfo;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.FileFilter;
import java.util.Properties;
import javax.swing.SwingUtilities;

public class BillUIFunction implements IUIFunction ,IUIFunction2{
	
	
	private class IsWFMappingImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			return ui.isWFMapping();
		}
	}
	
	
	private class IsNullImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			String sKey = VarUtil.toString(paras[0]);
			try{
				Object o = ui.getValue(sKey);
				return o == null;
			}
			catch(Throwable e){
				DebugUtil.asert(true);
				return false;
			}
		}
	}
	
	private class CurPrintPageImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			Print print = ui.getPrintObj();
			PrintInfo printInfo = print.getPrintInfo();
			int curPageIndex = printInfo.getCurPageIndex();
			return curPageIndex + 1;
		}
	};


	
	private class DirectPrintImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			Integer gridIndex = VarUtil.toInt(paras[0]);
			boolean showPrinter = true;
			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex.intValue());
			printUtil(ui,grid,paras,false,metaGrid.SpreadVersion,showPrinter);
			return true;
		}
	};
	
	
	private class DirectPrintPrevImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			Integer gridIndex = VarUtil.toInt(paras[0]);		
			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex.intValue());
			printUtil(ui,grid,paras,true,metaGrid.SpreadVersion,true);
			return true;
		}
	};


	
	private class getDescriptionByFontImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Exception{
			String reValue = "";
			if (paras.length > 0) {
				if(paras[0] instanceof Font){
					reValue = getFontDescription((Font)paras[0]);
				}
			}
			return reValue;
		}
	}
	
	private String getFontDescription(Font font){
		String reValue = null;
		if(font != null){
			String strStyle = null;
			if(font.isBold()){
				strStyle = font.isItalic() ? "粗斜体" : "粗体";
			}else{
				strStyle = font.isItalic() ? "斜体" : "无格式";
			}
			reValue = "字体名称=" + font.getName() + ",字体格式=" + strStyle + ",字体大小=" + font.getSize();
		}
		return reValue;
	}
	
	
	private class SetPageParamsImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			Integer pageWidth = null;
			Integer pageHeight = null;
			Integer leftMargin = null;
			Integer topMargin = null;
			Integer rightMargin = null;
			Integer bottomMargin = null;
			Boolean horizontal = null;
			if(paras.length >= 2){
				pageWidth = VarUtil.toInt(paras[0]);
				pageHeight = VarUtil.toInt(paras[1]);
			}
			if(paras.length >= 3){
				horizontal = VarUtil.toInt(paras[2]) == 1 ? true : false;
			}
			if(paras.length >= 5){
				leftMargin = VarUtil.toInt(paras[3]);
				topMargin = VarUtil.toInt(paras[4]);
			}
			if(paras.length >= 7){
				rightMargin = VarUtil.toInt(paras[5]);
				bottomMargin = VarUtil.toInt(paras[6]);			
			}
			
			Object oPageWidth = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","PageWidth"));
			if(StringUtil.isNumeric(oPageWidth)){
				pageWidth = VarUtil.toInt(oPageWidth);
			}		
			Object oPageHeight = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","PageHeight"));
			if(StringUtil.isNumeric(oPageHeight)){
				pageHeight = VarUtil.toInt(oPageHeight);
			}
			Object oHorizontal = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","Horizontal"));
			if(StringUtil.isNumeric(oHorizontal)){
				horizontal = VarUtil.toInt(oHorizontal) == 1 ? true : false;
			}
			Object oLeftMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","LeftMargin"));
			if(StringUtil.isNumeric(oLeftMargin)){
				leftMargin = VarUtil.toInt(oLeftMargin);
			}
			Object oTopMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","TopMargin"));
			if(StringUtil.isNumeric(oTopMargin)){
				topMargin = VarUtil.toInt(oTopMargin);
			}
			Object oRightMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","RightMargin"));
			if(StringUtil.isNumeric(oRightMargin)){
				rightMargin = VarUtil.toInt(oRightMargin);
			}
			Object oBottomMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","BottomMargin"));
			if(StringUtil.isNumeric(oBottomMargin)){
				bottomMargin = VarUtil.toInt(oBottomMargin);
			}
									
			if (App.isWebMid()) {
				ui.getUIExp().evaluate("AddVariable({},pageWidth)", "open...");
				ui.getUIExp().evaluate("AddVariable(PageWidth," + pageWidth + ")", "pageWidth");
				ui.getUIExp().evaluate("AddVariable(PageHeight," + pageHeight + ")", "pageHeight");
				ui.getUIExp().evaluate("AddVariable(Horizontal," + horizontal + ")", "horizontal");
				ui.getUIExp().evaluate("AddVariable(LeftMargin," + leftMargin + ")", "leftMargin");
				ui.getUIExp().evaluate("AddVariable(RightMargin," + rightMargin + ")", "rightMargin");
				ui.getUIExp().evaluate("AddVariable(TopMargin," + topMargin + ")", "topMargin");
				ui.getUIExp().evaluate("AddVariable(BottomMargin," + bottomMargin + ")", "bottomMargin");
				ui.getUIExp().evaluate("ShowMulti({PrintParamSet})", "open...");
				return true;
			}
						
			Frame frame = null;
			frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class,ui.getBillForm().toComponent());			
			PageSetupDialog oPageSet = new PageSetupDialog(frame);
			PageInfo o = oPageSet.getDefaultPageInfo();
			if(pageWidth != null)
				o.setPageWidth(pageWidth);
			if(pageHeight != null)
				o.setPageHeight(pageHeight);
			if(leftMargin != null)
				o.setLeftMargin(leftMargin);
			if(topMargin != null)
				o.setTopMargin(topMargin);
			if(rightMargin != null)
				o.setRightMargin(rightMargin);
			if(bottomMargin != null)
				o.setBottomMargin(bottomMargin);
			if(horizontal != null)
				o.setLandscape(horizontal);
			oPageSet.setPageInfo(o);						
			oPageSet.setVisible(true);
			
			o = oPageSet.getPageInfo();
			if(o == null)
				return true;
			
		    pageWidth = o.getPageWidth();
		    pageHeight = o.getPageHeight();
			leftMargin = o.getLeftMargin();
			topMargin = o.getTopMargin();
			rightMargin = o.getRightMargin();
			bottomMargin = o.getBottomMargin();
			horizontal = o.isLandscape();
			
			try{				
				ui.evaluateUIExp(String.format("ERAF_PropertySet({PageWidth},{%s})",pageWidth));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({PageHeight},{%s})",pageHeight));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({Horizontal},{%s})",horizontal ? 1 : 0));		
				ui.evaluateUIExp(String.format("ERAF_PropertySet({LeftMargin},{%s})",leftMargin));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({TopMargin},{%s})",topMargin));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({RightMargin},{%s})",rightMargin));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({BottomMargin},{%s})",bottomMargin));				
			}catch(Throwable e){
				DebugUtil.error(e);
			}			
			return true;
		}
	};
	
	private class SetViewerHasDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			boolean b = VarUtil.toBoolean(paras[0]);
			ui.setHasData(b);
			return 0;
		}
	}
	
	private class CurPrintFieldImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			return ui.getPrintFieldKey();
		}
	};
	
	private class SetRowVisibleImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable{			
			int gridIndex = VarUtil.toInt(paras[0]);
			int rowIndex = VarUtil.toInt(paras[1]);
			boolean visible = VarUtil.toBoolean(paras[2]);
			ui.getBillForm().setRowVisible(gridIndex, rowIndex, visible, true);
			return true;
		}
	};	
	
	
	private class GetServerPathImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			return App.getServerPath(App.getEnv(ui));
		}
	}
	
	private class GetClientTmpPathImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			return App.getClientTmpPath();
		}
	}
	
	private class RefreshClientImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{			
			BKDictionarys.INSTANCE.releaseDictionary();
			ModUIFormula.releaseDBCachedQuery();
			BillUIHelp.reLoadAllMenu((MDIMainObject)ui.getInstanceViewerMgr());
			BillUIHelp.refreshBillMeta(false);
			App.getStartUp().refreshAllMenu();
			return true;
		}
	}
	
	private class RunExeImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			String sExeName = VarUtil.toString(paras[0]);
			String[] cmds = StringUtil.split(sExeName, ",");
			if(cmds != null && cmds.length > 0){
				String cmd = cmds[0];
				if(App.isWebMid() && cmd.toLowerCase().endsWith(".exe")){
					throw new BKError(12345,"BillUIFunction.RunExe","Web版不支持调用服务器中exe程序:" + cmd);
				}
			}
			Runtime.getRuntime().exec(cmds);
			return true;
		}
	}
	
	private class GetConfigPathImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			return App.getConfigPath(App.getEnv(ui));
		}
	}
	
	private class RegVBDllImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			if(App.isWebMid()){
				throw new BKError(12345,"请手工注册\\Bin\\Design\\RegVBDll.bat 文件","RegVBDll");
			}
			try{
				String sServerPath = App.getServerPath(App.getEnv(ui));				
				Properties props=System.getProperties();
				String path = props.getProperty ("java.library.path");
				System.out.print(" path= "+path);
				String[] paths = path.split(";");
				String windowspath = "";
				// pick the plain system directory entry such as C:\WINDOWS\system32
				for(int i=0;i<paths.length;i++)
				{					
					if(StringUtil.instr(paths[i],"\\WINDOWS\\system32") > 0 && paths[i].length() == 19)
					{
						windowspath = paths[i];
					}
				}				
				
				String fileName = windowspath + File.separator + "msvbvm60.dll";
				File VBRun60sp5 = new File(fileName);
				System.out.print(fileName);
				if (VBRun60sp5.exists())
					return true;
				if(ui == null){
					BillDocument oDoc = new BillDocument(App.getEnv(ui),BillUIHelp.getBillMetaData().MetaTables.Item(1).getLinkedTable());
					ui = new BillViewer(App.getGlobalViewerMgr(),oDoc);
				}				
				ui.getUIExp().evaluate("ShowSlider({正在准备运行环境,请等待})", "");
				String[] cmds = new String[] { sServerPath + File.separator + "Bin\\Design\\VBRun60sp5.exe", "/Q" };
			    Runtime.getRuntime().exec(cmds);
			    
			    cmds = new String[] { sServerPath + File.separator + "Bin\\Design\\vcredist_x86.exe", "/Q" };
			    Runtime.getRuntime().exec(cmds);
				
			    System.out.print(sServerPath + File.separator+ "Bin\\Design\\SysDll");
			    File dir = new File(sServerPath + File.separator+ "Bin\\Design\\SysDll" );
			    if(!dir.exists()) {
			    	System.out.print(" not exitst");
			    }
			    File[] files = dir.listFiles();
			    for(File file : files){
			    	File newfile= new File(windowspath + File.separator + file.getName());
			    	FileUtil.CopyFile(file, newfile);
			    }
			   
			    dir = new File(sServerPath + File.separator+ "Bin\\Design");
				files = dir.listFiles(new FileFilter() {
							@Override
							public boolean accept(java.io.File pathname) {
								return pathname.getName().endsWith(".dll");
							}
						});
				for(File file : files){
			    	   cmds= new String[] { "regsvr32","/s", file.getAbsolutePath()};
			    	   System.out.print(file.getAbsolutePath());
			    	   Runtime.getRuntime().exec(cmds);			    	   
			    	}
				
				files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(java.io.File pathname) {
						return pathname.getName().endsWith(".ocx");
					}
				});
				for(File file : files){
	    	   cmds= new String[] { "regsvr32","/s", file.getAbsolutePath()};
	    	   System.out.print(file.getAbsolutePath());
	    	   Runtime.getRuntime().exec(cmds);			    	   
	    	}				
							
			files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(java.io.File pathname) {
						return pathname.getName().endsWith(".tlb");
					}
				});
			for(File file : files){
	    	   cmds= new String[] {"regtlib",file.getAbsolutePath()};
	    	   System.out.print(file.getAbsolutePath());
	    	   Runtime.getRuntime().exec(cmds);			    	   
	    	}					    
			System.out.print("regetvb ok");
			ui.getUIExp().evaluate("HideSlider()", "");
			return true;
			}catch(Throwable e){
				ui.getUIExp().evaluate("HideSlider()", "");
				if(App.isWebMid()){
					throw new BKError(12345,"请 手工注册\\Bin\\Design\\RegVBDll.bat 文件","RegVBDll");
				}
				Object[] options = null;
				JOptionPaneEx.showOptionDialog(ui.BFDIALOG(),
						"请 手工注册\\Bin\\Design\\RegVBDll.bat 文件",
								App.t("提示"),-1,3,null,options,options == null ? null : options[1]);
				return false;
			}
		}
	}
	
	
	
	private class IsServerImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			File dir = new File(App.getConfigPath(App.getEnv(ui)));
			return dir.exists();
		}
	}
	
	private class RefreshToolbarImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			ui.getBillUIForm().addOperation();
			return true;
		}
	}
	
	private class SetTagImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			Object tag = paras[0];
			ui.setTag(tag);
			return true;
		}
	}
	
	private class GetTagImpl implements IUIFunctionImpl{
			@Override
			public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
				return ui.getTag();
			}
	}
	

	private class GetBillNewStateImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			return ui.getBillDoc().getIsNewBill();
		}
	}
	
	
	
	public class UIWhileImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			String whileCond = VarUtil.toString(paras[0]);
			String whileDo = VarUtil.toString(paras[1]);
			while(ui.evaluate(whileCond, "whileCond") == Boolean.TRUE ){
				ui.evaluate(whileDo, "whileDo");
			}
			return true;
		}
	}	
	
	

}

/*
 * Writes data of the bill shown in a BillViewer to a user-chosen text file, one line per formula
 * group, with fields joined by a given separator. pExportToTxt reads positional parameters, asks
 * for a file and writes an optional header text. It then branches on table type: a view table
 * opens each selected bill in turn, a bill table is exported directly, and a multi-bill table with
 * a group key is exported row by row. pPrintTxt builds each line from UI expressions evaluated at
 * whatever row was made active just before.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportToTxt4myERP
{
	/**
	 * At least five parameters are required; the sixth (export condition), seventh (group key
	 * expression) and eighth (new-line expression) are optional, and empty strings act as absent.
	 */
	public static void pExportToTxt(BillViewer oUIDoc, Object[] paras)
	throws Throwable
	{
		try
		{
			String para0;  //是否导出-表格行，true-导出所有行，否则只导出数据行
			String para1;  //文本前面导出的内容
			String para2;	//分割符
			String para3;	//需要导出的表达式
			String para4;	//需要导出的表达式对应的表格										
			String para5;  //是否导出的条件表达式
			String para6;  //分组导出键值表达式	
			String para7;  //是否换行的表达式
			
			if (paras == null || paras.length < 5)
			{
				throw new BKError("参数个数不对");
			}
			para0 = VariantConvertor.toString(paras[0]);
			para1 = VariantConvertor.toString(paras[1]);
			para2 = VariantConvertor.toString(paras[2]);
			para3 = VariantConvertor.toString(paras[3]);
			para4 = VariantConvertor.toString(paras[4]);
			para5 = "";
			para6 = "";
			para7 = "";
					
			// When the first parameter is "TRUE" in any case, only rows whose bookmark getI() is
			// positive are written; otherwise every bookmark row is.
			Boolean bEportDataRow = para0.equalsIgnoreCase("TRUE");
			// Worked case in bill mode: para3 "A||B:C" with para4 "-1:1" gives two groups; the
			// first writes one line with A and B, the second writes C once for every row of grid
			// 1.
			String[] asRowFormula = StringUtil.split(para3, ":");	//Formula1||Formula2:Formula3   
			String[] asRowObject = StringUtil.split(para4, ":");
			if (asRowFormula.length != asRowObject.length)
			{
				throw new BKError("第四个参数和第五个参数不匹配");
			}
			
			Boolean bBillExport = false;
			Boolean bHasSixPara = false; 
			if (paras.length > 5)  
			{
				para5 = VariantConvertor.toString(paras[5]);
				if (para5.length() > 0) 
				{
					// The condition is evaluated once here against the current view; if it is
					// false the method returns at the check below before any file dialog opens.
					bBillExport = VariantConvertor.toBoolean(oUIDoc.evaluateUIExp(para5));
					bHasSixPara = true;
				}
				else
				{				
					bBillExport = true;
				}
			}
			else
			{
				bBillExport = true;
			}

			Boolean bGroupKey = false; 
			if (paras.length > 6)
			{
				para6 = VariantConvertor.toString(paras[6]);
				// A non-empty group key only enables the multi-bill branch; a multi-bill table
				// without it gets just the header text.
				if (para6.length() > 0) bGroupKey = true;
				else bGroupKey = false;
			}
			else
			{
				bGroupKey = false;
			}
			
			if (!bBillExport) return;

			boolean bNewLine = false; 
			if (paras.length > 7)
			{
				para7 = VariantConvertor.toString(paras[7]);
				if (para7.length() > 0)
				{
					bNewLine = VariantConvertor.toBoolean(oUIDoc.evaluateUIExp(para7));
				}
				else
				{				
					bNewLine = false;
				}
			}	
			
			// 选择文件
            JFileChooser jfc = App.getStaticFileChooser(".txt", "Text");
            jfc.setDialogTitle("选择文件");  
            jfc.setDialogType(JFileChooser.SAVE_DIALOG);  //保存
            int ret = jfc.showSaveDialog(oUIDoc.getBillForm().toComponent());  //保存
            File file = null;
            
            if (ret != JFileChooser.APPROVE_OPTION) return;  //取消   
            file = jfc.getSelectedFile();
            String path = file.getAbsolutePath();  
            String name = file.getName();
		    name = name.toLowerCase();
		    // The extension is added only if the lowercased name contains ".txt" nowhere, e.g.
		    // "out" becomes "out.txt" while "Out.TXT" is kept.
		    if (name.indexOf(".txt") == -1)
		    {
		    	path = path + ".txt";
	        }
            File fn = new File(path);
            
			BufferedWriter oText = new BufferedWriter(new FileWriter(fn));
	
			if (para1.length() > 0)
			{
				oText.write(para1);
				oText.newLine();
			}
			
			int lRowFormula = asRowFormula.length;
			BillMetaLinkedTable oTable = oUIDoc.getMetaTable();
			oUIDoc.getBillDoc();
			// View mode: each selected view row stands for a line of a bill, so rows are reduced
			// to one per BillID before each bill is opened for export.
			if (oTable.TableType == EBillTableType.ebttView)	//视图表格式
			{
				ArrayList<BKBookmark> vViewBkmk = new ArrayList<BKBookmark>();  //存放行集合
				ArrayList<Integer> SelRow = new ArrayList<Integer>();
				int lCount = oUIDoc.getSelectedDtl(vViewBkmk, 0, "", false,SelRow);
				HashMap<String, BKBookmark> colBkmk = new HashMap<String, BKBookmark>();
				for (int l = 0; l < lCount; l++)
				{	
					colBkmk.put(vViewBkmk.get(l).toString(), vViewBkmk.get(l));
				}
				HashMap<String, String> colBillID;
				Vector<BKBookmark> vTempBkmk;
				String sBillIDKey = "";
				// Uses the Key of the first detail field whose DB column is BillID, compared
				// case-insensitively, to build the Text(...) expression below.
				for (BillMetaField oFld : oTable.getDtlFields(0).values())   //遍历table的field，取第一个BillID字段
				{
					if (oFld.DBColumnName.equalsIgnoreCase("BillID"))
					{
						sBillIDKey = oFld.Key;
						break;
					}
				}
				
				oUIDoc.setActiveGrid(0);
				vTempBkmk = oUIDoc.getAllBookmark(oUIDoc.getActiveGrid(), true, false);
				lCount = 0;
				vViewBkmk.clear();
				colBillID = new HashMap<String, String>();
				for (int i = 0; i < vTempBkmk.size(); i++)
				{
					
					// The row must be active so that the BillID expression reads this row's value.
					oUIDoc.setActiveRow(i);
					BKBookmark oBKBookmark = vTempBkmk.get(i);
					if (oBKBookmark.getI() > 0 && colBkmk.containsKey(oBKBookmark.toString()))
					{	
						String sBillID = VariantConvertor.toString(oUIDoc.evaluateUIExp("Text(" + sBillIDKey + ")"));
						// Keeps only the first selected row of each BillID, e.g. three selected
						// lines of one bill yield one export of that bill.
						if (!colBillID.containsKey(sBillID))
						{
							colBillID.put(sBillID, sBillID);
							vViewBkmk.add(oBKBookmark);
							lCount ++;
						}
					}
				}
				
				lCount = vViewBkmk.size();
				for (int i = 0; i < lCount; i++)
				{
					BKBookmark oBKBookmark = vViewBkmk.get(i);
					oUIDoc.gSetCurrentRow(oBKBookmark, 0);
					// Positions the view on the row, then opens that bill as its own BillViewer;
					// every formula in this iteration is evaluated against it.
					BillViewer oBillUIDoc = oUIDoc.UIOperation("ViewToBillForExport");
					Boolean bViewExport = false;
					// With a sixth parameter the condition is re-evaluated for each opened bill,
					// so bills can be skipped one by one.
					if (bHasSixPara)
					{
						bViewExport = VariantConvertor.toBoolean(oBillUIDoc.evaluateUIExp(para5));
					}
					else
					{
						bViewExport = true;
					}
					if ( bViewExport )
					{
						for (int l = 0; l < lRowFormula; l++)
						{
							String[] asFormula = StringUtil.split(asRowFormula[l], "||");
							// A target of -1 writes a single line from the current context; any
							// other value is read as the grid index whose rows each produce a
							// line.
							if (StringUtil.isNumeric(asRowObject[l]) && VariantConvertor.toInt(asRowObject[l]) == -1)
							{
								pPrintTxt(oBillUIDoc, para2, oText, asFormula,bNewLine);
							}
							else
							{
								int lGridIndex = VariantConvertor.toInt(asRowObject[l]);
								oBillUIDoc.setActiveGrid(lGridIndex);
								Vector<BKBookmark> vBkmk = oBillUIDoc.getAllBookmark(lGridIndex, true, false);
								for (int lRowIndex = 0; lRowIndex < vBkmk.size(); lRowIndex++)
								{
									oBillUIDoc.setActiveRowByBookMark(lGridIndex, vBkmk.get(lRowIndex));
									if (vBkmk.get(lRowIndex).getI() > 0 || !bEportDataRow)
									{
										pPrintTxt(oBillUIDoc, para2, oText, asFormula,bNewLine);
									}
								}
							}
						}
					}
					// Closes the opened bill after every iteration, whether or not it passed the
					// condition.
					oBillUIDoc.UIOperation("UICloseForExport");
				}
			}
			else if (oTable.TableType == EBillTableType.ebttBill)  //票据式
			{
				for (int l = 0; l < lRowFormula; l++)  //循环每个表达式(form)
				{
					String[] asFormula = StringUtil.split(asRowFormula[l], "||");
					if (StringUtil.isNumeric(asRowObject[l]) && VariantConvertor.toInt(asRowObject[l]) == -1)
					{
						pPrintTxt(oUIDoc, para2, oText, asFormula,bNewLine);
					}
					else
					{
						int lGridIndex = VariantConvertor.toInt(asRowObject[l]);
						oUIDoc.setActiveGrid(lGridIndex);
						Vector<BKBookmark> vBkmk = oUIDoc.getAllBookmark(lGridIndex, true, false);
						for (int lRowIndex = 0; lRowIndex < vBkmk.size(); lRowIndex++)
						{
							oUIDoc.setActiveRowByBookMark(lGridIndex, vBkmk.get(lRowIndex));
							if ( vBkmk.get(lRowIndex).getI() > 0 || !bEportDataRow)
							{
								pPrintTxt(oUIDoc, para2, oText, asFormula,bNewLine);
							}
						}
					}
				}
			}
			else if (oTable.TableType == EBillTableType.ebttMultiBill && bGroupKey)  //分组多票据
			{
				String sGroupKey = "";
				for (int lGridIndex = 0; lGridIndex < oTable.GetGridCount(); lGridIndex++)  //循环每个grid
				{
					ArrayList<BKBookmark> vViewBkmk = new ArrayList<BKBookmark>();
					ArrayList<Integer> SelRow = new ArrayList<Integer>();
					int lCount = oUIDoc.getSelectedDtl(vViewBkmk, lGridIndex, "", false,SelRow);
					String sValue;
					
					oUIDoc.setActiveGrid(lGridIndex);
					for (int i = 0; i < lCount; i++)  //循环每个row
					{
						BKBookmark oBKBookmark = vViewBkmk.get(i);
						oUIDoc.setActiveRowByBookMark(lGridIndex, oBKBookmark);
						for (int l = 0; l < lRowFormula; l++)   //循环每个form
						{
							String[] asFormula = StringUtil.split(asRowFormula[l], "||");
							if (StringUtil.isNumeric(asRowObject[l]) && VariantConvertor.toInt(asRowObject[l]) == -1)
							{
								sValue = VariantConvertor.toString(oUIDoc.evaluateUIExp("Text(" + para6 + ")")).toUpperCase();
								// A -1 group is written only for rows whose getI() is positive and
								// when the uppercased group value differs from the last one
								// written, across grids too, e.g. keys A, A, B give two lines.
								if (oBKBookmark.getI() > 0 && !sValue.equalsIgnoreCase(sGroupKey))
								{
									pPrintTxt(oUIDoc, para2, oText, asFormula,bNewLine);
									sGroupKey = sValue;
								}
							}
							else 
							{
								if (oBKBookmark.getI() > 0 || !bEportDataRow) 
								{
									pPrintTxt(oUIDoc, para2, oText, asFormula,bNewLine);
								}
							}							
						}
					}
				}
			}
			// The completion message appears only when every step succeeded; any Throwable
			// propagates to the caller.
			oText.close();			
			JOptionPane.showMessageDialog(null, "导出完成！", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
		}
		catch (Throwable t)
		{
			throw t;
		}
		
	}

	/**
	 * Builds one output line by evaluating each formula against the current row and joining the
	 * results with sPara, with no separator before the first field.
	 */
	private static void pPrintTxt(BillViewer oUIDoc, String sPara, BufferedWriter oText, String[] asFormula, boolean IsNewLine) throws Throwable // 打印txt
	{
		try
		{
			String sExport = "";
			for (int lFormula = 0; lFormula < asFormula.length; lFormula++)
			{
				if (asFormula[lFormula].length() == 0)
				{
					sExport = sExport + (lFormula == 0 ? "" : sPara) + "";
				}
				else
				{
					// Worked case: formulas A, empty, B with separator "," where A gives "x" and B
					// gives "" produce "x,, ".
					sExport = sExport	+ (lFormula == 0 ? "" : sPara)	+ sReturnStr(VariantConvertor.toString(oUIDoc.evaluateUIExp(asFormula[lFormula])));
				}
			}			
			oText.write(sExport);
			oText.newLine();
		}
		catch (Throwable t)
		{
			throw t;
		}		
	}

	private static String sReturnStr(String s)
	{
		return s.equals("") ? " " : s;
	}
}

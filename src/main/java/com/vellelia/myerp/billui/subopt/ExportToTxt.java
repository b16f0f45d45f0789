/*
 * Writes bill data to a text file by evaluating lines of formulas against a bill viewer. doOpt
 * splits the option's parameter string into a positional array and passes it to pExportToTxt.
 * pExportToTxt reads up to eight parameters, picks a target file, writes an optional header line,
 * then walks rows according to the table type and passes each formula line to pPrintTxt. pPrintTxt
 * evaluates formulas against whatever grid and row are active, so every caller positions the
 * viewer first. After the writer is closed, the file goes out as a web command on the web middle
 * tier, or a completion dialog is shown.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.web.AttachmentUtil;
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

public class ExportToTxt implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		// The pieces are copied into an Object array because pExportToTxt takes its parameters by
		// position as plain objects.
		ArrayList<String> asPara = StringUtil.sPlitSparse(opt.getParas());
		Object[] oPara = new Object[asPara.size()];
		for (int i = 0; i < asPara.size(); i++) {
			oPara[i] = asPara.get(i);
		}
		pExportToTxt(context.getBillViewer(), oPara);
	}

	/**
	 * para0:是否只导出数据行,TRUE时只导出数据行 para1:Txt的表头字符串,为空则不写
	 * para2:同一行中各公式结果之间的分隔符 para3:行公式列表,行之间用:分隔,同一行的公式之间用||分隔
	 * para4:与para3一一对应,-1表示表头,否则为Grid序号 para5:导出条件,默认为true
	 * para6:多Grid单据按此列分组,为空则不导出多Grid单据 para7:每行数据是否换行,默认不换行
	 */
	public static void pExportToTxt(BillViewer oUIDoc, Object[] paras) throws Throwable {
		try {
			// 参数处理
			if (paras == null || paras.length < 5) {
				throw new BKError("参数个数不对");
			}

			String para0 = VariantConvertor.toString(paras[0]);
			String para1 = VariantConvertor.toString(paras[1]);
			String para2 = VariantConvertor.toString(paras[2]);
			String para3 = VariantConvertor.toString(paras[3]);
			String para4 = VariantConvertor.toString(paras[4]);
			String para5 = "";
			String para6 = "";
			String para7 = "";

			// Only the text TRUE, in any case, turns on data-row-only mode; any other value also
			// exports rows whose bookmark getI() is not positive.
			Boolean bEportDataRow = para0.equalsIgnoreCase("TRUE");
			// para3 and para4 are split on ':' into parallel arrays, and entry l of asRowObject
			// says where formula line l is evaluated; for example para3 "A||B:C" with para4 "-1:0"
			// prints "A||B" once at header level and "C" once per row of grid 0.
			String[] asRowFormula = StringUtil.split(para3, ":");
			String[] asRowObject = StringUtil.split(para4, ":");
			if (asRowFormula.length != asRowObject.length) {
				throw new BKError("第四个参数和第五个参数不匹配");
			}
			// 是否导出
			Boolean bBillExport = false;
			Boolean bHasSixPara = false;

			// A non-empty para5 is evaluated on the current viewer, and bHasSixPara records that
			// view mode must evaluate it again on each opened bill; a missing or empty para5 means
			// export.
			if (paras.length > 5) {
				para5 = VariantConvertor.toString(paras[5]);
				if (para5.length() > 0) {
					bBillExport = VariantConvertor.toBoolean(oUIDoc.evaluateUIExp(para5));
					bHasSixPara = true;
				} else {
					bBillExport = true;
				}
			} else {
				bBillExport = true;
			}
			Boolean bGroupKey = false;
			// A non-empty para6 is required by the multi-grid branch; without it that branch is
			// skipped and the file holds only the header line.
			if (paras.length > 6) {
				para6 = VariantConvertor.toString(paras[6]);
				if (para6.length() > 0) {
					bGroupKey = true;
				} else {
					bGroupKey = false;
				}
			} else {
				bGroupKey = false;
			}
			// This check comes before any file is chosen, so a false condition creates no file and
			// shows no dialog.
			if (!bBillExport) {
				return;
			}
			boolean bNewLine = false;
			// para7 is evaluated as a UI expression; when it is false or absent, pPrintTxt ends
			// each record with a tab instead of a line break.
			if (paras.length > 7) {
				para7 = VariantConvertor.toString(paras[7]);
				if (para7.length() > 0) {
					bNewLine = VariantConvertor.toBoolean(oUIDoc.evaluateUIExp(para7));
				} else {
					bNewLine = false;
				}
			}
			File file = null;
			// 获取文件路径
			if (App.isWebMid()) {
				String exportName = null;
				BillMetaLinkedTable metaTable = oUIDoc.getMetaTable();
				if (!StringUtil.isBlankOrNull(metaTable.CaptionFormula)) {
					if (BillNormal.IsFormula(metaTable.CaptionFormula)) {
						exportName = App.t(oUIDoc.getUIExp().evaluateString(
								metaTable.CaptionFormula.substring(1)));
					} else {
						exportName = App.t(metaTable.CaptionFormula);
					}
				} else {
					exportName = App.t(metaTable.Caption);
				}
				exportName = StringUtil.removeExcelIllegals(exportName);
				file = new File(PathUtil.createTmpFile(App.getEnv(oUIDoc), "Txt", exportName + ".txt").getPath());
				if (file.isFile()) {
					file.delete();
				}
			} else {
				// 选择文件
				JFileChooser jfc = App.getStaticFileChooser(".txt", "Text");
				jfc.setDialogTitle("选择文件");
				jfc.setDialogType(JFileChooser.SAVE_DIALOG);
				int ret = jfc.showSaveDialog(oUIDoc.getBillForm().toComponent());
				if (ret != JFileChooser.APPROVE_OPTION) {
					return;
				}
				file = jfc.getSelectedFile();
				String path = file.getAbsolutePath();
				String name = file.getName();
				name = name.toLowerCase();
				// ".txt" is added only when the lower-cased name has no ".txt" anywhere, so
				// "Report.TXT" is kept and "report" becomes "report.txt".
				if (name.indexOf(".txt") == -1) {
					path += ".txt";
				}
				file = new File(path);
			}

			// FileWriter truncates an existing file and, with no explicit charset, writes in the
			// platform default encoding.
			BufferedWriter oText = new BufferedWriter(new FileWriter(file));

			// 写标题
			if (para1.length() > 0) {
				oText.write(para1);
				oText.newLine();
			}
			int lRowFormula = asRowFormula.length;
			BillMetaLinkedTable oTable = oUIDoc.getMetaTable();

			oUIDoc.getBillDoc();

			// 写内容
			if (oTable.TableType == EBillTableType.ebttView) {
				ArrayList<BKBookmark> vViewBkmk = new ArrayList<BKBookmark>();
				ArrayList<Integer> SelRow = new ArrayList<Integer>();
				// Selected bookmarks of grid 0 are put in a map keyed by their string form, so
				// membership can be tested while walking all rows.
				int lCount = oUIDoc.getSelectedDtl(vViewBkmk, 0, "", false, SelRow);
				HashMap<String, BKBookmark> colBkmk = new HashMap<String, BKBookmark>();
				for (int l = 0; l < lCount; l++) {
					colBkmk.put(vViewBkmk.get(l).toString(), vViewBkmk.get(l));
				}
				String sBillIDKey = "";
				// The key of the field mapped to the BillID column is used below as Text(key) to
				// read each row's bill ID.
				for (BillMetaField oFld : oTable.getDtlFields(0).values()) {
					if (oFld.DBColumnName.equalsIgnoreCase("BillID")) {
						sBillIDKey = oFld.Key;
						break;
					}
				}
				oUIDoc.setActiveGrid(0);
				Vector<BKBookmark> vTempBkmk = oUIDoc.getAllBookmark(oUIDoc.getActiveGrid(), true, false);
				lCount = 0;
				vViewBkmk.clear();
				HashMap<String, String> colBillID = new HashMap<String, String>();
				// Each row is activated by index so evaluateUIExp reads that row. A row is kept
				// only when its getI() is positive, it was selected, and its bill ID has not been
				// seen, so two selected rows of one bill export that bill once.
				for (int i = 0; i < vTempBkmk.size(); i++) {
					oUIDoc.setActiveRow(i);
					BKBookmark oBKBookmark = vTempBkmk.get(i);
					if (oBKBookmark.getI() > 0) {
						if (colBkmk.containsKey(oBKBookmark.toString())) {
							String sBillID = VariantConvertor.toString(oUIDoc.evaluateUIExp("Text(" + sBillIDKey + ")"));
							if (!colBillID.containsKey(sBillID)) {
								colBillID.put(sBillID, sBillID);
								vViewBkmk.add(oBKBookmark);

								lCount++;
							}
						}
					}
				}
				lCount = vViewBkmk.size();
				for (int i = 0; i < lCount; i++) {
					BKBookmark oBKBookmark = vViewBkmk.get(i);
					// The kept row is made current before "ViewToBillForExport" opens its bill;
					// "UICloseForExport" closes it afterwards whether or not the condition passed.
					oUIDoc.gSetCurrentRow(oBKBookmark, 0);
					BillViewer oBillUIDoc = (BillViewer) oUIDoc.doUIOpteration("ViewToBillForExport");

					Boolean bViewExport = false;
					if (bHasSixPara) {
						bViewExport = VariantConvertor.toBoolean(oBillUIDoc.evaluateUIExp(para5));
					} else {
						bViewExport = true;
					}
					if (bViewExport) {
						for (int l = 0; l < lRowFormula; l++) {
							// 数据
							String[] asFormula = StringUtil.split(asRowFormula[l], "||");
							// A numeric "-1" prints the formula line once for the bill header; any
							// other value is taken as a grid index and the line is printed per
							// bookmark of that grid.
							if (StringUtil.isNumeric(asRowObject[l])
									&& VariantConvertor.toInt(asRowObject[l]) == -1) {
								pPrintTxt(oBillUIDoc, para2, oText, asFormula, bNewLine);
							} else {
								int lGridIndex = VariantConvertor.toInt(asRowObject[l]);
								oBillUIDoc.setActiveGrid(lGridIndex);
								Vector<BKBookmark> vBkmk = oBillUIDoc.getAllBookmark(lGridIndex, true, false);
								for (int lRowIndex = 0; lRowIndex < vBkmk.size(); lRowIndex++) {
									oBillUIDoc.setActiveRowByBookMark(lGridIndex, vBkmk.get(lRowIndex));

									// Rows with a positive getI() are always printed; other rows
									// only when bEportDataRow is false.
									if (vBkmk.get(lRowIndex).getI() > 0 || !bEportDataRow) {
										pPrintTxt(oBillUIDoc, para2, oText, asFormula, bNewLine);
									}
								}
							}
						}
					}
					oBillUIDoc.doUIOpteration("UICloseForExport");
				}
			} else if (oTable.TableType == EBillTableType.ebttBill) {
				// Bill mode applies the same per-line rules as view mode directly to the current
				// viewer.
				for (int l = 0; l < lRowFormula; l++) {
					// 数据
					String[] asFormula = StringUtil.split(asRowFormula[l], "||");
					if (StringUtil.isNumeric(asRowObject[l]) && VariantConvertor.toInt(asRowObject[l]) == -1) {
						pPrintTxt(oUIDoc, para2, oText, asFormula, bNewLine);
					} else {
						int lGridIndex = VariantConvertor.toInt(asRowObject[l]);
						oUIDoc.setActiveGrid(lGridIndex);
						Vector<BKBookmark> vBkmk = oUIDoc.getAllBookmark(lGridIndex, true, false);
						for (int lRowIndex = 0; lRowIndex < vBkmk.size(); lRowIndex++) {
							oUIDoc.setActiveRowByBookMark(lGridIndex, vBkmk.get(lRowIndex));

							if (vBkmk.get(lRowIndex).getI() > 0 || !bEportDataRow) {
								pPrintTxt(oUIDoc, para2, oText, asFormula, bNewLine);
							}
						}
					}
				}
			} else if (oTable.TableType == EBillTableType.ebttMultiBill && bGroupKey) {
				// sGroupKey lives outside the grid loop, so the last printed group value carries
				// over from one grid to the next.
				String sGroupKey = "";
				for (int lGridIndex = 0; lGridIndex < oTable.GetGridCount(); lGridIndex++) {
					ArrayList<BKBookmark> vViewBkmk = new ArrayList<BKBookmark>();
					ArrayList<Integer> SelRow = new ArrayList<Integer>();
					int lCount = oUIDoc.getSelectedDtl(vViewBkmk, lGridIndex, "", false, SelRow);
					oUIDoc.setActiveGrid(lGridIndex);
					for (int i = 0; i < lCount; i++) {
						BKBookmark oBKBookmark = vViewBkmk.get(i);
						oUIDoc.setActiveRowByBookMark(lGridIndex, oBKBookmark);
						for (int l = 0; l < lRowFormula; l++) {
							// 数据
							String[] asFormula = StringUtil.split(asRowFormula[l], "||");
							if (StringUtil.isNumeric(asRowObject[l])
									&& VariantConvertor.toInt(asRowObject[l]) == -1) {
								// Header-level lines print only for data rows whose upper-cased
								// para6 value differs from the last printed one; keys A, A, B
								// print the header at the first and third rows.
								String sValue = VariantConvertor.toString(
										oUIDoc.evaluateUIExp("Text(" + para6 + ")")).toUpperCase();
								if (oBKBookmark.getI() > 0) {
									if (!sValue.equalsIgnoreCase(sGroupKey)) {
										pPrintTxt(oUIDoc, para2, oText, asFormula, bNewLine);
										sGroupKey = sValue;
									}
								}
							} else {

								if (oBKBookmark.getI() > 0 || !bEportDataRow) {
									pPrintTxt(oUIDoc, para2, oText, asFormula, bNewLine);
								}
							}
						}
					}
				}
			}
			// Closing flushes the buffer, which must happen before the file is handed to the web
			// command.
			oText.close();
			if (App.isWebMid()) {
				AttachmentUtil.writeWebCommand(file);
			} else {
				JOptionPane.showMessageDialog(null, "导出完成！", "提示", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * Joins the results of one formula line with sPara; an empty formula gives an empty field but
	 * keeps its separator, so formulas "a", "", "c" with separator "|" give "va||vc". The record
	 * then ends with a line break or a tab.
	 */
	private static void pPrintTxt(BillViewer oUIDoc, String sPara, BufferedWriter oText, String[] asFormula,
			boolean IsNewLine) throws Throwable {
		try {
			String sExport = "";
			for (int lFormula = 0; lFormula < asFormula.length; lFormula++) {
				if (asFormula[lFormula].length() == 0) {
					sExport = (lFormula == 0 ? "" : (sExport + sPara)) + "";
				} else {
					sExport = (lFormula == 0 ? "" : (sExport + sPara))
							+ VariantConvertor.toString(oUIDoc.evaluateUIExp(asFormula[lFormula]));
				}
			}
			if (IsNewLine) {
				oText.write(sExport);
				oText.newLine();
			} else {
				oText.write(sExport + "\t");
			}
		} catch (Throwable t) {
			throw t;
		}
	}
}

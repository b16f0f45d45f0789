/*
 * Turns the lines an ITxtRule supplies into bill viewers, one per line. toIOs takes the rule's
 * lines in order. For each line it asks the rule for a new viewer, stores it in the rule-sized
 * array, then calls dealCurrLine and dealCurrCell for every cell. The current line, cell and
 * viewer are kept in fields, so the rule and the lazily created BillTxtExp can read them through
 * the getters during those calls.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

/**
 * 用于导入，按规则逐行把文本数据生成数据对象
 */
public class TxtStock {

	public TxtStock(ITxtRule _rule) {
		rule = _rule;
	}

	/** 表工厂 Key */
	private String sTableKey;

	/** 数据处理规则 */
	private ITxtRule rule;

	/** 表达式对象 */
	private BillTxtExp exp;

	/** 当前 IBillViewer */
	private IBillViewer io;

	/** 當前行數據 */
	private TxtLine line;

	/** 当前单元格 */
	private TxtCell cell;

	/**
	 * 取当前的IBillViewer
	 * 
	 * @return 当前的IBillViewer
	 */
	public IBillViewer getIBillViewer() {
		return this.io;
	}

	/**
	 * File that receives the unimported lines when toIOs fails; it must be set before toIOs runs.
	 */
	private String err_file_path;

	public void setErrFilePath(String _err_file_path) {
		this.err_file_path = _err_file_path;
	}

	/**
	 * 取数据表达式对象，首次调用时创建
	 * 
	 * @return 逻辑表达式对象
	 * @throws Throwable
	 *             异常
	 */
	public BillTxtExp getExp() throws Throwable {
		if (this.exp == null) {
			// The expression object is given this instance, so it works with the line and cell
			// current at evaluation time.
			this.exp = new BillTxtExp(this);
		}

		return this.exp;
	}

	public BillDocument getBillDoc() throws Throwable {
		if (rule != null) {
			return rule.getCurrDoc();
		}
		return null;
	}

	/**
	 * 当前处理的文本行
	 * 
	 * @return 当前处理的文本行
	 */
	public TxtLine getCurrLine() {
		return this.line;
	}

	/**
	 * 当前Cell
	 * 
	 * @return TxtCell
	 */
	public TxtCell getCurrCell() {
		return this.cell;
	}

	/**
	 * 根据TxtLine生成数据对象
	 * 
	 * @param env
	 *            参数环境对象
	 * @return 返回生成的数据对象的集合
	 */
	public IBillViewer[] toIOs(Env env, IBillViewerMgr viewerMgr) {
		Iterator<TxtLine> iterLine = null;
		IBillViewer[] ios = null;
		int count = 0;
		try {
			iterLine = rule.iterator();

			// The rule supplies the array and it is filled by position, so it needs at least one
			// slot per line.
			ios = rule.instanceIOs();

			while (iterLine.hasNext()) {
				this.line = iterLine.next();

				this.io = rule.instanceIO(env, viewerMgr);
				ios[count] = this.io;

				rule.dealCurrLine(this);//处理当前行

				Iterator<TxtCell> iterCell = line.iterator();//迭代
				while (iterCell.hasNext()) {
					this.cell = iterCell.next();
					rule.dealCurrCell(this);//填充数据
				}
				count++;
				System.out.println(">>>import " + count + " record success!");
			}

		} catch (Throwable e) {

			// On any failure, the lines not yet read are written one per line to err_file_path;
			// the failing line was already consumed and is not among them.
			File pBakFile = new File(err_file_path).getParentFile();

			if (pBakFile != null && !pBakFile.exists())
				pBakFile.mkdirs();

			FileWriter fw;
			try {
				fw = new FileWriter(err_file_path); // 写出未导入的剩余行
				while (iterLine.hasNext()) {
					this.line = iterLine.next();
					fw.write(line.context + "\n");
				}
				fw.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// count + 1 is the 1-based number of the failed record; after two successful lines it
			// reports record 3.
			throw new RuntimeException("\n\n>>>ERROR:import " + (count + 1) + " record failed!");
		}

		return ios;
	}

}

/*
 * Collects planning parameters, starts a plan run on the middle tier, then tells the user the
 * calculation finished. Callers take the shared instance from getInstance, fill it with setValue,
 * then call pRunPlan, which reads what setValue stored. If pRunPlan runs first, it sends zeros for
 * the numeric options and null for the corp option. pRunPlan packs the values into a ten-slot
 * option array and posts it through a Request to the plan model's Run method with configuration 2.
 * The completion message appears as a browser alert in web mode and as a Swing dialog otherwise.
 */
package com.vellelia.myerp.ui.BKPPEx;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.web.JSONUtil;
import com.vellelia.myerp.core.App;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

public class BKPPEx {
	private static String STR_CHECKDATE = "The enddate cann't less then startdate,Please selected!";
	private static String STR_CALCULATE = "Calculate succeed!";
	/**
	 * Created on first use by getInstance and shared by every caller, so values from one setValue
	 * call stay until the next one.
	 */
	private static BKPPEx INSTANCE = null;
	private int startDate;
	private int endDate;
	private int didian;
	private String CorpWrap;
	private int mpsstartDate;
	private int mpsendDate;

	public void init() {
	}

	public static BKPPEx getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BKPPEx();
		}

		return INSTANCE;
	}

	/**
	 * Needs at least two entries, the start and end dates. A missing third to sixth entry falls
	 * back to -1 for the location and the MPS dates and to "0" for the corp flag, so {100, 200}
	 * gives didian -1, CorpWrap "0" and both MPS dates -1.
	 */
	public void setValue(Object[] paras) {
		this.startDate = VariantConvertor.toInt(paras[0]);
		this.endDate = VariantConvertor.toInt(paras[1]);
		if (paras.length >= 3) {
			// Parsed from the string form, so a non-numeric third entry throws
			// NumberFormatException instead of being converted.
			this.didian = Integer.parseInt(paras[2].toString());
		} else {
			this.didian = -1;
		}

		if (paras.length >= 4) {
			this.CorpWrap = paras[3].toString();
		} else {
			this.CorpWrap = "0";
		}

		if (paras.length >= 5) {
			this.mpsstartDate = VariantConvertor.toInt(paras[4]);
		} else {
			this.mpsstartDate = -1;
		}

		if (paras.length >= 6) {
			this.mpsendDate = VariantConvertor.toInt(paras[5]);
		} else {
			this.mpsendDate = -1;
		}
	}

	public void pRunPlan(Env env) throws Throwable {
		String[] asOptions = new String[10];
		asOptions[0] = "0";
		asOptions[1] = VariantConvertor.toString(Integer.valueOf(this.startDate));

		// asOptions[2] becomes the earlier of startDate and today's converted value. With
		// startDate 100 and today 150 it is 100; with startDate 200 it is 150.
		int ldate = VariantConvertor.toInt(Calendar.getInstance().getTime());
		if (ldate > this.startDate) {
			asOptions[2] = VariantConvertor.toString(Integer.valueOf(this.startDate));
		} else {
			asOptions[2] = VariantConvertor.toString(Integer.valueOf(ldate));
		}
		asOptions[3] = VariantConvertor.toString(Integer.valueOf(this.endDate));
		asOptions[4] = this.CorpWrap;
		asOptions[5] = VariantConvertor.toString(Integer.valueOf(this.didian));
		asOptions[6] = "-1";
		asOptions[7] = "-1";
		asOptions[8] = VariantConvertor.toString(Integer.valueOf(this.mpsstartDate));
		asOptions[9] = VariantConvertor.toString(Integer.valueOf(this.mpsendDate));
		// The success message below is shown only after run returns, so an exception from the
		// request skips it.
		run(env, 2, asOptions);

		if (App.isWebMid()) {// 在中间层控制浏览器对话框显示
			IContext context = ContextUtil.get();
			// toSafeJson escapes the translated text before it goes inside the single-quoted alert
			// script.
			App.addJavascriptList(context, "alert('" + JSONUtil.toSafeJson(App.t(STR_CALCULATE, env)) + "');");
		} else {
			JOptionPane.showConfirmDialog(null, App.t(STR_CALCULATE, env), "系统提示",
					JOptionPane.DEFAULT_OPTION);
		}
	}

	private void run(Env env, int nPlanConfigID, String[] asOptions) {
		Request r = new Request(MidClassName.BKGNTPPPlanModel_CPlanInfo, MidMethodName.Run, env);
		r.addPara(0, Integer.valueOf(nPlanConfigID));
		r.addPara(1, asOptions);
		r.request();
	}

	/**
	 * Returns true when DATE1 falls on or before DATE2 in yyyy-MM-dd form and false when it is
	 * later. Any parse failure prints its stack trace and also yields false.
	 */
	public boolean compare_date(String DATE1, String DATE2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				return false;
			}

			if (dt1.getTime() < dt2.getTime()) {
				return true;
			}

			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return false;
	}

	/**
	 * Only builds an instance and does nothing with it.
	 */
	public static void main(String[] args) {
		BKPPEx ex = new BKPPEx();
	}
}

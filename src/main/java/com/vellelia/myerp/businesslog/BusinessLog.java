/*
 * Collects one business-log entry and sends it to the server as a map of keys from
 * IBusinessLogConstants. Setters fill either the map directly or the head text, operation caption,
 * detail lines, operation type and status fields. sendBusinessLog copies those fields into the
 * map, builds a default message if none was set, serializes the map with XStreamUtil and sends it
 * as the single parameter of a SaveBusinessLog request. The head text and caption must be set
 * before setErrorInfo or sending, because both messages are built from them at that moment.
 */
package com.vellelia.myerp.businesslog;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.XStreamUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.exception.BKException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 业务日志
 * @see IBusinessLogConstants
 */
public class BusinessLog implements IBusinessLogConstants {
	private HashMap<String, Object> dataMap = null;
	private String sMainInfo = "";
	private String sOptCaption = "";
	private ArrayList<String> dtlInfos = null; // 存储记录字段信息
	private int nSaveOptType = LOG_OPT_TYPE_OTHER;
	private int status = LOG_STATUS_NORMULA;

	/**
	 * Starts every entry as a normal information log with an empty detail list; any failure is
	 * rethrown through BKException.dealEx.
	 */
	public BusinessLog() {
		try {
			this.dataMap = new HashMap<String, Object>();
			this.dtlInfos = new ArrayList<String>();
			this.dataMap.put(LOG_TYPE, LOG_TYPE_NORMAL);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public String getHeadInfo() {
		return this.sMainInfo;
	}

	/**
	 * 设置主信息
	 * 
	 * @param sInfo
	 */
	public void setHeadInfo(String sInfo) {
		this.sMainInfo = sInfo;
	}

	/**
	 * 设置下辖日志信息
	 * 
	 * @param list
	 */
	public void setInfos(ArrayList<String> list) {
		this.status = LOG_STATUS_HAS_RECORD_FIELD;
		this.dtlInfos = list;
	}

	public void setLogStatus(int sType) {
		this.status = sType;
	}

	/**
	 * 设置日志标记
	 * 
	 * @param sTag
	 */
	public void setLogTag(String sTag) {
		this.dataMap.put(LOG_TAG, sTag);
	}

	/**
	 * 设置表单类型
	 * 
	 * @param sTableType
	 */
	public void setTableType(String sTableType) {
		this.dataMap.put(LOG_TABLE_TYPE, sTableType);
	}

	/**
	 * 设置表单主键
	 * 
	 * @param sTableKey
	 */
	public void setMetaKey(String sTableKey) {
		this.dataMap.put(LOG_META_KEY, sTableKey);
	}

	/**
	 * 设置单据标题
	 * 
	 * @param sTableCaption
	 */
	public void setTableCaption(String sTableCaption) {
		this.dataMap.put(LOG_TABLE_CAPTION, sTableCaption);
	}

	/**
	 * 设置存储log
	 * 
	 * @param LogInfo
	 */
	public void setLogInfo(String LogInfo) {
		if (!StringUtil.isBlankOrNull(LogInfo)) {
			this.dataMap.put(LOG_INFO, LogInfo);
		}
	}

	/**
	 * 设置单据ID
	 * 
	 * @param nID
	 */
	public void setBillID(int nID) {
		this.dataMap.put(LOG_BILLID, nID);
	}

	public void setNote(String sNote) {
		this.dataMap.put(LOG_NOTE, sNote);
	}

	/**
	 * 保存错误信息
	 * 
	 * @param sErrInfo
	 */
	public void setErrorInfo(String sErrInfo) {
		this.status = LOG_STATUS_ERROR;
		this.dataMap.put(LOG_TYPE, LOG_TYPE_ERROR);
		this.dataMap.put(LOG_INFO, getErrLogInfo(sErrInfo));
	}

	/**
	 * 发送业务日志存储
	 * 
	 * @param env
	 */
	public void sendBusinessLog(Env env) {
		// Only fills the message when none was stored, so text from setLogInfo or setErrorInfo is
		// kept.
		if (StringUtil.isBlankOrNull(this.dataMap.get(LOG_INFO))) {
			this.dataMap.put(LOG_INFO, getLogInfo());
		}
		this.dataMap.put(LOG_RECORD_FIELD_INFO, dtlInfos);
		this.dataMap.put(LOG_OPT_TYPE, nSaveOptType);
		this.dataMap.put(LOG_STATUS, status);
		String sDataStream = XStreamUtil.toXStream(dataMap);
		Request r = new Request(MidClassName.BusinessLog_MBusinessLog, MidMethodName.SaveBusinessLog, env);
		r.addPara(0, sDataStream);
		r.request();
	}

	/**
	 * 单据是否是新增保存
	 * 
	 * @return
	 */
	public boolean isNewSave() {
		if (this.nSaveOptType == LOG_OPT_TYPE_NEW_SAVE) {
			return true;
		}
		return false;
	}

	/**
	 * 设置保存操作类型
	 * 
	 * @param nOptType
	 */
	public void setSaveOptType(int nOptType) {
		switch(nOptType){
		case LOG_OPT_TYPE_NEW_SAVE:
			this.sOptCaption = "新增";
			break;
		case LOG_OPT_TYPE_MODIFY_SAVE:
			this.sOptCaption = "修改";
			break;
		}
		this.nSaveOptType = nOptType;
	}
	
	/**
	 * 设置操作描述
	 * @param caption
	 */
	public void setOptCaption(String caption){
		this.sOptCaption = caption;
	}

	/**
	 * 获取
	 * sMainInfo,执行操作[].
	 */
	private String getLogInfo() {
		String sErr = this.sMainInfo + ",执行操作[" + this.sOptCaption + "]。";
		return sErr;
	}

	/**
	 * 获取错误信息
	 * 
	 * @return
	 */
	private String getErrLogInfo(String sErrInfo) {
		String sErr = this.sMainInfo + ",执行操作[" + this.sOptCaption + "]时错误：" + sErrInfo;
		return sErr;
	}
}

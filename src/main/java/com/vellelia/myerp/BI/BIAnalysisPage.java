/*
 * Holds the analysis server address and service name in class-wide fields and builds the pivot
 * page URLs from them, through one lazily created instance.
 */
package com.vellelia.myerp.BI;

public class BIAnalysisPage {

	private static String _server = "localhost:8089";	// 保证类似 http://localhost:8089/map/xxx 类型的URL
	private static String _service = "map";
	private static BIAnalysisPage _instance = null;

	private BIAnalysisPage() {
		
	}

	public static BIAnalysisPage getInstance() {
		if(_instance == null) {
			_instance = new BIAnalysisPage();
		}
		return _instance;
	}
	
	/* 配置分析服务器的地址，切记不要换行符等等 */
	public void setServer(String server) {
		// Writes the static field, so every caller of getInstance sees the change.
		_server = server;
	}
	
	/* 配置分析服务器的服务名，切记不要换行符等等 */
	public void setService(String service) {
		_service = service;
	}
	
	/**
	 * 传入分析视图，转换为URL方便页面直接显示报表
	 * @param analysis 分析视图
	 * @return 对应分析视图的URL
	 */
	public String getAnalysisURL(String analysis) {
		// The view name is appended without encoding, so spaces or ampersands reach the page
		// as-is.
		return "http://" + _server + "/" + _service + "/Pivot.jsp?&view=" + analysis;
	}

	/**
	 * 保存报表的URL
	 * @return 保存报表的URL
	 */
	public String getSaveAnalysisURL() {
		return "http://" + _server + "/" + _service + "/Pivot.jsp?&save_action=true";
	}

}

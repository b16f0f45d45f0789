/*
 * Singleton factory reached through instanse that returns a new ReportDataSource on every call.
 */
package com.vellelia.myerp.billui;

/**
 * @function 为报表提供数据集
 * 
 */
public class DataSourceFactory
{
	public static final DataSourceFactory instanse	= new DataSourceFactory();

	private DataSourceFactory()
	{
	}

	public ReportDataSource getReportDataSource()
	{
		return new ReportDataSource();
	}
}

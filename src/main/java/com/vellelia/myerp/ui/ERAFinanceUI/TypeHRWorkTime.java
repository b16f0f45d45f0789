/*
 * Holds a working-time range as a start and end date plus start and end hour and minute, each kept
 * both as entered text and as parsed values. setDate normalises both date strings to yyyy-MM-dd
 * and parses them into Date objects. Time strings such as "08:30" are split into hour and minute,
 * while the int setters take hours and minutes directly and range-check them. setDate must run
 * before getStartDate or getEndDate, because the Date fields start as null.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.Date;

public class TypeHRWorkTime {
	
	private String m_sStartDate = ""; 	// 类型上存入的开始日期
	private String m_sStartTime = ""; 	// 类型上存入的开始时间
	private String m_sEndDate = ""; 		// 类型上存入的结束日期
	private String m_sEndTime = ""; 		// 类型上存入的结束时间
	
	private Date m_StartDate = null; 	// 开始日期
	private Date m_EndDate = null; 		// 结束日期
	
	/**
	 * A value of -1 means no valid hour or minute; it is also the initial value of all four time
	 * fields.
	 */
	private int m_StartHour = -1; 		// 开始时间
	private int m_StartMinute = -1; 		// 开始时间
	private int m_EndHour = -1; 		// 结束时间
	private int m_EndMinute = -1; 		// 结束时间
	
	/**
	 * 设置开始日期和结束日期
	 * @param sStartDate
	 * @param sEndDate
	 * @throws Throwable 
	 */
	public void setDate(String sStartDate, String sEndDate) throws Throwable
	{
		// 将类型yyyy-MM-dd和DateUtil.getDate(m_sStartDate);返回的Date类型进行统一
		m_sStartDate = StringUtil.formatDate(sStartDate, "yyyy-MM-dd");
		// The Date is parsed from the reformatted string, not the raw input, so the stored string
		// and the Date always come from the same yyyy-MM-dd text.
		m_StartDate = DateUtil.getDate(m_sStartDate);
		
		m_sEndDate = StringUtil.formatDate(sEndDate, "yyyy-MM-dd");
		m_EndDate = DateUtil.getDate(m_sEndDate);
	}
	
	/**
	 * 设置开始时间
	 * @param sStartTime
	 */
	public void setStartTime(String sStartTime)
	{
		m_sStartTime = sStartTime;
		// For "08:30" this gives hour 8 and minute 30. Input like "0830" fails the check and keeps
		// the previous hour and minute, although the raw string is still replaced. There is no
		// 0-23 or 0-59 range check on this path.
		String[] aStart = m_sStartTime.split(":");
		if (aStart.length == 2 && StringUtil.isNumeric(aStart))
		{
			String sHour = aStart[0];
			String sMinute = aStart[1];
			m_StartHour = VariantConvertor.toInt(sHour);
			m_StartMinute = VariantConvertor.toInt(sMinute);
		}
	}

	/**
	 * 设置结束时间
	 * @param sEndTime
	 */
	public void setEndTime(String sEndTime)
	{
		m_sEndTime = sEndTime;
		String[] aEnd = m_sEndTime.split(":");
		// Parses the same way as setStartTime, with the same handling of malformed input.
		if (aEnd.length == 2 && StringUtil.isNumeric(aEnd))
		{
			String sHour = aEnd[0];
			String sMinute = aEnd[1];
			
			m_EndHour = VariantConvertor.toInt(sHour);
			m_EndMinute = VariantConvertor.toInt(sMinute);
		}
	}
	
	/**
	 * 设置开始时间-小时
	 * @param ihour
	 */
	public void setStartHour(int ihour)
	{
		// An out-of-range value such as 24 or -3 resets the field to -1 rather than keeping the
		// old value.
		if (ihour >= 0 && ihour < 24)
			m_StartHour = ihour;
		else
			m_StartHour = -1;
	}

	/**
	 * 设置结束时间-小时
	 * @param ihour
	 */
	public void setEndHour(int ihour)
	{
		if (ihour >= 0 && ihour < 24)
			m_EndHour = ihour;
		else
			m_EndHour = -1;
	}
	
	/**
	 * 设置开始时间-分钟
	 * @param iminute
	 */
	public void setStartMinute(int iminute)
	{
		if (iminute >= 0 && iminute < 60)
			m_StartMinute = iminute;
		else
			m_StartMinute = -1;
	}

	/**
	 * 设置结束时间-分钟
	 * @param iminute
	 */
	public void setEndMinute(int iminute)
	{
		if (iminute >= 0 && iminute < 60)
			m_EndMinute = iminute;
		else
			m_EndMinute = -1;
	}
	
	/**
	 * 获取开始时间-小时
	 * @return
	 */
	public int getStartHour()
	{
		return m_StartHour;
	}
	
	/**
	 * 获取开始时间-分钟
	 * @return
	 */
	public int getStartMinute()
	{
		return m_StartMinute;
	}
	
	/**
	 * 获取结束时间-小时
	 * @return
	 */
	public int getEndHour()
	{
		return m_EndHour;
	}

	/**
	 * 获取结束时间-分钟
	 * @return
	 */
	public int getEndMinute()
	{
		return m_EndMinute;
	}
	
	/**
	 * 获取开始日期
	 * @return
	 */
	public String getStartDateStr()
	{
		return m_sStartDate.toString();
	}

	/**
	 * 获取开始日期
	 * @return
	 */
	public Date getStartDate()
	{
		// Throws if setDate has not been called, since m_StartDate is still null. The clone hands
		// the caller a copy, so changing the result leaves the stored date unchanged.
		return VariantConvertor.toDate(m_StartDate.clone());
	}

	/**
	 * 获取结束日期
	 * @return
	 */
	public String getEndDateStr()
	{
		return m_sEndDate.toString();
	}

	/**
	 * 获取结束日期
	 * @return
	 */
	public Date getEndDate()
	{
		return VariantConvertor.toDate(m_EndDate.clone());
	}
}

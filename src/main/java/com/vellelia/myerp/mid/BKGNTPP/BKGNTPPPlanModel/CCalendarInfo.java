/*
 * Loads one calendar's day types for an inclusive date range and builds 1-based lookup arrays over
 * it: day types, day-to-work-day and work-day-to-day maps, and slices of a fixed number of work
 * days with a day-to-slice map. Load checks and orders the range, reads rows through
 * CalendarProvider and CCalendarDayORM, fills the day arrays in pInitDays, then cuts slices in
 * pInitSlice, which needs those arrays and the work-day count. A date's array index is that date
 * minus m_nDateStart plus one, so neighbouring days must differ by one as integers. Date and
 * work-day lookups return -1 outside the loaded range.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUIUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CCalendarDayArray;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CCalendarDayORM;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.EDayType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TCalendarDay;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPProvider.CalendarProvider;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPProvider.IDataProvider;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

/// <summary>
/// CCalendarInfo 表示日历信息；
/// 主要功能：
/// 1）负责加载日历信息；
/// 2）提供日历信息的查询服务；
/// 3）负责创建调度日历信息；
/// 说明：
/// 【1】在处理日历信息时，涉及到三种日期类型，分别为“日期”、“日日期”、“工日”；
/// （1）“日期”，为实际日期信息，表示为日期格式YYYYMMDD，例如20150507表示2015年5月7日；
/// （2）“日日期”，为日期序号，表示该日期在所有日期中的序号，例如20150507表示所有日期中的第1个日期；
/// （3）“工日”，为工作日的序号，表示该日期在所有工日中的序号，例如20150507表示所有工日中的第1个工日；
/// 【2】为了避免计算日历的日期，累计工作日等时进行大量计算，采用易于映射的索引数组；
/// 索引数组运算的效率高，且代码更为直观；
/// 这些数组包含：
/// 关于日期(见说明【1】)：
/// （1）DateStart；
/// （2）DateEnd；
/// （3）days；
/// 关于工日(见说明【1】)：
/// （4）totalWorkDays；
/// （5）dayWorkMap；
/// （6）workDayMap；
/// 关于切片(见说明【3】)：
/// （7）slice；
/// （8）sliceStart；
/// （9）sliceEnd；
/// （10）sliceWork；
/// （11）daySliceMap；
/// 【3】由于求解分块规划时，需要将各任务安排到具体的分块中；
/// 因此，这里将“作业”计划所在的日期，称为“切片”；像切面一样，将日期切开；
/// </summary>
public class CCalendarInfo {
	
	/// <summary>
	/// 运行环境上下文；
	/// </summary>
	private MBillContext mContext;
	
	/// <summary>
	/// 日历ID；
	/// </summary>
	private int m_nCalendarID;
	
	/// <summary>
	/// 数据起始日期；
	/// </summary>
	private int m_nDateStart;
	
	/// <summary>
	/// 数据截止日期；
	/// </summary>
	private int m_nDateEnd;
	
	/// <summary>
	/// 每日信息数组：(日历类型)
	/// </summary>
	private EDayType[] m_aDays;
	
	/// <summary>
	/// 总日数
	/// </summary>
	private int m_nTotalDays;
	
	/// <summary>
	/// 总工作日数
	/// </summary>
	private int m_nTotalWorkDays;
	
	/// <summary>
	/// 日历日到工作日的映射序号数组
	/// </summary>
	private Integer[] m_aDayWorkMap;
	
	/// <summary>
	/// 工作日到日历日的映射索引数组
	/// </summary>
	private Integer[] m_aWorkDayMap;
	
	/// <summary>
	/// 切片的工日数；(由于切片是完全固定切片；因此，该值为所有切片的工日数)
	/// </summary>
	private int m_nSlice;
	
	/// <summary>
	/// 每个切片的起始日期；
	/// </summary>
	private Integer[] m_aSliceStart;
	
	/// <summary>
	/// 每个切片的截止日期；
	/// </summary>
	private Integer[] m_aSliceEnd;
	
	/// <summary>
	/// 每个切片的包含的工日数；
	/// 一般切片的包含的工日数都是m_nSlice；只有最后一个切片的工日数要小；
	/// 例如切片的工日数为5，但是最后一个切片的工日数要小于等于5；
	/// </summary>
	private Integer[] m_aSliceWork;
	
	/// <summary>
	/// 日期到切片的映射数组
	/// </summary>
	private Integer[] m_aDaySliceMap;
	
	/// <summary>
	/// （构造函数）
	/// </summary>
	public CCalendarInfo(MBillContext context) {
		this.mContext = context;
		
		m_nCalendarID = 0;
		// Start 0 with end -1 gives getTotalDays 0 and makes pInRange false for every date, so
		// lookups return -1 until Load succeeds.
		m_nDateStart = 0;
		m_nDateEnd = -1;
	}

	/// <summary>
	/// 加载日历信息；
	/// </summary>
	/// <param name="nCalendarID">期望加载的日历ID；</param>
	/// <param name="nStartDate">期望获取的日期范围开始日期；</param>
	/// <param name="nEndDate">期望获取的日期范围截止日期；</param>
	public void Load(int nCalendarID, int nStartDate, int nEndDate) throws Throwable {
		int lStartDate = VariantConvertor.toInt(nStartDate);
		int lEndDate = VariantConvertor.toInt(nEndDate);
		
		// 检查输入信息的有效性；
		if (nCalendarID < 0) {
			throw new BKError(25101, "CCalendarInfo.Load", GError.ErrPack("Invalid calendar ID [%d].", nCalendarID));
		}
		
		// Both bounds are checked before the swap below, against the integer form of 9999-12-31 as
		// returned by DateUtil; either negative bound also fails with error 25101.
		int lDate = VariantConvertor.toInt(DateUtil.getDate("9999-12-31"));
		if (lStartDate < 0 || lEndDate < 0 || lStartDate > lDate || lEndDate > lDate) {
			throw new BKError(25101, "CCalendarInfo.Load", GError.ErrPack("Invalid calendar date range [%d, %d].", nStartDate, nEndDate));
		}
		
		// 交换日期；确保lStartDate <= lEndDate;
		if (lStartDate > lEndDate) {
			// A reversed range is accepted and swapped, so Load(id, b, a) loads the same days as
			// Load(id, a, b).
			int nTmp = lStartDate;
			lStartDate = lEndDate;
			lEndDate = nTmp;
		}
		
		// 加载日历数据；
		CCalendarDayArray oArray = pLoadData(nCalendarID, lStartDate, lEndDate);
		
		// 更新日期范围；
		m_nDateStart = lStartDate;
		// The range must be stored before pInitDays, which sizes and indexes every array from
		// m_nDateStart and m_nDateEnd.
		m_nDateEnd = lEndDate;
		
		// 初始化日期数组；
		pInitDays(oArray);
		
		// 切片默认为1天；
		if (m_nSlice <= 0)
			m_nSlice = 1;
		
		// 更新每片时间的起始位置；
		pInitSlice(m_nSlice);
	}
	
	/// <summary>
	/// 根据日历日期数据，初始化日历日期数据；
	/// </summary>
	/// <param name="oArray">日历信息数组；</param>
	private void pInitDays(CCalendarDayArray oArray) throws Throwable {
		// Inclusive count, so a range whose start equals its end holds one day; slot 0 of every
		// day array stays unused.
		m_nTotalDays = m_nDateEnd - m_nDateStart + 1; // 更新总日数；
	
		// 初始化日数组；
		m_aDays = new EDayType[m_nTotalDays + 1];
		for (int nDayIndex = 1; nDayIndex <= m_nTotalDays; nDayIndex++) {
			// Days start as DT_UNKNOWN so that any date the loaded rows do not cover is caught by
			// the completeness check below.
			m_aDays[nDayIndex] = EDayType.DT_UNKNOWN; // 初始化为未知；
		}
		
		// 设置各日的日类型；
		for (int nDayIndex = 1; nDayIndex < oArray.size(); nDayIndex++) {
			TCalendarDay pDay = oArray.get(nDayIndex);
			if (pDay != null) {
				int nDay = VariantConvertor.toInt(DateUtil.getDate(pDay.getSCode()));
				EDayType nDayType = pDay.getNDayType();
				// The row's date is turned into its 1-based slot by subtracting m_nDateStart and
				// adding one.
				m_aDays[nDay - m_nDateStart + 1] = nDayType;
			}
		}
		
		// 检查日期的完整性；
		for (int nDayIndex = 1; nDayIndex <= m_nTotalDays; nDayIndex++) {
			// 如果用户没有为所有日期进行设置；
			if (m_aDays[nDayIndex] == EDayType.DT_UNKNOWN) {
				// Fails on the first date still DT_UNKNOWN, reporting it as yyyy-MM-dd, so a
				// calendar must define every day of the requested range.
				throw new BKError(25126, "CCalendarInfo.Load", GUtil.UtlSPrintf(GUIUtil.UIUtlTrans(mContext, "Calendar information [%s] has not been correctly set."), DateUtil.format(VariantConvertor.toDate(m_nDateStart + nDayIndex - 1), "yyyy-MM-dd"))); 
			}
		}
		
		// 累计总工作日数；
		m_nTotalWorkDays = pCountWorkDay(m_aDays);
		
		// 初始化日历日到工作日映射序号数组；
		m_aDayWorkMap = new Integer[m_nTotalDays + 1];
		
		// 初始化工作日到日历日映射序号数组；
		m_aWorkDayMap = new Integer[m_nTotalWorkDays + 1];
		
		// 设置日数到工作日的映射数组；
		int nWorkDayIndex = 0;
		// Work days are numbered in date order; for types work, rest, work the work-to-day map
		// becomes [_, 1, 3] and the day-to-work map [_, 1, 0, 2], where 0 marks a rest day.
		for (int nDayIndex = 1; nDayIndex <= m_nTotalDays; nDayIndex++) {
			if (m_aDays[nDayIndex] == EDayType.DT_WORK_DAY) {
				nWorkDayIndex++;
				
				// 设置工作日到日历日的映射序号；
				m_aWorkDayMap[nWorkDayIndex] = nDayIndex;
				
				// 设置日历日到工作日的映射序号；
				m_aDayWorkMap[nDayIndex] = nWorkDayIndex;
			} else {
				// 非工作日；
				m_aDayWorkMap[nDayIndex] = 0;
			}
		}
	}
	
	/// <summary>
	/// 初始化切片，更新每片时间的起始索引数组；
	/// </summary>
	/// <param name="nSlice">期望的时间切片大小（以工作日为单位）</param>
	private void pInitSlice(int nSlice) throws Throwable {
		// A size of 0 is raised to 1, so setSlice(0) behaves like setSlice(1).
		m_nSlice = nSlice;
		if (m_nSlice <= 0) {
			// 切片为一天
			m_nSlice = 1;
		}
		
		// 计算并更新数组维数；
		int nTotalSlice = this.getTotalSlices();
		
		// Sized from the ceiling of work days over slice size; slot 0 is never filled, so getSlice
		// with index 0 returns nulls.
		m_aSliceStart = new Integer[nTotalSlice + 1];
		m_aSliceEnd = new Integer[nTotalSlice + 1];
		m_aSliceWork = new Integer[nTotalSlice + 1];
		m_aDaySliceMap = new Integer[this.getTotalDays() + 1];
		
		// 初始化切片变量；
		int nSliceIndex = 1; 		// 从1开始累计时间片;		
		// nDateE starts one day before the range because the loop advances it before testing each
		// day.
		int nDateS = m_nDateStart; 	// 切片起始时间
		int nDateE = m_nDateStart - 1; // 切片截止时间
		int nWorkDayCount = 0; 		// 工作日数量
		
		// 遍历各日，划分切片；
		for (int nDayIndex = 1; nDayIndex < m_aDays.length; nDayIndex++) {
			nDateE++; // 当前日期；
			
			if (m_aDays[nDayIndex] == EDayType.DT_WORK_DAY) {
				nWorkDayCount++;
				// A slice closes only when the work day after its last one appears, so rest days
				// that follow a slice's final work day stay in that slice and leading rest days
				// fall into slice 1.
				if (nWorkDayCount > m_nSlice) {
					// 输出切片；截止于当前日期的前一天；
					m_aSliceStart[nSliceIndex] = nDateS;
					// Example, size 2 over work, work, rest, work, work, work from date S:
					// reaching the fourth day closes slice 1 as S to S+2 with 2 work days, then
					// slice 2 is S+3 to S+4 and slice 3 is S+5 alone.
					m_aSliceEnd[nSliceIndex] = nDateE - 1;
					m_aSliceWork[nSliceIndex] = m_nSlice;
					
					// 调整切片；
					nSliceIndex++;
					nDateS = nDateE;
					nDateE = nDateS;
					// The day that triggered the cut opens the new slice, so its work day is
					// counted here rather than lost.
					nWorkDayCount = 1; // 切片入口已计为一个工作日；
				}
			}
			
			// 记录日期所在的切片；
			m_aDaySliceMap[nDayIndex] = nSliceIndex; // nSliceIndex从1开始累计
			
		}
		
		// 加入最后的切片；
		if (nDateS <= m_nDateEnd && nWorkDayCount > 0) {
			// Writes the remaining slice, whose work count may be below m_nSlice; nDateE equals
			// m_nDateEnd after the loop. With no work days at all nothing is written and
			// getTotalSlices is 0, although every day still maps to slice 1.
			m_aSliceStart[nSliceIndex] = nDateS;
			m_aSliceEnd[nSliceIndex] = nDateE;
			m_aSliceWork[nSliceIndex] = nWorkDayCount;
		}
		
	}

	/// <summary>
	/// 加载数据库中指定日期范围的日历信息；
	/// </summary>
	/// <param name="nCalendarID">期望加载的日历ID；</param>
	/// <param name="nStartDate">期望获取的日期范围开始日期；</param>
	/// <param name="nEndDate">期望获取的日期范围截止日期；</param>
	private CCalendarDayArray pLoadData(int nCalendarID, int nStartDate, int nEndDate) throws Throwable {
		// 创建日历数据源加载器；
		IDataProvider oLoader = new CalendarProvider(mContext);

		// 设置输入参数；
		HashMap<String, Object> dicOptions = new HashMap<String, Object>();
		dicOptions.put("CalendarID", nCalendarID);
		dicOptions.put("DateStart", VariantConvertor.toInt(nStartDate));
		dicOptions.put("DateEnd", VariantConvertor.toInt(nEndDate));

		// 创建日历ORM服务；
		CCalendarDayORM oMap = new CCalendarDayORM();
		CCalendarDayArray oArray = new CCalendarDayArray();

		// 加载数据源；
		BKRowSet rstCalendar = oLoader.Load(null, dicOptions);

		// 加载日历信息；
		oMap.ReadAll(rstCalendar, oArray); // 将rstCalendar中的集合转为oArray。
		// The ID is taken back from the options map, so it becomes the ID passed to Load.
		m_nCalendarID = VariantConvertor.toInt(dicOptions.get("CalendarID"));

		return oArray;
	}
	
	/// <summary>
	/// 获得日历ID；
	/// </summary>
	public int getCalendarID() {
		return m_nCalendarID;
	}
	
	/// <summary>
	/// 获得数据起始日期；
	/// </summary>
	public int getDateStart() {
		return m_nDateStart;
	}
	
	/// <summary>
	/// 获得数据截止日期；
	/// </summary>
	public int getDateEnd() {
		return m_nDateEnd;
	}
	
	/// <summary>
	/// 获得切片时间；
	/// </summary>
	public int getSlice() {
		return m_nSlice;
	}
	
	/// <summary>
	/// 设置切片时间；
	/// </summary>
	public void setSlice(int nSlice) throws Throwable {
		// Must follow Load, because pInitSlice walks m_aDays and uses the loaded work-day count; a
		// later Load keeps the size set here.
		if (nSlice >= 0) {
			pInitSlice(nSlice);
		} else {
			throw new BKError(25101, "CCalendarInfo.Slice.Let", GError.ErrPack("Invalid time slice [%d].", nSlice));
		}
	}
	
	
	/// <summary>
	/// 返回所有切片的总数；
	/// </summary>
	public int getTotalSlices() {
		// 获取切片数；
		return m_nSlice == 0 ? 0 : (m_nTotalWorkDays / m_nSlice + (m_nTotalWorkDays % m_nSlice == 0 ? 0 : 1));
	}
	
	/// <summary>
	/// 返回指定切片的信息；
	/// </summary>
	/// <param name="nSliceIndex">切片序号；</param>
	/// <param name="rnDateStart">切片起始日期；</param>
	/// <param name="rnDateEnd">切片截止日期；</param>
	/// <param name="rnWorkDays">切片包含的工作日数；</param>
	public void getSlice(int nSliceIndex, RefParameter<Integer> rnDateStart, RefParameter<Integer> rnDateEnd, RefParameter<Integer> rnWorkDays) throws Throwable {
		// Index 0 passes this check but only yields the unused slot 0.
		if (nSliceIndex >= 0 && nSliceIndex <= getTotalSlices()) {
			rnDateStart.refValue = m_aSliceStart[nSliceIndex];
			rnDateEnd.refValue = m_aSliceEnd[nSliceIndex];
			rnWorkDays.refValue = m_aSliceWork[nSliceIndex];
		} else {
			throw new BKError(25101, "CCalendarInfo.GetSlice", GError.ErrPack("Invalid time slice [%d].", nSliceIndex));
		}
	}
	
	/// <summary>
	/// 返回输入的日期所在切片序号；
	/// </summary>
	/// <param name="nDate">日期；</param>
	/// <returns>输入的日期所在切片序号，从1开始；不在范围内返回-1；</returns>
	public int GetDaySlice(int nDate) throws Throwable {
		if (pInRange(nDate)) {
			// A date's slice comes from its 1-based slot in m_aDaySliceMap; -1 marks dates outside
			// the loaded range.
			return m_aDaySliceMap[nDate - m_nDateStart + 1];
		} else {
			return -1;
		}
	}
	
	/// <summary>
	/// 根据输入日期，返回日期在工作日的序号；
	/// </summary>
	/// <param name="nDate">公历日期；</param>
	/// <returns>返回日期在工作日的序号；如果返回0；则表示此日期为非工作日；</returns>
	public int Day2WorkDay(int nDate) {
		// 如果日期在查询范围内；
		if (pInRange(nDate)) {
			// Returns 0 for a rest day inside the range and -1 outside it, so callers must tell
			// the two apart.
			return m_aDayWorkMap[nDate - m_nDateStart + 1];
		} else {
			return -1;
		}
	}
	
	/// <summary>
	/// 根据输入的工作日序号，返回该工作日的日期；
	/// </summary>
	/// <param name="nWorkDayIndex">工作日序号；</param>
	/// <returns>返回的该工作日的日期；序号无效时返回-1；</returns>
	public int WorkDay2Day(int nWorkDayIndex) {
		if (nWorkDayIndex > 0 && nWorkDayIndex <= m_nTotalWorkDays) {
			// Maps back from the 1-based day slot to a date; with start S, work day 2 at slot 3
			// gives S+2.
			return m_aWorkDayMap[nWorkDayIndex] + VariantConvertor.toInt(m_nDateStart) - 1;
		} else {
			return -1;
		}
	}
	
	/// <summary>
	/// 返回总天数；
	/// </summary>
	public int getTotalDays() throws Throwable {
		// 返回总天数；
		return VariantConvertor.toInt(m_nDateEnd) - VariantConvertor.toInt(m_nDateStart) + 1;
	}
	
	/// <summary>
	/// 返回总工作日数；
	/// </summary>
	public int getTotalWorkDays() {
		// 累计总工作日数；
		return m_nTotalWorkDays;
	}
	
	/// <summary>
	/// 向前追溯；
	/// </summary>
	/// <param name="nDate">日期；</param>
	/// <param name="nAheadDays">提前的天数（工作日）；</param>
	/// <param name="bIncludeRestDay">是否包含非工作日；</param>
	/// <returns>返回指定天数之前的工作日或公历日；</returns>
	public int AheadDay(int nDate, int nAheadDays, Boolean bIncludeRestDay) {
		if (!pInRange(nDate))
			return -1;
		
		// bIncludeRestDay is unboxed here, so it must not be null.
		if (bIncludeRestDay) {
			// 直接追溯指定的天数；
			nDate -= nAheadDays;
			// Counting calendar days can step before m_nDateStart, which returns -1 rather than a
			// clamped date.
			if (!pInRange(nDate))
				return -1;
			return VariantConvertor.toInt(nDate);
		} else {
			// 找到最近的工作日；
			int iDate = pFindDay(nDate, EDayType.DT_WORK_DAY, false);
			if (iDate == -1)
				return -1;
			
			// 获得最近工作日的索引；
			int nWorkDayIndex = Day2WorkDay(iDate);
			// Example over work, rest, work from S: S+2 with one day back gives work day 1, date
			// S; S+1 snaps to S, work day 1, and one back gives 0, which WorkDay2Day answers with
			// -1.
			nWorkDayIndex -= nAheadDays;
			// 返回工作日对应的日历日；
			return WorkDay2Day(nWorkDayIndex);
		}
	}
	
	/// <summary>
	/// 根据输入日期，返回该输入日期或其后的一个/前的一个工作日；
	/// </summary>
	/// <param name="nDate">输入日期；</param>
	/// <param name="bForward">是否向前；</param>
	/// <returns>返回输入日期或其后的一个/前的一个工作日；</returns>
	public int FindWorkDay(int nDate, Boolean bForward) {
		// 返回下一个工作日；
		return pFindDay(nDate, EDayType.DT_WORK_DAY, bForward);
	}
	
	/// <summary>
	/// 根据输入的日期和日期类型查找非连续状态下该日期或之前或之后最近的一个该类型的日期；
	/// </summary>
	/// <param name="nDate">期望查找的日期；</param>
	/// <param name="nDayType">期望查找的日期类型；</param>
	/// <param name="bForward">是否向前查找；</param>
	/// <returns>返回查找的日期；</returns>
	private int pFindDay(int nDate, EDayType nDayType, Boolean bForward) {
		// 初始化；
		if (!pInRange(nDate))
			return -1;
		
		// bForward is unboxed, so null is not allowed; the first match ends the scan, and reaching
		// either range edge without one returns -1.
		if (bForward) {
			// 向后查找；找到后就返回（非连续）
			while (nDate <= m_nDateEnd) {
				if (m_aDays[VariantConvertor.toInt(nDate) - VariantConvertor.toInt(m_nDateStart) + 1] == nDayType) {
					return VariantConvertor.toInt(nDate);
				}
				nDate++;
			}
		} else {
			// 向前查找；找到后就返回（非连续）
			while (nDate >= m_nDateStart) {
				if (m_aDays[VariantConvertor.toInt(nDate) - VariantConvertor.toInt(m_nDateStart) + 1]== nDayType) {
					return VariantConvertor.toInt(nDate);
				}
				nDate--;
			}
		}
		
		return -1;
	}
	
	/// <summary>
	/// 计算工作日总工日数；
	/// </summary>
	/// <param name="aDays">日历数据；</param>
	/// <returns>返回计算的工作日数；</returns>
	private int pCountWorkDay(EDayType[] aDays) {
		// 计算工作日总数
		int nCount =0;
		
		// Counts over the field m_aDays, which is the array the caller passes.
		for (int nIndex = 1; nIndex < m_aDays.length; nIndex++) {
			if (m_aDays[nIndex] == EDayType.DT_WORK_DAY) {
				nCount++;
			}
		}
		
		return nCount;
	}
	
	/// <summary>
	/// 检查输入的日期是否在查询范围内；
	/// </summary>
	/// <param name="nDate">输入的日期；</param>
	/// <returns>如果日期在查询范围内，返回true；否则，返回false</returns>
	private Boolean pInRange(int nDate) {
		// Inclusive at both ends, matching the slots 1 to m_nTotalDays filled by pInitDays.
		return (nDate >= m_nDateStart && nDate <= m_nDateEnd);
	}

}

/*
 * Reads the attendance rules of one HR category from the shared "HRCategory" dictionary and uses
 * them to judge a day's on-duty and off-duty card swipes. Each rule getter looks up one field for
 * the current category id and yields -1 when no dictionary is held or the id is not positive, so
 * unset rules reach the two checks as -1. isValidRecord tests whether each swipe lies inside its
 * allowed swipe window and outside the rest break. getTimeEventType turns the swipes into normal,
 * late, early-leave or absence codes by comparing them with the standard start and end times
 * shifted by the allowances. Both checks take hour and minute from the first two elements of each
 * array.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.Calendar;

public class WorkCategory {
	/**
	 * With no id the category stays at -1, so every rule getter returns -1, and getTimeEventType
	 * returns null once it gets as far as reading the rules.
	 */
	public WorkCategory() {
		init(-1);
	}

	public WorkCategory(int iHRCategoryID) {
		init(iHRCategoryID);
	}
	/**
	 * Can be called again to switch category. The dictionary is fetched only while none is held,
	 * so later calls reuse it, and a lookup that left it null is retried on the next call.
	 */
	public void init(int iHRCategoryID)
	{
		m_HRCategoryID = iHRCategoryID;
		if (m_Dic == null) {
			m_Dic = (Dictionary) BKDictionarys.INSTANCE.getDictionaryInstance(App.getGlobalEnv(), "HRCategory");
		}
	}

	

		/**
		 * 获取分类的StartHour
		 */
		public int getStartHour() {
			// Pattern shared by every rule getter: -1 means there is no dictionary or no positive
			// category id. Otherwise the stored field goes through VariantConvertor.toInt, so a
			// stored -1 cannot be told apart from an unset rule.
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "starthour"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的StartMinute
		 */
		public int getStartMinute() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "StartMinute"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的EndHour
		 */
		public int getEndHour() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "endhour"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的Endminute
		 */
		public int getEndMinute() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "EndMinute"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的OndutyFirsthour
		 */
		public int getOndutyFirstHour() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "ondutyfirsthour"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的OndutyFirstminute
		 */
		public int getOndutyFirstMinute() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "ondutyfirstMinute"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的OndutyLasthour
		 */
		public int getOndutyLastHour() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "ondutyLasthour"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的OndutyLastminute
		 */
		public int getOndutyLastMinute() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "ondutyLastMinute"));
			}
			return iReturn;
		}
		 
		
		private int getOndutyFirstData() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "OnDutyFirstData"));
			}
			return iReturn;
		}

		private int getOndutyLastData() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "OnDutyLastData"));
			}
			return iReturn;
		}
		
		/**
		 * Folds the two day flags into one value: 0 when OnDutyFirstData is 1, else 1 when
		 * OnDutyLastData is 1, else -1. The first flag wins when both are 1.
		 */
		public int getOndutyData()
		{
			int iReturn=-1;
			int iFirstData = getOndutyFirstData();
			int iLastData = getOndutyLastData();
			
			if(iFirstData==1)
				iReturn =0;
			else if (iLastData==1)
				iReturn =1;
			
			return iReturn;
		}



		/**
		 * 获取分类的OffdutyFirsthour
		 */
		public int getOffdutyFirstHour() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "Offdutyfirsthour"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的OffdutyFirstminute
		 */
		public int getOffdutyFirstMinute() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "OffdutyfirstMinute"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的OffdutyLasthour
		 */
		public int getOffdutyLastHour() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "OffdutyLasthour"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的OffdutyLastminute
		 */
		public int getOffdutyLastMinute() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "OffdutyLastMinute"));
			}
			return iReturn;
		}

		
		private int getOffdutyFirstData() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "OffdutyFirstData"));
			}
			return iReturn;
		}

		private int getOffdutyLastData() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "OffdutyLastData"));
			}
			return iReturn;
		}
		
		/**
		 * Same folding as getOndutyData, applied to the two off-duty flags.
		 */
		public int getOffdutyData()
		{
			int iReturn=-1;
			int iFirstData = getOffdutyFirstData();
			int iLastData = getOffdutyLastData();
			
			if(iFirstData==1)
				iReturn =0;
			else if(iLastData==1)
				iReturn =1;
			
			return iReturn;
		}

		/**
		 * 获取分类的BeginresthourDay
		 */
		public int getBeginrestHour() {
			// isValidRecord reads the rest-break hours and minutes twice, once for the on-duty
			// swipe and once for the off-duty swipe.
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "beginresthour"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的BeginrestminuteDay
		 */
		public int getBeginrestMinute() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "beginrestminute"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的EndresthourDay
		 */
		public int getEndrestHour() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "endresthour"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的EndrestminuteDay
		 */
		public int getEndrestMinute() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "endrestminute"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的 NeedSwipeCard
		 */
		public int getNeedSwipeCard() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "chk_needswipecard"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的 LateAllowed
		 */
		public int getLateAllowed() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "LateAllowed"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的 LateUnit
		 */
		public int getLateUnit() {
			// getTimeEventType reads each allowance together with its unit: unit 2 means minutes,
			// 1 means hours, and any other value leaves the allowance unused.
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "LateUnit"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的 EarlyAllowed
		 */
		public int getEarlyAllowed() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "EarlyAllowed"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的 EarlyUnit
		 */
		public int getEarlyUnit() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "EarlyUnit"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的 StartAbsenteeism
		 */
		public int getStartAbsenteeism() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "StartAbsenteeism"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的 StartAbsentUnit
		 */
		public int getStartAbsentUnit() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "StartAbsentUnit"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的 EndAbsenteeism
		 */
		public int getEndAbsenteeism() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "EndAbsenteeism"));
			}
			return iReturn;
		}

		/**
		 * 获取分类的 EndAbsentUnit
		 */
		public int getEndAbsentUnit() {
			int iReturn = -1;
			if (m_Dic != null && m_HRCategoryID > 0) {
				iReturn = VariantConvertor.toInt(m_Dic.getFieldValue(m_HRCategoryID, "EndAbsentUnit"));
			}
			return iReturn;
		}

		/**检验数据是否合法
		 * @param IOnDutyTime
		 * @param IOffDutyTime
		 * @return 0：对
		 *            1：错：上班刷卡错
		 *            2：错：下班刷卡错
		 *            3：错：上下班都刷卡错
		 */
		public int   isValidRecord(Integer[] IOnDutyTime, Integer[] IOffDutyTime)
		{
			
			// Hour and minute stay -1 when an array has fewer than two elements. A null element
			// fails when it is unboxed.
			int iStartHour=-1;
			int iStartMinute=-1;
			int iEndHour=-1;
			int iEndMinute=-1;
			int iReturn=0;
			
			// 0 marks a swipe inside its window and 1 one outside it; -1 is set later for a swipe
			// inside the rest break. Both start at 1, so a swipe must fall inside its window to
			// count as valid.
			int iStart=1;
			int iEnd=1;
			
			if(IOnDutyTime.length >=2)
			{
			  iStartHour=IOnDutyTime[0];
			  iStartMinute=IOnDutyTime[1];
			}
			if(IOffDutyTime.length >=2)
			{
			  iEndHour=IOffDutyTime[0];
			  iEndMinute=IOffDutyTime[1];  
			}

			
			// Times are compared as hour*100+minute, e.g. 08:30 becomes 830. A window whose first
			// hour is above its last hour wraps past midnight, and its end gets 24 hours added,
			// e.g. 22:00 to 02:00 becomes 2200 to 2600.
			int iOnDutyFTime = 0;
			int iOnDutyLTime = 0;
			int iCurTime = 0;
			int iBeginRestTime = 0;
			int iEndRestTime = 0;
			int iOffDutyFTime = 0;
			int iOffDutyLTime = 0;
			
			//1.上班刷卡时间（首次，末次）和午休时间
			iOnDutyFTime = getOndutyFirstHour() * 100 + getOndutyFirstMinute();

			// 首次时间大于末次时间则跨天
			if (getOndutyFirstHour() > getOndutyLastHour()) {

				// In a wrapping window, a swipe at or after the first hour is taken as is, and one
				// from hour 0 up to the last hour moves to the next day (01:30 becomes 2530). Any
				// other hour leaves iCurTime at 0, which is below the window start.
				iOnDutyLTime = (getOndutyLastHour() + 24) * 100 + getOndutyLastMinute();

				//当刷卡或受理的时间在规则的开始和结束时间之间时在是跨天，否则是直接刷卡时间
				if (iStartHour >= getOndutyFirstHour()) {
					iCurTime = iStartHour * 100 + iStartMinute;
				}
				else if (iStartHour >= 0 && iStartHour <= getOndutyLastHour()) {
					iCurTime = (iStartHour + 24) * 100 + iStartMinute;
				}
			}
			else
			{
				iOnDutyLTime = getOndutyLastHour() * 100 + getOndutyLastMinute();

				// In a non-wrapping window, a -1 hour from a short array gives -101, which lies
				// below any window built from valid hours.
				iCurTime = iStartHour * 100 + iStartMinute;
			}
			
			// Both ends are inclusive: with a 07:00 to 09:00 window, a swipe at 09:00 (900) still
			// counts.
			if (iCurTime >= iOnDutyFTime && iCurTime <= iOnDutyLTime) {
				iStart=0;
			}

			//判断刷卡时间是不是在午休期间
			iBeginRestTime = getBeginrestHour() * 100 + getBeginrestMinute();

			//如果下班午休时间在上班午休时间之下，则是跨天，否则是直接刷卡时间
			if (getBeginrestHour() > getEndrestHour()) {

				// When neither branch below applies, iCurTime keeps the value computed for the
				// on-duty window check.
				iEndRestTime = (getEndrestHour() + 24) * 100 + getEndrestMinute();

				//当刷卡或受理的时间在规则的开始和结束时间之间时在是跨天，否则是直接刷卡时间
				if (iStartHour >= getBeginrestHour()) {
					iCurTime = iStartHour * 100 + iStartMinute;
				}
				else if (iStartHour <= getEndrestHour()) {
					iCurTime = (iStartHour + 24) * 100 + iStartMinute;
				}
			}
			else {
				iEndRestTime = getEndrestHour() * 100 + getEndrestMinute();

				iCurTime = iStartHour * 100 + iStartMinute;
			}
			
			// The rest check runs after the window check, so it overrides an earlier 0. With a
			// 12:00 to 13:00 break, a swipe at 12:30 (1230) gives -1 even if the swipe window also
			// covers it.
			if (iCurTime >= iBeginRestTime && iCurTime <= iEndRestTime) {
				iStart=-1;
			}
			
			
			//下班刷卡的判断
			iOffDutyFTime = getOffdutyFirstHour() * 100 + getOffdutyFirstMinute();

			//设定下班结束刷卡的时间，并判断是否跨天
			if (getOffdutyFirstHour() > getOffdutyLastHour())
			{
				// Same wrap rule as the on-duty window, applied to the off-duty swipe hour.
				iOffDutyLTime = (getOffdutyLastHour() + 24) * 100 + getOffdutyLastMinute();

				//如果刷卡或受理的时间在规则的开始和结束时间之间时在是跨天，否则是直接刷卡时间
				if (iEndHour >= getOffdutyFirstHour()) {
					iCurTime = iEndHour * 100 + iEndMinute;
				}
				else if (iEndHour >= 0 && iEndHour <= getOffdutyLastHour()) {
					iCurTime = (iEndHour + 24) * 100 + iEndMinute;
				}
			}
			else {
				iOffDutyLTime = getOffdutyLastHour() * 100 + getOffdutyLastMinute();

				iCurTime = iEndHour * 100 + iEndMinute;
			}
			
			if (iCurTime >= iOffDutyFTime && iCurTime <= iOffDutyLTime) {
				iEnd=0;
			}

			//判断刷卡时间是不是在午休期间
			if (getBeginrestHour() > getEndrestHour()) {

				// iBeginRestTime is kept from the on-duty step, while the rest end and the
				// off-duty swipe position are recomputed. When neither branch applies, iCurTime
				// keeps the off-duty window value.
				iEndRestTime = (getEndrestHour() + 24) * 100 + getEndrestMinute();

				//当刷卡或受理的时间在规则的开始和结束时间之间时在是跨天，否则是直接刷卡时间
				if (iEndHour >= getBeginrestHour()) {
					iCurTime = iEndHour * 100 + iEndMinute;
				}
				else if (iEndHour <= getEndrestHour()) {
					iCurTime = (iEndHour + 24) * 100 + iEndMinute;
				}
			}
			else {
				iEndRestTime = getEndrestHour() * 100 + getEndrestMinute();

				iCurTime = iEndHour * 100 + iEndMinute;
			}
			
			if (iCurTime >= iBeginRestTime && iCurTime <= iEndRestTime) {
				iEnd=-1;
			}
			
			
			//午休期间的刷卡按刷卡错处理
			if(iStart==-1 && iEnd==-1)
			{
				// A swipe in the rest break counts as a wrong swipe, so -1 becomes 1 on whichever
				// side has it before the result is chosen.
				iStart=1;
				iEnd=1;
			}else if(iStart==-1 || iEnd==-1)
			{
				iStart=(iStart==-1)?1:iStart;
				iEnd=(iEnd==-1)?1:iEnd;
			}
			
			// Traced: start 0 and end 0 give 0, start 1 and end 0 give 1, start 0 and end 1 give
			// 2, both 1 give 3.
			if(iStart!=0 && iEnd!=0 )
			{
				iReturn=3;
			}
			else if(iStart==0 && iEnd==0)
			{
				iReturn=0;
			}
			else if(iStart==1)
			{
				iReturn=1;
			}
			else
			{
				iReturn=2;
			}
			
			return iReturn;
		}

		

		/**
		 * Dictionary handle set by init and read by every getter. It stays null if the lookup
		 * returns nothing.
		 */
		private IDictionary m_Dic = null;
		/**
		 * Current category id; only values above 0 let the getters read the dictionary.
		 */
		private int m_HRCategoryID = -1;
		/**
		 * Fixed calendar day used by getTimeEventType for both the rule boundaries and the swipes,
		 * so only hour and minute decide the comparisons.
		 */
		private int year = 2011;
		private int month = 4;
		private int day = 1;
		/**
		 * Boundaries built by getTimeEventType: on-duty From is the latest normal arrival and
		 * on-duty To the latest late arrival; off-duty From is the earliest normal departure and
		 * off-duty To the earliest early departure. They are instance state that each call clears
		 * and rebuilds.
		 */
		private  Calendar cOnDutytimeFrom = Calendar.getInstance();
		private  Calendar cOnDutytimeTo = Calendar.getInstance();
		private  Calendar cOffDutytimeFrom = Calendar.getInstance();
		private  Calendar cOffDutytimeTo = Calendar.getInstance();
			

		/**
		 * Classifies one day's swipes into codes: 0 normal, 1 late, 2 early leave, 3 on-duty
		 * absence or missing swipe, 4 off-duty absence or missing swipe, 5 both sides missing or
		 * the 3-with-4 pair. Returns one code, or the on-duty and off-duty codes when both are
		 * abnormal and not that pair, or null when a standard start or end time is unset.
		 */
		public Integer[] getTimeEventType( Integer[] IOnDutyTime, Integer[] IOffDutyTime) throws Throwable {
			// 一个处理多种打卡方式多事件简化方法

			int iEventType = 5;
			int iOnDutyEventUp = -1;
			int iOnDutyEventDown = -1;
			int iOffDutyEventUp = -1;
			int iOffDutyEventDown = -1;

			int iOnDutyHour = -1;
			int iOnDutyMinute = -1;
			int iOffDutyHour = -1;
			int iOffDutyMinute = -1;
			// A missing or out-of-range on-duty time (hour outside 0..23 or minute outside 0..59)
			// is marked 3 at once and skips the time comparison.
			if (IOnDutyTime.length >= 2) {
				iOnDutyHour = IOnDutyTime[0];
				iOnDutyMinute = IOnDutyTime[1];
			}
			if (iOnDutyHour < 0 || iOnDutyHour > 23 || iOnDutyMinute < 0 || iOnDutyMinute > 59)
				iOnDutyEventUp = 3;

			//检查下班
			if (IOffDutyTime.length >= 2) {
				iOffDutyHour = IOffDutyTime[0];
				iOffDutyMinute = IOffDutyTime[1];
			}

			// When both sides are invalid the call ends with the single code 5 before any rule is
			// read. An invalid off-duty time alone is marked 4.
			if (iOffDutyHour < 0 || iOffDutyHour > 23 || iOffDutyMinute < 0 || iOffDutyMinute > 59) {

				// 上下班都无有效刷卡
				if (iOnDutyEventUp == 3) {
					iEventType = 5;
					return new Integer[] { iEventType };
				}

				iOffDutyEventDown = 4;
			}

			//以下根据考勤规则与刷卡时间比较确定事件的类型
			int iStdStartHour = getStartHour();
			int iStdStartMinute = getStartMinute();
			int iStdEndHour = getEndHour();
			int iStdEndMinute = getEndMinute();
			int iLateAllowed = getLateAllowed();
			int iEarlyAllowed = getEarlyAllowed();
			int iStartAbsenteeism = getStartAbsenteeism();
			int iEndAbsenteeism = getEndAbsenteeism();
			int iLateUnit = getLateUnit();
			int iEarlyUnit = getEarlyUnit();
			int iStartAbsentUnit = getStartAbsentUnit();
			int iEndAbsentUnit = getEndAbsentUnit();

			// 规则未配置,返回错误
			if (iStdStartHour == -1 || iStdStartMinute == -1 || iStdEndHour == -1 || iStdEndMinute == -1) {
				iEventType = 99; //99:没有设置考勤分类
				return null;
			}
 
			// clear() resets every field, so set() leaves seconds and milliseconds at zero and the
			// comparisons depend only on the fields set below.
			cOnDutytimeFrom.clear();
			cOnDutytimeTo.clear();
			cOffDutytimeFrom.clear();
			cOffDutytimeTo.clear();
 
			// Each boundary starts at the standard time and is then shifted by its allowance in
			// minutes or hours. Example: start 08:30 with 10 minutes late allowance and 60 minutes
			// absence gives From 08:40 and To 09:30.
			cOnDutytimeFrom.set(year, month, day, iStdStartHour, iStdStartMinute);
			cOffDutytimeFrom.set(year, month, day, iStdEndHour, iStdEndMinute);
			cOnDutytimeTo.set(year, month, day, iStdStartHour, iStdStartMinute);
			cOffDutytimeTo.set(year, month, day, iStdEndHour, iStdEndMinute);

			//考虑迟到限制 iLateUnit 时1，分2
			if (iLateUnit == 2)
				cOnDutytimeFrom.add(Calendar.MINUTE, iLateAllowed); //正常上班
			else if (iLateUnit == 1)
				cOnDutytimeFrom.add(Calendar.HOUR, iLateAllowed); //准时上班

			//考虑早退限制
			if (iEarlyUnit == 2)
				cOffDutytimeFrom.add(Calendar.MINUTE, -iEarlyAllowed); //准时下班
			else if (iEarlyUnit == 1)
				cOffDutytimeFrom.add(Calendar.HOUR, -iEarlyAllowed); //正常下班

			//考虑旷工限制
			if (iStartAbsentUnit == 2)
				cOnDutytimeTo.add(Calendar.MINUTE, iStartAbsenteeism); //考虑上班旷工的时间范围
			else if (iStartAbsentUnit == 1)
				cOnDutytimeTo.add(Calendar.HOUR, iStartAbsenteeism);
			// Off-duty boundaries move earlier: end 17:30 with 10 minutes early allowance and 60
			// minutes absence gives From 17:20 and To 16:30.
			if (iEndAbsentUnit == 2)
				cOffDutytimeTo.add(Calendar.MINUTE, -iEndAbsenteeism); //考虑下班旷工的时间范围
			else if (iEndAbsentUnit == 1)
				cOffDutytimeTo.add(Calendar.HOUR, -iEndAbsenteeism);

			// The swipe calendars use the same fixed day as the boundaries. An invalid hour or
			// minute is still set here, but it is never compared, since its side is already
			// marked.
			Calendar cOnDutySwipeCardtime = Calendar.getInstance();
			Calendar cOffDutySwipeCardtime = Calendar.getInstance();

			cOnDutySwipeCardtime.clear();
			cOffDutySwipeCardtime.clear();

			//从参数中取得
			cOnDutySwipeCardtime.set(year, month, day, iOnDutyHour, iOnDutyMinute);
			cOffDutySwipeCardtime.set(year, month, day, iOffDutyHour, iOffDutyMinute);

			// 按时间判断
			//正常上班，正常迟到，旷工
			if (iOnDutyEventUp != 3) { 
				// Traced with From 08:40 and To 09:30: 08:40 or earlier gives 0, 08:41 to 09:30
				// gives 1, after 09:30 gives 3. If To falls before From, the late band is empty
				// and every swipe after To gives 3.
				if ((cOnDutySwipeCardtime.compareTo(cOnDutytimeFrom) > 0)
						&& (cOnDutySwipeCardtime.compareTo(cOnDutytimeTo) <= 0)) {
					iOnDutyEventUp = 1;
				}
				else if (cOnDutySwipeCardtime.compareTo(cOnDutytimeTo) > 0) {
					iOnDutyEventUp = 3;
				}
				else if (cOnDutySwipeCardtime.compareTo(cOnDutytimeFrom) <= 0) {
					iOnDutyEventUp = 0;
				}

			}

			//正常下班，准时下班,早退
			if (iOffDutyEventDown != 4) {
				// Traced with From 17:20 and To 16:30: 17:20 or later gives 0, 16:30 to 17:19
				// gives 2, before 16:30 gives 4.
				if ((cOffDutySwipeCardtime.compareTo(cOffDutytimeFrom) < 0)
						&& (cOffDutySwipeCardtime.compareTo(cOffDutytimeTo) >= 0)) {
					iOffDutyEventDown = 2;
				}
				else if (cOffDutySwipeCardtime.compareTo(cOffDutytimeTo) < 0) {
					iOffDutyEventDown = 4;
				}
				else if (cOffDutySwipeCardtime.compareTo(cOffDutytimeFrom) >= 0) {
					iOffDutyEventDown = 0;
				}
			}

			/*
			 *返回数组，单一事件一个元素，两个事件两个元素
			 */
			int iSize = 1;
			// Both abnormal gives two elements [on, off], except 3 with 4, which merge into 5.
			// Both normal gives 0, and one normal side gives the other side's code. Examples: 1
			// and 2 give [1, 2]; 0 and 2 give [2].
			if (iOnDutyEventUp > 0 && iOffDutyEventDown > 0) { //两个事件，都有异常
				if (iOnDutyEventUp == 3
						&& iOffDutyEventDown == 4) {
					//如果两个参数是 3（旷工） 4（正常早退）则合并为 5
					iEventType = 5;
				}
				else
					iSize = 2;
			}
			else if (iOnDutyEventUp == 0 && iOffDutyEventDown == 0) { //两个事件，上下班都正常
				//两个正常，则 0
				iEventType = 0;
			}
			//如果一个正常，一个异常则取异常的
			else if (iOnDutyEventUp == 0) {
				iEventType = iOffDutyEventDown;
			}
			else if (iOffDutyEventDown == 0) {
				iEventType = iOnDutyEventUp;
			}
			// Each side always holds a code by this point, so every branch above sets either iSize
			// to 2 or iEventType to the single code.
			Integer[] IReturn = new Integer[iSize];
			//两个事件时分别返回上班和下班的事件
			if (iSize == 2) {
				IReturn[0] = iOnDutyEventUp;
				IReturn[1] = iOffDutyEventDown;
			}
			else if (iSize == 1)
				IReturn[0] = iEventType;

			return IReturn.clone();
		}
	}

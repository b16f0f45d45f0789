/*
 * Maps calendar dates to numbered planning periods and back, with mode 0 for procurement and mode
 * 1 for production. The constructor walks forward from StartDate in steps of cycleLength days and
 * pushes a step back by a day at each rest date it reaches. Each period's first day is recorded in
 * firstProcurementDate or firstPlantDate. Cycle2Date and Date2Cycle read those lists and extend
 * them by whole cycleLength steps past the last entry. The lists therefore grow as later periods
 * are requested. The walk relies on the rest dates being in ascending order.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * 本类将系统日期转化为周期日期
 * 默认周期长度为1（即按天计划）
 */
public class PlanCycle {
	Date StartDate; //正式计划开始日期 
	List<Date> restProcurementDate;
	List<Date> restPlantDate;
	int cycleLength = 1;
	List<Calendar> firstProcurementDate = new ArrayList<Calendar>(); //计划开始后的所有采购期第一天
	List<Calendar> firstPlantDate = new ArrayList<Calendar>();	//计划开始后的所有生产期第一天
	
	public PlanCycle(List<Date> restProcurementDate,List<Date> restPlantDate,Date StartDate,int cycleLength)
	{
		this.restProcurementDate = restProcurementDate;
		this.restPlantDate = restPlantDate;
		this.cycleLength = cycleLength;
		this.StartDate = StartDate;
		Calendar currentDay = Calendar.getInstance();
		currentDay.setTime(StartDate);
		Calendar restDate = Calendar.getInstance();
		int i,compare=0;
		for (i=0;i<restProcurementDate.size();i++)	
		{
			restDate.setTime(restProcurementDate.get(i));
			compare = currentDay.compareTo(restDate);
			// Rest dates earlier than the start are passed over. A rest date equal to the start
			// moves the start forward one day, and the first later rest date ends this loop.
			if(compare<0) break;
			if(compare==0) currentDay.add(Calendar.DATE, 1);
		}

		while (i<restProcurementDate.size())
		{
			restDate.setTime(restProcurementDate.get(i));
			// Calendar.compareTo compares instants, so a rest date with a later time of day on the
			// same day does not count as reached.
			if(currentDay.compareTo(restDate)>=0)
			{
				currentDay.add(Calendar.DATE, 1);
				++i;
			}
			else
			{
				// Example with start day 1, cycleLength 2 and rest date day 4: day 1 and day 3 are
				// recorded. Day 5 passes the rest date and becomes day 6, the loop ends, and day 6
				// is added below, giving [1, 3, 6].
				firstProcurementDate.add(currentDay);

				// Cloning keeps the Calendar just stored in the list from changing when the next
				// step is added.
				currentDay = (Calendar)currentDay.clone();
				currentDay.add(Calendar.DATE, cycleLength);

			}
		}
		// The day reached after the last rest date is always stored, so the list is never empty.
		firstProcurementDate.add(currentDay);
		
		currentDay = Calendar.getInstance();
		currentDay.setTime(StartDate);
		restDate = Calendar.getInstance();
		int j,compare2=0;
		for (j=0;j<restPlantDate.size();j++)	
		{
			restDate.setTime(restPlantDate.get(j));
			compare2 = currentDay.compareTo(restDate);
			if(compare2<0) break;
			if(compare2==0) currentDay.add(Calendar.DATE, 1);
		}
		
		while (j<restPlantDate.size())
		{
			restDate.setTime(restPlantDate.get(j));
			if(currentDay.compareTo(restDate)>=0)
			{
				currentDay.add(Calendar.DATE, 1);
				++j;
			}
			else
			{
				firstPlantDate.add(currentDay);
				currentDay = (Calendar)currentDay.clone();
				currentDay.add(Calendar.DATE, cycleLength);
			}
		}
		firstPlantDate.add(currentDay);
	}

	/**
	 * Returns the first day of period Cycle. For example, with [1, 3, 6] and cycleLength 2, Cycle
	 * 4 appends day 8 and day 10 and returns day 10.
	 */
	public Date Cycle2Date(int Cycle,int mode){
			List<Calendar> firstDate = new ArrayList<Calendar>();
			// Any other mode leaves the list empty, so the lookup below throws.
			if(mode == 0) firstDate = firstProcurementDate;
			else if(mode == 1) firstDate = firstPlantDate;
			else System.out.println("mode error");
		
		//向后推
		Calendar currentDay = firstDate.get(firstDate.size()-1); 
		// New entries go into the shared list and remain for later calls. A negative Cycle adds
		// nothing and makes the get below throw.
		for(int i=firstDate.size();i<=Cycle;++i){
			currentDay = (Calendar) currentDay.clone();
			currentDay.add(Calendar.DATE, cycleLength);
			firstDate.add(currentDay);
		}
		
		currentDay = firstDate.get(Cycle);
		return currentDay.getTime();		
	}
	
	/**
	 * With [1, 3, 6], a date on day 4 gives 1 when direction is -1 and 2 when it is 1. A date on
	 * day 3, the start of period 1, still gives 2 when direction is 1, because only strictly later
	 * starts count.
	 */
	public int Date2Cycle(Date theDate,int mode,int direction){//将某个日期转换为对应周期
		//mode==0 采购期 mode==1 生产期  //direction==1 向上取整(explode)  direction==-1 向下取整(implode)
		List<Calendar> firstDate = new ArrayList<Calendar>();
		List<Date> restDate = new ArrayList<Date>(); 
		if(mode == 0) {firstDate = firstProcurementDate; restDate = restProcurementDate; }
		else if(mode == 1) {firstDate = firstPlantDate; restDate = restPlantDate;}
		else System.out.println("mode error");
		
		Calendar theDay = Calendar.getInstance();
		theDay.setTime(theDate);
		
		// A date before the first period start rounds up to period 0.
		if(direction==1&&firstDate.get(0).after(theDay)) return 0;
		
		for(int i=1;i<firstDate.size();i++) {
			if(firstDate.get(i).after(theDay)) {
				if(direction==-1) return i-1;
				else return i;
			}
		}
		
		//向后推
		
		Calendar currentDay = firstDate.get(firstDate.size()-1);      
		// The list grows until its last start falls after theDate, so theDate lies inside the
		// second-to-last period.
		while(currentDay.compareTo(theDay)<=0){
				currentDay = (Calendar) currentDay.clone();
				currentDay.add(Calendar.DATE, cycleLength);
				firstDate.add(currentDay);
		}
		
		if(direction==-1) return firstDate.size()-2;
		else return firstDate.size()-1;		
		
	}
	
	
}

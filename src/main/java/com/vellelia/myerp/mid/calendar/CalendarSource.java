/*
 * Declares a calendar event source: create an event, list events between two dates, and update or
 * destroy events from JSON parameters, all within a bill context.
 */
package com.vellelia.myerp.mid.calendar;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.Collection;
import java.util.Date;

import net.sf.json.JSONObject;

import unnamed.CalendarEvent;

public interface CalendarSource {
  int create(MBillContext context, CalendarEvent event);
  
  Collection view(MBillContext context, Date start, Date end);
  
  boolean update(MBillContext context, JSONObject params);
  
  boolean destroy(MBillContext context, JSONObject params);
}

package com.vellelia.myerp.mid.meeting;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.Collection;
import java.util.Date;

import net.sf.json.JSONObject;

import unnamed.MeetingSchedule;

/**
 * Meeting schedules addressed by an integer meeting ID; every operation takes the caller's bill
 * context.
 */
public interface MeetingSource{
    //Create a meeting schedule
    int create(MBillContext context, MeetingSchedule meetingSchedule);

    //Got a meeting periodic
    Collection view(MBillContext context, Date fromTime, Date toTime);

    //modify a meeting schedule
    boolean update(MBillContext context, JSONObject jsonObject);

    //delete a meeting schedule
    boolean destroy(MBillContext context, int MeetingId);

}

/*
 * Holds one meeting's scheduling data and converts it to and from a flat JSON object with short
 * lowercase keys such as "ad", "typeid" and "remindermins". fromJSON reads only the keys that are
 * present and leaves the rest at Java defaults. toJSON writes every key, so an object read and
 * written back gains the missing keys with zero, false or null values. Start and end travel as
 * text in the shared date pattern with a 'T' between date and time, and both conversions lock the
 * one static formatter while using it.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

final public class MeetingSchedule {
	/**
	 * SimpleDateFormat keeps mutable parsing state, so every use below synchronizes on this single
	 * shared instance.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private int id;
	private String title;
	private Date start;
	private Date end;
	private boolean allDay;
	private int typeId;
	private int launcherId;
	private int moderatorId;
	private int recorderId;
	private int departmentId;
	private int meetingRoomId;
	private String content;
	private int reminderMins;
	private String resources;
	/**
	 * Starts as an empty list rather than null; fromJSON replaces it with a list of Integer ids
	 * when "participants" is given.
	 */
	private List participants = new ArrayList();

	/**
	 * Each field is set only when its key exists. For example, {"title":"Weekly","ad":2} yields
	 * allDay true, because any nonzero "ad" counts, while all ids stay 0 and both dates stay null.
	 */
	public static MeetingSchedule fromJSON(JSONObject obj) {
		MeetingSchedule me = new MeetingSchedule();
		
		if (obj.containsKey("id")) {
			me.id = obj.getInt("id");
		}

		if (obj.containsKey("title")) {
			me.title = obj.getString("title");
		}

		if (obj.containsKey("ad")) {
			me.allDay = obj.getInt("ad") != 0;
		}

		if (obj.containsKey("typeid")) {
			me.typeId = obj.getInt("typeid");
		}

		if (obj.containsKey("launcherid")) {
			me.launcherId = obj.getInt("launcherid");
		}

		if (obj.containsKey("departmentid")) {
			me.departmentId = obj.getInt("departmentid");
		}

		if (obj.containsKey("participants")) {
            // Each array element is converted to Integer, and the result replaces the default
            // empty list.
            Object arrobj = obj.getJSONArray("participants");
			me.participants = JSONArray.toList((JSONArray) arrobj,Integer.class);
		}

		if (obj.containsKey("moderatorid")) {
			me.moderatorId = obj.getInt("moderatorid");
		}

		if (obj.containsKey("recorderid")) {
			me.recorderId = obj.getInt("recorderid");
		}

		if (obj.containsKey("meetingroomid")) {
			me.meetingRoomId = obj.getInt("meetingroomid");
		}

		if (obj.containsKey("remindermins")) {
			me.reminderMins = obj.getInt("remindermins");
		}

		if (obj.containsKey("content")) {
			me.content = obj.getString("content");
		}

		if (obj.containsKey("resources")) {
			me.resources = obj.getString("resources");
		}
		
		// A parse failure is only logged and the object is still returned; if start parses and end
		// does not, start stays set and end stays null.
		try {
			synchronized (dateFormat) {
				// Each 'T' becomes a space to match the pattern, so text shaped like
				// yyyy-MM-ddTHH:mm:ss parses; every 'T' in the string is replaced, not only the
				// separator.
				if (obj.containsKey("start"))
					me.start = dateFormat.parse(obj.getString("start").replaceAll("T", " "));
				if (obj.containsKey("end"))
					me.end = dateFormat.parse(obj.getString("end").replaceAll("T", " "));
			}
		} catch (ParseException e) {
			DebugUtil.error(e);
		}
		
		return me;
	}

	/**
	 * Writes every field whether or not it was set, using the same keys fromJSON reads. start and
	 * end go straight to the formatter, so both need to be set first.
	 */
	public final JSONObject toJSON() {
		JSONObject obj = new JSONObject();

		obj.put("id", id);
		obj.put("title", title);
		// Written as 1 or 0, which fromJSON turns back into a boolean.
		obj.put("ad", allDay ? 1 : 0);
		synchronized (dateFormat) {
			// The pattern's space is swapped for 'T', the inverse of the replacement in fromJSON.
			obj.put("start", dateFormat.format(start).replaceAll(" ", "T"));
			obj.put("end", dateFormat.format(end).replaceAll(" ", "T"));
		}

		obj.put("typeid", typeId);
		obj.put("launcherid", launcherId);
		obj.put("departmentid", departmentId);
		obj.put("participants", participants);
		obj.put("moderatorid", moderatorId);
		obj.put("recorderid", recorderId);
		obj.put("meetingroomid", meetingRoomId);
		obj.put("remindermins", reminderMins);
		obj.put("content", content);
		obj.put("resources", resources);
		
		return obj;
	}

	public MeetingSchedule() {
	}

	public final void setId(int id) {
		this.id = id;
	}


	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final Date getStart() {
		return start;
	}

	public final void setStart(Date start) {
		this.start = start;
	}

	public final Date getEnd() {
		return end;
	}

	public final void setEnd(Date end) {
		this.end = end;
	}

	public final boolean isAllDay() {
		return allDay;
	}

	public final void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public final int getTypeId() {
		return typeId;
	}

	public final void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public final int getLauncherId() {
		return launcherId;
	}

	public final void setLauncherId(int launcherId) {
		this.launcherId = launcherId;
	}

	/**
	 * Returns the held list itself, so a caller's changes show up in later toJSON output.
	 */
	public final List getParticipants() {
		return participants;
	}

	public final void setParticipants(List participants) {
		this.participants = participants;
	}

	public final int getModeratorId() {
		return moderatorId;
	}

	public final void setModeratorId(int moderatorId) {
		this.moderatorId = moderatorId;
	}

	public final int getRecorderId() {
		return recorderId;
	}

	public final void setRecorderId(int recorderId) {
		this.recorderId = recorderId;
	}

	public final int getMeetingRoomId() {
		return meetingRoomId;
	}

	public final void setMeetingRoomId(int meetingRoomId) {
		this.meetingRoomId = meetingRoomId;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final int getReminderMins() {
		return reminderMins;
	}

	public final void setReminderMins(int reminderMins) {
		this.reminderMins = reminderMins;
	}

	public final int getDepartmentId() {
		return departmentId;
	}

	public final void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public final String getResources() {
		return resources;
	}

	public final void setResources(String resources) {
		this.resources = resources;
	}

}

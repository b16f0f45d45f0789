/*
 * Calendar event value that converts to and from a JSON object with short keys (cid, ad, loc, rem,
 * recur_rule). fromJson fills only the keys that are present and leaves the defaults for the rest.
 * toJson writes every field, including editable and operator, which fromJson does not read, so a
 * round trip resets those two to false and empty. Both directions share one static formatter and
 * swap the space between date and time for a "T".
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

final public class CalendarEvent {
	private String eventId = "";
	private String title = "";
	private int calendarId = -1;
	private boolean allDay = false;
	private Date startDate = new Date();
	private Date endDate = new Date();
	private String notes = "";
	private String location = "";
	private String url = "";
	/**
	 * Kept as a string; "-1" is the default when no "rem" key is given.
	 */
	private String reminder = "-1";
	private String recurRule = "";
	private boolean editable = false;
	private String operator = "";

	/**
	 * One instance is shared by every event, for both parsing and formatting.
	 */
	static private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	static public CalendarEvent fromJson(JSONObject json) {
		CalendarEvent result = new CalendarEvent();
		if (json.containsKey("id")) {
			result.eventId = json.getString("id");
		}
		if (json.containsKey("title")) {
			result.title = json.getString("title");
		}
		if (json.containsKey("cid")) {
			result.calendarId = json.getInt("cid");
		}
		if (json.containsKey("ad")) {
			// Any nonzero value counts as all-day; 0 means not.
			result.allDay = (json.getInt("ad") != 0);
		}
		try {
			if (json.containsKey("start")) {
				// A value shaped like yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss so the
				// pattern can parse it.
				result.startDate = dateFormat.parse(json.getString("start").replaceAll("T", " "));
			}
			if (json.containsKey("end")) {
				result.endDate = dateFormat.parse(json.getString("end").replaceAll("T", " "));
			}
		} catch (ParseException e) {
			DebugUtil.error(e);
		}
		if (json.containsKey("notes")) {
			result.notes = json.getString("notes");
		}
		if (json.containsKey("loc")) {
			result.location = json.getString("loc");
		}
		if (json.containsKey("url")) {
			result.url = json.getString("url");
		}
		if (json.containsKey("rem")) {
			result.reminder = json.getString("rem");
		}
		if (json.containsKey("recur_rule")) {
			result.recurRule = json.getString("recur_rule");
		}
		return result;
	}

	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		result.put("id", this.eventId);
		result.put("title", this.title);
		result.put("cid", this.calendarId);
		result.put("ad", this.allDay ? 1 : 0);
		// Reverses the parse step, so output dates carry "T" between date and time.
		result.put("start", dateFormat.format(this.startDate).replaceAll(" ", "T"));
		result.put("end", dateFormat.format(this.endDate).replaceAll(" ", "T"));
		result.put("notes", this.notes);
		result.put("loc", this.location);
		result.put("url", this.url);
		// Concatenation with "" yields the reminder as a string, or "null" when the field is null.
		result.put("rem", this.reminder + "");
		result.put("recur_rule", this.recurRule);
		result.put("editable", this.editable);
		result.put("operator", this.operator);
		return result;
	}

	@Override
	public String toString() {
		return this.toJson().toString();
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(int calendarId) {
		this.calendarId = calendarId;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getReminder() {
		return reminder;
	}

	public void setReminder(String reminder) {
		this.reminder = reminder;
	}

	public String getRecurRule() {
		return recurRule;
	}

	public void setRecurRule(String recurRule) {
		this.recurRule = recurRule;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}

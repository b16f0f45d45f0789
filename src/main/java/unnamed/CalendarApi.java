/*
 * Serves calendar requests. Event operations read JSON from the context's "data" parameter, or
 * read date parameters, and delegate to a BillCalendarSource created at class load. Calendar
 * operations fill, load, save and delete a caller-supplied BillDocument directly through MBillDoc,
 * with table 0 filtered by BILLID or operator. fieldMap maps client JSON keys to bill field names,
 * ignoring case. Checked exceptions from the bill layer propagate unchanged through rethrow.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.calendar.CalendarSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class CalendarApi
{
	public static final HashMapKeyIgnoreCase fieldMap;
	
	private static CalendarSource calendarSource;
	
	static
	{
		(fieldMap = new HashMapKeyIgnoreCase()).put("id", "BILLID");
		CalendarApi.fieldMap.put("title", "title");
		CalendarApi.fieldMap.put("cid", "CalType");
		CalendarApi.fieldMap.put("ad", "AllDay");
		CalendarApi.fieldMap.put("start", "StartDate");
		CalendarApi.fieldMap.put("end", "EndDate");
		CalendarApi.fieldMap.put("notes", "notes");
		CalendarApi.fieldMap.put("loc", "location");
		CalendarApi.fieldMap.put("url", "weblink");
		CalendarApi.fieldMap.put("rem", "reminder");
		CalendarApi.fieldMap.put("recur_rule", "recur_rule");
		CalendarApi.fieldMap.put("reditmode", "reditmode");
		CalendarApi.calendarSource = new BillCalendarSource();
	}
	
	/**
	 * Returns null when no data is sent. Otherwise it returns the submitted JSON with "id" set to
	 * the value returned by the source's create.
	 */
	public static JSONObject createEvent(final MBillContext context) {
		final String data;
		if ((data = (String)context.getParameter("data")) == null) {
			return null;
		}
		final JSONObject json = JSONObject.fromObject(data);
		final CalendarEvent event = CalendarEvent.fromJson(json);
		json.put("id", CalendarApi.calendarSource.create(context, event));
		return json;
	}
	
	public static JSONArray listEvents(final MBillContext context) {
		final String startText = (String)context.getParameter("start");
		final String endText = (String)context.getParameter("end");
		// Both "start" and "end" must be in yyyy-MM-dd form. A ParseException is only logged.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = format.parse(startText);
			endDate = format.parse(endText);
		} catch (ParseException e) {
			final ParseException error = e;
			DebugUtil.error(error);
		}
		// the end date is inclusive, so query up to the following day
		endDate.setDate(endDate.getDate() + 1);
		final Collection<CalendarEvent> events = CalendarApi.calendarSource.view(context, startDate, endDate);
		final JSONArray result = new JSONArray();
		for (final CalendarEvent event : events) {
			result.add(event.toJson());
		}
		return result;
	}
	
	/**
	 * Reports true whether or not any data was sent.
	 */
	public static boolean updateEvent(final MBillContext context) {
		final String data;
		if ((data = (String)context.getParameter("data")) == null) {
			return true;
		}
		final JSONObject json = JSONObject.fromObject(data);
		CalendarApi.calendarSource.update(context, json);
		return true;
	}
	
	/**
	 * Returns false only when the "data" parameter is absent.
	 */
	public static boolean deleteEvent(final MBillContext context) {
		final String data;
		if ((data = (String)context.getParameter("data")) == null) {
			return false;
		}
		final JSONObject json = JSONObject.fromObject(data);
		CalendarApi.calendarSource.destroy(context, json);
		return true;
	}
	
	/**
	 * Strips the "_recur" suffix of a recurring instance id, so "42_recur3" and "42" both give 42.
	 * Any other non-numeric text makes parseInt throw NumberFormatException.
	 */
	public static int parseEventId(final String eventId) {
		final int recurIndex;
		return Integer.parseInt((((recurIndex = eventId.indexOf("_recur")) >= 0) ? eventId.substring(0, recurIndex) : eventId));
	}
	
	public static JSONObject insertCalendar(final MBillContext context, final BillDocument document, final JSONObject data) {
		try {
			final String title = data.getString("title");
			final int color = data.getInt("color");
			final BillMetaLinkedTable metaTable = document.getMetaTable();
			final Env env = context.getEnv();
			// Gives each table of the document, numbered from 1 to GetTableCount, a fresh rowset
			// from the meta table before fields are set.
			for (int tableIndex = 1; tableIndex <= metaTable.GetTableCount(); ++tableIndex) {
				document.setRst(tableIndex, metaTable.adoRst(tableIndex));
			}
			document.SetFieldValueByKey("title", title);
			document.SetFieldValueByKey("color", color);
			document.SetFieldValueByKey("operator", context.getEnv().getOperatorID());
			document.SetFieldValueByKey("hidden", "false");
			// seq is the creation time in milliseconds, so a newer calendar gets a larger sequence
			// value.
			document.SetFieldValueByKey("seq", new Date().getTime());
			document.SetFieldValueByKey("corpid", env.getCorpID());
			document.SetFieldValueByKey("maker", env.getOperatorID());
			document.SetFieldValueByKey("mender", env.getOperatorID());
			document.SetFieldValueByKey("checker", env.getOperatorID());
			final Date now = new Date();
			document.SetFieldValueByKey("BillDate", now);
			document.SetFieldValueByKey("MakeDate", now);
			document.SetFieldValueByKey("EditDate", now);
			MBillDoc.saveObject(context, document);
			// The submitted JSON is returned with the new bill id added under "id".
			data.put("id", document.getBillID());
			return data;
		}
		catch (Throwable $ex) {
			throw rethrow($ex);
		}
	}
	
	public static JSONObject loadCalendars(final MBillContext context, final BillDocument document) {
		try {
			// Filters table 0 on the current operator's id, so only that operator's calendars are
			// loaded.
			document.setTableFilter(0, "operator=" + context.getEnv().getOperatorID());
			MBillDoc.loadObject(context, document);
			final BKRowSet rowSet;
			(rowSet = document.getRst(1)).bkBeforeFirst();
			final JSONArray calendars = new JSONArray();
			final JSONObject result = new JSONObject();
			while (rowSet.bkNext()) {
				final JSONObject calendar;
				(calendar = new JSONObject()).put("id", rowSet.bkGetInt("BILLID"));
				calendar.put("title", rowSet.bkGetString("title"));
				calendar.put("color", rowSet.bkGetInt("color"));
				calendar.put("operator", rowSet.bkGetString("operator"));
				// hidden is stored as text, as insertCalendar's "false" shows, and is turned back
				// into a boolean for the client.
				calendar.put("hidden", VariantConvertor.toBoolean(rowSet.bkGetString("hidden")));
				calendar.put("seq", rowSet.bkGetLong("seq"));
				calendars.add(calendar);
			}
			result.put("calendars", calendars);
			return result;
		}
		catch (Throwable $ex) {
			throw rethrow($ex);
		}
	}
	
	public static JSONObject updateCalendar(final MBillContext context, final BillDocument document, final JSONObject data) {
		try {
			final Integer billId;
			// A missing "id" returns null without loading anything. The value must be an Integer,
			// or the cast throws.
			if ((billId = (Integer)data.get("id")) == null) {
				return null;
			}
			document.setBillID(billId);
			document.setTableFilter(0, "BILLID=" + billId);
			context.setBillDoc(document);
			MBillDoc.loadObject(context, document);
			final Iterator keys = data.keys();
			// Every key in the JSON, "id" included, is written to the document under the same
			// name. No fieldMap translation is applied.
			while (keys.hasNext()) {
				final String key = (String)keys.next();
				document.SetFieldValueByKey(key, data.get(key));
			}
			MBillDoc.saveObject(context, document);
			return data;
		}
		catch (Throwable $ex) {
			throw rethrow($ex);
		}
	}
	
	public static boolean deleteCalendar(final MBillContext context, final BillDocument document, final int billId) throws Throwable {
		document.setTableFilter(0, "BILLID=" + billId);
		context.setBillDoc(document);
		MBillDoc.loadObject(context, document);
		MBillDoc.deleteObject(context, document);
		return true;
	}
	
	/**
	 * Exchanges the seq values of two calendars through one reused document. Each load is preceded
	 * by setBillID, the filter and setBillDoc. For example, first seq 100 and second seq 200
	 * become 200 and 100.
	 */
	public static boolean swapCalendarSeq(final MBillContext context, final BillDocument document, final int firstId, final int secondId) throws Throwable {
		document.setBillID(Integer.valueOf(firstId));
		document.setTableFilter(0, "BILLID=" + firstId);
		context.setBillDoc(document);
		MBillDoc.loadObject(context, document);
		final long firstSeq = VariantConvertor.toLong(document.GetFieldValueByKey("seq"));
		document.setBillID(Integer.valueOf(secondId));
		document.setTableFilter(0, "BILLID=" + secondId);
		context.setBillDoc(document);
		MBillDoc.loadObject(context, document);
		final long secondSeq = VariantConvertor.toLong(document.GetFieldValueByKey("seq"));
		// The second calendar is still loaded here, so it receives the first calendar's value.
		document.SetFieldValueByKey("seq", firstSeq);
		MBillDoc.saveObject(context, document);
		// The first calendar is reloaded before it is written, because the document now holds the
		// second.
		document.setBillID(Integer.valueOf(firstId));
		document.setTableFilter(0, "BILLID=" + firstId);
		context.setBillDoc(document);
		MBillDoc.loadObject(context, document);
		document.SetFieldValueByKey("seq", secondSeq);
		MBillDoc.saveObject(context, document);
		return true;
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T)thrown;
	}
}

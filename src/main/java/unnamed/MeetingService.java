/*
 * Static request handlers for a meeting calendar: each reads its input from the context parameters
 * "data", "start" or "end", works through the shared MeetingSource to create, view, update or
 * destroy meetings, and returns JSON or a flag. Saved and listed records get a "color" from the
 * MeetingType dictionary, and listing adds display names under keys ending in "_D". Meeting types
 * are loaded separately from the MeetingType bill table. fieldNameMap pairs client JSON keys with
 * field names.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIItemFormula;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.meeting.MeetingSource;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

//服务类，不支持再继承
public final class MeetingService {
	
	// <editor-fold desc="Constants">
	private static MeetingSource meetingSource = new MeetingSourceImpl();
	// </editor-fold>
	
	// <editor-fold desc="Public Method">
	public static JSONObject save(MBillContext billContext) {
		// The parameter holds the JSON text of one meeting; if it is missing, null is returned and
		// nothing is created.
		String data = (String) billContext.getParameter("data");
		if (data == null) {
			return null;
		}
		JSONObject record = JSONObject.fromObject(data);
		MeetingSchedule meetingSchedule = MeetingSchedule.fromJSON(record);
		// The returned record carries the id produced by create alongside the fields that were
		// sent in.
		record.put("id", meetingSource.create(billContext, meetingSchedule));
		record.put("color", 
				BKDictionarys.INSTANCE.getDictionaryInstance(billContext.getEnv(), "MeetingType").getFieldValue(meetingSchedule.getTypeId(), "color"));
		return record;
	}
	
	public static JSONArray list(MBillContext billContext) {
		String start = (String) billContext.getParameter("start");
		String end = (String) billContext.getParameter("end");
		// Both bounds must be yyyy-MM-dd; on a parse error the exception is logged and any bound
		// not yet parsed stays null.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date start2 = null;
		Date end2 = null;
		try {
			start2 = df.parse(start);
			end2 = df.parse(end);
		} catch (ParseException e) {
			DebugUtil.error(e);
		}
		// Moves end to the following day, so the upper bound passed to view is the start of the
		// day after "end"; Date rolls over months, so day 31 plus one becomes the first of the
		// next month.
		end2.setDate(end2.getDate() + 1);
		Collection<?> ls = meetingSource.view(billContext, start2, end2);
		JSONArray result = new JSONArray();
		List<String> participants = new ArrayList<String>();
		for (Iterator<?> it = ls.iterator(); it.hasNext();) {
			// 将数据转换为JSON对象的JSON数组
			MeetingSchedule record = ((MeetingSchedule) it.next());
			JSONObject object = record.toJSON();
			
			// Each _D key holds the NAME property looked up for the matching id in its dictionary:
			// MeetingType, Staff, Office or MeetingRoom.
			object.put("typeid_D", BillUIItemFormula
					.getProp(billContext.getEnv(), "MeetingType", record
							.getTypeId(), "NAME"));
			object.put("launcherid_D", BillUIItemFormula
					.getProp(billContext.getEnv(), "Staff", record
							.getLauncherId(), "NAME"));
			object.put("departmentid_D",
					BillUIItemFormula.getProp(billContext.getEnv(), "Office",
							record.getDepartmentId(), "NAME"));
			// One list is reused for every record and cleared before that record's participant
			// names are collected.
			participants.clear();
			for (Iterator<Integer> it_it = record.getParticipants().iterator(); it_it
					.hasNext();) {
				participants
						.add((String) BillUIItemFormula.getProp(billContext
								.getEnv(), "Staff", it_it.next(), "NAME"));
			}
			object.put("participants_D", participants);
			object.put("moderatorid_D",
					BillUIItemFormula.getProp(billContext.getEnv(), "Staff",
							record.getModeratorId(), "NAME"));
			object.put("recorderid_D", BillUIItemFormula
					.getProp(billContext.getEnv(), "Staff", record
							.getRecorderId(), "NAME"));
			object.put("meetingroomid_D", BillUIItemFormula
					.getProp(billContext.getEnv(), "MeetingRoom", record
							.getMeetingRoomId(), "NAME"));
			object.put("color", BKDictionarys.INSTANCE.getDictionaryInstance(
					billContext.getEnv(), "MeetingType").getFieldValue(
					record.getTypeId(), "color"));
			result.add(object);
		}
		return result;
	}
	
	public static boolean update(MBillContext billContext) {
		String data = (String) billContext.getParameter("data");
		if (data != null) {
			JSONObject record = JSONObject.fromObject(data);
			meetingSource.update(billContext, record);
		}
		// Returns true whether or not "data" was present.
		return true;
	}
	
	public static boolean delete(MBillContext billContext) {
		// Here "data" carries the meeting id as text; a non-numeric value makes parseInt throw
		// NumberFormatException.
		String id = (String) billContext.getParameter("data");
		if (id == null) {
			return false;
		}
		int iId = Integer.parseInt(id);
		meetingSource.destroy(billContext, iId);
		return true;
	}
	
	/**
	 * Lombok rethrows checked exceptions from the load without declaring them.
	 */
	@SneakyThrows
	public static JSONArray loadMeetingTypes(MBillContext billContext) {
		Env env = billContext.getEnv();
		BillMetaLinkedTable billMetaTable = billContext.getMetaTable("MeetingType");// 获取billContext中的设计器中的BillMetaTable

		// 装载数据
		BillDocument document = new BillDocument(env, billMetaTable);
		MBillDoc.loadObject(billContext, document);
		// Reads the rowset at index 1 of the loaded document, rewound before the loop so that
		// every row is visited.
		BKRowSet rst = document.getRst(1);
		rst.bkBeforeFirst();

		JSONArray ret = new JSONArray();
		while (rst.bkNext()) {
			JSONObject record = new JSONObject();
			record.put("id", rst.bkGetInt("BILLID"));
			record.put("title", rst.bkGetString("title"));
			record.put("color", rst.bkGetString("color"));
			// The hidden column is read as text and converted to a boolean.
			record.put("hidden", VariantConvertor.toBoolean(rst
					.bkGetString("hidden")));
			record.put("seq", rst.bkGetLong("seq"));
			ret.add(record);
		}
		return ret;
	}
	
	// </editor-fold>

	// <editor-fold desc="Field Map">
	public static final HashMapKeyIgnoreCase fieldNameMap = new HashMapKeyIgnoreCase();

	static {
		// Each entry maps a client JSON name to a field name, e.g. "ad" to "AllDay" and "start" to
		// "startDate".
		fieldNameMap.put("id", "ID");
		fieldNameMap.put("title", "title");
		fieldNameMap.put("start", "startDate");
		fieldNameMap.put("end", "endDate");
		fieldNameMap.put("ad", "AllDay");
		fieldNameMap.put("typeid", "MeetingType");
		fieldNameMap.put("launcherid", "Launcher");
		fieldNameMap.put("departmentid", "Department");
		fieldNameMap.put("moderatorid", "Moderator");
		fieldNameMap.put("recorderid", "Recorder");
		fieldNameMap.put("meetingroomid", "MeetingRoom");
		fieldNameMap.put("content", "Content");
		fieldNameMap.put("resources", "resources");
		fieldNameMap.put("remindermins", "ReminderMins");
	}
	// </editor-fold>
}

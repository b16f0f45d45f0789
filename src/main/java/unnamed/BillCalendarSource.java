/*
 * Stores calendar events as bill documents in the "Calendar" meta table and reads them back for a
 * date range, as the CalendarSource used by callers. create fills a new document from a
 * CalendarEvent and the current operator and saves it. view gathers the operator's own events plus
 * those of each operator listed as sharing a calendar with them. loadEvents expands recurring rows
 * into one event per occurrence; non-recurring rows that carry a RecurId either replace that
 * occurrence or, when hidden or deleted, remove it. update and destroy read a JSON attribute
 * object whose "reditmode" picks between a plain event, one occurrence, this-and-future
 * occurrences, or the stored series row.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIItemFormula;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.calendar.CalendarSource;
import com.google.ical.compat.jodatime.DateTimeIteratorFactory;
import com.google.ical.values.DateValueImpl;
import com.google.ical.values.RRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import net.sf.json.JSONObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class BillCalendarSource implements CalendarSource{
	
	@Override
	@SneakyThrows
	public final int create(MBillContext context,CalendarEvent event) {
		Env env = context.getEnv();
		BillMetaLinkedTable mlt = context.getMetaTable("Calendar");
		BillDocument bd = new BillDocument(env, mlt);
		
		// Attaches the meta table's rowsets, indexed from 1 to GetTableCount, to the new document
		// instead of loading a stored bill, so the fields set below form a new record.
		for (int i = 1; i <= mlt.GetTableCount(); i++) {
			bd.setRst(i, mlt.adoRst(i));
		}
		
		bd.SetFieldValueByKey("title",event.getTitle());
		bd.SetFieldValueByKey("startDate",event.getStartDate());
		bd.SetFieldValueByKey("endDate",event.getEndDate());
		// AllDay is stored as the integer 1 or 0, not as a boolean.
		bd.SetFieldValueByKey("AllDay",event.isAllDay()?1:0);
		bd.SetFieldValueByKey("CalType", event.getCalendarId());
		bd.SetFieldValueByKey("notes",event.getNotes());
		bd.SetFieldValueByKey("location", event.getLocation());
		bd.SetFieldValueByKey("weblink",event.getUrl());
		bd.SetFieldValueByKey("reminder",event.getReminder());
		bd.SetFieldValueByKey("recur_rule",event.getRecurRule());
		// maker is the column loadEvents filters on (Maker=userId), so a created event is listed
		// under the operator who created it.
		bd.SetFieldValueByKey("corpid",env.getCorpID());
		bd.SetFieldValueByKey("maker", env.getOperatorID());
		bd.SetFieldValueByKey("mender", env.getOperatorID());
		bd.SetFieldValueByKey("checker", env.getOperatorID());
		
		// A single timestamp is shared so BillDate, MakeDate and EditDate hold the same instant.
		Date d = new Date();
		bd.SetFieldValueByKey("BillDate", d);
		bd.SetFieldValueByKey("MakeDate", d);
		bd.SetFieldValueByKey("EditDate", d);
		
		MBillDoc.saveObject(context, bd);
		
		
		// The bill id is read only after saveObject; it is written back into the event as a string
		// and also returned.
		int eID = bd.getBillID();
		event.setEventId(eID+"");
		return eID;
	}

	@Override
	@SneakyThrows
	public final Collection view(MBillContext context,Date beginDate, Date endDate) {
 		Env env = context.getEnv();
		BillMetaLinkedTable mlt = context.getMetaTable("ShareCalendars");
		// Rows in the second table of ShareCalendars whose SharedOperator is the current operator
		// name the operators whose events this user may see; the id is concatenated straight into
		// the SQL text.
		String sql = "select Operator from " + mlt.getTableName(2) + " where SharedOperator=" + env.getOperatorID();
		BKRowSet shareCalendars = BillMidLib.MBillContext_DBQuery(sql, null, null, true, env);
		shareCalendars.bkBeforeFirst();
		
		// The operator's own events come first in the result and shared events are appended after
		// them.
		Collection currentOperator = loadEvents(context,beginDate, endDate, env.getOperatorID());
		
		List result = new ArrayList(currentOperator);
		
		while (shareCalendars.bkNext()) {
			int operator = shareCalendars.bkGetInt("Operator");
			
			// Negative ids and the current operator are skipped, so the user's own events are not
			// loaded twice.
			if (operator >= 0 && operator != env.getOperatorID()) {
				result.addAll(loadEvents(context,beginDate, endDate, operator));
			}
		}
		return result;
	}

	/**
	 * 加载指定操作员的事件
	 * @param userId	指定操作员ID
	 * @return
	 */
	@SneakyThrows
	private static Collection loadEvents(MBillContext context,Date beginDate, Date endDate,int userId ) {
		Env env = context.getEnv();
		BillMetaLinkedTable metaTable = context.getMetaTable("Calendar");
		BillDocument bd = new BillDocument(env, metaTable);
		// Keeps rows made by userId that either start in [beginDate, endDate) or have any
		// recurrence rule; recurring rows are taken regardless of date because an occurrence can
		// fall in range even when the series starts earlier.
		bd.setTableFilter(1, "((StartDate >= " + UtilSQL.DateTime2SQLstr(env.getDBType(), beginDate) + " AND StartDate < " + UtilSQL.DateTime2SQLstr(env.getDBType(), endDate)
				+ ") OR (recur_rule is not null))"+"AND Maker="+userId);
		
		MBillDoc.loadObject(context, bd);

		BKRowSet rst = bd.getRst(1);
		rst.bkBeforeFirst();
		
		// map holds the result keyed by event id, modifie holds edited single occurrences keyed by
		// the occurrence id they replace, and deletedEventId lists occurrence ids to drop.
		Map<String,CalendarEvent> map = new HashMap<String,CalendarEvent>();
		Map<String,CalendarEvent>modifie = new HashMap<String,CalendarEvent>();
		List<String> deletedEventId = new ArrayList<String>();
		// Events of other operators are read-only and are tagged with the owner's operator CODE.
		boolean editable = userId == env.getOperatorID();
		String operatorCode = null;
		if (!editable) {
			operatorCode = (String) BillUIItemFormula.getProp(context.getEnv(), "Operator", userId, "CODE");
		}
		
		while (rst.bkNext()) {
			String recurRule = rst.bkGetString("recur_rule");
			CalendarEvent e = null;
			if (!StringUtil.isBlankOrNull(recurRule)) {
				//如果是重复事件，则需要重复生成多个事件
				Date date = rst.bkGetTimestamp("StartDate");
				Date eDate = rst.bkGetTimestamp("EndDate");
				// A series whose first start is after endDate cannot produce an occurrence in
				// range, so it is skipped.
				if (!date.after(endDate)) {
					int id = rst.bkGetInt("BILLID");
					int i = 0;
					// Occurrences are generated from the series start in the default time zone;
					// only an upper bound is checked, so occurrences before beginDate are also
					// returned.
					for (Iterator itr = DateTimeIteratorFactory.createDateTimeIterable("RRULE:" + recurRule, new DateTime(date), DateTimeZone.getDefault(), true).iterator(); itr.hasNext();) {
						DateTime g = (DateTime)itr.next();
						Date d = g.toDate();
						if (!d.after(endDate)) {
							e = new CalendarEvent();
							e.setTitle(rst.bkGetString("title"));
							e.setCalendarId(rst.bkGetInt("CalType"));
							e.setNotes(rst.bkGetString("notes"));
							e.setLocation(rst.bkGetString("location"));
							e.setUrl(rst.bkGetString("weblink"));
							e.setReminder(rst.bkGetString("reminder"));
							e.setAllDay(rst.bkGetBoolean("AllDay"));
							e.setRecurRule(rst.bkGetString("recur_rule"));
							e.setEditable(editable);
							if (operatorCode != null) {
								e.setOperator(operatorCode);
							}
							
							// Occurrences are numbered from 0 at the series start, e.g. bill 42's
							// third occurrence gets id "42_recur2"; override and delete rows store
							// this same text in RecurId.
							String eId = id+"_recur"+(i++);
							e.setEventId(eId);
							e.setStartDate(d);
							// Each occurrence keeps the stored duration: a 09:00–10:30 row yields
							// occurrences ending 90 minutes after their own start.
							e.setEndDate(new Date(d.getTime()+eDate.getTime()-date.getTime()));						
							
							map.put(eId, e);
						} else {
							// The rule iterator yields occurrences in ascending order, so the
							// first one past endDate ends the loop.
							break;
						}
					}
				}
			} else {
				String key = rst.bkGetInt("BILLID")+"";
				// Hidden or deleted rows are markers only: their RecurId names an occurrence to
				// remove and they are never shown themselves.
				if (rst.bkGetBoolean("hidden") || rst.bkGetBoolean("deleted")) {
					deletedEventId.add(rst.bkGetString("RecurId"));
					continue;
				}
				
				e = new CalendarEvent();
				e.setEventId(key);
				e.setTitle(rst.bkGetString("title"));
				e.setCalendarId(rst.bkGetInt("CalType"));
				e.setStartDate(rst.bkGetTimestamp("StartDate"));
				e.setEndDate(rst.bkGetTimestamp("EndDate"));
				e.setNotes(rst.bkGetString("notes"));
				e.setLocation(rst.bkGetString("location"));
				e.setUrl(rst.bkGetString("weblink"));
				e.setReminder(rst.bkGetString("reminder"));
				e.setAllDay(rst.bkGetBoolean("AllDay"));
				e.setRecurRule(rst.bkGetString("recur_rule"));
				e.setEditable(editable);
				if (operatorCode != null) {
					e.setOperator(operatorCode);
				}
				
				// A row with a RecurId is an edited occurrence; it is kept aside so it can replace
				// the generated occurrence with that id.
				String rki = rst.bkGetString("RecurId");
				if (!StringUtil.isBlankOrNull(rki)) {
					modifie.put(rki,e);
				} else {
					map.put(key, e);
				}
				
			}
			
		}
		// Overrides are applied after all rows are read, so replacement does not depend on row
		// order.
		map.putAll(modifie);
		
		// Removal runs after overrides, so a deleted marker also removes an edited copy stored
		// under the same id.
		for (String id_tmp : deletedEventId) {
			map.remove(id_tmp);
		}
		
		// Returns the map's values, in no particular order.
		return map.values();
	}
	
	@Override
	@SneakyThrows
	public final boolean update(MBillContext context,JSONObject attr) {
		Env env = context.getEnv();
		BillMetaLinkedTable mlt = context.getMetaTable("Calendar");
		BillDocument bd = new BillDocument(env, mlt);
		String id = attr.getString("id");
		String editMode = attr.optString("reditmode");
		// fieldMap translates attribute names, ignoring case, to document field keys; attributes
		// absent from it are not written.
		HashMapKeyIgnoreCase field = CalendarApi.fieldMap;
		
		// Without an edit mode the id is a plain bill id and the stored row is edited in place.
		if (StringUtil.isBlankOrNull(editMode)) {
			if (id == null) {
				return false;
			}
			int billId = Integer.parseInt(id);
			// Filter, bill id and context document are set before loadObject so the load reads
			// exactly this bill.
			bd.setTableFilter(0, "BILLID="+billId);
			bd.setBillID(billId);
			context.setBillDoc(bd);
			
			MBillDoc.loadObject(context, bd);
			for (@SuppressWarnings("rawtypes")
			Iterator itr = attr.keys(); itr.hasNext();) {
				String key = (String)itr.next();
				if (field.containsKey(key)) {
					bd.SetFieldValueByKey((String) field.get(key), attr.get(key));
				}
			}
			MBillDoc.saveObject(context, bd);
			
			
			
			//如果在数据库端修改了对应的值，则需要将更改的值返回给前端
			for (KeyIngoreCase kic : (Set<KeyIngoreCase>) field.keySet()) {
				String key = kic.getKey();
				attr.put(key, bd.GetFieldValueByKey((String) field.get(key)));
			}
		} else {
			// Replaces id with the integer from CalendarApi.parseEventId; that value is the bill
			// id of the stored row used below.
			id = CalendarApi.parseEventId(id)+"";
			if ("future".equals(editMode) || "single".equals(editMode)) {
				// Both modes copy the stored series: temp is the loaded row, and bd, a new blank
				// document, receives every meta field from temp and then the edited attributes.
				BillDocument temp = new BillDocument(env, mlt);
				temp.setTableFilter(0, "BILLID="+id);
				temp.setBillID(Integer.parseInt(id));
				context.setBillDoc(temp);
				MBillDoc.loadObject(context, temp);
				
				for (int i = 1; i <= mlt.GetTableCount(); i++) {
					bd.setRst(i, mlt.adoRst(i));
				}
				
				for (BillMetaField bmf : (Iterable<BillMetaField>) mlt.MetaFields) {
					bd.SetFieldValueByObject(bmf, temp.GetFieldValueByObject(bmf));
				}

				for (@SuppressWarnings("rawtypes")
				Iterator itr = attr.keys(); itr.hasNext();) {
					String key = (String)itr.next();
					if (field.containsKey(key)) {
						bd.SetFieldValueByKey((String) field.get(key), attr.get(key));
					}
				}
				// The original series is cut off so it ends the day before the edited start, e.g.
				// an edit starting on day D sets its UNTIL to D−1, and the new bill carries the
				// client's rule from D on.
				if ("future".equals(editMode)) {
					String rrule = attr.getString("recur_rule");
					String startDate = attr.getString("start").replace("T", " ");
					Date d = VariantConvertor.toDate(startDate);
					RRule rule = new RRule("RRULE:"+rrule);
					
					DateTime prev = new DateTime(d).minusDays(1);
					rule.setUntil(new DateValueImpl(prev.getYear(),prev.getMonthOfYear(),prev.getDayOfMonth()));
					
					// toIcal output begins with "RRULE:", six characters, which are stripped
					// because loadEvents adds that prefix again.
					temp.SetFieldValueByKey("recur_rule", rule.toIcal().substring(6));
					context.setBillDoc(temp);
					MBillDoc.saveObject(context, temp);
					
					bd.SetFieldValueByKey("recur_rule", rrule);
				} else {
					// The copy becomes a non-recurring override whose RecurId is the client's
					// occurrence id, so loadEvents shows it in place of that occurrence.
					bd.SetFieldValueByKey("RecurId", attr.getString("id"));
					bd.SetFieldValueByKey("recur_rule", "");
				}
				
				// A fresh id, also written to the ID field, makes the copy save as a new bill
				// instead of overwriting the series row.
				bd.setBillID(BillDocument.getGenNewID().genNewID(env));
				bd.SetFieldValueByKey("ID", bd.getBillID());
				
				context.setBillDoc(bd);
				MBillDoc.saveObject(context, bd);
			} else {
				// Any other non-empty mode edits the stored series row in place through its parsed
				// bill id.
				bd.setTableFilter(0, "BILLID="+id);
				bd.setBillID(Integer.parseInt(id));
				context.setBillDoc(bd);
				
				MBillDoc.loadObject(context, bd);
				
				for (@SuppressWarnings("rawtypes")
				Iterator itr = attr.keys(); itr.hasNext();) {
					String key = (String)itr.next();
					if (field.containsKey(key)) {
						bd.SetFieldValueByKey((String) field.get(key), attr.get(key));
					}
				}
				MBillDoc.saveObject(context, bd);
			}
			
		}
		return true;
	}

	@Override
	@SneakyThrows
	public final boolean destroy(MBillContext context,JSONObject attr) {
		Env env = context.getEnv();
		BillMetaLinkedTable mlt = context.getMetaTable("Calendar");
		BillDocument bd = new BillDocument(env, mlt);
		String id = attr.getString("id");
		// With no edit mode the id must be a plain numeric bill id, which Integer.parseInt
		// requires, and that bill is deleted.
		if (!attr.containsKey("reditmode") || 
				StringUtil.isBlankOrNull(attr.getString("reditmode"))) {
			int billId = Integer.parseInt(id);
			bd.setTableFilter(0, "BILLID="+billId);
			bd.setBillID(billId);
			context.setBillDoc(bd);
			MBillDoc.loadObject(context, bd);
			MBillDoc.deleteObject(context, bd);
		} else {
			String editMode = attr.getString("reditmode");
			if ("future".equals(editMode)) {
				//修改未来事件
				String rrule = attr.getString("recur_rule");
				String startDate = attr.getString("start").replace("T", " ");
				Date d = VariantConvertor.toDate(startDate);
				RRule rule = new RRule("RRULE:"+rrule);
				
				// Deleting this and future occurrences only shortens the series to end the day
				// before the given start; no bill is deleted.
				DateTime prev = new DateTime(d).minusDays(1);
				rule.setUntil(new DateValueImpl(prev.getYear(),prev.getMonthOfYear(),prev.getDayOfMonth()));
				rrule = rule.toIcal();
				int eId = CalendarApi.parseEventId(id);
				
				bd.setTableFilter(0, "BILLID="+eId);
				bd.setBillID(eId);
				context.setBillDoc(bd);
				
				MBillDoc.loadObject(context, bd);
				bd.SetFieldValueByKey("recur_rule", rrule.substring(6));
				MBillDoc.saveObject(context, bd);
			} else if ("single".equals(editMode)) {
				//修改当前事件
				for (int i = 1; i <= mlt.GetTableCount(); i++) {
					bd.setRst(i, mlt.adoRst(i));
				}
				bd.SetFieldValueByKey("deleted", 1);
				bd.SetFieldValueByKey("RecurId", id);
				bd.SetFieldValueByKey("corpid",env.getCorpID());
				bd.SetFieldValueByKey("maker", env.getOperatorID());
				bd.SetFieldValueByKey("mender", env.getOperatorID());
				bd.SetFieldValueByKey("checker", env.getOperatorID());
				bd.SetFieldValueByKey("StartDate", attr.getString("start"));
				MBillDoc.saveObject(context, bd);
			} else {
				//删除当前事件
				int eId = CalendarApi.parseEventId(id);
				bd.setTableFilter(0, "BILLID="+eId);
				bd.setBillID(eId);
				context.setBillDoc(bd);
				MBillDoc.loadObject(context, bd);
				MBillDoc.deleteObject(context, bd);
			}
		}
		return true;
	}
	
}

/*
 * Stores meeting schedules as Meeting bill documents, converting between MeetingSchedule objects,
 * JSON updates and bill fields. Each method builds a new BillDocument from the context's Meeting
 * meta table, then saves, loads or deletes it through MBillDoc. Participants are stored as one
 * string of ids joined by semicolons. create and update write that string, and view splits it back
 * and matches it with LIKE patterns. Checked exceptions leave unchecked through SneakyThrows,
 * except the staff lookup in view, which only logs its failure.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.meeting.MeetingSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class MeetingSourceImpl implements MeetingSource {

    @Override
    @SneakyThrows
    public final int create(MBillContext mbc, MeetingSchedule schedule) {
        Env env = mbc.getEnv();
        BillMetaLinkedTable metaTable = mbc.getMetaTable("Meeting");
        BillDocument doc = new BillDocument(env, metaTable);
        // Tables are numbered from 1 through GetTableCount. Each one gets its row set from the
        // meta table before any field is written.
        for (int i = 1; i <= metaTable.GetTableCount(); i++) {
            doc.setRst(i, metaTable.adoRst(i));
        }

        doc.SetFieldValueByKey("title", schedule.getTitle());
        doc.SetFieldValueByKey("startDate", schedule.getStart());
        doc.SetFieldValueByKey("endDate", schedule.getEnd());
        doc.SetFieldValueByKey("AllDay", schedule.isAllDay() ? 1 : 0);
        doc.SetFieldValueByKey("MeetingType", schedule.getTypeId());

        doc.SetFieldValueByKey("Launcher", schedule.getLauncherId());
        doc.SetFieldValueByKey("Department", schedule.getDepartmentId());

        // The trailing separator is cut off, so [3, 17, 42] gives "3;17;42" and an empty list
        // gives an empty string.
        StringBuffer sb = new StringBuffer();
        for (Integer pid : (List<Integer>) schedule.getParticipants()) {
            sb.append(pid.intValue()).append(";");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        doc.SetFieldValueByKey("participants", sb.toString());
        
        doc.SetFieldValueByKey("Moderator", schedule.getModeratorId());
        doc.SetFieldValueByKey("Recorder", schedule.getRecorderId());

        doc.SetFieldValueByKey("MeetingRoom", schedule.getMeetingRoomId());
        doc.SetFieldValueByKey("Content", schedule.getContent());
        doc.SetFieldValueByKey("ReminderMins", schedule.getReminderMins());

        doc.SetFieldValueByKey("resources", schedule.getResources());

        // The current operator fills maker, mender and checker. All three dates share one
        // timestamp taken once.
        doc.SetFieldValueByKey("corpid", env.getCorpID());
        doc.SetFieldValueByKey("maker", env.getOperatorID());
        doc.SetFieldValueByKey("mender", env.getOperatorID());
        doc.SetFieldValueByKey("checker", env.getOperatorID());
        Date now = new Date();
        doc.SetFieldValueByKey("BillDate", now);
        doc.SetFieldValueByKey("MakeDate", now);
        doc.SetFieldValueByKey("EditDate", now);
        
        MBillDoc.saveObject(mbc, doc);

        // The bill id is read after the save and is both stored on the schedule and returned.
        final int id = doc.getBillID();
        schedule.setId(id);
        return id;
    }

    @Override
    @SneakyThrows
    public final Collection view(MBillContext mbc, final Date start, final Date end) {
        Env env = mbc.getEnv();
        BillMetaLinkedTable metaTable = mbc.getMetaTable("Meeting");
        BillDocument doc = new BillDocument(env, metaTable);

        int operatorID = env.getOperatorID();
        // Maps the current operator to a staff id. If no row comes back or the query throws, pid
        // stays -1.
        String sql = "select id from CP_Staff where operatorID=" + operatorID;
        int pid = -1;
        try {
            BKRowSet rs;
            if ((rs = mbc.executeSQL(sql)).bkSize()>0) {
                rs.bkFirst();
                pid = rs.bkGetInt("ID");
            }
        } catch (Throwable e) {
            DebugUtil.error(e);
        }
        // Keeps meetings that start in [start, end) and where the staff id is the launcher or a
        // whole entry in the participants string. The four tests cover the only entry, the first,
        // the last and a middle one: for id 7 they match "7", "7;12", "12;7" and "3;7;12", but not
        // "17;2".
        doc.setTableFilter(1, "(StartDate >= " + UtilSQL.DateTime2SQLstr(env.getDBType(), start)
                + " AND StartDate < " + UtilSQL.DateTime2SQLstr(env.getDBType(), end) + ") AND (Launcher=" + pid + " OR Participants = '" + pid
                + "' OR Participants like '" + pid + ";%' OR Participants like '%;" + pid + "' OR Participants like '%;" + pid + ";%')");
        MBillDoc.loadObject(mbc, doc);

        BKRowSet rs = doc.getRst(1);
        rs.bkBeforeFirst();
        List<MeetingSchedule> list = new ArrayList<MeetingSchedule>();
        while (rs.bkNext()) {
            MeetingSchedule schedule = new MeetingSchedule();

            schedule.setId(rs.bkGetInt("BILLID"));

            schedule.setTitle(rs.bkGetString("title"));
            schedule.setStart(rs.bkGetDate("startDate"));
            schedule.setEnd(rs.bkGetDate("endDate"));
            // create stores 1 or 0, so only 1 reads back as all-day.
            schedule.setAllDay(rs.bkGetInt("allDay") == 1);
            schedule.setTypeId(rs.bkGetInt("MeetingType"));
            schedule.setLauncherId(rs.bkGetInt("Launcher"));
            schedule.setDepartmentId(rs.bkGetInt("Department"));
            schedule.setModeratorId(rs.bkGetInt("Moderator"));
            schedule.setRecorderId(rs.bkGetInt("Recorder"));
            schedule.setMeetingRoomId(rs.bkGetInt("MeetingRoom"));
            schedule.setContent(rs.bkGetString("Content"));
            schedule.setReminderMins(rs.bkGetInt("ReminderMins"));
            schedule.setResources(rs.bkGetString("resources"));

            List<Integer> participants = new ArrayList<Integer>();
            // Blank pieces are skipped, so an empty string gives an empty list. A non-numeric
            // piece makes parseInt throw.
            for (String p : rs.bkGetString("Participants").split(";")) if (!StringUtil.isBlankOrNull(p)) {
                participants.add(Integer.parseInt(p));
            }
            schedule.setParticipants(participants);

            list.add(schedule);
        }
        return list;
    }

    @Override
    @SneakyThrows
    public final boolean update(MBillContext mbc, JSONObject data) {
        Env env = mbc.getEnv();
        BillMetaLinkedTable metaTable = mbc.getMetaTable("Meeting");
        BillDocument doc = new BillDocument(env, metaTable);


        String id = data.getString("id");

        HashMapKeyIgnoreCase fieldNameMap = MeetingService.fieldNameMap;
        String field;
        if (id==null) {
            return false;
        }
        // Loads the matching bill and registers the document on the context before any field is
        // changed.
        int billId = Integer.parseInt(id);
        doc.setTableFilter(0,"BILLID=" + billId);
        doc.setBillID(billId);
        mbc.setBillDoc(doc);
        MBillDoc.loadObject(mbc, doc);

        // The array is joined the same way create joins participants, so [5, 9] gives "5;9".
        JSONArray json = data.getJSONArray("participants");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i  < json.size(); i++) {
            sb.append(json.get(i)).append(";");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        doc.SetFieldValueByKey("participants", sb.toString());

        // Only keys found in MeetingService.fieldNameMap, matched without regard to case, are
        // written, under the bill field name the map gives. Other keys are ignored.
        for (Iterator iter = data.keys(); iter.hasNext(); ) {
            field = (String)iter.next();
            if (fieldNameMap.containsKey(field)) {
                doc.SetFieldValueByKey((String) fieldNameMap.get(field), data.get(field));
            }
        }

        MBillDoc.saveObject(mbc, doc);
        return true;
    }

    @Override
    @SneakyThrows
    public final boolean destroy(MBillContext mbc, int id) {
        Env env = mbc.getEnv();
        BillMetaLinkedTable metaTable = mbc.getMetaTable("Meeting");
        BillDocument doc = new BillDocument(env, metaTable);
        doc.setTableFilter(0,"BILLID=" + id);
        doc.setBillID(id);
        mbc.setBillDoc(doc);
        MBillDoc.loadObject(mbc, doc);
        MBillDoc.deleteObject(mbc, doc);

        return true;
    }
}

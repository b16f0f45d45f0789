package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @说明 “日程”相关的功能函数实现
 */
public final class WebCalendarListFunction implements IMidFunctionImpl {

	private WebCalendarListFunction(WebFormula formula) {
	}

	public WebCalendarListFunction(WebFormula formula, byte marker) {
		this(formula);
	}

	@Override
	public final Object eval(MBillContext ctx, String id, Object[] args) {
		try {
			/*
			 * 会话超时处理
			 */
			if (ContextUtil.isOverSession(ctx)) {
				UICommand.overSession(0);
			}
			Env env = ctx.getEnv();
			env.setContextID("WebCalendarlist");
			// A null action answers success false. An unknown action returns an empty object.
			String __action = (String) ctx.getParameter("__action");
			JSONObject json = new JSONObject();
			// 根据操作项，进行逻辑处理
			if (__action == null) {
				json.put("success", false);
			} else {
				try {
					BillMetaLinkedTable metaTable = BillMetaUtil
							.getMetaTable("CalendarType");
					BillDocument document = new BillDocument(env, metaTable);
					// 根据操作项，进行逻辑处理
					if (__action.equals("create")) {
						String str = (String) ctx.getParameter("calendars");
						if (str == null) {
							json.put("success", false);
						} else {
							JSONObject temp = CalendarApi.insertCalendar(ctx,
									document, JSONObject.fromObject(str));
							JSONArray array = new JSONArray();
							array.add(temp);
							json.put("calendars", array);
							json.put("success", true);
						}
					} else if (__action.equals("view")) {
						JSONObject calendars = CalendarApi.loadCalendars(ctx,
								document);
						json.put("calendars", calendars);
						// For view the response is the calendars object itself, with success added
						// to it. The earlier wrapper is dropped.
						json = calendars;
						json.put("success", true);
					} else if (__action.equals("update")) {
						String str = (String) ctx.getParameter("calendars");
						CalendarApi.updateCalendar(ctx, document,
								JSONObject.fromObject(str));
						json.put("success", true);
					} else if (__action.equals("destroy")) {
						String str = (String) ctx.getParameter("calendars");
						// "[a,b]" swaps the sequence of two calendars, and any other value is a
						// single id to delete. A bracketed list without exactly two entries leaves
						// success unset.
						if (str.startsWith("[") && str.endsWith("]")) {
							String[] seqs = str.substring(1,
									str.length() - 1).split(",");
							if (seqs.length == 2) {
								CalendarApi.swapCalendarSeq(ctx, document,
										Integer.parseInt(seqs[0]),
										Integer.parseInt(seqs[1]));
								json.put("success", true);
							}
						} else {
							CalendarApi.deleteCalendar(ctx, document,
									Integer.parseInt(str));
							json.put("success", true);
						}
					}
				} catch (Throwable e) {
					// 标记上下文为错误状态，并输出错误信息
					ctx.setFail();
					// Not rethrown: a missing or non-numeric calendars parameter ends here, and
					// whatever JSON was built is still returned.
					DebugUtil.error(e);
				} finally {
					// Cleared whether or not the action succeeded.
					env.clearContextID();
				}
			}
			return json;
		} catch (Throwable e) {
			// Failures outside action handling propagate unchanged.
			throw WebCalendarListFunction.<RuntimeException>sneakyThrow(e);
		}
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}

/*
 * Server-side handler for calendar requests, dispatched on the "__action" parameter: create, view,
 * update or destroy. The work is delegated to CalendarApi, and the reply is a JSONObject with
 * success, message and data entries. The environment carries the "WebCalendar" context ID while
 * the action runs, and the ID is cleared afterwards. Errors inside an action become a failed
 * reply. Errors outside that are rethrown unchanged, without being declared.
 */
package unnamed;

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
 * WebCalendar()
 */

public final class WebCalendarFunction implements IMidFunctionImpl{
	
	private WebCalendarFunction(WebFormula formula){
    }

	public WebCalendarFunction(WebFormula formula, byte unused){
		this(formula);
	}
    
    public Object eval(MBillContext context,String name,Object[] parameters){
    	try{
	    	// The session-expiry check runs before anything else.
	    	if(ContextUtil.isOverSession(context)) UICommand.overSession(0);
	    	Env env = context.getEnv();
	    	env.setContextID("WebCalendar");
	    	String action = (String)context.getParameter("__action");
	    	JSONObject result = new JSONObject();
	    	// A missing action gives success false. An action other than the four handled returns
	    	// an empty object.
	    	if(action==null){
	    		result.put("success", false);
	    		return result;
	    	}
	    	try{
	        	if(action.equals("create")){
	        		JSONObject newEvent = CalendarApi.createEvent(context);
	        		if(newEvent==null){
	        			result.put("success", false);
	        			result.put("message", context.T("Error occurs while creating a calendar record!"));
	        		}else{
	        			result.put("data", newEvent);
	        			result.put("message", "Created Recode");
	        			result.put("success", true);
	        		}
	        	}else if(action.equals("view")){
	        		// View sets only data, with no success flag.
	        		result.put("data", CalendarApi.listEvents(context));
	        	}else if(action.equals("update")){
	        		CalendarApi.updateEvent(context);
	        		result.put("success", true);
	        		result.put("message", "Updated Record falied!");
	        	}else if(action.equals("destroy")){
	        		if(CalendarApi.deleteEvent(context)){
	        			result.put("success", true);
	        			result.put("message", "Destroyed record");
	        			result.put("data", new JSONArray());
	        		}else{
	        			result.put("success", false);
	        		}
	        	}
	    	}catch(Throwable ex){
	    		context.setFail();
	    		DebugUtil.error(ex);
	    		result.put("success", false);
				result.put("message", context.T("Error occurs while processing a calendar record!"));
	    	}finally{
	    		env.clearContextID();
	    	}
	    	return result;
    	}catch(Throwable e){
    		// Any Throwable, checked or not, leaves this method unchanged and unwrapped.
    		throw sneakyThrow(e);
    	}
    }

    // 不声明地抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    	// T is inferred as RuntimeException at the call site. The cast is erased at runtime, so
    	// the original throwable propagates. The method never returns normally; its return type
    	// only lets the caller write throw.
    	throw (T) thrown;
    }
}

package yigo.soa.mid.dispatch;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Request;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import unnamed.MidDispatcher;

public class MidSrvCore extends HttpServlet {

	public MidSrvCore() {
		super();
	}

	public void init() {
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to
	 * get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		MidSrvCore hc = this;
		hc.handle(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		MidSrvCore hc = this;
		hc.handle(request, response);
	}

	/**
	 * Shared by GET and POST. The context is bound through ContextUtil for the whole dispatch and
	 * is released in finally whatever the outcome.
	 */
	private static void handle(HttpServletRequest request,
			HttpServletResponse response) {
		IContext context = null; 
		try {
			context = new MBillContext(request, response);
			ContextUtil.set(context);
			byte[] bytes;
			
			MidDispatcher dispatcher = new MidDispatcher();
			// A null result means nothing is written to the response.
			if( (bytes =  dispatcher.dispatch(context)) !=null)
			{
				context.write(bytes);				
			}
		} catch (Throwable err) {
			// Nested try so that a failure while reporting the error is only printed and never
			// leaves the servlet. This includes a null context left by a failed MBillContext
			// construction.
			try {
				DebugUtil.error(err);
				Request rep = new Request();
				rep.setEnv(context.getEnv());
				rep.setReturnEnv(false);
				rep.setErr(err);
				context.write(rep.buildClient());
				
			} catch (Throwable err2) {
				err2.printStackTrace();
			}

		} finally {
			CloseUtil.close(context);
			ContextUtil.set(null);
		}
	}
	
}

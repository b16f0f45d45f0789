/*
 * Registers email-related UI functions in a static table under lowercase names and dispatches
 * calls to them by name. Each construction puts every entry again, replacing earlier function
 * objects with ones bound to the new instance. eval lowercases the requested name, so lookup
 * ignores case.
 */
package com.vellelia.myerp.ui.email;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.exception.BKException;

import java.util.TreeMap;

import unnamed.FileOrStringStreamFunction;
import unnamed.MarkMailReadFunction;
import unnamed.GetEmailConfigFunction;
import unnamed.StreamToStringFunction;
import unnamed.MailAttachmentFunction;
import unnamed.DeleteEmailFunction;
import unnamed.UpdateSqlFunction;
import unnamed.EMailFunction;
import unnamed.RowCountFunction2;
import unnamed.NavigateBillFunction;
import unnamed.EmailConnectionCheckFunction;

public class EMailFormula implements IUIFunction {
	/**
	 * Static, so shared by all instances; a TreeMap keeps the names sorted for getNames.
	 */
	private static TreeMap functionTable = new TreeMap();

	public EMailFormula() {
		// Registration holds the table's lock; eval and getNames read without it.
		synchronized (functionTable) {

			// Keys are lowercased to match eval's lookup, so "CheckEmailConnect" is stored as
			// "checkemailconnect".
			functionTable.put("getEnvVar".toLowerCase(), new GetEmailConfigFunction(this));

			functionTable.put("forwardMail2".toLowerCase(), new MailAttachmentFunction(this));
			// 删除邮件
			functionTable.put("deleteMail".toLowerCase(), new DeleteEmailFunction(this));
			// 将邮件内容改变成已读
			functionTable.put("changeMail".toLowerCase(), new MarkMailReadFunction(this));

			functionTable.put("deleteFile".toLowerCase(), new EMailFunction(this));

			functionTable.put("getPreMsg".toLowerCase(), new NavigateBillFunction(this));
			// 获取邮件个数
			functionTable.put("getMsgCount".toLowerCase(), new RowCountFunction2(this));

			functionTable.put("CheckEmailConnect".toLowerCase(), new EmailConnectionCheckFunction(this));

			functionTable.put("File2Stream".toLowerCase(), new FileOrStringStreamFunction(this, (byte) 0));

			functionTable.put("PrepareDBSQL".toLowerCase(), new UpdateSqlFunction(this, (byte) 0));

			functionTable.put("Stream2File".toLowerCase(), new StreamToStringFunction(this, (byte) 0));
		}
	}

	@Override
	public String[] getNames() {
		// Returns the lowercase names in sorted order.
		return (String[]) functionTable.keySet().toArray(new String[0]);
	}

	@Override
	public Object eval(BillViewer context, String funcName, Object[] Args) {
		IUIFunctionImpl f;
		try {
			funcName = funcName.toLowerCase();
			// Each registered value is cast to IUIFunctionImpl.
			f = (IUIFunctionImpl) functionTable.get(funcName);
			// An unregistered name throws here, and the catch below converts it like any other
			// error.
			if (f == null)
				throw new RuntimeException("unkown function:" + funcName);
			return f.eval(context, funcName, Args);
		} catch (Throwable e) {
			// Every throwable, including the unknown-name error, is passed through
			// BKException.dealEx before it propagates.
			throw BKException.dealEx(e);
		}
	}

}

/*
 * Exposes named mail functions to the mid layer. eval lower-cases the requested name, looks it up
 * in a static sorted map, and hands the call to the function object stored there. Each constructor
 * call fills that map with function objects bound to the new instance. Other helpers load the
 * operator's mail settings, attach a directory tree to a MIME message, or store file contents into
 * attachment rows, and the static access methods expose these helpers to other classes.
 */
package com.vellelia.myerp.mid.email;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.email.EmailDTO;
import com.vellelia.myerp.common.email.EmailManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.TreeMap;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeUtility;

import unnamed.EmailReceiveFunction;
import unnamed.AttachmentExportFunction;
import unnamed.AttachmentExportFunction2;
import unnamed.EmailByOperatorFunction;
import unnamed.MailRuleProcessor;
import unnamed.EMailUploadFunction;
import unnamed.SendMailFunction;
import unnamed.EMailSendFunction;
import unnamed.GetAttachmentMapFunction;
import unnamed.EMailConnectFunction;
import unnamed.BinaryStreamFunction;
import unnamed.EmailConfigSaveFunction;
import unnamed.EmailUploadPathFunction;

public class EMailFormula implements IMidFunction {

	/**
	 * Shared by all instances and kept sorted, so getNames lists keys in order; every key is lower
	 * case to match the lowercasing in eval.
	 */
	private static final TreeMap functions = new TreeMap();

	public EMailFormula() {
		// Runs under the map's lock; a later constructor call replaces each entry with a function
		// object bound to the newer instance.
		synchronized (functions) {
			functions.put("emailconfig", new EmailConfigSaveFunction(this, (byte) 0));
			functions.put("checkemailconnect", new EMailConnectFunction(this, (byte) 0));

			functions.put("deleteserveremailbyids", new MailRuleProcessor(this, (byte) 0)); 
			functions.put("saveattachs", new AttachmentExportFunction2(this, (byte) 0)); 
			functions.put("webemailpictureload", new EMailUploadFunction(this, (byte) 0)); 
			functions.put("showpicpath", new EmailUploadPathFunction(this, (byte) 0));
			functions.put("sendemailtoserver", new EMailSendFunction(this, (byte) 0));
			
			functions.put("receiveemail", new EmailReceiveFunction(this, (byte) 0));
			functions.put("getemailconfig", new EmailByOperatorFunction(this, (byte) 0));
			
			functions.put("updateattachstream", new SendMailFunction(this, (byte) 0));
			functions.put("getdbstreamtofile", new AttachmentExportFunction(this, (byte) 0));
			functions.put("getbilldtlidbybillid", new GetAttachmentMapFunction(this, (byte) 0));
			functions.put("getinputstream", new BinaryStreamFunction(this, (byte) 0));
		}
	}

	/**
	 * The current operator's mail settings as the settings form saved them (SCM_peizhiyoujianHead,
	 * read again by emailconfig); a BKError when none are saved.
	 */
	public static EmailDTO getEmailConfig(MBillContext ctx) throws Throwable {
		// Runs the emailconfig function with TRUE as its one argument before the operator lookup
		// below.
		new EmailConfigSaveFunction(null, (byte) 0).eval(ctx, "emailconfig", new Object[] { Boolean.TRUE });
		EmailDTO dto = EmailManager.getEmailConfigByOperator(ctx.getEnv().getOperatorID());
		if (dto == null) {
			throw new BKError(12345, "", "系统提示：没有配置邮件服务");
		}
		return dto;
	}

	@Override
	public String[] getNames() {
		return (String[]) functions.keySet().toArray(new String[0]);
	}


	@Override
	public Object eval(MBillContext ctx, String funcName, Object[] args) {
		try
		{
			funcName = funcName.toLowerCase();
			IMidFunctionImpl impl = (IMidFunctionImpl) functions.get(funcName);
			if (impl != null)
			{
				return impl.eval(ctx, funcName, args);
			}
			else
			{
				throw new RuntimeException("unkown function:" + funcName);
			}
		}
		catch(Throwable e)
		{
			// Every failure, including the unknown-name RuntimeException, is handed to
			// BKException.dealEx, and the exception it returns is thrown.
			throw BKException.dealEx(e);
		}
	}
		
	
	/**
	 * Walks the tree depth first: a directory recurses into each entry, and a plain file becomes
	 * one body part whose data handler reads the file. Always returns an empty string; any failure
	 * leaves through sneakyThrow unchanged.
	 */
	private final String addFiles(MBillContext ctx, File file, Multipart mp) {
		try
		{
	        if (file.isDirectory()) {      
	            for (File filet : file.listFiles()) {      
	                addFiles(ctx, filet, mp);      
	            }      
	        } else {      
	        	BodyPart bodyPart = new MimeBodyPart();
	        	FileDataSource fds = new FileDataSource(file);
	        	bodyPart.setDataHandler(new DataHandler(fds));
	        	// The name's bytes in the platform default charset are read back as gb2312, then
	        	// MIME-encoded as gb2312 for the header.
	        	bodyPart.setFileName(MimeUtility.encodeText(new String(fds.getName().getBytes(), "gb2312"), "gb2312", null));
	        	mp.addBodyPart(bodyPart);
	        }
			
			return "";
		}
		catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
       
    } 
	

	/**
	 * Stores each plain file under the tree into SCM_fujianHead. The parent directory name,
	 * converted by VarUtil.toInt, is the fujianId, so a file at .../42/a.pdf goes to the row with
	 * fujianId 42.
	 */
	private final String saveFileStreams(MBillContext ctx, File file) throws Throwable{
		
        if(file.isDirectory()) {      
            for (File filet : file.listFiles()) {      
                saveFileStreams(ctx, filet);      
            }      
        } else 
        {
        	InputStream inputStream = new FileInputStream(file);  
        	
        	int fujianId = VarUtil.toInt(file.getParentFile().getName());
        	// The "fujianliu is null" condition leaves rows that already hold a stream unchanged.
        	String sql = "update SCM_fujianHead set fujianliu = ? where fujianId=? and fujianliu is null";    		

    		ctx.getDBM().executePrepareUpdate(sql, new Object[] { inputStream, fujianId });
    		// Closed only after the update, since the statement reads the stream while it
    		// executes.
    		inputStream.close();
        }
        return "";
   }

	public static String accessAddFiles(EMailFormula formula, MBillContext ctx, File file, Multipart mp) {
		return formula.addFiles(ctx, file, mp);
	}

	public static String accessSaveFileStreams(EMailFormula formula, MBillContext ctx, File file) throws Throwable {
		return formula.saveFileStreams(ctx, file);
	}

	// Rethrows the original throwable unchanged, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

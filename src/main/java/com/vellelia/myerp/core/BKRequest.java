/*
 * Sends a general command document to the middle tier in one blocking request, with its serialized
 * bytes in parameter slot 0, and rebuilds the reply bytes as a new command document.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;

public class BKRequest 
{
    public BKRequest()
    {
    	
    }
   
    public static MidGeneralCmdDocument invokeService(MidGeneralCmdDocument document,Env env)
      throws Throwable
    {
      Request request = new Request(MidClassName.BKMGeneral_CmdEntry, MidMethodName.GeneralCmd, env);
  
      request.addPara(0, document.toBytes());
      request.addReturnArray();
      request.request();
  
      byte[] returnValue = (byte[])request.getReturnValue();
      MidGeneralCmdDocument result = new MidGeneralCmdDocument();
      // Null reply bytes leave the new document unparsed, so callers never receive null.
      if (null != returnValue) {
        result.parse(returnValue);
      }
      return result;
    }
}

package unnamed;

import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.midproxy.Env;

/**
 * Forwards all fifteen arguments to ILoginInfo in the same order and adds no fields or behaviour.
 */
public final class LoginInfoRecord extends ILoginInfo {
  public LoginInfoRecord(Env paramEnv, String paramString1, String paramString2, String paramString3, Integer paramInteger1, Integer paramInteger2, String paramString4, Integer paramInteger3, String paramString5, String paramString6, Integer paramInteger4, Boolean paramBoolean1, Boolean paramBoolean2, Boolean paramBoolean3, Boolean paramBoolean4) {
    super(paramEnv, paramString1, paramString2, paramString3, paramInteger1, paramInteger2, paramString4, paramInteger3, paramString5, paramString6, paramInteger4, paramBoolean1, paramBoolean2, paramBoolean3, paramBoolean4);
  }
}

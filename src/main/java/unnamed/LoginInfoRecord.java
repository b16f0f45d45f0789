/*
 * Concrete ILoginInfo that adds nothing of its own. Its single constructor passes all fifteen
 * login values, from Env and credentials through role, corporation, operator and session flags,
 * unchanged to the superclass.
 */
package unnamed;

import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.midproxy.Env;

public final class LoginInfoRecord extends ILoginInfo {
  public LoginInfoRecord(Env env, String userCode, String password, String roleList, Integer roleId, Integer corpId, String computer, Integer operatorId, String userName, String sysUserId, Integer sessionMode, Boolean needPwd, Boolean killOld, Boolean allowRptLogin, Boolean isWebInMid) {
    super(env, userCode, password, roleList, roleId, corpId, computer, operatorId, userName, sysUserId, sessionMode, needPwd, killOld, allowRptLogin, isWebInMid);
  }
}

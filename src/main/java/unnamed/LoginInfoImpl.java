package unnamed;

import com.vellelia.myerp.common.intf.ILoginInfo;

/**
 * <p>Title: LoginInfoImpl</p>
 * <p>Description: 登录信息的实现类</p>
 */
public final class LoginInfoImpl extends ILoginInfo {

}

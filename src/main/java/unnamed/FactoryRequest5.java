package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class FactoryRequest5 extends Request {

  private String implClassName;

  /**
   * 构造方法
   * @param req 请求名
   * @param sub 子服务名
   * @param env 环境变量
   * @param actived 未使用，父类总是收到 false
   * @param implClassName 实现类名
   */
  FactoryRequest5(final MidClassName req, final MidMethodName sub, final Env env, final boolean actived,
      String implClassName) {
    super(req, sub, env, false);
    this.implClassName = implClassName;
  }

  @Override
  protected final void createImpl() {
    // requestImpl is created on the first call and then kept. Later calls never replace it,
    // whatever implClassName holds.
    if (this.requestImpl == null) {
      this.requestImpl = RequestImplFactory.createRequestImpl(implClassName);
    }
  }
}

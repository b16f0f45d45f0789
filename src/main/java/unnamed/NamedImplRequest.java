/*
 * Request whose implementation is built from a class name through RequestImplFactory when
 * createImpl runs.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

// 数据请求的处理类，由它创建 所需的请求的实现实例
final class NamedImplRequest extends Request
{
	private String implClassName;

	NamedImplRequest(MidClassName midClass, MidMethodName midMethod, Env env, boolean isTmp, String implClassName)
	{
		super(midClass, midMethod, env, false);
		this.implClassName = implClassName;
	}

	protected final void createImpl()
	{
		// An existing requestImpl is kept, so repeated calls reuse the first instance.
		if (this.requestImpl == null) // 只创建一次
		{
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
		}
	}
}

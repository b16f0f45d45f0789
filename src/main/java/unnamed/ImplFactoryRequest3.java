/*
 * Builds a Request that creates its implementation lazily, by name, through
 * RequestImplFactory.createRequestImpl.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplFactoryRequest3 extends Request {
	
	private String implName;
	
	ImplFactoryRequest3(MidClassName _midClasName,MidMethodName _midMethodName,Env _env,boolean _tx,String implName){
		super(_midClasName,_midMethodName,_env,false);
		this.implName = implName;
	}

	/**
	 * Creates the implementation only while requestImpl is null, so repeated calls keep reusing
	 * the first instance.
	 */
	protected final void createImpl(){
		if(requestImpl==null){
			requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}
	}
}

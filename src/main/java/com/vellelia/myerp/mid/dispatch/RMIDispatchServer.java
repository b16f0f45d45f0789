package com.vellelia.myerp.mid.dispatch;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;

import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;

import unnamed.BillIdGenerator5;
import unnamed.LogStubAdapter;

public class RMIDispatchServer {
    private int port = 0;

    public static void main(String[] args){
        int port = 1099;

        if (args.length>0){
            port = VarUtil.toInt(args[0]);
        }

        // 构建server
        RMIDispatchServer server = new RMIDispatchServer(port);
        server.init();
        server.start();
    }

    public RMIDispatchServer(int startPort) {
        super();
        this.port = startPort;
    }

    /**
     * 构建server
     */
    public void init() {
        if (BillDocument.getGenNewID() == null) {
            synchronized (BillDocument.class) {
                if (BillDocument.getGenNewID() == null) {
                    BillDocument.setGenNewID(new BillIdGenerator5(this));
                }
            }
        }

        if (ContextUtil.stub == null) {
            synchronized (ContextUtil.class) {
                if (ContextUtil.stub == null) {
                    ContextUtil.stub = new LogStubAdapter();
                }
            }
        }
    }

    public void start() {
        try {
            String server_addr = SharedBundle.getAppServer();
            
            // For example, with APP_SERVER "app01:8000" and port 1099 the bound address is
            // "app01:1099"; the configured port is never used.
            if (StringUtil.isBlankOrNull(server_addr)) {
                InetAddress ia = InetAddress.getLocalHost();

                // 未配置时使用本机主机名
                server_addr = ia.getHostName() + ":" + this.port;            	
            }else{
                // The host of APP_SERVER, on the port this server was given
                server_addr = server_addr.split(":")[0] + ":" + this.port;
            }
            
            String service_name = SharedBundle.getAppService();

            Env.setGServer(server_addr);
            Env.setGService(service_name);

            // The registry is created in this JVM on the same port that forms the bind URL, so it
            // must exist before the rebind below.
            LocateRegistry.createRegistry(this.port);

            RMIDispatch dispatch = new RMIDispatch();

            Naming.rebind("rmi://" + Env.getGServer() + "/" + Env.getGService(), dispatch);

            DebugUtil.debug("=== YIGO RMI Server Ready === ");
        }catch(Throwable t) {
            // Any failure, such as the port already being taken, is only logged, and start returns
            // without throwing.
            DebugUtil.error(t);
        }
    }
}

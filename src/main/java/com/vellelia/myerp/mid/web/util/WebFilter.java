/*
 * A servlet filter that initialises WebContext when the container starts it. For each request, it
 * runs the rest of the chain with the web class loader as the thread's context class loader.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.web.YIGOWebClassLoader;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

// 过滤器：每次请求期间将线程上下文类加载器切换为Web类加载器
public class WebFilter implements Filter {
    
    public static void init() {
        WebContext.init();
    }
    
    @Override
    public void init(FilterConfig config) throws ServletException {
        init();
    }

    @Override
    public void destroy() {
        
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        // The previous loader is restored in finally, so a pooled container thread does not keep
        // the web loader after the request, even when the chain throws.
        ClassLoader save = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(YIGOWebClassLoader.getClassLoader());
            chain.doFilter(req, res);
        } finally {
            Thread.currentThread().setContextClassLoader(save);
        }
    }
}

/*
 * Parses wait-source text into a constant by comparing it case-insensitively with each constant's
 * name in declaration order. Anything else throws a checked Exception that the method does not
 * declare.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum WaitSourceType 
{
    /**
     * 无会签。
     */
    NoSource,
    /**
     * 工作流。
     */
    Workflow,
    /**
     * 一般消息通知。
     */
    Notify,
    /**
     * 其他。
     */
    Other;
    
    public static WaitSourceType parse(String waitSourceType)
    {
        // A null argument throws NullPointerException here, before any comparison.
        if (waitSourceType.equalsIgnoreCase(WaitSourceType.NoSource.name())) 
        {
            return WaitSourceType.NoSource;
        }
        
        if (waitSourceType.equalsIgnoreCase(WaitSourceType.Workflow.name())) 
        {
            return WaitSourceType.Workflow;
        }
        
        if (waitSourceType.equalsIgnoreCase(WaitSourceType.Notify.name())) 
        {
            return WaitSourceType.Notify;
        }
        
        if (waitSourceType.equalsIgnoreCase(WaitSourceType.Other.name())) 
        {
            return WaitSourceType.Other;
        }
        
        throw sneakyThrow(new Exception("Unknown field"));
    }

    // 抛出受检异常而不在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Generic casts are erased, so the original checked Exception is thrown unchanged while
        // callers see only an unchecked signature.
        throw (T) thrown;
    }
}

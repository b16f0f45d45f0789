/*
 * Hands out auto-increment IDs taken from SysAutoNumber.requestID. Requests for more than one ID
 * go straight to SysAutoNumber. Single IDs come from a static cache that fetches blocks of 1024
 * and keeps the next ID, the block size and the count left in an Integer array per name. The cache
 * is read and written only under the class lock.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit;

import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

/**
 * 生成可插入数据库的自增ID。
 */
public class modAutoID {

	// 按名称缓存的ID段：[下一个ID, 批量大小, 剩余数量]
	private static HashMap<String, Integer[]> m_oAutoIDDict;

    /**
     * 生成插入的自增ID
     * @param context 上下文
     * @param sName  系统号
     * @return 自增ID
     * @throws Throwable 
     */
    public static int AutoID(MBillContext context, String sName) throws Throwable {
        return AutoID(context, sName, 1);
    }
    
    /**
     * @param context 上下文
     * @param sName   系统号（始终按"BILL"处理）
     * @param nBatch  批量大小
     * @return 自增ID
     * @throws Throwable 
     */
    public static int AutoID(MBillContext context, String sName, int nBatch) throws Throwable {
        try {
        	//定义变量
            int nAutoID = 0;
            int nNextID = 0;
            int nLotSize = 1;
            int nRemain = 0;
            // Every call uses the single key BILL whatever sName was passed, so all callers draw
            // from one sequence and one cache entry.
            sName = "BILL";
            
            // 批量取ID时直接请求
            if (nBatch > 1){
                // For nBatch above 1 the cache is bypassed and the result of requestID for nBatch
                // is returned. An nBatch of 1 or less goes through the cache.
                nAutoID = SysAutoNumber.requestID(context, sName, nBatch);
            } else {
                // The class lock serialises every single-ID call, including the refill request to
                // the database, so two threads never take the same cached ID.
                synchronized (modAutoID.class) {
                // The lazy init and the map are guarded by the class lock.
                if (m_oAutoIDDict == null){
                    m_oAutoIDDict = new HashMap<String, Integer[]>();
                }

                // 优先使用缓存
                if (m_oAutoIDDict.containsKey(sName))
                {
                	Integer[] aValues = m_oAutoIDDict.get(sName);
                    nNextID = aValues[0];
                    nLotSize = aValues[1];
                    nRemain = aValues[2];

                    // For example, a block starting at 5000 returns 5000 and stores 5001 with 1023
                    // left. The next 1023 calls return 5001 to 6023, and the call after that
                    // requests a new block.
                    if (nRemain > 0){
                        nRemain -= 1;
                        nAutoID = nNextID;
                        nNextID += 1;
                    } else {
                        // 缓存用完，重新请求1024个
                    	nLotSize = 1024;
                        nNextID = SysAutoNumber.requestID(context, sName, nLotSize);
                        nRemain = nLotSize - 1;
                        nAutoID = nNextID;
                        nNextID += 1;
                    }

                    // 写回缓存
                    aValues[0] = nNextID;
                    aValues[1] = nLotSize; 
                    aValues[2] = nRemain; 
                    m_oAutoIDDict.put(sName, aValues);
                } 
                else 
                {
                    //首次使用，初始化缓存
                	nLotSize = 1024;
                    nNextID = SysAutoNumber.requestID(context, sName, nLotSize);
                    nRemain = nLotSize - 1;
                    nAutoID = nNextID;
                    nNextID += 1;

                    Integer[] aValues = new Integer[3];
                    aValues[0] = nNextID;
                    aValues[1] = nLotSize; 
                    aValues[2] = nRemain;
                    m_oAutoIDDict.put(sName, aValues);
                }
                }
            }
            
            return nAutoID;
        }
        catch (Throwable t) {
        	throw t;
        }
    }
}

/*
 * Lets an action through at most once per time window for each string key. It keeps the last time
 * each key was let through in a shared static map. Both public entry points use one private check
 * with a 5-second or a 10-minute window, and that check returns true when the action may proceed.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 对重复事件进行节流，按键记录最后一次放行的时间。
 */

public final class ActionThrottle {
    /**
     * Maps each key to the millisecond time it was last let through, and is shared by every caller
     * of this class.
     */
    private static final Map lastTimes = new HashMap();

    /**
     * 若距离该键最后一次放行已超过指定毫秒数（或从未放行），则记录当前时间并返回 true；否则返回 false。
     * 
     * @param s
     * @param windowMillis
     * @return
     */
    private static boolean isThrottled(String s, long windowMillis) {
        Long last;
        long curr = System.currentTimeMillis();
        // With a 5000 ms window and 1000 stored, a call at 6000 gives 5000, which is not greater,
        // so it returns false; a call at 6001 passes.
        if ((last = (Long) lastTimes.get(s)) == null || (curr - last) > windowMillis) {
            synchronized (lastTimes) {
                // Checks again under the lock so that if two threads pass the first test together,
                // only the first to enter records its time and returns true.
                if ((last = (Long) lastTimes.get(s)) != null && (curr - last) <= windowMillis) {
                    return false;
                }
                lastTimes.put(s, curr);

                return true;
            }
        }

        return false;
    }

    /**
     * 以5秒为间隔判断，5秒内的重复操作返回 false。
     * 
     * @param s
     * @return
     */
    public static boolean isThrottled5s(String s) {
        return isThrottled(s, 5000);
    }

    /**
     * 以10分钟为间隔判断，10分钟内的重复操作返回 false。
     * 
     * @param s
     * @return
     */
    public static boolean isThrottled10Min(String s) {
        return isThrottled(s, 600000);
    }
}

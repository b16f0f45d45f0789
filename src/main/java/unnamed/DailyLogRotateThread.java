/*
 * Thread that, when run, gives the log utility a new timer and schedules a flush task at the next
 * local midnight and then every 24 hours.
 */
package unnamed;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.mid.log4j.Log4jUtil;

import java.util.Date;
import java.util.Timer;

public final class DailyLogRotateThread extends Thread {
   final Log4jUtil logUtil;

   public DailyLogRotateThread(Log4jUtil Log4jUtil) {
      super();
      this.logUtil = Log4jUtil;
   }

   @Override
   public final void run() {
      Date now = new Date();
      // Tomorrow's date with hours, minutes and seconds set to zero is the next midnight, so a run
      // at 22:30 gives a delay of about 90 minutes.
      Date nextMidnight = DateUtil.dateAdd("d", 1, new Date());
      nextMidnight.setHours(0);
      nextMidnight.setMinutes(0);
      nextMidnight.setSeconds(0);
      long delay = nextMidnight.getTime() - now.getTime();
      Log4jUtil.setTimer(this.logUtil, new Timer());
      // 86400000 ms is one day.
      Log4jUtil.getTimer(this.logUtil).scheduleAtFixedRate(new Log4jFlushTask(this), delay, 86400000L);
   }
}

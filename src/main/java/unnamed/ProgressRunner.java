/*
 * Advances a Swing progress bar by one every 200 ms on its own thread until it reaches 100 or
 * running is cleared.
 */
package unnamed;

import javax.swing.JProgressBar;

public final class ProgressRunner implements Runnable {
   public boolean running;
   public Thread thread;
   public JProgressBar progressBar;
   /**
    * start does not reset the count, so a second start continues from the last value.
    */
   public int progress;

   public ProgressRunner(JProgressBar progressBar) {
      this.progressBar = progressBar;
      this.running = false;
   }

   /**
    * Starts the bar on its own thread.
    */
   public final void start() {
      this.running = true;
      this.thread = new Thread(this);
      this.thread.start();
   }

   public final void run() {
      try {
         // Clearing running from another thread stops the loop after at most one more step; from
         // 0, reaching 100 takes about 20 seconds.
         while(this.running) {
            Thread.sleep(200L);
            // setValue is called on the worker thread, not the event dispatch thread.
            this.progressBar.setValue(++this.progress);
            if (this.progress >= 100) {
               this.running = false;
            }
         }
      } catch (Exception e) {
         System.out.println(e.getStackTrace());
      }

   }
}

/*
 * Blocks the calling thread forever, sleeping in one-second steps and ignoring interrupts.
 */
package unnamed;

public final class ThreadSleeper
{

    public static void sleepForever(LicenseInfo licenseInfo){
        while(true){
            try{
                Thread.sleep(1000L);
            } catch(InterruptedException ex){}
        }
    }
}

/*
 * Loads three native libraries, with paths found through LibraryPathResolver, when the class is
 * initialised, and declares two static native methods that take a long. A failed load is printed
 * and swallowed, so the class still initialises.
 */
package unnamed;

/**
 * JNI 加密锁数据交换类，用于读取加密锁数据
 *
 */
public final class SenseLockNative {
    
    static {
        try {
            System.load(LibraryPathResolver.resolveLibraryPath("elitee.dll", "", false));
            System.load(LibraryPathResolver.resolveLibraryPath("elet2.dll", "", false));

            System.load(LibraryPathResolver.resolveLibraryPath("SenseLock.dll", "", false));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static native String a(long filePtr);

    public static native byte[] b(long filePtr);
}

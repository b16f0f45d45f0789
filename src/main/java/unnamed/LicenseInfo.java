package unnamed;

/**
 * Licence information handed to ThreadSleeper.sleepForever, which does not read it.
 */
public final class LicenseInfo {
}

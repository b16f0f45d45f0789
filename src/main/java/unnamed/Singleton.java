/*
 * Holds one lazily created instance, built by the private constructor on the first getInstance
 * call and returned by every later call.
 */
package unnamed;

import java.io.Serializable;

public final class Singleton implements Serializable {
    private static Singleton instance;

    private Singleton() {
    }

    public static Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }

        return instance;
    }
}

/*
 * Declares a package-private callback with a single no-argument refresh method.
 */
package unnamed;

interface Refreshable {
    void refresh();
}

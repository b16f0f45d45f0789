/*
 * Mutable holder for one boolean flag, visible within the package.
 */
package unnamed;

final class FlagHolder {
	boolean flag;
}

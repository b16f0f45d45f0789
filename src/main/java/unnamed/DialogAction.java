/*
 * Declares the single confirm callback that dialog actions implement.
 */
package unnamed;

public interface DialogAction {
	void confirm();
}

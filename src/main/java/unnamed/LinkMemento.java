package unnamed;

/**
 * Saved state of a link line, taken by backupMeno and given back to restore.
 */
public class LinkMemento {
}

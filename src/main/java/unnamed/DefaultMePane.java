/*
 * An empty final subclass that adds nothing to SqlBreakpointHook.
 */
package unnamed;

public final class DefaultMePane extends SqlBreakpointHook {
}

/*
 * Integer codes for an InstanceContainer's lifecycle: EMPTY, OPEN, ACCESSED and FINISHED.
 */
package com.vellelia.myerp.workflow.engine.container;

public class ContainerState {
    public final static int EMPTY = 1;
    public final static int OPEN = 2;
    public final static int ACCESSED = 3;
    public final static int FINISHED = 4;
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.vellelia.myerp.workflow.engine.nodes;

public class ExecSwimline {
}

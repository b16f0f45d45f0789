package com.vellelia.myerp.common;

/**
 * Declares nothing of its own. Every member is inherited from VariableFacade.
 */
public class VarFacade extends VariableFacade {
}

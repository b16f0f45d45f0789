/*
 * A container subtype with no members beyond those of WebContainer.
 */
package com.vellelia.myerp.web.unitdata;

public class WebProgressBar extends WebContainer {

}

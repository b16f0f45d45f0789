/*
 * A form field subtype that adds no members to WebFormField.
 */
package com.vellelia.myerp.web.unitdata;

public class WebRadio extends WebFormField {

}

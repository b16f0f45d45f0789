/*
 * A combo-box subtype that adds no members and inherits every WebAbstractComboBox setting.
 */
package com.vellelia.myerp.web.unitdata;

public class WebCheckListComboBox extends WebAbstractComboBox {

}

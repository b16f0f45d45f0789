/*
 * Package-private holder for one numbered period: start and end dates, integer forms of both, and
 * a year, with no behavior.
 */
package com.vellelia.myerp.billui.function;

import java.util.Date;

class TPeriod {

    int ID;

    Date StartDate;

    Date EndDate;

    int startDateI;

    int endDateI;

    int Year;

}

/*
 * Contract for turning a calendar date and an hour into display text.
 */
package com.syvolor.calendar;

import java.util.Calendar;

public interface DateTimeInterpreter {

    String interpretDate(Calendar date);

    String interpretTime(int hour);
}

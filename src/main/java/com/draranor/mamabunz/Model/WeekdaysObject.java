/*
 * Pairs a day label with its list of hour ranges. The list is stored as given, not copied, so the
 * caller and this object share it.
 */
package com.draranor.mamabunz.Model;

import java.util.List;

public class WeekdaysObject {

    String DayStr;
    List<String> HoursList;

    public WeekdaysObject(String DayStr, List<String> HoursList) {
        this.DayStr=DayStr;
        this.HoursList=HoursList;
    }

    public String getDayStr() {
        return DayStr;
    }

    public List<String> getHoursList() {
        return HoursList;
    }
}

/*
 * Gson model of a brands response: Value lists brands; each brand carries its Branches and a
 * Content block of contact links. Each branch has OpeningHours, which split into Today and a
 * WeekDays list. Fields with @SerializedName read a differently named key; the rest must match
 * their JSON key exactly.
 */
package com.draranor.mamabunz.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OurBrandsObject {

    public String Response;
    public String Message;
    @SerializedName("Value")
    public List<ValueObject> Value;

    public static class ValueObject {

        public String BrandID;
        public String Name;
        public String Img;
        public String BranchesAPILink;
        public String NumOfBranches;
        public String AboutBrand;
        /**
         * Filled from key Branches.
         */
        @SerializedName("Branches")
        public List<Branches> brandBranches;
        /**
         * Filled from key Content.
         */
        @SerializedName("Content")
        public BrandContent brandContent;

    }

    public static class BrandContent {
        public String website;
        public String about;
        public String email;
        public String hotline;
        /**
         * The field name must match the JSON key spelling exactly, or the value stays null.
         */
        public String wattsapp;
        public String surveyexternallink;
        public String facebook;
        public String twitter;
        public String instagram;
        public String snapchat;
        public String foursquare;
        public String celebrationsurl;
    }

    public static class Branches {

        public String ID;
        public String Address;
        public String BranchTitle;
        public String Img;
        public String PointsConversion;
        public String Latitude;
        public String Longitude;
        public String Name;
        /**
         * Distance is a double, unlike the other branch fields, which are strings. A missing key
         * gives 0.0.
         */
        public double Distance;
        /**
         * Filled from key OpeningHours.
         */
        @SerializedName("OpeningHours")
        public OpeningHours openingHours;

    }

    public static class OpeningHours {
        /**
         * Today : {"DayID":7,"DayStr":"Thursday","Open":true,"Hours":["12:00 AM - 06:00 PM"]}
         * WeekDays : [{"DayID":1,"DayStr":"Saturday","Hours":["12:00 AM - 12:00 AM"]},{"DayID":2,"DayStr":"Sunday","Hours":["12:00 AM - 12:00 AM"]},{"DayID":3,"DayStr":"Monday","Hours":["12:00 AM - 12:00 AM"]},{"DayID":4,"DayStr":"Tuesday","Hours":["12:00 AM - 12:00 AM"]},{"DayID":5,"DayStr":"Wednesday","Hours":["12:00 AM - 12:00 AM"]},{"DayID":6,"DayStr":"Thursday","Hours":["12:00 AM - 06:00 PM"]},{"DayID":7,"DayStr":"Friday","Hours":["08:00 AM - 12:09 PM","04:00 PM - 12:00 AM"]}]
         */

        @SerializedName("Today")
        public Today today;
        /**
         * Filled from key WeekDays. Each entry has a DayID, a day name and its hour ranges.
         */
        @SerializedName("WeekDays")
        public List<WeekDays> weekDays;

    }

    public static class Today {
        /**
         * DayID : 7
         * DayStr : Thursday
         * Open : true
         * Hours : ["12:00 AM - 06:00 PM"]
         */

        public int DayID;
        public String DayStr;
        /**
         * Only Today carries an open flag; WeekDays entries have none.
         */
        public boolean Open;
        /**
         * A day can hold several ranges. In the example above, Friday has two entries: a morning
         * range and an evening range.
         */
        @SerializedName("Hours")
        public List<String> hours;

    }

    public static class WeekDays {
        /**
         * DayID : 1
         * DayStr : Saturday
         * Hours : ["12:00 AM - 12:00 AM"]
         */

        public int DayID;
        public String DayStr;
        /**
         * One string per range, in the order the JSON lists them.
         */
        @SerializedName("Hours")
        public List<String> hours;

    }
}

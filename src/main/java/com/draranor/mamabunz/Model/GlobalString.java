/*
 * Holds one string entry with a code, name, type and locale. Each of the three constructors fills
 * a different subset of fields, and the getters read them back. There are no setters, but the
 * fields are package-visible.
 */
package com.draranor.mamabunz.Model;

public class GlobalString {
    String StringID;
    String Code;
    String Name;
    String Type;
    String LocalCode;
    int ID;
    /**
     * Links to another GlobalString. Only the six-argument constructor sets it; otherwise it stays
     * null.
     */
    GlobalString Reference;

    /**
     * ID is not set here and keeps its default of 0.
     */
    public GlobalString(String stringID, String code, String name,
                        String type, String localCode, GlobalString reference) {
        StringID = stringID;
        Code = code;
        Name = name;
        Type = type;
        LocalCode = localCode;
        Reference = reference;
    }

    /**
     * LocalCode and Reference stay null, and ID stays 0.
     */
    public GlobalString(String stringID, String code, String name, String type) {
        StringID = stringID;
        Code = code;
        Name = name;
        Type = type;

    }

    /**
     * Only Name, Code and ID are set, in that argument order; StringID, Type, LocalCode and
     * Reference stay null.
     */
    public GlobalString(String name, String code, int id) {
        Name = name;
        Code = code;
        ID = id;
    }

    public String getStringID() {
        return StringID;
    }

    public String getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }

    public String getLocalCode() {
        return LocalCode;
    }

    public int getID() {
        return ID;
    }

    public GlobalString getReference() {
        return Reference;
    }
    /**
     * Code : weekmen
     * Name : week menu
     * Type : uipages
     * LocalCode : en
     * Reference : null
     */


}

/*
 * Holds three string fields for a sort token, each starting as an empty string rather than null.
 */
package com.pelsatra.ruicher.activity.country;

public class CountrySortToken {
    public String simpleSpell;
    public String wholeSpell;
    public String chName;

    public CountrySortToken() {
        simpleSpell = "";
        wholeSpell = "";
        chName = "";
    }
}

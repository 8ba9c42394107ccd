/*
 * Holds a country's name, number, sort key and drawable, plus the number without hyphens or
 * spaces.
 */
package com.pelsatra.ruicher.activity.country;

import android.graphics.drawable.Drawable;

public class CountryModel {
    public String countryName;
    public String countryNumber;
    public String simpleCountryNumber;
    public String countrySortKey;
    public Drawable contactPhoto;

    public CountryModel(String countryName, String countryNumber,
                        String countrySortKey) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;
        if (countryNumber != null) {
            // A number such as "+1 - 234" becomes "+1234"; a null number leaves this field null.
            simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
        }
    }
}

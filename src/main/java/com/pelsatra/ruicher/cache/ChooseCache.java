package com.pelsatra.ruicher.cache;

/** The country calling code chosen last (login, register, forget password and bind phone pages). */
public class ChooseCache {

    private static String nation = "86";

    public static String getNation() {
        return nation;
    }

    public static void setNation(String nation) {
        ChooseCache.nation = nation;
    }
}

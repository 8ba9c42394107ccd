package com.pelsatra.ruicher.cache;

/** The country calling code chosen last (login, register, forget password and bind phone pages). */
public class ChooseCache {

    private static String nation = "86";

    public static String getNation() {
        return nation;
    }

    /** An empty code keeps the one held. */
    public static void setNation(String nation) {
        if (nation != null && nation.length() > 0) {
            ChooseCache.nation = nation;
        }
    }
}

// Stand-in for Baidu location's BDLocation (not served): the province and city found for a fix
// (both null when there is no fix or no address).
package com.baidu.location;

public class BDLocation {
    private final String province, city;

    public BDLocation(String province, String city) {
        this.province = province;
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}

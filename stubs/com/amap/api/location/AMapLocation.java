// Stand-in for AMap's AMapLocation: an android.location.Location with its place and an error code
// (0 on success).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String province;
    private String city;
    private String district;

    public AMapLocation(Location location, int errorCode) {
        super(location);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Package-private here, while AMap's class has public setProvince, setCity and setDistrict.
     */
    void setPlace(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }
}

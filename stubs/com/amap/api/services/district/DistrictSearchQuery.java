// Stand-in for AMap's DistrictSearchQuery: the keyword to look up.
package com.amap.api.services.district;

public class DistrictSearchQuery {
    String keywords;
    private boolean showBoundary;

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setShowBoundary(boolean showBoundary) {
        this.showBoundary = showBoundary;
    }
}

// Stand-in for AMap's district search, which needs Gaode's servers. It geocodes the keyword with
// android.location.Geocoder and answers on the main thread with the places found.
package com.amap.api.services.district;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DistrictSearch {
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private final Context context;
    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
        this.context = context;
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Finds at most one place by geocoding the keyword, with no boundary; AMap's search asks its
     * own district service.
     */
    public void searchDistrictAnsy() {
        final Handler main = new Handler(Looper.getMainLooper());
        AMapLocationClient.getGeocoder(context).getFromLocationName(query.keywords, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                final ArrayList<DistrictItem> items = new ArrayList<>();
                for (Address address : addresses) {
                    items.add(new DistrictItem(new LatLonPoint(address.getLatitude(), address.getLongitude())));
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDistrictSearched(new DistrictResult(items));
                    }
                });
            }
        });
    }
}

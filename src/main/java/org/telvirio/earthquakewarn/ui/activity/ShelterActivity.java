/*
 * Lists shelters near the user. onCreate asks MapController for a location and passes it to a
 * ShelterController whose success callback shows the list; each row shows a shelter's name and
 * address, and tapping a row with a web URL opens it in HtmlActivity.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.controller.MapController;
import org.telvirio.earthquakewarn.controller.ShelterController;
import org.telvirio.earthquakewarn.model.ShelterData;
import org.telvirio.earthquakewarn.util.StringUtil;

/**
 * 用户附近的避难场所
 */
public class ShelterActivity extends BaseActivity {
    private ListView lvShelter;
    /**
     * Kept in step with the adapter rows, so a click position indexes the same shelter; it starts
     * empty and no adapter is set until results arrive.
     */
    private List<ShelterData> shelters = new ArrayList<ShelterData>();

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ShelterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelter);
        initNavBar(R.string.shelter);
        lvShelter = (ListView) findViewById(R.id.lv_shelter);
        lvShelter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShelterData shelter = shelters.get(position);
                // Rows without a web URL do nothing on tap.
                if (!StringUtil.isEmpty(shelter.web_url)) {
                    HtmlActivity.launch(ShelterActivity.this, shelter.place_name, shelter.web_url);
                }
            }
        });
        MapController.getInstance().start(new MapController.OnReceiveLocationInfoListener() {
            @Override
            public void onReceiveLocationInfo(AMapLocation loc, double lon, double lat) {
                // The callback gives lon then lat, while ShelterController takes lat then lon.
                new ShelterController(ShelterActivity.this, lat, lon) {
                    @Override
                    public void onShelterSuccess(final List<ShelterData> list) {
                        // 在请求线程中回调，回到界面线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShelters(list);
                            }
                        });
                    }
                }.request();
            }
        });
    }

    private void showShelters(List<ShelterData> list) {
        // Replaced before the adapter is built so clicks and rows refer to the same list.
        shelters = list;
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (ShelterData shelter : list) {
            // The keys "name" and "address" map to text1 and text2 of the built-in two-line row
            // layout below.
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", shelter.place_name);
            row.put("address", shelter.place_address);
            rows.add(row);
        }
        // A new adapter is set on each call, replacing any earlier result.
        lvShelter.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}

// Stand-in for the dialog library's area picker (com.zf.iosdialog, not served): province, city and
// county chosen from a small built-in table of places in Fujian, its views built in code.
package com.zf.iosdialog.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class AreaView {
    private static final String[] PROVINCES = {"福建省"};
    private static final String[][] CITIES = {{"福州市", "厦门市", "泉州市"}};
    private static final String[][][] COUNTIES = {{
            {"请选择区县", "鼓楼区", "台江区", "仓山区"},
            {"请选择区县", "思明区", "湖里区", "集美区"},
            {"请选择区县", "鲤城区", "丰泽区", "晋江市"}}};

    private static AreaView instance;
    private Context context;
    private String countyName = "";

    public static AreaView getInstance(Context context) {
        if (instance == null) {
            instance = new AreaView();
        }
        instance.context = context;
        return instance;
    }

    /** A new picker; nothing is chosen until a county is picked in it. */
    public View dialogm() {
        countyName = "";
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Spinner province = spinner(layout, PROVINCES);
        final Spinner city = spinner(layout, CITIES[0]);
        final Spinner county = spinner(layout, COUNTIES[0][0]);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent == province) {
                    fill(city, CITIES[position]);
                } else if (parent == city) {
                    fill(county, COUNTIES[province.getSelectedItemPosition()][position]);
                } else {
                    countyName = position == 0 ? "" : (String) county.getSelectedItem();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        province.setOnItemSelectedListener(listener);
        city.setOnItemSelectedListener(listener);
        county.setOnItemSelectedListener(listener);
        return layout;
    }

    private Spinner spinner(LinearLayout layout, String[] items) {
        Spinner spinner = new Spinner(context);
        fill(spinner, items);
        layout.addView(spinner);
        return spinner;
    }

    /** Shows the entries unless the spinner already shows them, which would drop its choice. */
    private void fill(Spinner spinner, String[] items) {
        if (spinner.getTag() == items) {
            return;
        }
        spinner.setTag(items);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items));
    }

    public String getCountyName() {
        return countyName;
    }
}

/*
 * Adapter showing early warnings in the item_earthquake layout: place, time, magnitude and, when
 * Utils.calcEqData gives a result, an intensity line coloured by Utils.getEqFeel. Like the
 * bulletin adapter, it keeps the caller's list by reference and appends into it with addData; the
 * intensity is computed again on every getView call.
 */
package org.telvirio.earthquakewarn.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.util.Utils;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;

/**
 * 地震预警列表，每行显示用户所在地的预估烈度
 */
public class EarthquakeListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Earlywarning> earthquakes;

	public EarthquakeListAdapter(Context context, ArrayList<Earlywarning> earthquakes) {
		this.context = context;
		this.earthquakes = earthquakes;
	}

	/**
	 * 替换列表数据
	 */
	public void notifyDataSetChanged(ArrayList<Earlywarning> earthquakes) {
		this.earthquakes = earthquakes;
		notifyDataSetChanged();
	}

	/**
	 * 追加下一页数据
	 */
	public void addData(ArrayList<Earlywarning> more) {
		// Creates a list when none was given, so appending works after a null start.
		if (earthquakes == null) {
			earthquakes = new ArrayList<Earlywarning>();
		}
		earthquakes.addAll(more);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return earthquakes == null ? 0 : earthquakes.size();
	}

	@Override
	public Object getItem(int position) {
		return earthquakes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_earthquake, parent, false);
		}
		Earlywarning earlywarning = earthquakes.get(position);
		((TextView) convertView.findViewById(R.id.tv_place_name)).setText(earlywarning.getPlaceName());
		((TextView) convertView.findViewById(R.id.tv_place_time)).setText(earlywarning.getShockTime());
		((TextView) convertView.findViewById(R.id.tv_magnitude)).setText(earlywarning.getMagnitude() + "级");
		TextView tvIntensity = (TextView) convertView.findViewById(R.id.tv_intensity);
		DataProcessor dataProcessor = Utils.calcEqData(earlywarning);
		// Visibility is set in both branches because a recycled row may still show the previous
		// row's intensity.
		if (dataProcessor == null) {
			tvIntensity.setVisibility(View.GONE);
		} else {
			Map<String, Object> feel = Utils.getEqFeel(context, dataProcessor.getIntensity());
			tvIntensity.setVisibility(View.VISIBLE);
			// Text is the intensity string, 度, a space and the feel text, e.g. 6度 followed by the
			// feel for an intensity string of 6.
			tvIntensity.setText(dataProcessor.getIntensityStr() + "度 " + feel.get("feel"));
			// The "color" entry must be an Integer or this cast throws ClassCastException.
			tvIntensity.setTextColor((Integer) feel.get("color"));
		}
		return convertView;
	}
}

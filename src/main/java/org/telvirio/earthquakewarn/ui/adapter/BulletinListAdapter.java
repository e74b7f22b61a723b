/*
 * Adapter showing bulletins as rows of place, time and magnitude in the item_earthquake layout.
 * The list is held by reference: the replacing overload stores the caller's list and addData
 * appends into that same list, so the caller's list changes too.
 */
package org.telvirio.earthquakewarn.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.model.Bulletin;

/**
 * 地震速报列表
 */
public class BulletinListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Bulletin> bulletins;

	public BulletinListAdapter(Context context, ArrayList<Bulletin> bulletins) {
		this.context = context;
		this.bulletins = bulletins;
	}

	/**
	 * 替换列表数据
	 */
	public void notifyDataSetChanged(ArrayList<Bulletin> bulletins) {
		this.bulletins = bulletins;
		notifyDataSetChanged();
	}

	/**
	 * 追加下一页数据
	 */
	public void addData(ArrayList<Bulletin> more) {
		// Creates a list when none was given, so appending works after a null start.
		if (bulletins == null) {
			bulletins = new ArrayList<Bulletin>();
		}
		bulletins.addAll(more);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return bulletins == null ? 0 : bulletins.size();
	}

	@Override
	public Object getItem(int position) {
		return bulletins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; every field is set again below so no old text remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_earthquake, parent, false);
		}
		// Magnitude is shown with the suffix 级, e.g. 4.5 becomes 4.5级.
		Bulletin bulletin = bulletins.get(position);
		((TextView) convertView.findViewById(R.id.tv_place_name)).setText(bulletin.getPlaceName());
		((TextView) convertView.findViewById(R.id.tv_place_time)).setText(bulletin.getShockTime());
		((TextView) convertView.findViewById(R.id.tv_magnitude)).setText(bulletin.getMagnitude() + "级");
		return convertView;
	}
}

/*
 * Adapter for popular-science articles: each row shows a description and, when a thumbnail exists,
 * loads its image through the shared ImageLoader that AppContext initialises at start-up.
 */
package org.telvirio.earthquakewarn.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.model.KepuBean;

/**
 * 科普文章列表
 */
public class KepuAdapter extends BaseAdapter {
	private List<KepuBean> kepuList;

	public KepuAdapter(List<KepuBean> kepuList) {
		this.kepuList = kepuList;
	}

	@Override
	public int getCount() {
		// The list must not be null; unlike the earthquake adapters there is no null check.
		return kepuList.size();
	}

	@Override
	public Object getItem(int position) {
		return kepuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The inflater comes from the parent's context, so the adapter holds no Context of its
			// own.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kepu, parent, false);
		}
		KepuBean kepuBean = kepuList.get(position);
		((TextView) convertView.findViewById(R.id.tv_description)).setText(kepuBean.description);
		ImageView ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
		// Visibility is set in both branches so a recycled row does not keep an earlier
		// thumbnail's state; displayImage loads asynchronously.
		if (kepuBean.thumb != null) {
			ivThumb.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(kepuBean.thumb.url, ivThumb);
		} else {
			ivThumb.setVisibility(View.GONE);
		}
		return convertView;
	}
}

/*
 * Hosts the early-warning and bulletin lists as two tabs in one container, switched through the
 * child fragment manager. The layout, title bar and default early-warning tab are set up once, and
 * the view is cached. Each tab click, and showButtlin, puts a newly created list fragment in the
 * container, so that list starts again from page 1. setBg then shows the matching button as
 * checked.
 */
package org.telvirio.earthquakewarn.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.telvirio.earthquakewarn.R;

/**
 * 地震预警及公告页面
 * 
 */
public class EarthquakeFragment extends Fragment implements View.OnClickListener {
    private View view;

    private ImageButton tvTag1;
    private ImageButton tvTag2;

    protected ImageButton ibBack;
    protected TextView tvTitle;

    private FragmentManager fm;

    private EarlywarningFragment earlywarningFragment;
    private BulletinFragment bulletinFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	if (view == null) {
	    view = inflater.inflate(R.layout.fragment_earthquake, null);
	    initNavBar(view);
	    earlywarningFragment = new EarlywarningFragment();
	    bulletinFragment = new BulletinFragment();

	    // The initial tab and the tab clicks below all go through the child fragment manager.
	    fm = getChildFragmentManager();
	    tvTag1 = (ImageButton) view.findViewById(R.id.tvTag1);
	    tvTag1.setOnClickListener(this);
	    tvTag2 = (ImageButton) view.findViewById(R.id.tvTag2);
	    tvTag2.setOnClickListener(this);

	    // Only this first tab uses the instance created above; the click handlers below create new
	    // instances.
	    fm.beginTransaction().replace(R.id.earthquake_fram, earlywarningFragment).commit();
	    // 设置默认背景
	    setBg(tvTag1);
	}
	// 复用的视图需先从原父容器中移除
	ViewGroup patent = (ViewGroup) view.getParent();
	// A view that still has a parent cannot be added to another container, so the cached view is
	// detached before it is returned.
	if (patent != null) {
	    patent.removeView(view);
	}
	return view;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tvTag1:
	    // Replacing with a new instance drops the previous list's loaded pages and scroll
	    // position.
	    fm.beginTransaction().replace(R.id.earthquake_fram, new EarlywarningFragment()).commit();
	    setBg(tvTag1);
	    break;
	case R.id.tvTag2:
	    fm.beginTransaction().replace(R.id.earthquake_fram, new BulletinFragment()).commit();
	    setBg(tvTag2);
	    break;

	default:
	    break;
	}

    }

    /**
     * Only the two tab ids change images; any other button leaves both unchanged.
     */
    private void setBg(ImageButton bt) {
	switch (bt.getId()) {
	case R.id.tvTag1:
	    tvTag1.setImageResource(R.drawable.btn_earthwaring_checked);
	    tvTag2.setImageResource(R.drawable.btn_bulletin_unchecked);
	    break;
	case R.id.tvTag2:
	    tvTag1.setImageResource(R.drawable.btn_earthwaring_unchecked);
	    tvTag2.setImageResource(R.drawable.btn_bulletin_checked);
	    break;

	default:
	    break;
	}

    }

    private void initNavBar(View view) {
	ibBack = (ImageButton) view.findViewById(R.id.ibBack);
	tvTitle = (TextView) view.findViewById(R.id.tvTitle);

	ibBack.setVisibility(View.GONE);
	tvTitle.setText(R.string.warning_bulletin);

    }

    /**
     * 显示公告
     */
    public void showButtlin() {
	// fm is assigned only in onCreateView, so this must not be called before the view has been
	// created.
	fm.beginTransaction().replace(R.id.earthquake_fram, new BulletinFragment()).commit();
	setBg(tvTag2);
    }

    @Override
    public void onResume() {
	super.onResume();
	// The start reported here and the end reported in onPause use the same page name, so together
	// they mark each visible period.
	MobclickAgent.onPageStart("EarthquakeFragment");
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("EarthquakeFragment");
    }
}

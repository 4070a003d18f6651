/*
 * Home screen with a two-page ViewPager, a header and a bottom bar of two tabs. onCreate sets up
 * the pager, the title and the help button, then calls selectTab. selectTab wires the tab views
 * once, highlights the chosen tab, moves the pager and the bottom container to that index, and
 * shows the matching title. Indices 0 and 1 are the only ones it styles, and titleIds and
 * fragmentClasses follow that same order.
 */
package com.qihoo.root;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.root.widget.AnimatedBottomContainer;

public class QihooHomeActivity extends FragmentActivity {
	
	/**
	 * Header titles indexed by tab. selectTab reads titleIds[index] after moving the pager, so an
	 * index of 2 or more throws at that point.
	 */
	private static final int[] titleIds = { R.string.app_name, R.string.ui_su_log };
	private TextView titleView = null;
	private ViewPager viewPager;

	private int currentIndex = 0;

	private boolean initialized = false;
	private AnimatedBottomContainer bottomContainer = null;
	private View firstTab = null;
	private TextView firstTabLabel = null;
	private ImageView firstTabIcon = null;

	private View secondTab = null;
	private TextView secondTabLabel = null;
	private ImageView secondTabIcon = null;

	/**
	 * Page classes, listed in the same tab order as titleIds.
	 */
	static final Class[] fragmentClasses = { AppListFragment.class, LogFragment.class };

	final void selectTab(int index) {
		// Makes sure the tab views are found even if selectTab runs first. After the first call,
		// initViews returns at once.
		initViews();
		switch (index) {
		case 0:
			// Both tabs are reset to the off style before one is turned on, so only one is
			// highlighted. An index outside 0 and 1 leaves both off.
			resetTabColors();
			firstTabLabel.setTextColor(0xff559817);
			firstTabIcon.setImageResource(R.drawable.icon_home_on);
			break;
		case 1:
			resetTabColors();
			secondTabLabel.setTextColor(0xff559817);
			secondTabIcon.setImageResource(R.drawable.icon_leaderboard_on);
			break;
		}

		viewPager.setCurrentItem(index);
		bottomContainer.setCurrentTab(index);

		currentIndex = index;
		titleView.setText(titleIds[currentIndex]);
	}

	private void initViews() {
		if (initialized)
			return;
		firstTab = findViewById(R.id.main_bottom_tab_root_layout);
		// The container is taken as the first tab's grandparent, so this depends on that nesting
		// in the layout.
		bottomContainer = (AnimatedBottomContainer) firstTab.getParent().getParent();
		firstTabLabel = (TextView) findViewById(R.id.main_bottom_tab_root_mytab);
		firstTabIcon = (ImageView) findViewById(R.id.main_bottom_tab_btn_home);
		secondTab = findViewById(R.id.main_bottom_tab_mysubscription_root_layout);
		secondTabLabel = (TextView) findViewById(R.id.main_bottom_tab_root_mysubscription);
		secondTabIcon = (ImageView) findViewById(R.id.main_bottom_tab_btn_newuser);
		firstTab.setOnClickListener(new FirstTabClickListener(this));
		secondTab.setOnClickListener(new SecondTabClickListener(this));
		initialized = true;
	}

	private void resetTabColors() {
		firstTabLabel.setTextColor(0xff999999);
		firstTabIcon.setImageResource(R.drawable.icon_home_off);
		secondTabLabel.setTextColor(0xff999999);
		secondTabIcon.setImageResource(R.drawable.icon_leaderboard_off);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_360);

		viewPager = (ViewPager) findViewById(R.id.su_view_pager);
		viewPager.setAdapter(new HomePagerAdapter(this, this, viewPager));
		
		titleView = (TextView) findViewById(R.id.main_header_title);
		titleView.setText(getString(R.string.app_name));

		View back = findViewById(R.id.main_header_back);
		back.setVisibility(View.GONE);

		View tab = findViewById(R.id.main_header_tab);
		tab.setOnClickListener(new HelpClickListener(this));

		initViews();
		// currentIndex is still 0 here, so the first tab and the app_name title show on start.
		selectTab(currentIndex);

	}
	
	@Override
    protected void onStart() {
    	super.onStart();
    }
}

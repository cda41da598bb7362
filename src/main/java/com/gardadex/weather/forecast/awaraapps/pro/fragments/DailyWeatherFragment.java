/*
 * Shows a list of daily forecast entries taken from the fragment arguments, with the address as a
 * heading and an ad banner at the bottom. onCreateView inflates the layout and calls setupViews,
 * which binds the views, makes the toolbar the host's action bar, reads the days, offset, timezone
 * and address from the bundle, copies the days into dayItems and hands them to a
 * WeatherDetailsAdapter. The adapter gets the unit and time-format flags when it is built, so the
 * unit-change callbacks build a new one instead of refreshing the old one.
 */
package com.gardadex.weather.forecast.awaraapps.pro.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AdsHelper;
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.WeatherDetailsAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;

import java.util.ArrayList;

public class DailyWeatherFragment extends BaseWeatherFragment {
	private View rootView;
	private Toolbar toolbar;
	private TextView addressText;
	private ListView listView;
	private LinearLayout bannerLayout;


	private ArrayList<Object> dayItems = new ArrayList<Object>();
	private ArrayList<DataDay> days = new ArrayList<DataDay>();
	private WeatherDetailsAdapter adapter;
	private int offset = 0;
	private String addressName;
	private String timezone;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
		// Raises the shared static index on every view creation, before the views are set up.
		AppConstants.selectedIndex++;
		setupViews();
		return rootView;
	}

	/**
	 * Refills the adapter-facing list in place, clearing it first so that repeated calls do not
	 * duplicate entries.
	 */
	private void refreshDayItems() {
		dayItems.clear();
		dayItems.addAll(days);
	}

	/**
	 * Requires the host to be an AppCompatActivity and the arguments to be set; a null bundle
	 * throws here, and a missing day list makes addAll in refreshDayItems throw.
	 */
	private void setupViews() {
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
		addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
		listView = (ListView) rootView.findViewById(R.id.lvDay);
		bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

		((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
		((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loadBanner();

		Bundle bundle = getArguments();

		days = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
		offset = bundle.getInt("KEY_OFFSET");
		timezone = bundle.getString("KEY_TIMEZONE");
		addressName = bundle.getString("KEY_ADDRESS_NAME");
		addressText.setText(addressName);

		refreshDayItems();
		adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems, timezone, offset, AppConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
		listView.setAdapter(adapter);
		// With no days the list is hidden and the main activity background switches to the
		// search-location image.
		if (dayItems.size() == 0) {
			listView.setVisibility(View.GONE);
			mainActivity.setHomeBackground(R.drawable.bg_search_location);
		} else
			listView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();

	}

	public void loadBanner() {
		AdsHelper.showAdView(bannerLayout, AppConstants.adBannerOne);
	}

	@Override
	public void onTemperatureUnitChanged() {
		super.onTemperatureUnitChanged();
		// isFahrenheit and is12HourFormat are read again so the new adapter formats with the
		// changed unit.
		adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems, timezone, offset, AppConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onWindSpeedUnitChanged() {
		super.onWindSpeedUnitChanged();
		adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems, timezone, offset, AppConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}

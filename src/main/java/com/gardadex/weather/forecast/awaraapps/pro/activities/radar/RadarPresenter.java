/*
 * Keeps the saved address list, the index of the shown address and its coordinates, and turns them
 * into radar content for RadarView. nextAddress and previousAddress reload the list from
 * ApplicationModules and move the index with wrap-around; selectAddress and selectAddressById set
 * it by a match. Each then calls loadCurrentAddress, which reads the coordinates and calls
 * loadRadarUrl. That method first pushes the current units through updateSettings and then passes
 * on the page built by DisplayFlags. View calls are skipped while getView() is null.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities.radar;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.b.Presenter;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.radar.DisplayFlags;
import com.gardadex.weather.forecast.awaraapps.pro.models.AppSettings;
import com.gardadex.weather.forecast.awaraapps.pro.models.WindSpeed;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class RadarPresenter extends Presenter<RadarView> {
    private Context context;
    private List<Address> addresses = new ArrayList<>();
    private String addressId = "";
    /**
     * These stay at 0 until an address is loaded, so an earlier loadRadarUrl builds the page for
     * 0, 0.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Position of the shown address in addresses; the navigation methods keep it in range and
     * loadCurrentAddress clamps it.
     */
    private int addressIndex = 0;
    private AppSettings settings;
    private String temperatureUnit = "", windSpeedUnit = "";

    public RadarPresenter(Context context, String addressId) {
        this.addressId = addressId;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadRadarUrl() {
        updateSettings();
        String radarType = PreferenceHelper.getRadarType(context);
        String url = DisplayFlags.getRadarHtml(context, radarType, latitude, longitude);
        if (getView() != null) {
            getView().showRadarUrl(url);
        }
    }

    public void selectAddressById() {
        updateSettings();
        refreshAddressList();
        // Nothing is loaded when the id is empty or matches no entry. An entry whose id lookup
        // throws is skipped.
        if (!addressId.isEmpty()) {
            if (addresses != null) {
                for (int index = 0; index < addresses.size(); index++) {
                    Address address = addresses.get(index);
                    if (address != null) {
                        try {
                            if (ApplicationModules.getAddressId(address).equals(addressId)) {
                                addressIndex = index;
                                loadCurrentAddress();
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    public void refreshAddressList() {
        addresses = ApplicationModules.getAddressList(context);
        if (getView() != null && addresses != null) {
            // Arrows are shown only with more than one address, e.g. a single address hides them.
            // A null list leaves them as they are.
            if (addresses.size() > 1) {
                getView().setNavigationArrowsVisible(true);
            } else {
                getView().setNavigationArrowsVisible(false);
            }
        }
    }

    public void loadCurrentAddress() {
        try {
            if (!addresses.isEmpty()) {
                // An index past the end is clamped to the last entry before the list is fetched
                // again, e.g. index 3 with 2 addresses becomes 1.
                if (addressIndex >= addresses.size()) {
                    addressIndex = addresses.size() - 1;
                }
                addresses = ApplicationModules.getAddressList(context);
                Address address = addresses.get(addressIndex);
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                addressId = ApplicationModules.getAddressId(address);
                // The radar is loaded before the address text is shown. Any exception ends the
                // method silently, leaving the fields set so far.
                loadRadarUrl();
                if (getView() != null) {
                    getView().showAddress(address);
                }
            }
        } catch (Exception e) {
        }
    }

    public String getFirstAddressText() {
        addresses = ApplicationModules.getAddressList(context);
        // Returns "" when no address is saved.
        return !addresses.isEmpty() ? addresses.get(0).getFormatted_address() : "";
    }

    public void selectAddress(String address) {
        refreshAddressList();
        if (addresses != null && address != null && getView() != null) {
            for (int i = 0; i < addresses.size(); i++) {
                Address addressSelected = addresses.get(i);
                // The first entry with an equal formatted address wins. Without a match the index
                // is kept and the current address is reloaded.
                if (addressSelected.getFormatted_address().equals(address)) {
                    addressIndex = i;
                    break;
                }
            }
            loadCurrentAddress();
        }
    }

    public void nextAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty() && getView() != null) {
            // Wraps around: with 3 addresses, index 2 goes to 0.
            if (addressIndex < addresses.size() - 1) {
                addressIndex++;
            } else {
                addressIndex = 0;
            }
            loadCurrentAddress();
        }
    }

    public void previousAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty() && getView() != null) {
            // Wraps around: index 0 goes to the last entry, e.g. to 2 with 3 addresses.
            if (addressIndex > 0) {
                addressIndex--;
            } else {
                addressIndex = addresses.size() - 1;
            }
            loadCurrentAddress();
        }
    }

    private void updateSettings() {
        // The Fahrenheit flag is stored as a string; any value other than "true" (case ignored)
        // gives Celsius.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        // The wind unit defaults to the Kmh name when none is saved.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        // Pushes the units to the view, which rebuilds its temperature panel.
        if (getView() != null) getView().showSettings(settings);
    }
}

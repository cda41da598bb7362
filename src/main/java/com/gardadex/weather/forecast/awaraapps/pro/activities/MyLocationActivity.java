/*
 * Manages the saved places and searches for new ones in two stages. search() asks
 * ApplicationModules for local matches, and that answer fills the result list and then sends the
 * geocode request. The geocode answer is parsed, cached for later local searches and merged into
 * the same list without repeating a name. searchKeyword ties both stages together, so answers for
 * a keyword that has been replaced are ignored. Saved places are read from Preference and read
 * again whenever LocationAdapter reports a deletion, and deleteMode drives both the adapter and
 * the options menu. Every exit goes through finishWithResult.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.b.BaseActivity;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.LocationAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.SearchLocationAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.search.SearchAddress;
import com.gardadex.weather.forecast.awaraapps.pro.models.search.SearchAddressEntity;
import com.gardadex.weather.forecast.awaraapps.pro.network.ApiRequest;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.network.UrlBuilder;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherListener;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.ItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * Manage places: search a place (first the local lists, then the forward geocode) and add it,
 * delete saved places one or several at a time, switch the current location on or off, and pick
 * a place. Callers start it for result 110; see finishWithResult for what they get back.
 */
public class MyLocationActivity extends BaseActivity implements ItemClickListener,
        LocationAdapter.OnDataChangedListener, ApplicationModules.SearchLocalListener, WeatherListener {
    private EditText searchField;
    private ProgressBar searchProgress;
    /**
     * Closed when the field is emptied, when back is pressed, or when a search finds nothing;
     * onBackPressed checks its visibility before anything else.
     */
    private ListView searchList;
    private LocationAdapter locationAdapter;
    private SearchLocationAdapter searchAdapter;
    /**
     * The saved places in storage order: LocationAdapter deletes a single place by its index in
     * storage.
     */
    private ArrayList<Address> savedAddresses = new ArrayList<>();
    /**
     * Rebuilt for each keyword: it is cleared when the local answer arrives, then the geocode
     * answer is added to it. It is handed to SearchLocationAdapter at creation, and
     * addSearchResults notifies that adapter after every change.
     */
    private ArrayList<Address> searchResults = new ArrayList<>();
    /**
     * The keyword of the search on screen; answers for an older keyword are dropped.
     */
    private String searchKeyword = "";
    /**
     * deleteMode is the several-places selection mode, reflected in the menu. addressListChanged
     * records any change to the saved places or to the current-location toggle during this visit
     * and decides RESULT_OK in finishWithResult; nothing ever sets it back to false.
     */
    private boolean deleteMode = false, addressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_my_location);
        setSupportActionBar(toolbar);
        // getSupportActionBar has a value here because setSupportActionBar ran just before; the up
        // arrow it enables leads to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lbl_locations);
        initViews();
    }

    private void initViews() {
        searchField = (EditText) findViewById(R.id.et_search_location);
        searchProgress = (ProgressBar) findViewById(R.id.pb_search_location);
        searchList = (ListView) findViewById(R.id.lv_search_location);
        RecyclerView savedList = (RecyclerView) findViewById(R.id.rv_my_location);
        ToggleButton currentLocationToggle = (ToggleButton) findViewById(R.id.tg_current_location);

        // Filled before the adapter is created; onDataChanged later clears and refills this same
        // list in place, so the field keeps the instance given to LocationAdapter.
        savedAddresses.addAll(Preference.getAddressList(this));
        locationAdapter = new LocationAdapter(this, savedAddresses, false, this, this);
        savedList.setLayoutManager(new LinearLayoutManager(this));
        savedList.setAdapter(locationAdapter);
        searchAdapter = new SearchLocationAdapter(this, searchResults, this);
        searchList.setAdapter(searchAdapter);

        // The stored state is shown before the listener is attached, so showing it saves nothing.
        currentLocationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        // Any flip by the user marks the list as changed, so the caller is told to refresh even
        // when no place was added or deleted.
        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", isChecked, getContext());
                addressListChanged = true;
            }
        });

        findViewById(R.id.btn_search_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        // Emptying the field brings the saved places back.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text of spaces only counts as empty, the same way search() trims the keyword.
                if (s.toString().trim().isEmpty()) {
                    hideSearchResults();
                }
            }
        });
    }

    /**
     * An empty field does nothing. Otherwise the local lists answer first (onSuccess(String,
     * List)), and the forward geocode follows from there.
     */
    private void search() {
        String keyword = searchField.getText().toString().trim();
        if (keyword.isEmpty()) {
            return;
        }
        hideKeyboard();
        // Recorded before the local search starts, so the answer can be matched against it; a
        // newer search overwrites it and makes any answer still pending for the old keyword be
        // ignored.
        searchKeyword = keyword;
        // The activity itself is the SearchLocalListener that receives the local answer in
        // onSuccess(String, List).
        ApplicationModules.getInstance().searchLocal(getContext(), keyword, this);
    }

    @Override
    public void onSuccess(String keyword, List<Address> result) {
        if (!keyword.equals(searchKeyword)) {
            return;
        }
        // Clearing here rather than in search() keeps the old results on screen until the new
        // keyword's local answer arrives.
        searchResults.clear();
        addSearchResults(result);
        // An empty local answer leaves the list's visibility as it was; the geocode answer or the
        // no-network branch below decides what happens next.
        if (!searchResults.isEmpty()) {
            showSearchResults();
        }
        // Without network, local results are shown on their own; only when there are none does the
        // list close with a toast.
        if (WeatherUtils.isNetworkAvailable(getContext())) {
            // The progress bar is hidden again by the geocode answer or by onError.
            searchProgress.setVisibility(View.VISIBLE);
            // The keyword comes back as the answer's tag; the request tag cancels an older search.
            new ApiRequest().sendWithListenerTag(UrlBuilder.buildAddressGeocodeUrl(keyword), "SEARCH_LOCATION",
                    true, this, RequestType.LOCATION_REQUEST, keyword);
        } else if (searchResults.isEmpty()) {
            hideSearchResults();
            UtilsLib.showToast(getContext(), getString(R.string.network_not_found));
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String result, String keyword) {
        // Other request types are ignored, and so are answers whose tag is not the current
        // keyword.
        if (requestType != RequestType.LOCATION_REQUEST || !searchKeyword.equals(keyword)) {
            return;
        }
        searchProgress.setVisibility(View.GONE);
        // The geocode places are cached first and then appended after the local results, so a name
        // already found locally keeps its local entry.
        List<Address> found = parseGeocodeAddresses(result);
        saveSearchedAddresses(keyword, found);
        addSearchResults(found);
        // Empty at this point means neither the local lists nor the geocoder found a place.
        if (searchResults.isEmpty()) {
            hideSearchResults();
            UtilsLib.showToast(getContext(), getString(R.string.msg_location_not_found_search));
        } else {
            showSearchResults();
        }
    }

    @Override
    public void onError(RequestType requestType, int status, String errorMessage) {
        // onError receives no keyword, so any location error stops the progress bar of whatever
        // search is current.
        if (requestType != RequestType.LOCATION_REQUEST) {
            return;
        }
        searchProgress.setVisibility(View.GONE);
        // The local results, if any, stay on screen.
        if (searchResults.isEmpty()) {
            UtilsLib.showToast(getContext(), getString(R.string.network_not_found));
        }
    }

    /**
     * The geocode answer's results[] elements carry formatted_address and geometry.location
     * {lat, lng}, the fields of a saved Address. Elements without a place or coordinates are
     * left out; an answer that does not parse gives an empty list.
     */
    private List<Address> parseGeocodeAddresses(String response) {
        List<Address> found = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // A null answer, an answer that is not an object, or one without a results array fails
            // below and is caught, which gives an empty list.
            JsonObject root = gson.fromJson(response, JsonObject.class);
            JsonArray results = root.getAsJsonArray("results");
            // If one element fails to map, the loop stops, and the places found before it are
            // still returned.
            for (JsonElement element : results) {
                // Gson maps the element's fields onto Address by name and ignores fields that
                // Address doesn't have.
                Address address = gson.fromJson(element, Address.class);
                if (address.getFormatted_address() != null && address.getGeometry() != null
                        && address.getGeometry().getLocation() != null) {
                    found.add(address);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return found;
    }

    /**
     * Caches the geocode answer so that searchLocal finds these places by name or keyword later.
     */
    private void saveSearchedAddresses(String keyword, List<Address> found) {
        // An empty answer is not cached.
        if (found.isEmpty()) {
            return;
        }
        SearchAddress searchAddress = new SearchAddress();
        searchAddress.key = keyword;
        searchAddress.results = new ArrayList<>();
        for (Address address : found) {
            SearchAddressEntity entity = new SearchAddressEntity();
            entity.address_name = address.getFormatted_address();
            // getGeometry().getLocation() is non-null here because parseGeocodeAddresses keeps
            // only places that have it.
            entity.latitude = address.getGeometry().getLocation().getLat();
            entity.longitude = address.getGeometry().getLocation().getLng();
            searchAddress.results.add(entity);
        }
        // The save runs on an IO thread and nothing waits for it; a failure is only logged and the
        // results on screen are unaffected.
        ApplicationModules.getInstance().saveAddressSearched(getContext(), searchAddress)
                .subscribeOn(Schedulers.io())
                .subscribe(saved -> {
                }, throwable -> DebugLog.loge(throwable));
    }

    /**
     * The same place can come from several sources; it is listed once.
     */
    private void addSearchResults(List<Address> addresses) {
        for (Address address : addresses) {
            // A place without a name is skipped, and the name serves as the identity: of two
            // places with the same formatted_address but other coordinates, only the first is
            // kept.
            if (address.getFormatted_address() != null && findAddress(searchResults, address.getFormatted_address()) == null) {
                searchResults.add(address);
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    private Address findAddress(List<Address> addresses, String formattedAddress) {
        for (Address address : addresses) {
            // Calling equals on the argument means an entry with a null name never matches;
            // callers must pass a non-null name, which holds because searchResults only contains
            // named places.
            if (formattedAddress.equals(address.getFormatted_address())) {
                return address;
            }
        }
        return null;
    }

    private void showSearchResults() {
        searchList.setVisibility(View.VISIBLE);
    }

    private void hideSearchResults() {
        searchList.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        try {
            // Any exception is swallowed, so the search goes ahead even when the keyboard can't be
            // hidden.
            InputMethodManager keyBoard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            keyBoard.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * A saved place is picked as it is. A search result is saved first, unless a saved place
     * already has its name.
     */
    @Override
    public void onItemClick(View view, int position, boolean check) {
        // The two lists are told apart by the id of the clicked row's view; the check flag plays
        // no part here.
        switch (view.getId()) {
            case R.id.ll_my_location:
                // position indexes savedAddresses, which stays in step with the adapter because
                // onDataChanged reads the list again after every deletion.
                finishWithResult(savedAddresses.get(position).getFormatted_address());
                break;
            case R.id.ll_item_search:
                Address address = searchResults.get(position);
                // Matching by name keeps a place from being saved a second time when it is picked
                // from a search again.
                if (findAddress(savedAddresses, address.getFormatted_address()) == null) {
                    Preference.saveAddress(getContext(), address);
                    // Marks the list as changed so the caller reloads its places, in addition to
                    // receiving the picked name.
                    addressListChanged = true;
                }
                finishWithResult(address.getFormatted_address());
                break;
        }
    }

    /**
     * LocationAdapter has removed one or several places from storage: the list is read again and
     * the several-places mode ends.
     */
    @Override
    public void onDataChanged() {
        addressListChanged = true;
        savedAddresses.clear();
        savedAddresses.addAll(Preference.getAddressList(this));
        // Leaving delete mode also rebuilds the menu, so the select action disappears if the
        // deletion left no place.
        setDeleteMode(false);
    }

    private void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        locationAdapter.setDeleteMode(deleteMode);
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which swaps the select and
        // delete actions.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_location, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // At most one of the two actions is visible: delete while in delete mode, select
        // otherwise, and neither when not deleting and no place is saved.
        menu.findItem(R.id.action_select_locations).setVisible(!deleteMode && !savedAddresses.isEmpty());
        menu.findItem(R.id.action_delete_locations).setVisible(deleteMode);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_locations:
                setDeleteMode(true);
                return true;
            case R.id.action_delete_locations:
                // In delete mode the adapter removes every selected place; the position is unused.
                if (!locationAdapter.isSelectionEmpty()) {
                    locationAdapter.confirmDelete(0);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back first closes the search results, then the several-places mode, then the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchList.getVisibility() == View.VISIBLE) {
            hideSearchResults();
        } else if (deleteMode) {
            setDeleteMode(false);
        } else {
            // Leaving with back still reports any changes made during the visit, with no picked
            // place.
            finishWithResult(null);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow skips the back order (closing the results, then delete mode) and leaves at
        // once, with the same result as the final back.
        finishWithResult(null);
        return true;
    }

    /**
     * RESULT_OK with KEY_ADDRESS_LIST_BE_CHANGED when the saved places or the current-location
     * setting changed, and with KEY_FORMATTED_ADDRESS for a picked place; otherwise
     * RESULT_CANCELED. The callers read the extras without a null check, so data is never null.
     */
    private void finishWithResult(String formattedAddress) {
        Intent data = new Intent();
        if (addressListChanged) {
            // The extra's value only repeats the key.
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        if (formattedAddress != null) {
            data.putExtra("KEY_FORMATTED_ADDRESS", formattedAddress);
        }
        // Example: deleting a place and then leaving gives RESULT_OK with only
        // KEY_ADDRESS_LIST_BE_CHANGED; picking a place that is already saved, with no other
        // change, gives RESULT_OK with only KEY_FORMATTED_ADDRESS; leaving with nothing changed
        // gives RESULT_CANCELED with an empty Intent.
        setResult(addressListChanged || formattedAddress != null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}

/*
 * Lists sixteen widget previews in a two-column grid and opens the step-by-step guide fragment
 * when a card or the menu action is picked. onCreate binds the views, sets up the toolbar, fills
 * the previews list and only then builds the adapter over that same list. The menu saved in
 * onCreateOptionsMenu is shared by showWidgetGuideFragment, which hides the guide action, and
 * onBackPressed, which shows it again.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.FragmentNavigator;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.OnPreviewClickListener {

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * populateWidgetPreviews fills this list and it is handed by reference to the adapter, so it
     * must be complete before setupRecyclerView runs.
     */
    private List<WidgetPreviewItem> previews = new ArrayList<>();
    private AppWidgetPreviewAdapter previewAdapter;
    private Context context;
    /**
     * Null until the options menu is created, so every use checks for null first.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_widget);
        context = this;
        // Must follow setContentView so the views exist, and must precede setSupportActionBar(toolbar)
        // and setupRecyclerView, which read the bound fields.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        populateWidgetPreviews();
        setupRecyclerView();
    }

    public void setupRecyclerView() {
        previewAdapter = new AppWidgetPreviewAdapter(context, previews, this);
        // Two columns lay the sixteen previews out in eight rows. Positions 0 to 7, the plain
        // widgets, take rows one to four; positions 8 to 15, the transparent ones, take rows five
        // to eight.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
        rvAppWidgets.setAdapter(previewAdapter);
    }

    private void populateWidgetPreviews() {
        // Cleared first so that a second call rebuilds the same sixteen items instead of appending
        // another sixteen.
        previews.clear();

        // Both labels are resolved once and then suffixed with a size, giving titles such as the
        // widget label followed by " [4x1]".
        String widgetTitle = getString(R.string.lbl_widget);
        String transparentWidgetTitle = getString(R.string.lbl_transparent_widget);

        //  Widgets: {4x1,4x2,4x3,4x4,5x1,5x2,5x3,5x4}
        previews.add(new WidgetPreviewItem(R.drawable.widget_preview_4x1, widgetTitle + " [4x1]", WeatherUtils.getWidgetBackgroundResId()));
        // Each item calls WeatherUtils.getWidgetBackgroundResId() anew for its own background
        // resource.
        previews.add(new WidgetPreviewItem(R.drawable.widget_preview_4x2, widgetTitle + " [4x2]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.widget_preview_4x3, widgetTitle + " [4x3]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.widget_preview_4x4, widgetTitle + " [4x4]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.widget_preview_5x1, widgetTitle + " [5x1]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.widget_preview_5x2, widgetTitle + " [5x2]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.widget_preview_5x3, widgetTitle + " [5x3]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.widget_preview_5x4, widgetTitle + " [5x4]", WeatherUtils.getWidgetBackgroundResId()));

        //  Transparent widgets: {4x1,4x2,4x3,4x4,5x1,5x2,5x3,5x4}
        previews.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x1, transparentWidgetTitle + " [4x1]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x2, transparentWidgetTitle + " [4x2]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x3, transparentWidgetTitle + " [4x3]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x4, transparentWidgetTitle + " [4x4]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x1, transparentWidgetTitle + " [5x1]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x2, transparentWidgetTitle + " [5x2]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x3, transparentWidgetTitle + " [5x3]", WeatherUtils.getWidgetBackgroundResId()));
        previews.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x4, transparentWidgetTitle + " [5x4]", WeatherUtils.getWidgetBackgroundResId()));
    }

    public synchronized void showWidgetGuideFragment() {
        // Runs before showFragment, so whatever clearBackStack removes is gone before the new
        // guide fragment is placed in fragment_container.
        FragmentNavigator.clearBackStack(getSupportFragmentManager());
        FragmentNavigator.showFragment(AppWidgetsGuideFragment.newInstance(), true, "AppWidgetsGuideFragment", getSupportFragmentManager(), R.id.fragment_container);
        if (menu != null) {
            // The action stays hidden while the guide is showing; onBackPressed turns it back on.
            menu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }

    @Override
    public void onPreviewSelected() {
        showWidgetGuideFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // Kept so the guide action can be hidden and shown later, outside the menu callbacks.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_widget_guide) {
            showWidgetGuideFragment();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The guide action is shown again only when getSupportFragmentManager().getBackStackEntryCount()
        // is above zero, mirroring the hide in showWidgetGuideFragment.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (menu != null) {
                menu.findItem(R.id.action_widget_guide).setVisible(true);
            }
        }
        // Runs after the menu update so that the default back handling, popping the fragment or
        // finishing the activity, still happens in every case.
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back handling, so the guide action is restored the same way as
        // with the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

package com.zennora.keygardien;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapter.WifiBuilderAdapter;
import adapter.WifiListAdapter;

import app.prefs2.AdState;
import app.util.StatusBarColorHelper;

import com.adsplatform.AdsPlatform;
import com.google.android.material.tabs.TabLayout;

import ads.InterstitialCallback;

import app.shape.corner.AppUtils;

import java.lang.reflect.Field;

/**
 * Hosts the protected and open Wi‑Fi lists in two tabs. The adapters, handlers and refresh tasks
 * are static so the nested fragments and this activity can share them.
 */
public class WifiListActivity extends AppCompatActivity {

    @SuppressLint("StaticFieldLeak")
    public static WifiListAdapter openAdapter;
    @SuppressLint("StaticFieldLeak")
    public static WifiBuilderAdapter protectedAdapter;

    public static Handler openHandler, protectedHandler;

    public static Runnable openRefreshTask, protectedRefreshTask;
    public TabLayout.Tab tab;
    public SearchView searchView;

    /**
     * Shows an interstitial only when fine location is granted and GPS is on (always treated as
     * true before M). The user must also not have purchased, and no ad can have been shown in the
     * last 300000 ms (5 minutes).
     */
    public final void showAdIfEligible() {
        boolean locationOk = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    locationOk = false;
                } else {
                    LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                    locationOk = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }
            } else {
                locationOk = true;
            }
        } catch (Throwable t) {
            locationOk = false;
        }

        if (!locationOk) return;

        android.content.SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean purchased = prefs.getBoolean("purchase", false);
        if (purchased) return;

        // The flag is set before the ad is shown, so a second call in the meantime is blocked even
        // if showing throws.
        if (AdState.adShown) return;
        AdState.adShown = true;

        try {
            AdsPlatform.showInterstitial(InterstitialCallback::onInterstitialFinished);
        } catch (Throwable ignored) { }

        // Clears the gate after 5 minutes. The Handler binds to the main looper because this runs
        // on the UI thread.
        new Handler().postDelayed(() -> {
            AdState.adShown = false;
        }, 300000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_wifi_list);

            // Called before the toolbar and tabs are built, so the ad decision does not depend on
            // the rest of setup succeeding.
            showAdIfEligible();

            StatusBarColorHelper.load(this, R.color.white, R.color.dark_light);

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.wifi_list));
                toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
                toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }


            TabLayout tabLayout = findViewById(R.id.tab_layout);
            tabLayout.setTabTextColors(AppUtils.getColor(this, R.color.blue_text_tab), AppUtils.getColor(this, R.color.white));
            tabLayout.setSelectedTabIndicatorColor(AppUtils.getColor(this, R.color.white));

            TabLayout.Tab tab2 = tabLayout.newTab();
            tab2.setText(getString(R.string.open_wifi).toUpperCase());

            tab = tabLayout.newTab();
            tab.setText(getString(R.string.protected_wifi).toUpperCase());

            // The protected tab is added first, so it is position 0 and the page opened by
            // setCurrentItem(0). onBackPressed returns to this tab.
            tabLayout.addTab(tab);
            tabLayout.addTab(tab2);

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            final ViewPager viewPager = findViewById(R.id.pager);
            WifiPagerAdapter adapter = new WifiPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            // Keeps every page alive so both fragments' refresh loops and adapters exist even when
            // a page is off screen.
            viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

            // The two-way sync: pager swipes move the tab indicator, and tab taps move the pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Before M the location permission is granted at install, so the checks run at once.
            boolean locationGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
            try {
                // On M and above, a missing permission triggers request code 102, and GPS and
                // Wi‑Fi checks wait for onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(WifiListActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
                    } else {
                        locationGranted = true;
                    }
            } catch (Throwable ignored) {
            }

            if (locationGranted) {
                AppUtils.showGpsPermission(this);
                AppUtils.checkWifiEnabled(this);
            }

        } catch (Throwable ignored) {
        }
    }

    /**
     * Back steps through three stages. It first clears a non-empty search, then returns to the
     * protected tab, and only then stops both refresh loops and finishes.
     */
    @Override
    public void onBackPressed() {

        // If the search has a query, clear and collapse it first.
        if (searchView != null && !searchView.getQuery().toString().isEmpty()) {
            // Collapsed before the query is cleared. Setting an empty query with submit=false
            // still triggers onQueryTextChange, which resets both filters.
            searchView.onActionViewCollapsed();
            searchView.setQuery("", false);
        } else if (tab != null && !tab.isSelected())
            tab.select();
        else {
            if (protectedHandler != null && protectedRefreshTask != null)
                protectedHandler.removeCallbacks(protectedRefreshTask);

            if (openHandler != null && openRefreshTask != null)
                openHandler.removeCallbacks(openRefreshTask);

            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wifi_list, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search_widget).getActionView();

        if (searchView != null) {
            EditText editTextSearch = searchView.findViewById(R.id.search_src_text);
            editTextSearch.setTextColor(getResources().getColor(R.color.white));
            editTextSearch.setHintTextColor(getResources().getColor(R.color.white));
            // Swap the search icon through the SearchView's non-public search button field
            try {
                // Reads the SearchView field mSearchButton by reflection to replace the search
                // icon. If the field is absent or of another type, the default icon is kept.
                Field field = SearchView.class.getDeclaredField("mSearchButton");
                field.setAccessible(true);
                ImageView imgSearch = (ImageView) field.get(searchView);
                if (imgSearch != null)
                    imgSearch.setImageResource(R.drawable.ic_search);
            } catch (Throwable ignored) {
            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters only when both adapters exist, meaning both fragments have created
                    // their views. Otherwise the text change is reported as not handled.
                    if (openAdapter != null && protectedAdapter != null) {
                        openAdapter.getFilter().filter(newText);
                        protectedAdapter.getFilter().filter(newText);
                        return true;
                    }
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops the self-reposting refresh tasks, which would otherwise keep running through the
        // static handlers after the activity is gone.
        try {
            if (protectedHandler != null && protectedRefreshTask != null)
                protectedHandler.removeCallbacks(protectedRefreshTask);

            if (openHandler != null && openRefreshTask != null)
                openHandler.removeCallbacks(openRefreshTask);

            super.onDestroy();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 102 with the first result granted runs the Wi‑Fi and GPS checks. An
        // empty result array, as when the request is cancelled, is ignored.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 102) {
            AppUtils.checkWifiEnabled(this);
            AppUtils.showGpsPermission(this);
        }
    }

    public static class ProtectedWifiFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_wifi_protected, container, false);
            RecyclerView rvWifiProtected = rootView.findViewById(R.id.rvWifiProtected);

            rvWifiProtected.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // With animations off, the 2-second full refresh does not flash every row.
            rvWifiProtected.setItemAnimator(null);

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            protectedAdapter = new WifiBuilderAdapter(activity);
            rvWifiProtected.setAdapter(protectedAdapter);

            // Each onCreateView replaces the static handler and task. A loop posted by an earlier
            // view is no longer referenced by the fields, so removeCallbacks will not reach it.
            protectedHandler = new Handler();
            protectedRefreshTask = () -> {
                protectedAdapter.refreshData();
                // Reposts itself, so the list reloads every 2000 ms until the callbacks are
                // removed.
                protectedHandler.postDelayed(protectedRefreshTask, 2000);
            };
            protectedHandler.postDelayed(protectedRefreshTask, 2000);
            // Loads once immediately so the list is not empty for the first 2 seconds.
            protectedAdapter.refreshData();
            return rootView;
        }
    }

    public static class OpenWifiFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_wifi_open, container, false);
            RecyclerView rvWifiOpen = rootView.findViewById(R.id.rvWifiOpen);
            rvWifiOpen.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            rvWifiOpen.setItemAnimator(null);


            AppCompatActivity activity = (AppCompatActivity) getActivity();
            openAdapter = new WifiListAdapter(activity);
            rvWifiOpen.setAdapter(openAdapter);

            openHandler = new Handler();
            // Same 2000 ms self-reposting loop as the protected list. It is stopped through
            // openHandler and openRefreshTask.
            openRefreshTask = () -> {
                openAdapter.refreshData();
                openHandler.postDelayed(openRefreshTask, 2000);
            };
            openHandler.postDelayed(openRefreshTask, 2000);
            openAdapter.refreshData();

            return rootView;
        }
    }


    /**
     * Page count comes from the tab count (2) and is also passed to the superclass.
     */
    public class WifiPagerAdapter extends FragmentPagerAdapter {

        public int pageCount;

        public WifiPagerAdapter(FragmentManager fm, int pages) {
            super(fm, pages);
            this.pageCount = pages;
        }

        // The protected tab is added first, so it is page 0.
        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new ProtectedWifiFragment() : new OpenWifiFragment();
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

}

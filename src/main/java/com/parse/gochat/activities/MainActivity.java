package com.parse.gochat.activities;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingStore;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.firebase.database.DatabaseReference;
import com.parse.gochat.R;
import com.parse.gochat.adapters.GymInfoAdapter;
import com.parse.gochat.chat.ChatViewPagerView;
import com.parse.gochat.listeners.MapGymTrackerListener;
import com.parse.gochat.listeners.MapListener;
import com.parse.gochat.listeners.MapPreviewListener;
import com.parse.gochat.listeners.RareMapListener;
import com.parse.gochat.listeners.SpawnsMapListener;
import com.parse.gochat.services.MonsterLocationService;
import com.parse.gochat.utils.Constants;
import com.parse.gochat.utils.PermissionChecker;
import com.parse.gochat.utils.Utils;
import com.parse.gochat.views.InfoViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * The main screen: the chat pager with its tab bar, the location permission box, the map preview,
 * and the spawns, stops, gyms and rare maps opened from the toolbar menu. The map listeners and
 * Utils read the views and map state from the static fields here.
 */
public class MainActivity extends BaseActivity {

    public static MainActivity thisActivity;

    public static TabLayout staticTabLayout;
    public static AppCompatSpinner monstersSpinner;
    public static List<String> finalList = new ArrayList<>();

    public static View monsterSpawns;
    public static View monsterStops;
    public static View rareMap;
    public static View gymInfoList;
    public static LinearLayout gymInfoContainer;
    public static View gymListContainer;
    public static View gymInfoLayout;
    public static TabLayout gymInfoTabLayout;
    public static SwitchCompat gymNotificationSwitch;
    public static TextView gymLayoutName;
    public static TextView gymLayoutTeam;
    public static TextView gymLayoutGuard;
    public static TextView gymLayoutPoints;
    public static TextView gymLayoutChanged;
    public static TextView gymLayoutUpdated;
    public static ImageView layoutGymImage;
    public static ArrayList<LinearLayout> defenderLayouts = new ArrayList<>();
    public static View ownedGymsMap;
    public static View ownedGymsLoading;
    public static View mapLoadingLayout;
    public static TextView mapLoadingText;
    public static View stopsLoadingLayout;

    /**
     * One text per search pass of the spawns map; the pass count is clamped to its last index.
     */
    public static String[] loadingText = {"Searching", "Searching further", "Still searching",
            "Almost done", "Last pass"};

    public static LocationManager locationManager;
    public static Location oldMapLocation;
    public static Location oldSpawnLocation;
    public static GeoLocation spawnLocation;
    public static DatabaseReference spawnRef;
    public static GeoQuery spawnGeoQuery;
    public static DatabaseReference gymsRef;
    public static GeoQuery gymsGeoQuery;
    public static DatabaseReference stopsRef;
    public static String showMarkerKey;

    public static ArrayList<String> rareAlertHistory = new ArrayList<>();
    public static ArrayList<GeoLocation> rareAlertLocation = new ArrayList<>();
    public static ArrayList<String[]> rareAlertObject = new ArrayList<>();
    public static boolean blockGymAlert = false;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.viewpager) ChatViewPagerView viewPager;
    @BindView(R.id.location_map_preview_box) View mapPreviewBox;
    @BindView(R.id.location_permission_box) View locationPermissionBox;

    private MapView previewMap;

    /**
     * Counts the seconds since the last heat-map post (Utils.heatTime) while this screen runs.
     */
    private final Handler heatClock = new Handler();
    private final Runnable heatTick = new Runnable() {
        @Override
        public void run() {
            Utils.heatTime++;
            heatClock.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    /**
     * Capitalises the first letter of each space-separated word: "mr mime" gives "Mr Mime".
     */
    public static String uppercaseWords(String text) {
        StringBuilder result = new StringBuilder();
        for (String word : text.split(" ")) {
            if (result.length() > 0) result.append(' ');
            if (!word.isEmpty()) result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first: Utils and the map listeners read thisActivity when they are loaded.
        thisActivity = this;
        super.onCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        staticTabLayout = tabLayout;
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOpenGroupMessagesListener(group -> startActivity(
                new Intent(this, GroupMessagesActivity.class).putExtra(Constants.EXTRA_GROUP_ID, group.groupId)));

        bindMapViews();
        Utils.getMapPurchases();

        previewMap = (MapView) findViewById(R.id.map_preview);
        previewMap.onCreate(savedInstanceState);
        if (isLocationGranted()) {
            onLocationGranted();
        }
        openRequestedMap(getIntent());
    }

    /**
     * The alert notifications come back to the running screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openRequestedMap(intent);
    }

    /**
     * Opens what a heat-map message or an alert notification asks for: the spawns map, the stops
     * map around a stop alert, the rare map, or the page of a gym alert's gym.
     */
    private void openRequestedMap(Intent intent) {
        String method = intent.getStringExtra("methodName");
        if ("heatMap".equals(method)) {
            showMap(monsterSpawns, R.id.map_fragment_spawns, new SpawnsMapListener());
        } else if ("stopsMap".equals(method)) {
            showMap(monsterStops, R.id.map_fragment_stops, new MapListener());
        } else if ("rareMap".equals(method) && !rareAlertLocation.isEmpty()) {
            showMap(rareMap, R.id.map_fragment_rare, new RareMapListener());
        } else if (intent.hasExtra("gymNotificationName")) {
            Utils.showSubView(gymInfoLayout);
            Utils.buildGymInfoPage(Integer.parseInt(intent.getStringExtra("markerKey")));
        }
    }

    private void bindMapViews() {
        monsterSpawns = findViewById(R.id.monster_spawns_container);
        monsterStops = findViewById(R.id.monster_stops_container);
        rareMap = findViewById(R.id.rare_map_container);
        gymListContainer = findViewById(R.id.gym_list_container);
        gymInfoList = findViewById(R.id.gym_info_list);
        gymInfoContainer = (LinearLayout) findViewById(R.id.gym_info_container);
        gymInfoLayout = findViewById(R.id.gym_info_layout);
        gymInfoTabLayout = (TabLayout) findViewById(R.id.gym_info_tabs);
        gymNotificationSwitch = (SwitchCompat) findViewById(R.id.gym_notification_switch);
        // The follow switch keeps the shown gym (its tag) in or out of the followed gyms.
        gymNotificationSwitch.setOnClickListener(v -> {
            Integer gymId = Integer.valueOf(v.getTag() + "");
            Utils.gymStatus.remove(gymId);
            if (gymNotificationSwitch.isChecked()) Utils.gymStatus.add(gymId);
        });
        gymLayoutName = (TextView) findViewById(R.id.gym_name);
        gymLayoutTeam = (TextView) findViewById(R.id.gym_team);
        gymLayoutGuard = (TextView) findViewById(R.id.gym_guard);
        gymLayoutPoints = (TextView) findViewById(R.id.gym_points);
        gymLayoutChanged = (TextView) findViewById(R.id.gym_changed);
        gymLayoutUpdated = (TextView) findViewById(R.id.gym_updated);
        layoutGymImage = (ImageView) findViewById(R.id.gym_image);
        ownedGymsMap = findViewById(R.id.owned_gyms_container);
        ownedGymsLoading = findViewById(R.id.owned_gyms_loading);
        mapLoadingLayout = findViewById(R.id.map_loading_layout);
        mapLoadingText = (TextView) findViewById(R.id.map_loading_text);
        stopsLoadingLayout = findViewById(R.id.stops_loading_layout);
        // Utils may have been loaded before this screen, by the sign-in screens.
        Utils.subViews.clear();
        Collections.addAll(Utils.subViews, gymInfoList, gymInfoContainer, gymListContainer, gymInfoLayout, monsterStops, monsterSpawns);

        // One list per gym info page: current defenders, then the leaderboard.
        defenderLayouts.clear();
        for (int page = 0; page < 2; page++) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            defenderLayouts.add(layout);
        }
        InfoViewPager gymInfoPager = (InfoViewPager) findViewById(R.id.gym_info_pager);
        gymInfoPager.setAdapter(new GymInfoAdapter(getSupportFragmentManager(), this));
        gymInfoTabLayout.setupWithViewPager(gymInfoPager);

        // The spinner lists the first-index entries, then the monsters that can be searched.
        finalList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.monsters_first_index)));
        for (String monster : Constants.rareList) {
            finalList.add(uppercaseWords(monster.replace("_", " ")));
        }
        monstersSpinner = (AppCompatSpinner) findViewById(R.id.monsters_spinner);
        monstersSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, finalList));
        // Shows the stored choice, so the first layout's selection event does not overwrite it.
        monstersSpinner.setSelection(Math.max(0, finalList.indexOf(uppercaseWords(prefs.getSpawns().replace("_", " ")))));
        monstersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String monster = finalList.get(position).toLowerCase().replace(" ", "_");
                if (monster.equals(prefs.getSpawns().toLowerCase())) return;
                prefs.setSpawns(monster);
                prefs.setMapCached(false);
                if (SpawnsMapListener.mMap != null) {
                    new SpawnsMapListener().checkForSpawns(null, SpawnsMapListener.baseIndex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private boolean isLocationGranted() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides the permission box, shows the map preview and starts the alert service.
     */
    private void onLocationGranted() {
        locationPermissionBox.setVisibility(View.GONE);
        mapPreviewBox.setVisibility(View.VISIBLE);
        // A new map has nothing drawn yet, so its first idle must load.
        oldSpawnLocation = null;
        previewMap.getMapAsync(new MapPreviewListener());
        startService(new Intent(this, MonsterLocationService.class));
    }

    @OnClick(R.id.ask_for_location_btn)
    protected void askForLocationPermission() {
        new PermissionChecker(this).requestLocationPermission(this,
                PermissionChecker.LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isLocationGranted()) {
            onLocationGranted();
        }
    }

    /**
     * Asks the store for the given product; the inventory is queried again once it is bought.
     */
    public void purchaseMap(String sku) {
        BillingStore.getInstance().purchase(thisActivity, sku, (product, bought) -> {
            if (bought) {
                Utils.getMapPurchases();
            } else {
                Toast.makeText(thisActivity, "Not purchased: " + product, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a map container over the chat and hands its new map to the listener.
     */
    private void showMap(View container, int fragmentContainerId, com.google.android.gms.maps.OnMapReadyCallback listener) {
        MapFragment mapFragment = MapFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(fragmentContainerId, mapFragment);
        transaction.commit();
        // A new map has nothing drawn yet, so its first idle must load.
        oldMapLocation = null;
        oldSpawnLocation = null;
        mapFragment.getMapAsync(listener);
        Utils.showSubView(container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.monster_spawns_container, 0, "Spawns");
        menu.add(Menu.NONE, R.id.monster_stops_container, 1, "Stops");
        menu.add(Menu.NONE, R.id.gym_list_container, 2, "Gyms");
        menu.add(Menu.NONE, R.id.rare_map_container, 3, "Rare");
        menu.add(Menu.NONE, R.id.action_settings, 4, "Settings");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.monster_spawns_container) {
            showMap(monsterSpawns, R.id.map_fragment_spawns, new SpawnsMapListener());
        } else if (id == R.id.monster_stops_container) {
            showMap(monsterStops, R.id.map_fragment_stops, new MapListener());
        } else if (id == R.id.gym_list_container) {
            showMap(gymListContainer, R.id.map_fragment_gyms, new MapGymTrackerListener());
        } else if (id == R.id.rare_map_container && !rareAlertLocation.isEmpty()) {
            // RareMapListener shows the alert service's last sighting, so it needs one.
            showMap(rareMap, R.id.map_fragment_rare, new RareMapListener());
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Back closes the topmost open map or gym page before it leaves the screen: showing one brings
     * it to the front, so it is the last visible child after the chat (child 0).
     */
    @Override
    public void onBackPressed() {
        ViewGroup root = (ViewGroup) gymInfoLayout.getParent();
        for (int i = root.getChildCount() - 1; i > 0; i--) {
            View view = root.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                Utils.closeSubView(view);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        previewMap.onResume();
        heatClock.postDelayed(heatTick, 1000);
    }

    @Override
    protected void onPause() {
        previewMap.onPause();
        heatClock.removeCallbacks(heatTick);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        previewMap.onDestroy();
        super.onDestroy();
    }
}

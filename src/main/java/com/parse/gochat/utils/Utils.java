/*
 * Static helpers for the main screen: they switch sub views over the tab layout, load gym records
 * from the Firebase Realtime Database into the gym info page, build the owned-gym map, and format
 * times, distances, clipboard text and group ids. A gym page starts at buildGymInfoPage, which
 * reads /map/gym2 through getGymData; getGymStatus then reads /map/gymdata, fills MainActivity's
 * static views and starts getPlayerDetails and getGymLeaderboard. Those two, and
 * generateOwnedMarkers, walk numbered or listed database entries one request at a time, each
 * callback starting the next. They share the static lists, layouts and progress bars held in this
 * class. Record values are strings whose fields are separated by "%%%".
 */
package com.parse.gochat.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.parse.gochat.MessengerApp;
import com.parse.gochat.R;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.adapters.viewHolders.HeatMessageTextViewHolder;
import com.parse.gochat.listeners.OwnedMapListener;
import com.parse.gochat.models.FireMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Years;

/**
 * Extending MainActivity lets these static methods use its inherited static fields, such as
 * staticTabLayout, thisActivity and ownedGymsLoading, without the class name.
 */
public class Utils extends MainActivity {

	/**
	 * Captures the view references held in these MainActivity fields when Utils is initialized;
	 * reassigning those fields later does not change this list, which resetMainView scans.
	 */
	public static ArrayList<View> subViews = new ArrayList<View>() {
		{
			add(MainActivity.gymInfoList);
			add(MainActivity.gymInfoContainer);
			add(MainActivity.gymListContainer);
			add(MainActivity.gymInfoLayout);
			add(MainActivity.monsterStops);
			add(MainActivity.monsterSpawns);
		}
	};

	/*****************
	 * Methods for gym lists
	 */
	public static boolean resetMainView() {
		// Returns true as soon as any listed sub view is shown, leaving the tab layout hidden;
		// only when none is shown is the tab layout made visible again and false returned.
		boolean subViewShown = false;
		for(int i = 0; i < subViews.size(); i++){
			if (subViews.get(i).isShown()) {
				subViewShown = true;
				return subViewShown;
			}
		}

		staticTabLayout.setVisibility(View.VISIBLE);

		return subViewShown;
	}

	public static void showSubView(View viewToShow) {

		// Hiding the tab layout here pairs with resetMainView, which restores it once no listed
		// sub view is shown.
		staticTabLayout.setVisibility(View.GONE);
		viewToShow.setVisibility(View.VISIBLE);
		// bringToFront raises the view above its siblings in the same parent so it draws over the
		// main content.
		viewToShow.bringToFront();
	}

	public static void closeSubView(View viewToClose){
		viewToClose.setVisibility(View.GONE);
		// The tabs come back only if no other listed sub view is still visible, so closing one of
		// two open sub views keeps the tabs hidden.
		Utils.resetMainView();
	}
	/***************
	 * end methods.
	 */


	/**
	 * Loads the data of the given gym into the gym info page.
	 *
	 * @param gymID
     */
	public static void buildGymInfoPage(Integer gymID) {

		Log.v("RIFTERGYMINFO", gymID + "");
		// Starts the chain getGymData, getGymStatus, then getPlayerDetails and getGymLeaderboard,
		// which fills the gym info page asynchronously; this method returns before any data
		// arrives.
		getGymData(gymID);
	}

	/**
	 * Adds the map fragment for the owned gyms and shows its container.
	 */
	public static void buildOwnedGymsMap() {

		// The loading indicator stays up until generateOwnedMarkers reaches the last owned gym
		// key.
		ownedGymsLoading.setVisibility(View.VISIBLE);
		// A fresh fragment replaces whatever map was in the container, so each call starts with an
		// empty map.
		MapFragment ownedGymsFragment = MapFragment.newInstance();
        FragmentTransaction fragmentTransaction =
				thisActivity.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.map_fragment_owned_gyms, ownedGymsFragment);
        fragmentTransaction.commit();
        // OwnedMapListener receives the map once it is ready; generateOwnedMarkers later draws on
        // OwnedMapListener.ownedMap.
        ownedGymsFragment.getMapAsync(new OwnedMapListener());

		ownedGymsMap.setVisibility(View.VISIBLE);
		ownedGymsMap.bringToFront();
	}

	/**
	 * Save text string to clipboard
	 */
	public static void copy(String text) {
		final Context context = MessengerApp.getAppContext();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The app name is used as the clip's user-visible label.
		ClipData clip = ClipData.newPlainText(context.getString(R.string.app_name), text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Returns the text on the clipboard, or an empty string if there is none.
	 */
	public static String paste() {
		final Context context = MessengerApp.getAppContext();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		// With no primary clip the result is an empty string rather than null.
		if (clip == null) {
			return "";
		}
		// Only the first item is read; coerceToText turns non-text items such as URIs or intents
		// into text.
		return clip.getItemAt(0).coerceToText(context).toString();
	}

	private static String TAG="Utils";
	/**
	 * One generator shared by every call to generateRandomString.
	 */
	private static Random random = new Random();

	/**
	 * Compiles a string of two randomly chosen words from the bundled word list
	 * so it is random and easy to remember and type.
	 */
	public static String generateRandomString() {
		// Both indices fall in 0 to 4316 and may be equal, in which case the same word appears
		// twice.
		int firstWordIndex =  random.nextInt(4317);
		int secondWordIndex =  random.nextInt(4317);
		// These defaults remain if the word list cannot be opened or read.
		String firstWord = "Pkmn";
		String secondWord = "Go";
		try {
			AssetManager manager = MessengerApp.getAppContext().getAssets();
			InputStream istr = manager.open("wordlist.txt");
			InputStreamReader reader = new InputStreamReader(istr);
			BufferedReader in = new BufferedReader(reader);
			String str;
			int currIndex = 0;
			while (currIndex <= firstWordIndex || currIndex <= secondWordIndex) {
				str = in.readLine();
				if (currIndex == firstWordIndex) firstWord = str;
				if (currIndex == secondWordIndex) secondWord = str;
				currIndex++;
			}
			in.close();
			istr.close();
		} catch (IOException e) {
			Log.e(TAG,"Error generating String",e);
		}
		// The words are joined with no separator.
		String output = firstWord + secondWord;
		Log.d(TAG,"Created random string "+output);
		return output;
	}

	/**
	 * A function that uses the Joda-Time API to return a readible representation of the time
	 * between now and a time in the past.
	 */
	public static String getDateString(Context mContext, long dateInMillis){
		DateTime now = new DateTime(System.currentTimeMillis(), DateTimeZone.UTC);

		Date past = new Date(dateInMillis);
		Date present = new Date(now.getMillis());

		// Each count is the number of whole units between the two instants in the default time
		// zone, so 90 seconds gives seconds 90, minutes 1 and hours 0.
		int years = Years.yearsBetween(new DateTime(past), new DateTime(present)).getYears();
		int months = Months.monthsBetween(new DateTime(past), new DateTime(present)).getMonths();
		int days = Days.daysBetween(new DateTime(past), new DateTime(present)).getDays();
		int hours = Hours.hoursBetween(new DateTime(past), new DateTime(present)).getHours();
		int minutes = Minutes.minutesBetween(new DateTime(past), new DateTime(present)).getMinutes();
		int seconds = Seconds.secondsBetween(new DateTime(past), new DateTime(present)).getSeconds();

		// Branches go from the smallest unit up and return the first that fits: 90 seconds ends in
		// the minutes branch as 1 minute, 30 hours in the days branch as 1 day.
		if (seconds < 5) {
			return mContext.getString(R.string.now);
		} else if (seconds < 60){
			return mContext.getString(R.string.less_than_one_minute_ago);
		} else if (minutes < 60){
			// The count both picks the plural form and fills the format argument.
			return mContext.getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
		} else if (hours < 24){
			return mContext.getResources().getQuantityString(R.plurals.hours, hours, hours);
		} else if (days < 30 || months < 1){
			return mContext.getResources().getQuantityString(R.plurals.days, days, days);
		} else if (months < 12){
			return mContext.getResources().getQuantityString(R.plurals.months, months, months);
		} else {
			return mContext.getResources().getQuantityString(R.plurals.years, years, years);
		}
	}

	public static String getDistanceString(Context mContext, double latitude1, double longitude1, double latitude2, double longitude2) {
		float[] results = new float[1];
		// distanceBetween writes the distance in metres into results[0].
		Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
		String distanceString;
		// Metres are truncated to an int; anything under 1000 m uses the fixed text, and 2750 m
		// gives 2 in the kilometre string.
		if((int)results[0] < 1000){
			distanceString = mContext.getResources().getString(R.string.distance_below_one_km);
		} else{
			distanceString = mContext.getResources().getString(R.string.distance_in_km, (int)results[0] / 1000);
		}
		return distanceString;
	}

	public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; matching is by fully qualified class
		// name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				Log.i("Service already", "running");
				return true;
			}
		}
		Log.i("Service not", "running");
		return false;
	}


	/*****************************************************
	 *
	 * Methods for displaying the gym info window.
	 */

	public static class GetGymValues {
		/**
		 * Field names match the child keys of a /map/gym2 record, so getGymData can map the
		 * snapshot with getValue(GetGymValues.class).
		 */
		public int id;
		public Double latitude;
		public Double longitude;
		public String team;
		public String title;
		public String image;

		/**
		 * Firebase's class mapping needs this public no-argument constructor.
		 */
		public GetGymValues() {}
	}

	public static String getMapsUrlWithOutMarker(double latitude, double longitude) {
		// The coordinates are concatenated with Java's default double formatting, so 51.5 appears
		// as "51.5"; zoom 16, 500x250 terrain, no marker.
		return "https://maps.googleapis.com/maps/api/staticmap?center="
				+latitude+","+longitude+"&zoom=16&size=500x250&maptype=terrain&key=YOUR_API_KEY";
	}

	public static String getMapsUrl(double latitude, double longitude) {
		// Same view as getMapsUrlWithOutMarker plus one marker at the centre point.
		return "https://maps.googleapis.com/maps/api/staticmap?center="
				+latitude+","+longitude+"&zoom=16&size=500x250&maptype=terrain&markers="
				+latitude+","+longitude+"&key=YOUR_API_KEY";
	}

	public static String getHeatUrl(double latitude, double longitude) {
		// Zooms out to 14 and uses maptype=map instead of terrain, with no marker.
		return "https://maps.googleapis.com/maps/api/staticmap?center="
				+latitude+","+longitude+"&zoom=14&size=500x250&maptype=map&key=YOUR_API_KEY";
	}

	/**
	 * Fills {@link #inventory} with the purchases the billing store reports as owned.
	 */
	public static void getMapPurchases (){
		// Replaces the whole inventory with the query result, so earlier entries are dropped.
		inventory = new Inventory(com.android.vending.billing.BillingStore.getInstance().queryPurchases());
	}

	public static void getOwnedGyms(final String userName){

		// The map fragment is created first so the map is loading before the owned gym keys
		// arrive.
		Utils.buildOwnedGymsMap();
		// Each child key under the player's node is a gym id, looked up later under /map/gym2.
		final DatabaseReference gymListRef = FirebaseDatabase.getInstance().getReference("/map/gymowner/" + userName);
		gymListRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				ArrayList<String> ownedGymKeys = new ArrayList<String>();
				for (DataSnapshot child : snapshot.getChildren()) {

					ownedGymKeys.add(child.getKey());
				}

				// The key list is walked from index 0, with userName as every marker's title.
				Utils.generateOwnedMarkers(0,ownedGymKeys, userName);

				// Removing the listener after the first delivery makes this a one-time read.
				gymListRef.removeEventListener(this);
			}

			@Override
			public void onCancelled(DatabaseError error) {}
		});

	}

	/**
	 * Parallel lists: the marker at position i belongs to the gym key at position i, which becomes
	 * that marker's tag.
	 */
	static ArrayList<MarkerOptions> ownedMarkers = new ArrayList<MarkerOptions>();
	static ArrayList<Object> ownedMarkerKeys = new ArrayList<Object>();

	/**
	 * Generates markers for a map of ownedGymMap.
	 * This function works iteratively to generate the markers, before setting the map.
	 *
	 * @param index
	 * @param ownedGymKeys
     */
	public static void generateOwnedMarkers(final Integer index, final ArrayList ownedGymKeys, final String userName) {

		// Index 0 begins a new pass, so markers from an earlier map are dropped.
		if(index == 0){
			ownedMarkers.clear();
			ownedMarkerKeys.clear();
		}

		// An empty key list sends no request, so no markers are drawn and the camera is not moved.
		if(ownedGymKeys.size() != 0){

			String mapKey = "/map/gym2/" + ownedGymKeys.get(index);
			DatabaseReference gymRef = FirebaseDatabase.getInstance().getReference(mapKey);
			// The next key is requested only inside this callback, so gym records load one after
			// another in key order and only the last callback draws the map.
			gymRef.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot snapshot) {

					// Records missing a latitude or longitude add no marker but still advance the
					// walk.
					if(snapshot != null && snapshot.child("latitude").getValue() != null && snapshot.child("longitude").getValue() != null) {

						Double latitude = Double.parseDouble(snapshot.child("latitude").getValue().toString());
						Double longitude = Double.parseDouble(snapshot.child("longitude").getValue().toString());
						String fullTitle = snapshot.child("title").getValue().toString();

						// The player name is the marker title and the gym title its snippet.
						MarkerOptions markerOptions = new MarkerOptions().position(
								new LatLng(latitude, longitude)).title(userName).snippet(fullTitle);
						ownedMarkers.add(markerOptions);
						ownedMarkerKeys.add(ownedGymKeys.get(index));

						// For 3 keys, indices 0 and 1 recurse and index 2 draws all collected
						// markers.
						if (index < ownedGymKeys.size() - 1) {

							Utils.generateOwnedMarkers(index + 1, ownedGymKeys, userName);
						} else {

							LatLngBounds.Builder builder = new LatLngBounds.Builder();

							// Each marker is tagged with its gym key, and its position widens the
							// bounds.
							for(int i = 0; i < ownedMarkers.size(); i ++){
								OwnedMapListener.ownedMap.addMarker(ownedMarkers.get(i)).setTag(ownedMarkerKeys.get(i));
								builder.include(ownedMarkers.get(i).getPosition());
							}

                            MainActivity.ownedGymsLoading.setVisibility(View.GONE);

							// A marker was added just above, so the bounds always have at least
							// one point here.
							LatLngBounds bounds = builder.build();
							int width = MainActivity.thisActivity.getResources().getDisplayMetrics().widthPixels;
							int height = MainActivity.thisActivity.getResources().getDisplayMetrics().heightPixels;
							int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen

							// Fits the bounds to the full screen size; padding is 10% of width, so
							// a 1080-pixel-wide screen gives 108 pixels.
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
							OwnedMapListener.ownedMap.animateCamera(cu);
						}

					} else {

						// Same ending as the located branch, except that this record adds no
						// marker.
						if (index < ownedGymKeys.size() - 1) {

							Utils.generateOwnedMarkers(index + 1, ownedGymKeys, userName);
						} else {

							LatLngBounds.Builder builder = new LatLngBounds.Builder();

							for(int i = 0; i < ownedMarkers.size(); i ++){
								OwnedMapListener.ownedMap.addMarker(ownedMarkers.get(i)).setTag(ownedMarkerKeys.get(i));
								builder.include(ownedMarkers.get(i).getPosition());
							}

                            MainActivity.ownedGymsLoading.setVisibility(View.GONE);
							// Bounds need at least one point, so a player with no located gym keeps the camera.
							if (ownedMarkers.isEmpty()) return;

							LatLngBounds bounds = builder.build();
							int width = MainActivity.thisActivity.getResources().getDisplayMetrics().widthPixels;
							int height = MainActivity.thisActivity.getResources().getDisplayMetrics().heightPixels;
							int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen

							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

							OwnedMapListener.ownedMap.animateCamera(cu);
						}
					}
				}
				@Override
				public void onCancelled(DatabaseError databaseError) { }
			});
		}
	}

	/**
	 * Walks defender entries /map/gympokemon/<gymId>___0, ___1 and so on one request at a time,
	 * adding a row for each into the first defender layout, and stops at the first index with no
	 * value.
	 */
	public static void getPlayerDetails(final Integer gymId, final int index){

		// Index 0 clears the layout, points infoAddView at it, shows infoLoadingBar and resets
		// timeIndex for the new gym.
		if(index == 0){
			MainActivity.defenderLayouts.get(0).removeAllViewsInLayout();
			Utils.infoAddView = MainActivity.defenderLayouts.get(0);
			Utils.infoLoadingBar.setPadding(0, 40, 0, 0);
			Utils.infoAddView.addView(Utils.infoLoadingBar);

			Utils.timeIndex[0] = 0;
		}

		final DatabaseReference gymPokemonRef = FirebaseDatabase.getInstance().getReference("/map/gympokemon/" + gymId + "___"+index);
		gymPokemonRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {

				// Removed on first delivery, so each index is read once.
				gymPokemonRef.removeEventListener(this);

				if(snapshot.getValue() != null) {

					ArrayList<String> playerDetails = new ArrayList<String>();
					// Field 1 is compared with timeIndex, field 2 is the player name, field 3 a
					// one-based index into fullMonsterList and field 4 the value shown after "cp:
					// ".
					String[] temp = snapshot.getValue().toString().split("%%%");
					for (String value : temp) {

						playerDetails.add(value);

					}

					// Entry 0 sets the reference value; later entries are drawn only when their
					// field 1 matches it, so with values 7, 7, 9 the third entry is skipped but
					// the walk goes on.
					if(index == 0){
						Utils.timeIndex[0] = Integer.parseInt(playerDetails.get(1));
					}

					if (Utils.timeIndex[0] == Integer.parseInt(playerDetails.get(1))) {

						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						RelativeLayout mainContainer = new RelativeLayout(MainActivity.thisActivity);
						RelativeLayout userContainer = new RelativeLayout(MainActivity.thisActivity);
						RelativeLayout userInfoContainer = new RelativeLayout(MainActivity.thisActivity);

						userContainer.setLayoutParams(layoutParams);
						userContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

						TextView name = new TextView(MainActivity.thisActivity);
						TextView info = new TextView(MainActivity.thisActivity);
						TextView barSpacer = new TextView(MainActivity.thisActivity);

						name.setText(playerDetails.get(2));
						name.setPadding(0, 0, 0, 5);
						name.setTextColor(MainActivity.thisActivity.getResources().getColor(R.color.background));
						name.setTag("off");
						// Field 3 is one-based: a value of 1 shows fullMonsterList[0].
						info.setText(Utils.fullMonsterList[Integer.parseInt(playerDetails.get(3))-1] + "\ncp: " +playerDetails.get(4));
						info.setPadding(0, 60, 0, 5);
						barSpacer.setPadding(20, 220, 0, 0);

						userContainer.addView(name);
						userContainer.addView(info);
						userContainer.setTag(playerDetails.get(2));

						userInfoContainer.addView(barSpacer);
						// The hidden container holds only a spacer and sits under the visible row.
						userInfoContainer.setVisibility(View.GONE);

						mainContainer.addView(userInfoContainer);
						mainContainer.addView(userContainer);

						infoAddView.addView(mainContainer);

						// The loading bar is taken down once a row has been added.
						if(Utils.infoLoadingBar.isShown()){
							Utils.infoAddView.removeView(Utils.infoLoadingBar);
						}

						// The row's tag is the player name, so tapping it opens the owned-gym map
						// for that player.
						userContainer.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Utils.getOwnedGyms(v.getTag().toString());

							}
						});
					}
					// The next index is requested whether or not this entry was drawn.
					Utils.getPlayerDetails(gymId, index + 1);


				} else {

					// After the last entry the info container and defender layout are shown.
					MainActivity.gymInfoContainer.setVisibility(View.VISIBLE);
					Utils.infoAddView.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onCancelled(DatabaseError error) { }

		});
	}

	/**
	 * Holds the field-1 value of entry 0 for the gym now shown; getPlayerDetails resets it to 0 at
	 * index 0.
	 */
	static final int[] timeIndex = {0};

	/**
	 * Loaded from the application context when Utils is first initialized, which the sign-in
	 * screens do before MainActivity runs. The same holds for the progress bars created further
	 * down.
	 */
	public static String[] fullMonsterList = MessengerApp.getAppContext().getResources().getStringArray(R.array.full_monster_list);

	/**
	 * 0 gives the generic chat label, 1 and 2 named teams, and every other value, negatives
	 * included, Yellow Team.
	 */
	public static String getTeamString(int teamNum){
		String team = "";
		if(teamNum == 0){
			team = "TEAM CHAT";
		} else if(teamNum == 1){
			team = "Red Team";
		} else if(teamNum == 2){
			team = "Blue Team";
		} else {
			team = "Yellow Team";
		}

		return team;
	}

	public static ProgressBar gymListProgress  = new ProgressBar(MessengerApp.getAppContext());
	public static boolean checkedGyms = false;
	static int leaderTime = 0;
	/**
	 * leaderLoadingBar and infoLoadingBar are single views reused on each gym page, added to and
	 * removed from the defender layouts.
	 */
	static ProgressBar leaderLoadingBar  = new ProgressBar(MessengerApp.getAppContext());
	static ProgressBar infoLoadingBar  = new ProgressBar(MessengerApp.getAppContext());

	/**
	 * Walks /map/gymleader/<gymId>___0, ___1 and so on one request at a time into the second
	 * defender layout, listing entries in index order and stopping at the first missing index.
	 */
	public static void getGymLeaderboard(final int gymId, final int index){

		// leaderContainer and leaderAddView both refer to the second defender layout.
		final LinearLayout leaderContainer = MainActivity.defenderLayouts.get(1);
		// A header container is built on every call but added only at index 0.
		RelativeLayout userInfoContainer = new RelativeLayout(MainActivity.thisActivity);


		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		userInfoContainer.setLayoutParams(layoutParams);
		userInfoContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
		leaderAddView = MainActivity.defenderLayouts.get(1);


		// At index 0 the loading bar shows until the first response arrives.
		if(index == 0){
			Utils.leaderLoadingBar.setPadding(0, 40, 0, 0);
			Utils.leaderAddView.addView(Utils.leaderLoadingBar);
		}


		String contentRef = "/map/gymleader/" + gymId + "___" + index;
		FirebaseDatabase.getInstance().getReference(contentRef).addListenerForSingleValueEvent(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot snapshot ) {

				if(index ==  0){
					// Clearing the layout also removes the loading bar and any old rows before the
					// header goes in.
					Utils.leaderAddView.removeAllViewsInLayout();
					TextView headerText = new TextView(MainActivity.thisActivity);
					headerText.setText("Ranked by CP and time spent in gym.");
					headerText.setTypeface(null, Typeface.BOLD);
					headerText.setPadding(0, 0, 0, 20);
					userInfoContainer.addView(headerText);
					Utils.leaderAddView.addView(userInfoContainer);

				}

				if(snapshot.getValue() != null) {

					ArrayList<String> playerDetails = new ArrayList<String>();
					String[] temp = snapshot.getValue().toString().split("%%%");
					for (String value : temp) {

						playerDetails.add(value);

					}
					TextView text = new TextView(MainActivity.thisActivity);
					// Index 0 with field 2 "A" and field 7 "900" shows "#1 A Score: 900".
					text.setText("#" + (index + 1) +" " + playerDetails.get(2) +
							" Score: " + playerDetails.get(7));
					text.setPadding(0, 0, 0, 20);
					leaderContainer.addView(text);

					// Recursion happens only when a value exists, so a missing index ends the
					// list.
					getGymLeaderboard(gymId, index + 1);

				}

			}

			@Override
			public void onCancelled(DatabaseError databaseError) { }

		});

	}

	/**
	 * Level thresholds from level 1 upward; getGymLevel builds its own list of the same values.
	 */
	ArrayList<Integer> gymPrestige = new ArrayList<Integer>() {
		{
			add(0);
			add(2000);
			add(4000);
			add(8000);
			add(12000);
			add(16000);
			add(20000);
			add(30000);
			add(40000);
			add(50000);
		}
	};

	/**
	 * Returns the gym level for the given prestige, or 0 if it is below every threshold.
	 */
	public static int getGymLevel(int points) {
		ArrayList<Integer> prestigeLevels = new ArrayList<Integer>() {
			{
				add(0);
				add(2000);
				add(4000);
				add(8000);
				add(12000);
				add(16000);
				add(20000);
				add(30000);
				add(40000);
				add(50000);
			}
		};

		// Scanning from the top returns the highest threshold reached: 8500 stops at 8000, index
		// 3, level 4; 50000 or more gives level 10.
		for (int i = prestigeLevels.size() - 1; i >= 0; i--) {
			if (points >= prestigeLevels.get(i)) {
				int level = i + 1;
				Log.v("RIFTERPOINTS", level + " " + points + " " + prestigeLevels.get(i));
				return level;
			}
		}

		// Only negative points reach this line, since the lowest threshold is 0.
		return 0;
	}

	/**
	 * Gym ids checked by getGymStatus; when the shown gym's id is in this list the notification
	 * switch is turned on.
	 */
	public static ArrayList<Integer> gymStatus = new ArrayList<Integer>();

	public static ArrayList<GetGymValues> gymValues = new ArrayList<GetGymValues>();

	public static ArrayList<Integer[]> gymOwner = new ArrayList<Integer[]>();

	public static ArrayList<Integer> gymNotificationIndex = new ArrayList<Integer>();

	public static ArrayList<DatabaseReference> gymListenerRef = new ArrayList<DatabaseReference>();

	public static ArrayList<ValueEventListener> gymListenerListener = new ArrayList<ValueEventListener>();


	public static void getGymData(final Integer gymId){

		// The switch starts off for each gym; getGymStatus turns it back on if the gym is in
		// gymStatus.
		MainActivity.gymNotificationSwitch.setChecked(false);
		final String gymUrl= "/map/gym2/" + gymId;
		final DatabaseReference gymIdRef = FirebaseDatabase.getInstance().getReference(gymUrl);
		gymIdRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {

				// Removing the listener on first delivery makes this a one-time read.
				gymIdRef.removeEventListener(this);

				// The mapped record supplies the title and image that getGymStatus shows.
				GetGymValues gym = snapshot.getValue(GetGymValues.class);

				getGymStatus(gymId, gym);

			}

			@Override
			public void onCancelled(DatabaseError error) {
				System.out.println("The read failed: " + error.getCode());
			}
		});
	}

	public static String[] notificationString;
	public static LatLng previewCenter;
	public static int viewLevel = 0;

	//Variables for local heat maps
	public static ArrayList<HeatMessageTextViewHolder> heatMessageList = new ArrayList<HeatMessageTextViewHolder>();
	public static int heatMessageInt = 0;
	public static ArrayList<LatLng> autoList = new ArrayList<LatLng>();
	public static ArrayList<LatLng> heatList = new ArrayList<LatLng>();
	public static ArrayList<ArrayList> heatArray = new ArrayList<ArrayList>();
	public static ArrayList<Integer> heatIndex = new ArrayList<Integer>();
	public static Integer heatActivate = 0;
	public static Integer maxHeat = 5;
	public static Integer currentHeat = 0;


	public static ArrayList<FireMessage> heatMessageArray = new ArrayList<FireMessage>();

	public static boolean postFirstMap = false;
	public static boolean newFeature = false;
	public static Location idleLocation = null;

	public static ArrayList<FireMessage> boundMessage = new ArrayList<FireMessage>();
	public static ArrayList<MapView> mapCache = new ArrayList<MapView>();




	public static String getTimeDifference(long postTime) {

		Long currentTime = System.currentTimeMillis();
		// The difference is cut to whole seconds, then split into hours and remaining minutes;
		// 9,000,000 ms gives 9000 s, 2 hours and 30 minutes, so "02:30".
		Long timeDifference = (currentTime - postTime);
		timeDifference = timeDifference / 1000;
		Long hours, minutes;

		hours = timeDifference / (3600);
		minutes = (timeDifference - (3600 * hours)) / 60;

		String h = hours.toString();
		String m = minutes.toString();



		// Only values below 10 get a leading zero; 125 hours prints as "125".
		if (hours < 10) {
			h = "0" + hours;
		}

		if (minutes < 10) {
			m = "0" + minutes;

		}

		return h + ":" + m;

	}

	public static int heatTime = 0;

	/**
	 * Reads /map/gymdata/<gymId> once and fills the gym info layout from it and from the record
	 * getGymData loaded; owned gyms then start the defender and leaderboard walks.
	 */
	public static void getGymStatus(final Integer gymId, final GetGymValues gym) {

		final String gymUrl= "/map/gymdata/" + gymId;


		Log.v("RIFTERLOG",gymUrl);

		final DatabaseReference gymDataRef = FirebaseDatabase.getInstance().getReference(gymUrl);
		gymDataRef.addValueEventListener(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot snapshot) {

				gymDataRef.removeEventListener(this);

				// Both arrays are indexed by team id 0 to 3.
				String[] teams = {"None", "Mystic", "Valor", "Instinct"};
				String[] colors = {"#111111", "#0677EE", "#F3150A", "#FBD208"};

				String gymRecord = null;
				// With no record the team id stays "0" and the unowned branch runs.
				String teamIdText = "0";

				if(snapshot.getValue() != null) {

					gymRecord = snapshot.getValue().toString();
					// The team id is the text before the first "%": for "2%%%..." it is "2".
					teamIdText = gymRecord.substring(0, gymRecord.indexOf("%"));

				}

				ImageView gymImage = null;

				RelativeLayout imageContainer = (RelativeLayout) MainActivity.gymInfoLayout.findViewById(R.id.imageContainer);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
				);


				// A new ImageView is added to imageContainer each time this runs.
				gymImage = new ImageView(MainActivity.thisActivity);
				gymImage.setLayoutParams(params);

				imageContainer.addView(gymImage);

				if (Integer.parseInt(teamIdText) != 0) {

					ArrayList<String> gymData = new ArrayList<String>();
					// Fields: 0 team id, 1 last scan time and 2 last change time in seconds, 3 the
					// one-based guard index into fullMonsterList, 4 the prestige.
					String[] temp = gymRecord.split("%%%");
					for (String value : temp) {

						gymData.add(value);

					}

					int teamId = Integer.parseInt(gymData.get(0));
					int points = Integer.parseInt(gymData.get(4));
					String guardNumber = gymData.get(3);

					// Seconds are scaled to milliseconds for getTimeDifference.
					Long changed = 1000 * Long.parseLong(gymData.get(2));
					Long updated = 1000 * Long.parseLong(gymData.get(1));


					// A gray placeholder shows until AsyncGymImage loads gym.image.
					gymImage.setImageResource(R.color.background_gray);

					new AsyncGymImage(imageContainer).execute(gym.image, gymImage);

					// The gym id in the switch tag is read back at the end of this callback.
					MainActivity.gymNotificationSwitch.setTag(gymId);
					MainActivity.gymLayoutName.setText(gym.title);
					MainActivity.gymLayoutTeam.setText("Team: " + teams[teamId]);
					MainActivity.gymLayoutTeam.setTextColor(Color.parseColor(colors[teamId]));
					MainActivity.gymLayoutGuard.setText("" + Utils.fullMonsterList[Integer.parseInt(guardNumber)-1]);

					MainActivity.gymLayoutPoints.setText("Prestige: " + points + ", level: " + getGymLevel(points));

					MainActivity.gymLayoutChanged.setText("Held for " + getTimeDifference(changed) + " hours");

					MainActivity.gymLayoutUpdated.setText("Last scanned " + getTimeDifference(updated) + " hours ago");

					// Both walks start at index 0, which resets their layouts.
					Utils.getPlayerDetails(gymId, 0);
					Utils.getGymLeaderboard(gymId, 0);

					MainActivity.gymInfoTabLayout.setVisibility(View.VISIBLE);
					MainActivity.gymInfoContainer.setVisibility(View.VISIBLE);


				} else {

					gymImage.setImageResource(R.color.background_gray);

					new AsyncGymImage(imageContainer).execute(gym.image, gymImage);

					MainActivity.gymNotificationSwitch.setTag(gymId);
					MainActivity.gymLayoutName.setText(gym.title);
					MainActivity.gymLayoutTeam.setText("Team: None");

					MainActivity.gymLayoutTeam.setTextColor(Color.parseColor(colors[0]));
					MainActivity.gymLayoutGuard.setText("Guarded by: N/A");

					MainActivity.gymLayoutPoints.setText("Presitge: N/A");

					MainActivity.gymLayoutChanged.setText("Held for: N/A");

					MainActivity.gymLayoutUpdated.setText("Last scanned: N/A");

					// Only unowned gyms store their id and title here.
					notificationString = new String[]{String.valueOf(gymId), gym.title};

					MainActivity.gymInfoTabLayout.setVisibility(View.GONE);


					MainActivity.gymInfoContainer.setVisibility(View.GONE);

				}

				// The tag was set to gymId in both branches, so this checks whether the current
				// gym is in gymStatus.
				if(Utils.gymStatus.indexOf(Integer.parseInt(MainActivity.gymNotificationSwitch.getTag() + "")) > -1){

					MainActivity.gymNotificationSwitch.setChecked(true);
				}



			}

			@Override
			public void onCancelled(DatabaseError error) {
				System.out.println("The read failed: " + error.getCode());
			}
		});
	}

	/**
	 * Shows a small spinner in scroll, reads every gym under /map/gymowner/<leaderName> once, and
	 * writes fields 3, 6, 8 and 9 of each record on separate lines, with a blank line between
	 * records, into textView.
	 */
	public static void getLeaderData(String leaderName, TextView textView, RelativeLayout scroll){

		ProgressBar pb = new ProgressBar(thisActivity, null, android.R.attr.progressBarStyleSmall);
		pb.setTag("progress");
		scroll.addView(pb);
		// The one-element array lets the listener append to a captured local, since captured
		// locals cannot be reassigned.
		String[] text = {""};
		final DatabaseReference gymOwnerRef = FirebaseDatabase.getInstance().getReference("/map/gymowner/" + leaderName);
		gymOwnerRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {

				for (DataSnapshot s : snapshot.getChildren()) {
					int i = 0;
					String[] temp = s.getValue().toString().split("%%%");
					for (String value : temp) {
						if(i == 3 || i == 6 || i == 8 || i == 9){
							text[0] = text[0] + value + "\n";
						}
						i ++;

					}
					text[0] = text[0] + "\n";
				}

				gymOwnerRef.removeEventListener(this);
				// The spinner is found again by its "progress" tag.
				scroll.removeView(scroll.findViewWithTag("progress"));
				textView.setText(text[0]);

			}

			@Override
			public void onCancelled(DatabaseError databaseError) { }

		});
	}

	public static String sanitizeGroupId(String groupId) {
		// Lowercasing with Locale.ENGLISH keeps the result the same whatever the device locale.
		groupId = groupId.trim().toLowerCase(Locale.ENGLISH);
		// Removes control characters, whitespace and '.', '$', '[', ']' and '#', the last five
		// being characters Realtime Database keys cannot contain; "  My.Group #1 " becomes
		// "mygroup1".
		groupId = groupId.replaceAll("[\\x00-\\x1F\\x7F\\.\\$\\[\\]\\s#]+", "");
		// A 40-character id keeps only its first 32 characters.
		if (groupId.length() > 32) groupId = groupId.substring(0, 32);
		// An id left empty, such as "..." or all spaces, is replaced by two random words.
		if (groupId.length() <= 0) groupId = Utils.generateRandomString();
		return groupId;
	}

	public static void setTimeout(Runnable runnable, int delay) {
		// Runs the runnable on the main thread after delay milliseconds, whichever thread calls
		// this.
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
	}

	/**
	 * Set by getPlayerDetails at index 0 to the first defender layout.
	 */
	static LinearLayout infoAddView;

	/**
	 * Set by getGymLeaderboard on every call to the second defender layout.
	 */
	static LinearLayout leaderAddView;

	/**
	 * Shows the dialog, as a system alert window when chat heads are enabled and permitted.
	 */
	public static void showHandlingOverlay(Dialog dialog) {
		PermissionChecker permissionChecker = new PermissionChecker(dialog.getContext());

		// The dialog becomes a system alert window only when the chat-head preference is on and
		// overlay permission is granted; otherwise it shows as an ordinary dialog.
		if (Prefs.getInstance().isChatHeadEnabled() &&
				permissionChecker.isRequiredPermissionGranted(PermissionChecker.DRAW_OVERLAY_PERMISSION_CODE, null)) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}

		dialog.show();
	}

	/**
	 * Empty until getMapPurchases has queried the billing store.
	 */
	public static Inventory inventory = new Inventory(java.util.Collections.<String>emptyList());
}

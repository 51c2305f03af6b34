/*
 * Routes an app launch that may carry a link, as a splash-screen subclass, to a search,
 * hotel-details or web-view screen. The intent's data is captured in onCreate (and again in
 * onNewIntent), and the inherited switchScreen hook starts handleDeepLink once. That method clears
 * the shared result singletons, drops links that are not https on the site's host, and tries the
 * hotel parser and then the city parser, which fill shared singletons (CheckRatesResults,
 * SearchCriteria) that the target screen reads. Without a link it asks Firebase Dynamic Links for
 * a pending link, which re-enters handleDeepLink asynchronously, and meanwhile opens the default
 * screen.
 */
package com.pririra.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.appinvite.FirebaseAppInvite;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.pririra.data.ExtraKey;
import com.pririra.data.FragmentID;
import com.pririra.data.SearchCriteria;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.HotelSearchResults;
import com.pririra.singletons.SelectedHotelHandler;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkCityPage extends SplashScreen implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private final String mTestUrl ="https://www.travel-site.example/Hotels/100000/Reservations-Sample-Inn-Sample-City-1-Main-Street-00000";

	/**
	 * Raw string form of the launch intent's data; set to just a path when a pending Firebase link
	 * arrives, and parsed by the hotel and city string routines.
	 */
	private String mDynamicLink;
	/**
	 * Parsed form of the same data, used for the host check and query-parameter lookups; it is not
	 * updated by the Firebase callback, so it can stay null while mDynamicLink is set.
	 */
	private Uri mDynamicUri;

	private boolean mShouldUseTestUrl = false;
	private String mInviteTitle;
	private String mInviteDescription;
	private Uri mInviteUrl;
	private Handler mDeepLinkHandler;
	private Runnable mDeepLinkRunnable;
	/**
	 * Set on the first switchScreen call so later calls return early and the link is routed only
	 * once per activity instance.
	 */
	private boolean didSwitchScreen;

	
	private GoogleApiClient mGoogleApiClient;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass is initialised first; any failure reading the intent is reported with
		// code 0 instead of crashing the launch.
		try {
			 super.onCreate(savedInstanceState);

			if (getIntent() != null) {
				mDynamicLink = getIntent().getDataString();
				mDynamicUri = getIntent().getData();
			
			}
		} catch (Exception e) {
			 crashErrorHandling(e, "DeepLinkCityPage onCreate", 0);
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	public void switchScreen(String arg) {
		try{
		System.out.println("DeepLink switchScreen ");
		// Config and language content both call this for English: the link is handled once.
		if (didSwitchScreen)
			return;
		didSwitchScreen = true;
		// With no link in the intent, handling is deferred 500 ms on a Handler bound to the
		// calling thread's looper; the runnable and handler are reused and cancelled in onStop.
		if (mDynamicLink==null){
			if (mDeepLinkRunnable==null)
				mDeepLinkRunnable=new Runnable() {
				@Override
				public void run() {
					handleDeepLink();
				}
			};
			if(mDeepLinkHandler==null)
				mDeepLinkHandler= new Handler();
			mDeepLinkHandler.postDelayed(mDeepLinkRunnable, 500);
		} else {
			handleDeepLink();
			}
		}catch(Exception e) {
			 crashErrorHandling(e, "DeepLinkCityPage startInviteCheckTimer", 1);
		}
	}

	
	private void handleDeepLink() {
		try {
		ResetGlobalFields();
		// Only the site's own https links are followed: another address opens the app as a start without a link does.
		if (mDynamicUri != null && !("https".equals(mDynamicUri.getScheme()) && "www.travel-site.example".equals(mDynamicUri.getHost()))) {
			mDynamicLink = null;
			mDynamicUri = null;
		}
		Intent mIntent = null;
        if (mDynamicLink != null) {
	
			// Both parsers always run, so a URL that yields a hotel id also fills the city search
			// criteria when a city can be read; the hotel result takes priority below.
			boolean didFindHotel = populateHotelHpidWithUrl(mDynamicLink);
			boolean didFindCity = populateSearchParamsWithUrl(mDynamicLink);
			
			if (didFindHotel) {
				System.out.println("DeepLink handleDeepLink didFindHotel=true");
				// Tablets open one home activity for both hotel and city links, so the "DeepLink"
				// extra tells it which case to show.
				if (getResources().getBoolean(R.bool.isTablet)) {
					mIntent = new Intent(DeepLinkCityPage.this, TabletHomeActivity.class );
				} else {
					mIntent = new Intent(DeepLinkCityPage.this, HotelRoomsActivity.class );
				} 
				mIntent.putExtra("DeepLink", "HotelDetails");
			} else if (didFindCity) {
				System.out.println("DeepLink handleDeepLink didFindCity=true");
				
				if (getResources().getBoolean(R.bool.isTablet)) {
					mIntent = new Intent(DeepLinkCityPage.this, TabletHomeActivity.class );
				
				} else {
					mIntent = new Intent(DeepLinkCityPage.this, HotelSearchActivity.class );
				}
				mIntent.putExtra(ExtraKey.FragmentName.name(), FragmentID.HomeSearch.name());
				
				// Flags a pending city search on the shared glob object for the receiving screen.
				glob.searchByCityPending = true;
				mIntent.putExtra("DeepLink", "CityPage");
			} else {
				// A site link that is neither a hotel nor a city falls through to
				// getDefaultActivity, which opens it in a web view.
				mIntent = getDefaultActivity();
			}
       } else {
           	// No link in the intent: check for a pending dynamic link / invitation, then go to the default activity.
        	checkForAppInvite();               	
			mIntent =getDefaultActivity();
       }
       
       if (mIntent != null) {
			  // Request code 1 is used for every route.
			  startActivityForResult(mIntent, 1);
		   } 
		} catch(Exception e){
			e.printStackTrace();
			 crashErrorHandling(e, "DeepLinkCityPage handleDeepLink", 1);
			
		 }	
	}
	
	private Intent getDefaultActivity() {
		Intent intent = null;
		try {
			// populateWebviewParams returns false when the link or Uri is null or the link is 20
			// characters or shorter, so a link-less or rejected launch lands on the home search
			// fragment for the device type.
			if (populateWebviewParams(mDynamicLink)) {
				intent= new Intent(DeepLinkCityPage.this, HomeActivity.class );
				intent.putExtra("DeepLink", "WebView");
				
			} else if (getResources().getBoolean(R.bool.isTablet)) {
				intent= new Intent(DeepLinkCityPage.this, TabletHomeActivity.class );
				intent.putExtra(ExtraKey.FragmentName.name(), FragmentID.HomeSearch.name());
			} else {
				intent= new Intent(DeepLinkCityPage.this, HotelSearchActivity.class );
				intent.putExtra(ExtraKey.FragmentName.name(), FragmentID.HomeSearch.name());
			} 
		} catch(Exception e){
			e.printStackTrace();
			 crashErrorHandling(e, "DeepLink getDefaultActivity", 1);
		}
		return intent;
	}

	/**
	 * Reads a hotel id from one of three URL forms and stores it with the full link in
	 * CheckRatesResults; returns true only when an id was stored.
	 */
	private boolean populateHotelHpidWithUrl(String fullUrl) {
		boolean isHotelUrl = false;
		try {
			// First form: a path ending in hotel.cfm with a hid query parameter; a missing hid
			// returns false without trying the other forms.
			if (this.mDynamicUri!=null && mDynamicUri.getLastPathSegment() != null && mDynamicUri.getLastPathSegment().equalsIgnoreCase("hotel.cfm")) {
				String hpid = this.mDynamicUri.getQueryParameter("hid");
				if (hpid== null)
					return isHotelUrl;
				CheckRatesResults.getInstance().setDeepLinkData(hpid, mDynamicLink);
				
			} else if (mDynamicLink.contains("Reservations-")){
				
				// example path: /Hotels/<hpid>/Reservations-<hotel-name>
			    String hpid = fullUrl.substring(fullUrl.indexOf("/Hotels/") + 8, fullUrl.indexOf("/Reservations"));
				CheckRatesResults.getInstance().setDeepLinkData(hpid, mDynamicLink);
				
			} else if(mDynamicLink.contains("hid=")){
				// Third form: everything after "hid=", cut at the first "&" when one follows; for
				// "hid=42&x=1" this gives "42".
				String hpid = fullUrl.substring(fullUrl.indexOf("hid=") + 4,
						fullUrl.length());
				if (hpid.indexOf("&") > 0)
					hpid = hpid.substring(0, hpid.indexOf("&"));
				CheckRatesResults.getInstance().setDeepLinkData(hpid, mDynamicLink);
				
			} else
				return isHotelUrl;
			isHotelUrl = true;
		} catch (Exception e) {
			e.printStackTrace();
			 crashErrorHandling(e, "DeepLinkCityPage populateHotelDetailsWithUrl", 1);
		}
		return isHotelUrl;
	} 

	
	private boolean populateSearchParamsWithUri() {
		boolean isCityFound = false;
		
		String targetUri=null, dest = null;
		if (mDynamicUri==null)
			return isCityFound;
		String queryParam = mDynamicUri.getQueryParameter("link");
		if(queryParam==null) {
			dest = mDynamicUri.getQueryParameter("city");
			if(dest==null) {
				String pathSegment = mDynamicUri.getLastPathSegment();
				if (pathSegment != null && pathSegment.contains("-in-")) {
					int n = pathSegment.indexOf("-in-") + 4;
					int m = pathSegment.indexOf(".");
					if ((n > 4) && (m > 4)) {
						dest = pathSegment.substring(n, m).replace("-", " ");
					}
				} else if (pathSegment != null && pathSegment.contains("Reservations-")) {
					int m = mDynamicLink.indexOf("/Hotels/");
					int n = mDynamicLink.indexOf("/Reservations");
				}
				
			  System.out.println("$$$$$$ DeepLink with queryParam");
			} else {
				targetUri = mDynamicUri.getQueryParameter("target_uri");
			}
		} else if (queryParam.contains("hotels?")) {
			String[] pairs = queryParam.split("&");
			Map<String, String> paramMap = new HashMap<String,String>();
			for (String param : pairs) {
				String key = param.split("=")[0];
				String value = param.split("=")[1];
				paramMap.put(key, value);
			}
			String apn = paramMap.get("afl");
			String locale = paramMap.get("locale");
			String checkIn = paramMap.get("checkin"); 
			String checkOut = paramMap.get("checkout");
			String numRooms = paramMap.get("numrooms");
			targetUri = paramMap.get("target_uri");
			if (queryParam.contains("dev")) {
				dest = paramMap.get("https://dev.pririra.com/hotels?city");
			} else if (queryParam.contains("www.pririra")) {
				dest = paramMap.get("https://www.pririra.com/hotels?city");
			}
			
			
			System.out.println("$$$$$$ DeepLink popu dest from paramMap hotels?city");
		}
		
		System.out.println("metatarget="+ targetUri );

		if (dest==null) {
			if (mDynamicLink!=null) {
				String s = Common.fromHtml(mDynamicLink).toString();
				int n = mDynamicLink.indexOf("city=") + 5;
				if (n > 5) {
					dest = mDynamicLink.substring(n, mDynamicLink.length()).trim();
				} 
				if (dest!=null) {
					int m = dest.indexOf("%26");
					if (m <dest.length() && m > 0)
						dest = dest.substring(0,m);
					else
						System.out.println("why would I be here?");

					System.out.println("$$$$$$ DeepLink popu dest from mDynamicLink city=" + dest);
				}
			}
		}
	
		return isCityFound;
	} 

	/**
	 * Returns the text between searchSeg and endSeg with dashes and en dashes turned into spaces,
	 * cut at the first "&" or "#", or null when searchSeg is absent.
	 */
	private String parseCityFromUrlStr(String url, String searchSeg, String endSeg) {
		String city=null;
		try {
			int n = searchSeg.length();
			// When searchSeg is missing, indexOf gives -1, so i - n is -1 and the check below
			// fails.
			int i = url.indexOf(searchSeg) + n;
			int j = url.indexOf(endSeg);
			// A missing end segment means the city runs to the end of the URL.
			if (j == -1)
				j=url.length();
			// i - n < 0 means searchSeg is not in the url
			if ((i - n >= 0) && (i > 4) && (j > 4) && j<=url.length()) {
				city = url.substring(i, j).trim();
				city = city.replaceAll("\u2013"," "); // en dash
				city = city.replaceAll("-"," ");

				// Example with "-in-" and ".html": ".../hotels-in-Sample-City.html" gives
				// "Sample-City" and then "Sample City"; the "&" and "#" cuts matter when the end
				// segment was absent and the query string remained.
				i = city.indexOf("&");
				if (i!=-1)
					city = city.substring(0,i);
				i = city.indexOf("#");
				if (i!=-1)
					city = city.substring(0,i);

				System.out.println("$$$$$$ DeepLink popu dest from mDynamicLink prefix=" + searchSeg + " dest=" + city);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * Tries four URL patterns in a fixed order and stops at the first non-null result; an empty
	 * city still stops the chain but fails the length check, so false is returned.
	 */
	private boolean populateSearchParamsWithUrl(String url) {
		if (url == null)
			return false;
		boolean isCityFound = false;
		try {
			final String endStr=".html";
			String city = parseCityFromUrlStr(url,"/zip/", "-hotels-in-");
			if (city==null)
				city = parseCityFromUrlStr(url,"-in-", endStr);


			if (city==null)
				city = parseCityFromUrlStr(url,"city=", "#");
			if (city==null)
				city = parseCityFromUrlStr(url,"link=hotels/", "&apn");


			// A found city replaces the shared search state: filters and parameters are reset,
			// tonight's default dates are applied, the city is set with zero coordinates, and the
			// criteria are saved to defaults before the link is stored for the results screen.
			if ((city != null) && (city.length() > 0)) {
				HotelSearchResults.getInstance().resetLocalFilters();
				SearchCriteria searchCriteria = SearchCriteria.getInstance();
				searchCriteria.resetSearchParameters();
				searchCriteria.populateDefaultTonightSearch();
				searchCriteria.setSearchByParams(0, city, 0.0, 0.0, null);
				searchCriteria.saveSearchCriteriaIntoDefaults(DeepLinkCityPage.this);
				CheckRatesResults.getInstance().setDeepLinkUrl(mDynamicLink);
				isCityFound = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			 crashErrorHandling(e, "DeepLinkCityPage populateSearch exception=" + e.getMessage() + " url=" + mDynamicLink , 1);
		}
		return isCityFound;
	} 

	/**
	 * Builds glob.webViewUrlStr from the link and returns true, or false when the link or Uri is
	 * missing, short or fails.
	 */
	private boolean populateWebviewParams(String deepLinkUrl) {
		boolean isWebview = true;
		try {
			if (mDynamicUri==null || deepLinkUrl == null) {
				 crashErrorHandling(null, "DeepLinkCityPage populateWebView url=NULL", 1);

				return false;
			}
			// Links of 20 characters or fewer are not shown in a web view.
			if (deepLinkUrl.length()<=20)
				return false;
			if (deepLinkUrl.contains("?"))
				glob.webViewUrlStr = deepLinkUrl + "&sc=androidApp&iframe=1" ;
			else
				glob.webViewUrlStr = deepLinkUrl + "?sc=androidApp&iframe=1" ;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		try {
			// Reported through the crash channel as a tracking message; the exception is null and
			// the text marks it as not an error.
			crashErrorHandling(null, "**** DeepLinkCityPage NOT_AN_ERROR showing webview " + mDynamicLink + " ******", 1);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return isWebview;
	} 

	
	
	/**
	 * Runs before each routing so hotel results, rates and selections left from an earlier session
	 * do not reach the newly opened screen.
	 */
	private void ResetGlobalFields() {
		try {
			glob.accountServices = false;
			HotelSearchResults.getInstance().resetHotelSearchResults();
			CheckRatesResults.getInstance().resetCheckRatesResults(true, true);
			SelectedHotelHandler.getInstance().resetSelectedHotels();
		} catch (Exception e) {
			 crashErrorHandling(e, "DeepLinkCityPage ResetGlobalFields ", 1);
		}
	}

	
	/**
	 * The listeners are registered with this activity, so they are scoped to its lifecycle; the
	 * result arrives after handleDeepLink has already started the default screen.
	 */
	private void checkForAppInvite() {
		try {
			FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
					.addOnSuccessListener(this,
							new OnSuccessListener<PendingDynamicLinkData>() {
								@Override
								public void onSuccess(PendingDynamicLinkData data) {
									if (data == null) {
										Log.d("HP DeepLinkPage", "getInvitation: no data");
										return;
									}

									// Only the path of the pending link is kept, and
									// handleDeepLink runs again, so a second screen can be
									// started; with mDynamicUri still null the host check is
									// skipped and the hotel and city parsers work on the path
									// alone.
									mDynamicLink = data.getLink().getPath();
									handleDeepLink();

									FirebaseAppInvite invite = FirebaseAppInvite.getInvitation(data);
									if (invite != null) {
										String invitationId = invite.getInvitationId();
										System.out.println("InvitationId="
												+ invitationId);
									}
								}
							}).addOnFailureListener(this, new OnFailureListener() {
								@Override
								public void onFailure(Exception e) {
									Log.w("HP DeepLinkPage",
											"getDynamicLink:onFailure", e);
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		System.out.println("DeepLinkCityPage onConnected");

	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		System.out.println("DeepLinkCityPage onConnectionFailed");

	}

	@Override
	public void onConnectionSuspended(int arg0) {
		System.out.println("DeepLinkCityPage onConnectionSuspended");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		final Uri data = intent.getData();
		// The fields are refreshed from getIntent(), not from the intent argument; the delayed
		// runnable only logs the new intent's last path segment.
		mDynamicLink = getIntent().getDataString();
		mDynamicUri = getIntent().getData();
		
		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String lastPathSegment = data.getLastPathSegment();
					System.out.println("deepLink onNewIntent runnable " + lastPathSegment);

				}
			}, 50);
		}
	}
	
	  @Override
	  public void onStart() {
		super.onStart();
		// Connect and disconnect happen only when a client object has been set.
		if (mGoogleApiClient!=null){
			mGoogleApiClient.connect();
		}
	  }

	  @Override
	  public void onStop() {
		if (mGoogleApiClient!=null){
			mGoogleApiClient.disconnect();
		}
		// Cancels a still-pending 500 ms runnable so routing does not start a screen after the
		// activity has stopped.
		if (mDeepLinkHandler!=null && mDeepLinkRunnable!=null){
			mDeepLinkHandler.removeCallbacks(mDeepLinkRunnable);
		}
		super.onStop();
	  }

	
	
}

/*
 * Runs the home hotel search screen: it looks up the user's location, sends a first single-vendor
 * search, then fetches more vendors once the user scrolls down a short near-me list. It also runs
 * the tab bar, the "enjoying the app" feedback panel and the review prompt. Location fixes and
 * Observable updates start the first search; both normalize the shared SearchCriteria singleton
 * first. Some of the state is held in glob, such as the near-me flags, so it is visible outside
 * this fragment. Scroll listeners and the delayed hide runnable are attached on resume and removed
 * on pause or stop, so they don't pile up.
 */
package com.pririra.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pririra.activity.Common;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.data.HotelData;
import com.pririra.data.LocalNotif;
import com.pririra.data.ReviewPromptInfo;
import com.pririra.data.SearchCriteria;
import com.pririra.dialogs.TextInputDialogFragment;
import com.pririra.services.SendErrorService;
import com.pririra.singletons.FusedLocationSingleton;
import com.pririra.singletons.HotelSearchResults;
import com.pririra.singletons.SearchParameters;
import com.pririra.singletons.SearchParametersKt;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class HomeSearchFragment extends HotelListFragment implements Observer
{
	/**
	 * Distance in dp that the feedback panel is pushed down while hidden; onCreate turns it into
	 * pixels, so at density 2.0 it becomes 400 px. A translationY of 0 means the panel is fully
	 * shown.
	 */
	private float mFeedbackViewOffset = 200f;
	/**
	 * Per-fragment guard so only the first location fix starts the top-ten search; later fixes go
	 * to the superclass handler.
	 */
	private boolean mDidSendTopTenRequest = false;

	// ****************** LifeCycle ******************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			mFragmentName = FragmentID.HomeSearch.name();

			// Counts one more use each time this fragment is created; the review prompt later
			// resets this counter.
			UpdateUsageInDB();

			float density = getResources().getDisplayMetrics().density;
			// Must run once per instance, since multiplying again would scale the offset a second
			// time.
			mFeedbackViewOffset *= density;			//convert dp to px

		} catch (Exception ex) {
			ex.printStackTrace();
			crashErrorHandling(ex, "HotelListFragment onCreate", 0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			super.onCreateView(inflater, container, savedInstanceState);

		} catch (Exception ex) {
			ex.printStackTrace();
			crashErrorHandling(ex, "HomeSearchFragment onCreateView", 1);
		}

		// mView is set by the superclass; if that call threw, the caught exception is reported and
		// whatever mView holds is returned.
		return mView;
	}

	@Override
	public void onResume() {
		try {
			super.onResume();

			// A fresh listener is added on every resume; onStop clears all scroll listeners so
			// repeated resumes don't stack them.
			setupScrollListener();
			// Done on resume so a crash flagged during an earlier session is reported as soon as
			// the home screen returns.
			sendCrashReportIfNeeded();
			handleContestNotification();

		} catch (Exception ex) {
			crashErrorHandling(ex, "HotelListFragment onResume ", 1);
		}
	}

	private boolean shouldShowFeedbackView() {
		return false;
	}

	private void UpdateUsageInDB() {
		try {
			// Bumps NumTimesUsedSinceLastPrompt in the review-prompt store; a failure is reported,
			// not thrown, so creation carries on.
			ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NumTimesUsedSinceLastPrompt);
		} catch (Exception ex) {
			crashErrorHandling(ex, this.getClass().getSimpleName() + " " + getMethodName(ex), 1);
		}
	}

	/**
	 * Seeds search criteria with a city chosen from the locale and a one-night stay from tomorrow
	 * to the day after; tablets are told about each date that the setter reports as changed.
	 */
	private void setupSearchCriteriaForSceenshots() {
		//setup search parameters
		String destination = getDestinationForLocale();
		SearchCriteria.getInstance().setSearchByParams(0, destination, 0, 0, null);

		//setup dates
		Date tomorrowDate = Common.getTomorrowDate();
		if (SearchCriteria.getInstance().setArrivalDate(tomorrowDate)) {
			if (isTablet())
				mCallbacks.notifyObservers(LocalNotif.ArrivalDateChanged);
		}
		Date dayAfterTomorrow = Common.getNextDate(tomorrowDate);
		if (SearchCriteria.getInstance().setDepartureDate(dayAfterTomorrow)) {
			if (isTablet()) {
				mCallbacks.notifyObservers(LocalNotif.DepartureDateChanged);
			}
		}
	}

	@Override
	public void onPause() {
		try {
			super.onPause();

			// Snaps the panel off screen with no animation and drops any pending auto-hide, so no
			// delayed hide runs while the fragment is paused.
			hideFeedbackViewImmediate();
			if (mHideFeedbackHandler != null && mHideFeedbackRunnable != null)
				mHideFeedbackHandler.removeCallbacks(mHideFeedbackRunnable);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onStop() {
		if (mHideFeedbackHandler != null && mHideFeedbackRunnable != null)
			mHideFeedbackHandler.removeCallbacks(mHideFeedbackRunnable);
		// Removes every scroll listener, including the one-shot listener added in
		// setupScrollListener, before the next onResume adds a new one.
		if (mHotelListRecyclerView != null)
			mHotelListRecyclerView.clearOnScrollListeners();
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		boolean sendErrorReport = false;
		String tempErrorMsg = "HomeSearch onActRes ";
		// RESULT_OK branches: a social tag chooses the web page to open, feedback text is
		// submitted, and known search-related codes pass silently. Any other code is logged and
		// reported, e.g. "HomeSearch onActRes ReqCode NOT handled 42 : -1".
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_SOCIAL_NETWORK) {
				// Matching uses contains, so any tag holding the network's name selects it; an
				// unmatched tag leaves the URL null and nothing is opened.
				String tag = (String)data.getSerializableExtra("com.pririra.socialnetwork");
				if (tag.contains("Facebook"))
					glob.webViewUrlStr = "https://www.facebook.com/exampletravel";
				else if (tag.contains("Twitter"))
					glob.webViewUrlStr = "https://www.twitter.com/exampletravel";
				else if (tag.contains("Instagram"))
					glob.webViewUrlStr = "https://www.instagram.com/exampletravel";
				else
					glob.webViewUrlStr = null;

				if (glob.webViewUrlStr != null) {
					// Tablets show the page in a dialog; phones swap to the web view fragment.
					if (glob.isTablet (getActivity()))
						showWebViewDialog();
					else
						mCallbacks.switchFragment(FragmentID.WebView.name());
				}
			} else if (requestCode == REQUEST_CODE_FEEDBACK) {
				String inputText = (String) data.getSerializableExtra("com.pririra.text");
				// Text of five characters or fewer is ignored, so "ok" sends nothing and the
				// thank-you panel doesn't appear; longer text goes out through the crash reporter
				// with a "USER FEEDBACK:" prefix.
				if (inputText != null && inputText.length() > 5) {
					crashErrorHandling(null, "USER FEEDBACK: " + inputText, 1);
					dismissKeyboard();
					showThankYouAndHideFeedbackView();
				}
			} else if (requestCode != REQUEST_CODE_SEARCH_DIALOG &&
					requestCode != REQUEST_CODE_DISTANCE_SORT &&
					requestCode != REQUEST_CODE_ADDRESS &&
					requestCode != REQUEST_CODE_ZIP) {
				sendErrorReport = true;
				tempErrorMsg += "ReqCode NOT handled ";
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == REQUEST_CODE_DISTANCE_SORT) {
				dismissKeyboard();
			} else if (requestCode == REQUEST_CODE_FEEDBACK) {
				dismissKeyboard();
				showThankYouAndHideFeedbackView();
			}
		} else {
			sendErrorReport = true;
			tempErrorMsg += "ResultCode NOT handled ";
		}

		if (sendErrorReport) {
			tempErrorMsg += requestCode + " : " + resultCode;
			debugLog(tempErrorMsg);
			sendErrorReport(tempErrorMsg);
		}

	}

	/**
	 * Shows the contest picker at most once per pending flag: the flag is cleared before the
	 * preference is read, so a user with the preference off doesn't get the dialog on a later
	 * resume either.
	 */
	private boolean handleContestNotification() {		//called from onResume
		boolean didClickContestNotification = false;
		if (glob.showContestDialogPending) {
			glob.showContestDialogPending = false;
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The preference defaults to false, so the picker appears only after the user has
			// turned contest notifications on.
			boolean shouldGetContestNotification = sharedPref.getBoolean("DidEnableNotifContest", false);
			if (shouldGetContestNotification) {
				didClickContestNotification = true;
				showContestPickerDialog();
			}
		}
		return didClickContestNotification;
	}


	// ****************** Send Requests ******************
	private void sendGetTopTenNearMe() {
		try {
			// With no connection the screen pops itself off the stack instead of searching.
			if (glob.myApp.showConnection() == false) {
				// lost network connection, return to prior activity
				// this occurs when the device has lost connectivity
				System.out.println("HotelList getHotelsbyCity no connection");
				if (mCallbacks != null)
					mCallbacks.popFragment(mFragmentName);
				return;
			}

			// Normalizes dates, location, guests and filters and saves them before a URL is built
			// from them.
			validateSearchParameters();

			// Cancels the previous search's requests before the new one goes out.
			cancelPreviousSearchRequests();
			// Each new search gets its own tag, e.g. counter 3 gives "HotelSearch3", which keeps
			// the new requests apart from the ones just cancelled.
			mVolleyRequestNumber++;
			String tag = "HotelSearch" + mVolleyRequestNumber;

			// The first near-me pass queries only one vendor; the last argument is true here and
			// false in sendGetMoreHotelsNearMe.
			String url = SearchCriteria.getInstance().getHotelSearchUrl("EAN", true, true);
			if (url != null && !url.isEmpty())
				SendRequestSearchByCity(url, tag);

			sendRequestCityCenter();
			sendRequestLandmarks();

		} catch (Exception ex) {
			crashErrorHandling(ex, "HotelList getHotelsByCity ", 1);
		}
	}

	private void sendGetMoreHotelsNearMe() {
		SearchCriteria.getInstance().validateDates();

		// The counter is not incremented, so these requests carry the same tag as the search
		// started by sendGetTopTenNearMe.
		String tag = "HotelSearch" + mVolleyRequestNumber;
		// One request per vendor. If a vendor yields an empty URL it is logged and skipped, and the
		// other tokens are still sent.
		String [] vendors = {"EAN", "GR", "TP", "ATI", "PN"};
		for (int i=0; i<vendors.length; i++) {
			String url = SearchCriteria.getInstance().getHotelSearchUrl(vendors[i], true, false);

			if (url != null && !url.isEmpty())
				SendRequestSearchByCity(url, tag);
			else
				System.out.println("ERROR debug empty getmore url");
		}

		// City center and landmark requests are sent again alongside the extra vendor results.
		sendRequestCityCenter();
		sendRequestLandmarks();
	}




	// ****************** UI ******************
	@Override
	protected void initLocalizedStrings() {
		super.initLocalizedStrings();

		try {
			// The question and thank-you texts are fixed English strings; only the two buttons go
			// through getString for localization.
			mAreYouEnjoyingAppText.setText("Are you enjoying the app?");
			mYesEnjoyAppButton.setText(getString("Yes"));
			mNoEnjoyAppButton.setText(getString("No"));

			mThankYouText.setText("Thank you for your feedback!");
		} catch (Exception ex) {
			crashErrorHandling(ex, this.getClass().getSimpleName() + " " + getMethodName(ex), 1);
		}
	}

	@Override
	protected void setupFonts() {
		super.setupFonts();

		try {
			Typeface hpFontBold = glob.getFontBold();
			Typeface hpFontMedium = glob.getFontMedium();

			mAreYouEnjoyingAppText.setTypeface(hpFontMedium);
			mYesEnjoyAppButton.setTypeface(hpFontBold);
			mNoEnjoyAppButton.setTypeface(hpFontBold);
		} catch (Exception ex) {
			crashErrorHandling(ex, this.getClass().getSimpleName() + " " + getMethodName(ex), 1);
		}
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();

		try {
			// Yes opens the store review prompt; No opens a text dialog whose result comes back to
			// onActivityResult under REQUEST_CODE_FEEDBACK.
			mYesEnjoyAppButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						showReviewAppPrompt();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			mNoEnjoyAppButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						String text = "Sorry to hear that.  We'd appreciate your thoughts on what we could do better.";
						showTextInputDialogFeedback(text, REQUEST_CODE_FEEDBACK);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			crashErrorHandling(ex, this.getClass().getSimpleName() + " " + getMethodName(ex), 1);
		}
	}

	@Override
	protected void findAllViewsById() {
		super.findAllViewsById();

		try {
			// mFeedbackView is not bound here; the show and hide methods look it up when they need
			// it.
			mThankYouView = (LinearLayout) mView.findViewById(R.id.ThankYouView);
			mThankYouText = (TextView) mView.findViewById(R.id.ThankYouLabel);

			mAreYouEnjoyingAppText = (TextView) mView.findViewById(R.id.AreYouEnjoyingApp);
			mYesEnjoyAppButton = (Button) mView.findViewById(R.id.YesEnjoyAppButton);
			mNoEnjoyAppButton = (Button) mView.findViewById(R.id.NotEnjoyAppButton);
		} catch (Exception ex) {
			ex.printStackTrace();
			crashErrorHandling(ex, "findAllViews", 0);
		}
	}

	@Override
	protected void setupView() {
		super.setupView();
		// Order matters: the bar is made visible, its click handlers and titles are set, and then
		// the search tab is marked selected.
		showTabBar();
		setupTabBar();
		setTabBarSelected("TabSearch");
	}

	private void showTabBar() {
		try {
			LinearLayout tabbar = (LinearLayout) mView.findViewById(R.id.hptabbar);
			tabbar.setVisibility(View.VISIBLE);

		} catch (Exception ex) {
			crashErrorHandling(ex, "HomeSearchFragment showSearchingView", 1);
		}
	}

	/**
	 * Tests run in order and the first match wins: exact language_country pairs first, then
	 * country suffixes, then bare language prefixes. So "fr_CA" gives Quebec before "_CA" can give
	 * Toronto, "en_CA" reaches "_CA" for Toronto before "en_", and "es_AR" falls through to "es_"
	 * for Madrid. Matching uses contains, not a prefix check. A null locale or one shorter than
	 * two characters returns the default with no report; a locale no test matches is reported and
	 * also gets the default.
	 */
	private String getDestinationForLocale() {
		String destination = "San Francisco, CA";		//default when the locale is missing or not handled
		String locale = glob.getLocaleForLanguage();
		if (locale == null || locale.length() < 2)
			return destination;

		boolean handled = false;		//require ZZ_CountryCode to return for all other countries

		if (!handled && locale.contains("en_US")) {
			destination = "New York City, NY";
			handled = true;
		}
		if (!handled && locale.contains("es_MX")) {
			destination = "Mexico City, MX";
			handled = true;
		}
		if (!handled && (locale.contains("en_GB") || locale.contains("en_UK"))) {
			destination = "London, United Kingdom";
			handled = true;
		}
		if (!handled && locale.contains("fr_CA")) {
			destination = "Quebec, Canada";
			handled = true;
		}
		if (!handled && locale.contains("pt_BR")) {
			destination = "Rio De Janeiro, Brazil";
			handled = true;
		}
		if (!handled && locale.contains("it_")) {
			destination = "Rome, Italy";
			handled = true;
		}
		if (!handled && locale.contains("de_")) {
			destination = "Munich, Germany";
			handled = true;
		}
		if (!handled && locale.contains("nl_")) {
			destination = "Amsterdam, Netherlands";
			handled = true;
		}
		if (!handled && locale.contains("da_")) {
			destination = "Copenhagen, Denmark";
			handled = true;
		}
		if (!handled && locale.contains("sv_")) {
			destination = "Stockholm, Sweden";
			handled = true;
		}
		if (!handled && (locale.contains("nb_") || locale.contains("no_"))) {
			destination = "Oslo, Norway";
			handled = true;
		}
		if (!handled && locale.contains("fi_")) {
			destination = "Helsinki, Finland";
			handled = true;
		}
		if (!handled && locale.contains("pl_")) {
			destination = "Warsaw, Poland";
			handled = true;
		}
		if (!handled && locale.contains("tr_")) {
			destination = "Istanbul, Turkey";
			handled = true;
		}
		if (!handled && locale.contains("hr_")) {
			destination = "Zagreb, Croatia";
			handled = true;
		}
		if (!handled && locale.contains("cs_")) {
			destination = "Prague";
			handled = true;
		}

		if (!handled && locale.contains("_US")) {
			destination = "New York City, NY";
			handled = true;
		}
		if (!handled && locale.contains("_MX")) {
			destination = "Mexico City, Mexico";
			handled = true;
		}
		if (!handled && locale.contains("_ES")) {
			destination = "Madrid, Spain";
			handled = true;
		}
		if (!handled && locale.contains("_UK")) {
			destination = "London";
			handled = true;
		}
		if (!handled && locale.contains("_CA")) {
			destination = "Toronto, Canada";
			handled = true;
		}
		if (!handled && locale.contains("_BR")) {
			destination = "Rio de Janeiro, Brazil";
			handled = true;
		}

		if (!handled && (locale.contains("en_"))) {
			destination = "New York City, NY";
			handled = true;
		}
		if (!handled && locale.contains("es_")) {
			destination = "Madrid, Spain";
			handled = true;
		}
		if (!handled && locale.contains("fr_")) {
			destination = "Paris, France";
			handled = true;
		}
		if (!handled && locale.contains("pt_")) {
			destination = "Lisbon, Portugal";
			handled = true;
		}
		if (!handled && locale.contains("ru_")) {
			destination = "Moscow, Russia";
			handled = true;
		}
		if (!handled && locale.contains("el_")) {
			destination = "Athens, GR";
			handled = true;
		}
		if (!handled && locale.contains("ja_")) {
			destination = "Tokyo, Japan";
			handled = true;
		}
		if (!handled && locale.contains("zh_CN")) {
			destination = "Beijing, China";
			handled = true;
		}
		if (!handled && locale.contains("zh_TW")) {
			destination = "Taipei, Taiwan";
			handled = true;
		}
		if (!handled && locale.contains("ko_")) {
			destination = "Seoul, South Korea";
			handled = true;
		}

		if (!handled) {
			String errorMsg = "HomeSearch getDestinationForLocale NOT handled country = " + locale;
			System.out.println(errorMsg);
			sendErrorReport(errorMsg);
		}
		return destination;
	}

	/**
	 * Marks the one button whose name matches tabName, ignoring case, and clears the rest; an
	 * unknown name leaves all five unselected.
	 */
	private void setTabBarSelected(String tabName) {
		Button btnHotelSearch = (Button) mView.findViewById(R.id.ButtonHotelSearch);
		Button btnLogin = (Button) mView.findViewById(R.id.ButtonLogin);
		Button btnFav = (Button) mView.findViewById(R.id.ButtonFav);
		Button btnBookings = (Button) mView.findViewById(R.id.ButtonBookings);
		Button btnMore = (Button) mView.findViewById(R.id.ButtonMore);

		if (tabName.equalsIgnoreCase("TabSearch"))
			btnHotelSearch.setSelected(true);
		else
			btnHotelSearch.setSelected(false);
		if (tabName.equalsIgnoreCase("TabLogin"))
			btnLogin.setSelected(true);
		else
			btnLogin.setSelected(false);
		if (tabName.equalsIgnoreCase("TabFav"))
			btnFav.setSelected(true);
		else
			btnFav.setSelected(false);
		if (tabName.equalsIgnoreCase("TabBookings"))
			btnBookings.setSelected(true);
		else
			btnBookings.setSelected(false);
		if (tabName.equalsIgnoreCase("TabMore"))
			btnMore.setSelected(true);
		else
			btnMore.setSelected(false);
	}

	private void setupTabBar() {
		try {
			LinearLayout hotelSearchButton = (LinearLayout) mView.findViewById(R.id.TabBarButtonHotelSearch);
			hotelSearchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked view's tag is passed as the tab name, so each tab's layout tag
					// has to match a name checked in setTabBarSelected, such as "TabSearch".
					setTabBarSelected(v.getTag().toString());
					mCallbacks.switchFragment(FragmentID.HomeSearch.name());
				}
			});
			LinearLayout loginButton = (LinearLayout) mView.findViewById(R.id.TabBarButtonLogin);
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabBarSelected(v.getTag().toString());
					mCallbacks.switchFragment(FragmentID.Login.name());
				}
			});
			LinearLayout favButton = (LinearLayout) mView.findViewById(R.id.TabBarButtonFav);
			favButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabBarSelected(v.getTag().toString());
					mCallbacks.switchFragment(FragmentID.Favorites.name());
				}
			});
			LinearLayout bookingsButton = (LinearLayout) mView.findViewById(R.id.TabBarButtonBookings);
			bookingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabBarSelected(v.getTag().toString());
					mCallbacks.switchFragment(FragmentID.BookingList.name());
				}
			});
			LinearLayout moreButton = (LinearLayout) mView.findViewById(R.id.TabBarButtonMore);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabBarSelected(v.getTag().toString());
					mCallbacks.switchFragment(FragmentID.More.name());
				}
			});
			setupTabBarTitles();
		} catch (Exception ex) {
			ex.printStackTrace();
			crashErrorHandling(ex, this.getClass().getSimpleName() + " " + getMethodName(ex), 1);
		}

	}

	/**
	 * Sets and shows titles for the search, favorites, bookings and login tabs through getString.
	 */
	private void setupTabBarTitles() {
		try {
			TextView TabTitleHotelSearch = (TextView) mView.findViewById(R.id.TabTitleHotelSearch);
			TabTitleHotelSearch.setText(getString("Hotels"));
			TabTitleHotelSearch.setVisibility(View.VISIBLE);

			TextView TabTitleFav = (TextView) mView.findViewById(R.id.TabTitleFav);
			TabTitleFav.setText(getString("Favorites"));
			TabTitleFav.setVisibility(View.VISIBLE);

			TextView TabTitleBookings = (TextView) mView.findViewById(R.id.TabTitleBookings);
			TabTitleBookings.setText(getString("Bookings"));
			TabTitleBookings.setVisibility(View.VISIBLE);

			TextView TabTitleLogin = (TextView) mView.findViewById(R.id.TabTitleLogin);
			TabTitleLogin.setText(getString("LogOn"));
			TabTitleLogin.setVisibility(View.VISIBLE);

		} catch (Exception ex) {
			ex.printStackTrace();
			crashErrorHandling(ex, this.getClass().getSimpleName() + " " + getMethodName(ex), 1);
		}
	}

	/**
	 * View references bound in findAllViewsById; mFeedbackView is looked up lazily by the show and
	 * hide methods.
	 */
	TextView mThankYouText;
	LinearLayout mThankYouView;

	TextView mAreYouEnjoyingAppText;
	Button mYesEnjoyAppButton;
	Button mNoEnjoyAppButton;

	FrameLayout mFeedbackView;

	private void showReviewAppPrompt() {
		if (getActivity() == null || getActivity().isFinishing())
			return;

		try {
			String textLater = "Later";
			String textNo = "No";
			// The leading spaces are part of the English Yes label; other languages use the
			// localized string as it is.
			String textYes = "              Yes";

			if (!glob.isLanguage("en")) {
				textLater = getString("RemindMeLater");
				textNo = getString("NoThanks");
				textYes = getString("Yes");
			}

			// Every choice updates the review-prompt counters. Yes records acceptance and opens
			// the store reviews; No records NeverAgain; Later counts one more prompt and a
			// reminder and resets the usage counter. No and Later then show the thank-you panel.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
			builder.setMessage(getString("IfEnjoyHPPleaseRateThanks"))
					.setCancelable(false)
					.setPositiveButton(textYes, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int id) {
							ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.AcceptedReviewRequest);
							glob.gotoAppStoreReviews(getActivity());
							dialog.cancel();
						}
					})
					.setNegativeButton(textNo, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int id) {
							ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NeverAgain);
							dialog.cancel();
							showThankYouAndHideFeedbackView();
						}
					})
					.setNeutralButton(textLater, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int id) {
							ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NumTimesPrompted);
							ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.RemindMeLater);
							ReviewPromptInfo.resetReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NumTimesUsedSinceLastPrompt);
							dialog.cancel();
							showThankYouAndHideFeedbackView();
						}
					});

			// Cleared whenever the prompt is shown, whichever button the user then picks.
			glob.didSuccessfulBooking = false;

			AlertDialog dialog = builder.create();
			// Not cancelable, so the dialog closes only through one of its three buttons and each
			// close records a choice.
			dialog.setCancelable(false);
			dialog.show();

		} catch (Exception ex) {
			ex.printStackTrace();
			crashErrorHandling(ex, "HomeSearchFragment showReviewAppPrompt", 1);
		}
	}

	private void showFeedbackView() {

		try {
			// Returns early unless a panel reference already exists and the fragment is attached
			// with a view.
			if (mFeedbackView == null || !isAdded() || getActivity() == null || mView == null)
				return;
			System.out.println("ShowFeedbackView");
			mFeedbackView = (FrameLayout) mView.findViewById(R.id.FeedbackView);
			mFeedbackView.setVisibility(View.VISIBLE);

			//bring in FeedbackView
			if (mFeedbackView.getTranslationY() != 0) {
				AccelerateDecelerateInterpolator interp = new AccelerateDecelerateInterpolator();
				mFeedbackView.animate().translationY(0).setInterpolator(interp).setDuration(200).start();

				ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NumFeedbackViewsShown);
				ReviewPromptInfo.resetReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NumTimesUsedSinceLastPrompt);
			}
		} catch (Exception ex) {
			crashErrorHandling(ex, "HomeSearchFragment showFeedbackView", 1);
		}
	}

	private void showTextInputDialogFeedback(String message, int requestID) {
		try {
			TextInputDialogFragment dialog = TextInputDialogFragment.newInstance(message);
			dialog.setTargetFragment(HomeSearchFragment.this, requestID);
			if (getFragmentManager() != null)
				dialog.show(getFragmentManager(), "text");

		} catch (Exception ex) {
			ex.printStackTrace();
			crashErrorHandling(ex, "HomeSearchFragment showTextInputDialogFeedback", 1);
		}
	}

	/**
	 * Slides the thank-you view to 0 and schedules hideFeedbackView 4000 ms later.
	 */
	private void showThankYouAndHideFeedbackView() {
		try {
			if (mThankYouView.getTranslationY() != 0) {
				AccelerateDecelerateInterpolator interp = new AccelerateDecelerateInterpolator();
				mThankYouView.animate().translationY(0).setInterpolator(interp).setDuration(200).start();
			}

			// Handler and runnable are created once and reused, so onPause and onStop can remove
			// exactly the runnable that was posted.
			if (mHideFeedbackHandler == null)
				mHideFeedbackHandler = new Handler();

			if (mHideFeedbackRunnable == null) {
				mHideFeedbackRunnable = new Runnable() {
					@Override
					public void run() {
						hideFeedbackView();
					}
				};
			}
			mHideFeedbackHandler.postDelayed(mHideFeedbackRunnable, 4000);	//hide automatically after a few seconds

		} catch (Exception ex) {
			ex.printStackTrace();
			crashErrorHandling(ex, "HomeSearchFragment showThankYouAndHideFeedbackView", 1);
		}
	}

	private Handler mHideFeedbackHandler;
	private Runnable mHideFeedbackRunnable;

	/**
	 * Jumps the panel straight to the hidden offset without animating, for use while pausing; it
	 * does nothing until a panel reference exists.
	 */
	private void hideFeedbackViewImmediate() {
		if (mFeedbackView == null)
			return;

		System.out.println("hideFeedbackViewImmediate");
		mFeedbackView = (FrameLayout) mView.findViewById(R.id.FeedbackView);
		if (mFeedbackView != null)
			mFeedbackView.setTranslationY(mFeedbackViewOffset);
	}

	private void hideFeedbackView() {
		try {
			if (mFeedbackView == null && mView != null)
				mFeedbackView = (FrameLayout) mView.findViewById(R.id.FeedbackView);
			if (mFeedbackView == null)
				return;

			System.out.println("hideFeedbackView");
			if (!isVisible() || getActivity() == null || getView() == null)
				return;

			final float translationValue = mFeedbackView.getTranslationY();
			System.out.println("hideFeedbackView offsetY=" + translationValue);
			// A panel at 0 (shown) animates down to the offset; a panel already away from 0 is set
			// to GONE instead.
			if (translationValue == 0) {
				final AccelerateDecelerateInterpolator interp = new AccelerateDecelerateInterpolator();
				mFeedbackView.animate().translationY(mFeedbackViewOffset).setInterpolator(interp).setDuration(200).start();

				// One-shot layout check: if a later layout leaves the panel below the hidden
				// offset, it animates back to exactly that offset. The listener then removes
				// itself so it fires once.
				mFeedbackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int height = mFeedbackView.getHeight();
						float density = getResources().getDisplayMetrics().density;
						if (mFeedbackView.getTranslationY() > mFeedbackViewOffset) {
							mFeedbackView.animate().translationY(mFeedbackViewOffset).setInterpolator(interp).setDuration(200).start();
						}
						mFeedbackView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			} else {
				if (mFeedbackView != null)
					mFeedbackView.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	// ****************** Handle Callbacks and Updates ******************
	@Override
	public void LocationChangeObserved() {
		try {
			// Fixes that arrive while the fragment is not visible are ignored and don't use up the
			// first-search guard.
			if (!isVisible()) return;

			if (!mDidSendTopTenRequest) {
				Location location = FusedLocationSingleton.getInstance().getLocation();
				if (location != null) {
					// Search type 1 with the fix's coordinates; the distance sort is cleared and
					// the criteria are saved before the search is sent.
					SearchCriteria.getInstance().setSearchByParams(1, null, location.getLatitude(), location.getLongitude(), null);
					SearchCriteria.getInstance().setDistanceSortParams(HotelData.SortParameter.noSort, null, 0.0, 0.0);

					SearchCriteria.getInstance().saveSearchCriteriaIntoDefaults(getActivity());

					sendGetTopTenNearMe();
					glob.nearMePending = false;
					// Set only when a location was present, so a fix with no location leaves the
					// next callback free to try again.
					mDidSendTopTenRequest = true;
				}
			} else {
				super.LocationChangeObserved();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			crashErrorHandling(ex, "HotelList onLocationChanged", 1);
		}
	}


	// ****************** Handle Observable ******************
	@Override
	public void update(Observable observable, Object data) {
		// Observer callback; it searches only while near-me is pending or before the shared
		// top-ten flag is set, then sets both flags so later updates do nothing until
		// nearMePending is raised again.
		if (!isVisible()) return;

		System.out.println("~*~*~*~* Home update Observable location change");
		if (glob.nearMePending || !glob.mDidSendTopTenLocation) {
			validateSearchParameters();
			getHotelsByCity();
			glob.nearMePending = false;
			glob.mDidSendTopTenLocation = true;
		}
	}

	private void updateUIafterDelay() {
		System.out.println("updateUIafterDelay");
		// new Handler() uses the calling thread's Looper, so updateUI runs on that thread about
		// 500 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateUI();
			}
		}, 500);
	}

	private void validateSearchParameters() {
		try {
			SearchCriteria searchCrit = SearchCriteria.getInstance();
			// A missing arrival or one before today becomes today; on tablets observers hear of it
			// only when the setter reports a change.
			if (searchCrit.getSearchArrivalDate() == null ||
					Common.isDateBeforeToday(searchCrit.getSearchArrivalDate())) {
				if (searchCrit.setArrivalDate(new Date()))
					if (isTablet())
						mCallbacks.notifyObservers(LocalNotif.ArrivalDateChanged);
			}
			// A departure that is missing or before the arrival becomes the day after arrival. This is
			// checked after arrival so that it compares against the corrected arrival date.
			if (searchCrit.getSearchDepartureDate() == null ||
					Common.isToDateBeforeFromDate(searchCrit.getSearchArrivalDate(), searchCrit.getSearchDepartureDate())) {
				if (searchCrit.setDepartureDate(Common.getNextDate(searchCrit.getSearchArrivalDate())))
					if (isTablet())
						mCallbacks.notifyObservers(LocalNotif.DepartureDateChanged);
			}

			//City Search, Near Me, MapView
			Location location = FusedLocationSingleton.getInstance().getCurrentLocation();
			if (location != null) {
				searchCrit.searchRadius = SearchParametersKt.DEFAULT_SEARCH_RADIUS;
				searchCrit.searchRadiusUnit = SearchParametersKt.DEFAULT_SEARCH_UNIT;
				searchCrit.setSearchByParams(1, null, location.getLatitude(), location.getLongitude(), null);
			}

			// The first room always has at least one adult, so 0 becomes 1.
			if (searchCrit.numberOfAdultsPerRoom[0] == 0)
				searchCrit.numberOfAdultsPerRoom[0] = 1;

			// Server and local filters and the distance sort are reset only before the first
			// near-me search; after that, the user's filters are kept.
			if (!glob.mDidSendTopTenLocation) {
				SearchParameters.INSTANCE.resetServerFilters();
				HotelSearchResults.getInstance().resetLocalFilters();
				searchCrit.setDistanceSortParams(HotelData.SortParameter.noSort, null, 0, 0);
			}

			// Saves the corrected criteria so they are kept and used by later searches.
			searchCrit.saveSearchCriteriaIntoDefaults(getActivity());

		} catch (Exception ex) {
			crashErrorHandling(ex, "Home validateSearchParameters ", 1);
		}
	}

	private void sendCrashReportIfNeeded() {
		try {
			// The flag is cleared before the service starts, so each raised flag yields at most
			// one report.
			if (glob.sendCrashReport) {
				glob.sendCrashReport = false;
				Intent cIntent = new Intent(getActivity(), SendErrorService.class);
				cIntent.putExtra("extraCrashInfo", "HomeSearchFragment onResume");
				if (getActivity() != null)
					getActivity().startService(cIntent);
			}
		} catch (Exception ex) {
			crashErrorHandling(ex, "HomeSearchFragment sendCrashReportIfNeeded ", 1);
		}
	}

	private void setupScrollListener () {
		try {
			if (mHotelListRecyclerView != null)
				mHotelListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						// Only downward scrolls are checked; once extra vendors are requested the
						// listener removes itself, so a later onResume has to add a new one.
						if (dy > 0) {
							if (shouldGetMoreHotelsNearMe()) {
								sendGetMoreHotelsNearMe();
								mHotelListRecyclerView.removeOnScrollListener(this);		//only need scroll listener once
							}
						}
					}
				});

		} catch (Exception ex) {
			ex.printStackTrace();
			crashErrorHandling(ex, "HomeSearch setupScroll ", 1);
		}
	}

	/**
	 * True only for a near-me search (type 1) with at most 10 best hotels and no search running; 8
	 * hotels while idle gives true, 11 gives false.
	 */
	private boolean shouldGetMoreHotelsNearMe() {
		int bestHotelListSize = HotelSearchResults.getInstance().getBestHotelListSize();
		int searchTypeNearMe = SearchCriteria.getInstance().getSearchType();
		boolean showCureentLocationView = (searchTypeNearMe == 1);
		return (bestHotelListSize <= 10 && showCureentLocationView && !isSearchInProgress());
	}



}

/*
 * Splash activity that records the device's screen size and density for crash reports, checks
 * connectivity on every resume, and then either shows a localized "no internet" message with a
 * retry button or loads config and language content from the server before opening the next
 * screen. onCreate runs setupCommonData. onResume sets the retry button's text, then calls
 * handleNoInternet or handleConnectedState. handleConnectedState goes home at once if a language
 * map is already loaded; otherwise English runs SendRequestConfig, whose callbacks call
 * sendRequestLanguageContent, and other languages call sendRequestLanguageContent directly.
 * Network callbacks call switchScreen, which the didSwitchScreenToHome flag limits to one launch
 * per instance. Errors go to crashErrorHandling, which starts SendErrorService.
 */
package com.pririra.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.data.ExtraKey;
import com.pririra.data.FragmentID;
import com.pririra.data.LanguageContentResponse;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestConfig;
import com.pririra.request.VolleyRequestLanguageContent;
import com.pririra.response.ConfigResponse;
import com.pririra.services.SendErrorService;
import com.pririra.utils.LoggingExceptionHandler;

import java.util.HashMap;
import java.util.Map;

public class SplashScreen extends BaseFragmentActivity {
    /**
     * Set to true by the first switchScreen call and reset only in onCreate. Several callbacks may
     * call switchScreen for one launch: for English, the config success callback switches, and the
     * later language response switches again. The flag makes the second call return early, so the
     * next activity is not started twice.
     */
    private boolean didSwitchScreenToHome;
    /**
     * Looked up in initLocalizedStrings on each resume. setupListeners, handleNoInternet and
     * handleConnectedState dereference it, so they depend on onResume having run first.
     */
    private Button tryAgainButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // hide the title bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The title feature has to be requested before setContentView; Android throws if a
            // window feature is requested after the content is set.
            setContentView(R.layout.hpsplashscreen);
            // Assigns glob, which every later method reads, and fills in the screen info used in
            // crash reports.
            setupCommonData();

            didSwitchScreenToHome = false;
            System.out.println("SplashScreen onCreate");
        } catch (Exception e) {
            crashErrorHandling(e, "SplashScreen onCreate", 1);
        }
    }

    private void handleConnectedState() {
        try {
            // A stored log from an earlier crash is reported only if it is longer than 20
            // characters; shorter text is ignored and the file is kept. The file is deleted before
            // reporting, so the same log is not sent again on the next resume. The report uses a
            // null exception and passes the log text as the extra info.
            String exceptionString = LoggingExceptionHandler.readExceptions(this);
            if (exceptionString != null && exceptionString.length() > 20) {
                System.out.println(exceptionString);
                LoggingExceptionHandler.deleteExceptionLogFile(this);
                crashErrorHandling(null, exceptionString, 1);
            }

            setupListeners();

            // If a language map is already loaded, for example when a retry runs after a
            // successful load, no request is made.
            if (glob.languageMap != null) {
                switchScreen(FragmentID.HomeSearch.name());
            } else {
                // Hidden while requests are in flight; handleNoInternet shows it again if loading
                // fails.
                tryAgainButton.setVisibility(View.GONE);
                // Only English fetches config first; its callbacks then request language content,
                // so both paths end in sendRequestLanguageContent.
                if (glob.isLanguage("en")) {
                    SendRequestConfig();
                } else {
                    sendRequestLanguageContent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen handleConnectedState", 1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println(getClass().getSimpleName() + " onPause");
    }

    @Override
    protected void onResume() {
        try {
            System.out.println("SplashScreen onResume");
            super.onResume();

            // Runs before the connectivity check because both branches below use tryAgainButton.
            initLocalizedStrings();

            // The check runs on every resume, so coming back to this activity repeats the whole
            // flow.
            if (!glob.myApp.showConnection()) {
                handleNoInternet();
            } else {
                // we have Internet connection
                handleConnectedState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen onResume", 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);

            // Code 1 is the request code used by startActivityForResult in switchScreen. The
            // result code is ignored, so any return from that screen finishes the splash.
            if (requestCode == 1) {
                System.out.println("return from FirstScreen");
                // we returned from FirstScreen so time to end this activity and return to main activity
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen onActivityResult", 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so the default Activity key handling in
        // onKeyDown, including Back, is skipped.
        return false;
    }

    @Override
    public void crashErrorHandling(Exception error, String extra, int mode) {
        try {
            if (error != null) {
                error.printStackTrace();
            }
            // Reloads glob from the application object, so reporting does not depend on
            // setupCommonData having run successfully.
            glob = ((MyApplication) getApplicationContext()).global;

            glob.setupCrashDebugData(error, extra);

            // The "extraCrashInfo" extra tells SendErrorService that the report came from the
            // splash screen; the crash details were placed on glob just above.
            Intent errorIntent = new Intent(this, SendErrorService.class);
            // identify the intent as caused by the splash screen
            errorIntent.putExtra("extraCrashInfo", "splashScreen");

            startService(errorIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getDensityScreenInfo() {
        String densityInfo = null;
        try {
            // The result is appended to the screen size string in setupCommonData, which is why it
            // starts with ", ". Example: a 240 dpi, 480x800 screen with scaledDensity 1.5 gives ",
            // densityHigh-480x800, density=240dpi, scaledDensity=1.5". On an exception it returns
            // null or only the label.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // densityDpi = 160 for medium density screens, 240 for high-density screens, and 120 for low-density screens
            if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                densityInfo = ", densityHigh-";
            } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                densityInfo = ", densityMedium-";
            } else if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
                densityInfo = ", densityLow-";
            } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                densityInfo = ", densityXHigh-";
            } else if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
                densityInfo = ", densityTV-";
            } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                densityInfo = ", densityXXHigh-";
            } else {
                // Any dpi not listed above, such as 420, gives ", densityStrUndefined-420". The
                // number then appears again in the "density=420dpi" part appended below.
                densityInfo = ", densityStrUndefined-" + metrics.densityDpi;
            }

            densityInfo += metrics.widthPixels + "x" + metrics.heightPixels + ", density=" + metrics.densityDpi
                    + "dpi, scaledDensity=" + metrics.scaledDensity;
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen getDensity", 1);
        }
        return densityInfo;
    }

    private String getScreenSize() {
        String screenSize = null;
        try {
            Configuration config = getResources().getConfiguration();

            // screenLayout packs several fields into bits; masking with SCREENLAYOUT_SIZE_MASK
            // isolates the size bucket before comparing.
            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                screenSize = "smallScreen";
            } else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                screenSize = "normalScreen";
            } else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                screenSize = "largeScreen";
            } else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                screenSize = "xLargeScreen";
            } else {
                // The trailing dash joins with the ", density..." text that setupCommonData
                // appends.
                screenSize = "undefined-";
            }
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen getScreenSize", 1);
            // Returning null makes setupCommonData's concatenation begin with the text "null".
            screenSize = null;
        }
        return screenSize;
    }

    private String getTranslationNoInternetForLocale() {
        // The default, with a trailing space, is returned when the locale is null, when no
        // language matches, or after an exception.
        String message = "No Internet ";

        try {
            // The language itself is chosen by isLanguage; the locale string is only used to pick
            // a regional variant for pt and zh.
            String locale = glob.getLocaleForLanguage();
            if (locale != null) {
                if (glob.isLanguage("en")) {
                    message = "No Internet";

                } else if (glob.isLanguage("es")) {
                    message = "No hay conexi\u00f3n a Internet";

                } else if (glob.isLanguage("it")) {
                    message = "No Internet";

                } else if (glob.isLanguage("de")) {
                    message = "Kein Internet";

                } else if (glob.isLanguage("fr")) {
                    message = "Aucune connexion Internet";

                } else if (glob.isLanguage("nl")) {
                    message = "Geen internet";

                } else if (glob.isLanguage("pt")) {
                    // pt_BR gets its own wording; every other Portuguese locale gets the shorter
                    // text.
                    if (locale.contains("pt_BR")) {
                        message = "Sem conex\u00e3o \u00e0 internet";
                    } else {
                        message = "Sem Internet";
                    }

                } else if (glob.isLanguage("da")) {
                    message = "Ikke Internet";

                } else if (glob.isLanguage("sv")) {
                    message = "Inget Internet";

                } else if (glob.isLanguage("no")) {
                    message = "Ikke internettilgang";

                } else if (glob.isLanguage("fi")) {
                    message = "Ei verkkoa";

                } else if (glob.isLanguage("pl")) {
                    message = "Brak Internetu";

                } else if (glob.isLanguage("tr")) {
                    message = "\u0130nternet Yok";

                } else if (glob.isLanguage("hr")) {
                    message = "Nema  interneta";

                } else if (glob.isLanguage("cs")) {
                    message = "Bez internetu";

                } else if (glob.isLanguage("zh")) {
                    // zh_CN gets one string; every other Chinese locale gets the other.
                    if (locale.contains("zh_CN")) {
                        message = "\u6ca1\u6709\u4e92\u8054\u7f51";
                    } else {
                        message = "\u6c92\u6709\u4e92\u806f\u7db2";
                    }
                } else if (glob.isLanguage("el")) {
                    message = "\u0394\u03b5\u03bd \u03c5\u03c0\u03ac\u03c1\u03c7\u03b5\u03b9 Internet";

                } else if (glob.isLanguage("ja")) {
                    message = "\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u304c\u3042\u308a\u307e\u305b\u3093\u3002";

                } else if (glob.isLanguage("ko")) {
                    message = "\uc778\ud130\ub137\uc774 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.";

                } else if (glob.isLanguage("ru")) {
                    message = "\u041d\u0435\u0442 \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0430";

                } else {
                    System.out.println("Missing translation for No Internet");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen getTranslationNoInternet", 1);
        }
        return message;
    }

    private String getTranslationTryAgainNow() {
        // Like the no-internet text, this default with a trailing space stays when the locale is
        // null, when no language matches, or after an exception.
        String text = "Try Again Now ";

        try {
            // keep these hardcoded since getLanguageString depends on a loaded language library
            String locale = glob.getLocaleForLanguage();
            if (locale != null) {
                if (glob.isLanguage("en")) {
                    text = "Try Again Now";

                } else if (glob.isLanguage("es")) {
                    text = "Int\u00e9ntalo de nuevo ahora";

                } else if (glob.isLanguage("it")) {
                    text = "Riprova ora";

                } else if (glob.isLanguage("de")) {
                    text = "Jetzt erneut versuchen";

                } else if (glob.isLanguage("fr")) {
                    text = "Veuillez r\u00e9essayer maintenant";

                } else if (glob.isLanguage("nl")) {
                    text = "Probeer het opnieuw";

                } else if (glob.isLanguage("pt")) {
                    text = "Tente novamente agora";

                } else if (glob.isLanguage("da")) {
                    text = "Pr\u00f8v igen nu";

                } else if (glob.isLanguage("sv")) {
                    text = "F\u00f6rs\u00f6k igen nu";

                } else if (glob.isLanguage("no")) {
                    text = "Pr\u00f8v igjen n\u00e5";

                } else if (glob.isLanguage("fi")) {
                    text = "Yrit\u00e4 uudelleen";

                } else if (glob.isLanguage("pl")) {
                    text = "Spr\u00f3buj ponownie";

                } else if (glob.isLanguage("tr")) {
                    text = "\u015eimdi Tekrar Deneyin";

                } else if (glob.isLanguage("hr")) {
                    text = "ada poku\u0161ajte ponovo";

                } else if (glob.isLanguage("cs")) {
                    text = "Te\u010f zkuste znovu";

                } else if (glob.isLanguage("zh")) {
                    // zh_CN gets one string; every other Chinese locale gets the other.
                    if (locale.contains("zh_CN")) {
                        text = "\u73b0\u5728\u518d\u8bd5\u4e00\u6b21";
                    } else {
                        text = "\u73fe\u5728\u518d\u8a66\u4e00\u6b21";
                    }
                } else if (glob.isLanguage("el")) {
                    text = "\u03a0\u03c1\u03bf\u03c3\u03c0\u03b1\u03b8\u03ae\u03c3\u03c4\u03b5 \u03c0\u03ac\u03bb\u03b9 \u03c4\u03ce\u03c1\u03b1";

                } else if (glob.isLanguage("ja")) {
                    text = "\u518d\u8a66\u884c\u3059\u308b";

                } else if (glob.isLanguage("ko")) {
                    text = "\uc9c0\uae08 \ub2e4\uc2dc \uc2dc\ub3c4\ud569\ub2c8\ub2e4.";

                } else if (glob.isLanguage("ru")) {
                    text = "\u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0435 \u0440\u0430\u0437";

                } else {
                    System.out.println("Missing translation for Try Again Now");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen getTranslationTryAgain", 1);
        }

        return text;
    }

    private void handleNoInternet() {
        try {
            // The listener is set before the button is made visible, so a tap always rechecks the
            // connection.
            setupListeners();
            tryAgainButton.setVisibility(View.VISIBLE);
            String message = getTranslationNoInternetForLocale();

            // The localized text is passed as the first argument, with an empty string as the
            // second.
            showMessage(message, "");
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen handleNoInternet", 1);
        }
    }

    private void initLocalizedStrings() {
        try {
            // The view is looked up again on each resume, which also keeps the field set for later
            // methods.
            tryAgainButton = (Button) findViewById(R.id.TryAgainButton);

            String tryAgainNow = getTranslationTryAgainNow();
            tryAgainButton.setText(tryAgainNow);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "Splash InitLocalStrings", 1);
        }
    }

    private void setupListeners() {
        try {
            // Each call replaces the previous listener, so calling this from both
            // handleConnectedState and handleNoInternet does not stack handlers. A tap reruns the
            // same check-and-branch as onResume.
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!glob.myApp.showConnection()) {
                        handleNoInternet();
                    } else {
                        handleConnectedState();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "Splash SetupListeners", 1);
        }
    }

    private void SendRequestConfig() {
        try {
            // Only reached for English, so the config is always requested with en_US.
            String url = "https://www.booking-service.example/Common/Services/Mobile/Config.cfc?method=GetConfigValues&Locale=en_US";
            VolleyRequestConfig gsonRequest = new VolleyRequestConfig(url, ConfigResponse.class, new Response.Listener<ConfigResponse>() {
                @Override
                public void onResponse(ConfigResponse response) {
                    // The config is stored first, then language content is requested. English
                    // locales switch right away without waiting for language content. The English
                    // check is a substring match on the locale string.
                    glob.setConfig(response);
                    sendRequestLanguageContent();
                    if (glob.getLocaleForLanguage().contains("en")) {
                        switchScreen(FragmentID.HomeSearch.name());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A config failure still lets English continue to the home screen and still
                    // requests language content. The order is the reverse of the success path, but
                    // didSwitchScreenToHome keeps it to one launch.
                    if (glob.getLocaleForLanguage().contains("en")) {
                        switchScreen(FragmentID.HomeSearch.name());
                    }
                    sendRequestLanguageContent();
                }
            });
            // The tag lets the Volley queue pick out this request, for example with cancelAll.
            gsonRequest.setTag("config");

// Access the RequestQueue through your singleton class.
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen sendRequestConfig", 1);
        }
    }

    private void setupCommonData() {
        try {
            // Must come first because the lines below write into glob.crashData.
            glob = Common.getInstance();

            glob.crashData.screenInfo = getScreenSize();
            // Joins the two parts, for example "normalScreen, densityHigh-480x800, density=240dpi,
            // scaledDensity=1.5".
            glob.crashData.screenInfo = glob.crashData.screenInfo + getDensityScreenInfo();

            glob.crashData.cleanLaunch = true;
            glob.appVersion = getString(R.string.VersionName);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen setupCommonData", 1);
        }
    }

    protected void switchScreen(String fragmentName) {
        try {

            // Guards against the repeated calls from config and language callbacks; the flag is
            // set before any intent is built, so even a failed launch blocks later calls.
            if (didSwitchScreenToHome) {
                System.out.println("Root already showing");
                return;
            }
            didSwitchScreenToHome = true;

            Intent intent;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // An empty default means "no stored user", so only a non-empty stored name sends the
            // user to LoginActivity.
            String userName = prefs.getString("LoginUserName", "");

            // if a login user name is stored switch screen to LoginActivity
            if (!userName.isEmpty()) {
                intent = new Intent(this, LoginActivity.class);

            } else {
                // The isTablet resource chooses between the two home activities; both are told to
                // open the HomeSearch fragment.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    intent = new Intent(this, TabletHomeActivity.class);
                    intent.putExtra(ExtraKey.FragmentName.name(), FragmentID.HomeSearch.name());

                } else {
                    intent = new Intent(this, HotelSearchActivity.class);
                    intent.putExtra(ExtraKey.FragmentName.name(), FragmentID.HomeSearch.name());
                }
            }

            // Request code 1 is what onActivityResult checks before finishing this activity.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen switchScreen", 1);
        }
    }


    private void sendRequestLanguageContent() {
        try {
            // Final so the callbacks below can use the same locale that was sent in the request.
            final String locale = glob.getLocaleForLanguage();
            String url = "https://www.booking-service.example/Common/Services/Mobile/Config.cfc?method=GetLanguageContent&Locale=" + locale;

            // The locale is sent both in the URL query and as the Language and Locale parameters.
            Map<String, String> params = new HashMap<String, String>();
            params.put("Category", "Mobile App");
            params.put("Language", locale);
            params.put("Locale", locale);

            VolleyRequestLanguageContent gsonRequest = new VolleyRequestLanguageContent(url, LanguageContentResponse.class, params, new Response.Listener<LanguageContentResponse>() {
                @Override
                public void onResponse(LanguageContentResponse response) {
                    System.out.print("onResponse sendRequestLanguageContent");
                    // Outcomes: a map is returned, so go home; no map and a non-English locale, so
                    // show the no-internet screen with retry; no map and English, so go home
                    // anyway, with English text needing no downloaded map.
                    if (response != null) {
                        glob.languageMap = response.getLanguageMap();
                        if (glob.languageMap != null) {
                            int numEntries = glob.languageMap.size();
                            System.out.println("SplashScreen languageMap numEntries=" + numEntries);
                            switchScreen(FragmentID.HomeSearch.name());
                        } else if (!locale.contains("en")) {
                            handleNoInternet();
                        } else {
                            switchScreen(FragmentID.HomeSearch.name());
                        }
                    } else {
                        System.out.println("sendRequestLanguageContent null response");
                        // For English locales nothing happens here, because the config callbacks
                        // already call switchScreen for those locales.
                        if (!locale.contains("en")) {
                            handleNoInternet();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    System.out.println("onErrorResponse sendRequestLanguageContent Error: " + error.getMessage());
                    // As with a null response, only non-English locales fall back to the retry
                    // screen; English relies on the config callbacks.
                    if (!locale.contains("en")) {
                        handleNoInternet();
                    }
                }
            });
            // The tag lets the Volley queue pick out this request.
            gsonRequest.setTag("getLanguageContent");
// Access the RequestQueue through your singleton class.
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SplashScreen sendRequestLanguage", 1);
        }
    }

}

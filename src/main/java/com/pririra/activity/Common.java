package com.pririra.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.pririra.data.BookingData;
import com.pririra.data.CrashDebugData;
import com.pririra.response.ConfigResponse;
import com.pririra.singletons.Global;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide state shared by the screens: translations and locale, fonts, crash data, server
 * config, the flags and payloads screens hand to each other, and small date, currency and string
 * helpers. MyApplication creates it with initInstance() and keeps it as MyApplication.global;
 * everything else reaches the same object through getInstance().
 */
public class Common {

    /**
     * Created only through initInstance(); both accessors are synchronized on the class, so at
     * most one instance exists.
     */
    private static Common instance;

    /**
     * Set by MyApplication.onCreate right after initInstance().
     */
    public MyApplication myApp;

    // ****************** Language ******************

    /**
     * Translations from GetLanguageContent, filled by SplashScreen. Null means the content has not
     * been loaded yet, which SplashScreen tests before fetching it.
     */
    public Map<String, String> languageMap;

    // ****************** Crash data and app info ******************

    /**
     * One record for the whole app; setupCrashDebugData fills the crash fields and
     * SendErrorService reads them.
     */
    public CrashDebugData crashData;

    /**
     * When set, HomeSearchFragment sends a report on its next resume and clears the flag.
     */
    public boolean sendCrashReport;

    /**
     * The VersionName string, set by SplashScreen and sent with requests.
     */
    public String appVersion;

    /**
     * Starts with ConfigResponse's built-in defaults, so callers can read it before or without
     * a server response.
     */
    private ConfigResponse config = new ConfigResponse();

    // ****************** Flags shared by the search screens ******************

    /**
     * True in account mode (hotel or group login), false in consumer mode.
     */
    public boolean accountServices;
    public boolean nearMePending;
    public boolean searchByCityPending;
    public boolean filtersChangedLocal;
    public boolean filtersChangedServer;
    public boolean mRateFiltersChangedLocal;
    public boolean mRateFiltersChangedServer;
    public boolean mCurrentLocationSortPending;
    /**
     * Set once the first near-me (top ten) search has gone out.
     */
    public boolean mDidSendTopTenLocation;
    public boolean mMapCoordinateSearchInProgress;
    public boolean showContestDialogPending;
    public boolean didSuccessfulBooking;
    public boolean hotelPushRegInProgress;
    public int mFromScreen;
    /**
     * When SearchBoxFragment was last shown; RoomRatesFragment shows it again on a new day.
     */
    public Date mDateSearchBoxShown;

    // ****************** Payloads handed from one screen to the next ******************

    /**
     * The page WebViewFragment and WebViewDialogFragment open.
     */
    public String webViewUrlStr;
    /**
     * The text DescriptionFragment shows.
     */
    public String descriptionText;
    /**
     * The booking the booking-detail screen shows.
     */
    public BookingData selectedBookingData;

    /** Display form of dates, also the form bookings are stored in. */
    private static final String DISPLAY_DATE_FORMAT = "EEE, MMM dd, yyyy";
    private static final String DISPLAY_DATE_FORMAT_NO_YEAR = "EEE, MMM dd";
    /** Form of the dates the server sends and receives. */
    private static final String SERVER_DATE_FORMAT = "MM/dd/yyyy";

    /**
     * 24L keeps the product a long: 86,400,000 ms.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * Private, so initInstance() is the only way to create one.
     */
    private Common() {
        crashData = new CrashDebugData();
        // Common is created from Application.onCreate, so this is the launch time.
        crashData.appLaunchedDate = new Date();
        // This can still be null here; the version read below is then skipped and SplashScreen
        // sets it later.
        myApp = MyApplication.getInstance();
        // SplashScreen sets it too; reading it here keeps it set when a later screen is the
        // first one restored after the process was killed.
        try {
            if (myApp != null) {
                appVersion = myApp.getString(R.string.VersionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the singleton if needed. Called once from MyApplication.onCreate.
     */
    public static synchronized Common initInstance() {
        if (instance == null) {
            instance = new Common();
        }
        return instance;
    }

    /**
     * The same object MyApplication holds as global.
     */
    public static synchronized Common getInstance() {
        // Creates the instance lazily if this runs before MyApplication.onCreate has called
        // initInstance().
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    // ****************** Language ******************

    /**
     * The translation of key, or "" when there is none or the content has not loaded. Callers then
     * fall back to the string resource of the same name and then to the key.
     */
    public String getTranslatedString(String key) {
        // Read once into a local, so the null check and the lookup use the same map even if
        // languageMap is replaced in between.
        Map<String, String> map = languageMap;
        if (key == null || map == null) {
            return "";
        }
        String s = map.get(key);
        return (s == null) ? "" : s;
    }

    /**
     * Lookup order: the translation, then the app's string resource with that name, then the key
     * itself.
     */
    public String getString(String key) {
        if (key == null) {
            return "";
        }
        String s = getTranslatedString(key);
        if (!s.isEmpty()) {
            return s;
        }
        try {
            // Falls back to the application context when myApp has not been set yet.
            Context context = (myApp != null) ? myApp : MyApplication.getAppContext();
            if (context != null) {
                Resources res = context.getResources();
                // Lookup by name at run time; getIdentifier returns 0 when no string resource has
                // that name.
                int id = res.getIdentifier(key, "string", context.getPackageName());
                if (id != 0) {
                    s = res.getString(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null; e.g. a key with neither a translation nor a resource comes back unchanged.
        return (s == null || s.isEmpty()) ? key : s;
    }

    /**
     * The device locale in the underscore form the server takes, e.g. "en_US", "pt_BR", "zh_TW".
     */
    public String getLocaleForLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // A locale with no language reports the server default.
        if (language == null || language.isEmpty()) {
            return "en_US";
        }
        if (country == null || country.isEmpty()) {
            // Keeps the "xx_YY" form; English without a region is taken as US English.
            country = language.equals("en") ? "US" : language.toUpperCase(Locale.US);
        }
        return language + "_" + country;
    }

    /**
     * True when the device language is languageCode, ignoring case ("En" matches en_US).
     * Norwegian matches "no" whether the device reports nb, nn or no.
     */
    public boolean isLanguage(String languageCode) {
        if (languageCode == null) {
            return false;
        }
        String current = getLocaleForLanguage();
        // Keeps only the language part, e.g. "pt_BR" becomes "pt".
        int sep = current.indexOf('_');
        if (sep >= 0) {
            current = current.substring(0, sep);
        }
        return normalizeLanguage(current).equalsIgnoreCase(normalizeLanguage(languageCode));
    }

    private static String normalizeLanguage(String code) {
        // Lowercases with Locale.US so the device locale cannot change letters, as the Turkish
        // dotless i would.
        String c = code.trim().toLowerCase(Locale.US);
        if (c.equals("nb") || c.equals("nn")) {
            return "no";
        }
        return c;
    }

    // ****************** Fonts ******************

    /** The faces Global already loaded, so each font file is read only once. */
    public Typeface getFontRegular() {
        return Global.INSTANCE.getRegularTypeface();
    }

    public Typeface getFontMedium() {
        return Global.INSTANCE.getMediumTypeface();
    }

    public Typeface getFontSemibold() {
        return Global.INSTANCE.getSemiboldTypeface();
    }

    public Typeface getFontBold() {
        return Global.INSTANCE.getBoldTypeface();
    }

    // ****************** Crash data ******************

    /**
     * Records a crash or a report in crashData before SendErrorService is started: the time,
     * the screen, up to four app stack locations, the exception text and the extra info. Without
     * an exception (a report) the locations are those of the code that asked for the report.
     * history, screenInfo, the connection flags and appLaunchedDate are kept as they are.
     *
     * @param e - the exception, or null for a report without one.
     * @param extraInfo - text that helps debug, sent as extraCrashInfo.
     */
    public synchronized void setupCrashDebugData(Exception e, String extraInfo) {
        try {
            CrashDebugData data = crashData;
            data.crashDate = new Date();
            data.extraCrashInfo = extraInfo;
            // 1 marks a crash with an exception, 0 a report without one.
            data.severity = (e != null) ? 1 : 0;
            data.globIsNull = false;
            if (data.appLaunchedDate == null) {
                data.appLaunchedDate = data.crashDate;
            }
            // Cleared first so locations from an earlier crash or report never carry over into
            // this one.
            data.crashScreen = null;
            data.crashSrc = null;
            data.crashInfo = null;
            data.crashMethodLineNum = null;
            data.crashMethodLineNum2 = null;
            data.crashMethodLineNum3 = null;
            data.crashMethodLineNum4 = null;

            List<StackTraceElement> frames = new ArrayList<>();
            if (e != null) {
                data.crashInfo = e.toString();
                Throwable cause = e.getCause();
                // Only the direct cause is added, e.g. "java.lang.RuntimeException: x caused by
                // java.io.IOException: y".
                if (cause != null && cause != e) {
                    data.crashInfo += " caused by " + cause.toString();
                }
                StackTraceElement[] trace = e.getStackTrace();
                if (trace != null && trace.length > 0) {
                    // Where it was thrown, which may be inside a library.
                    data.crashSrc = trace[0].toString();
                    for (StackTraceElement frame : trace) {
                        // Keeps only the app's own frames, skipping Common, so the recorded
                        // locations point at screen code.
                        if (isAppFrame(frame)) {
                            frames.add(frame);
                        }
                    }
                    // With no app frame at all, the whole trace is used so the location fields are
                    // not left empty.
                    if (frames.isEmpty()) {
                        for (StackTraceElement frame : trace) {
                            frames.add(frame);
                        }
                    }
                }
            } else {
                // A new Throwable captures the current call stack; dropping the reporting frames
                // makes the first kept frame the caller that asked for the report.
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (isAppFrame(frame) && !isReportingFrame(frame)) {
                        frames.add(frame);
                    }
                }
                // crashSrc stays null when no app frame is found.
                if (!frames.isEmpty()) {
                    data.crashSrc = frames.get(0).toString();
                }
            }

            if (!frames.isEmpty()) {
                data.crashScreen = screenName(frames);
                data.crashMethodLineNum = methodLine(frames, 0);
                data.crashMethodLineNum2 = methodLine(frames, 1);
                data.crashMethodLineNum3 = methodLine(frames, 2);
                data.crashMethodLineNum4 = methodLine(frames, 3);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private static boolean isAppFrame(StackTraceElement frame) {
        String cls = frame.getClassName();
        // The prefix test also drops Common's nested classes and any class in the package whose
        // name begins with "Common".
        return cls != null && cls.startsWith("com.pririra.") && !cls.startsWith(Common.class.getName());
    }

    /**
     * Frames of the reporting code itself, skipped when there is no exception.
     */
    private static boolean isReportingFrame(StackTraceElement frame) {
        String cls = frame.getClassName();
        String method = frame.getMethodName();
        // Only called after isAppFrame, which has already rejected a null class name.
        return cls.startsWith(Global.class.getName())
                || "crashErrorHandling".equals(method)
                || "sendErrorReport".equals(method);
    }

    private static String simpleClassName(StackTraceElement frame) {
        String cls = frame.getClassName();
        // lastIndexOf gives -1 for a class with no package, so the whole name is kept.
        return cls.substring(cls.lastIndexOf('.') + 1);
    }

    /**
     * The first class in the frames that is a screen rather than a shared base class, without
     * its inner class part, e.g. "HotelListFragment".
     */
    private static String screenName(List<StackTraceElement> frames) {
        String first = null;
        for (StackTraceElement frame : frames) {
            String name = simpleClassName(frame);
            int inner = name.indexOf('$');
            // inner > 0 keeps a name that begins with "$" as it is.
            if (inner > 0) {
                name = name.substring(0, inner);
            }
            if (first == null) {
                first = name;
            }
            // Shared base classes such as BaseFragment are skipped; when every frame is one, the
            // first name is returned.
            if (!name.startsWith("Base")) {
                return name;
            }
        }
        return first;
    }

    /**
     * e.g. "HotelListFragment$HotelViewHolder.bindHotelData:2103", or null past the last frame.
     */
    private static String methodLine(List<StackTraceElement> frames, int index) {
        // Indexes 0 to 3 fill the four location fields; a shorter list leaves the rest null.
        if (index >= frames.size()) {
            return null;
        }
        StackTraceElement frame = frames.get(index);
        // getLineNumber is negative when the line is unknown, e.g. ":-1".
        return simpleClassName(frame) + "." + frame.getMethodName() + ":" + frame.getLineNumber();
    }

    // ****************** Config ******************

    public ConfigResponse getConfig() {
        return config;
    }

    /**
     * Keeps the server's config and marks it as coming from the server. A null response leaves the
     * current values.
     */
    public void setConfig(ConfigResponse response) {
        if (response == null) {
            return;
        }
        response.setGotFromServer(true);
        // Replaced as a whole, not merged into the defaults.
        config = response;
    }

    // ****************** Dates ******************

    /**
     * e.g. "Tue, Jun 03, 2025", in the device locale; "" for null. Bookings are stored in this
     * form.
     */
    public static String dateFormatForDisplay(Date date) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat holds mutable state, so each call makes its own instead of sharing one
        // across threads.
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * e.g. "Tue, Jun 03", for the check-in and check-out labels; "" for null.
     */
    public static String dateFormatForDisplayNoYear(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT_NO_YEAR, Locale.getDefault()).format(date);
    }

    /**
     * Formats a stored display date ("EEE, MMM dd, yyyy") or a server date ("MM/dd/yyyy") for
     * display. Returns "" when the text is null or neither form parses.
     */
    public static String dateFormatForDisplayFromString(String dateString) {
        if (dateString == null) {
            return "";
        }
        String text = dateString.trim();
        if (text.isEmpty()) {
            return "";
        }
        // Order matters: the device-locale display form first, then the same form in US English
        // for dates stored under another locale, then the server form.
        SimpleDateFormat[] formats = {
                new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()),
                new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US),
                new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US)
        };
        for (SimpleDateFormat format : formats) {
            // Strict parsing rejects "02/30/2025" instead of rolling it into March.
            format.setLenient(false);
            try {
                // parse(String) reads from the start and ignores trailing text, so "06/03/2025
                // 10:00" also matches the server form.
                return dateFormatForDisplay(format.parse(text));
            } catch (ParseException e) {
                // try the next form
            }
        }
        return "";
    }

    /**
     * The same time one day later. A null date counts as now.
     */
    public static Date getNextDate(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        // Rolls over month and year ends, e.g. Jan 31 becomes Feb 1 and Dec 31 becomes Jan 1.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * Now plus one day.
     */
    public static Date getTomorrowDate() {
        return getNextDate(new Date());
    }

    /**
     * True when date falls on a day before today; the time of day is ignored. False for null.
     */
    public static boolean isDateBeforeToday(Date date) {
        if (date == null) {
            return false;
        }
        return startOfDay(date) < startOfDay(new Date());
    }

    /**
     * True when toDate is on or before the day of fromDate, since a stay needs at least one night.
     * False when either date is null.
     */
    public static boolean isToDateBeforeFromDate(Date fromDate, Date toDate) {
        if (fromDate == null || toDate == null) {
            return false;
        }
        // The same day counts as before: from Jun 3 to Jun 3 is zero nights, so true.
        return startOfDay(toDate) <= startOfDay(fromDate);
    }

    /**
     * True when date falls on today's date. False for null.
     */
    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        return startOfDay(date) == startOfDay(new Date());
    }

    /**
     * Calendar days from fromDate to toDate (negative when toDate is earlier); 0 when either is
     * null.
     */
    public static long countDaysBetween(Date fromDate, Date toDate) {
        if (fromDate == null || toDate == null) {
            return 0;
        }
        // Rounded, so a day shortened or lengthened by a daylight saving change still counts as one.
        return Math.round((startOfDay(toDate) - startOfDay(fromDate)) / (double) MILLIS_PER_DAY);
    }

    private static long startOfDay(Date date) {
        // Days are cut at midnight in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // ****************** Currency ******************

    /**
     * The symbol of currencyCode in the device locale, e.g. "€" for EUR; the code itself when it
     * is not a known currency, "" for null or empty.
     */
    public static String getCurrencySymbol(String currencyCode) {
        if (currencyCode == null || currencyCode.trim().isEmpty()) {
            return "";
        }
        // Upper-cased so "usd" is accepted too.
        String code = currencyCode.trim().toUpperCase(Locale.US);
        try {
            // getSymbol gives the code itself, e.g. "USD", when the locale has no symbol for that
            // currency.
            return Currency.getInstance(code).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return code;
        }
    }

    /**
     * amount as money in the device locale, e.g. "$1,234.50". With currencyCode null or unknown
     * the device locale's own currency is used.
     */
    public static String getLocalCurrency(float amount, String currencyCode) {
        // The currency instance uses the currency's own decimals, e.g. JPY shows none.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        if (currencyCode != null && !currencyCode.trim().isEmpty()) {
            try {
                format.setCurrency(Currency.getInstance(currencyCode.trim().toUpperCase(Locale.US)));
            } catch (IllegalArgumentException e) {
                // unknown code: keep the locale's currency
            }
        }
        return format.format(amount);
    }

    /**
     * amount with the currency's symbol followed by its code, e.g. "$150.00 USD", "€99.50 EUR".
     * An unknown code gives the plain amount and the code; a null or empty code gives
     * getLocalCurrency(amount, null).
     */
    public static String getLocalCurrencyWithCode(float amount, String currencyCode) {
        if (currencyCode == null || currencyCode.trim().isEmpty()) {
            return getLocalCurrency(amount, null);
        }
        String code = currencyCode.trim().toUpperCase(Locale.US);
        try {
            Currency currency = Currency.getInstance(code);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(currency);
            // e.g. 150 with "usd" in en_US gives "$150.00 USD".
            return format.format(amount) + " " + code;
        } catch (IllegalArgumentException e) {
            // Fixed two decimals for an unknown code, e.g. 1234.5 with "ABC" gives "1,234.50 ABC"
            // in en_US.
            NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            return format.format(amount) + " " + code;
        }
    }

    /**
     * The label shown next to a price: the translation of the currency code when the language
     * content has one, otherwise the code itself, e.g. "USD"; "" for null.
     */
    public String getLocalizedCurrencyName(String currencyCode) {
        if (currencyCode == null) {
            return "";
        }
        String code = currencyCode.trim();
        if (code.isEmpty()) {
            return "";
        }
        // Trimmed but not upper-cased, so the key must match the translation's case.
        String translated = getTranslatedString(code);
        return translated.isEmpty() ? code : translated;
    }

    // ****************** Device and platform ******************

    /**
     * The R.bool.isTablet resource, as BaseModuleActivity.isTablet() reads it. A null context
     * falls back to the application.
     */
    public boolean isTablet(Context context) {
        // Order: the given context, then myApp, then the application context; false when all are
        // null.
        Context ctx = (context != null) ? context : myApp;
        if (ctx == null) {
            ctx = MyApplication.getAppContext();
        }
        return ctx != null && ctx.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Opens the app's store page in the store app, or on the web store when no app handles market
     * links.
     */
    public void gotoAppStoreReviews(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            String packageName = activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            PackageManager packageManager = activity.getApplicationContext().getPackageManager();
            // resolveActivity returns null when no installed app takes market: links, so the web
            // URL is used; with no PackageManager the market link is kept.
            if (packageManager != null && intent.resolveActivity(packageManager) == null) {
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            }
            // The store runs in its own task and stays off the back stack, so returning lands on
            // the screen that opened it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Global.crashErrorHandling(e, "Common gotoAppStoreReviews");
        }
    }

    /**
     * "tel:" followed by the digits of rawPhone (and a leading "+"), e.g. "1-800-555-0102" and
     * "tel:1-800-555-0102" both give "tel:18005550102". "" when there are no digits.
     */
    public static String getTelUrl(String rawPhone) {
        if (rawPhone == null) {
            return "";
        }
        String number = rawPhone.trim();
        // regionMatches with ignoreCase strips "TEL:" as well as "tel:".
        if (number.regionMatches(true, 0, "tel:", 0, 4)) {
            number = number.substring(4).trim();
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (c == '+' && digits.length() == 0) {
                digits.append(c);
            }
        }
        // A lone "+" also gives "".
        if (digits.length() == 0 || (digits.length() == 1 && digits.charAt(0) == '+')) {
            return "";
        }
        return "tel:" + digits;
    }

    // ****************** Strings and resources ******************

    /**
     * HTML text as styled text; null gives empty text.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        String source = (html == null) ? "" : html;
        // API 24 and up take the flags form; older versions only have the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT);
        }
        return Html.fromHtml(source);
    }

    /**
     * The whole raw resource as UTF-8 text, or "" if it cannot be read.
     */
    public static String readFromfile(Resources resources, int rawResId) {
        if (resources == null) {
            return "";
        }
        // try-with-resources closes the stream on every path.
        try (InputStream in = resources.openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps multi-byte characters intact when they span two
            // 4096-byte reads.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Splits text at each occurrence of delimiter, taken literally ("|" is not a pattern). Every
     * field is kept, empty ones too, so parallel lists stay aligned. Null text gives null, ""
     * gives an empty array.
     */
    public static String[] getStringArrayFromStringWithDelimiter(String text, String delimiter) {
        // Unlike String.split, trailing empty fields are kept: "a||b|" with "|" gives ["a", "",
        // "b", ""].
        if (text == null) {
            return null;
        }
        if (text.isEmpty()) {
            return new String[0];
        }
        if (delimiter == null || delimiter.isEmpty()) {
            return new String[] { text };
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        int found;
        while ((found = text.indexOf(delimiter, start)) >= 0) {
            parts.add(text.substring(start, found));
            // Searching resumes past the whole delimiter, so matches never overlap: "aaa" with
            // "aa" gives ["", "a"].
            start = found + delimiter.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * The values joined with delimiter, e.g. "12,15,18"; "" for null.
     */
    public static String convertIntArrayToString(int[] values, String delimiter) {
        if (values == null) {
            return "";
        }
        // A null delimiter joins with nothing: {1, 2} gives "12".
        String separator = (delimiter == null) ? "" : delimiter;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * The values joined with delimiter, null entries skipped; "" for null.
     */
    public static String convertArrayToString(String[] values, String delimiter) {
        if (values == null) {
            return "";
        }
        String separator = (delimiter == null) ? "" : delimiter;
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String value : values) {
            // Skipping nulls here keeps separators from doubling: {"a", null, "b"} with "," gives
            // "a,b"; empty strings are kept.
            if (value == null) {
                continue;
            }
            if (!first) {
                sb.append(separator);
            }
            sb.append(value);
            first = false;
        }
        return sb.toString();
    }

    /**
     * Makes a thumbnail URL loadable: trimmed, "//host/x" and "http://" become https. Null or blank
     * gives "", which leaves the image view on its default image.
     */
    public static String validateImageUrl(String url) {
        if (url == null) {
            return "";
        }
        String u = url.trim();
        if (u.isEmpty()) {
            return "";
        }
        if (u.startsWith("//")) {
            return "https:" + u;
        }
        if (u.regionMatches(true, 0, "http://", 0, 7)) {
            return "https://" + u.substring(7);
        }
        return u;
    }
}

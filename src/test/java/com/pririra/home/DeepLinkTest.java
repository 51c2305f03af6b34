/*
 * Robolectric tests that open DeepLinkCityPage with an ACTION_VIEW intent and check which single
 * activity it starts, which "DeepLink" extra that intent carries, and what it leaves in the shared
 * singletons CheckRatesResults, SearchCriteria and Common. Each case calls link() to build the
 * page, then theOneStarted() to take and check its started intent; some cases then build the
 * started activity from that intent.
 */
package com.pririra.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.pririra.activity.*;
import com.pririra.data.ExtraKey;
import com.pririra.data.SearchCriteria;
import com.pririra.fragments.WebViewFragment;
import com.pririra.singletons.CheckRatesResults;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 2: a link opens DeepLinkCityPage, which starts the hotel page, the city's results or the web page, once. */
public class DeepLinkTest extends HomeTest {

    private static final String SITE = "https://www.travel-site.example";

    @Test // job 2
    public void aHotelLinkOpensThatHotelsPage() {
        DeepLinkCityPage page = link(SITE + "/Hotels/600101/Reservations-Capitol-View-Hotel-Austin");
        Intent next = theOneStarted(page, HotelRoomsActivity.class, "HotelDetails");
        HotelRoomsActivity rooms = Robolectric.buildActivity(HotelRoomsActivity.class, next).setup().get();
        waitFor("the linked hotel's page",
                () -> shownTexts(idle(rooms).getWindow().getDecorView()).contains("Capitol View Hotel"));
    }

    @Test // the shapes DeepLinkCityPage parses
    public void eachLinkShapeOpensItsScreenOnce() {
        // A hotel id can come as a path segment, a hid in a .cfm query, or a hid before or after
        // other query parameters; every shape must leave the same id as the deep-link hpid.
        String[][] hotels = {{"/Hotels/600102/Reservations-Alamo-Plaza", "600102"},
                {"/reservations/hotel.cfm?hid=600104", "600104"}, {"/stay?ref=mail&hid=600302", "600302"},
                {"/stay?hid=600302&ref=mail", "600302"}};
        for (String[] hotel : hotels) {
            theOneStarted(link(SITE + hotel[0]), HotelRoomsActivity.class, "HotelDetails");
            assertEquals(hotel[0], hotel[1], CheckRatesResults.getInstance().getDeepLinkHpid());
        }
        // Hyphens in a city name become spaces, so "San-Antonio" must read "San Antonio"; a URI
        // fragment and the nested link parameter must not change the city found.
        String[][] cities = {{"/zip/Austin-hotels-in-78701", "Austin"}, {"/hotels-in-San-Antonio.html", "San Antonio"},
                {"/hotels?city=Denver#list", "Denver"}, {"/app?link=hotels/New-York&apn=com.pririra.activity", "New York"}};
        for (String[] city : cities) {
            Intent next = theOneStarted(link(SITE + city[0]), HotelSearchActivity.class, "CityPage");
            assertEquals("HomeSearch", next.getStringExtra(ExtraKey.FragmentName.name()));
            assertEquals(city[0], city[1], SearchCriteria.getInstance().getSearchDestination());
            assertTrue(Common.getInstance().searchByCityPending);
        }
        Intent web = theOneStarted(link(SITE + "/deals/summer-weekends"), HomeActivity.class, "WebView");
        // A site path that names no hotel or city goes to the web view with sc=androidApp&iframe=1
        // appended, and HomeActivity shows that URL in a WebViewFragment.
        assertEquals(SITE + "/deals/summer-weekends?sc=androidApp&iframe=1", Common.getInstance().webViewUrlStr);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, web).setup().get();
        assertTrue(master(home) instanceof WebViewFragment);

        // A host other than SITE, and an intent with no data, both fall back to
        // HotelSearchActivity with no DeepLink extra.
        theOneStarted(link("https://elsewhere.example/deals/summer-weekends"), HotelSearchActivity.class, null);
        Intent none = theOneStarted(link(null), HotelSearchActivity.class, null);
        assertEquals("HomeSearch", none.getStringExtra(ExtraKey.FragmentName.name()));
    }

    /** Starts the link activity as a cold start does (no language content yet) and lets config and language load. */
    static DeepLinkCityPage link(String url) {
        // With languageMap cleared, the waitFor below can only pass once the page has loaded the
        // language content again.
        Common.getInstance().languageMap = null;
        Intent view = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkCityPage.class);
        DeepLinkCityPage page = Robolectric.buildActivity(DeepLinkCityPage.class, view).setup().get();
        waitFor("config and language content", () -> Common.getInstance().languageMap);
        // The extra idle passes let callbacks that run after loading start the next activity
        // before theOneStarted counts the intents.
        for (int i = 0; i < 20; i++)
            idle(page);
        return page;
    }

    static Intent theOneStarted(DeepLinkCityPage page, Class<?> expected, String deepLink) {
        List<Intent> started = new ArrayList<>();
        // Each getNextStartedActivity call takes one intent off the queue, so this loop collects
        // them all, and a page that starts two activities fails the count.
        for (Intent i; (i = shadowOf(page).getNextStartedActivity()) != null; )
            started.add(i);
        assertEquals("activities started by " + page.getIntent().getData(), 1, started.size());
        assertEquals(expected.getName(), started.get(0).getComponent().getClassName());
        // Passing null asserts that the started intent has no DeepLink extra.
        assertEquals(deepLink, started.get(0).getStringExtra("DeepLink"));
        return started.get(0);
    }
}

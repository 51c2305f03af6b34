package com.pririra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.pririra.activity.GroupActivity;
import com.pririra.activity.HotelActivity;
import com.pririra.activity.LoginActivity;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.AccountInfo;
import com.pririra.singletons.LoginObj;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 22: logging in to a hotel or group account, the form's refusals, the session kept, log off. */
public class LoginTest extends AccountTest {

    @Test
    public void hotelLoginKeepsSessionAndLogOffReturnsToForm() {
        HotelActivity hotel = logIn("alamo@example.com", "alamopass1", HotelActivity.class);
        shown(hotel, "HotelMainCounts");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AccountInfo stored = app.getLoginFromDb();
        assertEquals("alamo@example.com alamopass1", stored.getUserName() + " " + stored.getPassword());
        assertEquals("alamo@example.com",
                PreferenceManager.getDefaultSharedPreferences(app).getString("LoginUserName", ""));
        assertTrue(LoginObj.isLoggedIn());

        click(shown(hotel, "HotelMainCounts"), R.id.LogOffButton);
        assertFalse(LoginObj.isLoggedIn());
        LoginActivity again = follow(hotel, LoginActivity.class).get();
        shown(again, "Login");
        // log off keeps the stored user name and password: the form is filled in again
        assertEquals("alamo@example.com", ((EditText) again.findViewById(R.id.xUserEmail)).getText().toString());
        assertEquals("alamopass1", ((EditText) again.findViewById(R.id.xUserPassword)).getText().toString());
    }

    @Test
    public void groupLoginOpensGroupRequestsAndLogsOff() {
        GroupActivity group = logIn("group@example.com", "grouppass1", GroupActivity.class);
        shown(group, "GroupSummary");
        assertTrue(LoginObj.isLoggedIn());
        shadowOf(group).clickMenuItem(R.id.menu_item_logoff);
        assertFalse(LoginObj.isLoggedIn());
        shown(follow(group, LoginActivity.class).get(), "Login");
    }

    @Test
    public void forgotLoginAndCreateAccountOpenTheirPages() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.xUserEmail)).setText("hotel@example.com");
        login.findViewById(R.id.xForgotButton).performClick();
        assertEquals("https://www.lodgingapp.example/ForgotLogin.htm?sc=androidApp&isMobile&locale=en_US&Email=hotel@example.com",
                page(login));
        login.onBackPressed();
        shown(login, "Login").requireView().findViewById(R.id.xCreateAccountButton).performClick();
        assertTrue(page(login), page(login).startsWith("https://www.lodgingapp.example/Group-Rate/?sc=androidApp&iframe=1&kw="));
        assertTrue(page(login), page(login).endsWith("&Locale=en_US"));
    }

    @Test
    public void refusesEmptyFieldAndWrongPassword() {
        LoginActivity login = openLogin();
        shown(login, "Login");
        // no saved credential on this phone (the SmartLock stand-in): the form stays in use
        assertEquals("Credential Request failure", toast());
        submit(login, "hotel@example.com", "");
        assertEquals(text("MissingRequiredFields") + " " + text("PleaseEnterUserPass"), dialog(text("MissingRequiredFields")));
        submit(login, "hotel@example.com", "wrongpass");
        assertEquals(text("LogInFailed") + " " + text("PleaseCheckUserPass"), dialog(text("LogInFailed")));
        assertFalse(LoginObj.isLoggedIn());
    }

    private static String page(LoginActivity login) {
        WebView web = shown(login, "WebView").requireView().findViewById(R.id.webview);
        return shadowOf(web).getLastLoadedUrl();
    }
}

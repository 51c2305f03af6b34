package com.pririra.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pririra.AppTest;
import com.pririra.activity.Common;
import com.pririra.activity.LoginActivity;
import com.pririra.activity.R;
import com.pririra.response.LoginResponse;
import com.pririra.singletons.GroupAccountResults;
import com.pririra.singletons.HotelAccountResults;
import com.pririra.singletons.LoginObj;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account screens' tests: the app's texts are loaded once, and each test starts logged out. */
abstract class AccountTest extends AppTest {

    /**
     * Each call appends the method and its parameters: "GetHotelSummary&Account_ID=7003" ends as
     * method=GetHotelSummary&Account_ID=7003.
     */
    private static final String SERVICES = "https://www.bookingdesk.example/Common/Services/Mobile/AccountServices.cfc?method=";

    static {
        // On a phone URL.getContent() gives an image as a stream (there are no AWT image handlers); the JVM's
        // desktop handler gives an ImageProducer instead. The hotel photos are read this way.
        try {
            // A null result leaves every non-image type to the JVM's own handlers; only image
            // types get the raw stream.
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by another sandbox of this run
        }
    }

    /**
     * Runs before each test: the texts must be loaded before any text() lookup, and static state
     * from a previous test would otherwise carry over.
     */
    @Before
    public void loggedOutWithTexts() {
        loadTexts();
        // An empty login response leaves no session from an earlier test.
        LoginObj.INSTANCE.setLoginResponse(new LoginResponse());
        LoginObj.setLogoffPressed(false);
        // Without these resets dialog() and toast() could return what a previous test showed.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        fresh(HotelAccountResults.class);
        fresh(GroupAccountResults.class);
    }

    /** Drops a results singleton, as a new start of the app would. */
    private static void fresh(Class<?> singleton) {
        try {
            // The name must match the singleton's static field; if it differs, every test fails
            // here with an IllegalStateException.
            Field f = singleton.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run for the given time (the screens post delayed switches and pops). */
    static void idle(long ms) {
        // Runs the tasks due within that time and moves the paused clock forward by it.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The text of the latest toast (the app's own toasts carry a view with R.id.text). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast was shown since the reset. A toast with its own view holds its text
        // in R.id.text; a plain toast's text comes from the shadow.
        if (t == null) return null;
        View v = t.getView() == null ? null : t.getView().findViewById(R.id.text);
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v).getText().toString();
    }

    /** The visible row at the position of a list (RecyclerView or ListView). */
    static View row(View list, int position) {
        return waitFor("row " + position, () -> {
            idle(50);
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).scrollToPosition(position);
                // Null until a layout pass has bound the scrolled-to row.
                RecyclerView.ViewHolder h = ((RecyclerView) list).findViewHolderForAdapterPosition(position);
                return h == null ? null : h.itemView;
            }
            AbsListView l = (AbsListView) list;
            l.setSelection(position);
            // A ListView holds children only for visible rows: position 5 with row 3 first visible
            // is child 2.
            int i = position - l.getFirstVisiblePosition();
            return i >= 0 && i < l.getChildCount() ? l.getChildAt(i) : null;
        });
    }

    static String text(String key) {
        return Common.getInstance().languageMap.get(key);
    }

    static LoginActivity openLogin() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;  // the launcher's
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the user name and password into the login form and taps Log On. */
    static void submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.xUserEmail)).setText(user);
        ((EditText) login.findViewById(R.id.xUserPassword)).setText(password);
        login.findViewById(R.id.xLoginButton).performClick();
    }

    /** Logs in through the form and opens the account activity the login started. */
    static <A extends AppCompatActivity> A logIn(String user, String password, Class<A> account) {
        LoginActivity login = openLogin();
        submit(login, user, password);
        return follow(login, account).get();
    }

    /** Waits until the fragment with this tag is the one shown in the activity's main container. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F shown(AppCompatActivity activity, String tag) {
        return (F) waitFor(tag + " shown", () -> {
            idle(100);
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            // The tag alone is not enough: the fragment must also be resumed and have a view, so
            // requireView() on the result cannot throw.
            return f != null && tag.equals(f.getTag()) && f.isResumed() && f.getView() != null ? f : null;
        });
    }

    static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
    }

    /** The title and message, as one line, of a shown dialog whose title starts so. */
    static String dialog(String title) {
        return waitFor("a dialog " + title, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Other dialogs give "", so they never match a non-empty title; a match returns
                // the title, a space and the trimmed message.
                String t = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() + " "
                        + shadowOf((AlertDialog) d).getMessage().toString().trim() : "";
                if (t.startsWith(title)) return t;
            }
            return null;
        });
    }

    static String label(Fragment f, int id) {
        return label(f.requireView(), id);
    }

    static String label(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A call made to the server from elsewhere (the web site, another device), e.g. "GetHotelSummary&Account_ID=7003". */
    static String serverCall(String query) {
        // The stream is closed on every path; a failed call fails the test unchecked rather than
        // returning a partial body.
        try (InputStream in = new URL(SERVICES + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

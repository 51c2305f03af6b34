package com.pririra.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pririra.AppTest;
import com.pririra.activity.R;
import com.pririra.data.ExtraKey;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Small helpers the Home-module tests share: open a host on a screen, read its panes, run the services it started. */
abstract class HomeTest extends AppTest {

    static <A extends Activity> ActivityController<A> start(Class<A> host, String fragmentName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host);
        if (fragmentName != null)
            intent.putExtra(ExtraKey.FragmentName.name(), fragmentName);
        return idle(Robolectric.buildActivity(host, intent).setup());
    }

    static <A extends Activity> A open(Class<A> host, String fragmentName) {
        return start(host, fragmentName).get();
    }

    /** Runs the main looper 50 ms on (the app posts delayed work: screen changes, segments, deep links). */
    static <T> T idle(T value) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return value;
    }

    static Fragment master(FragmentActivity activity) {
        idle(activity).getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static Fragment detail(FragmentActivity activity) {
        idle(activity).getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.detailFragmentContainer);
    }

    static void click(Activity activity, int id) {
        idle(activity).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The row at a position of a list, laid out as on a phone screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the services of that class that the app has started, as the phone would; returns how many ran. */
    static int runServices(Class<? extends Service> service) {
        int ran = 0;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (service.getName().equals(i.getComponent().getClassName()))
                Robolectric.buildService(service, i).create().startCommand(0, ++ran);
        return ran;
    }
}

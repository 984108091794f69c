package it.gread.appsilvelox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.bluetooth.ConnectedThread;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.fragments.Monitoring;
import it.gread.appsilvelox.utils.MyVars;
import it.gread.appsilvelox.widget.UITableView;
import standin.Controller;

/**
 * Runs the app from its start with the controller stand-in in range. The app's replies arrive on
 * its own threads, so the helpers wait while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Controller controller;
    private final List<ActivityController<?>> mActivities = new ArrayList<>();

    @Before
    public void setUpApp() {
        // the app's statics outlive a test
        DataClass.istance = null;
        BluetoothManager.mmSocket = null;
        BluetoothManager.ct = null;
        BluetoothManager.tab = null;
        BluetoothManager.load_activity = null;
        BluetoothManager.bootloader = null;
        MyVars.ACTIVE_TAB = "no_tab";
        MyVars.ACTIVE_FRAG = "no_frag";
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller = new Controller();
    }

    @After
    public void tearDownApp() throws InterruptedException {
        controller.drop();
        for (ActivityController<?> a : mActivities)
            if (!a.get().isFinishing())
                a.pause();
        ConnectedThread ct = BluetoothManager.ct;
        if (ct != null) {
            ct.cancel();
            ct.interrupt();
            ct.join(2000);
            // its resend timers outlive the link and would reach the next test's screen; a
            // manoeuvre is never sent again, so they end quietly
            ct.data_to_resend = new byte[] {'*', 6, BluetoothManager.openCloseDoorCommand};
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> a = Robolectric.buildActivity(type, intent).setup();
        mActivities.add(a);
        return a.get();
    }

    /** Brings the activity back to the front, as when the one it started finishes. */
    protected void returnTo(Activity activity) {
        for (ActivityController<?> a : mActivities)
            if (a.get() == activity)
                a.pause().resume();
    }

    /** Re-creates the activity, as the system does on a rotation, and returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> a : mActivities)
            if (a.get() == activity)
                return (T) a.recreate().get();
        throw new AssertionError("not launched here");
    }

    /** Launches the activity the given one started, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return launch(type, next[0]);
    }

    /** Scans, taps the stand-in's row and opens the tab screen as the connect screen asks. */
    protected TabActivity connect() {
        ConnectActivity connect = launch(ConnectActivity.class, null);
        click(connect.mTableViewStartScan, 0);
        controller.announce(connect);
        idle();
        click(connect.mTableView, 0);
        return follow(connect, TabActivity.class);
    }

    /** Connects and waits until the parameters are read and monitoring runs. */
    protected TabActivity connectAndRead() {
        TabActivity tab = connect();
        waitFor(() -> monitoring(tab).timer_monitor != null);
        idle(); // what the app posted before it started monitoring
        return tab;
    }

    protected static Monitoring monitoring(TabActivity tab) {
        return fragment(tab, MyVars.TAB_MONITORING);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(TabActivity tab, String tag) {
        return (T) tab.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Selects a tab as the user would and returns its fragment. */
    protected static <T extends Fragment> T showTab(TabActivity tab, String tag) {
        ((TabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        idle();
        return fragment(tab, tag);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static void click(UITableView table, int row) {
        table.getChildAt(row).performClick();
        idle();
    }

    protected static String text(UITableView table, int row, int view) {
        return ((TextView) table.getChildAt(row).findViewById(view)).getText().toString();
    }

    /** Waits for the alert dialog whose title starts with this one. */
    protected static AlertDialog dialog(Activity activity, int title) {
        String expected = activity.getString(title);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith(expected));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the button and picks the item of the list dialog it opens. */
    protected static void choose(Activity activity, int button, int item) {
        activity.findViewById(button).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }
}

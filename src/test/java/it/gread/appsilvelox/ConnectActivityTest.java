/*
 * Tests ConnectActivity under Robolectric against a simulated controller and the shadowed default
 * Bluetooth adapter. The tests cover scanning, filtering of found devices, connecting by tapping a
 * row, a failed connection, demo mode, a device without Bluetooth and a refused request to enable
 * it. The controller answers a discovery only while the adapter is discovering, so every test that
 * announces it taps the scan row first.
 */
package it.gread.appsilvelox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.model.LoadItem;
import it.gread.appsilvelox.utils.MyVars;

public class ConnectActivityTest extends AppTest {
    /**
     * The shadowed default adapter, which tests switch off through its shadow to force the paths
     * without Bluetooth.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Test
    public void scanListsEachControllerOnceAndStops() {
        ConnectActivity connect = launch(ConnectActivity.class, null);
        // Row 0 of the scan table toggles discovery: its title changes between "Receiver Scan" and
        // "Stop Scan", and the progress view of its LoadItem shows only while scanning.
        click(connect.mTableViewStartScan, 0);
        assertEquals("Stop Scan", text(connect.mTableViewStartScan, 0, R.id.title));
        View progress = ((LoadItem) connect.mTableViewStartScan.mItemList.get(0)).mView;
        assertTrue(progress.isShown());
        assertTrue(adapter.isDiscovering());

        // The controller is announced twice and a device named "Headset" is broadcast too, yet
        // exactly one row results: the repeat is listed once, and the name without the
        // controller's prefix is left out.
        controller.announce(connect);
        controller.announce(connect);
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:00:00:00:00:02");
        shadowOf(other).setName("Headset");
        connect.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        // Lets the queued ACTION_FOUND broadcasts reach the activity's receiver before the rows
        // are counted.
        idle();
        assertEquals(1, connect.mTableView.getChildCount());
        assertEquals(controller.device.getName(), text(connect.mTableView, 0, R.id.title));

        click(connect.mTableViewStartScan, 0);
        assertEquals("Receiver Scan", text(connect.mTableViewStartScan, 0, R.id.title));
        assertFalse(progress.isShown());
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void tappingTheControllerConnectsAndOpensTheTabScreen() {
        connect();
        // Success is seen when the controller has received the firmware-version read.
        waitFor(() -> controller.commands.contains((int) BluetoothManager.readFirmwareVersionCommand));
    }

    @Test
    public void aFailedConnectionShowsTheErrorAndStays() {
        ConnectActivity connect = launch(ConnectActivity.class, null);
        click(connect.mTableViewStartScan, 0);
        controller.announce(connect);
        idle();
        // The adapter is switched off after the device is listed, so the tap's connection attempt
        // fails, the error toast shows and no activity is started.
        shadowOf(adapter).setEnabled(false);
        click(connect.mTableView, 0);
        String error = connect.getString(R.string.bluetooth_connection_error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(connect.isFinishing());
        assertNull(shadowOf(connect).getNextStartedActivity());
    }

    @Test
    public void demoOpensTheTabScreenWithoutBluetooth() {
        ConnectActivity connect = launch(ConnectActivity.class, null);
        click(connect.mTableViewDemo, 0);
        // Demo opens TabActivity with no connected thread, so the controller's command log stays
        // empty.
        assertTrue(MyVars.DEMO);
        follow(connect, TabActivity.class);
        idle();
        assertNull(BluetoothManager.ct);
        assertTrue(controller.commands.isEmpty());
    }

    @Test
    public void withoutBluetoothTheScreenSaysSoAndCanBeLeft() {
        // With Bluetooth reported unsupported, setup() alone shows the toast; the demo row's start
        // request is still recorded after pause, stop and destroy.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        assertEquals(connect.get().getString(R.string.bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
        click(connect.get().mTableViewDemo, 0);
        connect.pause().stop().destroy();
        assertEquals(TabActivity.class.getName(), shadowOf(connect.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingToEnableBluetoothClosesTheScreen() {
        // The adapter is off before launch, so the scan tap asks for ACTION_REQUEST_ENABLE;
        // answering RESULT_CANCELED makes the activity finish.
        shadowOf(adapter).setEnabled(false);
        ConnectActivity connect = launch(ConnectActivity.class, null);
        click(connect.mTableViewStartScan, 0);
        ShadowActivity.IntentForResult request = shadowOf(connect).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(connect).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(connect.isFinishing());
    }
}

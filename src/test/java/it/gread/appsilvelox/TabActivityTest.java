/*
 * Tests TabActivity after connecting: the startup reads, the monitoring tab's polls and controls,
 * firmware checks, and the two ways the link ends. The controller logs every command it receives
 * in order. Tests check order and counts on that log and wait with waitFor for the background
 * polling.
 */
package it.gread.appsilvelox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.bluetooth.ConnectedThread;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.classes.Param;
import it.gread.appsilvelox.utils.MyVars;

public class TabActivityTest extends AppTest {

    /**
     * Counts monitor polls received so far; comparing two counts tells whether polling runs.
     */
    private int polls() {
        return (int) controller.commands.stream().filter(c -> c == BluetoothManager.monitorCommand).count();
    }

    private static int flag(TabActivity tab, int id) {
        // Gives the drawable resource a flag's ImageView was created from, so each flag reads as
        // flag_on or flag_off.
        return shadowOf(((ImageView) tab.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readsVersionSerialStatusAndEveryParameterThenMonitors() {
        DataClass data = DataClass.getInstance(RuntimeEnvironment.getApplication());
        // Each readable parameter gets a distinct value from 100 upward, so a value stored in the
        // wrong Param would fail the check below.
        int value = 100;
        for (Param p : data.param_to_read_list)
            controller.params.put((int) p.id_param, value++);
        controller.params.put((int) '$', 0);
        controller.serial = 7654321;

        TabActivity tab = connectAndRead();
        // The latest dialog is closed once the reads end.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<Integer> sent = controller.commands;
        // The first three commands come in a fixed order, and one 0x03 read is sent per entry of
        // param_to_read_list.
        assertEquals(List.of(0x0F, 0x24, 0x21), sent.subList(0, 3));
        assertEquals(data.param_to_read_list.size(), sent.stream().filter(c -> c == 0x03).count());
        for (Param p : data.param_to_read_list)
            assertEquals(controller.params.get((int) p.id_param).intValue(), p.value);
        assertEquals(7654321, data.seriale);
        // with '$' at 0 the photocell row is hidden once monitoring shows
        waitFor(() -> polls() > 0 && !tab.findViewById(R.id.buttonTestFotocellule).isShown());
    }

    @Test
    public void monitoringShowsTheDoorTestsThePhotocellsAndMovesTheDoor() {
        TabActivity tab = connectAndRead();
        EditText current = tab.findViewById(R.id.editTextCorrente);
        EditText encoder = tab.findViewById(R.id.editTextEncoder);
        // Waits for the first monitor reply to reach the fields before reading the flags.
        waitFor(() -> "0".equals(current.getText().toString()));
        assertEquals(R.drawable.flag_on, flag(tab, R.id.flagFineCorsa));
        assertEquals(R.drawable.flag_off, flag(tab, R.id.flagManovraInCorso));
        assertEquals(R.drawable.flag_on, flag(tab, R.id.flagPulsanteSTOP));
        assertTrue(tab.findViewById(R.id.buttonTestFotocellule).isEnabled());

        // The tap sends 0x23; the controller reports its photocell test for 1000 ms, and the
        // button stays disabled meanwhile.
        tab.findViewById(R.id.buttonTestFotocellule).performClick();
        waitFor(() -> !tab.findViewById(R.id.buttonTestFotocellule).isEnabled());
        assertTrue(controller.commands.contains(0x23));

        // The controller takes 3000 ms to open and reports position 1000 when open, so the encoder
        // reading "1000" means the whole manoeuvre was shown.
        tab.findViewById(R.id.buttonOpenClose).performClick();
        waitFor(() -> "6".equals(current.getText().toString()));
        assertEquals(R.drawable.flag_on, flag(tab, R.id.flagManovraInCorso));
        assertEquals(R.drawable.flag_off, flag(tab, R.id.flagFineCorsa));
        waitFor(() -> "1000".equals(encoder.getText().toString()));
    }

    @Test
    public void onFirmware134To137TheUnsupportedParameterIsSkipped() {
        // Firmware 1.3.5 falls in the 1.3.4 to 1.3.7 range: MyVars.IS_FW_134_137 is set and one
        // read fewer is sent.
        controller.version = new int[] {1, 3, 5};
        connectAndRead();
        int size = DataClass.getInstance(RuntimeEnvironment.getApplication()).param_to_read_list.size();
        assertEquals(size - 1, controller.commands.stream().filter(c -> c == 0x03).count());
        assertTrue(MyVars.IS_FW_134_137);
    }

    @Test
    public void anUnsupportedFirmwareVersionReturnsToConnect() {
        // Version 1.3.3 is rejected: the version error shows, and its button returns to
        // ConnectActivity.
        controller.version = new int[] {1, 3, 3};
        TabActivity tab = connect();
        press(dialog(tab, R.string.APP_VERSION_ERROR_TITLE), AlertDialog.BUTTON_NEUTRAL);
        follow(tab, ConnectActivity.class);
        assertTrue(tab.isFinishing());
    }

    @Test
    public void backAsksAndDisconnectsWithoutAnError() throws InterruptedException {
        TabActivity tab = connectAndRead();
        tab.onBackPressed();
        idle();
        AlertDialog ask = dialog(tab, R.string.USER_DISCONNECT_TITLE);
        press(ask, AlertDialog.BUTTON_NEUTRAL);
        follow(tab, ConnectActivity.class);
        // The user's disconnect ends the ConnectedThread. After up to 5 s of waiting and an idle
        // pass, the question dialog is still the latest, so no connection error followed.
        ConnectedThread ct = BluetoothManager.ct;
        ct.join(5000);
        assertFalse(ct.isAlive());
        idle();
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aLostConnectionShowsTheErrorAndReturnsToConnect() {
        TabActivity tab = connectAndRead();
        // drop() stops the controller serving, so the app loses the link and shows the connection
        // error.
        controller.drop();
        press(dialog(tab, R.string.CONNECTION_ERROR_TITLE), AlertDialog.BUTTON_NEUTRAL);
        follow(tab, ConnectActivity.class);
    }

    @Test
    public void leavingMonitoringStopsPollingAndComingBackRestartsIt() throws InterruptedException {
        TabActivity tab = connectAndRead();
        showTab(tab, MyVars.TAB_CONFIGURING);
        // The short sleep lets a poll already in flight finish before counting; 1500 ms later no
        // new poll may have arrived.
        Thread.sleep(300);
        int polls = polls();
        Thread.sleep(1500);
        assertEquals(polls, polls());
        showTab(tab, MyVars.TAB_MONITORING);
        waitFor(() -> polls() > polls);
    }
}

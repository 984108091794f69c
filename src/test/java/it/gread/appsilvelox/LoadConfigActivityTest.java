/*
 * Tests LoadConfigActivity, the screen that writes a door configuration to the controller, and
 * checks the exact values it computes from the chosen type, motor, height and width. The screen
 * opens in one of two ways: straight after connecting when configStatus is non-zero (not
 * configured), or from row 3 of the configuring tab. Tests seed the controller's params map with
 * what the app reads. After a save, they compare that map with the expected values. writes()
 * proves that a cancelled save sent nothing.
 */
package it.gread.appsilvelox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.fragments.Configuring;
import it.gread.appsilvelox.utils.MyVars;

public class LoadConfigActivityTest extends AppTest {

    /**
     * Reads a picker button's label, which shows its current choice as text.
     */
    private static String label(LoadConfigActivity load, int button) {
        return ((Button) load.findViewById(button)).getText().toString();
    }

    private int writes() {
        // Counts every writeIDCommand the controller has logged since connecting, writes before
        // this screen included, so callers compare against a count taken earlier.
        return (int) controller.commands.stream().filter(c -> c == BluetoothManager.writeIDCommand).count();
    }

    /** Connects to a configured controller and opens the screen from the configuring tab's height row. */
    private LoadConfigActivity fromConfiguringTab(TabActivity tab) {
        Configuring conf = showTab(tab, MyVars.TAB_CONFIGURING);
        click(conf.mTableView_config_param, 3);
        return follow(tab, LoadConfigActivity.class);
    }

    @Test
    public void anUnconfiguredControllerGetsTheComputedConfiguration() {
        // A non-zero configStatus marks the controller unconfigured, so the connection lands on
        // the tab screen and goes on to LoadConfigActivity.
        controller.configStatus = 1;
        controller.serial = 7654321;
        TabActivity tab = connect();
        LoadConfigActivity load = follow(tab, LoadConfigActivity.class);
        assertEquals("Serial number: 7654321", ((TextView) load.findViewById(R.id.txtSeriale)).getText().toString());

        choose(load, R.id.btnTipo, 1);
        assertEquals(load.getString(R.string.PORTA_SILVELOX), label(load, R.id.btnTipo));
        choose(load, R.id.btnMotore, 1);
        assertEquals(load.getString(R.string.MOTORE_200W), label(load, R.id.btnMotore));
        choose(load, R.id.btnUnitaMisura, 1);
        // Switching units keeps the chosen row index: height rows step 50 mm from 1980, so row 4
        // is 1980 + 4 × 50 = 2180 mm. Width rows step from 2020, so row 10 is 2520 mm.
        choose(load, R.id.btnAltezza, 4);
        assertEquals("6' 6''", label(load, R.id.btnAltezza));
        choose(load, R.id.btnUnitaMisura, 0);
        assertEquals("2180 mm", label(load, R.id.btnAltezza));
        choose(load, R.id.btnLarghezza, 10);
        assertEquals("2520 mm", label(load, R.id.btnLarghezza));

        load.findViewById(R.id.btnLoadConfig).performClick();
        // The neutral button ends the save: the screen finishes, configStatus is back at 0, and
        // one write was sent per entry of param_to_write_list.
        press(dialog(load, R.string.CONFIGLOAD_UPDATED_TITLE), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(load.isFinishing());
        assertEquals(0, controller.configStatus);
        assertEquals(DataClass.getInstance(load).param_to_write_list.size(), writes());
        // door line A (0), 200 W motor, height row 4 of its tables
        int[][] expected = {{'/', 0}, {'0', 1}, {'1', 2180}, {'2', 2520}, {0x13, 1024}, {')', 335}, {0x17, 575},
                {'\f', 335}, {',', 395}, {'\t', 395}, {0x06, 535}, {'3', 1}, {0x1B, 45000}};
        // Each pair holds a parameter id and the value the controller must now hold.
        for (int[] pair : expected)
            assertEquals(pair[1], controller.params.get(pair[0]).intValue());

        // The first command after this point must be a monitor poll, showing that polling resumed
        // on the tab screen.
        returnTo(tab);
        int polls = controller.commands.size();
        waitFor(() -> controller.commands.size() > polls && controller.commands.get(polls) == BluetoothManager.monitorCommand);
    }

    @Test
    public void missingOrTestValuesWriteNothingUntilConfirmed() {
        // The controller starts with door line B ('/' at 1), no height ('1' at 0) and a 2020 mm
        // width, which the screen reads before it opens.
        controller.params.put((int) '/', 1);
        controller.params.put((int) '1', 0);
        controller.params.put((int) '2', 2020);
        LoadConfigActivity load = fromConfiguringTab(connectAndRead());
        int sent = writes();
        choose(load, R.id.btnUnitaMisura, 1); // inches while no height is chosen
        // With no height chosen, the inch label shows 0''.
        assertEquals("0''", label(load, R.id.btnAltezza));

        load.findViewById(R.id.btnLoadConfig).performClick();
        // The first save stops at the missing-value dialog. After row 0 (1980 mm) is chosen, the
        // second save stops at the test-value dialog, whose negative button cancels: the button is
        // enabled again, nothing is written and configStatus is untouched.
        press(dialog(load, R.string.MISS_VALUE_TITLE), AlertDialog.BUTTON_NEUTRAL);
        choose(load, R.id.btnAltezza, 0); // 1980 is a test height
        load.findViewById(R.id.btnLoadConfig).performClick();
        press(dialog(load, R.string.NO_TEST_VALUE_TITLE), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(load.findViewById(R.id.btnLoadConfig).isEnabled());
        assertEquals(sent, writes());
        assertEquals(0, controller.configStatus);

        // Type row 1 switches to door line A, where 1980 mm is an ordinary height, so the save
        // passes with no question.
        choose(load, R.id.btnTipo, 1); // door line A with the 45 W motor: 1980 needs no confirmation
        load.findViewById(R.id.btnLoadConfig).performClick();
        dialog(load, R.string.CONFIGLOAD_UPDATED_TITLE);
        int[][] expected = {{'1', 1980}, {0x13, 1433}, {0x15, 2048}, {')', 300}, {0x17, 500}, {0x06, 460}};
        for (int[] pair : expected)
            assertEquals(pair[1], controller.params.get(pair[0]).intValue());
    }

    @Test
    public void reconfiguringFromTheConfiguringTabWritesAndShowsTheNewValues() {
        controller.params.put((int) '/', 1);
        controller.params.put((int) '1', 2230);
        controller.params.put((int) '2', 3020);
        TabActivity tab = connectAndRead();
        LoadConfigActivity load = fromConfiguringTab(tab);
        choose(load, R.id.btnLarghezza, 0);
        // Commands are counted from here, so the slice below holds only what this save sent.
        int before = controller.commands.size();
        load.findViewById(R.id.btnLoadConfig).performClick();
        press(dialog(load, R.string.CONFIGLOAD_UPDATED_TITLE), AlertDialog.BUTTON_NEUTRAL);

        List<Integer> sent = controller.commands.subList(before, controller.commands.size());
        // The config-status write comes first and last, around the parameter writes, and the
        // controller ends at configStatus 0.
        assertEquals(BluetoothManager.writeConfigStatusCommand, (int) sent.get(0));
        assertEquals(BluetoothManager.writeConfigStatusCommand, (int) sent.get(sent.size() - 1));
        // door line B with the 45 W motor, height row 5 of its tables
        int[][] expected = {{'2', 2020}, {0x12, 819}, {0x13, 1433}, {')', 370}, {0x17, 590}, {'\f', 390}, {',', 420}, {0x06, 560}};
        for (int[] pair : expected)
            assertEquals(pair[1], controller.params.get(pair[0]).intValue());
        assertEquals(0, controller.configStatus);
        Configuring conf = fragment(tab, MyVars.TAB_CONFIGURING);
        // Row 4 of the configuring tab now shows the written width, formatted with grouping.
        assertEquals("2,020", text(conf.mTableView_config_param, 4, R.id.subtitle));
    }

    @Test
    public void aLineBDoorsPanelReleaseRisesWithItsHeight() {
        controller.configStatus = 1;
        LoadConfigActivity load = follow(connect(), LoadConfigActivity.class);
        choose(load, R.id.btnTipo, 0);
        choose(load, R.id.btnAltezza, 12); // 2580; the row below, 2530, gives 490
        choose(load, R.id.btnLarghezza, 0);
        load.findViewById(R.id.btnLoadConfig).performClick();
        dialog(load, R.string.CONFIGLOAD_UPDATED_TITLE);
        // Only the value of the lower row is the bound, so any rise with height passes.
        assertTrue(controller.params.get((int) ')') > 490);
    }

    @Test
    public void backOnAnUnconfiguredControllerDisconnects() {
        controller.configStatus = 1;
        TabActivity tab = connect();
        LoadConfigActivity load = follow(tab, LoadConfigActivity.class);
        // Leaving the screen of an unconfigured controller closes the tab screen as a user-forced
        // disconnection and opens ConnectActivity.
        load.onBackPressed();
        assertTrue(tab.isFinishing());
        assertTrue(tab.disconnection_forced_by_user);
        follow(load, ConnectActivity.class);
    }
}

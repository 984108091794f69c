/*
 * Drives the configuration tab through the running app against the controller object. The lists
 * show values read at connect. Taps toggle bool parameters, pick the combo value, or open the
 * single-parameter, multi-parameter and load screens. Each write is checked by polling the value
 * the controller stores. Rows are reached by index, so the row constants must match the order in
 * which the app fills each table. Two tests run in demo, where no Bluetooth thread exists and no
 * command reaches the controller.
 */
package it.gread.appsilvelox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.fragments.Configuring;
import it.gread.appsilvelox.fragments.MultiParam;
import it.gread.appsilvelox.fragments.SingleParam;
import it.gread.appsilvelox.model.ViewItem;
import it.gread.appsilvelox.utils.MyVars;

public class ConfiguringTest extends AppTest {
    // rows of the configuration list, in the order of DataClass.config_param_list
    private static final int SERIAL = 0, WIDTH = 4, LIGHT = 5, PHOTOCELLS = 6, AUTO_CLOSE = 8;
    // rows of the advanced list
    private static final int ADVANCED_0x16 = 2, ADVANCED_0x1C = 5;

    private static Configuring configuring(TabActivity tab) {
        return showTab(tab, MyVars.TAB_CONFIGURING);
    }

    private static SingleParam single(TabActivity tab) {
        return fragment(tab, MyVars.FRAG_SINGLE_PARAM);
    }

    private static String value(TabActivity tab, int id) {
        return ((EditText) tab.findViewById(id)).getText().toString();
    }

    /**
     * The cast works only for bool rows, which setParamItemList builds as ViewItems holding a
     * toggle.
     */
    private static ToggleButton toggle(Configuring conf, int row) {
        return (ToggleButton) ((ViewItem) conf.mTableView_config_param.mItemList.get(row)).mView;
    }

    /**
     * getOrDefault returns -1 for an id never written, so the wait cannot pass before a write
     * arrives.
     */
    private void waitForValue(int id, int value) {
        waitFor(() -> controller.params.getOrDefault(id, -1) == value);
    }

    /**
     * Idles after back so the fragment change has run before the next lookup.
     */
    private static void back(TabActivity tab) {
        tab.onBackPressed();
        idle();
    }

    @Test
    public void listsShowTheValuesReadFromTheController() {
        controller.serial = 7654321;
        controller.params.put((int) '2', 3020);
        controller.params.put((int) ' ', 500);
        controller.params.put((int) '$', 1);
        controller.params.put(0x16, 2500);
        Configuring conf = configuring(connectAndRead());
        // Worked cases of valueText: the serial row shows the controller's serial, width 3020
        // appears as 3,020, light 500 falls to the Passive label, and 0x16 at 2500 reads as 2.5
        // [sec].
        assertEquals("7654321", text(conf.mTableView_config_param, SERIAL, R.id.subtitle));
        assertEquals("3,020", text(conf.mTableView_config_param, WIDTH, R.id.subtitle));
        assertEquals("Passive", text(conf.mTableView_config_param, LIGHT, R.id.subtitle));
        assertTrue(toggle(conf, PHOTOCELLS).isChecked());
        assertEquals("2.5 [sec]", text(conf.mTableView_advaced_config_param, ADVANCED_0x16, R.id.subtitle));
        assertEquals(6, conf.mTableView_open_phases.getChildCount());
        assertEquals(5, conf.mTableView_close_phases.getChildCount());
    }

    @Test
    public void configurationRowsToggleChooseTheLightAndOpenTheirScreens() {
        controller.params.put((int) '$', 1);
        TabActivity tab = connectAndRead();
        Configuring conf = configuring(tab);

        // The tap flips the toggle at once and writes '$' as 0.
        click(conf.mTableView_config_param, PHOTOCELLS);
        assertFalse(toggle(conf, PHOTOCELLS).isChecked());
        waitForValue('$', 0);
        // 0x1F opens only while '$' is on
        assertFalse(conf.mTableView_config_param.getChildAt(AUTO_CLOSE).findViewById(R.id.title).isEnabled());
        // The 0x1F title is only disabled, so the tap still reaches the listener, which opens
        // nothing while '$' is 0.
        click(conf.mTableView_config_param, AUTO_CLOSE);
        assertNull(single(tab));
        click(conf.mTableView_config_param, PHOTOCELLS);
        waitForValue('$', 1);
        click(conf.mTableView_config_param, AUTO_CLOSE);
        assertNotNull(single(tab));
        back(tab);
        // The fragment is looked up again after back instead of reusing the old reference.
        conf = fragment(tab, MyVars.TAB_CONFIGURING);

        // Choice index to written value: 0 gives 65535, 1 gives 0 and 2 gives 500, the values
        // valueText maps to OFF, ATTIVO and PASSIVO.
        int[] light = {65535, 0, 500};
        for (int choice = 0; choice < 3; choice++) {
            click(conf.mTableView_config_param, LIGHT);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            idle();
            waitForValue(' ', light[choice]);
        }
        assertEquals("Passive", text(conf.mTableView_config_param, LIGHT, R.id.subtitle));

        // Rows 1 through WIDTH each start LoadConfigActivity with the boolean extra config set to
        // true.
        for (int row = 1; row <= WIDTH; row++) {
            click(conf.mTableView_config_param, row);
            Intent next = shadowOf(tab).getNextStartedActivity();
            assertEquals(LoadConfigActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getExtras().getBoolean("config"));
        }
    }

    @Test
    public void singleParameterStepsWithinItsLimitsAndWrites() {
        // 30 is the highest value this row accepts, so one + from 29 writes 30 and a second +
        // writes nothing.
        controller.params.put(0x1C, 29);
        TabActivity tab = connectAndRead();
        Configuring conf = configuring(tab);
        click(conf.mTableView_advaced_config_param, ADVANCED_0x1C);
        assertNotNull(single(tab));
        tab.findViewById(R.id.buttonPlus).performClick();
        waitForValue(0x1C, 30);
        assertEquals("30", value(tab, R.id.editParamValue));
        // Counting commands proves that the refused + sent nothing and that only the following -
        // added one.
        int writes = controller.commands.size();
        tab.findViewById(R.id.buttonPlus).performClick(); // past max: nothing is written
        tab.findViewById(R.id.buttonMinus).performClick();
        waitForValue(0x1C, 29);
        assertEquals(writes + 1, controller.commands.size());

        SeekBar bar = tab.findViewById(R.id.seekBarParamValue);
        bar.setProgress(12);
        // setProgress does not end a touch, so onStopTrackingTouch is called directly to trigger
        // the write.
        single(tab).onStopTrackingTouch(bar);
        waitForValue(0x1C, 12);
        back(tab);
        conf = fragment(tab, MyVars.TAB_CONFIGURING);
        assertEquals("12 [cnt]", text(conf.mTableView_advaced_config_param, ADVANCED_0x1C, R.id.subtitle));

        click(conf.mTableView_advaced_config_param, ADVANCED_0x16);
        bar = tab.findViewById(R.id.seekBarParamValue);
        bar.setProgress(323); // 32.3 s, 32299.999... ms in doubles
        single(tab).onStopTrackingTouch(bar);
        // 32299.999... must arrive as 32300, not 32299.
        waitForValue(0x16, 32300);
    }

    @Test
    public void phaseScreensShowTheirParametersAndWrite() {
        controller.params.put((int) '%', 5000);
        TabActivity tab = connectAndRead();
        Configuring conf = configuring(tab);
        click(conf.mTableView_open_phases, 0); // three parameters
        // A three-parameter phase shows the third set of controls.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.buttonPlus3).getVisibility());
        tab.findViewById(R.id.buttonPlus2).performClick();
        // One + raises the second parameter from 5000 to 5100, shown as 5.1.
        waitForValue('%', 5100);
        assertEquals("5.1", value(tab, R.id.editParamValue2));
        back(tab);

        conf = fragment(tab, MyVars.TAB_CONFIGURING);
        click(conf.mTableView_close_phases, 0); // one parameter
        // A one-parameter phase hides the second and third controls.
        assertEquals(View.GONE, tab.findViewById(R.id.buttonPlus2).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.seekBarParamValue3).getVisibility());
        SeekBar bar = tab.findViewById(R.id.seekBarParamValue1);
        bar.setProgress(50); // 5.0 A
        AppTest.<MultiParam>fragment(tab, MyVars.FRAG_MULTI_PARAM).onStopTrackingTouch(bar);
        // 5.0 A on the bar is written as 1024 to 0x08.
        waitForValue(0x08, 1024);
        back(tab);

        conf = fragment(tab, MyVars.TAB_CONFIGURING);
        click(conf.mTableView_open_phases, 3);
        bar = tab.findViewById(R.id.seekBarParamValue2);
        bar.setProgress(100); // 100 %, 254.999... in doubles
        AppTest.<MultiParam>fragment(tab, MyVars.FRAG_MULTI_PARAM).onStopTrackingTouch(bar);
        // 100 % must arrive as 255, although the double comes out just below it.
        waitForValue('-', 255);
    }

    @Test
    public void aWriteRefusedWhileTheDoorMovesIsUndone() {
        // Known starting values let the test see both refused writes fall back: '$' on and 0x1C at
        // 10.
        controller.params.put((int) '$', 1);
        controller.params.put(0x1C, 10);
        TabActivity tab = connectAndRead();
        Configuring conf = configuring(tab);
        tab.closeOpenDoor(null);
        // Writes start only after the move command has reached the controller, so the door is
        // moving when the writes arrive.
        waitFor(() -> controller.commands.contains((int) BluetoothManager.openCloseDoorCommand));

        click(conf.mTableView_config_param, PHOTOCELLS);
        AlertDialog refused = dialog(tab, R.string.WRITING_DURING_MOVING_ERROR_TITLE);
        // After the refusal the toggle is back on.
        assertTrue(toggle(conf, PHOTOCELLS).isChecked());
        press(refused, AlertDialog.BUTTON_NEUTRAL);

        click(conf.mTableView_advaced_config_param, ADVANCED_0x1C);
        tab.findViewById(R.id.buttonPlus).performClick();
        // The field shows 11 immediately, before the controller answers.
        assertEquals("11", value(tab, R.id.editParamValue));
        // The first refusal is still the latest dialog until the second arrives, so the test waits
        // for a different one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        dialog(tab, R.string.WRITING_DURING_MOVING_ERROR_TITLE);
        // The field falls back to 10, and the controller still holds 10.
        waitFor(() -> "10".equals(value(tab, R.id.editParamValue)));
        assertEquals(10, controller.params.get(0x1C).intValue());
    }

    @Test
    public void aRotatedScreenKeepsTheTabAndTheParameterShown() {
        ConnectActivity connect = launch(ConnectActivity.class, null);
        // Demo mode, so the rotation needs no connection.
        click(connect.mTableViewDemo, 0);
        TabActivity tab = follow(connect, TabActivity.class);
        click(configuring(tab).mTableView_advaced_config_param, ADVANCED_0x1C);
        // buttonPlus is looked up on the recreated activity, so the single-parameter screen must
        // have been restored.
        tab = recreate(tab);
        tab.findViewById(R.id.buttonPlus).performClick();
        assertEquals("11", value(tab, R.id.editParamValue));
        back(tab); // the configuring tab's back: to the list, with no question
        assertNull(single(tab));
        // No alert dialog was shown at all, either on rotation or on back.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void inDemoTheScreensChangeValuesWithoutBluetooth() {
        ConnectActivity connect = launch(ConnectActivity.class, null);
        click(connect.mTableViewDemo, 0);
        TabActivity tab = follow(connect, TabActivity.class);
        Configuring conf = configuring(tab);
        click(conf.mTableView_config_param, PHOTOCELLS);
        // In demo the tap changes the value directly in DataClass's list.
        assertEquals(0, DataClass.paramInList(DataClass.getInstance(tab).config_param_list, '$').value);
        click(conf.mTableView_advaced_config_param, ADVANCED_0x1C);
        tab.findViewById(R.id.buttonPlus).performClick();
        assertEquals("11", value(tab, R.id.editParamValue));
        // No connected thread exists, and the controller received no command.
        assertNull(BluetoothManager.ct);
        assertTrue(controller.commands.isEmpty());
    }
}

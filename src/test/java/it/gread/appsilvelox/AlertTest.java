/*
 * Drives the alert tab through the running app against the controller object. Opening the tab
 * fills four tables from the controller's counters and error log. Each of the clean button's three
 * choices resets one counter group, and the error log ends up empty. Demo mode disables cleaning.
 */
package it.gread.appsilvelox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import it.gread.appsilvelox.classes.Counter;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.fragments.Alert;
import it.gread.appsilvelox.utils.MyVars;
import it.gread.appsilvelox.widget.UITableView;

public class AlertTest extends AppTest {

    /**
     * True when every listed counter reads 0 on the controller; allMatch is also true for an empty
     * list.
     */
    private boolean zeroOnController(List<Counter> counters) {
        return counters.stream().allMatch(c -> controller.counters.get((int) c.id_counter) == 0);
    }

    @Test
    public void openingTheTabReadsEveryCounterAndTheLastErrors() {
        // One value per table: 0xA5 appears in the first counters row, 0xAB in the overcurrent
        // table and 0xA0 in the error counters, as the assertions below read them.
        controller.counters.put(0xA5, 12);
        controller.counters.put(0xAB, 3);
        controller.counters.put(0xA0, 7);
        controller.errors.addAll(List.of(0xA1, 0xB2));
        TabActivity tab = connectAndRead();
        Alert alert = showTab(tab, MyVars.TAB_ALERT);
        // The reading dialog must already be up when the tab opens, before any reply is handled.
        assertEquals(tab.getString(R.string.read_counters_processDialog_title),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        waitFor(() -> alert.mTableView_last_10_errors.getChildCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("12", text(alert.mTableView_counters, 0, R.id.subtitle));
        assertEquals("3", text(alert.mTableView_overcurrent_counters, 0, R.id.subtitle));
        assertEquals("7", text(alert.mTableView_errors_counters, 0, R.id.subtitle));
        assertEquals(tab.getString(R.string.COUNTER_0xA1), text(alert.mTableView_last_10_errors, 0, R.id.title));
        assertEquals(tab.getString(R.string.COUNTER_0xB2), text(alert.mTableView_last_10_errors, 1, R.id.title));
    }

    @Test
    public void cleaningResetsTheChosenCountersAndTheErrorLog() {
        DataClass data = DataClass.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // Every counter the app reads starts at 5, so a reset shows up as a change to 0.
        for (Counter c : data.counter_to_read_list)
            controller.counters.put((int) c.id_counter, 5);
        controller.errors.addAll(List.of(0xA0, 0xA3));
        TabActivity tab = connectAndRead();
        Alert alert = showTab(tab, MyVars.TAB_ALERT);
        waitFor(() -> alert.mTableView_last_10_errors.getChildCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());

        // First pass: answering each choice with the negative button leaves the controller
        // unchanged, checked by 0xA5 still at 5 and both errors still logged.
        for (int choice : new int[] {0, 1, 2}) {
            choose(tab, R.id.buttonCleanCountersAndErrors, choice);
            press(dialog(tab, R.string.RESET_ERROR_TITLE), AlertDialog.BUTTON_NEGATIVE);
        }
        assertEquals(5, controller.counters.get(0xA5).intValue());
        assertEquals(2, controller.errors.size());

        String[] options = {"counters", "overcurrent", "errors"};
        List<List<Counter>> lists = List.of(data.counter_list, data.counter_overcurrent_list, data.counter_error_list);
        List<UITableView> tables = List.of(alert.mTableView_counters, alert.mTableView_overcurrent_counters, alert.mTableView_errors_counters);
        // Second pass confirms each choice in turn; after choice n its group is zero on the
        // controller and in the table's last row, while each later group still holds 5.
        for (int choice = 0; choice < 3; choice++) {
            choose(tab, R.id.buttonCleanCountersAndErrors, choice);
            press(dialog(tab, R.string.RESET_ERROR_TITLE), AlertDialog.BUTTON_NEUTRAL);
            List<Counter> list = lists.get(choice);
            UITableView table = tables.get(choice);
            waitFor(() -> zeroOnController(list) && "0".equals(text(table, list.size() - 1, R.id.subtitle)));
            for (int later = choice + 1; later < 3; later++)
                assertFalse(options[later], zeroOnController(lists.get(later)));
        }
        // Once all three choices are confirmed, the error log is empty in the table and on the
        // controller.
        waitFor(() -> alert.mTableView_last_10_errors.getChildCount() == 0);
        assertTrue(controller.errors.isEmpty());
    }

    @Test
    public void inDemoTheCleanButtonIsDisabled() {
        ConnectActivity connect = launch(ConnectActivity.class, null);
        click(connect.mTableViewDemo, 0);
        TabActivity tab = follow(connect, TabActivity.class);
        showTab(tab, MyVars.TAB_ALERT);
        assertFalse(tab.findViewById(R.id.buttonCleanCountersAndErrors).isEnabled());
        // In demo, no command reaches the controller.
        assertTrue(controller.commands.isEmpty());
    }
}

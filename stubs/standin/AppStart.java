package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.gread.appsilvelox.ConnectActivity;
import it.gread.appsilvelox.R;
import it.gread.appsilvelox.widget.UITableView;

/**
 * The start: does the host's part of running the app under Robolectric. It turns Bluetooth on,
 * puts the controller stand-in in range, launches ConnectActivity as the launcher would and
 * prints the rows the screen shows. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Controller controller = new Controller();
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        print("scan", activity.mTableViewStartScan);
        print("devices", activity.mTableView);
        print("demo", activity.mTableViewDemo);
        controller.drop();
    }

    private static void print(String name, UITableView table) {
        System.out.println(name + ": " + table.getChildCount() + " row(s)");
        for (int i = 0; i < table.getChildCount(); i++)
            System.out.println("  " + ((TextView) table.getChildAt(i).findViewById(R.id.title)).getText());
    }
}

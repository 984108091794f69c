/*
 * Shows four tables (counters, overcurrent counters, error counters and the last errors), each
 * filled from a list held by DataClass.getInstance. It also offers one button that lets the user
 * clear one of three categories. onCreateView builds the view; onStart then finds the button
 * through the activity, so it relies on this fragment's view already being attached. The chosen
 * clean action goes to BluetoothManager.tab. The dialog is kept in a field so that its item
 * listener can close it.
 */
package it.gread.appsilvelox.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.gread.appsilvelox.R;
import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.utils.MyVars;
import it.gread.appsilvelox.widget.UITableView;

public class Alert extends Fragment implements View.OnClickListener {
    /**
     * Four table widgets that are found by id and filled once in onCreateView.
     */
    public UITableView mTableView_counters;
    public UITableView mTableView_overcurrent_counters;
    public UITableView mTableView_errors_counters;
    public UITableView mTableView_last_10_errors;
    /**
     * Kept as a field so the anonymous item listener can dismiss the dialog it belongs to.
     */
    AlertDialog alert;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_alert, container, false);


        // gestione della tabella contatori
        mTableView_counters = (UITableView) view.findViewById(R.id.tableView_counters);
        mTableView_overcurrent_counters = (UITableView) view.findViewById(R.id.tableView_overcurrent_counters);
        mTableView_errors_counters = (UITableView) view.findViewById(R.id.tableView_error_counters);
        mTableView_last_10_errors = (UITableView) view.findViewById(R.id.tableView_last_10_errors);

        // Setto lista contatori
        mTableView_counters.setCounterItemList(DataClass.getInstance(getActivity().getBaseContext()).counter_list);
        // carico a video tutto
        mTableView_counters.commit();

        // Setto lista contatori errori
        mTableView_errors_counters.setCounterItemList(DataClass.getInstance(getActivity()).counter_error_list);
        mTableView_errors_counters.commit();

        // Setto lista contatori sovracorrente
        mTableView_overcurrent_counters.setCounterItemList(DataClass.getInstance(getActivity()).counter_overcurrent_list);
        mTableView_overcurrent_counters.commit();

        // Setto lista lasterrori
        mTableView_last_10_errors.setErrorItemList(DataClass.getInstance(getActivity()).last_10_errors_list);
        // Unlike the three counter tables, this one takes an error item list instead of a counter
        // list.
        mTableView_last_10_errors.commit();

        // In demo mode the button is disabled, but onStart still attaches its listener; a disabled
        // button delivers no clicks.
        if (MyVars.DEMO == true) {
            Button b = (Button) view.findViewById(R.id.buttonCleanCountersAndErrors);
            b.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // aggiungo i listener ai bottoni
        Button cleanCountersAndErrors = (Button) getActivity().findViewById(R.id.buttonCleanCountersAndErrors);

        // The fragment itself is the listener, so clicks arrive in onClick below and are
        // dispatched by view id.
        cleanCountersAndErrors.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonCleanCountersAndErrors:

                // The order of this array sets the indexes the dialog reports: 0 is counters, 1 is
                // overcurrent counters and 2 is errors. The switch below must follow the same
                // order.
                final CharSequence[] items = {getString(R.string.ACTION_SHEET_CLEAN_COUNTERS), getString(R.string.ACTION_SHEET_CLEAN_OVERCURRENTCOUNTERS), getString(R.string.ACTION_SHEET_CLEAN_ERRORS)};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                BluetoothManager.tab.cleanCounters();
                                break;

                            case 1:
                                BluetoothManager.tab.cleanOvercurrentCounters();
                                break;

                            case 2:
                                BluetoothManager.tab.cleanErrors();
                                break;
                        }
                        // Runs after any choice. alert is already assigned, because create()
                        // completes before the dialog is shown and can be clicked.
                        alert.dismiss();
                    }
                });
                alert = builder.create();
                alert.show();
                break;
        }
    }
}

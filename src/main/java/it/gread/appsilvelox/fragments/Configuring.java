/*
 * Presents the configuration screen as four tables (basic parameters, advanced parameters, opening
 * phases and closing phases), filled from DataClass lists, and sends clicks in each table to its
 * own listener. A switch row flips its value in place, updates its toggle and, outside demo mode,
 * sends the new value through BluetoothManager.write. A combo row picks one of three values in a
 * dialog. Other rows replace the tab_configuring container with a SingleParam or MultiParam
 * fragment on the back stack, or start LoadConfigActivity. Every click stores the scroll offset in
 * y, and onResume restores it. The fields param_switch, temp, combo and temp_value remember the
 * last change so that restoreValue can undo it locally.
 */
package it.gread.appsilvelox.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.gread.appsilvelox.LoadConfigActivity;
import it.gread.appsilvelox.R;
import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.classes.Param;
import it.gread.appsilvelox.model.BasicItemParam;
import it.gread.appsilvelox.model.BasicItemPhase;
import it.gread.appsilvelox.model.ViewItem;
import it.gread.appsilvelox.utils.MyVars;
import it.gread.appsilvelox.widget.UITableView;

public class Configuring extends Fragment {

	public UITableView 	mTableView_config_param;
    public UITableView  mTableView_advaced_config_param;
    public UITableView  mTableView_open_phases;
    public UITableView  mTableView_close_phases;
    /**
     * The last switch row toggled; restoreValue flips it back and then clears it.
     */
    ViewItem            param_switch;
    /**
     * The parameter of the last non-switch row clicked in the basic table; the combo dialog writes
     * into it.
     */
    Param               temp;
    /**
     * Set when a combo choice is made, so that restoreValue undoes temp instead of the switch;
     * that undo clears it.
     */
    boolean             combo;
    /**
     * The value temp had just before the latest combo choice.
     */
    int                 temp_value;
    AlertDialog         alert;
    ScrollView          scroll;
    View                focus;
    /**
     * Vertical scroll offset captured on each row click; it starts at 0, so the first resume
     * scrolls to the top.
     */
    public int          y = 0;


    /**
     * Each table gets its list and commit before its click listener is attached; every listener
     * looks up the clicked index in that same table's mItemList.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_configuring, container, false);

        mTableView_config_param = (UITableView) view.findViewById(R.id.tableView_config_param);
	    mTableView_advaced_config_param = (UITableView) view.findViewById(R.id.tableView_advanced_config_param);
        mTableView_open_phases = (UITableView) view.findViewById(R.id.tableView_open_phases);
        mTableView_close_phases = (UITableView) view.findViewById(R.id.tableView_close_phases);

        mTableView_config_param.setParamItemList(DataClass.getInstance(getActivity().getBaseContext()).config_param_list);
        mTableView_config_param.commit();

        BaseConfigClickListener base_config_param_listener = new BaseConfigClickListener();
        mTableView_config_param.setClickListener(base_config_param_listener);

        mTableView_advaced_config_param.setParamItemList(DataClass.getInstance(getActivity().getBaseContext()).config_advanced_param_list);
        mTableView_advaced_config_param.commit();

        SingleParamClickListener single_param_listener = new SingleParamClickListener();
	    mTableView_advaced_config_param.setClickListener(single_param_listener);

        mTableView_open_phases.setPhaseItemList(DataClass.getInstance(getActivity()).open_phases_list);
        mTableView_open_phases.commit();

        OpenPhaseMultiParamClickListener open_phase_multi_param_listener = new OpenPhaseMultiParamClickListener();
        mTableView_open_phases.setClickListener(open_phase_multi_param_listener);


        mTableView_close_phases.setPhaseItemList(DataClass.getInstance(getActivity()).close_phases_list);
        mTableView_close_phases.commit();

        ClosePhaseMultiParamClickListener close_phase_multi_param_listener = new ClosePhaseMultiParamClickListener();
        mTableView_close_phases.setClickListener(close_phase_multi_param_listener);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){
        scroll = (ScrollView) getActivity().findViewById(R.id.scrollViewConfigure);
        // Posting delays the scroll until pending layout work is done, so the offset is applied
        // once the content has been laid out.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(0, y);
            }
        });
        super.onResume();
    }

    public void onPause(){
        super.onPause();
    }

    /**
     * Undoes only the local model and view; nothing is sent to the device here. A pending combo
     * change takes priority over a switch change.
     */
    public void restoreValue(){
        // ripristino il valore precedente scelto dal combo
        if (combo){
            combo = false;
            temp.value = temp_value;
            // Redraws the text that depends on this combo value, so it matches the restored value.
            mTableView_config_param.updateLampeggianteEsterno();
        } else {
            // ripristino lo stato precedente dello switch
            if (param_switch != null){
                ToggleButton t = (ToggleButton) param_switch.mView;
                // Applies the same flip used on click, which undoes itself: with a factor of 4,
                // the value 4 becomes (4/4+1)%2 = 0 and then 0, and 0 becomes 1 and then 4. The
                // factor must be at least 1, because casting a smaller one to int gives 0 and the
                // integer division would throw.
                param_switch.p.value = (param_switch.p.value/(int) param_switch.p.multiplier_factor+1)%2;
                param_switch.p.value = param_switch.p.value*(int) param_switch.p.multiplier_factor;
                t.setChecked(param_switch.p.value != 0);
            }
            // Cleared so that calling this again does nothing for this switch.
            param_switch = null;
        }
    }

    /**
     * Handles the basic table. Besides switches and combos, it opens LoadConfigActivity for some
     * identifiers and lets one parameter open only while another is set.
     */
    private class BaseConfigClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            scroll = (ScrollView) getActivity().findViewById(R.id.scrollViewConfigure);
            // Saved before anything else so onResume can return to this position after a fragment
            // or activity is pushed.
            y = scroll.getScrollY();

            // A click on row 0 does nothing.
            if (index != 0) {
                // clicco su un parametro con lo switch (ovvero un parametro switchabile)
                if (mTableView_config_param.mItemList.get(index) instanceof ViewItem) {

                    // Switch rows are ViewItem entries. The flip below turns 0 into
                    // multiplier_factor and multiplier_factor into 0; with a factor of 1, for
                    // example, it toggles between 0 and 1.
                    param_switch = (ViewItem) mTableView_config_param.mItemList.get(index);
                    // chiedo l'oggetto vista
                    ToggleButton t = (ToggleButton) param_switch.mView;
                    // inverto il valore dell'oggetto param
                    param_switch.p.value = (param_switch.p.value / (int) param_switch.p.multiplier_factor + 1) % 2;
                    param_switch.p.value = param_switch.p.value * (int) param_switch.p.multiplier_factor;
                    // aggiorno lo stato dell'oggetto vista (toggle)
                    t.setChecked(param_switch.p.value != 0);

                    // se non sono in demo invio il valore al dispositivo
                    if (!MyVars.DEMO) {
                        // In demo mode the change stays local, and restoreValue can still undo it.
                        BluetoothManager.write(BluetoothManager.writeIDCommand, param_switch.p.id_param, param_switch.p.value);
                    }
                    // After the '$' switch changes, updateTCA refreshes the table.
                    if (param_switch.p.id_param == '$') {
                        mTableView_config_param.updateTCA();
                    }



                } else {

                    // Any row here that is not a ViewItem is cast to BasicItemParam; a row of
                    // another type would make the cast throw.
                    temp = ((BasicItemParam) mTableView_config_param.mItemList.get(index)).p;

                    // Only the combo type uses the dialog; its three entries map by index to the
                    // raw values 65535, 0 and 500.
                    if (temp.type == MyVars.PARAM_TYPE_COMBO) {

                        // chiedo la modalità di lampeggiante esterno
                        final CharSequence[] items = {getString(R.string.PARAM_0x20_OFF), getString(R.string.PARAM_0x20_ATTIVO), getString(R.string.PARAM_0x20_PASSIVO)};

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {

                                // The old value and the flag are recorded only once a choice is
                                // made, so closing the dialog without a choice leaves the earlier
                                // undo state as it was.
                                temp_value = temp.value;
                                combo = true;
                                switch (item) {
                                    case 0:
                                        temp.value = 65535;
                                        break;
                                    case 1:
                                        temp.value = 0;
                                        break;
                                    case 2:
                                        temp.value = 500;
                                        break;
                                }
                                // scrivo il nuovo valore
                                if (!MyVars.DEMO) {
                                    // The raw value is written as chosen; multiplier_factor is not
                                    // applied here.
                                    BluetoothManager.write(BluetoothManager.writeIDCommand, temp.id_param, temp.value);
                                }
                                // aggiorno dal punto di vista grafico la scritta del master dinamicamente
                                mTableView_config_param.updateLampeggianteEsterno();
                                alert.dismiss();
                            }
                        });
                        alert = builder.create();
                        alert.show();


                    } else if (temp.id_param == '/' || temp.id_param == '0' || temp.id_param == '1' || temp.id_param == '2') {
                        // The identifiers '/', '0', '1' and '2' open LoadConfigActivity, with the
                        // boolean extra "config" set to true, instead of an editor.
                        Intent intent = new Intent(getActivity(), LoadConfigActivity.class);
                        Bundle b = new Bundle();
                        b.putBoolean("config", true);
                        intent.putExtras(b);
                        getActivity().startActivity(intent);
                    } else {
                        DataClass obj = DataClass.getInstance(getActivity());

                        // il parametro 0x1F si apre solo se il parametro switch '$' è attivo

                        // predicati
                        boolean must_change_level = (((BasicItemParam) mTableView_config_param.mItemList.get(index)).p.id_param == '\u001f');

                        // svolgimento

                        if (!must_change_level || DataClass.paramInList(obj.config_param_list, '$').value != 0) {

                            // The basic table passes false here and the advanced table passes
                            // true.
                            SingleParam singleParamFrag = new SingleParam(false);

                            // Supply index input as an argument.
                            Bundle bundle = new Bundle();
                            // Only the parameter id is passed, under MyVars.BUNDLE_PARAM_ID.
                            bundle.putChar(MyVars.BUNDLE_PARAM_ID, ((BasicItemParam) mTableView_config_param.mItemList.get(index)).p.id_param);
                            singleParamFrag.setArguments(bundle);

                            FragmentManager fm = getFragmentManager();
                            // ACTIVE_FRAG is updated before commit, which only schedules the
                            // replacement, so it already names the new fragment while the old one
                            // is still on screen.
                            MyVars.ACTIVE_FRAG = MyVars.FRAG_SINGLE_PARAM;
                            // The back stack entry named FRAG_CONFIGURING lets back navigation
                            // return to this fragment, where onResume restores y.
                            fm.beginTransaction().replace(R.id.tab_configuring, singleParamFrag, MyVars.FRAG_SINGLE_PARAM).addToBackStack(MyVars.FRAG_CONFIGURING).commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the advanced table. Unlike the basic table, row 0 can be clicked here, and a switch
     * change triggers no extra refresh.
     */
    private class SingleParamClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            scroll = (ScrollView) getActivity().findViewById(R.id.scrollViewConfigure);
            y = scroll.getScrollY();

            /*************************************************************************************
            * Verifico se ho cliccato su una View switch oppure no (SingleParam)
            *************************************************************************************/

            if (mTableView_advaced_config_param.mItemList.get(index) instanceof ViewItem) {
                // clicco su un parametro con lo switch
                param_switch = (ViewItem) mTableView_advaced_config_param.mItemList.get(index);
                // chiedo l'oggetto vista
                ToggleButton t = (ToggleButton) param_switch.mView;
                // inverto il valore dell'oggetto param
                param_switch.p.value = (param_switch.p.value/(int) param_switch.p.multiplier_factor+1)%2;
                // The same flip as in the basic table, which undoes itself; a factor of 1 toggles
                // between 0 and 1.
                param_switch.p.value = param_switch.p.value*(int) param_switch.p.multiplier_factor;
                // aggiorno lo stato dell'oggetto vista (toggle)
                t.setChecked(param_switch.p.value != 0);
                // se non sono in demo invio il valore al dispositivo
                if(!MyVars.DEMO)
                    BluetoothManager.write(BluetoothManager.writeIDCommand, param_switch.p.id_param, param_switch.p.value);
            } else if (!MyVars.DEMO
                    && ((BasicItemParam) mTableView_advaced_config_param.mItemList.get(index)).p.id_param == '5'
                    && MyVars.IS_FW_134_137) {
                // parametro non supportato dal firmware collegato
                Toast toast = Toast.makeText(BluetoothManager.tab, R.string.parametro_non_supportato_in_fw, Toast.LENGTH_LONG);
                // Shown instead of opening the editor when, outside demo mode, the id is '5' and
                // MyVars.IS_FW_134_137 is set. BluetoothManager.tab serves as the context, and the
                // toast background is tinted with limeColor.
                toast.getView().setBackgroundResource(R.color.limeColor);
                toast.show();
            } else {

                // True here, false in the basic table.
                SingleParam singleParamFrag = new SingleParam(true);

                // Supply index input as an argument.
                Bundle bundle = new Bundle();
                bundle.putChar(MyVars.BUNDLE_PARAM_ID, ((BasicItemParam) mTableView_advaced_config_param.mItemList.get(index)).p.id_param);
                singleParamFrag.setArguments(bundle);

                FragmentManager fm = getFragmentManager();
                MyVars.ACTIVE_FRAG = MyVars.FRAG_SINGLE_PARAM;
                fm.beginTransaction().replace(R.id.tab_configuring, singleParamFrag, MyVars.FRAG_SINGLE_PARAM).addToBackStack(MyVars.FRAG_CONFIGURING).commit();
            }
        }
    }


    /**
     * The opening and closing phase listeners differ only in the table they read and in the
     * BUNDLE_OPEN_PHASE_FLAG value they pass.
     */
    private class OpenPhaseMultiParamClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            scroll = (ScrollView) getActivity().findViewById(R.id.scrollViewConfigure);
            y = scroll.getScrollY();
            MultiParam multiParamFrag = new MultiParam();

            // Supply index input as an argument.
            Bundle bundle = new Bundle();
            // Phase rows are BasicItemPhase entries; MultiParam receives the phase id together
            // with the open/close flag.
            bundle.putChar(MyVars.BUNDLE_PHASE_ID, ((BasicItemPhase) mTableView_open_phases.mItemList.get(index)).p.id_phase);
            bundle.putBoolean(MyVars.BUNDLE_OPEN_PHASE_FLAG, true);
            multiParamFrag.setArguments(bundle);

            FragmentManager fm = getFragmentManager();
            MyVars.ACTIVE_FRAG = MyVars.FRAG_MULTI_PARAM;
            fm.beginTransaction().replace(R.id.tab_configuring, multiParamFrag, MyVars.FRAG_MULTI_PARAM).addToBackStack(MyVars.FRAG_CONFIGURING).commit();
        }
    }

    private class ClosePhaseMultiParamClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            scroll = (ScrollView) getActivity().findViewById(R.id.scrollViewConfigure);
            y = scroll.getScrollY();
            MultiParam multiParamFrag = new MultiParam();

            // Supply index input as an argument.
            Bundle bundle = new Bundle();
            bundle.putChar(MyVars.BUNDLE_PHASE_ID, ((BasicItemPhase) mTableView_close_phases.mItemList.get(index)).p.id_phase);
            // False here, true in the opening phase listener.
            bundle.putBoolean(MyVars.BUNDLE_OPEN_PHASE_FLAG, false);
            multiParamFrag.setArguments(bundle);

            FragmentManager fm = getFragmentManager();
            MyVars.ACTIVE_FRAG = MyVars.FRAG_MULTI_PARAM;
            // Same replace-and-back-stack pattern as the other listeners, so back navigation
            // returns here and onResume restores the scroll position.
            fm.beginTransaction().replace(R.id.tab_configuring, multiParamFrag, MyVars.FRAG_MULTI_PARAM).addToBackStack(MyVars.FRAG_CONFIGURING).commit();
        }
    }


}

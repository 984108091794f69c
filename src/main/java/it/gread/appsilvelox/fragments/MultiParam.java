package it.gread.appsilvelox.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import it.gread.appsilvelox.R;
import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.classes.Param;
import it.gread.appsilvelox.classes.Phase;
import it.gread.appsilvelox.utils.MyVars;

public class MultiParam extends Fragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
    public Phase phase;
    EditText value_text1,value_text2,value_text3;
    SeekBar value_bar1,value_bar2,value_bar3;
    Double val1,val2,val3;
    Integer rounding_factor1, rounding_factor2, rounding_factor3, old_val1, old_val2, old_val3;
    int param_changed;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_multi_param, container, false);
        Bundle bundle = getArguments();
        char param_id = bundle.getChar(MyVars.BUNDLE_PHASE_ID, '\0');
        boolean open = bundle.getBoolean(MyVars.BUNDLE_OPEN_PHASE_FLAG);
        if (param_id != '\0'){
            if (open) phase = DataClass.phaseInList(DataClass.getInstance(getActivity()).open_phases_list,param_id);
            else  phase = DataClass.phaseInList(DataClass.getInstance(getActivity()).close_phases_list,param_id);
        }
        TextView t = (TextView)view.findViewById(R.id.menubarTitle);
        t.setText(phase.localized_phase_name);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        param_changed=0;
        Param p;

        // set values for param 1-2-3
        // if exist

        if(phase.param_list.size()>=1) {
            p = phase.param_list.get(0);
            rounding_factor1 = p.computeRoundingFactor();
            val1 = p.value * p.multiplier_factor;
            val1  = p.roundValue(val1);
            TextView nameText = (TextView) getActivity().findViewById(R.id.textParamName1);
            nameText.setText(p.localized_name + " " + p.localized_um);
            TextView minText = (TextView) getActivity().findViewById(R.id.textMinValue1);
            minText.setText("min: " + p.writeValue(p.min_value));
            TextView maxText = (TextView) getActivity().findViewById(R.id.textMaxValue1);
            maxText.setText("max: " + p.writeValue(p.max_value));
            value_text1 = (EditText) getActivity().findViewById(R.id.editParamValue1);
            value_text1.setText(p.write());
            value_bar1 = (SeekBar) getActivity().findViewById(R.id.seekBarParamValue1);
            value_bar1.setMax((int)(p.max_value * rounding_factor1));
            value_bar1.setProgress((int) (val1 * rounding_factor1));
            value_bar1.setOnSeekBarChangeListener(this);
            Button plusButton = (Button) getActivity().findViewById(R.id.buttonPlus1);
            plusButton.setOnClickListener(this);
            Button minusButton = (Button) getActivity().findViewById(R.id.buttonMinus1);
            minusButton.setOnClickListener(this);
        }else{
            getActivity().findViewById(R.id.textParamName1).setVisibility(View.GONE);
            getActivity().findViewById(R.id.textMinValue1).setVisibility(View.GONE);
            getActivity().findViewById(R.id.textMaxValue1).setVisibility(View.GONE);
            getActivity().findViewById(R.id.editParamValue1).setVisibility(View.GONE);
            getActivity().findViewById(R.id.seekBarParamValue1).setVisibility(View.GONE);
            getActivity().findViewById(R.id.buttonPlus1).setVisibility(View.GONE);
            getActivity().findViewById(R.id.buttonMinus1).setVisibility(View.GONE);
            getActivity().findViewById(R.id.splitter1).setVisibility(View.GONE);
        }
        if(phase.param_list.size()>=2) {
            p = phase.param_list.get(1);
            rounding_factor2 = p.computeRoundingFactor();
            val2 = p.value * p.multiplier_factor;
            val2  = p.roundValue(val2);
            TextView nameText = (TextView) getActivity().findViewById(R.id.textParamName2);
            nameText.setText(p.localized_name + " " + p.localized_um);
            TextView minText = (TextView) getActivity().findViewById(R.id.textMinValue2);
            minText.setText("min: " + p.writeValue(p.min_value));
            TextView maxText = (TextView) getActivity().findViewById(R.id.textMaxValue2);
            maxText.setText("max: " + p.writeValue(p.max_value));
            value_text2 = (EditText) getActivity().findViewById(R.id.editParamValue2);
            value_text2.setText(p.write());
            value_bar2 = (SeekBar) getActivity().findViewById(R.id.seekBarParamValue2);
            value_bar2.setMax((int)(p.max_value * rounding_factor2));
            value_bar2.setProgress((int) (val2* rounding_factor2));
            value_bar2.setOnSeekBarChangeListener(this);
            Button plusButton = (Button) getActivity().findViewById(R.id.buttonPlus2);
            plusButton.setOnClickListener(this);
            Button minusButton = (Button) getActivity().findViewById(R.id.buttonMinus2);
            minusButton.setOnClickListener(this);
        }else{
            getActivity().findViewById(R.id.textParamName2).setVisibility(View.GONE);
            getActivity().findViewById(R.id.textMinValue2).setVisibility(View.GONE);
            getActivity().findViewById(R.id.textMaxValue2).setVisibility(View.GONE);
            getActivity().findViewById(R.id.editParamValue2).setVisibility(View.GONE);
            getActivity().findViewById(R.id.seekBarParamValue2).setVisibility(View.GONE);
            getActivity().findViewById(R.id.buttonPlus2).setVisibility(View.GONE);
            getActivity().findViewById(R.id.buttonMinus2).setVisibility(View.GONE);
            getActivity().findViewById(R.id.splitter7).setVisibility(View.GONE);
        }
        if(phase.param_list.size()>=3) {
            p = phase.param_list.get(2);
            rounding_factor3 = p.computeRoundingFactor();
            val3 = p.value * p.multiplier_factor;
            val3  = p.roundValue(val3);
            TextView nameText = (TextView) getActivity().findViewById(R.id.textParamName3);
            nameText.setText(p.localized_name + " " + p.localized_um);
            TextView minText = (TextView) getActivity().findViewById(R.id.textMinValue3);
            minText.setText("min: " + p.writeValue(p.min_value));
            TextView maxText = (TextView) getActivity().findViewById(R.id.textMaxValue3);
            maxText.setText("max: " + p.writeValue(p.max_value));
            value_text3 = (EditText) getActivity().findViewById(R.id.editParamValue3);
            value_text3.setText(p.write());
            value_bar3 = (SeekBar) getActivity().findViewById(R.id.seekBarParamValue3);
            value_bar3.setMax((int)(p.max_value * rounding_factor3));
            value_bar3.setProgress((int) (val3* rounding_factor3));
            value_bar3.setOnSeekBarChangeListener(this);
            Button plusButton = (Button) getActivity().findViewById(R.id.buttonPlus3);
            plusButton.setOnClickListener(this);
            Button minusButton = (Button) getActivity().findViewById(R.id.buttonMinus3);
            minusButton.setOnClickListener(this);
        }else{
            getActivity().findViewById(R.id.textParamName3).setVisibility(View.GONE);
            getActivity().findViewById(R.id.textMinValue3).setVisibility(View.GONE);
            getActivity().findViewById(R.id.textMaxValue3).setVisibility(View.GONE);
            getActivity().findViewById(R.id.editParamValue3).setVisibility(View.GONE);
            getActivity().findViewById(R.id.seekBarParamValue3).setVisibility(View.GONE);
            getActivity().findViewById(R.id.buttonPlus3).setVisibility(View.GONE);
            getActivity().findViewById(R.id.buttonMinus3).setVisibility(View.GONE);
        }

        //the text for phase 0x07 is always hidden here
        getActivity().findViewById(R.id.textForPhase0x07).setVisibility(View.GONE);



    }



    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // each bar starts at 0: a position below the parameter's min_value takes min_value
        if(seekBar == value_bar1) {
            Param p = phase.param_list.get(0);
            val1 = Math.max((double) progress / rounding_factor1, p.min_value);
            value_text1.setText(p.writeValue(val1));


        }
        else if(seekBar == value_bar2) {
            Param p = phase.param_list.get(1);
            val2 = Math.max((double) progress / rounding_factor2, p.min_value);
            value_text2.setText(p.writeValue(val2));
        }
        else if(seekBar == value_bar3) {
            Param p = phase.param_list.get(2);
            val3 = Math.max((double) progress / rounding_factor3, p.min_value);
            value_text3.setText(p.writeValue(val3));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekBar == value_bar1) {
            param_changed=1;
            Param p = phase.param_list.get(0);
            old_val1 = p.value;
            p.value = (int) Math.round(val1 * (1 / p.multiplier_factor));
            //update param on Microcontroller
            if (!MyVars.DEMO)
                BluetoothManager.write(BluetoothManager.writeIDCommand,p.id_param, p.value);
        }

        else if(seekBar == value_bar2) {
            param_changed=2;
            Param p = phase.param_list.get(1);
            old_val2 = p.value;
            p.value = (int) Math.round(val2 * (1/ p.multiplier_factor));
            //update param on Microcontroller
            if(!MyVars.DEMO)
                BluetoothManager.write(BluetoothManager.writeIDCommand,p.id_param,p.value);
        }
        else if(seekBar == value_bar3) {
            param_changed=3;
            Param p = phase.param_list.get(2);
            old_val3 = p.value;
            p.value = (int) Math.round(val3 * (1/ p.multiplier_factor));
            //update param on Microcontroller
            if(!MyVars.DEMO)
                BluetoothManager.write(BluetoothManager.writeIDCommand,p.id_param,p.value);
        }
    }


    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonMinus1:
                param_changed=1;
                old_val1 = phase.param_list.get(0).value;
                decrementParam(phase.param_list.get(0),value_text1,value_bar1,val1,rounding_factor1,old_val1);
                break;
            case R.id.buttonPlus1:
                param_changed=1;
                old_val1 = phase.param_list.get(0).value;
                incrementParam(phase.param_list.get(0),value_text1,value_bar1,val1,rounding_factor1,old_val1);
                break;
            case R.id.buttonMinus2:
                param_changed=2;
                old_val2 = phase.param_list.get(1).value;
                decrementParam(phase.param_list.get(1),value_text2,value_bar2,val2,rounding_factor2,old_val2);
                break;
            case R.id.buttonPlus2:
                param_changed=2;
                old_val2 = phase.param_list.get(1).value;
                incrementParam(phase.param_list.get(1),value_text2,value_bar2,val2,rounding_factor2,old_val2);
                break;
            case R.id.buttonMinus3:
                param_changed=3;
                old_val3 = phase.param_list.get(2).value;
                decrementParam(phase.param_list.get(2),value_text3,value_bar3,val3,rounding_factor3,old_val3);
                break;
            case R.id.buttonPlus3:
                param_changed=3;
                old_val3 = phase.param_list.get(2).value;
                incrementParam(phase.param_list.get(2),value_text3,value_bar3,val3,rounding_factor3,old_val3);
                break;
        }
    }

    public void incrementParam(Param p, TextView value_text, SeekBar value_bar, Double val, Integer rounding_factor,Integer old_value ) {
        if (val + p.increment <= p.max_value) {
            val = val + p.increment;
            value_bar.setProgress((int) p.roundValue((val * rounding_factor)));
            p.value = (int) Math.round(val * (1 / p.multiplier_factor));
            value_text.setText(p.write());
            if(!MyVars.DEMO)
                BluetoothManager.write(BluetoothManager.writeIDCommand,p.id_param,p.value);
        }
    }

    public void decrementParam(Param p, TextView value_text, SeekBar value_bar, Double val, Integer rounding_factor,Integer old_value ) {
        if (val - p.increment >= p.min_value) {
            val = val - p.increment;
            value_bar.setProgress((int) p.roundValue((val * rounding_factor)));
            p.value = (int) Math.round(val * (1/ p.multiplier_factor));
            value_text.setText(p.write());
            if(!MyVars.DEMO)
                BluetoothManager.write(BluetoothManager.writeIDCommand,p.id_param,p.value);
        }
    }

    public void restoreValue(){
        switch (param_changed){
            case 1:
                restoreValue(old_val1, phase.param_list.get(0),value_text1,value_bar1,val1,rounding_factor1);
                break;
            case 2:
                restoreValue(old_val2, phase.param_list.get(1),value_text2,value_bar2,val2,rounding_factor2);
                break;
            case 3:
                restoreValue(old_val3, phase.param_list.get(2),value_text3,value_bar3,val3,rounding_factor3);
                break;
        }
    }

    public void restoreValue(Integer old_value,Param p, EditText value_text, SeekBar value_bar ,Double val, Integer rounding_factor){
        if (old_value != null) {
            p.value = old_value;
            val = (p.value * p.multiplier_factor);
            value_text.setText(p.write());
            value_bar.setProgress((int) p.roundValue((val * rounding_factor)));
        }
    }

}

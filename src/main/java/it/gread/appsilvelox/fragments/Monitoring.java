package it.gread.appsilvelox.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.gread.appsilvelox.R;
import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.classes.Result;
import it.gread.appsilvelox.utils.MyVars;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class Monitoring extends Fragment {

    public Timer timer_monitor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_monitoring, container, false);

        //set flag off for all monitoring pictures
        ImageView overTemperatureFlag = (ImageView) view.findViewById(R.id.flagOverTemperature);
        updateFlag(overTemperatureFlag,0);
        ImageView fineCorsaFlag = (ImageView) view.findViewById(R.id.flagFineCorsa);
        updateFlag(fineCorsaFlag,0);
        ImageView manovraInCorsoFlag = (ImageView) view.findViewById(R.id.flagManovraInCorso);
        updateFlag(manovraInCorsoFlag,0);
        ImageView persaPosizioneFlag = (ImageView) view.findViewById(R.id.flagPersaPosizione);
        updateFlag(persaPosizioneFlag,0);
        ImageView pulsanteAPRIFlag = (ImageView) view.findViewById(R.id.flagPulsanteAPRI);
        updateFlag(pulsanteAPRIFlag,0);
        ImageView pulsanteCHIUDIFlag = (ImageView) view.findViewById(R.id.flagPulsanteCHIUDI);
        updateFlag(pulsanteCHIUDIFlag,0);
        ImageView pulsanteSTARTFlag = (ImageView) view.findViewById(R.id.flagPulsanteSTART);
        updateFlag(pulsanteSTARTFlag,0);
        ImageView pulsanteSTOPFlag = (ImageView) view.findViewById(R.id.flagPulsanteSTOP);
        updateFlag(pulsanteSTOPFlag,0);
        ImageView statoFotocellulaFlag = (ImageView) view.findViewById(R.id.flagStatoFotocellula);
        updateFlag(statoFotocellulaFlag,0);

        //hide fotocellule test if config param '$' is 0
        if(DataClass.paramInList(DataClass.getInstance(getActivity()).config_param_list,'$').value==0) {
            ((ImageView) view.findViewById(R.id.flagStatoFotocellula)).setVisibility(View.INVISIBLE);
            ((TextView) view.findViewById(R.id.textViewStatoFotocellula)).setVisibility(View.INVISIBLE);
            ((Button) view.findViewById(R.id.buttonTestFotocellule)).setVisibility(View.INVISIBLE);
        }
        else {
            ((ImageView) view.findViewById(R.id.flagStatoFotocellula)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textViewStatoFotocellula)).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(R.id.buttonTestFotocellule)).setVisibility(View.VISIBLE);
        }


        return view;
    }

    public void startMonitoring() {
        timer_monitor = new Timer();
        timer_monitor.scheduleAtFixedRate(new monitor(), 0, MyVars.MONITOR_TIMER_INTERVAL);
    }



    class monitor extends TimerTask {

        @Override
        public void run() {
            //read parameters from microcontroller
            BluetoothManager.write(BluetoothManager.monitorCommand);
        }
    }

    public void updateFlag(ImageView flag,int val){
        switch(val){
            case 0:
                flag.setImageDrawable(getResources().getDrawable(R.drawable.flag_off));
                break;
            case 1:
                flag.setImageDrawable(getResources().getDrawable(R.drawable.flag_on));
                break;
            case 2:
                flag.setImageDrawable(getResources().getDrawable(R.drawable.flag_red_on));
                break;
        }
    }

    public void updateMonitorValue(Result res){
        //update current (res.values.get(0)) and encoder position (res.values.get(1))
        EditText currentText;
        double corrente = Double.parseDouble(res.values.get(0).toString());
        corrente = corrente * DataClass.ampere_value_multiplier;

        currentText = (EditText) getActivity().findViewById(R.id.editTextCorrente);
        currentText.setText(new DecimalFormat("##.##").format(corrente));

        short encoderValue = ((Integer) res.values.get(1)).shortValue();
        EditText encoderText = (EditText) getActivity().findViewById(R.id.editTextEncoder);
        encoderText.setText(encoderValue+"");
        //update flags with returned values
        ImageView overTemperatureFlag = (ImageView) getActivity().findViewById(R.id.flagOverTemperature);
        updateFlag(overTemperatureFlag, Integer.parseInt(res.values.get(2).toString())*2);
        ImageView fineCorsaFlag = (ImageView) getActivity().findViewById(R.id.flagFineCorsa);
        updateFlag(fineCorsaFlag,Integer.parseInt(res.values.get(3).toString()));
        ImageView manovraInCorsoFlag = (ImageView) getActivity().findViewById(R.id.flagManovraInCorso);
        updateFlag(manovraInCorsoFlag,Integer.parseInt(res.values.get(4).toString()));
        ImageView persaPosizioneFlag = (ImageView) getActivity().findViewById(R.id.flagPersaPosizione);
        updateFlag(persaPosizioneFlag,Integer.parseInt(res.values.get(5).toString())*2);
        ImageView pulsanteAPRIFlag = (ImageView) getActivity().findViewById(R.id.flagPulsanteAPRI);
        updateFlag(pulsanteAPRIFlag,Integer.parseInt(res.values.get(8).toString()));
        ImageView pulsanteCHIUDIFlag = (ImageView) getActivity().findViewById(R.id.flagPulsanteCHIUDI);
        updateFlag(pulsanteCHIUDIFlag,Integer.parseInt(res.values.get(9).toString()));
        ImageView pulsanteSTARTFlag = (ImageView) getActivity().findViewById(R.id.flagPulsanteSTART);
        updateFlag(pulsanteSTARTFlag,Integer.parseInt(res.values.get(7).toString()));
        ImageView pulsanteSTOPFlag = (ImageView) getActivity().findViewById(R.id.flagPulsanteSTOP);
        updateFlag(pulsanteSTOPFlag,Integer.parseInt(res.values.get(6).toString())+1);
        ImageView statoFotocellulaFlag = (ImageView) getActivity().findViewById(R.id.flagStatoFotocellula);
        updateFlag(statoFotocellulaFlag,Integer.parseInt(res.values.get(10).toString()));


        //disable fotocellule test button if res.values.get(11) = 1 or MANOVRA in corso (res.values.get(4))
        // or if fine corsa (res.values.get(3)) is not 1
        if ((Integer.parseInt(res.values.get(11).toString())!=1)&&(Integer.parseInt(res.values.get(4).toString()) != 1) &&(Integer.parseInt(res.values.get(3).toString()) == 1) )
            ((Button)getActivity().findViewById(R.id.buttonTestFotocellule)).setEnabled(true);
        else ((Button)getActivity().findViewById(R.id.buttonTestFotocellule)).setEnabled(false);

        //hide fotocellule test if config param '$' is 0
        if(DataClass.paramInList(DataClass.getInstance(getActivity()).config_param_list,'$').value==0) {
            ((ImageView) getActivity().findViewById(R.id.flagStatoFotocellula)).setVisibility(View.INVISIBLE);
            ((TextView) getActivity().findViewById(R.id.textViewStatoFotocellula)).setVisibility(View.INVISIBLE);
            ((Button) getActivity().findViewById(R.id.buttonTestFotocellule)).setVisibility(View.INVISIBLE);
        }
        else {
            ((ImageView) getActivity().findViewById(R.id.flagStatoFotocellula)).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.textViewStatoFotocellula)).setVisibility(View.VISIBLE);
            ((Button) getActivity().findViewById(R.id.buttonTestFotocellule)).setVisibility(View.VISIBLE);
        }
    }



}

/*
 * Shows one configuration parameter with its name and unit, min and max labels, a text box, a seek
 * bar and plus and minus buttons. Each change goes to the device over Bluetooth unless MyVars.DEMO
 * is set. onCreateView picks p from the basic or advanced list using the char id in its arguments,
 * and onStart fills the views and wires the listeners. The buttons and the bar both update p.value
 * and the display value val. Each first saves the previous raw value in old_value, so restoreValue
 * can put it back.
 */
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
import it.gread.appsilvelox.utils.MyVars;

public class SingleParam extends Fragment implements  View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Raw value of p before the latest button press or bar release; restoreValue writes it back.
	 */
	public int old_value;
    /**
     * Scale between display value and bar position, set in onStart from p; with 10, for example, a
     * value of 2.5 is progress 25.
     */
    public int rounding_factor;
    /**
     * Display value: p.value times multiplier_factor, so raw 25 with factor 0.1 gives 2.5.
     */
    public double val;
    public Param p;

    SeekBar value_bar;
    EditText value_text;


    // boolean that indicates if the parameter belongs to the initial config parameter list or to the advanced parameter list
    boolean advanced;

    public SingleParam() {
    }

    /**
     * Used when the host creates the fragment directly; the system re-creates it through the empty
     * constructor, so advanced then comes from saved state.
     */
    public SingleParam(boolean adv) {
        this.advanced = adv;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because a re-created fragment starts with advanced false from the empty
        // constructor.
        outState.putBoolean("advanced", advanced);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // View
        View view = inflater.inflate(R.layout.fragment_single_param, container, false);
        
        // a fragment the system re-creates gets the flag back from its saved state
        if (savedInstanceState != null)
            this.advanced = savedInstanceState.getBoolean("advanced");

        // get Parameter
        char param_id = getArguments().getChar(MyVars.BUNDLE_PARAM_ID, '\0');
        // With no id, or an id missing from the list, p is not set here, yet the title line below
        // reads it, so the arguments must carry a valid id.
        if (param_id != '\0') {
            if (this.advanced)
                p = DataClass.paramInList(DataClass.getInstance(getActivity()).config_advanced_param_list, param_id);
            else
                p = DataClass.paramInList(DataClass.getInstance(getActivity()).config_param_list, param_id);
        }

        TextView t = (TextView) view.findViewById(R.id.menubarTitle);
        t.setText(p.localized_name);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Must be set before the bar is sized and positioned below.
        rounding_factor = p.computeRoundingFactor();
        
        val = p.value * p.multiplier_factor;
        val = p.roundValue(val);

        
        // TextView	
        TextView tw = (TextView) getActivity().findViewById(R.id.textParamName);
        // Views are looked up in the activity, so they must already be in its hierarchy when
        // onStart runs.
        tw.setText(p.localized_name+" "+p.localized_um);

        tw = (TextView) getActivity().findViewById(R.id.textMinValue);
        tw.setText("min: "+p.writeValue(p.min_value));

        tw = (TextView) getActivity().findViewById(R.id.textMaxValue);
        tw.setText("max: "+p.writeValue((p.max_value)));		

        
        // EditText
        value_text = (EditText) getActivity().findViewById(R.id.editParamValue);
        value_text.setText(p.write());


        // SeekBar
        value_bar = (SeekBar) getActivity().findViewById(R.id.seekBarParamValue);
        // The bar starts at 0, not at min_value, which is why onProgressChanged clamps low
        // positions; max 5.0 with factor 10 gives a maximum of 50.
        value_bar.setMax((int) (p.max_value * rounding_factor));
        value_bar.setProgress((int) (val * rounding_factor));
        value_bar.setOnSeekBarChangeListener(this);


        // Button Listeners
        Button button = (Button) getActivity().findViewById(R.id.buttonPlus);
    	button.setOnClickListener(this);
    	
    	button = (Button) getActivity().findViewById(R.id.buttonMinus);
    	button.setOnClickListener(this);

    }


    
    @Override
    public void onClick(View v) {
    	
    	switch (v.getId()) {
    	
    	    	
	    	case R.id.buttonMinus:
	        	old_value = p.value;
	    		// The step is in display units and the result must stay at or above min_value;
	    		// otherwise nothing changes and nothing is sent.
	    		if ((val - p.increment) >= p.min_value) {
	    			val = val - p.increment;
	    			// When the position changes, this calls onProgressChanged, which resets val
	    			// from the bar and writes the text; the setText below then replaces that text
	    			// with p.write().
	    			value_bar.setProgress((int) p.roundValue((val * rounding_factor)));
	    			// Converts back to the raw integer, rounding to nearest: 2.4 / 0.1 gives 24.
	    			p.value = (int) Math.round(val * (1.0 / p.multiplier_factor));
	    			value_text.setText(p.write());
	
	    			if (!MyVars.DEMO)
	    				// set the parameter via bluetooth
	    				BluetoothManager.write(BluetoothManager.writeIDCommand, p.id_param, p.value);
	    		}
	    		break;

	    	case R.id.buttonPlus:
	        	old_value = p.value;
				// Same steps as minus, bounded by max_value.
				if ((val + p.increment) <= p.max_value) {
					val = val + p.increment;
					value_bar.setProgress((int) p.roundValue((val * rounding_factor)));
	    			p.value = (int) Math.round(val * (1.0 / p.multiplier_factor));
	    			value_text.setText(p.write());
	
	    			if (!MyVars.DEMO)
	    				// set the parameter via bluetooth
	    				BluetoothManager.write(BluetoothManager.writeIDCommand, p.id_param, p.value);
	    		}
	    		break;
    	}
    }

    /**
     * Runs for user drags and for setProgress calls alike; it only updates val and the text. For
     * example, progress 25 with rounding_factor 10 gives 2.5, and progress 3 with min 1.0 gives
     * 1.0.
     */
    @Override
	public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {		

		// the bar starts at 0: a position below min_value takes min_value
		val = Math.max((double) progress / rounding_factor, p.min_value);
        value_text.setText(p.writeValue(val));
	}

    public void onStartTrackingTouch(SeekBar s) {	
	}

    @Override
	public void onStopTrackingTouch(SeekBar s) {
    	
    	// Sends once per drag, using the last val from onProgressChanged, after saving the
    	// previous raw value.
    	old_value = p.value;
    	p.value = (int) Math.round(val * (1.0 / p.multiplier_factor));
		
    	if(!MyVars.DEMO)
    		// set the parameter via bluetooth
    		BluetoothManager.write(BluetoothManager.writeIDCommand, p.id_param, p.value);
	}
    
    /**
     * Reverts p, val, the text and the bar to old_value; nothing is sent to the device here.
     */
    public void restoreValue() {
    	p.value = old_value;
    	val = p.value * p.multiplier_factor;
    	
    	value_text.setText(p.write());
        value_bar.setProgress((int) p.roundValue((val * rounding_factor)));
    }
}

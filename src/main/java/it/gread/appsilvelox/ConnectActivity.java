/*
 * Finds nearby Bluetooth devices whose names start with MyVars.BLUETOOTH_PREFIX and lists them in
 * a table. Tapping a device connects to it in a background thread and then opens TabActivity; the
 * demo row opens TabActivity without connecting. The scan row toggles discovery: starting a scan
 * clears the list and, if Bluetooth is off, first asks the user to enable it, and onActivityResult
 * then either continues the scan or closes the screen. Devices and table rows are appended and
 * cleared together, so a row index picks the matching device, and static MyVars flags carry the
 * chosen mode onward.
 */
package it.gread.appsilvelox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import it.gread.appsilvelox.bluetooth.BluetoothDeviceDiscoveringReceiver;
import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.model.BasicItem;
import it.gread.appsilvelox.model.LoadItem;
import it.gread.appsilvelox.utils.MyVars;
import it.gread.appsilvelox.widget.UITableView;

import java.util.ArrayList;

public class ConnectActivity extends Activity {
	
    ProgressDialog pd;
    
    /**
     * Holds devices in the same order as the rows of mTableView; CustomClickListener looks a
     * device up by its row index.
     */
    private ArrayList<BluetoothDevice> mItems;
    /**
     * Static and fetched again in each onStart; it is null when the device has no Bluetooth.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    public UITableView mTableView;
    public UITableView mTableViewStartScan;
    public UITableView mTableViewDemo;

    Activity activity;
    
    BluetoothDevice device;
    
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    final BroadcastReceiver DiscoveryFinishedReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action);
        }
    };
    
    
    
    /**
     * Receiver for ACTION_FOUND. At most one is registered at a time: each pickBluetoothDevice
     * replaces it, and onDestroy removes it.
     */
    public BluetoothDeviceDiscoveringReceiver receiver=null;
    /**
     * Request code that onActivityResult matches for the enable-Bluetooth prompt.
     */
    public final int REQUEST_ENABLE_BT = 1;
    String filter = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_connect);
		mItems = new ArrayList<BluetoothDevice>();
		mTableView = (UITableView) findViewById(R.id.tableView);
		mTableView.commit();
		
		mTableViewStartScan = (UITableView) findViewById(R.id.tableView_start_scan);
		ProgressBar pb = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleSmall);
		// The scan row carries a small progress bar, which StartScanClickListener shows while
		// scanning and hides when the scan stops.
		LoadItem item = new LoadItem(pb, "Receiver Scan");
		item.setClickable(true);
		mTableViewStartScan.addLoadItem( item );
		mTableViewStartScan.commit();
		
		mTableViewDemo = (UITableView) findViewById(R.id.tableView_demo);
		BasicItem item2 = new BasicItem(getResources().getString(R.string.DEMO_BUTTON));
		item2.setClickable(true);
		mTableViewDemo.addBasicItem( item2 );
		mTableViewDemo.commit();
		
		CustomClickListener listener = new CustomClickListener();
		mTableView.setClickListener(listener);
		
		StartScanClickListener start_scan_listener = new StartScanClickListener();
		mTableViewStartScan.setClickListener(start_scan_listener);
		
		DemoClickListener demo_listener = new DemoClickListener();
		mTableViewDemo.setClickListener(demo_listener);
		
		
		this.activity = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        this.registerReceiver(DiscoveryFinishedReceiver, filter);      
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * When Bluetooth is off the scan is deferred. The enable prompt's result arrives in
	 * onActivityResult, which starts discovery if the user approved.
	 */
	public void searchForDevices() {
    	if (!mBluetoothAdapter.isEnabled()) {
    		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } 
    	else 
    		pickBluetoothDevice();
	}
	
	private void pickBluetoothDevice() {		
		// Discovery starts before the receiver is registered again. The old receiver is
		// unregistered first, so two receivers never both get each found device.
		mBluetoothAdapter.startDiscovery();
		 IntentFilter filter = new IntentFilter(
				 BluetoothDevice.ACTION_FOUND);

		    if (receiver != null) {
		      unregisterReceiver(receiver);
		      receiver = null;
		    }
		    receiver = new BluetoothDeviceDiscoveringReceiver(this);
		    registerReceiver(receiver, filter);
    }

	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Declining the enable request closes this screen, since no scan can go ahead.
       if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
    	   Toast.makeText(this, R.string.bluetooth_active, Toast.LENGTH_LONG).show();
    	   pickBluetoothDevice();
       }
       if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
    	   Toast.makeText(this, R.string.bluetooth_deactive, Toast.LENGTH_LONG).show();
    	   finish();
       }
    }
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Discovery is stopped whenever the screen leaves the foreground.
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			mBluetoothAdapter.cancelDiscovery();
			unregisterReceiver(receiver);
			receiver = null;
		}
		unregisterReceiver(DiscoveryFinishedReceiver);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Each return to this screen resets the global mode flags, so the next screen starts in
		// non-demo, non-bootloader mode.
		MyVars.FIRST_TIME_TAB = true;
		MyVars.DEMO = false;
		MyVars.BOOTLOADER = false;
	}
	
    /*
     * Add a new device to the arraylist
     */
    public void addIfNotExist(BluetoothDevice device) {
    	// Unnamed devices and names without the prefix are ignored. Duplicates are found by name,
    	// so two devices with the same name appear once, as the first one found.
    	if (device.getName() != null && device.getName().startsWith(MyVars.BLUETOOTH_PREFIX)) {
	    	for (int i = 0; i < mItems.size(); i++) {
	    		if (mItems.get(i).getName().equals(device.getName()))
	    			return;
	    	}
	    	// Appending to mItems and to the table together keeps the list index and the row index
	    	// aligned.
	    	mItems.add(device);
	    	mTableView.addBasicItem(device.getName());
	    	mTableView.commit();
    	}
    }
    
    private class CustomClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
        	mBluetoothAdapter.cancelDiscovery();

            device = mItems.get(index);
            
            MyVars.DEMO = false;
            pd = ProgressDialog.show(ConnectActivity.this, 
            			ConnectActivity.this.activity.getString(R.string.bluetooth_processDialog_title), 
            			ConnectActivity.this.activity.getString(R.string.bluetooth_processDialog_text));
            // The connection attempt runs off the UI thread behind a progress dialog. A result of
            // 0 opens TabActivity and closes this screen; any other value shows an error toast
            // posted to the UI thread.
            Thread thread = new Thread() {
            	@Override
            	public void run() { 
            		int result = BluetoothManager.connectBluetoothDeviceThreeTimes(device);
            		
            		pd.dismiss();

        			if (result == 0) {
        		    	Intent intent = new Intent(activity, TabActivity.class);
        		    	startActivity(intent);
        				finish();
            		}
            		else {
            			activity.runOnUiThread(new Runnable() {
            			    public void run() {
	            			Toast.makeText(activity, R.string.bluetooth_connection_error, Toast.LENGTH_LONG).show();
	            			}
            			});
            		}
            	}
            };
            thread.start();
        }
    }
    
private class DemoClickListener implements UITableView.ClickListener {
        
        @Override
        public void onClick(int index) {
            // Demo mode skips any Bluetooth connection and goes straight to TabActivity with DEMO
            // set.
            MyVars.DEMO = true;
        	
        	Intent intent = new Intent(activity, TabActivity.class);
        	startActivity(intent);
        	finish();        	
        }
    }
    
private class StartScanClickListener implements UITableView.ClickListener {
        
        @Override
        public void onClick(int index) {
            // The scan row is the only item in mTableViewStartScan, and its active flag records
            // whether a scan is running.
            LoadItem item = (LoadItem) mTableViewStartScan.mItemList.get(0);
			if (item.active){
				item.mView.setVisibility(View.GONE);
				item.active = false;
				mBluetoothAdapter.cancelDiscovery();
				
				item.title = "Receiver Scan";
				mTableViewStartScan.commit();
			}
			else {
				item.mView.setVisibility(View.VISIBLE);
				item.active = true;
	            mBluetoothAdapter.cancelDiscovery();
	            // Both lists are cleared together before a new scan, so row indices stay matched
	            // to devices.
	            mItems.clear();
	            mTableView.clear();
	            mTableView.commit();
	            
	            searchForDevices();
	            
	            // The row is marked active and retitled even while the enable-Bluetooth prompt is
	            // still open.
	            item.title = "Stop Scan";
				mTableViewStartScan.commit();
			}
        }
    }
}

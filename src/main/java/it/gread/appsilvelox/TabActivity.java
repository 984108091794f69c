package it.gread.appsilvelox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.classes.Counter;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.classes.Result;
import it.gread.appsilvelox.fragments.Alert;
import it.gread.appsilvelox.fragments.Configuring;
import it.gread.appsilvelox.fragments.Monitoring;
import it.gread.appsilvelox.fragments.MultiParam;
import it.gread.appsilvelox.fragments.SingleParam;
import it.gread.appsilvelox.utils.MyVars;

import java.util.ArrayList;

public class TabActivity extends FragmentActivity {
	
	boolean read_param_list = false;
	boolean write_config_list = false;
	boolean read_counter_list = false;
	ProgressDialog pd;
	int index_param_to_read;
	int index_param_to_write;
	boolean riconfig = false;
	boolean clean_errors = false;

	boolean reset_counter_list = false;
	public ArrayList<Counter> counter_to_reset;

	public boolean disconnection_forced_by_user = false;
	public boolean disconnection_popup_showed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disconnection_forced_by_user = false;
		disconnection_popup_showed = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_tab);
		
		BluetoothManager.tab = this;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!MyVars.DEMO && !MyVars.BOOTLOADER && BluetoothManager.ct != null)
			BluetoothManager.ct.cancel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		FragmentManager fm = getSupportFragmentManager();
		Monitoring frag = (Monitoring)fm.findFragmentByTag(MyVars.TAB_MONITORING);
        if(frag!=null && frag.timer_monitor!=null)
        	frag.timer_monitor.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(MyVars.FIRST_TIME_TAB){
			MyVars.FIRST_TIME_TAB = false;
			disconnection_forced_by_user = false;
			disconnection_popup_showed = false;
			if(!MyVars.DEMO && !MyVars.BOOTLOADER) this.readParams();
		}else{
			FragmentManager fm = getSupportFragmentManager();
			Monitoring frag = (Monitoring)fm.findFragmentByTag(MyVars.TAB_MONITORING);
	        if(frag!=null && !MyVars.DEMO) frag.startMonitoring();
		}
	}

	@Override
	public void onBackPressed() {
		if(MyVars.ACTIVE_TAB == MyVars.TAB_CONFIGURING && (MyVars.ACTIVE_FRAG == MyVars.FRAG_MULTI_PARAM || MyVars.ACTIVE_FRAG == MyVars.FRAG_SINGLE_PARAM)){
			MyVars.ACTIVE_FRAG = "no_frag";
			super.onBackPressed();
		} else {
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(TabActivity.this);
					builder.setMessage(getString(R.string.USER_DISCONNECT_TEXT))
					.setTitle(R.string.USER_DISCONNECT_TITLE);
					// Add the buttons
					builder.setNeutralButton(R.string.USER_DISCONNECT_OK_BUTTON, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						disconnection_forced_by_user = true;
						if(!MyVars.DEMO)
							BluetoothManager.ct.cancel();

						Intent intent = new Intent(TabActivity.this, ConnectActivity.class);
						startActivity(intent);
						finish();
					}
					});
					builder.setNegativeButton(R.string.USER_DISCONNECT_CANCEL_BUTTON, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
					});
					builder.create();
					builder.show();
					
				}
			});
		}
	}

	public void received(Result result, int err){
		//se la connessione è caduta
		if(err==MyVars.BLE_ERROR){
			disconnect();
		}else if(err==MyVars.BLE_WRITE_DURING_MOVING_ERROR){
			//controlla se comando non eseguito
			if(result.id_command == BluetoothManager.writeIDCommand){
				if(MyVars.ACTIVE_FRAG == MyVars.FRAG_SINGLE_PARAM){
					this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FragmentManager fm = getSupportFragmentManager();
							SingleParam frag = (SingleParam)fm.findFragmentByTag(MyVars.FRAG_SINGLE_PARAM);
							frag.restoreValue();
						}
					});
				}else if(MyVars.ACTIVE_FRAG == MyVars.FRAG_MULTI_PARAM){
					this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FragmentManager fm = getSupportFragmentManager();
							MultiParam frag = (MultiParam)fm.findFragmentByTag(MyVars.FRAG_MULTI_PARAM);
							frag.restoreValue();
						}
					});
				}else {
					this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FragmentManager fm = getSupportFragmentManager();
							Configuring frag = (Configuring)fm.findFragmentByTag(MyVars.TAB_CONFIGURING);
							frag.restoreValue();
						}
					});
				}
			}
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(TabActivity.this);
					builder.setMessage(getString(R.string.WRITING_DURING_MOVING_ERROR_TEXT))
					.setTitle(R.string.WRITING_DURING_MOVING_ERROR_TITLE);
					// Add the buttons
					builder.setNeutralButton(R.string.WRITING_DURING_MOVING_ERROR_OK_BUTTON, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						if(pd!=null){
							TabActivity.this.runOnUiThread(new Runnable() {											
								@Override
								public void run() {
									pd.dismiss();
								}
							});
						}
					}
					});
					builder.create();
					builder.show();
				}
			});
			
		}else if(result.id_command != BluetoothManager.openCloseDoorCommand){
			if(result.id_command == BluetoothManager.monitorCommand){
				final Result monitor_res = result;
				this.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						FragmentManager fm = getSupportFragmentManager();
						Monitoring frag = (Monitoring)fm.findFragmentByTag(MyVars.TAB_MONITORING);
						if(frag!=null)
							frag.updateMonitorValue(monitor_res);	
					}
				});
				
			}else{
				DataClass obj = DataClass.getInstance(TabActivity.this);
				//risponde scrittura config
				if(result.id_command == BluetoothManager.writeConfigStatusCommand){
					//se sta scrivendo solo la config, senza riconfigurare
					if(!riconfig){
						for(int i=0; i<obj.param_to_write_list.size(); i++)
							obj.param_to_read_list.get(i).value = obj.param_to_write_list.get(i).value;
						
						this.runOnUiThread(new Runnable() {														
							@Override
							public void run() {
								FragmentManager fm = getSupportFragmentManager();														
								Configuring frag = (Configuring)fm.findFragmentByTag(MyVars.TAB_CONFIGURING);
								if(frag!=null){
									frag.mTableView_advaced_config_param.updateBasicItemParam();
									frag.mTableView_config_param.updateBasicItemParam();
								}
							}
						});
						BluetoothManager.load_activity.configWrittenCorrectly();
					}else{
						riconfig = false;
						this.writeConfig();
					}
				}else if(result.id_command == BluetoothManager.writeIDCommand){
					if(write_config_list){
						index_param_to_write++;
						if(index_param_to_write < obj.param_to_write_list.size() && obj.param_to_write_list.get(index_param_to_write).id_param == '5' && MyVars.IS_FW_134_137){
							index_param_to_write++;
						}
						if(index_param_to_write < obj.param_to_write_list.size())
							BluetoothManager.writeCommandForParam(BluetoothManager.writeIDCommand, obj.param_to_write_list.get(index_param_to_write));
						else {
							write_config_list = false;
							index_param_to_write = -1;
							BluetoothManager.write(BluetoothManager.writeConfigStatusCommand, 0);
						}
					}
					
				}else if(result.id_command == BluetoothManager.last10ErrorsCommand){
					if(err!=MyVars.BLE_WRITE_DURING_MOVING_ERROR){
						//pulisce la lista degli ultimi 10 errori
						obj.last_10_errors_list.clear();
						//riempie la lista di impostazione degli ultimi 10 errori
						for(int i=0; i<result.values.size(); i++) {
							if((Byte)result.values.get(i) != (byte)0x00){
								int t = ((Byte)result.values.get(i)) & 0xff;
								obj.last_10_errors_list.add(DataClass.counterInList(obj.counter_error_list, (char)t));								
							}
						}
						
						pd.dismiss();
						this.runOnUiThread(new Runnable() {								
							@Override
							public void run() {
								FragmentManager fm = getSupportFragmentManager();
								Alert frag = (Alert)fm.findFragmentByTag(MyVars.TAB_ALERT);
								if(frag!=null){
									frag.mTableView_counters.commit();
									frag.mTableView_errors_counters.commit();
									frag.mTableView_overcurrent_counters.commit();
									frag.mTableView_last_10_errors.clear();
									frag.mTableView_last_10_errors.setErrorItemList(DataClass.getInstance(TabActivity.this).last_10_errors_list) ;
									frag.mTableView_last_10_errors.commit();
								}
							}						
						});
					}
					
				}else if(result.id_command == BluetoothManager.readCounterCommand){
					if(read_counter_list){
						index_param_to_read++;
						if(index_param_to_read < obj.counter_to_read_list.size())
							BluetoothManager.writeCommandForCounter(BluetoothManager.readCounterCommand, obj.counter_to_read_list.get(index_param_to_read));
						else {
							read_counter_list = false;
							index_param_to_read = -1;
							BluetoothManager.write(BluetoothManager.last10ErrorsCommand);
						}
					}
					
				}else if(result.id_command == BluetoothManager.readIDCommand){
					if(read_param_list){
						index_param_to_read++;
						if(index_param_to_read < obj.param_to_read_list.size() && obj.param_to_read_list.get(index_param_to_read).id_param == '5' && MyVars.IS_FW_134_137){
							index_param_to_read++;
						}
						if(index_param_to_read < obj.param_to_read_list.size()){
							BluetoothManager.writeCommandForParam(BluetoothManager.readIDCommand, obj.param_to_read_list.get(index_param_to_read));
						}else {
							read_param_list = false;
							index_param_to_read = -1;
							pd.dismiss();
							FragmentManager fm = getSupportFragmentManager();
							Monitoring frag = (Monitoring)fm.findFragmentByTag(MyVars.TAB_MONITORING);
							frag.startMonitoring();
						}
					}
					
				}else if(result.id_command == BluetoothManager.resetCounterCommand){
					if(err!=MyVars.BLE_WRITE_DURING_MOVING_ERROR && reset_counter_list){
						counter_to_reset.get(index_param_to_read).value = 0;
						index_param_to_read++;
						if(index_param_to_read < counter_to_reset.size())
							BluetoothManager.writeCommandForCounter(BluetoothManager.resetCounterCommand, counter_to_reset.get(index_param_to_read));
						else {
							reset_counter_list = false;
							index_param_to_read = -1;
							if(clean_errors){
								BluetoothManager.write(BluetoothManager.clearErrorsCommand);
							}else{
								pd.dismiss();
								// per tutti gli altri resi azzerati...
								this.runOnUiThread(new Runnable() {								
									@Override
									public void run() {
										FragmentManager fm = getSupportFragmentManager();
										Alert frag = (Alert)fm.findFragmentByTag(MyVars.TAB_ALERT);
										if(frag!=null){
											frag.mTableView_counters.commit();
											frag.mTableView_errors_counters.commit();
											frag.mTableView_overcurrent_counters.commit();
											frag.mTableView_last_10_errors.clear();
											frag.mTableView_last_10_errors.commit();
										}
									}							
								});
							}
						}
					}								
					
				}else if(result.id_command == BluetoothManager.resetAllCountersCommand){
					if(err!=MyVars.BLE_WRITE_DURING_MOVING_ERROR){
						for(int i=0; i<obj.counter_to_read_list.size(); i++){
							obj.counter_to_read_list.get(i).value = 0;
						}
						BluetoothManager.write(BluetoothManager.clearErrorsCommand);
					}
					
				}else if(result.id_command == BluetoothManager.clearErrorsCommand){
					clean_errors = false;
					if(err!=MyVars.BLE_WRITE_DURING_MOVING_ERROR){
						obj.last_10_errors_list.clear();
						
						pd.dismiss();
						this.runOnUiThread(new Runnable() {								
							@Override
							public void run() {
								FragmentManager fm = getSupportFragmentManager();
								Alert frag = (Alert)fm.findFragmentByTag(MyVars.TAB_ALERT);
								if(frag!=null){
									frag.mTableView_counters.commit();
									frag.mTableView_errors_counters.commit();
									frag.mTableView_overcurrent_counters.commit();
									frag.mTableView_last_10_errors.clear();
									frag.mTableView_last_10_errors.commit();
								}
							}							
						});
						
					}
					
				}else if(result.id_command == BluetoothManager.readFirmwareVersionCommand){ //versione software
					if(((Integer)result.values.get(0)) == MyVars.PREFIX_FIRMWARE_VERSION){ // NO BOOTLOADER
						MyVars.BOOTLOADER = false;
						int version = 0;
						version = ((version | ((Integer)result.values.get(1))) << 8);
						version = ((version | ((Integer)result.values.get(2))) << 8);
						version = (version | ((Integer)result.values.get(3)));
						if(version>66307 && version<=MyVars.COMPATIBLE_FIRMWARE_VERSION){ // FIRMWARE ACCETTATO
							if(version>=66308 && version<=66311)
								MyVars.IS_FW_134_137 = true;
							else MyVars.IS_FW_134_137 = false;
							// chiede il seriale
							BluetoothManager.write(BluetoothManager.readSerialNumberCommand);
						}else{ // FIRMWARE NON ACCETTATO
							this.runOnUiThread(new Runnable() {				
								@Override
								public void run() {
									disconnection_popup_showed = true;
									BluetoothManager.ct.cancel();
									AlertDialog.Builder builder = new AlertDialog.Builder(TabActivity.this);
									builder.setMessage(getString(R.string.APP_VERSION_ERROR_TEXT))
									.setTitle(R.string.APP_VERSION_ERROR_TITLE);
									// Add the buttons
									builder.setNeutralButton(R.string.APP_VERSION_ERROR_OK_BUTTON, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										
										// User clicked OK button
										// CONNETTE							
										Intent intent = new Intent(TabActivity.this, ConnectActivity.class);
										startActivity(intent);
										finish();
									}
									});
									builder.create();
									builder.show();
									
								}
							});
						}
					}else{ //BOOTLOADER
						pd.dismiss();
						// chiede la versione del bootloader
						BluetoothManager.write(BluetoothManager.readBootloaderVersionCommand);
					}
					
				}else if(result.id_command == BluetoothManager.readSerialNumberCommand){ // SERIALE ARRIVATO
					obj.seriale = ((Integer)result.values.get(0)) & 0xFFFFFFFFL;
					//legge la configurazione
					BluetoothManager.write(BluetoothManager.readConfigStatusCommand);
					
				}else if(result.id_command == BluetoothManager.readConfigStatusCommand){
					if(((Integer)result.values.get(0)) != 0){
						pd.dismiss();
						Intent intent = new Intent(this, LoadConfigActivity.class);
		 				Bundle b = new Bundle();
		 				b.putBoolean("config", false);
						intent.putExtras(b);
		 				startActivity(intent);
					}else{
						index_param_to_read = 0;
						read_param_list = true;
						BluetoothManager.writeCommandForParam(BluetoothManager.readIDCommand, obj.param_to_read_list.get(index_param_to_read));
					}
				}else if(result.id_command == BluetoothManager.readBootloaderVersionCommand){
					MyVars.BOOTLOADER = false;
					if(((Integer)result.values.get(0)) > MyVars.COMPATIBLE_BOOTLOADER_VERSION){
						MyVars.bootloader_version = result.values.get(0) + ".";
						this.runOnUiThread(new Runnable() {				
							@Override
							public void run() {
								disconnection_popup_showed = true;
								BluetoothManager.ct.cancel();
								AlertDialog.Builder builder = new AlertDialog.Builder(TabActivity.this);
								builder.setMessage(getString(R.string.BOOTLOADER_VERSION_ERROR_TEXT))
								.setTitle(getString(R.string.BOOTLOADER_VERSION_ERROR_TITLE) + " " + MyVars.bootloader_version);
								// Add the buttons
								builder.setNeutralButton(R.string.BOOTLOADER_VERSION_ERROR_OK_BUTTON, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// User clicked OK button
									// CONNETTE							
									Intent intent = new Intent(TabActivity.this, ConnectActivity.class);
									startActivity(intent);
									finish();
								}
								});
								builder.create();
								builder.show();
							}
						});
					}else{
		 				MyVars.bootloader_version = result.values.get(0) + ".";
		 				BluetoothManager.writeAndSaveCommand(BluetoothManager.readBootloaderMinorVersionCommand);
					}
				 	
				}else if(result.id_command == BluetoothManager.readBootloaderMinorVersionCommand){
					MyVars.bootloader_version += result.values.get(0);
					MyVars.BOOTLOADER = true;
					Intent intent = new Intent(this, BootLoaderActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	
	//////////////////////////////////// FUNZIONI PERSONALI //////////////////////////////////////
	
	public void readCounters(){
		this.pd = ProgressDialog.show(this, getString(R.string.read_counters_processDialog_title),
				getString(R.string.read_counters_processDialog_text));		
		new Thread(){
			public void run(){
				DataClass obj = DataClass.getInstance(TabActivity.this.getApplicationContext());
				index_param_to_read = 0;
				read_counter_list = true;
				BluetoothManager.writeCommandForCounter(BluetoothManager.readCounterCommand, obj.counter_to_read_list.get(index_param_to_read));
			}
		}.start();		
	}
	
	public void readParams(){
		this.pd = ProgressDialog.show(this, getString(R.string.loading_data_processDialog_title),
				getString(R.string.loading_data_processDialog_text));		
		new Thread(){
			public void run(){
				//legge la versione del fw 
				BluetoothManager.write(BluetoothManager.readFirmwareVersionCommand);
			}
		}.start();		
	}

	public void cleanCounters(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.RESET_ERROR_TEXT))
		.setTitle(R.string.RESET_ERROR_TITLE);
		// Add the buttons
		builder.setNeutralButton(R.string.RESET_ERROR_OK_BUTTON, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// User clicked OK button
			pd = ProgressDialog.show(TabActivity.this, getString(R.string.clear_counters_processDialog_title),
					"Resetting counters...");		
			new Thread(){
				public void run(){
					index_param_to_read = 0;
					reset_counter_list = true;
					counter_to_reset = DataClass.getInstance(TabActivity.this.getBaseContext()).counter_list;
					BluetoothManager.writeCommandForCounter(BluetoothManager.resetCounterCommand, counter_to_reset.get(0));
				}
			}.start();		
		}
		});
		builder.setNegativeButton(R.string.RESET_ERROR_CANCEL_BUTTON, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// User cancelled the dialog
		}
		});
		builder.create();
		builder.show();
	}
	
	public void cleanErrors(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.RESET_ERROR_TEXT))
		.setTitle(R.string.RESET_ERROR_TITLE);
		// Add the buttons
		builder.setNeutralButton(R.string.RESET_ERROR_OK_BUTTON, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// User clicked OK button
			pd = ProgressDialog.show(TabActivity.this, getString(R.string.clear_counters_processDialog_title),
					"Resetting errors...");		
			new Thread(){
				public void run(){
					index_param_to_read = 0;
					reset_counter_list = true;
					clean_errors = true;
					counter_to_reset = DataClass.getInstance(TabActivity.this.getBaseContext()).counter_error_list;
					BluetoothManager.writeCommandForCounter(BluetoothManager.resetCounterCommand, counter_to_reset.get(0));
				}
			}.start();
		}
		});
		builder.setNegativeButton(R.string.RESET_ERROR_CANCEL_BUTTON, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// User cancelled the dialog
		}
		});
		builder.create();
		builder.show();		
	}

	public void cleanOvercurrentCounters(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.RESET_ERROR_TEXT))
		.setTitle(R.string.RESET_ERROR_TITLE);
		// Add the buttons
		builder.setNeutralButton(R.string.RESET_ERROR_OK_BUTTON, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// User clicked OK button
			pd = ProgressDialog.show(TabActivity.this, getString(R.string.clear_counters_processDialog_title),
					"Resetting overcurrent counters...");		
			new Thread(){
				public void run(){
					index_param_to_read = 0;
					reset_counter_list = true;
					counter_to_reset = DataClass.getInstance(TabActivity.this.getBaseContext()).counter_overcurrent_list;
					BluetoothManager.writeCommandForCounter(BluetoothManager.resetCounterCommand, counter_to_reset.get(0));
				}
			}.start();
		}
		});
		builder.setNegativeButton(R.string.RESET_ERROR_CANCEL_BUTTON, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// User cancelled the dialog
		}
		});
		builder.create();
		builder.show();		
	}

	public void closeOpenDoor(final View v){
		if(!MyVars.DEMO)
			BluetoothManager.write(BluetoothManager.openCloseDoorCommand);
	}

	public void testFotocellule(final View v){
		if(!MyVars.DEMO)
			BluetoothManager.write(BluetoothManager.testPhotoeyeCommand);
	}

	public void writeConfig(){
		DataClass obj = DataClass.getInstance(TabActivity.this.getApplicationContext());
		this.index_param_to_write = 0;
		this.write_config_list = true;
		BluetoothManager.writeCommandForParam(BluetoothManager.writeIDCommand, obj.param_to_write_list.get(index_param_to_write));
	}

	public void disconnect(){		
		if(pd!=null) pd.cancel();
		FragmentManager fm = getSupportFragmentManager();
		Monitoring frag = (Monitoring)fm.findFragmentByTag(MyVars.TAB_MONITORING);
        if(frag!=null && frag.timer_monitor!=null)
        	frag.timer_monitor.cancel();
        //finché le activity non terminano, non possono essere ricreate!
        
        if(BluetoothManager.load_activity!=null) BluetoothManager.load_activity.finish();
		if(!disconnection_forced_by_user && !disconnection_popup_showed){
			disconnection_popup_showed = true;
			this.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					BluetoothManager.ct.cancel();
					AlertDialog.Builder builder = new AlertDialog.Builder(TabActivity.this);
					builder.setMessage(getString(R.string.CONNECTION_ERROR_TEXT))
					.setTitle(R.string.CONNECTION_ERROR_TITLE);
					// Add the buttons
					builder.setNeutralButton(R.string.CONNECTION_ERROR_OK_BUTTON, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						Intent intent = new Intent(TabActivity.this, ConnectActivity.class);
						startActivity(intent);
						finish();
					}
					});
					builder.create();
					builder.show();
				}
			});
		}
	}
	
}

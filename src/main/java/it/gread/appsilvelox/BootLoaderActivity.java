/*
 * Uploads a firmware image from the app's assets to the connected device over Bluetooth, reporting
 * progress and outcomes in dialogs. writeFirmware(View) parses the chosen Motorola S19 asset into
 * address-prefixed chunks stored in DataClass and sends the clean-flash command. received() then
 * handles device replies and steps a fixed sequence: clean flash, one write per chunk in list
 * order, CRC read, a local CRC check in computeCRCFirmware, then reset. index_chunk_to_read tracks
 * the chunk awaiting acknowledgement, and two flags decide whether a lost connection still shows
 * an error popup.
 */
package it.gread.appsilvelox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.classes.Result;
import it.gread.appsilvelox.utils.MyVars;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BootLoaderActivity extends Activity {
	ProgressBar progress_bar;
	Button load_button;
	
	/**
	 * Index into DataClass.firmware_chunk_list of the chunk last sent. It is 0 when the upload
	 * starts, goes up by one on each write acknowledgement, and becomes -1 once every chunk has
	 * been acknowledged and the CRC is requested.
	 */
	int index_chunk_to_read;
	
	/**
	 * Set when the user confirms leaving from the back dialog, so disconnect() shows no error
	 * popup for a link that was dropped on purpose.
	 */
	public boolean disconnection_forced_by_user = false; 
	/**
	 * Limits disconnect() to one popup. It is also set when the success dialog is confirmed, so a
	 * disconnect() after that deliberate cancel shows nothing. Both flags are cleared in onCreate
	 * and onResume.
	 */
	public boolean disconnection_popup_showed = false; 
	
	String selected_file = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_boot_loader);
		
		// spinner
		Spinner spinner = (Spinner) findViewById(R.id.spinner_firmware);
		// The choices come from the firmwares_available string array, and writeFirmware uses the
		// selected entry as an asset file name.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.firmwares_available, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// progress bar
		progress_bar =(ProgressBar) findViewById(R.id.progressBar);
		// Progress runs from 0 to 100: 5 after parsing, 10 after the clean-flash reply, 10 to 90
		// across the chunk writes, and 100 after the reset reply.
		progress_bar.setMax(100);
		progress_bar.setProgress(0);
		
		load_button = (Button)findViewById(R.id.button_load_firmware);
		load_button.setEnabled(true);
		
		// Publishes this instance through BluetoothManager's static bootloader field.
		BluetoothManager.bootloader = this;
		
		disconnection_forced_by_user = false;
		disconnection_popup_showed = false;
		
		((TextView) findViewById(R.id.textViewBootloaderVersion)).setText("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		disconnection_forced_by_user = false;
		disconnection_popup_showed = false;
	}
	
	@Override
	public void onBackPressed() {
		// onBackPressed runs on the UI thread, so the runnable runs at once. Confirming sets the
		// user-forced flag before ct.cancel(), so any later disconnect() already sees it; it then
		// returns to ConnectActivity. The negative button only closes the dialog.
		runOnUiThread(new Runnable() {
		    public void run() {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(BootLoaderActivity.this);
		    	builder.setMessage(BootLoaderActivity.this.getString(R.string.USER_DISCONNECT_TEXT))
				       .setTitle(R.string.USER_DISCONNECT_TITLE)
		    	       .setNeutralButton(R.string.USER_DISCONNECT_OK_BUTTON, new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	        	    disconnection_forced_by_user = true;
		    	        	
		    	        	    BluetoothManager.ct.cancel();
		    	        	    
							    Intent intent = new Intent(BootLoaderActivity.this, ConnectActivity.class);
							    BootLoaderActivity.this.startActivity(intent);
							    BootLoaderActivity.this.finish();
		    	           }
		    	       })
		    	        .setNegativeButton(R.string.USER_DISCONNECT_CANCEL_BUTTON, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancel
							}
			    	   	});
		    	builder.create();
		    	builder.show();
		    }
		});
	}
	
	public void writeFirmware(View view) {	
		// Re-enabled only from the success dialog and the CRC-error dialog.
		load_button.setEnabled(false);
		
		// ottengo il file da scrivere sul nordic
		AssetManager am = getApplicationContext().getAssets();
		Spinner spinner = (Spinner)findViewById(R.id.spinner_firmware);
		
		try {
			selected_file = spinner.getSelectedItem().toString();
			
			// The spinner entry is the asset path. An IOException from opening or reading ends the
			// method after printing the trace, before any command is sent.
			InputStream in = am.open(selected_file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			DataClass obj = DataClass.getInstance(this);
			// A fresh list replaces any earlier one, so a retry re-parses the file instead of
			// appending to old chunks.
			obj.firmware_chunk_list = new ArrayList<byte[]>();
			
			// parsing del formato Motorola S19
			String line = reader.readLine();
	        do {
	        	// Only S1 records, which carry a 16-bit address, are used; S0, S9 and other record
	        	// types are skipped. Each chunk is 2 address bytes followed by data bytes.
	        	if (line.startsWith("S1") && line.length() > 6){
	        		// The count field covers the 2 address bytes, the data and the 1 checksum
	        		// byte, so subtracting 3 leaves the data length. For example, count 0x13 = 19
	        		// gives 16 data bytes.
	        		int num_byte = Integer.parseInt(line.substring(2, 4), 16) - 3; 	// exclude address and CRC
	        		// Hex of the address plus the data, 2 characters per byte, with the checksum
	        		// dropped.
	        		String bytes_mancanti = line.substring(4, line.length()-2);		// exclude CRC
	        		int address = Integer.parseInt(line.substring(4, 8), 16);
	        		// Records with up to 14 data bytes become one chunk; longer ones are split
	        		// into 12-byte pieces. Example: 16 data bytes at 0x1000 give a chunk at 0x1000
	        		// with 12 bytes and a chunk at 0x100C with the last 4.
	        		if (num_byte > 14) {
	        			// spezza in più linee
	        			byte[] chunk = BluetoothManager.hexStringToByteArray(bytes_mancanti.substring(0, 28));
	        			obj.firmware_chunk_list.add(chunk);
	        			num_byte = num_byte - 12;
	        			bytes_mancanti = bytes_mancanti.substring(28);
	                	while (num_byte > 0){
	            			address = address + 12;
	                		// Each following piece starts 12 bytes further on, and its address is
	                		// written as 4 uppercase hex digits in front of the data.
	                		bytes_mancanti = String.format("%04X", address) + bytes_mancanti; 
	                		if (num_byte > 12) {
	                			chunk = BluetoothManager.hexStringToByteArray(bytes_mancanti.substring(0, 28));
	                			obj.firmware_chunk_list.add(chunk);
	                			num_byte = num_byte - 12;
	                			bytes_mancanti = bytes_mancanti.substring(28);
	                		}
	                		else {
	                			chunk = BluetoothManager.hexStringToByteArray(bytes_mancanti);
	                			obj.firmware_chunk_list.add(chunk);	
	                			num_byte = 0;
	                		}
	            		}
	        		}
	        		else {
	        			byte[] chunk = BluetoothManager.hexStringToByteArray(bytes_mancanti);
	        			obj.firmware_chunk_list.add(chunk);
	        		}
	        	}
		        line = reader.readLine();
	        } while (line != null);
	        
	        reader.close();
			in.close();
			
			// aggiorna la barra di caricamento
			progress_bar.setProgress(5);
			
			// Invia comando di inizio
			MyVars.SP_TIMER_INTERVAL = MyVars.SP_BOOTLOADER_TIMER_INTERVAL;
			// The timer interval was switched to the bootloader value just above. received()
			// restores the standard value when the clean-flash reply arrives, and that same reply
			// starts the chunk upload.
			BluetoothManager.write(BluetoothManager.cleanFlashCommand);
		 } 
		 catch (IOException e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Handles one device reply. An err of BLE_ERROR goes to disconnect(). Otherwise the command id
	 * steps the protocol: cleanFlash starts the chunk upload, writeFirmware sends the next chunk or
	 * requests the CRC with readCRC, readCRC compares CRCs, writeMetadata sends resetMVC, and
	 * resetMVC finishes.
	 */
	public void received(Result result, int err) {
		// A Bluetooth error at any step goes to disconnect(), and the upload stops where it was.
		if (err == MyVars.BLE_ERROR) {
			disconnect();
		}
		else if (result.id_command == BluetoothManager.cleanFlashCommand) {
			progress_bar.setProgress(10);
			MyVars.SP_TIMER_INTERVAL = MyVars.SP_STANDARD_TIMER_INTERVAL;
			writeFirmware();
		 }
		else {
			DataClass obj = DataClass.getInstance(this);
			
			if (result.id_command == BluetoothManager.writeFirmwareCommand) {
				// Each write reply acknowledges the current chunk, and only then is the next one
				// sent, so chunks go strictly one at a time in list order.
				index_chunk_to_read++;
				if (index_chunk_to_read < obj.firmware_chunk_list.size()) {
					// Maps chunk progress onto the 10 to 90 range. With 200 chunks, index 50 gives
					// 10 + 4000/200 = 30. Multiplying before dividing stops integer division from
					// rounding each step to 0.
					progress_bar.setProgress(10 + (index_chunk_to_read * 80)/obj.firmware_chunk_list.size());
					BluetoothManager.writeCommandForChunk(BluetoothManager.writeFirmwareCommand, obj.firmware_chunk_list.get(index_chunk_to_read));
				}
				else {
					// calcola il crc il nordic
					index_chunk_to_read = -1;
					BluetoothManager.write(BluetoothManager.readCRCCommand);
				}
			}
			else if (result.id_command == BluetoothManager.readCRCCommand) {
				// The first value of a readCRC reply is the device CRC.
				int response = (Integer)result.values.get(0);
				computeCRCFirmware(response);
			}
			else if (result.id_command == BluetoothManager.writeMetadataCommand) {
				// inizio scrittura
				BluetoothManager.write(BluetoothManager.resetMVCCommand);
			}
			else if (result.id_command == BluetoothManager.resetMVCCommand) {
				progress_bar.setProgress(100);
				// Confirming the success dialog re-enables loading, cancels the link and returns
				// to ConnectActivity. The popup flag is set first, so a disconnect() after the
				// cancel shows no error.
				runOnUiThread(new Runnable() {
				    public void run() {
				    	AlertDialog.Builder builder = new AlertDialog.Builder(BootLoaderActivity.this);
				    	builder.setMessage(BootLoaderActivity.this.getString(R.string.FIRMWARE_UPDATED_TEXT))
						       .setTitle(R.string.FIRMWARE_UPDATED_TITLE)
				    	       .setNeutralButton(R.string.FIRMWARE_UPDATED_OK_BUTTON, new DialogInterface.OnClickListener() {
				    	           public void onClick(DialogInterface dialog, int id) {
				    	        	   disconnection_popup_showed = true;
	
				    	        	   BootLoaderActivity.this.load_button.setEnabled(true);
				    	        	   
				    	        	   // disconnection forced
				    	        	   BluetoothManager.ct.cancel();
				    	        	   
								   	   Intent intent = new Intent(BootLoaderActivity.this, ConnectActivity.class);
									   BootLoaderActivity.this.startActivity(intent);
									   BootLoaderActivity.this.finish();
				    			   }
				    	       });
				    	builder.create();
				    	builder.show();
				   	}
				});
			}
		}
	}
	
	public void writeFirmware() {
		// Starts the upload at chunk 0; received() sends each later chunk as the previous write is
		// acknowledged.
		index_chunk_to_read = 0;
		DataClass obj = DataClass.getInstance(this);
		BluetoothManager.writeCommandForChunk(BluetoothManager.writeFirmwareCommand, obj.firmware_chunk_list.get(index_chunk_to_read));
	}
	
	/**
	 * Rebuilds the image from the chunks into a 43 KiB (44032-byte) buffer and compares its
	 * CRC16CCITT with the device value. A match sends resetMVC; a mismatch resets progress and
	 * re-enables loading.
	 */
	public void computeCRCFirmware(int crc) {
		DataClass obj = DataClass.getInstance(this);
		
		// Address of the previous chunk. It is 0 before the first chunk, which is why no gap fill
		// happens there.
		int old_address = 0;
		int firmware_size = 43 * 1024;	// indicare la dimensione del firmware nordico
		
		// Java zero-fills new arrays, so any of the 44032 bytes not reached by chunk data or gap
		// fill stays 0x00 and still counts in the CRC.
		byte[] firmware = new byte[firmware_size]; // dimensione in kb
		// Bytes are placed in sequence, not at their address. The first chunk's data lands at
		// index 0 whatever address it carries, and only the gap fills keep later chunks at their
		// relative offsets.
		int index_firmware = 0;
		for (int i = 0; i < obj.firmware_chunk_list.size(); i++) {
			byte[] chunk = obj.firmware_chunk_list.get(i);
			// Rebuilds the big-endian address from the first two bytes. The & 0xFF mask stops sign
			// extension: byte 0x9A would otherwise add as -102 instead of 154.
			int address = (chunk[0] & 0xFF) << 8;
			address = address | (chunk[1] & 0xFF);
				
			// When a chunk does not start where the previous one ended (previous address + its
			// data length), the missing bytes become 0xFF, stopping at address 56831 or at the
			// buffer's end. Example: a chunk at 0x1000 with 12 data bytes ends at 0x100C, so a next
			// chunk at 0x1010 is preceded by 4 bytes of 0xFF. No fill happens before the first
			// chunk or after a chunk at address 0.
			if (old_address != 0) {
				if (obj.firmware_chunk_list.get(i-1).length - 2 + old_address != address)
					for (int j = 0; (obj.firmware_chunk_list.get(i-1).length - 2 + old_address + j) != address && (obj.firmware_chunk_list.get(i-1).length - 2 + old_address + j) < 56831 && index_firmware < firmware_size; j++) {
						firmware[index_firmware] = (byte) 255;
						index_firmware++;
					}
			}
				
			// Copies the data after the 2 address bytes and stops once the buffer is full.
			for (int j = 2; j < obj.firmware_chunk_list.get(i).length && index_firmware < firmware_size; j++) {
				firmware[index_firmware] = chunk[j];
				index_firmware++;
			}
				
			old_address = address;
		}
			
		// The CRC covers the full buffer length, not only the bytes that were written.
		int my_crc = BluetoothManager.CRC16CCITT(firmware, firmware.length, false);
			
		if (crc == my_crc) 
			BluetoothManager.write(BluetoothManager.resetMVCCommand);
		else {
			// mostra messaggio di errore
			progress_bar.setProgress(0);
					
			// On a mismatch the chunk list stays in DataClass. Pressing load again re-parses the
			// asset and starts over from the clean-flash command.
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(BootLoaderActivity.this);
				    builder.setMessage(BootLoaderActivity.this.getString(R.string.FIRMWARE_CRC_ERROR_TEXT))
				    	   .setTitle(R.string.FIRMWARE_CRC_ERROR_TITLE)
				    	   .setNeutralButton(R.string.FIRMWARE_CRC_ERROR_OK_BUTTON, new DialogInterface.OnClickListener() {
				    	           public void onClick(DialogInterface dialog, int id) {
				    	        	   BootLoaderActivity.this.load_button.setEnabled(true);				    	        	   
				    	           }
				    	       });
				    builder.create();
				    builder.show();
				}
			});
		}
	}
	
	/**
	 * Shows the connection-error popup at most once, and not at all when the user chose to
	 * disconnect. Its button cancels the link and goes back to ConnectActivity.
	 */
	public void disconnect() {	
		// mostra messaggio di errore
		if (!disconnection_forced_by_user && !disconnection_popup_showed) {
			disconnection_popup_showed = true;
			
			runOnUiThread(new Runnable() {
			    public void run() {
			    	AlertDialog.Builder builder = new AlertDialog.Builder(BootLoaderActivity.this);
			    	builder.setMessage(BootLoaderActivity.this.getString(R.string.CONNECTION_ERROR_TEXT))
					       .setTitle(R.string.CONNECTION_ERROR_TITLE)
			    	       .setNeutralButton(R.string.CONNECTION_ERROR_OK_BUTTON, new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int id) {
			    	        	    BluetoothManager.ct.cancel();	    	        	    
							    	Intent intent = new Intent(BootLoaderActivity.this, ConnectActivity.class);
							    	BootLoaderActivity.this.startActivity(intent);
							    	BootLoaderActivity.this.finish();
			    	           }
			    	       });
			    	builder.create();
			    	builder.show();
			   	}
			});
		}
	}
}

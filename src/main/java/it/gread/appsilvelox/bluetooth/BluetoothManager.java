/*
 * Frames commands for a device reached over a Bluetooth RFCOMM socket and interprets its replies,
 * all through static state. A connect call opens the socket and starts a ConnectedThread. The
 * write overloads place a payload, and prepareDatagram adds the header, CRC and end byte, then
 * hands the frame to that thread, which also keeps it for resending. Replies come back through
 * read, which calls parse. parse reports its outcome in the static result field and updates the
 * pending temp_param or temp_counter, and read then routes the Result to tab or bootloader, or
 * resends the last frame.
 */
package it.gread.appsilvelox.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import it.gread.appsilvelox.BootLoaderActivity;
import it.gread.appsilvelox.LoadConfigActivity;
import it.gread.appsilvelox.TabActivity;
import it.gread.appsilvelox.classes.Counter;
import it.gread.appsilvelox.classes.Param;
import it.gread.appsilvelox.classes.Result;
import it.gread.appsilvelox.utils.MyVars;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BluetoothManager {
    private final static String TAG = "BLUETHOOT";

	/**
	 * Command codes sent in byte 2 of a frame and matched against byte 2 of each reply in parse.
	 */
	public static final char generalError = 0;
	public static final char readIDCommand = 3;
	public static final char writeIDCommand = 5;
	public static final char clearErrorsCommand = 14;
	public static final char resetAllCountersCommand = 13;
	public static final char resetCounterCommand = 11;
	public static final char openCloseDoorCommand = 32;
	public static final char writeConfigStatusCommand = 34;
	public static final char uncorrectCommand = 255;
	public static final char readConfigStatusCommand = 33;
	public static final char readSerialNumberCommand = 36;
	public static final char resetMVCCommand = 52;
	public static final char writeFirmwareCommand = 49;
	public static final char readBootloaderVersionCommand = 53;
	public static final char readBootloaderMinorVersionCommand = 54;
	public static final char readCRCCommand = 50;
	public static final char writeMetadataCommand = 51;
	public static final char cleanFlashCommand = 48;
	public static final char cleanEepromCommand = 241;
	public static final char readCounterCommand = 10;
	public static final char readFirmwareVersionCommand = 15;
	public static final char last10ErrorsCommand = 12;
	public static final char monitorCommand = 7;
	public static final char testPhotoeyeCommand = 35;

    /**
     * Every frame starts with startChar and ends with endChar; ok and error are the status codes a
     * device puts in byte 3 of an acknowledgement.
     */
    private static final char startChar = '*';
    private static final char endChar = '\r';
	private static final char ok = 9;
	private static final char error = 8;

	/**
	 * Outcome of the latest parse call. read resets it to SP_PARSE_ERROR first, so a reply that no
	 * branch of parse recognises keeps that value and leads to a resend.
	 */
	private static int result = MyVars.SP_PARSE_ERROR;
	/**
	 * The last command, parameter and counter requested; parse checks replies against them and
	 * writes read values back into temp_param and temp_counter.
	 */
	public static char temp_command;
	public static Param temp_param;
	public static Counter temp_counter;

	/**
	 * Screens that receive parsed replies and disconnect notices. tab must be set before any reply
	 * arrives, and bootloader receives bootloader replies only when it is not null.
	 */
	public static BootLoaderActivity bootloader = null;
	public static LoadConfigActivity load_activity = null;
	public static TabActivity tab = null;

    public static BluetoothSocket mmSocket = null;
    public static BluetoothDevice mmDevice = null;
    public static ConnectedThread ct = null;

    public static ArrayList<String> device_list = null;

    /**
     * Calls connectBluetoothDevice up to three times and stops at the first success, returning 0,
     * or -1 if all three attempts fail.
     */
    public static int connectBluetoothDeviceThreeTimes(BluetoothDevice device){
        int res = -1;
        for(int i=0;i<3;i++){
            res = connectBluetoothDevice(device);
            if(res!=-1){
                break;
            }
        }
        return res;
    }


    @SuppressLint("NewApi")
    public static int connectBluetoothDevice(BluetoothDevice device) {
        // Restores the standard resend interval that ConnectedThread.write uses for its timer.
        MyVars.SP_TIMER_INTERVAL=MyVars.SP_STANDARD_TIMER_INTERVAL;
        mmDevice = device;
        // Get a BluetoothSocket to connect with the given BluetoothDevice
        try {
            String uuid_text = "00001101-0000-1000-8000-00805F9B34FB";
            ParcelUuid[] supportedUuids = null;
            // Below API 15 getUuids is reached through reflection; if that fails, supportedUuids
            // stays null and the fixed UUID is used.
            if (Build.VERSION.SDK_INT >= 15) {
                supportedUuids = device.getUuids();
            } else {
                try {
                    Class<?> cl = Class.forName("android.bluetooth.BluetoothDevice");
                    Class<?>[] par = {};

                    Method method = cl.getMethod("getUuids", par);
                    Object[] args = {};

                    supportedUuids = (ParcelUuid[]) method.invoke(device, args);

                } catch (Exception e) {
                    Log.e("uuids", "Activation of getUuids() via reflection failed: " + e);
                }
            }
            try {
                // The first UUID the device advertises is preferred; uuid_text is used when the
                // device reports none.
                if (supportedUuids != null && supportedUuids.length > 0) {
                    mmSocket = device.createInsecureRfcommSocketToServiceRecord(java.util.UUID.fromString(supportedUuids[0].toString()));
                } else {
                    mmSocket = device.createInsecureRfcommSocketToServiceRecord(java.util.UUID.fromString(uuid_text));
                }
            } catch (Exception e) {
                // Fall back to the hidden channel-based socket factory
                Method m = device.getClass().getMethod("createInsecureRfcommSocket", int.class);
                // Channel 1 is requested directly; the reflection exceptions this can throw are
                // caught below and end in -1, like a failed connect.
                mmSocket = (BluetoothSocket) m.invoke(mmDevice, 1);
            }
            // connect blocks until the link is up or throws IOException.
            mmSocket.connect();
        } catch (IOException eConnectException) {
            // Each failure closes whatever socket was created so a later attempt starts fresh, and
            // -1 tells connectBluetoothDeviceThreeTimes to try again.
            eConnectException.printStackTrace();
            Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
            closeSocket();
            return -1;
        }catch (SecurityException e) {
            Log.d(TAG, "CouldNotConnectToSocket", e);
            closeSocket();
            return -1;
        }catch (NoSuchMethodException e) {
            Log.d(TAG, "CouldNotConnectToSocket", e);
            closeSocket();
            return -1;
        }catch (IllegalArgumentException e) {
            Log.d(TAG, "CouldNotConnectToSocket", e);
            closeSocket();
            return -1;
        }catch (IllegalAccessException e) {
            Log.d(TAG, "CouldNotConnectToSocket", e);
            closeSocket();
            return -1;
        }catch (InvocationTargetException e) {
            Log.d(TAG, "CouldNotConnectToSocket", e);
            closeSocket();
            return -1;
        }catch (NullPointerException e) {
            Log.d(TAG, "CouldNotConnectToSocket", e);
            closeSocket();
            return -1;
        }

        // Do work to manage the connection (in a separate thread)
        ct = new ConnectedThread(mmSocket);
        // The reader thread starts only after a successful connect; its cancel closes mmSocket
        // from here on.
        ct.start();
        return 0;
    }

    /**
     * Synchronized so calls run one at a time. Cancelling ct closes its streams and socket, and
     * mmSocket is closed as well; close errors are ignored and mmSocket keeps its reference.
     */
    public static synchronized void closeSocket(){
        if(mmSocket!=null) {
            if (ct != null) {
                ct.cancel();
            }
            // the socket of a failed try is not yet ct's
            try {
                mmSocket.close();
            } catch (IOException e) {
            }
        }
    }

	/**
	 * Fills the fixed frame layout around a payload that callers have already placed from byte 3:
	 * byte 0 start char, byte 1 total size, byte 2 command, CRC high and low bytes at size-3 and
	 * size-2, end char at size-1. A size-6 frame has no payload, so bytes 3 and 4 hold the CRC.
	 */
	public static void prepareDatagram(char command, byte[] datagram, char size) {
		datagram[0] = (byte) startChar;
		datagram[1] = (byte) size;
		datagram[2] = (byte) command;
        // The end char is written before the CRC because the CRC covers every byte except its own
        // two slots, the end char included.
        datagram[size-1] = (byte) endChar;
		int crc = CRC16CCITT(datagram, size, true);
		byte[] crc_byte = intToByteArray(crc);
		// Only the low 16 bits of the int are used: crc_byte[2] is the high byte and crc_byte[3]
		// the low byte.
		datagram[size-3] = crc_byte[2];
		datagram[size-2] = crc_byte[3];
        if (ct!=null){
            // Arming three retries and storing the frame lets read and the resend timer send this
            // same frame again if no valid reply comes; when ct is null the frame is built but not
            // sent.
            ct.times=3;
            ct.data_to_resend=datagram;
            ct.write(datagram);
        }
	}

	/**
	 * Big-endian split: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
	 */
	public static byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((value >>> offset) & 0xFF);
		}
		return b;
	}

	protected static final  char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Two uppercase hex digits per byte, high nibble first: {0x0A, (byte) 0xFF} gives "0AFF".
	 */
	public static String printByteArray(byte[] bytes){
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] &0xFF;
			hexChars[j*2] = hexArray[v >>>4];
			hexChars[j*2+1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Inverse of printByteArray for an even-length string of hex digits: "0AFF" gives {0x0A,
	 * (byte) 0xFF}. An odd length makes charAt(i + 1) run past the end and throw.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Bitwise CRC-16 with start value 0xFFFF, most significant bit of each byte first, over the
	 * first lenght bytes. With skip_crc the two bytes before the last are left out, which is where
	 * frames carry their CRC, so the same call both builds and checks a frame.
	 */
	public static int CRC16CCITT(byte[] bytes, int lenght, boolean skip_crc) {
		int crc = 0xFFFF;          // initial value
		int polynomial = 0x1021;   // 0001 0000 0010 0001  (0, 5, 12) 
		for (int j = 0; j < lenght; j++) 
		{
			if (skip_crc && ((j==lenght-2) || (j==lenght-3))){
				continue;
			}
			for (int i = 0; i < 8; i++) 
			{
				// Each step feeds one message bit: when it differs from the CRC's top bit, the
				// shifted CRC is XORed with the polynomial.
				boolean bit = ((bytes[j]   >> (7-i) & 1) == 1);
				boolean c15 = ((crc >> 15    & 1) == 1);
				crc <<= 1;
				if (c15 ^ bit) crc ^= polynomial;
			}
		}
		// Shifting lets bits build up above bit 15, so the result is masked back to 16 bits.
		crc &= 0xffff;
		return crc;
	}

	/**
	 * 11-byte frame: parameter or counter id in byte 3, value big-endian in bytes 4 to 7, CRC in
	 * bytes 8 and 9.
	 */
	public static void write(char command, char id_param, int value){
        char size = 11;
		byte[] datagram = new byte[size];
		byte[] value_bytes = intToByteArray(value);
		datagram[3] = (byte) id_param;
		for (int i = 0; i < 4; i++) 
			datagram[4+i] = value_bytes[i];
		prepareDatagram(command, datagram, size);
	}
	
	/**
	 * 7-byte frame holding only the low 8 bits of value in byte 3.
	 */
	public static void write(char command, int value){
        char size = 7;
		byte[] datagram = new byte[size];
		datagram[3] = (byte) value;
		prepareDatagram(command, datagram, size);
	}

	public static void write(char command, char id_param){
        char size = 7;
        byte[] datagram = new byte[size];
		datagram[3] = (byte) id_param;
		prepareDatagram(command, datagram, size);
	}

	/**
	 * 6-byte frame with no payload.
	 */
	public static void write(char command){
        char size = 6;
        byte[] datagram = new byte[size];
		prepareDatagram(command, datagram, size);
	}
	
	/**
	 * temp_command lets parse turn an uncorrectCommand reply to a minor bootloader version read
	 * into a version of 0.
	 */
	public static void writeAndSaveCommand(char command){
		temp_command = command;
		write(command);
	}

	/**
	 * Saving the Param first lets parse match the reply id and store the read value into it.
	 */
	public static void writeCommandForParam(char command, Param p){
		temp_param = p;
		write(command, p.id_param, p.value);
	}

	/**
	 * Saving the Counter lets parse store the read value, or zero it after a reset reply.
	 */
	public static void writeCommandForCounter(char command, Counter c){
		temp_counter = c;
		write(command, c.id_counter, c.value);
	}
	
	/**
	 * The whole chunk is the payload from byte 3, so the frame is chunk.length + 6 bytes.
	 */
	public static void writeCommandForChunk(char command, byte[] chunk){
		int size = chunk.length+6;
		byte[] datagram = new byte[size];
		for (int i = 0; i < chunk.length; i++) 
			datagram[i + 3] = chunk[i];
		prepareDatagram(command, datagram, (char)size);
	}
	
	/**
	 * Called by ConnectedThread for each block it reads. Data and acknowledgements go to tab, and
	 * bootloader replies go to bootloader when it is set. A status other than ok or error goes to
	 * tab as BLE_WRITE_DURING_MOVING_ERROR, and a parameter id mismatch is dropped. Every other
	 * outcome, including framing, CRC and error replies, resends the stored frame while retries
	 * remain.
	 */
	public static void read(byte[] data){
		result = MyVars.SP_PARSE_ERROR;
		Result res = parse(data);
		if ((result == MyVars.SP_PARSE_OK_DATA_RECEIVED) || (result == MyVars.SP_PARSE_OK_CODE_RECEIVED)) {
			tab.received(res, result);
		} else if ((result == MyVars.SP_PARSE_OK_DATA_RECEIVED_BOOTLOADER) && (bootloader!=null)){
            bootloader.received(res, result);
        } else if (result == MyVars.SP_PARSE_ERROR_WRITE_DURING_MOVING) {
        	tab.received(res, MyVars.BLE_WRITE_DURING_MOVING_ERROR);
		} else if (result == MyVars.SP_PARSE_PARAM_NOT_FOUND){
            //ignore
		} else {
            if( ct.times>0){
                ct.times--;
                ct.write(ct.data_to_resend);
            }
		}
	}

	/**
	 * Framing is checked first, in this order: at least 7 bytes, start char, byte 1 equal to the
	 * array length, end char, then CRC. The first failure sets result and returns null. Once the
	 * frame is valid, byte 2 selects how the payload is read into a new Result.
	 */
	public static Result parse(byte[] data){
		Result res = null;
		if(data.length<7){
			result = MyVars.SP_PARSE_MIN_SIZE_NOT_REACHED;
		}else if (data[0] != startChar){
			result = MyVars.SP_PARSE_NO_START_CHAR;
		}else if (data[1] != data.length){
			result = MyVars.SP_PARSE_UNCORRECT_LENGHT;
		} else if (data[data.length-1] != endChar){
			result = MyVars.SP_PARSE_NO_END_CHAR;
		} else {
			int crc = CRC16CCITT(data, data.length, true);
			byte[] crc_byte = intToByteArray(crc);
			if (!((crc_byte[2] == data[data.length-3]) && (crc_byte[3] == data[data.length-2]))){
				result = MyVars.SP_CRC_ERROR;
			} else {
				res = new Result();
				res.id_command = (char) data[2];
				if (res.id_command == generalError){
					result = MyVars.SP_PARSE_ERROR_CODE_RECEIVED;
				}else if (res.id_command == writeIDCommand) {
					// Acknowledgements carry ok or error in byte 3; any other status value maps to
					// SP_PARSE_ERROR_WRITE_DURING_MOVING.
					if(data[3] == ok){
						result = MyVars.SP_PARSE_OK_CODE_RECEIVED;
					}else if(data[3] == error){
						result = MyVars.SP_PARSE_ERROR_CODE_RECEIVED;
					}else{
						result = MyVars.SP_PARSE_ERROR_WRITE_DURING_MOVING;
					}
				}else if (res.id_command == clearErrorsCommand) {
					if(data[3] == ok){
						result = MyVars.SP_PARSE_OK_CODE_RECEIVED;
					}else if(data[3] == error){
						result = MyVars.SP_PARSE_ERROR_CODE_RECEIVED;
					}else{
						result = MyVars.SP_PARSE_ERROR_WRITE_DURING_MOVING;
					}
				} else if (res.id_command == resetAllCountersCommand){
					if(data[3] == ok){
						result = MyVars.SP_PARSE_OK_CODE_RECEIVED;
						// A confirmed reset zeroes the counter saved by writeCommandForCounter, so
						// temp_counter must be set before this reply arrives.
						temp_counter.value = 0;
					}else if(data[3] == error){
						result = MyVars.SP_PARSE_ERROR_CODE_RECEIVED;
					}else{
						result = MyVars.SP_PARSE_ERROR_WRITE_DURING_MOVING;
					}
				} else if (res.id_command == resetCounterCommand){
					if(data[3] == ok){
						result = MyVars.SP_PARSE_OK_CODE_RECEIVED;
						temp_counter.value = 0;
					}else if(data[3] == error){
						result = MyVars.SP_PARSE_ERROR_CODE_RECEIVED;
					}else{
						result = MyVars.SP_PARSE_ERROR_WRITE_DURING_MOVING;
					}
				} else if (res.id_command == openCloseDoorCommand){
					// Door and config status writes count as acknowledged whatever the payload
					// holds.
					result = MyVars.SP_PARSE_OK_CODE_RECEIVED;
				} else if (res.id_command == writeConfigStatusCommand){
					result = MyVars.SP_PARSE_OK_CODE_RECEIVED;
				} else if ((res.id_command == cleanFlashCommand)
						|| (res.id_command == writeFirmwareCommand)
						|| (res.id_command == writeMetadataCommand) || (res.id_command == resetMVCCommand)) {
					// Bootloader commands succeed only with ok, and their success is routed to the
					// bootloader screen.
					if(data[3] == ok){
						result = MyVars.SP_PARSE_OK_DATA_RECEIVED_BOOTLOADER;
					}else{
						result = MyVars.SP_PARSE_ERROR_CODE_RECEIVED;
					}
				} else if (res.id_command == testPhotoeyeCommand) {
					result = MyVars.SP_PARSE_OK_DATA_RECEIVED;
				} else if (res.id_command == monitorCommand) {
					// Monitor replies need at least 9 bytes. Values are added in this order: bytes
					// 3-4, bytes 5-6, bits 0 to 7 of byte 8, then bits 0 and 1 of byte 7, twelve
					// in all. For example, data[3]=0x01 and data[4]=0x02 give 258 first.
					if (data.length < 9) {
						result = MyVars.SP_PARSE_MIN_SIZE_NOT_REACHED;
						return null;
					}
					result = MyVars.SP_PARSE_OK_DATA_RECEIVED;
					res.values = new ArrayList<>();
					int value = 0;
					value |= data[3] & 0xFF;
					value <<= 8;
					value |= data[4] & 0xFF;
					res.values.add(value);
					
					value = 0;
					value |= data[5] & 0xFF;
					value <<= 8;
					value |= data[6] & 0xFF;
					res.values.add(value);
					
					value = 0;
					value |= (data[8] >> 0) & 1;
					res.values.add(value);

					value = 0;
					value |= (data[8] >> 1) & 1;
					res.values.add(value);

					value = 0;
					value |= (data[8] >> 2) & 1;
					res.values.add(value);

					value = 0;
					value |= (data[8] >> 3) & 1;
					res.values.add(value);

					value = 0;
					value |= (data[8] >> 4) & 1;
					res.values.add(value);

					value = 0;
					value |= (data[8] >> 5) & 1;
					res.values.add(value);

					value = 0;
					value |= (data[8] >> 6) & 1;
					res.values.add(value);

					value = 0;
					value |= (data[8] >> 7) & 1;
					res.values.add(value);
					
					value = 0;
					value |= (data[7] >> 0) & 1;
					res.values.add(value);
					
					value = 0;
					value |= (data[7] >> 1) & 1;
					res.values.add(value);
				} else if (res.id_command == last10ErrorsCommand) {
					// Ten error bytes, 3 to 12, are added as they are, without masking to
					// unsigned.
					if (data.length < 13) {
						result = MyVars.SP_PARSE_MIN_SIZE_NOT_REACHED;
						return null;
					}
					res.values = new ArrayList<>();
					for (int i = 3; i < 13; i++)
						res.values.add(data[i]);
					result = MyVars.SP_PARSE_OK_DATA_RECEIVED;
					return res;
				} else if (res.id_command == readCRCCommand){
					res.values = new ArrayList<>();
					int value = 0;
					// 16-bit big-endian CRC read back from the device, routed to the bootloader
					// screen.
					value |= data[3] & 0xFF;
					value <<= 8;
					value |= data[4] & 0xFF;
					res.values.add(value);
					result = MyVars.SP_PARSE_OK_DATA_RECEIVED_BOOTLOADER;

				} else if ((res.id_command == readFirmwareVersionCommand)
						|| (res.id_command == readConfigStatusCommand)) {
					// Four separate unsigned bytes, 3 to 6, so a 0xFF byte becomes 255.
					res.values = new ArrayList<>();
					int value = 0;
					value |= data[3] & 0xFF;
					res.values.add(value);
					res.values.add(data[4] & 0xFF);
					res.values.add(data[5] & 0xFF);
					res.values.add(data[6] & 0xFF);
					result = MyVars.SP_PARSE_OK_DATA_RECEIVED;
				} else if ((res.id_command == readBootloaderVersionCommand) 
						|| (res.id_command == readBootloaderMinorVersionCommand) 
						|| (res.id_command == readSerialNumberCommand)) {
					int value = 0;
					res.values = new ArrayList<>();
					// An error status in byte 3 reports the value as 0; otherwise bytes 3 to 6
					// form a big-endian 32-bit value.
					if (data[3] == error){
						value = 0;
					} else {
						value |= data[3] & 0xFF;
						value <<= 8;
						value |= data[4] & 0xFF;
						value <<= 8;
						value |= data[5] & 0xFF;
						value <<= 8;
						value |= data[6] & 0xFF;
					}
					res.values.add(value);
					result = MyVars.SP_PARSE_OK_DATA_RECEIVED;
				} else if (res.id_command == uncorrectCommand){
					// This reply becomes a version of 0 only when the pending command was a minor
					// bootloader version read; temp_command is cleared so the substitution happens
					// once.
					if(temp_command == readBootloaderMinorVersionCommand){
						int value = 0;
						res.values = new ArrayList<>();
						res.values.add(value);
						result = MyVars.SP_PARSE_OK_DATA_RECEIVED;
						temp_command = generalError;
					}else{
						result = MyVars.SP_PARSE_ERROR_CODE_RECEIVED;
					}
				} else {
					// Remaining commands are read as id plus value and need 8 bytes: id in byte 3,
					// big-endian 32-bit value in bytes 4 to 7. Commands other than the two below
					// leave result as read set it, which leads to a resend.
					if (data.length < 8) {
						result = MyVars.SP_PARSE_MIN_SIZE_NOT_REACHED;
						return null;
					}
					int value = 0;
					res.id_param = (char) data[3];
					res.values = new ArrayList<>();
					value |= data[4] & 0xFF;
					value <<= 8;
					value |= data[5] & 0xFF;
					value <<= 8;
					value |= data[6] & 0xFF;
					value <<= 8;
					value |= data[7] & 0xFF;
					res.values.add(value);
					
					if (res.id_command == readIDCommand) {
						// A reply for a different id than the pending Param is marked not found,
						// which read ignores instead of resending.
						if ((temp_param == null) || (temp_param.id_param != res.id_param))
							result = MyVars.SP_PARSE_PARAM_NOT_FOUND;
						else {
							temp_param.value = value;
							result = MyVars.SP_PARSE_OK_DATA_RECEIVED;
						}
					} else if (res.id_command == readCounterCommand){
						byte[] id = {(byte) (res.id_param),(byte) (temp_counter.id_counter)};
						// A counter id mismatch is marked SP_PARSE_COUNTER_NOT_FOUND, which read
						// treats as a failure and resends; ids are compared as bytes.
						if ((temp_counter == null) || ((byte) temp_counter.id_counter != ((byte) res.id_param))){
							result = MyVars.SP_PARSE_COUNTER_NOT_FOUND;
						}else {
							temp_counter.value = value;
							result = MyVars.SP_PARSE_OK_DATA_RECEIVED;
						}
					} 
				}
			}
		}
		return res;
	}
}

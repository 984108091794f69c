/*
 * Runs the receive loop of an open Bluetooth socket and sends frames with timed retries. run
 * blocks on the input stream, cancels any pending resend timer and hands each block it reads to
 * BluetoothManager.read. write sends a frame and arms a timer whose resendTask sends
 * data_to_resend again if no data arrives. BluetoothManager sets times and data_to_resend, and
 * both retry paths, here and in BluetoothManager.read, draw from that one count. An I/O failure
 * asks bootloader or tab, chosen by MyVars.BOOTLOADER, to disconnect.
 */
package it.gread.appsilvelox.bluetooth;

import android.bluetooth.BluetoothSocket;

import it.gread.appsilvelox.utils.MyVars;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectedThread extends Thread {
    public int times = 3;
    public byte[] data_to_resend = null;

    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    private BluetoothSocket mmSocket;

    /**
     * If the streams cannot be obtained, the error is swallowed and they stay null.
     */
    public ConnectedThread(BluetoothSocket socket) {
        mmSocket = socket;

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the input and output streams, using temp objects because member streams are final
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
        }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    public Timer timer;
    Date last_write_date;

    public void run() {
        // Each read is treated as one whole frame, so a reply parses only if it arrives in a
        // single read of at most 20 bytes.
        byte[] buffer = new byte[20];  // buffer store for the stream
        int bytes; // bytes returned from read()
        // Keep listening to the InputStream until an exception occurs
        while (true) {
            try {
                // Read from the InputStream
                bytes = mmInStream.read(buffer);
                // Any incoming data stops the resend timer, whether or not it parses.
                if(timer!=null) {
                    timer.cancel();
                    timer.purge();
                }
                if (bytes > 0)
                    BluetoothManager.read(Arrays.copyOfRange(buffer, 0, bytes));
            } catch (IOException e) {
                if(timer!=null) {
                    timer.cancel();
                    timer.purge();
                }
                // A closed or broken link ends the loop after telling the active screen to
                // disconnect.
                if (MyVars.BOOTLOADER) {
                    BluetoothManager.bootloader.disconnect();
                } else {
                    BluetoothManager.tab.disconnect();
                }
                break;
            }
        }
    }

    /* Call this from the main activity to send data to the remote device */
    public void write(byte[] bytes) {
        try {
            // a reply cancels the pending resend; a new write replaces it
            if (timer != null)
                timer.cancel();
            // A new Timer is needed each time because a cancelled Timer cannot schedule again; the
            // time stamp lets resendTask hold off a resend that fires too soon after a write.
            timer = new Timer();
            timer.schedule(new ConnectedThread.resendTask(), MyVars.SP_TIMER_INTERVAL);
            last_write_date = new Date();
            mmOutStream.write(bytes);
            mmOutStream.flush();
        } catch (IOException e) {
            if(timer!=null) {
                timer.cancel();
                timer.purge();
            }
            if (MyVars.BOOTLOADER) {
                BluetoothManager.bootloader.disconnect();
            } else {
                BluetoothManager.tab.disconnect();
            }
        }
    }

    /* Call this from the main activity to shutdown the connection */
    public void cancel() {
        // Closing the streams and socket makes the blocked read in run throw, which ends that
        // loop; close errors are ignored.
        try {
            if(mmInStream!=null){
                mmInStream.close();
            }
            if(mmOutStream!=null) {
                mmOutStream.close();
            }
            if(mmSocket!=null){
                mmSocket.close();
            }
            mmSocket=null;
        } catch (IOException | NullPointerException e) {
        }
    }

    /**
     * Fires once per write after SP_TIMER_INTERVAL. If under 900 ms have passed since the last
     * write, it re-arms instead of resending. Otherwise it does nothing for the door command, and
     * for any other frame it resends while times is above 0 and disconnects once retries run out.
     */
    class resendTask extends TimerTask {
        public void run() {
            if(timer!=null) {
                timer.cancel();
                timer.purge();
            }
            Date new_date = new Date();
            if(new_date.getTime()-last_write_date.getTime()<900){
                timer = new Timer();
                timer.schedule(new ConnectedThread.resendTask(), MyVars.SP_TIMER_INTERVAL);
            }else{
                if(data_to_resend[2]!=BluetoothManager.openCloseDoorCommand) {
                    if (times > 0) {
                        times--;
                        write(data_to_resend);
                    } else {
                        if (MyVars.BOOTLOADER) {
                            BluetoothManager.bootloader.disconnect();
                        } else {
                            BluetoothManager.tab.disconnect();
                        }
                    }
                }
            }
        }
    };
}

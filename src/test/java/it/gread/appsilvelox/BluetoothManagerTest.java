/*
 * Checks BluetoothManager's framing without any screen. An error reply to the serial read parses
 * to a single zero. A parameter read whose reply arrives damaged is sent again while ct.times
 * counts down, and a reply for another parameter changes nothing.
 */
package it.gread.appsilvelox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.bluetooth.ConnectedThread;
import it.gread.appsilvelox.classes.Param;

public class BluetoothManagerTest extends AppTest {

    /** The controller's reply to a parameter read, framed by the app's prepareDatagram (which sends nothing while ct is null). */
    private static byte[] readReply(int id, int value) {
        // Eleven bytes with the id at index 3 and the 4-byte value from index 4; the damages below
        // show byte 0 as the start mark, byte 1 as the length and the next-to-last byte inside the
        // CRC.
        byte[] reply = new byte[11];
        reply[3] = (byte) id;
        System.arraycopy(BluetoothManager.intToByteArray(value), 0, reply, 4, 4);
        BluetoothManager.prepareDatagram(BluetoothManager.readIDCommand, reply, (char) reply.length);
        return reply;
    }

    private static byte[] sent(InputStream sink, int size) throws IOException {
        // Takes everything written so far; the size check proves exactly one frame of that length
        // went out.
        byte[] out = new byte[sink.available()];
        sink.read(out);
        assertEquals(size, out.length);
        return out;
    }

    @Test
    public void anErrorReplyToTheSerialReadReadsAsZero() {
        byte[] reply = new byte[10];
        reply[3] = 8; // the controller's error code
        BluetoothManager.prepareDatagram(BluetoothManager.readSerialNumberCommand, reply, (char) reply.length);
        // The parse yields one value, 0, rather than the error code 8.
        assertEquals(List.of(0), BluetoothManager.parse(reply).values);
    }

    @Test
    public void aDamagedReplyIsAskedForAgainAndAnotherParametersReplyIgnored() throws IOException {
        byte[] reply = readReply(0x13, 0x666);
        byte[] otherParameter = readReply(0x15, 0x666);
        BluetoothSocket socket = controller.device.createInsecureRfcommSocketToServiceRecord(UUID.randomUUID());
        ConnectedThread ct = new ConnectedThread(socket);
        // Set before the write because the manager sends through the static ct.
        BluetoothManager.ct = ct;
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        Param p = new Param();
        p.id_param = 0x13;
        // Starts at 1, so a reply wrongly applied would turn it into 0x666.
        p.value = 1;
        BluetoothManager.writeCommandForParam(BluetoothManager.readIDCommand, p);
        byte[] request = sent(sink, 11);

        byte[] badCrc = reply.clone();
        badCrc[reply.length - 2] ^= 1;
        byte[] badLength = reply.clone();
        badLength[1] = 12;
        byte[] noStart = reply.clone();
        noStart[0] = '#';
        // Each damaged reply resends the identical request and lowers ct.times by one: 2, then 1,
        // then 0.
        int times = 3;
        for (byte[] damaged : new byte[][] {badCrc, badLength, noStart}) {
            BluetoothManager.read(damaged);
            assertArrayEquals(request, sent(sink, 11));
            assertEquals(--times, ct.times);
        }
        // A well-formed reply for 0x15 while 0x13 is awaited causes no resend, and p keeps 1.
        BluetoothManager.read(otherParameter);
        assertEquals(0, sink.available());
        assertEquals(1, p.value);
        ct.timer.cancel();
    }
}

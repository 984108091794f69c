package it.gread.appsilvelox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.bluetooth.ConnectedThread;
import it.gread.appsilvelox.classes.Param;

public class BluetoothManagerTest extends AppTest {

    private static byte[] frame(int... bytes) {
        byte[] f = new byte[bytes.length + 6];
        f[0] = '*';
        f[1] = (byte) f.length;
        for (int i = 0; i < bytes.length; i++)
            f[2 + i] = (byte) bytes[i];
        f[f.length - 1] = '\r';
        int crc = BluetoothManager.CRC16CCITT(f, f.length, true);
        f[f.length - 3] = (byte) (crc >> 8);
        f[f.length - 2] = (byte) crc;
        return f;
    }

    private static byte[] sent(InputStream sink, int size) throws IOException {
        byte[] out = new byte[sink.available()];
        sink.read(out);
        assertEquals(size, out.length);
        return out;
    }

    @Test
    public void aDamagedReplyIsAskedForAgainAndAnotherParametersReplyIgnored() throws IOException {
        BluetoothSocket socket = controller.device.createInsecureRfcommSocketToServiceRecord(UUID.randomUUID());
        ConnectedThread ct = new ConnectedThread(socket);
        BluetoothManager.ct = ct;
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        Param p = new Param();
        p.id_param = 0x13;
        p.value = 1;
        BluetoothManager.writeCommandForParam(BluetoothManager.readIDCommand, p);
        byte[] request = sent(sink, 11);

        byte[] reply = frame(3, 0x13, 0, 0, 6, 0x66, 0, 0);
        byte[] badCrc = reply.clone();
        badCrc[reply.length - 2] ^= 1;
        byte[] badLength = reply.clone();
        badLength[1] = 12;
        byte[] noStart = reply.clone();
        noStart[0] = '#';
        int times = 3;
        for (byte[] damaged : new byte[][] {badCrc, badLength, noStart}) {
            BluetoothManager.read(damaged);
            assertArrayEquals(request, sent(sink, 11));
            assertEquals(--times, ct.times);
        }
        BluetoothManager.read(frame(3, 0x15, 0, 0, 6, 0x66));
        assertEquals(0, sink.available());
        assertEquals(1, p.value);
        ct.timer.cancel();
    }
}

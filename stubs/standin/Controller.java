package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.utils.MyVars;

/**
 * Stand-in for the garage-door controller, a device that is not rebuilt here. It comes into
 * range of the app's Bluetooth scan and serves each socket the app opens to it, through
 * Robolectric's Bluetooth socket shadow, answering the app's serial protocol (frames as
 * BluetoothManager builds and parses them) from the state it keeps. Whoever creates it may set
 * the starting state below and drop the link.
 */
public class Controller {
    private static final int OK = 9, MOVING = 10, MANOEUVRE_MS = 3000, OPEN_POSITION = 1000;

    public final BluetoothDevice device;
    public final Map<Integer, Integer> params = new ConcurrentHashMap<>();
    public final Map<Integer, Integer> counters = new ConcurrentHashMap<>();
    /** Codes of the logged errors, newest first; the log keeps ten. */
    public final List<Integer> errors = new CopyOnWriteArrayList<>();
    public long serial = 20240001;
    /** Firmware version: major, minor, patch. */
    public int[] version = {1, 4, 0};
    /** Non-zero: the controller answers from its bootloader. */
    public int bootloaderMode = 0;
    public int bootloaderVersion = 2, bootloaderMinorVersion = 1;
    /** Non-zero: not configured. */
    public int configStatus = 0;
    /** Number of a firmware chunk that is acknowledged but not stored (-1: none). */
    public int lostChunk = -1;

    /** What it holds: the flash its bootloader writes, and every command received, in order. */
    public final byte[] flash = new byte[0x10000];
    public final List<Integer> commands = new CopyOnWriteArrayList<>();

    private int mImageStart = -1, mImageEnd = -1, mChunks;
    private boolean mOpen;
    private long mMoveStart = -MANOEUVRE_MS, mPhotocellTest = -MANOEUVRE_MS;
    private volatile boolean mDropped;
    private volatile Thread mServer;

    public Controller() {
        device = ShadowBluetoothDevice.newInstance("00:12:6F:00:00:01");
        shadowOf(device).setName(MyVars.BLUETOOTH_PREFIX + " 0001");
        Arrays.fill(flash, (byte) 0xFF);
        Thread watcher = new Thread(this::watch);
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Answers a discovery: the app hears of this device if it is discovering. */
    public void announce(Context context) {
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            context.sendBroadcast(found);
        }
    }

    /** Goes out of range: the link drops and no new one is served. */
    public void drop() {
        mDropped = true;
        if (mServer != null)
            mServer.interrupt();
    }

    private void watch() {
        BluetoothSocket served = BluetoothManager.mmSocket;
        while (!mDropped) {
            BluetoothSocket socket = BluetoothManager.mmSocket;
            if (socket != null && socket != served && BluetoothManager.mmDevice != null
                    && device.getAddress().equals(BluetoothManager.mmDevice.getAddress())) {
                served = socket;
                mServer = new Thread(() -> serve(socket));
                mServer.start();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Ends when the app closes the link or the link drops. */
    private void serve(BluetoothSocket socket) {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        try {
            byte[] frame;
            while (!mDropped && (frame = readFrame(in)) != null) {
                int size = frame.length;
                int crc = BluetoothManager.CRC16CCITT(frame, size, true);
                if (frame[size - 1] != '\r' || frame[size - 3] != (byte) (crc >> 8) || frame[size - 2] != (byte) crc)
                    continue; // a damaged frame gets no reply: the app sends it again
                int command = frame[2] & 0xFF;
                commands.add(command);
                int[] payload = answer(command, frame);
                if (payload == null)
                    reply(out, BluetoothManager.uncorrectCommand, 0);
                else
                    reply(out, command, payload);
            }
        } catch (IOException e) {
            // dropped
        }
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        while ((b = next(in)) != '*')
            if (b < 0)
                return null;
        int size = next(in);
        if (size < 6)
            return size < 0 ? null : new byte[6]; // too short: fails the check below
        byte[] frame = new byte[size];
        frame[0] = '*';
        frame[1] = (byte) size;
        for (int i = 2; i < size; i++) {
            if ((b = next(in)) < 0)
                return null;
            frame[i] = (byte) b;
        }
        return frame;
    }

    /**
     * The next byte the app sends, -1 once it closed the link. A Java pipe calls its writer dead
     * whenever the app thread that wrote last has ended, which is no end of the link: wait on.
     */
    private static int next(InputStream in) throws IOException {
        while (true) {
            try {
                return in.read();
            } catch (InterruptedIOException e) {
                throw e;
            } catch (IOException e) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException stop) {
                    throw new InterruptedIOException();
                }
            }
        }
    }

    private static void reply(OutputStream out, int command, int... payload) throws IOException {
        int size = payload.length + 6;
        byte[] frame = new byte[size];
        frame[0] = '*';
        frame[1] = (byte) size;
        frame[2] = (byte) command;
        for (int i = 0; i < payload.length; i++)
            frame[3 + i] = (byte) payload[i];
        frame[size - 1] = '\r';
        int crc = BluetoothManager.CRC16CCITT(frame, size, true);
        frame[size - 3] = (byte) (crc >> 8);
        frame[size - 2] = (byte) crc;
        out.write(frame);
        out.flush();
    }

    private synchronized int[] answer(int command, byte[] f) {
        int id = f[3] & 0xFF;
        long now = System.currentTimeMillis();
        boolean moving = now - mMoveStart < MANOEUVRE_MS;
        switch (command) {
            case BluetoothManager.readIDCommand:
                return withId(id, params.getOrDefault(id, 0));
            case BluetoothManager.writeIDCommand:
                if (moving)
                    return new int[] {MOVING};
                params.put(id, bigEndian(f, 4, 4));
                return new int[] {OK};
            case BluetoothManager.monitorCommand:
                double done = moving ? (now - mMoveStart) / (double) MANOEUVRE_MS : 1;
                int position = (int) (OPEN_POSITION * (mOpen ? done : 1 - done));
                boolean testing = now - mPhotocellTest < 1000;
                int inputs = (!moving && !mOpen ? 2 : 0) | (moving ? 4 : 0);
                return new int[] {moving ? 4 : 0, moving ? 0xCD : 0, position >> 8, position, 1 | (testing ? 2 : 0), inputs};
            case BluetoothManager.readCounterCommand:
                return withId(id, counters.getOrDefault(id, 0));
            case BluetoothManager.resetCounterCommand:
                counters.put(id, 0);
                return new int[] {OK};
            case BluetoothManager.resetAllCountersCommand:
                counters.replaceAll((k, v) -> 0);
                return new int[] {OK};
            case BluetoothManager.last10ErrorsCommand:
                int[] log = new int[MyVars.NR_LAST_ERROR];
                for (int i = 0; i < log.length && i < errors.size(); i++)
                    log[i] = errors.get(i);
                return log;
            case BluetoothManager.clearErrorsCommand:
                errors.clear();
                return new int[] {OK};
            case BluetoothManager.readFirmwareVersionCommand:
                return new int[] {bootloaderMode, version[0], version[1], version[2]};
            case BluetoothManager.openCloseDoorCommand:
                if (!moving) {
                    mOpen = !mOpen;
                    mMoveStart = now;
                }
                return new int[] {OK};
            case BluetoothManager.readConfigStatusCommand:
                return new int[] {configStatus, 0, 0, 0};
            case BluetoothManager.writeConfigStatusCommand:
                configStatus = id;
                return new int[] {OK};
            case BluetoothManager.testPhotoeyeCommand:
                mPhotocellTest = now;
                return new int[] {OK};
            case BluetoothManager.readSerialNumberCommand:
                return withId(-1, (int) serial);
            case BluetoothManager.cleanFlashCommand:
                Arrays.fill(flash, (byte) 0xFF);
                mImageStart = mImageEnd = -1;
                mChunks = 0;
                return new int[] {OK};
            case BluetoothManager.writeFirmwareCommand:
                int address = bigEndian(f, 3, 2), length = f.length - 8;
                if (mChunks++ != lostChunk)
                    System.arraycopy(f, 5, flash, address, length);
                mImageStart = mImageStart < 0 ? address : Math.min(mImageStart, address);
                mImageEnd = Math.max(mImageEnd, address + length);
                return new int[] {OK};
            case BluetoothManager.readCRCCommand:
                // as the app computes its own: the image from its first byte, padded with 0 to 43 KiB
                byte[] image = new byte[43 * 1024];
                if (mImageStart >= 0)
                    System.arraycopy(flash, mImageStart, image, 0, mImageEnd - mImageStart);
                int crc = BluetoothManager.CRC16CCITT(image, image.length, false);
                return new int[] {crc >> 8, crc};
            case BluetoothManager.resetMVCCommand:
                bootloaderMode = 0;
                return new int[] {OK};
            case BluetoothManager.readBootloaderVersionCommand:
                return withId(-1, bootloaderVersion);
            case BluetoothManager.readBootloaderMinorVersionCommand:
                return withId(-1, bootloaderMinorVersion);
            default:
                return null;
        }
    }

    /** The value's four bytes, big-endian, after the id (none when id is -1). */
    private static int[] withId(int id, int value) {
        int[] out = {id, value >>> 24, value >>> 16, value >>> 8, value};
        return id < 0 ? Arrays.copyOfRange(out, 1, 5) : out;
    }

    private static int bigEndian(byte[] f, int from, int count) {
        int value = 0;
        for (int i = from; i < from + count; i++)
            value = (value << 8) | (f[i] & 0xFF);
        return value;
    }
}

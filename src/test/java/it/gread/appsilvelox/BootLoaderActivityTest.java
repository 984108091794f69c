/*
 * Exercises the firmware screen reached when the controller reports bootloader mode. The tests
 * cover a full load of the bundled test file, a CRC mismatch after a lost chunk, and two chunks
 * far apart. They also cover a bootloader version the app refuses and leaving the screen with
 * back.
 */
package it.gread.appsilvelox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.Spinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import it.gread.appsilvelox.classes.DataClass;

public class BootLoaderActivityTest extends AppTest {

    /**
     * Bootloader mode makes the app open the firmware screen right after connecting.
     */
    private BootLoaderActivity bootloader() {
        controller.bootloaderMode = 1;
        return follow(connect(), BootLoaderActivity.class);
    }

    private static int progress(BootLoaderActivity boot) {
        return ((ProgressBar) boot.findViewById(R.id.progressBar)).getProgress();
    }

    @Test
    public void loadingTheFileWritesItAndChecksTheCrc() {
        BootLoaderActivity boot = bootloader();
        assertEquals("test_firmware.s19", ((Spinner) boot.findViewById(R.id.spinner_firmware)).getSelectedItem());
        boot.findViewById(R.id.button_load_firmware).performClick();
        assertFalse(boot.findViewById(R.id.button_load_firmware).isEnabled());
        AlertDialog done = dialog(boot, R.string.FIRMWARE_UPDATED_TITLE);
        assertEquals(100, progress(boot));
        // the records of assets/test_firmware.s19, at their addresses, erased (0xFF) in the gap
        for (int i = 0; i < 0x10; i++)
            assertEquals(0x50 + i, controller.flash[0xF00 + i]);
        // 0x14 bytes from 0x1000 and 8 bytes from 0x1014 are contiguous, so 0x101C is the first
        // untouched byte before the record at 0x1030.
        for (int i = 0; i < 0x14; i++)
            assertEquals(i, controller.flash[0x1000 + i]);
        for (int i = 0; i < 8; i++)
            assertEquals(0x20 + i, controller.flash[0x1014 + i]);
        assertEquals((byte) 0xFF, controller.flash[0x101C]);
        for (int i = 0; i < 10; i++)
            assertEquals(0x40 + i, controller.flash[0x1030 + i]);
        press(done, AlertDialog.BUTTON_NEUTRAL);
        follow(boot, ConnectActivity.class);
    }

    @Test
    public void aCrcMismatchShowsTheErrorAndAllowsAnotherTry() {
        // The controller drops one chunk, so its CRC disagrees with the app's.
        controller.lostChunk = 1;
        BootLoaderActivity boot = bootloader();
        boot.findViewById(R.id.button_load_firmware).performClick();
        AlertDialog error = dialog(boot, R.string.FIRMWARE_CRC_ERROR_TITLE);
        // A failed load resets the bar to 0, and confirming the error enables the button again for
        // another try.
        assertEquals(0, progress(boot));
        press(error, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(boot.findViewById(R.id.button_load_firmware).isEnabled());
    }

    @Test
    public void aChunkFarAfterTheLastFillsNoMoreThanTheImage() {
        BootLoaderActivity boot = bootloader();
        // Two short chunks replace the loaded list, so the CRC runs over them alone.
        DataClass.getInstance(boot).firmware_chunk_list = new ArrayList<>(List.of(new byte[] {0x10, 0x00, 1}, new byte[] {(byte) 0xD0, 0x00, 2}));
        boot.computeCRCFirmware(-1); // no CRC of 16 bits
        // Passing means the computation completes and reaches the CRC error dialog.
        dialog(boot, R.string.FIRMWARE_CRC_ERROR_TITLE);
    }

    @Test
    public void aTooNewBootloaderReturnsToConnect() {
        controller.bootloaderMode = 1;
        controller.bootloaderVersion = 3;
        TabActivity tab = connect();
        AlertDialog error = dialog(tab, R.string.BOOTLOADER_VERSION_ERROR_TITLE);
        // The title ends with the reported version, here " 3.".
        assertTrue(shadowOf(error).getTitle().toString().endsWith(" 3."));
        press(error, AlertDialog.BUTTON_NEUTRAL);
        follow(tab, ConnectActivity.class);
    }

    @Test
    public void backAsksAndDisconnects() {
        BootLoaderActivity boot = bootloader();
        // Back only asks at first; the app disconnects and returns to connect once the dialog is
        // confirmed.
        boot.onBackPressed();
        idle();
        press(dialog(boot, R.string.USER_DISCONNECT_TITLE), AlertDialog.BUTTON_NEUTRAL);
        follow(boot, ConnectActivity.class);
        assertTrue(boot.isFinishing());
    }
}

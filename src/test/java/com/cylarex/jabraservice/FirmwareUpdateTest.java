/*
 * Runs firmware updates end to end. A FirmwareServer serves a temporary folder that holds a
 * product info file, a build vector info.xml listing images with partition and update order, and
 * the image bytes. A SimulatedHeadset answers the frames the service sends. Each test connects the
 * headset, sends client messages such as 718 or 716 through ServiceHarness, and checks the
 * replies, the bytes uploaded per partition and the GNP frames the headset got. serve runs before
 * each test, so every test starts from version 1.2.3 with two images; tearDown closes the harness
 * and stops the server.
 */
package com.cylarex.jabraservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.cylarex.jabraservice.stubs.FirmwareServer;
import com.cylarex.jabraservice.stubs.SimulatedHeadset;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 8: firmware update from the firmware server to the headset. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Each test gets its own root folder, which the server serves and the helpers write into.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final ServiceHarness h = new ServiceHarness();
    private FirmwareServer server;
    private byte[] mainImage;
    private byte[] languageImage;

    @Before
    public void serve() throws Exception {
        // The server is made first because productInfo needs server.url() for the download link.
        server = new FirmwareServer(folder.getRoot());
        // The two images differ in length and seed, so a swapped or mixed upload fails the
        // comparisons.
        mainImage = image(300, 7);
        languageImage = image(120, 3);
        productInfo("1.2.3");
        // Preload count 4 with no extra files; tests that need other entries call buildVector
        // again.
        buildVector("4", "");
    }

    @After
    public void tearDown() {
        h.close();
        server.stop();
    }

    private static byte[] image(int length, int seed) {
        final byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            // Byte i is i * seed + 1 cut to its low 8 bits; with seed 7, i = 40 gives 281, stored
            // as 25.
            b[i] = (byte) (i * seed + 1);
        }
        return b;
    }

    private void write(String path, String text) throws Exception {
        final File f = new File(folder.getRoot(), path);
        // Creates missing folders such as fw/pkg before writing.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void productInfo(String version) throws Exception {
        // The 834B in the name matches the product id the connected headset reports, bytes 0x4B,
        // 0x83 low byte first. The third language has no id, and the tests expect only the two
        // with ids to be listed.
        write("firmwareinfo_834B.xml", "<firmwareVersionInfo><productName>Test Headset</productName>"
                + "<version>" + version + "</version><releaseDate>2026-01-01</releaseDate>"
                + "<downloadUrl>" + server.url() + "/fw/pkg.zip</downloadUrl>"
                + "<headsetLanguages><language id=\"1033\">English</language>"
                + "<language id=\"1031\">German</language><language>no id</language></headsetLanguages>"
                + "</firmwareVersionInfo>");
    }

    private void buildVector(String preload, String extraFiles) throws Exception {
        // lang.bin is listed before main.bin but has the higher updateOrder, so an update that
        // follows updateOrder selects partition 1 before 2. Both files carry language 1033, the id
        // the tests pass in arg1 of 718.
        write("fw/pkg/info.xml", "<buildVector><partialUploadAllowed>true</partialUploadAllowed>"
                + "<maxPreloadCount>" + preload + "</maxPreloadCount><files>"
                + "<file name=\"lang.bin\"><updateOrder>2</updateOrder><partition>2</partition>"
                + "<version>1.2.3</version><content>language</content><language id=\"1033\">English</language></file>"
                + "<file name=\"main.bin\"><updateOrder>1</updateOrder><partition>1</partition>"
                + "<version>1.2.3</version><content>firmware</content><language id=\"1033\">English</language></file>"
                + extraFiles + "</files></buildVector>");
        // Both images are rewritten on each call, so a test that deleted them can restore them.
        Files.write(new File(folder.getRoot(), "fw/pkg/main.bin").toPath(), mainImage);
        Files.write(new File(folder.getRoot(), "fw/pkg/lang.bin").toPath(), languageImage);
    }

    private SimulatedHeadset connect(SimulatedHeadset headset) throws Exception {
        // The held replies report the product id bytes 0x4B, 0x83, the value 7 for the pair 2, 20
        // and the length-prefixed version 1.0.0 for 2, 3. Tests change 2, 20 to 5 to break the
        // update.
        return h.connectGnp(headset.hold(2, 17, (byte) 0x4B, (byte) 0x83).hold(2, 20, (byte) 7)
                .hold(2, 3, StartExample.lengthPrefixed("1.0.0")));
    }

    private Bundle root() {
        final Bundle b = new Bundle();
        // Key fwr carries the server root URL with each request.
        b.putString("com.cylarex.jabraservice.fwr", server.url());
        return b;
    }

    /** Waits for the progress reply of a 718 that ends it: COMPLETED or ERROR. */
    private OtaProgress finalProgress() {
        // Every 719 reply is checked for a progress of at most 100; replies without a progress or
        // with a stage before the end are skipped.
        while (true) {
            final OtaProgress p = (OtaProgress) h.await(719).getData()
                    .getSerializable("com.cylarex.jabraservice.dfu_ota_progress");
            assertTrue(p == null || p.progressPct <= 100);
            if (p != null && (p.status == OtaProgress.Status.COMPLETED || p.status == OtaProgress.Status.ERROR)) {
                return p;
            }
        }
    }

    /** The data byte of each frame of this GNP command pair that the headset got. */
    private static List<Integer> sent(SimulatedHeadset headset, int cmd, int subCmd) {
        final List<Integer> found = new ArrayList<>();
        for (byte[] f : headset.received()) {
            // Frames starting with 0xFF are GAIA frames and are left out. In the rest, bytes 4 and
            // 5 are the command pair and byte 6 its data, or -1 when the frame ends before it. The
            // byte is signed, so data of 0x80 or more comes back negative.
            if (f[0] != (byte) 0xFF && f[4] == cmd && f[5] == subCmd) {
                found.add(f.length > 6 ? (int) f[6] : -1);
            }
        }
        return found;
    }

    private FirmwareInfo productInfoReply(int force, long maxAgeHours) throws Exception {
        final Bundle b = root();
        b.putLong("com.cylarex.jabraservice.ceh", maxAgeHours);
        // arg2 carries the force flag and ceh the maximum age in hours; a reply with a non-zero
        // arg2 yields null.
        h.send(716, 0, force, b);
        final Message m = h.await(717);
        return m.arg2 != 0 ? null : (FirmwareInfo) m.getData().getSerializable("com.cylarex.jabraservice.dfu_firmware_info");
    }

    /** A DFU image whose 16-byte trailer names the product and vendor ids. */
    private File dfuFile(String name, int pid) throws Exception {
        final byte[] b = image(230, 5);
        // The trailer holds the product id low byte first at 14 bytes from the end and the vendor
        // id 2830 at 12, also low byte first; the rest is image(230, 5).
        b[b.length - 14] = (byte) pid;
        b[b.length - 13] = (byte) (pid >> 8);
        b[b.length - 12] = (byte) 2830;
        b[b.length - 11] = (byte) (2830 >> 8);
        // A new folder on each call, so files of the same name within one test do not overwrite
        // each other.
        final File f = new File(folder.newFolder(), name);
        Files.write(f.toPath(), b);
        return f;
    }

    @Test
    public void updateFetchesTheImagesAndUploadsThemToTheHeadset() throws Exception {
        final SimulatedHeadset headset = connect(new SimulatedHeadset());
        h.send(718, 1033, 0, root());
        // The first reply carries arg2 -7, before any progress report.
        assertEquals(-7, h.await(719).arg2);
        final OtaProgress done = finalProgress();
        assertEquals(OtaProgress.Status.COMPLETED, done.status);
        // Partition 1 must hold main.bin and partition 2 lang.bin, as the build vector maps them.
        assertArrayEquals(mainImage, headset.uploaded(1));
        assertArrayEquals(languageImage, headset.uploaded(2));
    }

    @Test
    public void productInfoIsCachedUntilForcedOrOld() throws Exception {
        connect(new SimulatedHeadset());
        // With no force and a max age of -1, the cached copy stays in use even after the file
        // changes, as the next lines show.
        FirmwareInfo info = productInfoReply(0, -1);
        assertEquals("1.2.3", info.version);
        assertEquals("Test Headset", info.productName);
        // The language without an id is dropped, so two remain, German second.
        assertEquals(2, info.languages.size());
        assertEquals(1031, info.languages.get(1).code);
        assertEquals("German", info.languages.get(1).name);

        productInfo("1.3.0");
        assertEquals("1.2.3", productInfoReply(0, -1).version);
        // A force of 1 fetches again and gets the new 1.3.0.
        assertEquals("1.3.0", productInfoReply(1, -1).version);
        productInfo("1.4.0");
        // The sleep lets time pass, so a max age of 0 hours counts the cached copy as old and
        // 1.4.0 is fetched without force.
        Thread.sleep(10);
        assertEquals("1.4.0", productInfoReply(0, 0).version);

        new File(folder.getRoot(), "firmwareinfo_834B.xml").delete();
        // With the file gone, a forced fetch fails and the reply's arg2 is non-zero.
        assertNull(productInfoReply(1, -1));
    }

    @Test
    public void buildVectorOrdersTheFilesAndIgnoresUnsafeNames() throws Exception {
        // Adds ../escape.bin, whose name leaves the package folder, with updateOrder 0, and de.bin
        // for language 1031.
        buildVector("100", "<file name=\"../escape.bin\"><updateOrder>0</updateOrder><partition>3</partition>"
                + "<version>1.2.3</version></file>"
                + "<file name=\"de.bin\"><updateOrder>3</updateOrder><partition>4</partition>"
                + "<version>1.2.3</version><language id=\"1031\">German</language></file>");
        final SimulatedHeadset headset = connect(new SimulatedHeadset());
        h.send(718, 1033, 1, root());
        assertEquals(OtaProgress.Status.COMPLETED, finalProgress().status);
        // Only partitions 1 and 2 are selected, in update order. The unsafe name is skipped
        // despite its updateOrder 0, and de.bin does not match language 1033, so partition 3 gets
        // nothing.
        assertEquals(List.of(1, 2), sent(headset, 15, 45));
        assertNull(headset.uploaded(3));
    }

    @Test
    public void uploadIfDifferentSkipsWhatTheHeadsetHolds() throws Exception {
        final SimulatedHeadset headset = connect(new SimulatedHeadset());
        h.send(718, 1033, 0, root());
        assertEquals(OtaProgress.Status.COMPLETED, finalProgress().status);
        // Two 15, 23 frames, one per image.
        assertEquals(2, sent(headset, 15, 23).size());

        // With the images gone from the server, an unforced update still completes and sends no
        // further 15, 23 frame. Nothing is fetched or uploaded for images the headset already
        // holds at that version.
        new File(folder.getRoot(), "fw/pkg/main.bin").delete();
        new File(folder.getRoot(), "fw/pkg/lang.bin").delete();
        h.send(718, 1033, 0, root());
        assertEquals(OtaProgress.Status.COMPLETED, finalProgress().status);
        assertEquals(2, sent(headset, 15, 23).size());

        buildVector("4", "");
        // With the images restored, force 1 uploads both again: four frames in all.
        h.send(718, 1033, 1, root());
        assertEquals(OtaProgress.Status.COMPLETED, finalProgress().status);
        assertEquals(4, sent(headset, 15, 23).size());
    }

    @Test
    public void otaErrorsEndTheUpdateAndReleaseTheLock() throws Exception {
        // A 2, 20 reply of 5 instead of 7 ends the update with BAD_OTA_PROTOCOL.
        final SimulatedHeadset headset = connect(new SimulatedHeadset()).hold(2, 20, (byte) 5);
        h.send(718, 1033, 0, root());
        assertEquals(OtaProgress.Error.BAD_OTA_PROTOCOL, finalProgress().error);

        // Back to 7, but a flash that does not keep what was written fails the verification.
        headset.hold(2, 20, (byte) 7).faultyFlash();
        h.send(718, 1033, 0, root());
        assertEquals(OtaProgress.Error.UPLOAD_VERIFICATION_FAILED, finalProgress().error);

        // Each case starts a new 718 on the same connection. Getting an ERROR report again each
        // time shows that the previous run let go of the update.
        headset.refuse(15, 23);
        h.send(718, 1033, 0, root());
        assertEquals(OtaProgress.Error.UNABLE_TO_START_OTA, finalProgress().error);

        headset.refuse(15, 45);
        h.send(718, 1033, 0, root());
        assertEquals(OtaProgress.Error.UNABLE_TO_SELECT_PARTITION, finalProgress().error);

        // A build vector with one file, no updateOrder and a crc of 0x1234, together with product
        // version 2.0.0 and force 1, fails during upload.
        write("fw/pkg/info.xml", "<buildVector><files><file name=\"main.bin\"><partition>1</partition>"
                + "<version>1.2.3</version><crc>0x1234</crc></file></files></buildVector>");
        productInfo("2.0.0");
        h.send(718, 1033, 1, root());
        final OtaProgress failed = finalProgress();
        assertEquals(OtaProgress.Status.ERROR, failed.status);
        assertEquals(OtaProgress.Error.UPLOAD_FAILED, failed.error);
    }

    @Test
    public void aSecondClientIsRefusedWhileOneHoldsTheLock() throws Exception {
        // The muted 2, 20 query leaves the first update waiting, so it keeps hold while the second
        // client asks.
        connect(new SimulatedHeadset()).mute(2, 20);
        h.send(718, 1033, 0, root());
        assertEquals(-7, h.await(719).arg2);
        final List<Message> second = new ArrayList<>();
        final Messenger other = ServiceHarness.collector(second);
        for (int what : new int[]{500, 712, 718}) {
            h.post(other, what, 0, 0, what == 500 ? ServiceHarness.address(ServiceHarness.ADDRESS) : root());
        }
        ServiceHarness.pump();
        // The reply to 500 at index 0 is not checked; 712 and 718 from the second client are
        // refused with -4.
        assertEquals(713, second.get(1).what);
        assertEquals(-4, second.get(1).arg2);
        assertEquals(719, second.get(2).what);
        assertEquals(-4, second.get(2).arg2);
    }

    @Test
    public void theUpdateCheckExecutesOnlyWhenFlashVersionsMatch() throws Exception {
        final SimulatedHeadset headset = connect(new SimulatedHeadset());
        h.send(718, 1033, 0, root());
        assertEquals(OtaProgress.Status.COMPLETED, finalProgress().status);
        // After a completed update, 712 succeeds and sends one 15, 29 frame.
        h.send(712, 0, 0, root());
        assertEquals(0, h.await(713).arg2);
        assertEquals(1, sent(headset, 15, 29).size());

        productInfo("1.2.4");
        // replaceFirst changes only the first 1.2.3 in info.xml, the lang.bin entry, so main.bin
        // stays at 1.2.3 while the product says 1.2.4.
        write("fw/pkg/info.xml", new String(Files.readAllBytes(new File(folder.getRoot(), "fw/pkg/info.xml").toPath()))
                .replaceFirst("1.2.3", "1.2.4"));
        // Dating the cached product info to the epoch makes the unforced 718 fetch 1.2.4 again.
        new File(h.app.getFilesDir(), "ota/834B/prerelease/firmwareinfo_834B.xml").setLastModified(0);
        h.send(718, 1033, 0, root());
        assertEquals(OtaProgress.Error.PARTITION_NUMBER_MISMATCH, finalProgress().error);
        // One more 15, 23 frame than after the first run: one image was started before the
        // mismatch ended the update.
        assertEquals(3, sent(headset, 15, 23).size());
        h.send(712, 0, 0, root());
        // After the mismatch, 712 replies -6 and no new 15, 29 frame goes out.
        assertEquals(-6, h.await(713).arg2);
        assertEquals(1, sent(headset, 15, 29).size());
    }

    @Test
    public void aCheckedDfuFileIsUploadedByOtaStart() throws Exception {
        final SimulatedHeadset headset = connect(new SimulatedHeadset());
        // The name carries version 2.7.1, and the trailer carries product id 0x834B, the connected
        // headset's.
        final File dfu = dfuFile("2.7.1_da_DK.dfu", 0x834B);
        final Bundle name = new Bundle();
        name.putString("com.cylarex.jabraservice.dfu_file_name", dfu.getAbsolutePath());
        h.send(714, 0, 0, name);
        // 715 reports the check result in arg1, 0 for an accepted file.
        assertEquals(0, h.await(715).arg1);

        h.send(238, 0, 0, null);
        assertEquals(0, h.await(239).arg2);
        h.send(140, 0, 0, null);
        // The reported update version is built from the file name's 2.7.1, followed by 1030 and 0.
        assertEquals("2-7-1-1030-0", ((Headset) h.await(141).getData()
                .getSerializable("com.cylarex.jabraservice.headset")).otaUpdateSoftwareVersion);
        // Counts the 15, 30 frames so far, to spot the one sent after the upload.
        final int versionFrames = sent(headset, 15, 30).size();

        h.send(706, 1, 0, null);
        h.send(700, 0, 0, null);
        assertEquals(0, h.await(701).arg2);
        // While 706 with arg1 1 is in force, the upload is caught part way, at 52 of the 230
        // bytes.
        ServiceHarness.pumpUntil(() -> headset.uploaded(0) != null && headset.uploaded(0).length == 52);
        h.send(706, 0, 0, null);
        // After 706 with arg1 0 the upload runs on; a new 15, 30 frame marks its end, and
        // partition 0 then holds the whole file.
        ServiceHarness.pumpUntil(() -> sent(headset, 15, 30).size() > versionFrames);
        assertArrayEquals(Files.readAllBytes(dfu.toPath()), headset.uploaded(0));
    }

    @Test
    public void dfuFilesAreCheckedByNameAndTrailer() throws Exception {
        connect(new SimulatedHeadset());
        final Bundle name = new Bundle();
        name.putString("com.cylarex.jabraservice.dfu_file_name", dfuFile("1.2.3_en_US.dfu", 0x1234).getAbsolutePath());
        h.send(714, 0, 0, name);
        // A foreign product id gives 3; a .txt name and a name without extension each give 1.
        assertEquals(3, h.await(715).arg1);
        name.putString("com.cylarex.jabraservice.dfu_file_name", dfuFile("notes.txt", 0x834B).getAbsolutePath());
        h.send(714, 0, 0, name);
        assertEquals(1, h.await(715).arg1);
        name.putString("com.cylarex.jabraservice.dfu_file_name", dfuFile("notes", 0x834B).getAbsolutePath());
        h.send(714, 0, 0, name);
        assertEquals(1, h.await(715).arg1);

        // A content URI is read through the content resolver, and Robolectric supplies the bytes
        // of x.dfu for it.
        final android.net.Uri uri = android.net.Uri.parse("content://files/2.0.1_de_DE.dfu");
        org.robolectric.Shadows.shadowOf(h.app.getContentResolver()).registerInputStream(uri,
                new java.io.FileInputStream(dfuFile("x.dfu", 0x834B)));
        final Bundle content = new Bundle();
        content.putParcelable("com.cylarex.jabraservice.ota_file_uri", uri);
        h.send(714, 0, 0, content);
        assertEquals(0, h.await(715).arg1);
        // The file is copied to the cache folder under the URI's last segment, and the version
        // comes from that name, 2.0.1, not from x.dfu.
        assertTrue(new File(h.app.getCacheDir(), "2.0.1_de_DE.dfu").exists());
        h.send(238, 0, 0, null);
        assertEquals("2-0-1-1031-0", ((Headset) h.await(239).getData()
                .getSerializable("com.cylarex.jabraservice.headset")).otaUpdateSoftwareVersion);

        for (String file : new String[]{"1.0.0_en_US.dfu", "3.1.0.bin"}) {
            name.putString("com.cylarex.jabraservice.dfu_file_name", dfuFile(file, 0x834B).getAbsolutePath());
            h.send(714, 0, 0, name);
            assertEquals(0, h.await(715).arg1);
        }
        // The first cache entry is the last accepted file, 3.1.0.bin; a .bin name passes the check
        // as well.
        assertTrue(com.cylarex.jabraservice.fwu.ImageFileCacheImpl.getInstance().getFirstEntryFileName().endsWith("3.1.0.bin"));
    }
}

/*
 * Runs discovery against the recording stub servers on loopback and checks the whole path: finding
 * the one server, reading its scanners, scanning with a callback per request, and raw printing.
 * Results are delivered on the main thread, so each wait loop sleeps and idles the main looper
 * until the expected value appears or the limit passes.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ScannerDiscoveryTest {

    /** The probe of 127.0.0.1..255 finds the scanner stand-in, reads its scanners, scans and prints. */
    @Test
    public void findsTheScannerServerOnLoopbackScansAndPrints() throws Exception {
        StubServers.start();
        // reset clears requests recorded earlier, so received(...).get(0) below is this test's
        // first scan.
        StubServers.reset();
        ScannerDiscovery discovery = new ScannerDiscovery();
        // Waits up to 500 rounds of 20 ms, about 10 seconds, for both a server and its scanner
        // list.
        for (int i = 0; i < 500 && (discovery.getServers().isEmpty() || discovery.getServers().get(0).getScanners().isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ScannerDiscovery.ServerInfo server = discovery.getServers().get(0);
        assertEquals(1, discovery.getServers().size());
        assertEquals("http://127.0.0.1:2734", server.getAddress());
        assertEquals("Label Printer", server.getRawPrintName());
        // scan-3 has neither feeder nor flatbed, so it is left out
        List<ScannerDiscovery.Scanner> scanners = server.getScanners();
        assertEquals(2, scanners.size());
        assertEquals("Photo Scanner", scanners.get(1).getName());
        assertTrue(scanners.get(0).hasFeeder() && !scanners.get(1).hasFeeder());

        String[] result = {null};
        discovery.scanImage(scanners.get(1), null, r -> result[0] = r);
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result[0].startsWith("data:image/png;base64,"));
        JSONObject asked = new JSONObject(StubServers.received(StubServers.SCANNER, "/scanimage").get(0).get("body"));
        assertEquals("scan-2", asked.getString("scanner"));
        // A null source is sent as "default".
        assertEquals("default", asked.getString("source"));

        // a second scan asked before the first one's answer: each caller hears its own scanner's image
        String[] both = {null, null};
        discovery.scanImage(scanners.get(0), null, r -> both[0] = r);
        // Both scans start before either answer arrives; the checks below show that each callback
        // gets its own scanner's image.
        discovery.scanImage(scanners.get(1), null, r -> both[1] = r);
        for (int i = 0; i < 250 && (both[0] == null || both[1] == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(both[0] != null && both[0].startsWith("data:image/png;base64,") && !both[0].equals(result[0]));
        // Scanning the same scanner again returns the same image as the first scan.
        assertEquals(result[0], both[1]);

        discovery.printRaw(server.getAddress(), "^XA^FDHello^XZ");
        // Waits up to 5000 ms for one recorded request; the raw payload must arrive unchanged as
        // the body.
        List<Map<String, String>> printed = StubServers.awaitReceived(StubServers.SCANNER, "/printraw", 1, 5000);
        assertEquals("^XA^FDHello^XZ", printed.get(0).get("body"));

        // a scanner that no found server holds: the callback hears null at once
        result[0] = "unset";
        // A Scanner built directly belongs to no discovered server, so the callback runs
        // synchronously with null and replaces "unset" without any idling.
        discovery.scanImage(discovery.new Scanner(), "flatbed", r -> result[0] = r);
        assertNull(result[0]);
    }
}

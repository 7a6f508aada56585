/*
 * Captures System.out while Start.main runs with no arguments, then checks that the first line is
 * the banner with Start.VERSION and the second begins the usage text. The old stream is restored
 * in finally, even if main throws.
 */
package valravan.hyperpool;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StartTest {
    @Test
    public void noArgumentsPrintBannerAndUsage() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Start.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The \R pattern splits on any line break, so the check holds with either line separator.
        String[] lines = buffer.toString().split("\\R");
        assertTrue(lines[0], lines[0].startsWith("HyperPool " + Start.VERSION + " Copyright"));
        assertTrue(lines[1], lines[1].startsWith("Usage: [-i] <transformer>"));
    }
}

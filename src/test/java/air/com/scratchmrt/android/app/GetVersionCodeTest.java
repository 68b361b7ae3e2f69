/*
 * Swaps System.out for an in-memory stream while GetVersionCode.main runs with no arguments, and
 * restores it in finally even if main throws. The test then expects exactly 1.0.5 once surrounding
 * whitespace is trimmed.
 */
package air.com.scratchmrt.android.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class GetVersionCodeTest {

    @Test
    public void printsTheVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("1.0.5", printed.toString().trim());
    }
}

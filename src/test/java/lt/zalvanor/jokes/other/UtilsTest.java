package lt.zalvanor.jokes.other;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Checks Utils.replaceString without an Android runtime.
 */
public class UtilsTest {

    @Test
    public void replaceStringTrimsAndTurnsQuotesAndRunsOfSpacesIntoBreaks() {
        assertEquals("\"Hi\"", Utils.replaceString("  &quot;Hi&quot; "));
        // Runs of 2, 3, 9 and 105 spaces become 1, 2, 2 and 4 breaks.
        assertEquals("a b\nc\n\nd\n\ne\n\n\n\nf", Utils.replaceString("a b  c   d" + " ".repeat(9) + "e" + " ".repeat(105) + "f"));
    }
}

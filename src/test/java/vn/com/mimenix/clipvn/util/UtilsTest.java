/*
 * Pins the output of the Utils masking helpers used for display, and of validatePass.
 */
package vn.com.mimenix.clipvn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void maskingHidesTheMiddle() {
        // Ten digits with 3 keep 091 and 678 and star the 4 between; nine with 2 star 5; the
        // four-character case keeps just one character at each end even though 2 is passed.
        assertEquals("091****678", Utils.showPhoneNumber("0912345678", 3));
        assertEquals("12*****89", Utils.showPhoneNumber("123456789", 2));
        assertEquals("1**4", Utils.showPhoneNumber("1234", 2));
        // Ten characters before the @, or in the whole text when there is none, keep 2 at each end
        // and star 6; null gives an empty string.
        assertEquals("ng******na@gmail.com", Utils.showEmail("nguyenvana@gmail.com"));
        assertEquals("Pl******ne", Utils.showEmail("Player One"));
        // The day and month are starred and the time part is dropped.
        assertEquals("**/**/1990", Utils.showDate("15/08/1990 00:00:00"));
        assertEquals("", Utils.showEmail(null));
    }

    @Test
    public void validatePassIsTrueForSpecialCharacters() {
        // Letters with diacritics, digits, spaces, slash, comma and dot give false; characters
        // such as < or ! give true.
        assertFalse(Utils.validatePass("Nguyễn Văn An"));
        assertFalse(Utils.validatePass("12/4 Lê Lợi, Q.1"));
        assertTrue(Utils.validatePass("An<script>"));
        assertTrue(Utils.validatePass("Văn An!"));
    }
}

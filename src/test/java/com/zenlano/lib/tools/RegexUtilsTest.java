/*
 * Checks password validation against a JSON description holding a regex and a message, the default
 * rule used when the description is empty, and RegexFormat.EMAIL on one valid and one invalid
 * address.
 */
package com.zenlano.lib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlano.lib.enums.RegexFormat;
import org.junit.Test;

public class RegexUtilsTest {

    @Test
    public void passwordRuleComesFromTheDescriptionElseTheDefault() {
        // The description's rule demands exactly four digits, so "Abcdefg1", valid under the
        // default rule, fails here.
        String description = "{\"regex\":\"^\\d{4}$\",\"message\":\"Quatre chiffres\"}";
        assertTrue(RegexUtils.isValid(description, "1234"));
        assertFalse(RegexUtils.isValid(description, "Abcdefg1"));
        assertEquals("Quatre chiffres", RegexUtils.getErrorMessage(description));
        // no description: 8 characters with an upper case letter, a lower case letter and a digit
        assertTrue(RegexUtils.isValid("", "Abcdefg1"));
        // Fails the default rule only for lacking an upper-case letter.
        assertFalse(RegexUtils.isValid("", "abcdefg1"));
    }

    @Test
    public void emailFormat() {
        assertTrue(RegexFormat.EMAIL.isValid("a@b.fr"));
        // Rejected for having no "@".
        assertFalse(RegexFormat.EMAIL.isValid("a.b.fr"));
    }
}

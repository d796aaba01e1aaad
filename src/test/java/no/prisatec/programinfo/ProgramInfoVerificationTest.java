/*
 * Calls the ProgramInfoVerification checks directly: organization namespace, scientific namespace
 * and owner. Each check returns whether its input passes and appends one or more messages for each
 * failure to a list passed in. The test compares that list by position after several calls. JUnit
 * creates a new instance for each test method, so messages starts empty in every test.
 */
package no.prisatec.programinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.prisatec.programinfo.dto.Namespace;
import no.prisatec.programinfo.dto.ProgramInfo;

import org.junit.jupiter.api.Test;

class ProgramInfoVerificationTest {
    private final List<String> messages = new ArrayList<>();

    /**
     * Builds a Namespace whose path holds the given parts in order, so namespace("no", "example",
     * "apps") stands for no.example.apps.
     */
    private static Namespace namespace(String... parts) {
        Namespace namespace = new Namespace();
        namespace.path = Arrays.asList(parts);
        return namespace;
    }

    @Test
    void organizationNamespaceNeedsDepthValidPartsAValidRootAndTheOrganizationsStart() {
        // Passing calls add no message. With the last argument false, two levels under com are
        // accepted, while the same depth fails below when it is true.
        assertTrue(ProgramInfoVerification.checkOrganizationNamespace(namespace("no", "example", "apps"), "no.example", messages, true));
        assertTrue(ProgramInfoVerification.checkOrganizationNamespace(namespace("com", "example"), "com", messages, false));
        assertEquals(List.of(), messages);

        // Messages are checked by position. The call with an empty part and 9apps, a part that
        // starts with a digit, is where the empty-part and invalid-identifier entries come from.
        assertFalse(ProgramInfoVerification.checkOrganizationNamespace(namespace("no", "example"), "no", messages, true));
        assertFalse(ProgramInfoVerification.checkOrganizationNamespace(namespace("no", "", "9apps"), "no", messages, true));
        assertFalse(ProgramInfoVerification.checkOrganizationNamespace(namespace("xyz", "example", "apps"), "xyz", messages, true));
        // The organization start must match whole parts. no.examples fails against no.example even
        // though, as a string, it begins with no.example.
        assertFalse(ProgramInfoVerification.checkOrganizationNamespace(namespace("no", "other", "apps"), "no.example", messages, true));
        assertFalse(ProgramInfoVerification.checkOrganizationNamespace(namespace("no", "examples", "apps"), "no.example", messages, true));
        assertEquals(List.of("Organization namespace must be at least three levels.",
                "Organization namespace contains empty part.", "Part of organization namespace is an invalid identifier.",
                "Part of organization namespace is an invalid identifier."), messages.subList(0, 4));
        // Only the beginning is compared, because this message goes on to list the valid roots.
        assertTrue(messages.get(4).startsWith("Organization namespace must start with one of the valid roots: ["), messages.get(4));
        assertEquals(List.of("Organization namespace must start with: no.example", "Organization namespace must start with: no.example"),
                messages.subList(5, 7));
    }

    @Test
    void scientificNamespaceNeedsDepthValidPartsAndAScientificRoot() {
        // humanities is accepted as a root while no is not, and lang-uages fails because of its
        // hyphen.
        assertTrue(ProgramInfoVerification.checkScientificNamespace(namespace("humanities", "languages", "grammar"), messages));
        assertFalse(ProgramInfoVerification.checkScientificNamespace(namespace("humanities", "languages"), messages));
        assertFalse(ProgramInfoVerification.checkScientificNamespace(namespace("humanities", "lang-uages", "grammar"), messages));
        assertFalse(ProgramInfoVerification.checkScientificNamespace(namespace("no", "example", "apps"), messages));
        // Each failing scientific call adds exactly one message here, so the list lines up with
        // the three failing calls in order.
        assertEquals(List.of("Scientific namespace must be at least three levels.", "Part of scientific namespace is an invalid identifier.",
                "Scientific namespace must start with one of the valid roots."), messages);
    }

    @Test
    void ownerMustBeTheAccountsCustomer() {
        ProgramInfo programInfo = new ProgramInfo();
        programInfo.ownerCustomerId = "acme";
        // The owner match is case-sensitive: Acme does not match acme.
        assertTrue(ProgramInfoVerification.checkOwner(programInfo, "acme", messages));
        assertFalse(ProgramInfoVerification.checkOwner(programInfo, "Acme", messages));
        programInfo.ownerCustomerId = null;
        // A null owner gives its own message, not the mismatch message.
        assertFalse(ProgramInfoVerification.checkOwner(programInfo, "acme", messages));
        assertEquals(2, messages.size());
        // Only the start is compared, because the mismatch message carries on past this sentence.
        assertTrue(messages.get(0).startsWith("The account and the declared owner are different."));
        assertEquals("Owner (customerId) is not set.", messages.get(1));
    }
}

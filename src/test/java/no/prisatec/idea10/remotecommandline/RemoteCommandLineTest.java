/*
 * Checks that the help text names every command with its arguments, and that running with no
 * arguments or with an unknown command prints exactly the same text as --help.
 */
package no.prisatec.idea10.remotecommandline;

import static no.prisatec.idea10.TestSupport.capture;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RemoteCommandLineTest {
    @Test
    void helpListsEveryCommandForHelpFlagNoArgumentAndUnknownCommand() throws Exception {
        String help = capture(() -> RemoteCommandLine.main(new String[] {"--help"}));
        for (String command : new String[] {"login", "logout", "check", "analyze [program-location]",
                "convert Java <program directory> <Output language> <Output directory>",
                "importdeps <language> <repo-cache-location> <program-location>", "upload [program-location]", "-h, --help"}) {
            assertTrue(help.contains(command), command);
        }
        // Whole captured outputs are compared, not just contained strings, so both fallback paths
        // must print text identical to the help output.
        assertEquals(help, capture(() -> RemoteCommandLine.main(new String[0])));
        assertEquals(help, capture(() -> RemoteCommandLine.main(new String[] {"unknown"})));
    }
}

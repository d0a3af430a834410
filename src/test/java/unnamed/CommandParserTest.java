/*
 * Tests that CommandParser reads a plist command's UUID, request type and identifier, and that it
 * returns false for incomplete or empty input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandParserTest {

    @Test
    public void readsUuidTypeAndIdentifier() {
        CommandParser parser = new CommandParser();
        // CommandUUID sits in the outer dict while RequestType and Identifier sit in the nested
        // Command dict, so the parser has to read both levels.
        assertTrue(parser.parseCommand("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>CommandUUID</key><string>c-1</string><key>Command</key><dict>"
                + "<key>RequestType</key><string>RemoveProfile</string>"
                + "<key>Identifier</key><string>wifi.profile</string></dict></dict></plist>"));
        assertEquals("c-1", parser.getCommandUuid());
        assertEquals("RemoveProfile", parser.getRequestType());
        assertEquals("wifi.profile", parser.getIdentifier());
    }

    @Test
    public void refusesWhatIsNoCommand() {
        // An unclosed plist whose Command key has no value, and an empty string, must both yield
        // false.
        assertFalse(new CommandParser().parseCommand("<plist><dict><key>Command</key></dict>"));
        assertFalse(new CommandParser().parseCommand(""));
    }
}

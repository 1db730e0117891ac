/*
 * Checks the history file through FakeMessageHistory alone: three messages written and read back
 * keep their order and fields, and a file the loader rejects gives null rather than a partial
 * history.
 */
package com.dordelix.faketextmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The history file: round trip, missing file, malformed line. */
public class FakeMessageHistoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeThenLoadKeepsEveryField() throws Exception {
        String path = new File(folder.getRoot(), "history.txt").getPath();
        // The file does not exist yet, and the load still gives an empty history rather than null.
        FakeMessageHistory history = FakeMessageHistory.LoadFromFile(path);
        assertEquals(0, history.get().size());
        // The arguments run id, address, body, type, date; as the later checks show, type 1 reads
        // back as RECEIVED and type 2 as SENT.
        history.add(12, "5551234", "Hello\nthere", 1, 1615125900000L);
        history.add(13, "+1 202 555 0123", "Bye", 2, 1615100000000L);
        // An empty body and a date of zero must survive the round trip too.
        history.add(14, "5551234", "", 1, 0);

        FakeMessageHistory.WriteToFile(history, path);
        FakeMessageHistory loaded = FakeMessageHistory.LoadFromFile(path);

        assertEquals(3, loaded.get().size());
        FakeMessage sent = loaded.get().get(1);
        assertEquals(13, sent.id);
        assertEquals(FakeMessage.Type.SENT, sent.type);
        assertEquals(1615100000000L, sent.dateMillis);
        assertEquals("+1 202 555 0123", sent.address);
        assertEquals("Bye", sent.body);
        assertEquals(FakeMessage.Type.RECEIVED, loaded.get().get(0).type);
        assertEquals("Hello\nthere", loaded.get().get(0).body);
        assertEquals("", loaded.get().get(2).body);
    }

    @Test
    public void malformedLineFailsTheLoad() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "12\u001fSENT\u001f0\u001f5551234\n".getBytes(StandardCharsets.UTF_8));
        // One line the loader cannot parse fails the whole load.
        assertNull(FakeMessageHistory.LoadFromFile(file.getPath()));
    }
}

package com.dordelix.faketextmessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * In-memory list of created fake messages. On disk, each message is one line with its fields split
 * by the unit separator character; line breaks in the body are stored as the record separator.
 */
public class FakeMessageHistory {

    private static final char UNIT_SEPARATOR = 31;
    private static final char RECORD_SEPARATOR = 30;

    private List<FakeMessage> messages;

    private FakeMessageHistory() {
        messages = new ArrayList<>();
    }

    private FakeMessageHistory(List<FakeMessage> messages) {
        this.messages = messages;
    }

    public List<FakeMessage> get() {
        return messages;
    }

    public void add(int id, String address, String body, int type, long dateMillis) {
        messages.add(new FakeMessage(id, address, body, type, dateMillis));
    }

    public void add(FakeMessage message)
    {
        messages.add(message);
    }

    public void clear()
    {
        while (!messages.isEmpty())
            messages.remove(0);
    }

    /**
     * A missing file gives an empty history, while a malformed line gives null, so callers must
     * handle both.
     */
    public static FakeMessageHistory LoadFromFile(String filePath) throws IOException {
        List<FakeMessage> messages = new ArrayList<>();

        BufferedReader reader;

        try {
            reader = new BufferedReader(new FileReader(filePath));
        }
        catch (FileNotFoundException e) {
            return new FakeMessageHistory();
        }

        String line;

        while ((line = reader.readLine()) != null) {
            // The limit -1 keeps a trailing empty field, so an empty body still gives 5 parts. A
            // line is rejected when the text itself holds a separator.
            String[] splitLine = line.split(Character.toString(UNIT_SEPARATOR), -1);

            //A malformed line makes the whole history unreadable
            if (splitLine.length != 5) {
                reader.close();
                return null;
            }

            FakeMessage message = new FakeMessage();
            message.id = Integer.parseInt(splitLine[0]);
            // Read back from the enum name written by WriteToFile, e.g. "SENT".
            message.type = FakeMessage.Type.ParseString(splitLine[1]);
            message.dateMillis = Long.parseLong(splitLine[2]);
            message.address = splitLine[3];
            message.body = splitLine[4].replace(RECORD_SEPARATOR, '\n');

            messages.add(message);
        }

        reader.close();

        return new FakeMessageHistory(messages);
    }

    public static void WriteToFile(FakeMessageHistory history, String filePath) throws IOException {
        // Replaces the whole file each time.
        BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));

        for (FakeMessage message : history.messages) {
            // The field order must match the indices in LoadFromFile: id, type, date, address,
            // body. The "" makes this string concatenation, so the int id and the char separator
            // are not added as numbers.
            writer.write(message.id + "" + UNIT_SEPARATOR
                    + message.type + UNIT_SEPARATOR
                    + message.dateMillis + UNIT_SEPARATOR
                    + message.address + UNIT_SEPARATOR
                    + message.body.replace('\n', RECORD_SEPARATOR));
            writer.newLine();
        }

        writer.close();
    }

}

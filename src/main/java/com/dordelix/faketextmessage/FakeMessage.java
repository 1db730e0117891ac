/*
 * Holds one SMS row as the app tracks it: store id, address, body, message type and date in epoch
 * milliseconds. Rows read from the content provider get their type through convertIntToType, while
 * lines read from the history file use Type.ParseString on the stored enum name.
 */
package com.dordelix.faketextmessage;

import android.provider.Telephony;

public class FakeMessage {

    public int id;
    public String address;
    public String body;
    public Type type;
    public long dateMillis;

    public FakeMessage() {}

    public FakeMessage(int id, String address, String body, int type, long dateMillis) {
        this.id = id;
        this.address = address;
        this.body = body;
        this.type = convertIntToType(type);
        this.dateMillis = dateMillis;
    }

    /**
     * The codes follow Telephony's message types: inbox becomes RECEIVED, sent becomes SENT, and
     * anything else becomes UNKNOWN.
     */
    static FakeMessage.Type convertIntToType(int typeCode) {
        // Any code other than inbox or sent, such as a draft or outbox code, stays UNKNOWN.
        FakeMessage.Type type = FakeMessage.Type.UNKNOWN;

        if (typeCode == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
            type = FakeMessage.Type.RECEIVED;
        }
        else if (typeCode == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT) {
            type = FakeMessage.Type.SENT;
        }

        return type;
    }

    enum Type {
        SENT, RECEIVED, UNKNOWN;

        /**
         * Case-insensitive, so it reads back the names SENT and RECEIVED that the history file
         * writes through the enum's toString; a stored UNKNOWN or any other text gives UNKNOWN,
         * and a null string throws NullPointerException.
         */
        static Type ParseString(String str) {
            if (str.equalsIgnoreCase("sent")) {
                return SENT;
            }
            else if (str.equalsIgnoreCase("received")) {
                return RECEIVED;
            }

            return UNKNOWN;
        }
    }

}

// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for a message between room participants.
 */
public class RealTimeMessage {
    private final String mSenderParticipantId;
    private final byte[] mMessageData;

    public RealTimeMessage(String senderParticipantId, byte[] messageData) {
        mSenderParticipantId = senderParticipantId;
        mMessageData = messageData;
    }

    public String getSenderParticipantId() {
        return mSenderParticipantId;
    }

    public byte[] getMessageData() {
        return mMessageData;
    }
}

// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.realtime.Room;

/**
 * Stand-in for an invitation to a real-time room. It is handed on in-process, not parcelled.
 */
public class Invitation implements Parcelable {
    private static int sNext;

    private final String mInvitationId;
    private final Room mRoom;
    private final Participant mInviter;

    public Invitation(Room room, Participant inviter) {
        mInvitationId = "inv" + ++sNext;
        mRoom = room;
        mInviter = inviter;
    }

    public String getInvitationId() {
        return mInvitationId;
    }

    public Participant getInviter() {
        return mInviter;
    }

    public Room getRoom() {
        return mRoom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mInvitationId);
    }
}

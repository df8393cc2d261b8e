package com.zenbefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Base of every request sent to the server. On the wire it is a 5-byte header, the action id, the
 * two-byte message id and the two-byte body length, followed by the action string as the body.
 */
public abstract class ServerAction implements Parcelable {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte actionId;
    private int id;
    private String action;

    protected ServerAction(byte actionId) {
        this.actionId = actionId;
    }

    /**
     * Reads actionId, id and the action string, the same order writeToParcel writes them;
     * subclasses read their own fields after this.
     */
    protected ServerAction(Parcel in) {
        this.actionId = in.readByte();
        this.id = in.readInt();
        this.action = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected String getAction() {
        return action;
    }

    public byte getActionId() {
        return actionId;
    }

    public byte[] getBytes() {
        // A null action sends an empty body with a length of 0.
        byte[] body = action == null ? new byte[0] : action.getBytes(UTF_8);
        // The header is 1 + 2 + 2 = 5 bytes, so a 3-byte body gives an 8-byte frame. ByteBuffer is
        // big-endian by default, so the id and length go high byte first.
        ByteBuffer buffer = ByteBuffer.allocate(5 + body.length);
        buffer.put(actionId);
        // Only the low 16 bits of the id are sent, so an id of 65537 goes out as 1.
        buffer.putShort((short) id);
        // This is the UTF-8 byte count, not the character count, so "é" counts as 2.
        buffer.putShort((short) body.length);
        buffer.put(body);
        return buffer.array();
    }

    public int getId() {
        return id;
    }

    protected void setActionString(String action) {
        this.action = action;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "actionId=" + actionId +
                ", id=" + id +
                ", action='" + action + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(actionId);
        dest.writeInt(id);
        dest.writeString(action);
    }
}

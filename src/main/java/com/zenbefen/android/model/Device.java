/*
 * Holds one project device as a mutable bean: its identity, board, auth token, connection state
 * and last disconnect time. Identity is the int id alone, since equals and hashCode both reduce to
 * it, so two devices with different names or tokens still compare equal when their ids match. The
 * model field is not filled here; it stays null until setModel is called.
 */
package com.zenbefen.android.model;

import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.Status;

/**
 * Hardware device of a project. Equality and hash use only the id, so Project.addDevice replaces a
 * device with the same id. The hardware model is resolved from boardType after loading and is not
 * serialized.
 */
public class Device {

    private int id;
    private String name;
    private String boardType;
    private String token;
    private ConnectionType connectionType;
    private Status status;
    private long disconnectTime;
    private String lastLoggedIP;

    /**
     * Being transient, Java serialization and Gson skip it by default, so a freshly loaded device
     * has a null model until setModel runs.
     */
    private transient HardwareModel model;

    public Device() {
    }

    public Device(int id, String name, String boardType) {
        this.id = id;
        this.name = name;
        this.boardType = boardType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Device, even with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        Device device = (Device) o;
        return id == device.id;
    }

    public String getBoardType() {
        return boardType;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    public int getId() {
        return id;
    }

    public String getLastLoggedIP() {
        return lastLoggedIP;
    }

    public HardwareModel getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, which compares only the id; for
        // example, id 7 hashes to 7.
        return id;
    }

    public void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }

    /**
     * Changing the id changes equals and hashCode, so a device already stored in a HashSet or as a
     * HashMap key under its old id is no longer found there.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setModel(HardwareModel model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // The token, lastLoggedIP and disconnectTime are left out of this text.
        return "Device{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", boardType='" + boardType + '\'' +
                ", connectionType=" + connectionType +
                ", status=" + status +
                '}';
    }
}

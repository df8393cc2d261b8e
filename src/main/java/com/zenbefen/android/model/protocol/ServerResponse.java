/*
 * Holds a status code returned for a numbered request, either a server protocol code or a locally
 * generated connection, permission or Bluetooth state code, and maps any such code to a string
 * resource id for display. A response is built with a message id, a code and optionally an action
 * id, then may receive a body and a project id through setters. Equality and hashing use only the
 * message id and code, and getBytes serializes the action id, message id and code.
 */
package com.zenbefen.android.model.protocol;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.utils.BufferUtils;

import java.nio.ByteBuffer;

public class ServerResponse {

    /**
     * Only this value counts as success in isSuccess; it has no case in the message switch, so
     * passing it to getErrorMessageResourceId yields the generic server error string.
     */
    public static final short OK = 200; //OK
    /**
     * Int sentinel for projectId, kept until setProjectId is called; it is not a status code.
     */
    public static final int NO_PROJECT = -1;
    /**
     * Internal errors
     */
    public static final short SERVER_CONNECT_BROKEN = 1001;
    public static final short SERVER_CONNECT_EXCEPTION = 1002;
    public static final short SERVER_CONNECT_TIMEOUT = 1003;
    public static final short SERVER_RECONNECTING = 1004;
    public static final short SERVER_CLOSED = 1005;
    //2000-2999 Client side errors
    public static final short INTERNET_NOT_ALLOWED = 2000;
    public static final short FACEBOOK_NOT_ALLOWED = 2001;
    public static final short BLUETOOTH_NOT_ALLOWED = 2002;
    public static final short INTERNET_NOT_AVAILABLE = 2003;
    /**
     * The negative action ids here and in ACTION_BLUETOOTH lie outside both the small server codes
     * and the 1000-3999 local codes, and neither has a case in the switch, so they map to the
     * generic server error string.
     */
    public static final short ACTION_SOCKET = -100; //not a real server code
    /**
     * BLE errors
     */
    public static final short ACTION_BLUETOOTH = -200;
    //3000-3999 BLE-related errors
    public static final short BLUETOOTH_CONNECTING = 3001;
    public static final short BLUETOOTH_CONNECTED = 3002;
    public static final short BLUETOOTH_DISCONNECTED = 3003;
    public static final short BLUETOOTH_NOT_PAIRED = 3004;
    /**
     * No switch case handles this code, so it falls through to the generic server error string.
     */
    public static final short BLUETOOTH_UNKNOWN_DEVICE = 3005;
    public static final short BLUETOOTH_CONNECT_EXCEPTION = 3006;
    public static final short BLUETOOTH_CONNECT_TIMEOUT = 3007;
    public static final short BLUETOOTH_CLOSED = 3008;
    public static final short BLUETOOTH_LOGIN_FAILED = 3009;
    /**
     * Server codes from here on are small positive numbers, disjoint from the local 1000-3999
     * codes, so one switch can tell them apart; values 10 and 13 to 16 have no constant and fall
     * to the default.
     */
    public static final short QUOTA_LIMIT_EXCEPTION = 1;// - "Quota limit exception"
    public static final short ILLEGAL_COMMAND = 2;// - "Illegal command"
    public static final short USER_NOT_REGISTERED = 3;// - "User not registered"
    public static final short USER_ALREADY_REGISTERED = 4;// - "User already registered"
    public static final short USER_NOT_AUTHENTICATED = 5;// - "User not authenticated"
    public static final short NOT_ALLOWED = 6;// - "Not allowed"
    public static final short DEVICE_NOT_IN_NETWORK = 7;// - "Device not in network"
    public static final short NO_ACTIVE_DASHBOARD = 8;// - "No active dashboard"
    public static final short INVALID_TOKEN = 9;// - "Invalid token"
    public static final short ILLEGAL_COMMAND_BODY = 11;// -"Illegal command body"
    public static final short GET_GRAPH_DATA_EXCEPTION = 12;// -"Not graph data"
    public static final short NO_DATA_EXCEPTION = 17;// -"No data"
    public static final short DEVICE_WENT_OFFLINE = 18;// -"Device went offline"
    public static final short SERVER_EXCEPTION = 19;// - "Server exception"
    public static final short NOT_SUPPORTED_VERSION = 20;// - "Not supported version"
    public static final short ENERGY_LIMIT = 21;// - "Energy limit has been reached"
    public static final short FACEBOOK_USER_LOGIN_WITH_PASS = 22;
    /**
     * Final together with messageId because equals and hashCode depend on both.
     */
    private final short code;
    private final int messageId;
    private String body;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private byte actionId;
    private int projectId = NO_PROJECT;

    public ServerResponse(int messageId, short code) {
        this.messageId = messageId;
        this.code = code;
    }

    public ServerResponse(int messageId, short code, byte actionId) {
        this.messageId = messageId;
        this.code = code;
        this.actionId = actionId;
    }

    /**
     * Treats the code as a system error, which changes the result only for ILLEGAL_COMMAND: it
     * returns error_server_outdated rather than error_app_outdated.
     */
    public static int getErrorMessageResourceId(int code) {
        return getErrorMessageResourceId(code, true);
    }

    /**
     * Short constants widen to int for the case labels, so a raw short code can be passed
     * unchanged; any code without a case, including OK, returns error_server_error rather than
     * failing.
     */
    public static int getErrorMessageResourceId(int code, boolean isSystemError) {
        switch (code) {
            case SERVER_CONNECT_BROKEN: {
                return AppResources.StringIds.error_server_connect_error;
            }
            case SERVER_CONNECT_EXCEPTION: {
                return AppResources.StringIds.error_server_read_error;
            }
            case SERVER_CONNECT_TIMEOUT: {
                return AppResources.StringIds.error_server_timeout;
            }
            case BLUETOOTH_CONNECT_EXCEPTION: {
                return AppResources.StringIds.error_bluetooth_read_error;
            }
            case BLUETOOTH_CONNECT_TIMEOUT: {
                return AppResources.StringIds.error_bluetooth_timeout;
            }
            case SERVER_RECONNECTING: {
                return AppResources.StringIds.inform_reconnect;
            }
            case SERVER_CLOSED: {
                return AppResources.StringIds.error_server_close;
            }
            case BLUETOOTH_NOT_ALLOWED: {
                return AppResources.StringIds.error_permission_bluetooth;
            }
            case INTERNET_NOT_ALLOWED: {
                return AppResources.StringIds.error_permission_internet;
            }
            case FACEBOOK_NOT_ALLOWED: {
                return AppResources.StringIds.error_facebook_login_failed;
            }
            case INTERNET_NOT_AVAILABLE: {
                return AppResources.StringIds.error_network_is_off;
            }
            //ble
            case BLUETOOTH_CONNECTING: {
                return AppResources.StringIds.prompt_ble_connecting;
            }
            case BLUETOOTH_CONNECTED: {
                return AppResources.StringIds.prompt_ble_connected;
            }
            case BLUETOOTH_DISCONNECTED: {
                return AppResources.StringIds.prompt_ble_disconnected;
            }
            case BLUETOOTH_NOT_PAIRED: {
                return AppResources.StringIds.prompt_ble_not_paired;
            }
            case BLUETOOTH_LOGIN_FAILED: {
                return AppResources.StringIds.prompt_ble_login_failed;
            }
            // Shares its string with BLUETOOTH_DISCONNECTED, so the user sees the same prompt for
            // a closed and a disconnected link.
            case BLUETOOTH_CLOSED: {
                return AppResources.StringIds.prompt_ble_disconnected;
            }
            //server error codes
            case QUOTA_LIMIT_EXCEPTION: {
                return AppResources.StringIds.error_too_many_requests;
            }
            case ILLEGAL_COMMAND: {
                // isSystemError picks which side is outdated: true, the single-argument default,
                // points at the server, false points at the app.
                return isSystemError ? AppResources.StringIds.error_server_outdated : AppResources.StringIds.error_app_outdated;
            }
            case USER_NOT_REGISTERED: {
                return AppResources.StringIds.error_user_not_registered;
            }
            case USER_ALREADY_REGISTERED: {
                return AppResources.StringIds.error_user_already_registered;
            }
            case USER_NOT_AUTHENTICATED: {
                return AppResources.StringIds.error_user_not_logined;
            }
            case NOT_ALLOWED: {
                return AppResources.StringIds.error_user_not_allowed;
            }
            case DEVICE_NOT_IN_NETWORK: {
                return AppResources.StringIds.error_board_is_off;
            }
            case NO_ACTIVE_DASHBOARD: {
                return AppResources.StringIds.error_no_active_project;
            }
            case INVALID_TOKEN: {
                return AppResources.StringIds.error_invalid_token;
            }
            case ILLEGAL_COMMAND_BODY: {
                return AppResources.StringIds.error_illegal_body_command;
            }
            case GET_GRAPH_DATA_EXCEPTION: {
                return AppResources.StringIds.error_get_graph_data_exception;
            }
            case NO_DATA_EXCEPTION: {
                return AppResources.StringIds.error_no_data;
            }
            case DEVICE_WENT_OFFLINE: {
                return AppResources.StringIds.error_device_went_offline;
            }
            case SERVER_EXCEPTION: {
                return AppResources.StringIds.server_error;
            }
            case NOT_SUPPORTED_VERSION: {
                return AppResources.StringIds.error_not_supported_api_version;
            }
            case ENERGY_LIMIT: {
                return AppResources.StringIds.inform_energy_not_enough;
            }
            case FACEBOOK_USER_LOGIN_WITH_PASS: {
                return AppResources.StringIds.error_facebook_login_with_psw;
            }
        }
        // Fallback for every unmatched code, positive or negative.
        return AppResources.StringIds.error_server_error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a plain ServerResponse.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ServerResponse response = (ServerResponse) o;

        // body, projectId and actionId are ignored, so two responses to the same message with the
        // same code are equal even if their bodies differ.
        return ((messageId == response.messageId) && (code == response.code));
    }

    public byte getActionId() {
        return actionId;
    }

    public String getBody() {
        return body;
    }

    /**
     * The buffer receives actionId, then messageId through BufferUtils.putInt, then code via
     * putShort in ByteBuffer's default big-endian order; a reader must decode them in that order.
     */
    public byte[] getBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.put(actionId);
        BufferUtils.putInt(buffer, messageId);
        buffer.putShort(code);
        return buffer.array();
    }

    public short getCode() {
        return code;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getProjectId() {
        return projectId;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects get equal hashes; messageId 2 and
        // code 200 give 31*2+200 = 262, and large message ids simply wrap in int arithmetic.
        return 31 * messageId + code;
    }

    public boolean isSuccess() {
        // Any other value, including local state codes such as BLUETOOTH_CONNECTED, counts as not
        // successful.
        return code == OK;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    @Override
    public String toString() {
        // actionId is not printed, so two responses differing only in action id print identically.
        return "ServerResponse{" +
                "code=" + code +
                ", messageId=" + messageId +
                ", projectId=" + projectId +
                ", body='" + body + '\'' +
                '}';
    }
}

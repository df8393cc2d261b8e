/*
 * Defines the numeric action ids of the client-server protocol as byte constants, and maps ids to
 * behavior. getSentAction turns the old graph response id back into its request id.
 * getServerResponse picks the ServerResponse subclass for a request, pulling extra fields from
 * typed action subclasses when the instance has them. isBinaryResponse and isTransportIndependent
 * classify ids by fixed switch sets, so adding a new id means checking each switch.
 */
package com.zenbefen.android.model.protocol;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.project.GetSharedProjectAction;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.AddEnergyResponse;
import com.zenbefen.android.model.protocol.response.GetEnergyResponse;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.protocol.response.GetSharedProjectResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;
import com.zenbefen.android.model.protocol.response.SendTokenViaEmailResponse;
import com.zenbefen.android.model.protocol.response.ShareTokenResponse;
import com.zenbefen.android.model.protocol.response.TokenResponse;

public final class Action {

    /**
     * Ids are matched by value in the switches below, so two names must not share a number unless
     * they are meant as aliases.
     */
    public static final byte RESPONSE = 0;
    public static final byte REGISTER = 1;
    public static final byte LOGIN = 2;
    public static final byte REDEEM = 3;
    public static final byte DEVICE_CONNECTED = 4;
    public static final byte GET_TOKEN = 5;
    public static final byte PING = 6;
    public static final byte ACTIVATE_PROJECT = 7;
    public static final byte DEACTIVATE_PROJECT = 8;
    public static final byte REFRESH_TOKEN = 9;
    public static final byte GET_GRAPH_DATA_OLD = 10;
    /**
     * 11 is the response-side id paired with request id 10; getSentAction converts between them.
     */
    public static final byte GET_GRAPH_DATA_OLD_RESPONSE = 11;
    public static final byte TWEET = 12;
    public static final byte EMAIL = 13;
    public static final byte PUSH_NOTIFICATION = 14;

    public static final byte HARDWARE_INFO = 17;
    public static final byte SET_WIDGET_PROPERTY = 19;
    public static final byte HARDWARE = 20;

    public static final byte CREATE_PROJECT = 21;
    public static final byte SAVE_PROJECT = 22;
    public static final byte DELETE_PROJECT = 23;
    public static final byte LOAD_GZIPPED_PROFILE = 24;
    public static final byte SYNC = 25;
    public static final byte SHARING = 26;

    public static final byte ADD_PUSH = 27;

    public static final byte EXPORT_GRAPH_DATA = 28;
    public static final byte GET_SHARED_PROJECT = 29;
    public static final byte GET_SHARE_TOKEN = 30;
    public static final byte REFRESH_SHARE_TOKEN = 31;
    public static final byte SHARE_LOGIN = 32;

    public static final byte CREATE_WIDGET = 33;
    public static final byte UPDATE_WIDGET = 34;
    public static final byte DELETE_WIDGET = 35;

    public static final byte GET_ENERGY = 36;
    public static final byte ADD_ENERGY = 37;

    public static final byte SAVE_PROJECT_SETTINGS = 38;
    public static final byte ASSIGN_TOKEN = 39;

    public static final byte GET_SERVER = 40;

    public static final byte CREATE_DEVICE = 42;
    public static final byte UPDATE_DEVICE = 43;
    public static final byte DELETE_DEVICE = 44;
    public static final byte GET_DEVICES = 45;

    public static final byte CREATE_TAG = 46;
    public static final byte UPDATE_TAG = 47;
    public static final byte DELETE_TAG = 48;
    public static final byte GET_TAGS = 49;
    public static final byte UPDATE_FACES = 51;

    public static final byte CREATE_APP = 55;
    public static final byte UPDATE_APP = 56;
    public static final byte DELETE_APP = 57;
    public static final byte GET_PROJECT_BY_TOKEN = 58;
    public static final byte EMAIL_QR = 59;
    public static final byte GET_GRAPH_DATA = 60;
    public static final byte CLEAR_GRAPH_DATA = 61;
    public static final byte GET_PROJECT_CLONE_CODE = 62;
    public static final byte GET_PROJECT_BY_CLONE_CODE = 63;

    public static final byte FORWARD_HARDWARE = 65;
    public static final byte LOGOUT = 66;
    public static final byte CREATE_TILE_TEMPLATE = 67;
    public static final byte UPDATE_TILE_TEMPLATE = 68;
    public static final byte DELETE_TILE_TEMPLATE = 69;
    public static final byte GET_WIDGET = 70;

    /**
     * Alias with the same value 25 as SYNC, so either name selects the same switch case.
     */
    public static final byte SYNC_PROJECT = SYNC;

    /**
     * Only 11 is remapped, to 10; every other id, including unknown ones, is returned as is, so 25
     * gives 25.
     */
    public static byte getSentAction(byte actionId) {
        switch (actionId) {
            case GET_GRAPH_DATA_OLD_RESPONSE:
                return GET_GRAPH_DATA_OLD;
            default:
                return actionId;
        }
    }

    /**
     * Creates Response object for ServerAction.
     *
     * @param action       - request itself.
     * @param messageId    - response message id.
     * @param responseCode - response.
     * @return Response object based on ServerAction.
     */
    public static ServerResponse getServerResponse(ServerAction action, int messageId, short responseCode) {
        // The choice depends on the action id first, then for some ids on the runtime class of
        // action, which supplies extra fields such as a token or project id.
        switch (action.getActionId()) {
            case REGISTER:
                return new RegisterResponse(messageId, responseCode);
            // LOGIN and SHARE_LOGIN share one response type, as do GET_TOKEN and REFRESH_TOKEN.
            case LOGIN:
            case SHARE_LOGIN:
                return new LoginResponse(messageId, responseCode);
            case GET_TOKEN:
            case REFRESH_TOKEN:
                return new TokenResponse(messageId, responseCode);
            // This matches id 11, not 10, so an action whose id is GET_GRAPH_DATA_OLD reaches the
            // default branch.
            case GET_GRAPH_DATA_OLD_RESPONSE:
                return new GetGraphDataResponse(messageId, responseCode);
            case GET_SHARED_PROJECT:
                // The token is copied from the request so the response carries it; any other class
                // with this id gets a null token.
                if (action instanceof GetSharedProjectAction) {
                    return new GetSharedProjectResponse(messageId, responseCode, ((GetSharedProjectAction) action).getToken());
                } else {
                    return new GetSharedProjectResponse(messageId, responseCode, null);
                }
            case LOAD_GZIPPED_PROFILE:
                return new LoadProfileResponse(messageId, responseCode);
            case EMAIL:
                return new SendTokenViaEmailResponse(messageId, responseCode);
            case GET_SHARE_TOKEN:
            case REFRESH_SHARE_TOKEN:
                // The project id comes from the request; without a ProjectServerAction the
                // response gets -1 as its project id.
                if (action instanceof ProjectServerAction) {
                    return new ShareTokenResponse(
                            ((ProjectServerAction) action).getProjectId(),
                            messageId,
                            responseCode);
                } else {
                    return new ShareTokenResponse(-1, messageId, responseCode);
                }
            case GET_ENERGY:
                return new GetEnergyResponse(messageId, responseCode);
            case ADD_ENERGY:
                // Energy amount, product id and purchase token are copied from the request so the
                // response knows which purchase it answers.
                if (action instanceof AddEnergyAction) {
                    AddEnergyAction addEnergyAction = (AddEnergyAction) action;
                    return new AddEnergyResponse(messageId,
                            responseCode,
                            addEnergyAction.getEnergyAmount(),
                            addEnergyAction.getProductId(),
                            addEnergyAction.getPurchaseToken());
                } else {
                    // This branch ignores the given responseCode and always passes the fixed short
                    // 6.
                    return new AddEnergyResponse(messageId, (short) 6);
                }
            case GET_GRAPH_DATA:
                if (action instanceof GetSuperGraphDataAction) {
                    // The typed branch ignores responseCode and passes true with the request
                    // object itself.
                    return new GetSuperGraphDataResponse(messageId, true, (GetSuperGraphDataAction) action);
                } else {
                    return new GetSuperGraphDataResponse(messageId, responseCode);
                }
            default:
                // The fallback keeps the action id in the response, so callers can still tell
                // which request it answers.
                return new ServerResponse(messageId, responseCode, action.getActionId());
        }
    }

    /**
     * Checks whether action requires binary response.
     *
     * @param action - action id.
     * @return true if binary response expected for this action.
     */
    public static boolean isBinaryResponse(byte action) {
        // Exactly five ids return true: the two graph data ids, the two project lookups by token
        // or clone code, and the gzipped profile load. Every other id, including
        // GET_GRAPH_DATA_OLD (10), returns false.
        switch (action) {
            case GET_GRAPH_DATA:
            case GET_GRAPH_DATA_OLD_RESPONSE:
            case GET_PROJECT_BY_TOKEN:
            case GET_PROJECT_BY_CLONE_CODE:
            case LOAD_GZIPPED_PROFILE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks whether action is transport independent.
     *
     * @param action - request itself.
     * @return true if action is transport independent.
     */
    public static boolean isTransportIndependent(ServerAction action) {
        // Only ping, activate, deactivate and hardware info return true; every other id returns
        // false.
        switch (action.getActionId()) {
            case PING:
            case ACTIVATE_PROJECT:
            case DEACTIVATE_PROJECT:
            case HARDWARE_INFO:
                return true;
            default:
                return false;
        }
    }

}

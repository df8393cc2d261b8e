/*
 * Maps a one-byte protocol command to the handler for it, creating each handler lazily and caching
 * it so later messages with the same command reuse one instance. Callers get a handler through
 * getHandler. They then call handle for an incoming message, handleResponse for a reply to an
 * action, or onActionSent after sending an action. The nested base class supplies the default
 * reply mapping and an empty send hook that subclasses override.
 */
package com.zenbefen.android.communication.handlers;

import android.util.SparseArray;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class ActionHandlerFactory {

    /**
     * Cache keyed by the command byte widened to int; entries are added on first lookup and never
     * removed.
     */
    private SparseArray<ActionHandlerFactory.ServerActionHandler> handlers;

    public ActionHandlerFactory() {
        this.handlers = new SparseArray<>();
    }

    /**
     * Several codes share one handler class; for example, 2 and 32 both give a LoginHandler.
     * Because the cache is keyed per code, each code still gets its own instance. Any code not
     * listed, including negative byte values, falls to ProjectResponseHandler.
     */
    private ActionHandlerFactory.ServerActionHandler createHandler(byte command) {
        ActionHandlerFactory.ServerActionHandler handler;
        switch (command) {
            case 1:
                handler = new RegisterHandler();
                break;
            case 2:
            case 32:
                handler = new LoginHandler();
                break;
            case 4:
                handler = new DeviceConnectedHandler();
                break;
            case 5:
            case 9:
                handler = new SetDeviceTokenHandler();
                break;
            case 7:
                handler = new ActivateHandler();
                break;
            case 8:
                handler = new DeactivateHandler();
                break;
            case 10:
            case 11:
                handler = new GetGraphDataGroupHandler();
                break;
            case 13:
                handler = new SendTokenViaEmailHandler();
                break;
            case 19:
                handler = new SetWidgetPropertyHandler();
                break;
            case 20:
            case 25:
                handler = new HardwareMessageHandler();
                break;
            case 21:
                handler = new GetEnergyHandler();
                break;
            case 22:
            case 35:
                handler = new EnergyResponseHandler();
                break;
            case 23:
                handler = new DeleteProjectHandler();
                break;
            case 24:
                handler = new ProfileLoadHandler();
                break;
            case 29:
                handler = new GetSharedProjectHandler();
                break;
            case 30:
            case 31:
                handler = new ShareTokenHandler();
                break;
            case 33:
                handler = new CreateWidgetHandler();
                break;
            case 36:
                handler = new EnergyBalanceHandler();
                break;
            case 37:
                handler = new AddEnergyHandler();
                break;
            case 39:
                handler = new AssignTokenHandler();
                break;
            case 40:
                handler = new StringBodyHandler();
                break;
            case 42:
                handler = new CreateDeviceHandler();
                break;
            case 43:
                handler = new UpdateDeviceHandler();
                break;
            case 44:
                handler = new DeleteDeviceHandler();
                break;
            case 45:
                handler = new GetDevicesHandler();
                break;
            case 46:
                handler = new CreateTagHandler();
                break;
            case 49:
                handler = new GetTagsHandler();
                break;
            case 51:
                handler = new UpdateFacesHandler();
                break;
            case 55:
                handler = new CreateAppHandler();
                break;
            case 56:
                handler = new UpdateAppHandler();
                break;
            case 58:
                handler = new GetProjectByTokenHandler();
                break;
            case 59:
                handler = new ExportEmailHandler();
                break;
            case 60:
                handler = new GetSuperGraphDataHandler();
                break;
            case 61:
                handler = new ClearGraphDataHandler();
                break;
            case 62:
                handler = new ProjectCloneCodeHandler();
                break;
            case 63:
                handler = new GetProjectByCloneCodeHandler();
                break;
            case 70:
                handler = new GetWidgetHandler();
                break;
            default:
                handler = new ProjectResponseHandler();
                break;
        }
        return handler;
    }

    /**
     * Returns the cached handler for the command, or creates and stores one on the first call. The
     * same object then handles every later message with that code, so any fields it holds are
     * shared across those messages.
     */
    public ActionHandlerFactory.ServerActionHandler getHandler(byte command) {
        ActionHandlerFactory.ServerActionHandler handler = handlers.get(command);
        if (handler == null) {
            handler = createHandler(command);
            handlers.put(command, handler);
        }
        return handler;
    }

    public abstract static class ServerActionHandler {

        /**
         * Builds the response for a message received from the server; every concrete handler must
         * implement it.
         */
        public abstract ServerResponse handle(MessageBase message, ServerAction action, CommunicationService service);

        /**
         * Default mapping for a reply to an action the client sent. Action.getServerResponse
         * builds the typed response from the action, the reply's message id and its response code.
         * For project-scoped actions the project id is also copied on, so the reply can be tied to
         * that project.
         */
        public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
            ServerResponse serverResponse = Action.getServerResponse(action,
                    response.getMessageId(),
                    response.getResponseCode());
            if (action instanceof ProjectServerAction) {
                serverResponse.setProjectId(((ProjectServerAction) action).getProjectId());
            }
            return serverResponse;
        }

        /**
         * Hook run after an action has been sent. It is empty by default and is overridden where
         * local state must change at send time, such as marking a project active.
         */
        public void onActionSent(ServerAction action, CommunicationService service) {
        }

    }
}

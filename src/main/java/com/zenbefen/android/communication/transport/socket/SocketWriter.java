/*
 * Writes queued actions to the TLS socket on a pool thread started after the handshake. When the
 * target host is an IP address or host name, it first sends a GetServerAction with id 0 and waits
 * until the reader confirms the reply or the transport stops. It then writes actions in a login
 * stage until loginPassed turns true, and in a main stage while it stays true. Each action gets a
 * fresh id and is recorded in actionRegistry so its reply can be matched.
 */
package com.zenbefen.android.communication.transport.socket;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.user.FacebookLoginAction;
import com.zenbefen.android.model.protocol.action.user.GetServerAction;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.user.ShareLoginAction;
import com.zenbefen.android.utils.ServerUtils;
import com.zenbefen.android.utils.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SocketWriter implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger("SocketWriter");

    /**
     * New for each writer, so ids restart on every connection; they start at 1 and never collide
     * with id 0, which the reader treats as the lookup reply.
     */
    private final AtomicInteger actionIdCounter;

    private final SocketTransport transport;
    private final SSLSocket socket;

    SocketWriter(SocketTransport transport, SSLSocket socket) {
        this.transport = transport;
        this.socket = socket;
        this.actionIdCounter = new AtomicInteger(1);
    }

    /**
     * Blocks until an action is queued; an interrupt while waiting returns without writing, and
     * the caller's loop checks its flags again.
     */
    private void writeNextAction(final OutputStream os) throws IOException {
        ServerAction action;
        try {
            action = transport.actionQueue.take();
        } catch (InterruptedException e) {
            AppLog.logError("SocketWriter", "checkAndSendAction", e);
            return;
        }

        // Writing a login marks it as the pending login and resets loginPassed, so the reader's
        // reply to that id decides which stage follows.
        if (action instanceof LoginAction
                || action instanceof FacebookLoginAction
                || action instanceof ShareLoginAction) {
            action.setId(actionIdCounter.getAndIncrement());
            transport.loginActionId = action.getId();
            transport.loginPassed = false;
        } else {
            action.setId(actionIdCounter.getAndIncrement());
        }

        transport.actionRegistry.add(action);

        logger.debug("write as id={} action={}", action.getId(), action);

        os.write(action.getBytes());
    }

    @Override
    public void run() {
        OutputStream os = null;

        try {
            // writing loop itself
            os = socket.getOutputStream();

            String host = transport.getServer();
            if (ServerUtils.isIpAddress(host) || ServerUtils.isHostName(host)) {
                transport.hostVerified = false;
                GetServerAction act = new GetServerAction(transport.getLogin(), transport.getAuthToken());
                act.setId(0);
                transport.actionRegistry.add(act);
                os.write(act.getBytes());

                logger.debug("get server action sent");

                // Polls every 50 ms until the reader sets hostVerified on a matching reply or the
                // connection stops running.
                while (!transport.hostVerified && transport.running) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }

            //LOGIN/TOKEN stage
            while (!transport.loginPassed && transport.running) {
                writeNextAction(os);
            }

            //WRITE STATE STAGE
            logger.debug("login passed {}", transport.loginPassed);

            // Because take blocks, a change to loginPassed or running is noticed only after the
            // next action has been written.
            while (transport.loginPassed && transport.running) {
                writeNextAction(os);
            }
        } catch (IOException e) {
            logger.error("Error getting output stream for ssl socket.", e);
            AppLog.logError("SocketWriter", "Error getting output stream for ssl socket.", e);
            transport.closeConnection(false);
        } catch (Exception e) {
            AppLog.logError("SocketWriter", "Error writing socket.", e);
            logger.error("Error writing socket.", e);
        } finally {
            logger.debug("CloseSilently");
            StreamUtils.closeQuietly(os);
        }
    }
}

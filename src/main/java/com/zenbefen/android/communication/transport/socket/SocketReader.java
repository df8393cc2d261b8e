/*
 * Owns the TLS connection for one SocketTransport. run builds an SSL context, connects and
 * handshakes, and the handshake listener hands the socket to a new SocketWriter through
 * startWriter. The reader then collects fixed 5-byte headers and passes each complete one to
 * readMessage, which pulls any body and forwards responses and messages to the transport's
 * ResponseListener. readMessage also updates flags shared with the writer: it settles loginPassed
 * on the login reply and sets hostVerified when the server lookup reply matches getServer. Once
 * the connection attempt starts, every exit closes the socket, calls closeConnection(false) and
 * nulls the transport reference.
 */
package com.zenbefen.android.communication.transport.socket;

import android.os.Build;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithProjectId;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.utils.BufferUtils;
import com.zenbefen.android.utils.DecompressUtils;
import com.zenbefen.android.utils.SslUtils;
import com.zenbefen.android.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SocketReader implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger("SocketReader");

    private final String host;
    private final int port;
    /**
     * Assigned only inside run; the runnable from createSocketCloser reads whatever value it holds
     * when that runnable runs.
     */
    private SSLSocket socket;

    /**
     * Not final because each exit path of run sets it to null; the outer finally treats null as a
     * sign that a catch block already did the cleanup.
     */
    private SocketTransport transport;
    /**
     * Cached at construction and attached to every callback this reader makes to the listener.
     */
    private final int transportId;

    SocketReader(SocketTransport transport, String host, int port) {
        this.transport = transport;
        this.transportId = transport.getTransportId();
        this.host = host;
        this.port = port;
    }

    /**
     * Expects the buffer at the start of a full header and must run on the reader thread, since it
     * consumes the stream bytes that follow the header. For command 0 the third field is a status
     * code and no body follows, except one extra int for DEVICE_WENT_OFFLINE. For any other
     * command that field is the body length, which is passed to readBody.
     */
    private void readMessage(ResponseListener responseListener, ByteBuffer headerBuffer, DataInputStream dis) throws IOException {
        // header: command, message id, then response code (command 0) or body length
        byte command = headerBuffer.get();
        int messageId = BufferUtils.readInt(headerBuffer);
        int code = BufferUtils.readInt(headerBuffer);

        if (command == 0) {
            // A status reply whose id matches the pending login decides loginPassed, which moves
            // the writer from its login loop to its main loop; a failed login stops the whole
            // transport.
            if (messageId == transport.loginActionId) {
                transport.loginActionId = -1;
                transport.loginPassed = (code == ServerResponse.OK);
                if (!transport.loginPassed) {
                    //close the connection as login/token is not passed.
                    transport.stop();
                }
            }

            // This status carries one extra int after the header, read straight from the stream,
            // which becomes the hwEventId of a ResponseWithProjectId.
            if (code == ServerResponse.DEVICE_WENT_OFFLINE) {
                int hwEventId = dis.readInt();
                responseListener.onResponse(transportId, new ResponseWithProjectId(messageId, (short) code, hwEventId));
            } else {
                responseListener.onResponse(transportId, new Response(messageId, (short) code));
            }
        } else {
            // Here code is the body length; for example, a header whose code field is 12 makes
            // readBody return exactly 12 bytes.
            byte[] messageBody = readBody(dis, code);
            // message id 0 is the reply to the server lookup sent by the writer
            if (messageId == 0) {
                // Decoded with the platform default charset; a match with the host the writer
                // looked up ends the writer's wait loop, and a mismatch leaves it waiting.
                String token = new String(messageBody);
                if (transport.getServer().equals(token)) {
                    transport.hostVerified = true;
                }
            }

            // Binary commands are inflated before delivery; all others are delivered as a String
            // body.
            if (Action.isBinaryResponse(command)) {
                responseListener.onMessage(transportId, new BinaryMessageBase(command, messageId, DecompressUtils.inflate(messageBody)));
            } else {
                responseListener.onMessage(transportId, new MessageBase(command, messageId, new String(messageBody)));
            }
        }
    }

    /**
     * Reads exactly length bytes, looping because read may return fewer than asked. A negative
     * length throws IOException, zero returns an empty array, and a stream that ends early throws
     * EOFException, which run handles as an IOException. The initial capacity is capped at 8192,
     * so a large declared length does not allocate up front; for example, length 20000 is read in
     * chunks of at most 8192, 8192 and 3616.
     */
    private static byte[] readBody(DataInputStream dis, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int read = dis.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read == -1) {
                throw new EOFException();
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    /**
     * Used by stopThreadPool, which runs it on a pool thread; closing the socket unblocks a read
     * pending in run.
     */
    Runnable createSocketCloser() {
        return new Runnable() {
            @Override
            public void run() {
                StreamUtils.closeQuietly(socket);
            }
        };
    }

    @Override
    public void run() {
        // Fetched once; the same listener receives every callback for this connection, including
        // those made in the catch and finally blocks.
        ResponseListener responseListener = transport.getResponseListener();

        logger.debug("connect to {}", host);
        SSLContext sslContext;
        try {
            // If the context cannot be built, the listener gets SERVER_CONNECT_BROKEN, and run
            // returns without opening a socket or calling closeConnection.
            sslContext = SslUtils.createContext(transport.getResources(), host).context;
        } catch (Exception e) {
            logger.error("Could not init SSLEngine. {}", e.getMessage(), e);
            AppLog.logError("SocketReader", "initContext", e);
            responseListener.onServerResponse(transportId, new ServerResponse(-100, ServerResponse.SERVER_CONNECT_BROKEN));
            return;
        }

        DataInputStream dis = null;
        boolean streamEnded = false;

        try {

            socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port);

            // Below Lollipop, every protocol the context supports is explicitly enabled on the
            // socket.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SSLParameters sslParams = sslContext.getSupportedSSLParameters();
                String[] protocols = sslParams.getProtocols();
                logger.debug("protocols: {}", org.apache.commons.lang3.StringUtils.join(protocols, ','));
                socket.setEnabledProtocols(protocols);
            }

            socket.setUseClientMode(true);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);
            // Registered before startHandshake, so the writer is started once the handshake
            // completes; startWriter drops it if the pool has terminated or the transport has
            // stopped running.
            socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    logger.info("handshakeCompleted: event = {}", event);
                    transport.startWriter(new SocketWriter(transport, event.getSocket()));
                }
            });
            socket.startHandshake();

            dis = new DataInputStream(socket.getInputStream());
            // Header bytes accumulate here across partial reads, and position counts how many are
            // filled.
            byte[] header = new byte[5];

            SocketAddress socketAddress = socket.getRemoteSocketAddress();
            logger.info("startHandshake: socketAddress = {}", socketAddress);
            if (socketAddress != null) {
                // The remote address string is stored as the application token.
                transport.reportServerAddress(((InetSocketAddress) socketAddress).getAddress().toString());
            }

            int position = 0;

            // Ends when the transport stops, the socket closes or the stream ends; a blocked read
            // can also be ended by the closer from createSocketCloser, which surfaces as an
            // exception.
            while (transport.running && !socket.isClosed()) {
                int readBytes = dis.read(header, position, header.length - position);
                if (readBytes == -1) {
                    //this could happened if socket is somehow closed.
                    logger.warn("End of stream reached. Most probably socket closed.");
                    break;
                }

                // Short reads only advance position. For example, reads of 3 and then 2 bytes fill
                // the 5-byte header, position goes back to 0 and the message is parsed.
                if (readBytes + position != header.length) {
                    position += readBytes;
                    continue;
                } else {
                    position = 0;
                }

                ByteBuffer headerBuffer = ByteBuffer.wrap(header);
                readMessage(responseListener, headerBuffer, dis);
            }
            // Reached only when the loop exits without an exception; the outer finally then
            // reports SERVER_CLOSED unless a redirect is in progress.
            streamEnded = true;

        } catch (SSLException sslException) {
            try {
                // Broken pipe and connection timeouts are logged under a separate message; in both
                // cases the listener gets SERVER_CONNECT_EXCEPTION.
                if (sslException.getMessage() == null || (!sslException.getMessage().contains("Broken pipe") && !sslException.getMessage().contains("Connection timed out"))) {
                    logger.error("Error working with reading ssl socket.", socket);
                    AppLog.logError("SocketReader", "Error working with reading ssl socket.", sslException);
                } else {
                    logger.error("SSLSocket connection problem.", sslException.getMessage());
                    AppLog.logError("SocketReader", "SSLSocket connection problem.", sslException);
                }
                responseListener.onServerResponse(transportId, new ServerResponse(-100, ServerResponse.SERVER_CONNECT_EXCEPTION));
            } finally {
                logger.debug("SSLSocket closeSilently.");
                StreamUtils.closeQuietly(dis);
                StreamUtils.closeQuietly(socket);
                transport.closeConnection(false);
                transport = null;
            }
        } catch (IOException ie) {
            // A timeout is reported only after closeConnection has run in the finally, while other
            // IO errors are reported at once; during a redirect neither is reported.
            boolean showTimeoutError = false;
            try {
                logger.error("SSLSocket reading exception.", ie);
                AppLog.logError("SocketReader", "SSLSocket reading exception.", ie);
                if (!transport.isRedirecting()) {
                    if (ie instanceof SocketTimeoutException) {
                        showTimeoutError = true;
                    } else {
                        responseListener.onServerResponse(transportId, new ServerResponse(-100, ServerResponse.SERVER_CONNECT_EXCEPTION));
                    }
                }
            } finally {
                logger.debug("SSLSocket closeSilently.");
                StreamUtils.closeQuietly(dis);
                StreamUtils.closeQuietly(socket);
                transport.closeConnection(false);
                if (!transport.isRedirecting()) {
                    if (showTimeoutError) {
                        responseListener.onServerResponse(transportId, new ServerResponse(-100, ServerResponse.SERVER_CONNECT_TIMEOUT));
                    }
                }
                transport = null;
            }

        } catch (Exception e) {
            try {
                AppLog.logError("SocketReader", "SSLSocket reading exception.", e);
                logger.error("SSLSocket reading exception.", e);
            } finally {
                logger.debug("SSLSocket closeSilently.");
                StreamUtils.closeQuietly(dis);
                StreamUtils.closeQuietly(socket);
                transport.closeConnection(false);
                transport = null;
            }
        } finally {
            // A non-null transport here means no catch block ran, so this is the normal end of the
            // loop.
            if (transport != null) {
                logger.debug("SSLSocket closeSilently.");
                StreamUtils.closeQuietly(dis);
                StreamUtils.closeQuietly(socket);
                transport.closeConnection(false);
                if (streamEnded && !transport.isRedirecting()) {
                    responseListener.onServerResponse(transportId, new ServerResponse(-100, ServerResponse.SERVER_CLOSED));
                }
                transport = null;
            }
        }
    }
}

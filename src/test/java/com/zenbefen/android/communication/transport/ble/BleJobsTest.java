/*
 * Runs a dashboard whose project reaches its board over BLE, with Robolectric's Bluetooth shadows
 * in place of the radio and Board acting as the far end of the link. After login the app opens a
 * GATT connection to the board's address. Board takes over that connection's callback and forwards
 * each event to the app's own callback. Frames the app writes are collected from the tx
 * characteristic and parsed on demand; frames for the app are notified on rx. The test checks the
 * token login, a pin report reaching the widget and the server, and a button press going to the
 * board.
 */
package com.zenbefen.android.communication.transport.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A project with a BLUETOOTH widget talks to its board over the phone's BLE link; what the board reports is mirrored
 * to the server (cmd 65).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BleJobsTest {

    private static final String EMAIL = "me@example.com";
    private static final String MAC = "00:11:22:33:AA:BB";
    private static final String TOKEN = "2c3d4e5f60718293a4b5c6d7e8f90a1b";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private RobolectricHost host;
    private DashboardLayout dashboard;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(app.getResources().getInteger(R.integer.server_port), new File("src/test/resources/profiles/bluetooth-le.json"));
        server.start();
        server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
        host = new RobolectricHost();
        // Set before login, so the BLE feature is present when the dashboard starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void stopServer() throws Exception {
        host.close();
        server.stop();
    }

    private void openDashboard() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        Activity next = host.waitForNext(login);
        dashboard = next.findViewById(R.id.layout_dashboard);
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));
    }

    private View widget(int widgetId) {
        return dashboard.getWidgetView(dashboard.getProject().getWidget(widgetId));
    }

    /**
     * Sends a down and an up event at the view's centre, sharing one down time, so the view's
     * touch handling runs as for a tap; each event is recycled after dispatch.
     */
    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Waits for the phone to open its GATT link to the board. */
    private Board board() throws Exception {
        // Polls the device's shadow until the app has opened a GATT connection, then wraps the
        // first one; powerOn is only called afterwards, once Board has installed itself as the
        // callback.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        assertTrue(host.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty(), 5000));
        return new Board(shadowOf(device).getBluetoothGatts().get(0));
    }

    @Test
    public void boardTalksToTheDashboardOverBleAndIsMirroredToTheServer() throws Exception {
        openDashboard();
        Board board = board();
        board.powerOn();

        // the phone logs in to the board with the device token, and the board accepts it
        assertTrue(host.waitFor(() -> board.last(2) != null, 5000));
        // Command 2 is the app's login frame with the device token as its body; the reply is a
        // response frame, command 0, echoing its id with status 200.
        assertEquals(TOKEN, board.last(2).body);
        board.send(0, board.last(2).id, null, 200);

        // the board, device 4, reports V5: device 4's display shows it and the server gets it
        board.send(20, 1, "vw\0" + "5\0" + "42", 0);
        // The board's report is command 20 with message id 1, its body literals split so no "\0"
        // is followed by a digit.
        assertTrue(host.waitFor(() -> "42".equals(server.getPinValue(EMAIL, 1, 4, 'v', 5)), 5000));
        assertEquals("42", ((TextView) widget(3).findViewById(R.id.value)).getText().toString());

        // a tap on the button writes V1 to the board over BLE, not through the server
        tap(widget(2).findViewById(R.id.button_text));
        // The tap must reach the board as a command 20 frame carrying the button's write; the
        // board then reports 43 with id 2, and the server's V1 for device 4 stays "0".
        assertTrue(host.waitFor(() -> board.last(20) != null, 5000));
        assertEquals("vw\0" + "1\0" + "1", board.last(20).body);
        board.send(20, 2, "vw\0" + "5\0" + "43", 0);
        assertTrue(host.waitFor(() -> "43".equals(server.getPinValue(EMAIL, 1, 4, 'v', 5)), 5000));
        assertEquals("0", server.getPinValue(EMAIL, 1, 4, 'v', 1));
    }

    /** A frame of the app's protocol: command, message id and body (status for a response). */
    static final class Frame {
        final int command;
        final int id;
        final String body;

        Frame(int command, int id, String body) {
            this.command = command;
            this.id = id;
            this.body = body;
        }
    }

    /**
     * The board at the other end of the phone's GATT link: a Nordic UART service whose tx characteristic takes the
     * phone's writes and whose rx characteristic notifies the board's frames. It sits between Robolectric's GATT and
     * the app's callback.
     */
    static final class Board extends BluetoothGattCallback {
        private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        private static final UUID RX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        private static final UUID TX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

        private final BluetoothGatt gatt;
        /**
         * The app's own GATT callback, which receives every event after Board has seen it.
         */
        private final BluetoothGattCallback phone;
        private final BluetoothGattCharacteristic rx;
        /**
         * Bytes of every tx write in arrival order; writer and reader both lock it.
         */
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();

        /**
         * Swaps Board in as the shadow's callback, keeping the app's callback to forward to, and
         * registers a primary UART service with a notifying rx and a writable tx characteristic
         * for service discovery to find.
         */
        Board(BluetoothGatt gatt) {
            this.gatt = gatt;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            phone = shadow.getGattCallback();
            shadow.setGattCallback(this);
            BluetoothGattService uart = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            uart.addCharacteristic(rx);
            uart.addCharacteristic(new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadow.addDiscoverableService(uart);
        }

        void powerOn() {
            // Reports the link as connected to MAC through the installed callback, which passes it
            // on to the app.
            shadowOf(gatt).notifyConnection(MAC);
        }

        /** Notifies one frame to the phone; a response (command 0) carries a status instead of a body. */
        void send(int command, int id, String body, int status) {
            // Layout: 1 byte command, 2 bytes id, 2 bytes length or status, then the body; send(0,
            // 7, null, 200) gives the 5 bytes 00 00 07 00 C8 and no body.
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(5 + bytes.length).put((byte) command).putShort((short) id)
                    .putShort((short) (body == null ? status : bytes.length)).put(bytes);
            rx.setValue(frame.array());
            // Handed straight to the app's callback as an rx notification.
            phone.onCharacteristicChanged(gatt, rx);
        }

        /** The last frame of a command the phone wrote, or null. */
        Frame last(int command) {
            // Scans every parsed frame so the latest match wins.
            Frame last = null;
            for (Frame frame : frames()) {
                if (frame.command == command) {
                    last = frame;
                }
            }
            return last;
        }

        /**
         * Parses a snapshot of the written bytes: ids and lengths are read unsigned, a response
         * frame has no body and its status short is skipped, and a trailing frame whose body
         * hasn't fully arrived ends the parse.
         */
        private List<Frame> frames() {
            ByteBuffer bytes;
            synchronized (written) {
                bytes = ByteBuffer.wrap(written.toByteArray());
            }
            List<Frame> frames = new ArrayList<>();
            // Five bytes is the header alone, the smallest frame.
            while (bytes.remaining() >= 5) {
                int command = bytes.get();
                int id = bytes.getShort() & 0xFFFF;
                int length = command == 0 ? 0 : bytes.getShort() & 0xFFFF;
                if (command == 0) {
                    bytes.getShort();
                }
                if (bytes.remaining() < length) {
                    break;
                }
                byte[] body = new byte[length];
                bytes.get(body);
                frames.add(new Frame(command, id, new String(body, StandardCharsets.UTF_8)));
            }
            return frames;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only tx writes are recorded; every write is then forwarded to the app's callback
            // like any other event.
            if (TX.equals(characteristic.getUuid())) {
                byte[] value = characteristic.getValue();
                synchronized (written) {
                    written.write(value, 0, value.length);
                }
            }
            phone.onCharacteristicWrite(gatt, characteristic, status);
        }

        /**
         * Connection, discovery and descriptor events pass through unchanged.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(gatt, descriptor, status);
        }
    }
}

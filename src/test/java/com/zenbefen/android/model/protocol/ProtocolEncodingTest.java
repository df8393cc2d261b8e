package com.zenbefen.android.model.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.utils.WidgetGsonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** The encodings that the login, hardware-write and send jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolEncodingTest {

    @Test
    public void loginFrameCarriesHeaderAndNulSeparatedBody() {
        LoginAction login = new LoginAction("me@example.com", "secret", "esppromon");
        login.setId(1);

        // Frame layout: 1 byte command, 2 bytes id, 2 bytes body length (ByteBuffer reads
        // big-endian), then the body.
        ByteBuffer frame = ByteBuffer.wrap(login.getBytes());
        // Email, password hash, OS name, a version number and the build name, NUL-separated with
        // no trailing NUL.
        String body = "me@example.com\0" + AuthUtils.hashPassword("secret", "me@example.com") + "\0Android\0" + "2167000\0esppromon";
        assertEquals(2, frame.get());
        assertEquals(1, frame.getShort());
        // The length counts UTF-8 bytes, not chars.
        assertEquals(body.getBytes(StandardCharsets.UTF_8).length, frame.getShort());
        byte[] rest = new byte[frame.remaining()];
        frame.get(rest);
        assertEquals(body, new String(rest, StandardCharsets.UTF_8));
    }

    @Test
    public void passwordHashDependsOnPasswordAndLogin() {
        String hash = AuthUtils.hashPassword("secret", "me@example.com");
        // The hash ignores the case of the login but changes with either the password or the login
        // itself.
        assertEquals(hash, AuthUtils.hashPassword("secret", "ME@example.com"));
        assertEquals(false, hash.equals(AuthUtils.hashPassword("secret2", "me@example.com")));
        assertEquals(false, hash.equals(AuthUtils.hashPassword("secret", "you@example.com")));
    }

    @Test
    public void hardwareWriteBodyNamesTargetPinAndValue() {
        // Body: projectId, optionally "-deviceId", then pin type plus "w", pin and value, all
        // NUL-separated; with no project id the body is empty.
        assertEquals("5\0vw\0" + "3\0" + "255", new ActionBodyBuilder().projectId(5).pinType('v').pinIndex(3).value("255").write().build());
        assertEquals("5-2\0dw\0" + "13\0" + "1", new ActionBodyBuilder().projectId(5).deviceId(2).pinType('d').pinIndex(13).value("1").write().build());
        assertEquals("", new ActionBodyBuilder().pinType('d').pinIndex(13).write().build());
    }

    @Test
    public void writeActionSurvivesTheServiceIntent() {
        Button button = WidgetGsonFactory.getGson().fromJson("{\"type\":\"BUTTON\",\"id\":4,\"deviceId\":2,"
                + "\"pinType\":\"VIRTUAL\",\"pin\":7,\"value\":\"1\",\"min\":0,\"max\":1}", Button.class);
        button.setUiPin(new Pin(7, PinType.VIRTUAL));
        // The 9 becomes the project id, giving the "9-2" target below.
        WriteValueAction action = new WriteValueAction(button, 9);
        action.setId(12);

        Intent intent = new Intent().putExtra("action", action);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Writing and reading back a Parcel is what happens to the extra on its way to the
        // service.
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader the extra cannot be unparcelled into a WriteValueAction.
        received.setExtrasClassLoader(WriteValueAction.class.getClassLoader());
        WriteValueAction copy = received.getParcelableExtra("action");

        assertArrayEquals(action.getBytes(), copy.getBytes());
        // Skips the 5 header bytes to read the body.
        assertEquals("9-2\0vw\0" + "7\0" + "1", new String(copy.getBytes(), 5, copy.getBytes().length - 5, StandardCharsets.UTF_8));
        assertEquals(4, copy.getWidgetId());
    }

    @Test
    public void statusFrameIsFiveBytes() {
        byte[] frame = new ServerResponse(300, (short) 200).getBytes();
        // Command 0, then 300 as 1 * 256 + 44, then the status 200 as 0 and 200 (stored as a
        // signed byte).
        assertArrayEquals(new byte[]{0, 1, 44, 0, (byte) 200}, frame);
    }
}

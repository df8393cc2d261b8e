/*
 * Parses and builds hardware command bodies whose fields are joined by the NUL character. A body
 * has the form target, pin type code, pin index and value, where the target is either a project id
 * or a project id and device id joined by "-". For example, the parts "1-2", "dw", "3" and "100"
 * joined by NUL parse to project 1, device 2, DIGITAL, pin 3 and value "100". The verify methods
 * run the same length and part checks as the constructor without parsing numbers, so a body that
 * passes verify can still fail parseInt in the constructor.
 */
package com.zenbefen.android.model.protocol;

import com.zenbefen.android.model.enums.PinType;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class HardwareMessage {

    /**
     * Bodies shorter than 6 characters are rejected before any splitting.
     */
    private static final int MINIMUM_BODY_SIZE = 6;
    public static final String DEVICE_SEPARATOR = "-";
    public static final String BODY_SEPARATOR = "\0";
    public static final char BODY_SEPARATOR_CHAR = '\0';

    public final int projectId;
    public final int deviceId;
    public final PinType pinType;
    public final int pinIndex;
    public final String pinValue;


    public HardwareMessage(String body) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            throw new ParseException("strange body string: " + body);
        }

        // A limit of 4 keeps any later NUL characters inside the value part instead of splitting
        // them off.
        String[] splitData = body.split(BODY_SEPARATOR, 4);
        // The type part needs at least 2 characters, though only its first is read. The index and
        // value parts must be non-empty.
        if (splitData.length <= 3 || splitData[1].length() < 2 || splitData[2].equals("") || splitData[3].equals("")) {
            throw new ParseException("strange body parts: " + Arrays.toString(splitData));
        }

        if (splitData[0].contains(DEVICE_SEPARATOR)) {
            // Only the first two pieces are read, so "1-2-3" gives project 1 and device 2.
            String[] targetPair = splitData[0].split(DEVICE_SEPARATOR);
            projectId = Integer.parseInt(targetPair[0]);
            deviceId = Integer.parseInt(targetPair[1]);
        } else {
            projectId = Integer.parseInt(splitData[0]);
            // Without a "-" the target is just the project id, and the device id defaults to 0.
            deviceId = 0;
        }


        this.pinType = PinType.getPinTypeBasedOnChar(splitData[1].charAt(0));
        // Non-numeric target or index text throws NumberFormatException from parseInt, not
        // ParseException.
        this.pinIndex = Integer.parseInt(splitData[2]);

        // The literal text "null" is turned into a Java null value.
        if ("null".equals(splitData[3])) {
            this.pinValue = null;
        } else {
            this.pinValue = splitData[3];
        }
    }

    /**
     * StringUtils.join writes null elements as empty strings. With all-String arguments, the
     * String... overload is chosen instead.
     */
    public static String create(Object... values) {
        return StringUtils.join(values, BODY_SEPARATOR);
    }

    public static String create(String... values) {
        return StringUtils.join(values, BODY_SEPARATOR);
    }

    /**
     * For example, project 7 and target 3 give "7-3".
     */
    public static String createTargetPair(int projectId, int targetId) {
        return projectId + DEVICE_SEPARATOR + targetId;
    }

    /**
     * No limit is given, so String.split drops trailing empty parts.
     */
    public static String[] split(String body) {
        return body.split(BODY_SEPARATOR);
    }

    public static boolean verify(String body) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            return false;
        }

        String[] splitData = body.split(BODY_SEPARATOR, 4);
        if (splitData.length <= 3 || splitData[1].length() < 2 || splitData[2].equals("") || splitData[3].equals("")) {
            return false;
        }

        return true;
    }

    /**
     * With a limit of size, split never returns more than size parts, so true means the body has
     * at least size parts and the last one holds the rest. A size of 0 or less removes the limit.
     */
    public static boolean verify(String body, int size) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            return false;
        }


        String[] splitData = body.split(BODY_SEPARATOR, size);
        return splitData.length == size;
    }

    /**
     * Unchecked and private, so outside code can only catch it as a RuntimeException.
     */
    private static class ParseException extends RuntimeException {

        private ParseException(String message) {
            super(message);
        }

    }

}

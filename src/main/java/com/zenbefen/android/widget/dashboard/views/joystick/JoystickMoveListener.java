/*
 * Callback contract through which JoystickView reports integer pan/tilt offsets, the release of
 * the handle and the end of its return animation.
 */
package com.zenbefen.android.widget.dashboard.views.joystick;

public interface JoystickMoveListener {
    void onMoved(JoystickView sender, int pan, int tilt);

    void onReleased(JoystickView sender);

    void onReturnedToCenter(JoystickView sender);
}

/*
 * Renders a Bluetooth serial widget whose image pulses while the named Bluetooth device is
 * unavailable. On each onAfterBind, an available device cancels the pulse, and an unavailable one
 * starts it only if none is running. The single animator belongs to this renderer instance and is
 * cancelled in onRecycle.
 */
package cc.zenbefen.appexport.controls;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.utils.DeviceUtils;
import com.zenbefen.android.widget.dashboard.controls.BluetoothSerialControl;

public class BluetoothSerialRenderer extends BluetoothSerialControl {

    /**
     * Null whenever no pulse is running; the checks below use this to decide whether to start or
     * stop.
     */
    private ObjectAnimator pulseAnimator;

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {

    }

    @Override
    public void onRecycle(View view) {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        super.onAfterBind(view, project, widget);

        BluetoothSerial bluetoothWidget = (BluetoothSerial) widget;

        if (DeviceUtils.isBluetoothDeviceAvailable(view.getContext(), bluetoothWidget.getName())) {
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
                pulseAnimator = null;
            }
        } else if (pulseAnimator == null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.bluetooth_image);
            // Alpha runs 1, 0, 1 over the platform long animation time and repeats indefinitely
            // until cancelled.
            pulseAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f, 1f);
            pulseAnimator.setDuration(view.getResources().getInteger(android.R.integer.config_longAnimTime));
            pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.start();
        }
    }
}

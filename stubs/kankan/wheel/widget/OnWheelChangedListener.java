// Stand-in for the app-modified android-wheel library (no registry serves it): the wheel's change listener,
// written from the app's callers.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    /**
     * Called when the wheel's current item changes, from a scroll or from setCurrentItem.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

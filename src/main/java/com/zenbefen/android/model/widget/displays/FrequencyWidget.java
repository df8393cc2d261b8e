/*
 * Contract for widgets that store a request frequency and the timestamp of their last request,
 * plus shared frequency constants.
 */
package com.zenbefen.android.model.widget.displays;

public interface FrequencyWidget {

    int PUSH = 0;
    int MIN_HOMESCREEN_WIDGET_FREQUENCY = 10 * 1000;
    int MIN_BLUETOOTH_FREQUENCY = 1 * 1000;
    int DEFAULT_FREQUENCY = 1 * 1000;
    int DEFAULT_HOMESCREEN_WIDGET_FREQUENCY = 15 * 60 * 1000;

    int getFrequency();

    long getLastRequestTS();

    void setFrequency(int frequency);

    void setLastRequestTS(long ts);

}

package com.zenbefen.android.model.widget;

/**
 * Write interval settings, with limits running from 100 to 1000.
 */
public interface WriteFrequencyWidget {

	/**
	 * 0 lies below MIN_FREQUENCY and is kept as a separate value.
	 */
	int PUSH = 0;

	/**
	 * Write interval limits.
	 */
	int MIN_FREQUENCY = 100;
	int MAX_FREQUENCY = 1000;

	/**
	 * Default widget write frequency.
	 */
	int DEFAULT_FREQUENCY = 100;

	int getFrequency();

	void setFrequency(int frequency);
}

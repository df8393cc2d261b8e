/*
 * Declares a final style class that has no fields or methods.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public final class SuperGraphSettingsStyle {
}

/*
 * Holds Wi-Fi scan results as WifiNetworkItem rows sorted by signal strength, strongest first, and
 * shows each row by SSID, or by BSSID when the SSID is empty. addNetworks appends and resorts, and
 * updateNetworks merges newer results while keeping the selected network selected across the
 * resort. Every list change fires a data-changed event, while setSelectedIndex only invalidates,
 * so rows are recolored with the selected and normal colors from applyTheme.
 */
package com.zenbefen.android.widget.picker;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The wheels adapter for wifi networks.
 *
 */
public final class WifiNetworkAdapter extends AbstractWheelTextAdapter {

    private final ArrayList<WifiNetworkItem> networks = new ArrayList<>();
    /**
     * Sorts by descending level and returns 0 for equal levels; Collections.sort is stable, so
     * ties keep their insertion order.
     */
    private final Comparator<WifiNetworkItem> signalComparator = new Comparator<WifiNetworkItem>() {
        @Override
        public int compare(WifiNetworkItem lhs, WifiNetworkItem rhs) {
            if (lhs.level < rhs.level) {
                return 1;
            } else if (lhs.level > rhs.level) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    private TextStyle textStyle;
    private int selectedColor;
    private int normalColor;
    private int selectedIndex = -1;

    public WifiNetworkAdapter(Context context) {
        super(context, AppResources.LayoutIds.wheel_item);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        if (view != null) {
            if (selectedIndex >= 0 && index == selectedIndex) {
                ((TextView) view).setTextColor(selectedColor);
            } else {
                ((TextView) view).setTextColor(normalColor);
            }
        }
        return view;
    }

    @Override
    protected View createItemView(int index, ViewGroup parent) {
        View view = super.createItemView(index, parent);
        if (view != null) {
            ThemeManager.getInstance().applyTextStyle((TextView) view, textStyle);
        }
        return view;
    }

    public void addNetworks(ArrayList<ScanResult> scanResult) {
        // Duplicates are removed only within this batch, so an SSID already in the list is added
        // again.
        networks.addAll(WifiNetworkItem.fromScanResults(scanResult));
        Collections.sort(networks, signalComparator);
        notifyDataChangedEvent();
    }

    public void updateNetworks(List<ScanResult> newerResults) {
        // First removes from newerResults, in place in the caller's list, one entry per existing
        // row whose SSID matches that row, so known networks keep their old item and level.
        for (WifiNetworkItem oldResult : networks) {
            String oldSsid = oldResult.ssid;

            Iterator<ScanResult> iterator = newerResults.iterator();
            while (iterator.hasNext()) {
                ScanResult newerResult = iterator.next();
                if (newerResult.SSID.equals(oldSsid)) {
                    iterator.remove();
                    break;
                }
            }
        }

        // The selected item is captured before the resort and then found again by reference with
        // indexOf, since WifiNetworkItem does not override equals, so it stays selected at its new
        // position.
        WifiNetworkItem selected = getSelectedNetwork();
        networks.addAll(WifiNetworkItem.fromScanResults(newerResults));
        Collections.sort(networks, signalComparator);
        selectedIndex = selected != null ? networks.indexOf(selected) : -1;

        notifyDataChangedEvent();
    }

    public void clear() {
        networks.clear();
        // Reset so that an old index cannot select a row of a later list.
        selectedIndex = -1;
        notifyDataChangedEvent();
    }

    /**
     * Removes only the first row whose SSID equals the snapshot's SSID.
     */
    public void removeNetwork(ScanResult existedSnapshot) {
        String bssid = existedSnapshot.SSID;
        Iterator<WifiNetworkItem> iterator = networks.iterator();
        while (iterator.hasNext()) {
            WifiNetworkItem network = iterator.next();
            if (TextUtils.equals(bssid, network.ssid)) {
                iterator.remove();
                break;
            }
        }
        notifyDataChangedEvent();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int position) {
        // An out-of-range position is ignored, leaving the selection unchanged.
        if (position >= 0 && position < networks.size()) {
            this.selectedIndex = position;
            notifyDataInvalidatedEvent();
        }
    }

    public WifiNetworkItem getSelectedNetwork() {
        // Returns null when nothing is selected or when the index is past the end of the list.
        if (selectedIndex != -1 && selectedIndex < networks.size()) {
            return networks.get(selectedIndex);
        }

        return null;
    }

    @Override
    public CharSequence getItemText(int index) {
        WifiNetworkItem netItem = networks.get(index);
        String ssid = netItem.ssid;
        // A network with an empty or null SSID is shown by its BSSID instead.
        if (TextUtils.isEmpty(ssid)) {
            return netItem.bssid;
        } else {
            return ssid;
        }
    }

    @Override
    public int getItemsCount() {
        return networks.size();
    }

    @Override
    protected void applyTheme(AppTheme theme) {
        Picker pickerSettings = theme.widgetSettings.picker;

        textStyle = new TextStyle(theme.getTextStyle(pickerSettings.getPinTypeTextStyle()));

        selectedColor = theme.parseColor(textStyle.getColor());
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    public static class WifiNetworkItem {

        public final String ssid;
        public final String bssid;
        public final int level;

        public WifiNetworkItem(ScanResult snapshot) {
            this.ssid = snapshot.SSID;
            this.bssid = snapshot.BSSID;
            // The level is bucketed into 10 steps, 0 to 9, instead of the raw signal value, so
            // networks in the same bucket tie in the comparator.
            this.level = WifiManager.calculateSignalLevel(snapshot.level, 10);
        }

        /**
         * Helper to convert wifi scan results to items
         * Removes network duplicates.
         */
        public static ArrayList<WifiNetworkItem> fromScanResults(List<ScanResult> scanResult) {
            ArrayList<WifiNetworkItem> results = new ArrayList<>(scanResult.size());

            LinkedList<String> ssids = new LinkedList<>();

            for (ScanResult newerSnapshot : scanResult) {
                // Only the first result for each SSID is kept and later results with the same SSID
                // are dropped; contains on a LinkedList makes this check linear for each entry.
                if (!ssids.contains(newerSnapshot.SSID)) {
                    ssids.add(newerSnapshot.SSID);
                    results.add(new WifiNetworkItem(newerSnapshot));
                }
            }

            return results;
        }
    }

}

/*
 * Lists nearby Wi-Fi networks in a wheel inside a bottom sheet, keeps scanning while the dialog is
 * resumed, and reports the chosen SSID to the host activity on close. onResume registers a
 * receiver for scan results and starts a scan. Each broadcast records when every SSID was last
 * seen, drops SSIDs already listed, passes the rest to updateResults and schedules another scan
 * four seconds later; onPause stops this loop. updateResults appends new networks, selects the
 * first one if nothing is selected, and prunes networks not seen for over eight seconds. While the
 * device's hotspot is on, no scan starts and a message is shown instead.
 */
package com.zenbefen.android.pickers;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrarix.poster.TaskScheduler;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.dialog.WheelBottomSheetDialog;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.WifiHelper;
import com.zenbefen.android.widget.picker.WifiNetworkAdapter;
import com.zenbefen.android.widget.picker.WifiNetworkAdapter.WifiNetworkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.joda.time.DateTime;

/**
 * Wifi networks select dialog
 */
public final class WifiSelectDialog extends WheelBottomSheetDialog {

    public interface WifiSelectListener {
        void onWifiSelected(String ssid);
    }

    /**
     * The network list, the preselected SSID and the title string resource go into the arguments,
     * and onCreateDialog reads them back.
     */
    public static WifiSelectDialog newInstance(ArrayList<ScanResult> networks, String selectedSsid, int title) {
        WifiSelectDialog dialog = new WifiSelectDialog();
        Bundle args = new Bundle(2);
        args.putParcelableArrayList("results", networks);
        args.putString("ssid", selectedSsid);
        args.putInt("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    private WifiManager wifiManager;
    /**
     * The networks currently listed, kept in step with the adapter: additions and removals are
     * applied to both, and configureWheel uses positions in this list as adapter indexes.
     */
    private final ArrayList<ScanResult> scanResults = new ArrayList<>();
    /**
     * Maps each SSID to the estimated wall-clock time of its latest scan result. It is filled only
     * on API 17 and up, so pruning never happens on older versions.
     */
    private final HashMap<String, DateTime> seenTimes = new HashMap<>();

    /**
     * Runs the delayed rescan and empty-message runnables; onPause clears its callbacks.
     */
    private TaskScheduler scanHandler;
    private String selectedSsid;

    private TextView emptyText;
    private ProgressBar progressBar;

    private int titleRes;

    /**
     * Posted from onResume only when startScan returned false; after ten seconds it shows the
     * empty message if nothing is listed yet.
     */
    private final Runnable emptyScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (wheelAdapter.getItemsCount() == 0) {
                showMessage(AppResources.StringIds.prompt_wifi_scan_empty);
            }
        }
    };

    private final Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            // wifiManager is null after onDestroyView, so a scan scheduled before then does
            // nothing.
            if (wifiManager != null) {
                wifiManager.startScan();
            }
        }
    };

    private void showMessage(int message) {
        hideProgress();
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void updateResults(List<ScanResult> results) {
        WifiNetworkAdapter adapter = (WifiNetworkAdapter) wheelAdapter;
        // If there is nothing new and nothing listed, the empty message is shown and the adapter
        // cleared. Empty new results with earlier ones still listed fall through, so pruning still
        // runs.
        if (results.isEmpty() && scanResults.isEmpty()) {
            showMessage(AppResources.StringIds.prompt_wifi_scan_empty);
            adapter.clear();
            return;
        }

        hideProgress();
        hideEmptyText();

        // results holds only SSIDs not already listed, because the receiver filters them before
        // this call, so appending adds no duplicates.
        scanResults.addAll(results);
        adapter.updateNetworks(results);

        // If nothing is selected yet, the first network becomes the selection without animation,
        // giving onClose something to report.
        if (adapter.getSelectedIndex() < 0) {
            adapter.setSelectedIndex(0);
            wheelView.setCurrentItem(0, false);
            WifiNetworkItem item = adapter.getSelectedNetwork();
            if (item != null) {
                selectedSsid = item.ssid;
            }
        }

        // The first call only records the start time. Pruning begins on later calls once more than
        // 8000 ms have passed, removing a network from scanResults, the adapter and seenTimes
        // together when its last sighting is over 8000 ms old. A result last seen 10 s ago is
        // dropped, one seen 5 s ago stays, and SSIDs with no seen time are kept.
        if (firstScanTime == 0L) {
            firstScanTime = SystemClock.uptimeMillis();
        } else {
            if (SystemClock.uptimeMillis() - firstScanTime > 8000L && !seenTimes.isEmpty()) {
                DateTime now = DateTime.now();
                for (Iterator<ScanResult> iterator = scanResults.iterator(); iterator.hasNext(); ) {
                    ScanResult scanResult = iterator.next();
                    DateTime seenTime = seenTimes.get(scanResult.SSID);
                    if (seenTime != null && now.getMillis() - seenTime.getMillis() > 8000L) {
                        seenTimes.remove(scanResult.SSID);
                        iterator.remove();
                        adapter.removeNetwork(scanResult);
                    }
                }
            }
        }
    }

    /**
     * Uptime of the first updateResults call; 0 means none has happened yet.
     */
    private long firstScanTime = 0;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Entries are removed from this returned list below, not from scanResults.
            List<ScanResult> wifiScanList = wifiManager.getScanResults();

            for (Iterator<ScanResult> iterator = wifiScanList.iterator(); iterator.hasNext(); ) {
                ScanResult result = iterator.next();
                // Every SSID in the broadcast refreshes its seen time, including ones already
                // listed, which keeps them from being pruned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    DateTime seenTime = scanTime(result);
                    seenTimes.put(result.SSID, seenTime);
                }

                // Drops results whose SSID is already listed, so only new networks reach
                // updateResults. Matching is by SSID alone, so a second access point with the same
                // name is not added.
                for (ScanResult oldResult : scanResults) {
                    if (result.SSID.equals(oldResult.SSID)) {
                        iterator.remove();
                        break;
                    }
                }
            }

            updateResults(wifiScanList);
            // Scheduling the next scan four seconds after each broadcast gives a repeating loop
            // until onPause removes the callback.
            scanHandler.postDelayed(startScanRunnable, 4000L);
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static DateTime scanTime(ScanResult result) {
        // ScanResult.timestamp is in microseconds since boot, so dividing by 1000 and subtracting
        // from elapsedRealtime gives the result's age in ms, despite the variable's name. With
        // elapsedRealtime 100000 and timestamp 95000000, the age is 5000 ms, so the seen time is
        // five seconds before now. The field needs API 17, hence the annotation and the callers'
        // version checks.
        long timestamp = android.os.SystemClock.elapsedRealtime() - result.timestamp / 1000;
        return DateTime.now().minus(timestamp);
    }

    private void showProgress() {
        hideEmptyText();
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void hideEmptyText() {
        emptyText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getTitle() {
        return getString(titleRes);
    }

    @Override
    protected AbstractWheelTextAdapter createAdapter(Context context) {
        return new WifiNetworkAdapter(context);
    }

    @Override
    protected void applyTheme(View dialogView, AppTheme appTheme) {
        super.applyTheme(dialogView, appTheme);

        ThemeManager instance = ThemeManager.getInstance();
        progressBar.getIndeterminateDrawable().setColorFilter(appTheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        instance.applyTextStyle(emptyText, appTheme, appTheme.getTextStyle(appTheme.widgetSettings.body.getLabelTextStyle()));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // selectedSsid follows the wheel and becomes null if the adapter has no network at the new
        // index.
        WifiNetworkAdapter adapter = (WifiNetworkAdapter) wheelAdapter;
        adapter.setSelectedIndex(newValue);
        WifiNetworkItem item = adapter.getSelectedNetwork();
        if (item != null) {
            selectedSsid = item.ssid;
        } else {
            selectedSsid = null;
        }
    }

    @Override
    protected void configureWheel(WheelView wheel, AbstractWheelTextAdapter adapter) {
        WifiNetworkAdapter wifiAdapter = (WifiNetworkAdapter) adapter;
        // The wheel is filled from scanResults, and the preselected SSID's position in that list
        // is used as both adapter and wheel index. If the SSID is absent, nothing is selected
        // here, and updateResults later selects the first network.
        wifiAdapter.updateNetworks(scanResults);
        if (selectedSsid != null) {
            int index = 0;
            for (ScanResult scanResult : scanResults) {
                // Selection matches with equals on the SSID, the same rule used to skip
                // duplicate results.
                if (scanResult.SSID.equals(selectedSsid)) {
                    wifiAdapter.setSelectedIndex(index);
                    wheel.setCurrentItem(index);
                    break;
                }
                index++;
            }
        }
    }

    @Override
    protected View inflateView(LayoutInflater inflater) {
        // Uses a layout that also holds an empty-scan message and a progress bar, and sets the
        // wheelView and wheelAdapter fields itself.
        View wrappedView = inflater.inflate(AppResources.LayoutIds.dlg_wifi_select, null);
        wheelView = wrappedView.findViewById(AppResources.ViewIds.wheel);

        wheelAdapter = createAdapter(inflater.getContext());

        wheelView.setViewAdapter(wheelAdapter);
        // The wheel is configured before the listener is added, so the initial selection does not
        // pass through onChanged.
        configureWheel(wheelView, wheelAdapter);
        wheelView.addChangingListener(this);

        emptyText = wrappedView.findViewById(AppResources.ViewIds.text_empty_scan);
        progressBar = wrappedView.findViewById(AppResources.ViewIds.progress);
        // The progress bar shows only while nothing is listed, such as on a first open without
        // passed results.
        if (scanResults.isEmpty()) {
            showProgress();
        } else {
            hideProgress();
        }

        return wrappedView;
    }

    @Override
    protected void onClose() {
        // Only the host activity is notified, and only when a network is selected; a parent
        // fragment is not called.
        WifiNetworkItem selectedNetwork = ((WifiNetworkAdapter) wheelAdapter).getSelectedNetwork();
        if (selectedNetwork != null && getActivity() instanceof WifiSelectListener) {
            ((WifiSelectListener) getActivity()).onWifiSelected(selectedNetwork.ssid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanHandler = new TaskScheduler();
        // The WifiManager comes from the application context, and onDestroyView sets it back to
        // null.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            // Passed or restored results are listed at once and given seen times from their own
            // timestamps, so stale ones can be pruned after the first scans.
            ArrayList<ScanResult> results = savedInstanceState.getParcelableArrayList("results");
            selectedSsid = savedInstanceState.getString("ssid");

            if (results != null) {
                scanResults.addAll(results);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    for (ScanResult scanResult : scanResults) {
                        DateTime seenTime = scanTime(scanResult);
                        seenTimes.put(scanResult.SSID, seenTime);
                    }
                }
            }
            // The title falls back to a default string resource when none was stored.
            titleRes = savedInstanceState.getInt("title", AppResources.StringIds.title_sparkfun_device_choose);
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        scanResults.clear();
        ((WifiNetworkAdapter) wheelAdapter).clear();
        wifiManager = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering pairs with the registration in onResume. Removing both runnables stops the
        // scan loop and any pending empty message while the dialog is not in front.
        getActivity().unregisterReceiver(scanReceiver);
        scanHandler.removeCallbacks(emptyScanRunnable);
        scanHandler.removeCallbacks(startScanRunnable);
    }

    private boolean isWifiApEnabled() {
        // A helper is created and closed for each check.
        WifiHelper wifiHelper = new WifiHelper(getActivity().getApplicationContext());
        boolean apEnabled = wifiHelper.isApEnabled();
        wifiHelper.close();
        return apEnabled;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered before the scan starts, so the broadcast for that scan is not
        // missed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        getActivity().registerReceiver(scanReceiver, filter);

        if (isWifiApEnabled()) {
            showMessage(AppResources.StringIds.prompt_wifi_ap);
        } else {
            boolean result = wifiManager.startScan();

            // Progress shows only when nothing is listed yet; with networks already listed, the
            // scan refreshes them without it.
            if (wheelAdapter.getItemsCount() == 0) {
                showProgress();
                // scan not started: show the empty message later if nothing arrives
                if (!result) {
                    scanHandler.postDelayed(emptyScanRunnable, 10000L);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current list, selection and title so onCreateDialog can restore them the same
        // way as arguments.
        savedInstanceState.putParcelableArrayList("results", scanResults);
        savedInstanceState.putString("ssid", selectedSsid);
        savedInstanceState.putInt("title", titleRes);
    }

}

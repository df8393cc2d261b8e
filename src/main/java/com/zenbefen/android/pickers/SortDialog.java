/*
 * Wheel picker for a device-tiles widget's sort type. It reports the widget id and the chosen
 * SortType to a SortSelectListener activity. onCreateDialog reads sortType from saved state or the
 * arguments as a Serializable. configureWheel hands it to SortTypeAdapter and moves the wheel to
 * the position the adapter derives for it. onChanged reads the type back from the adapter after
 * each move, so the adapter alone maps between positions and sort types.
 */
package com.zenbefen.android.pickers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.dialog.WheelBottomSheetDialog;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.widget.picker.SortTypeAdapter;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public final class SortDialog extends WheelBottomSheetDialog {

    private int widgetId;
    private SortType sortType;

    public interface SortSelectListener {
        void onSortSelected(int widgetId, SortType sortType);
    }

    public static SortDialog newInstance(DeviceTiles deviceTiles) {
        SortDialog fragment = new SortDialog();
        Bundle bundle = new Bundle(2);
        bundle.putInt("widget_id", deviceTiles.getId());
        // Stored as a Serializable and cast back to SortType in onCreateDialog.
        bundle.putSerializable("sortType", deviceTiles.getSortType());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringIds.action_sort);
    }

    @Override
    protected AbstractWheelTextAdapter createAdapter(Context context) {
        return new SortTypeAdapter(context);
    }

    @Override
    public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
        SortTypeAdapter sortAdapter = ((SortTypeAdapter) wheelAdapter);
        sortAdapter.setSelectedIndex(newValue);

        // Read from the adapter after its index is updated, so sortType always matches the new
        // wheel position.
        this.sortType = sortAdapter.getSortType();
    }

    @Override
    protected void configureWheel(kankan.wheel.widget.WheelView view, AbstractWheelTextAdapter adapter) {
        SortTypeAdapter sortAdapter = ((SortTypeAdapter) adapter);
        sortAdapter.setSortType(sortType);
        // The adapter's index is set by setSortType just before, so the wheel starts on the
        // current sort type.
        view.setCurrentItem(sortAdapter.getSelectedIndex());
    }

    @Override
    protected void onClose() {
        // Reports sortType even when the wheel was never moved, which may be the type passed in.
        if (getActivity() instanceof SortSelectListener) {
            ((SortSelectListener) getActivity()).onSortSelected(widgetId, sortType);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            widgetId = savedInstanceState.getInt("widget_id");
            sortType = (SortType) savedInstanceState.getSerializable("sortType");
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters this dialog from the wheel, so it stops receiving change events once its
        // view is torn down.
        wheelView.removeChangingListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("widget_id", widgetId);
        // Saved under the same keys that onCreateDialog reads first.
        outState.putSerializable("sortType", sortType);
    }
}

/*
 * Bottom-sheet picker with one wheel and a toolbar that shows a title and a close action.
 * createContentView calls inflateView, which builds the wheel, attaches the subclass's adapter,
 * lets the subclass configure the wheel and subscribes this fragment to wheel changes. It then
 * adds a title view to the toolbar and installs the menu. The base class themes the result
 * afterwards, which is when applyTheme fills in the title text and styles the close button. The
 * change listener is removed in onDestroyView.
 */
package com.zenbefen.android.dialog;

import android.content.Context;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.utils.UiUtil;

import kankan.wheel.widget.WheelView;

public abstract class WheelBottomSheetDialog extends PickerDialogFragment implements kankan.wheel.widget.OnWheelChangedListener {

    protected WheelView wheelView;
    protected kankan.wheel.widget.adapters.AbstractWheelTextAdapter wheelAdapter;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflateView(inflater);

        Toolbar toolbar = contentView.findViewById(AppResources.ViewIds.toolbar);
        // The title view is added here, before theming, because applyTheme later sets its text.
        UiUtil.addToolbarTitle(toolbar);
        setupToolbar(toolbar);

        return contentView;
    }

    protected abstract String getTitle();

    protected abstract kankan.wheel.widget.adapters.AbstractWheelTextAdapter createAdapter(Context context);

    protected void setupToolbar(Toolbar toolbar) {
        toolbar.inflateMenu(AppResources.menu.bottomsheet_dialog);

        // The inflated menu must provide a view with this id for the click listener to attach.
        ActionMenuItemView closeView = toolbar.findViewById(AppResources.ViewIds.action_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass hook runs first; then the dialog dismisses itself, even if the
                // state has already been saved.
                onClose();
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void applyTheme(View root, AppTheme appTheme) {
        super.applyTheme(root, appTheme);

        Toolbar toolbar = root.findViewById(AppResources.ViewIds.toolbar);
        UiUtil.setToolbarTitle(toolbar, getTitle(), false, appTheme);

        UiUtil.styleHeaderText((ActionMenuItemView) root.findViewById(AppResources.ViewIds.action_close), appTheme);
    }

    protected abstract void configureWheel(WheelView wheel, kankan.wheel.widget.adapters.AbstractWheelTextAdapter adapter);

    protected View inflateView(LayoutInflater inflater) {
        // Inflated without a parent; the base class sets it as the dialog's content later.
        View view = inflater.inflate(AppResources.LayoutIds.dlg_bottomsheet_onewheel, null);

        wheelView = view.findViewById(AppResources.ViewIds.wheel);

        wheelAdapter = createAdapter(inflater.getContext());
        wheelView.setViewAdapter(wheelAdapter);
        // configureWheel runs with the adapter already attached to the wheel.
        configureWheel(wheelView, wheelAdapter);

        wheelView.addChangingListener(this);

        return view;
    }

    protected abstract void onClose();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the addChangingListener call made in inflateView.
        wheelView.removeChangingListener(this);
    }

}

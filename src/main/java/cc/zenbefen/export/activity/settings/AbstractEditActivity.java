package cc.zenbefen.export.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import cc.zenbefen.export.R;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.utils.UiUtil;

/**
 * Base of the widget settings screens. The widget is looked up in the loaded project by the
 * "projId" and "id" extras and edited in place; leaving the screen saves it and returns RESULT_OK
 * with "id", and the dashboard then sends the update to the server.
 */
public abstract class AbstractEditActivity extends BaseActivity {

    protected Project project;
    protected int widgetId;
    protected ViewGroup rootView;

    private Widget widget;

    /**
     * The looked-up widget must have this type, or the screen closes.
     */
    protected abstract WidgetType getWidgetType();

    protected abstract int getLayoutId();

    protected Widget getWidget() {
        return widget;
    }

    /**
     * Every subclass layout must contain layout_top. initViews is the subclass hook.
     */
    protected void bindViews() {
        rootView = (ViewGroup) findViewById(R.id.layout_top);
        initViews();
    }

    protected void initViews() {
    }

    protected void onWidgetReceived(Widget widget) {
        this.widget = widget;
    }

    /**
     * Runs once the project and its widget are found.
     */
    protected void onDataLoaded() {
        loadWidget(widget);
    }

    protected void loadWidget(Widget widget) {
        this.widget = widget;
    }

    protected void saveWidget() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        setupBackNavigation();

        // Each extra is -1 when absent.
        int projectId = getIntent().getIntExtra("projId", -1);
        widgetId = getIntent().getIntExtra("id", -1);

        // Views are bound before the lookup, so loadWidget can fill them. They are bound even when
        // the screen then finishes.
        bindViews();

        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        project = app.getProject(projectId);
        Widget widget = project == null ? null : project.getWidget(widgetId);
        // Only a widget of the screen's own type can be edited.
        if (widget == null || widget.getType() != getWidgetType()) {
            finish();
            return;
        }

        // onDataLoaded then hands the same widget to loadWidget.
        onWidgetReceived(widget);
        onDataLoaded();
    }

    @Override
    public void onBackPressed() {
        // Saved first, so the widget holds the edits before the caller gets RESULT_OK. The result
        // is OK even when nothing changed.
        saveWidget();

        Intent result = new Intent();
        result.putExtra("id", widgetId);
        setResult(Activity.RESULT_OK, result);

        super.onBackPressed();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = getAppTheme();
        UiUtil.applyThemeToGroup(rootView, appTheme);
        rootView.setBackgroundColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));
    }

}

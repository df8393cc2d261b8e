/*
 * Video widget settings on top of AbstractEditActivity. loadWidget fills the edit field with the
 * stored URL and remembers it as originalUrl. saveWidget, which the base calls on back, decides
 * what is stored. createIntent sets the extras the base reads.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import cc.zenbefen.export.R;
import com.zenbefen.android.communication.helpers.widgets.displays.UrlValidator;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.utils.UiUtil;

/**
 * Settings screen for the video widget's stream address.
 */
public final class VideoEditActivity extends AbstractEditActivity {

    public static Intent createIntent(Context context, int projectId, Video video) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", video.getId());
        return intent;
    }

    private EditText editText;
    private String originalUrl;
    private Video video;

    @Override
    protected void initViews() {
        super.initViews();
        editText = (EditText) findViewById(R.id.edit);
    }

    @Override
    protected void loadWidget(Widget widget) {
        super.loadWidget(widget);
        video = (Video) widget;
        originalUrl = video.getUrl();
        // Null becomes "" so that an untouched empty field compares equal in saveWidget.
        if (originalUrl == null) {
            originalUrl = "";
        }
        editText.setText(originalUrl);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        UiUtil.styleEditText(editText, getAppTheme());
    }

    /**
     * Like the mail screen: a valid address is stored, a changed invalid one clears the address and
     * shows an error, and unchanged text keeps the stored value.
     */
    @Override
    protected void saveWidget() {
        // Trimmed before validation and before comparing with the original.
        String url = editText.getText().toString().trim();
        if (UrlValidator.isVideoUrl(url)) {
            video.setUrl(url);
        } else if (!TextUtils.equals(originalUrl, url)) {
            Toast.makeText(this, R.string.error_video_url_validation_failed, Toast.LENGTH_LONG).show();
            // A changed invalid address is cleared rather than kept.
            video.setUrl(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_video;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.VIDEO;
    }

}

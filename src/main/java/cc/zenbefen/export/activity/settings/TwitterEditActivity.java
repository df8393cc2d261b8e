/*
 * Twitter widget settings on top of AbstractEditActivity. createIntent sets the "projId" and "id"
 * extras the base reads; the base finds the widget and calls loadWidget, which keeps it as a
 * Twitter and renders the account. showAccount shows either a not-connected prompt with the
 * disconnect button hidden, or a connected prompt with "@username" coloured by the theme's
 * user-name style and the button shown. Disconnect clears the account fields on the widget itself
 * and renders again. The base saves and returns the id on back.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.R;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

/**
 * Settings screen for the Twitter widget: shows the connected account and disconnects it. An
 * account is connected while the widget holds a secret.
 */
public final class TwitterEditActivity extends AbstractEditActivity {

    /**
     * The extra names must match the ones AbstractEditActivity.onCreate reads.
     */
    public static Intent createIntent(Context context, int projectId, Twitter twitter) {
        Intent intent = new Intent(context, TwitterEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", twitter.getId());
        return intent;
    }

    private Twitter twitter;
    private TextView connectedText;
    private StyledOffsetButton disconnectButton;

    private void showAccount() {
        AppTheme appTheme = getAppTheme();
        TextStyle connectedStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getConnectedTextStyle());
        ThemeManager.getInstance().applyTextStyle(connectedText, appTheme, connectedStyle);

        // A null secret counts as not connected, whatever the username holds.
        if (twitter.getSecret() == null) {
            connectedText.setText(R.string.prompt_twitter_not_connected);
            disconnectButton.setVisibility(View.GONE);
        } else {
            String name = "@" + twitter.getUsername();
            String text = getString(R.string.prompt_twitter_connected, name);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // indexOf finds the first occurrence of the name in the formatted text. Example: for
            // "Connected as @abc", startName is 13 and the span covers 13 to 17.
            int startName = text.indexOf(name);
            TextStyle userNameStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getUserNameTextStyle());
            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would take the
            // colour, but text inserted at its start would not.
            style.setSpan(new ForegroundColorSpan(appTheme.parseColor(userNameStyle)), startName, startName + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            connectedText.setText(style);
            disconnectButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        connectedText = (TextView) findViewById(R.id.connected_text);
        disconnectButton = (StyledOffsetButton) findViewById(R.id.button_twitter_disconnect);
        // initViews runs from the base bindViews before the widget is loaded, so twitter is only
        // set by the time a click can use it.
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three account fields are cleared together; clearing the secret is what makes
                // showAccount report not connected.
                twitter.setUsername(null);
                twitter.setToken(null);
                twitter.setSecret(null);
                showAccount();
            }
        });
    }

    @Override
    protected void loadWidget(Widget widget) {
        super.loadWidget(widget);
        // The base has already checked that the type is TWITTER before loadWidget is reached.
        twitter = (Twitter) widget;
        showAccount();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        AppTheme appTheme = getAppTheme();
        // Runs after the base themes the whole view group, so this button style overrides it.
        UiUtil.styleOffsetButton(disconnectButton, appTheme, appTheme.widgetSettings.twitter.getButtonStyle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_twitter;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.TWITTER;
    }

}

package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** The app's brand theme and colours, set up at start, are what the project screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppThemeTest {

    private static final String EMAIL = "me@example.com";

    /**
     * Casts the background to ColorDrawable, so an assertion on it also fails, with a
     * ClassCastException, when the view's background is not a plain colour.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The face colour of the first widget view on the dashboard. */
    private static Integer widgetFaceColor(View view) {
        // Searches depth first, parent before children, and stops at the first view whose
        // background is a LayerDrawable. The colour is the default colour of that drawable's
        // widget_bg_face layer. Returns null when no view in the tree has such a background.
        if (view.getBackground() instanceof LayerDrawable) {
            LayerDrawable background = (LayerDrawable) view.getBackground();
            return ((GradientDrawable) background.findDrawableByLayerId(R.id.widget_bg_face)).getColor().getDefaultColor();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Integer face = widgetFaceColor(((ViewGroup) view).getChildAt(i));
            if (face != null) {
                return face;
            }
        }
        return null;
    }

    @Test
    public void brandThemeAndColoursReachTheProjectScreen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getCurrentTheme();
        assertEquals(app.getString(R.string.app_theme), theme.getName());
        int appColor = ContextCompat.getColor(app, R.color.app_color);
        assertEquals(appColor, theme.getPrimaryColor());
        // as App.onCreate does when the custom_project_background and custom_widget_background flags are on
        themeManager.setProjectActiveBackgroundColor(theme.getName(), 0xFF102030);
        themeManager.setWidgetBackgroundColor(theme.getName(), 0x80405060);

        // The server listens on the port that the app's server_port resource gives, so the app
        // reaches it as configured.
        StandInServer server = new StandInServer(app.getResources().getInteger(R.integer.server_port),
                new File(StandInServer.DEFAULT_PROFILE));
        server.start();
        try {
            server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
            RobolectricHost host = new RobolectricHost();
            Activity login = host.logIn(EMAIL, "secret");
            // Waits up to 20 seconds for the login screen to start the next activity; on a timeout
            // this is null and the next line throws.
            Activity project = host.waitForNext(login);
            DashboardLayout dashboard = project.findViewById(R.id.layout_dashboard);
            // The dashboard fills only after the project loads; without this wait widgetFaceColor
            // could return null and the unboxing below would throw.
            assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));

            assertEquals(appColor, color(project.findViewById(R.id.toolbar)));
            assertEquals(appColor, color(project.findViewById(R.id.menu_topbar)));
            assertEquals(0xFF102030, color(dashboard));
            // The widget colour has alpha 0x80, so this also checks that the alpha survives on the
            // way to the widget face.
            assertEquals(0x80405060, (int) widgetFaceColor(dashboard));
            // a dark theme's header has light text, so the status bar keeps light icons
            assertEquals(0, project.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } finally {
            server.stop();
        }
    }

    @Test
    public void colourVariantLeavesTheSourceThemesTagAndLegendStyle() throws Exception {
        // a shipped theme with a tag on the header colour (1) and a graph legend in that colour
        JsonObject json;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("themes/zenbefen-theme.json")) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        json.getAsJsonObject("colorsMap").addProperty("brand", 1);
        json.getAsJsonObject("textStyles").getAsJsonObject("legend1LabelTextStyle").addProperty("color", 1);
        // parsed as ThemeManager.loadThemes does
        AppTheme source = new GsonBuilder().setFieldNamingStrategy(FieldNamingPolicy.IDENTITY).create().fromJson(json, AppTheme.class);
        // Read before the variant is built, as the value the source theme must still give
        // afterwards.
        int brand = source.getColorByTag("brand");

        // The variant itself is discarded; only what its constructor does to source is under test.
        new AppTheme(source, 0xFF102030); // as ThemeManager.createColorVariant does

        assertEquals(brand, source.getColorByTag("brand"));
        // The legend style must still hold 1, the value set above, not a colour the variant put in
        // its place.
        assertEquals(1, source.getTextStyle("legend1LabelTextStyle").getColor());
    }
}

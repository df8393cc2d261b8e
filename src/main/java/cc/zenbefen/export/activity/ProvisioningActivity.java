/*
 * Runs a multi-screen wizard that joins a device to a Wi-Fi network. The user picks a home network
 * and password, then picks the device's own network, then follows three connecting stages that end
 * on a success or an error screen. The int step selects the screen: showStep rebuilds
 * contentScroll for each value and resets the shared button, cancel text, image, progress bar and
 * animator. Continue clicks go through handleWifiStateChange, cancel and toolbar clicks through
 * navigateBack, and the back key through onBackPressed, and each of these branches on step.
 * Callbacks from DeviceWifiActivity move step forward, and the is*Mode queries read it back.
 */
package cc.zenbefen.export.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.zenbefen.export.R;
import com.zenbefen.android.activity.DeviceWifiActivity;
import com.zenbefen.android.dialog.WifiPromptDialog;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

public abstract class ProvisioningActivity extends DeviceWifiActivity
{
  /**
   * Builds one bitmap with the icon on the left, a 30dp gap, then the given bitmap, with both
   * centered vertically. Example: a 96x96 icon and a 48x64 bitmap with a 60px gap give a 204x96
   * result, and the bitmap is drawn at x=156, y=(96-64)/2=16.
   */
  private static Bitmap drawIconWithBadge(Context ctx, int iconResId, Bitmap bitmap, int color)
  {
    Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), iconResId);
    int margin = (int) UiUtil.dpToPx(30, ctx);

    int maxHeight = Math.max(icon.getHeight(), bitmap.getHeight());

    //draw
    Bitmap result = Bitmap.createBitmap(icon.getWidth() + margin + bitmap.getWidth(),
        maxHeight, icon.getConfig());
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

    // Only the icon is drawn with the MULTIPLY color filter, so only the icon takes the accent
    // color. The second bitmap is drawn with a null paint and keeps its own colors.
    canvas.drawBitmap(icon, 0, (maxHeight - icon.getHeight()) / 2f, paint);
    canvas.drawBitmap(bitmap, icon.getWidth() + margin, (maxHeight - bitmap.getHeight()) / 2f, null);
    return result;
  }

  // 1 how-to, 2 wifi, 3 device, 4..6 connecting, 7 success, 13 error
  private int step;

  private int stepPrev = -1; //previous step
  private LinearLayout topLayout;
  private ImageView imageView;
  private ObjectAnimator animator;
  private StyledOffsetButton continueButton;
  private TextView cancelText;
  private ProgressBar progressBar;
  /**
   * Stays -1 until applyTheme reads the provisioning progress color. Steps 4 to 6 use it to tint
   * the drawable at the left of each progress row.
   */
  private int progressColor = -1;

  private ScrollView contentScroll;

  /**
   * One listener serves both continueButton and cancelText. Any view id other than continue or
   * cancel falls through to sendSupportEmail.
   */
  private final View.OnClickListener buttonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.action_continue) {
        handleWifiStateChange();
      } else if (id == R.id.action_cancel) {
        scheduleRetry();
      } else {
        sendSupportEmail();
      }
    }
  };

  /////////////////////////////////////////////////////////////////////////
  //////
  //////  Abstract methods and getters
  //////

  protected abstract String showLocationPermissionDialog();

  protected abstract void onRestoreState(Bundle bundle);

  /**
   * Its result is the fallback display name that getDisplayName uses when deviceName is empty.
   */
  protected abstract String showLocationDialog();

  protected abstract int getAccentColor();

  /**
   * Step 3 uses this name for two things: matching scan results by their unquoted SSID, and
   * filling the prompt text.
   */
  protected abstract String getDeviceName();

  /**
   * Reached from the success screen through Done, back or navigation. It returns RESULT_OK with
   * projectId and deviceId as extras.
   */
  protected void setResultAndFinish()
  {
    Intent intent = new Intent();
    intent.putExtra("projectId", projectId);
    intent.putExtra("deviceId", deviceId);
    setResult(Activity.RESULT_OK, intent);

    finish();
  }

  /**
   * Carries the same two extras as setResultAndFinish, but with RESULT_CANCELED. navigateBack
   * calls it when the user leaves from any step other than 7.
   */
  protected void isLocationEnabled()
  {
    Intent intent = new Intent();
    intent.putExtra("projectId", projectId);
    intent.putExtra("deviceId", deviceId);
    setResult(Activity.RESULT_CANCELED, intent);

    finish();
  }

  /**
   * Uses deviceName when it is not empty, and falls back to showLocationDialog() otherwise.
   */
  private String getDisplayName() {
    return TextUtils.isEmpty(deviceName) ? showLocationDialog() : deviceName;
  }

  /////////////////////////////////////////////////////////////////////////
  ////
  ////  UI events
  ////

  private void sendSupportEmail() {
    // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. The address comes from
    // showLocationPermissionDialog, the same text the error screen links.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    emailIntent.setData(Uri.parse("mailto:" + showLocationPermissionDialog()));
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
    // Without this check, startActivity would throw ActivityNotFoundException on a device with no
    // email app; with it, the click does nothing.
    if (emailIntent.resolveActivity(getPackageManager()) != null) {
      startActivity(emailIntent);
    }
  }

  /**
   * Steps 4 to 6 hide the continue button, so only steps 1, 2, 3, 7 and 13 have a case here.
   */
  private void handleWifiStateChange() {
    switch (step) {
      case 1:
        // While Wi-Fi is off, the prompt dialog opens and step stays at 1. The user has to press
        // continue again once Wi-Fi is on.
        if (!wifiManager.isWifiEnabled()) {
          WifiPromptDialog wifiPromptDialog = WifiPromptDialog.newInstance();
          wifiPromptDialog.show(getSupportFragmentManager(), "wifi");
        } else {
          startWifiScan();
          // Clearing scanResults drops entries from earlier passes. Otherwise step 3's automatic
          // device selection could match them.
          scanResults.clear();
          showStep(2);
        }
        break;
      case 2:
        if (TextUtils.isEmpty(wifiSsid)) {
          showMessage(getString(R.string.alert_select_wifi));
        } else {
          // The password has to be read before showStep(3) removes the step-2 layout. After that,
          // findViewById would no longer find edit_password.
          wifiPassword = ((EditText) contentScroll.findViewById(R.id.edit_password)).getText().toString();
          showStep(3);
        }
        break;
      case 3:
        // hardwareSsid is set by connectSavedNetwork, either from the device list or from step 3's
        // automatic scan match.
        if (TextUtils.isEmpty(hardwareSsid)) {
          showMessage(getString(R.string.alert_select_device));
        } else {
          showStep(4);
        }
        break;
      case 7:
        setResultAndFinish();
        break;
      case 13:
        showStep(1);
        break;
    }
  }

  /**
   * Cancel maps to navigateBack(false). During steps 4 to 6 this takes the user to the error
   * screen instead of leaving.
   */
  private void scheduleRetry() {
    navigateBack(false);
  }

  /////////////////////////////////////////////////////////////////////////
  ////
  ////  Navigation
  ////

  private void navigateBack(boolean upPressed) {
    // upPressed is true for the toolbar and back key and false for cancel. Only cancel during the
    // connecting steps goes through onFailure; the up and back paths fall to the else branch and
    // close the activity.
    if (step == 7) {
      setResultAndFinish();
    } else if (!upPressed && (step == 4 || step == 5 || step == 6)) {
      onFailure();
    } else {
      checkBaseSsid();
      isLocationEnabled();
    }
  }

  /**
   * Each step replaces the whole content area. The shared widgets are first put back to a default
   * state (both buttons visible, continue enabled, no image filter, no animation), and each case
   * then changes only what it needs.
   */
  private void showStep(int stepNext) {
    stepPrev = step;
    step = stepNext;

    // The flag is cleared on every step change, including the move into the connecting steps.
    provisioningInProgress = false;

    // A ScrollView accepts only one direct child. The old step layout must be removed before the
    // next one is inflated or added, or adding it throws.
    contentScroll.removeAllViews();

    continueButton.setVisibility(View.VISIBLE);
    cancelText.setVisibility(View.VISIBLE);
    // Step 3 disables continue until a device is chosen, so every other step must turn it back on
    // here.
    if (!continueButton.isEnabled()) {
      continueButton.setEnabled(true);
    }
    imageView.setColorFilter(null);

    // The previous step's infinite level animation is stopped. This keeps it from driving a
    // drawable whose view is no longer on screen.
    if (animator != null) {
      animator.cancel();
      animator = null;
    }

    int accentColor = getAccentColor();

    AppTheme appTheme = getAppTheme();
    ThemeManager themeManager = ThemeManager.getInstance();

    ProvisioningStyle provisioningStyle = appTheme.comissioning;
    TextStyle subtitleTextStyle = appTheme.getTextStyle(provisioningStyle.getSubtitleTextStyle());
    TextStyle titleTextStyle = appTheme.getTextStyle(provisioningStyle.getTitleTextStyle());

    switch (stepNext) {
      case 1: {
        getLayoutInflater().inflate(R.layout.l_provisioning_howto, contentScroll, true);

        setTitle(R.string.title_provisioning_welcome);

        TextView titleText = ((TextView) contentScroll.findViewById(R.id.title));
        themeManager.applyTextStyle(titleText, appTheme, titleTextStyle);

        TextView textView = ((TextView) contentScroll.findViewById(R.id.text));
        themeManager.applyTextStyle(textView, appTheme, subtitleTextStyle);

        String deviceName = getDisplayName();
        titleText.setText(R.string.title_provisioning_howto);
        textView.setText(getString(R.string.prompt_provisioning_howto, deviceName));

        continueButton.setText(R.string.action_begin);
        cancelText.setText(R.string.action_notnow);

        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        setLogo(imageView);
      }
      break;
      case 2: {
        setTitle(R.string.title_provisioning_wifi);
        View view = getLayoutInflater().inflate(R.layout.l_provisioning_wifi, contentScroll, false);
        contentScroll.addView(view);

        // The retry and check counters start from zero each time the network step is entered,
        // including after coming back from step 3.
        retryCount = 0;
        checkCount = 0;
        startWifiScan();

        StyledOffsetButton chooseWifiButton =
            (StyledOffsetButton) contentScroll.findViewById(R.id.action_choose_wifi);
        UiUtil.applyInputButtonStyle(chooseWifiButton, appTheme);

        EditText passwordEditText = (EditText) contentScroll.findViewById(R.id.edit_password);
        UiUtil.styleEditText(passwordEditText, appTheme);


        TextView titleText = (TextView) contentScroll.findViewById(R.id.title);
        themeManager.applyTextStyle(titleText, appTheme, titleTextStyle);
        titleText.setText(getString(R.string.prompt_provisioning_wifi, getDisplayName()));

        chooseWifiButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The second argument is false here and true on the device step, the same way
            // onLocationEnabled passes step == 3.
            showScanResults(baseSsid, false);
          }
        });

        // Only the button label shows the current base network. wifiSsid stays unchanged until
        // connectSavedNetwork runs.
        if (baseSsid != null) {
          chooseWifiButton.setText(unquote(baseSsid));
        }

        continueButton.setText(R.string.action_continue);
        cancelText.setText(R.string.action_notnow);

        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        imageView.setImageResource(R.drawable.wifi_icon);
        imageView.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
      }
      break;
      case 3: {
        setTitle(R.string.title_provisioning_device);
        View view = getLayoutInflater().inflate(R.layout.l_provisioning_device, contentScroll, false);
        contentScroll.addView(view);

        StyledOffsetButton chooseDeviceButton =
            (StyledOffsetButton) contentScroll.findViewById(R.id.action_choose_device);
        UiUtil.applyInputButtonStyle(chooseDeviceButton, appTheme);

        TextView titleText = (TextView) contentScroll.findViewById(R.id.title);
        themeManager.applyTextStyle(titleText, appTheme, titleTextStyle);

        chooseDeviceButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showScanResults(hardwareSsid, true);
          }
        });

        continueButton.setText(R.string.action_connect_to_device);
        cancelText.setText(R.string.action_cancel);

        // Continue stays disabled until connectSavedNetwork picks a device while the step-3 layout
        // is present.
        continueButton.setEnabled(false);

        String deviceName = getDeviceName();

        //automatically select the device network if it was found in the scan
        if (!scanResults.isEmpty()) {
          for (ScanResult scanResult : scanResults) {
            if (TextUtils.equals(scanResult.SSID, hardwareSsid) ||
                TextUtils.equals(unquote(scanResult.SSID), deviceName)) {
              connectSavedNetwork(scanResult.SSID);
              break;
            }
          }
        }

        titleText.setText(getString(R.string.prompt_provisioning_device, deviceName));

        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // The phone icon is tinted with the accent color, and the overridable provisionIfConnected
        // bitmap sits on its right untinted.
        imageView.setImageBitmap(drawIconWithBadge(getBaseContext(), R.drawable.smartphone_connect,
            provisionIfConnected(), accentColor));
      }
      break;
      case 4: {
        getLayoutInflater().inflate(R.layout.l_provisioning_connecting_device, contentScroll, true);

        setTitle(R.string.prompt_connecting);

        TextView titleText = ((TextView) contentScroll.findViewById(R.id.title));
        themeManager.applyTextStyle(titleText, appTheme, titleTextStyle);
        titleText.setText(getString(R.string.title_provisioning_settingup, getDisplayName()));

        TextView subtitleText = ((TextView) contentScroll.findViewById(R.id.subtitle));
        themeManager.applyTextStyle(subtitleText, appTheme, subtitleTextStyle);
        subtitleText.setText(getString(R.string.prompt_provisioning_wait));

        TextView stepReady = (TextView) contentScroll.findViewById(R.id.step1);
        themeManager.applyTextStyle(stepReady, appTheme, subtitleTextStyle);

        // mutate() gives this row its own drawable state, so the color filter does not spread to
        // other uses of the same resource.
        stepReady.getCompoundDrawables()[0].mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);

        stepReady.setText((R.string.prompt_provisioning_progress_device));

        // A drawable's level runs from 0 to 10000. This sweeps the row's left drawable across that
        // full range every 2 seconds and repeats until showStep cancels it.
        animator = ObjectAnimator.ofInt(stepReady.getCompoundDrawables()[0], "level", 0, 10000)
            .setDuration(2000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();

        continueButton.setVisibility(View.GONE);
        cancelText.setText(R.string.action_cancel);

        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // This runs after the step-4 views exist. With no hardwareSsid it calls onFailure, and
        // because step is already 4, that switches straight to the error screen.
        checkHardwareNetwork();
      }
      break;
      case 5: {
        getLayoutInflater().inflate(R.layout.l_provisioning_connecting_wifi, contentScroll, true);

        setTitle(R.string.prompt_connecting);

        TextView titleText = ((TextView) contentScroll.findViewById(R.id.title));
        themeManager.applyTextStyle(titleText, appTheme, titleTextStyle);
        titleText.setText(getString(R.string.title_provisioning_settingup, getDisplayName()));

        TextView subtitleText = ((TextView) contentScroll.findViewById(R.id.subtitle));
        themeManager.applyTextStyle(subtitleText, appTheme, subtitleTextStyle);
        subtitleText.setText(getString(R.string.prompt_provisioning_wait));

        TextView stepReady = (TextView) contentScroll.findViewById(R.id.step1);
        themeManager.applyTextStyle(stepReady, appTheme, subtitleTextStyle);

        TextView stepDeviceConnected = (TextView) contentScroll.findViewById(R.id.step2);
        themeManager.applyTextStyle(stepDeviceConnected, appTheme, subtitleTextStyle);

        // In steps 5 and 6, every progress row up to the current one is tinted with progressColor,
        // and only the last row is animated.
        stepDeviceConnected.getCompoundDrawables()[0].mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        stepReady.getCompoundDrawables()[0].mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);

        stepDeviceConnected.setText((R.string.prompt_provisioning_progress_wifi));

        animator = ObjectAnimator.ofInt(stepDeviceConnected.getCompoundDrawables()[0], "level", 0, 10000)
            .setDuration(2000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();

        continueButton.setVisibility(View.GONE);
        cancelText.setText(R.string.action_cancel);

        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
      }
      break;
      case 6: {
        getLayoutInflater().inflate(R.layout.l_provisioning_connecting_online, contentScroll, true);

        setTitle(R.string.prompt_connecting);

        TextView titleText = ((TextView) contentScroll.findViewById(R.id.title));
        themeManager.applyTextStyle(titleText, appTheme, titleTextStyle);
        titleText.setText(getString(R.string.title_provisioning_settingup, getDisplayName()));

        TextView subtitleText = ((TextView) contentScroll.findViewById(R.id.subtitle));
        themeManager.applyTextStyle(subtitleText, appTheme, subtitleTextStyle);
        subtitleText.setText(getString(R.string.prompt_provisioning_wait));

        TextView stepReady = (TextView) contentScroll.findViewById(R.id.step1);
        themeManager.applyTextStyle(stepReady, appTheme, subtitleTextStyle);

        TextView stepDeviceConnected = (TextView) contentScroll.findViewById(R.id.step2);
        themeManager.applyTextStyle(stepDeviceConnected, appTheme, subtitleTextStyle);
        stepDeviceConnected.setText(getString(R.string.prompt_provisioning_connected_wifi));

        TextView stepDeviceOnline = (TextView) contentScroll.findViewById(R.id.step3);
        themeManager.applyTextStyle(stepDeviceOnline, appTheme, subtitleTextStyle);
        stepDeviceOnline.setText(getString(R.string.prompt_provisioning_progress_online));

        stepDeviceOnline.getCompoundDrawables()[0].mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        stepDeviceConnected.getCompoundDrawables()[0].mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        stepReady.getCompoundDrawables()[0].mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);

        animator = ObjectAnimator.ofInt(stepDeviceOnline.getCompoundDrawables()[0], "level", 0, 10000)
            .setDuration(2000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();

        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        continueButton.setVisibility(View.GONE);
        cancelText.setText(R.string.action_cancel);
      }
      break;
      case 7: {
        getLayoutInflater().inflate(R.layout.l_provisioning_success, contentScroll, true);

        setTitle(R.string.title_provisioning_success);

        TextView titleText = ((TextView) contentScroll.findViewById(R.id.title));
        themeManager.applyTextStyle(titleText, appTheme, titleTextStyle);
        titleText.setText(R.string.prompt_provisioning_success);

        continueButton.setText(R.string.action_done);
        // The success screen offers only Done. Continue, back and navigation all reach
        // setResultAndFinish from here.
        cancelText.setVisibility(View.INVISIBLE);

        // The device list for projectId is requested as soon as the success screen appears.
        sendAction(new GetDevicesAction(projectId));

        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        setLogo(imageView);
      }
      break;
      case 13: {
        getLayoutInflater().inflate(R.layout.l_provisioning_error, contentScroll, true);

        setTitle(R.string.title_provisioning_error);

        TextView titleText = ((TextView) contentScroll.findViewById(R.id.title));
        themeManager.applyTextStyle(titleText, appTheme, titleTextStyle);
        titleText.setText(R.string.title_provisioning_error);

        TextView textView = ((TextView) contentScroll.findViewById(R.id.text));
        themeManager.applyTextStyle(textView, appTheme, appTheme.getTextStyle(provisioningStyle.getMessageTextStyle()));
        textView.setText(getString(R.string.prompt_provisioning_error, showLocationPermissionDialog()));

        // Linkify turns the email address inside the error text into a link. LinkMovementMethod is
        // needed for that link to respond to taps.
        Linkify.addLinks(textView, Linkify.EMAIL_ADDRESSES);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        continueButton.setText(R.string.action_start_over);
        cancelText.setText(R.string.action_cancel);
        cancelText.setVisibility(View.VISIBLE);

        // Pending work is cancelled when the error screen appears, so later callbacks come in
        // while step is 13. onFailure ignores that step.
        cancelPending();

        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        imageView.setImageResource(R.drawable.no_connection_icon);
        imageView.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
      }
      break;
    }
  }

  /////////////////////////////////////////////////////////////////////////
  /////  FLOW methods
  /////////////////////////////////////////////////////////////////////////

  protected void setLogo(ImageView imageView) {
    // Step 1 and step 7 call this to fill the header image, and subclasses can override it.
    this.imageView.setImageResource(R.drawable.ic_logo);
  }

  /**
   * Default badge for step 3's combined image. Subclasses can return their own device picture.
   */
  protected Bitmap provisionIfConnected() {
    return BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
  }

  /**
   * Step 4 reaches this right after building its views. With no hardwareSsid it goes to onFailure,
   * and because step is 4 that leads to the error screen.
   */
  protected final void checkHardwareNetwork() {
    if (hardwareSsid == null) {
      onFailure();
    } else {
      continueProvisioning();
    }
  }

  /////////////////////////////////////////////////////////////////////////
  /////  FLOW methods
  /////////////////////////////////////////////////////////////////////////

  @Override
  protected void onLocationEnabled() {
    // Reopens the network list with the current selection after location is turned on. Step 2
    // shows the Wi-Fi list; any other step shows the device list with hardwareSsid.
    String ssid = step == 2 ? wifiSsid : hardwareSsid;
    showScanResults(ssid, step == 3);
  }

  @Override
  public void onWifiSelected(String ssid) {
    // The same selected SSID is stored as the home network or as the device network, depending on
    // the current step.
    connectSavedNetwork(ssid);
  }

  @Override
  protected void onFailure() {
    // Failures count only during the three connecting steps. Elsewhere they leave the screen as it
    // is, so a late failure cannot replace the success or the selection screens.
    if (step == 5 || step == 4 || step == 6) {
      showStep(13);
    }
  }

  @Override
  protected void onSuccess() {
    showStep(7);
  }

  @Override
  protected boolean isBaseMode() {
    // The base and hardware modes both map to step 4, so both report true at the same time.
    return step == 4;
  }

  @Override
  protected boolean isHardwareMode() {
    return step == 4;
  }

  @Override
  protected boolean isProvisioningMode() {
    return step == 6;
  }

  @Override
  protected boolean isHardwareApMode() {
    return step == 5;
  }

  /**
   * The screen switches to step 5 before the base network connection starts. Callbacks that check
   * isHardwareApMode then already see step 5.
   */
  @Override
  protected void onConfigSuccess() {
    showStep(5);
    connectToBaseNetwork();
  }

  @Override
  protected void onHardwareConnected() {
    // A hardware connection continues provisioning only while the first connecting stage is still
    // shown. If the user went back or the flow failed, it is ignored.
    if (step == 4) {
      continueProvisioning();
    }
  }

  @Override
  protected void onBaseConnected() {
    // The device is on the home network, so the online stage (step 6) is shown. A later onSuccess
    // or onFailure moves it on from there.
    showStep(6);
  }

  /**
   * Only step 2 stores the Wi-Fi network. Any other step stores the device network, and continue
   * is enabled only when the step-3 device button exists.
   */
  protected void connectSavedNetwork(String SSID) {
    if (step == 2) {
      wifiSsid = SSID;
      StyledOffsetButton button = ((StyledOffsetButton) contentScroll.findViewById(R.id.action_choose_wifi));
      if (button != null) {
        button.setText(unquote(wifiSsid));
      }
    } else {
      hardwareSsid = SSID;
      StyledOffsetButton button = ((StyledOffsetButton) contentScroll.findViewById(R.id.action_choose_device));
      if (button != null) {
        button.setText(unquote(hardwareSsid));
        continueButton.setEnabled(true);
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////
  /////  Activity events
  /////////////////////////////////////////////////////////////////////////

  @Override
  public void onBackPressed() {
    // Back never goes through onFailure. From steps 4 to 6 it returns to device selection, from 2
    // and 3 it goes back one step (3 goes to 2, 2 goes to 1), and from 1 or 13 it leaves with
    // RESULT_CANCELED.
    if (step == 7) {
      setResultAndFinish();
    } else if (step == 1 || step == 13) {
      navigateBack(true);
    } else if (step == 5 || step == 4 || step == 6) {
      showStep(3);
    } else {
      showStep(step - 1);
    }
  }

  @Override
  protected void applyTheme() {
    super.applyTheme();

    AppTheme appTheme = getAppTheme();
    ThemeManager themeManager = ThemeManager.getInstance();

    WidgetSettings widgetSettings = appTheme.widgetSettings;

    UiUtil.applyThemeToGroup(topLayout, appTheme);

    int backgroundColor = appTheme.parseColor(widgetSettings.body.getBackgroundColor());
    topLayout.setBackgroundColor(backgroundColor);

    ProvisioningStyle provisioningStyle = appTheme.comissioning;
    // showStep reads this color for the connecting steps. A step drawn before applyTheme runs
    // would tint with -1.
    progressColor = appTheme.parseColor(provisioningStyle.getProgressColor());

    UiUtil.styleOffsetButton(continueButton, appTheme, widgetSettings.button.primaryButton);
    themeManager.applyTextStyle(cancelText, appTheme, appTheme.getTextStyle(provisioningStyle.getCancelDefaultTextStyle()));

    // The spinner's drawable is mutated before tinting so that only this progress bar takes the
    // accent color.
    progressBar.getIndeterminateDrawable().mutate().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_export_provisioning);

    setupBackNavigation();

    // All shared views must be looked up before showStep runs below, because showStep writes to
    // each of them.
    imageView = (ImageView) findViewById(R.id.image);

    continueButton = (StyledOffsetButton) findViewById(R.id.action_continue);
    cancelText = (TextView) findViewById(R.id.action_cancel);

    contentScroll = (ScrollView) findViewById(R.id.layout_content);
    topLayout = (LinearLayout) findViewById(R.id.layout_top);

    progressBar = (ProgressBar) findViewById(R.id.progress);

    continueButton.setOnClickListener(buttonListener);
    cancelText.setOnClickListener(buttonListener);

    // A restored activity resumes on the saved step, and a fresh launch starts at the how-to
    // screen (step 1).
    if (savedInstanceState != null) {
      step = savedInstanceState.getInt("step", 1);
      stepPrev = savedInstanceState.getInt("stepPrev", -1);
    } else {
      step = 1;
      stepPrev = -1;
    }

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        navigateBack(true);
      }
    });

    // Subclass state is restored before the first showStep, so the first render already has it.
    // The bundle is null on a fresh launch.
    onRestoreState(savedInstanceState);
    showStep(step);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saved under the same keys that onCreate reads, which lets a recreated activity redraw the
    // same step.
    outState.putInt("step", step);
    outState.putInt("stepPrev", stepPrev);
  }

}

/*
 * Lets the user rename one device of a project. onCreate gets projectId and deviceId from the
 * saved state or the launch extras, finds the Device through the application's project, and shows
 * its name in the field and the title. The text watcher writes every edit straight into that
 * Device object through setName. The setup button and the back key both send an UpdateDeviceAction
 * with the device and finish with deviceId as result data. They differ only in the result code: 2
 * for the setup button, -1 for back. The support_resetup extra controls whether the setup section
 * is shown.
 */
package cc.zenbefen.export.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.zenbefen.export.R;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

/**
 * 
 * Device edit activity.
 */
public class DeviceEditActivity extends BaseActivity {

	private EditText nameEditText;

	/**
	 * This is the object returned by project.getDevice. It is null when the project or the device
	 * is not found, and it is cleared in onDestroy.
	 */
	private Device device;

	/**
	 * These default to 0 when neither the saved state nor the extras contain them.
	 */
	private int projectId;
	private int deviceId;

	private StyledOffsetButton setupDeviceButton;

	@Override
	protected void applyTheme() {
		super.applyTheme();

		AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
		WidgetSettings widgetSettings = appTheme.widgetSettings;

		// The screen background uses the theme's body colour. applyThemeToGroup then styles the
		// children of the top layout.
		int backgroundColor = appTheme.parseColor(widgetSettings.body.getBackgroundColor());
		LinearLayout layoutTop = (LinearLayout) findViewById(R.id.layout_top);
		layoutTop.setBackgroundColor(backgroundColor);
		UiUtil.applyThemeToGroup(layoutTop, appTheme);

		UiUtil.styleEditText(nameEditText, appTheme);

		UiUtil.styleOffsetButton(setupDeviceButton, appTheme, widgetSettings.button.primaryButton);
	}

	private final TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// When no device was found, edits are not stored anywhere.
			if (device != null) {
				device.setName(s.toString());
			}
		}
	};

	private void submitUpdate() {
		sendAction(new UpdateDeviceAction(projectId, device));

		Intent data = new Intent();
		data.putExtra("deviceId", deviceId);
		// Result code 2 marks the setup-button exit, unlike the RESULT_OK (-1) sent on back.
		// Callers can tell the two apart by this code.
		setResult(2, data);

		finish();
	}

	/**
	 * The only shown way to build the launch intent. Its three extra keys are the ones onCreate
	 * reads.
	 */
	public static Intent createIntent(Context context, int projectId, int deviceId, boolean supportResetup) {
		Intent intent = new Intent(context, DeviceEditActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("support_resetup", supportResetup);
		return intent;
	}

	// ------------------------------------------------------
	// Overrides
	// ------------------------------------------------------

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("deviceId", deviceId);

		// Back also sends the update, so a rename is saved whichever way the screen is left.
		sendAction(new UpdateDeviceAction(projectId, device));

		setResult(-1, data);

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_export_device_edit);
		setupBackNavigation();

		nameEditText = (EditText) findViewById(R.id.edit_name);
		nameEditText.addTextChangedListener(nameWatcher);

		setupDeviceButton = (StyledOffsetButton) findViewById(R.id.button_setup_device);
		setupDeviceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitUpdate();
			}
		});

		Intent intent = getIntent();
		// The saved state is preferred over the launch extras. It holds only the two ids, which is
		// why support_resetup is always read from the intent below.
		Bundle bundle = savedInstanceState == null ? intent.getExtras() : savedInstanceState;

		if (bundle != null) {
			projectId = bundle.getInt("projectId");
			deviceId = bundle.getInt("deviceId");
		}

		ZenbefenBaseApp application = (ZenbefenBaseApp) getApplication();

		Project project = application.getProject(projectId);
		if (project != null) {
			device = project.getDevice(deviceId);
		}

		boolean supportResetup = intent.getBooleanExtra("support_resetup", false);

		if (device != null) {
			String name = device.getName();
			nameEditText.setText(name);
			// An empty or null name falls back to the default device name in the title.
			setTitle(TextUtils.isEmpty(name) ? getString(R.string.default_device_name) : name);
		} else {
			setTitle(R.string.default_device_name);
		}

		if (!supportResetup) {
			// When no value was given, support_resetup defaults to false, which hides the setup
			// section.
			findViewById(R.id.layout_setup_device).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		device = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saving the ids lets a recreated activity find the same device again.
		bundle.putInt("projectId", projectId);
		bundle.putInt("deviceId", deviceId);
	}

}

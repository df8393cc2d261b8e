/*
 * Dashboard tied to a single project. restoreState and refreshProject both replace projectId with
 * the project chosen by selectDashProject, so a saved id is not used. Editing a device and showing
 * the devices mode both open WiFiProvisioningActivity for that device, started for a result. A
 * confirmed logout sends LogoutAction, resets the user and returns to StartActivity. Retrying the
 * connection shows the content and asks CommunicationService to reconnect.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.export.activity.ProjectExportActivity;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.LogoutAction;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;

import java.util.List;

/**
 * Dashboard of the one project this app shows: the project whose id App.DashSettings keeps as the
 * dash id. Devices are added and set up through Wi-Fi provisioning.
 */
public final class ProjectActivity extends ProjectExportActivity {

    /**
     * Request code for the provisioning screen started from openDeviceEditor.
     */
    private static final int REQ_PROVISIONING = 100;

    /**
     * When the app holds no project with the stored dash id, its first project (by creation time)
     * becomes the dash and is stored; without projects the stored id is kept.
     */
    private int selectDashProject() {
        App app = (App) getApplication();
        App.DashSettings dashSettings = (App.DashSettings) app.userStore;

        // Example: if the stored id is 7 and project 7 is gone, the first sorted project (say id
        // 3) becomes the dash and 3 is saved.
        int dashId = dashSettings.getDashId();
        if (app.getProject(dashId) == null) {
            List<Project> projects = app.getSortedProjects();
            if (!projects.isEmpty()) {
                dashId = projects.get(0).getId();
                dashSettings.setDashId(dashId);
            }
        }
        return dashId;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // savedInstanceState is not read; the dash selection always decides the project.
        projectId = selectDashProject();
    }

    @Override
    protected void refreshProject() {
        // Must run before super so the base refreshes the current dash project.
        projectId = selectDashProject();
        super.refreshProject();
    }

    @Override
    protected void openDeviceEditor(Device device) {
        Intent intent = new Intent(this, WiFiProvisioningActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", device.getId());
        startActivityForResult(intent, REQ_PROVISIONING);
    }

    @Override
    protected void showDevicesMode(boolean sendGetDevices) {
        if (sendGetDevices) {
            // The device list is requested first, then the editor opens with the default device
            // whether or not a request was sent.
            sendAction(new GetDevicesAction(projectId));
        }
        openDeviceEditor(project.getDefaultDevice());
    }

    @Override
    protected boolean isWifiProject() {
        return ((App) getApplication()).isWifiProvisioningEnabled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            showLogoutConfirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPositive(String tag) {
        // Any other dialog tag goes to the base class.
        if ("logout".equals(tag)) {
            // The logout action is sent before the local user is reset. finish removes the
            // dashboard from the back stack.
            sendAction(new LogoutAction());
            ((App) getApplication()).resetUser();
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            super.onPositive(tag);
        }
    }

    @Override
    protected void retryConnection() {
        // Shows the content before the reconnect request is sent to the service.
        showContent();

        Intent intent = new Intent(this, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.RECONNECT");
        startService(intent);
    }
}

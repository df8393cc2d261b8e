package cc.zenbefen.appexport;

import android.content.Context;
import android.content.Intent;

import cc.zenbefen.appexport.activity.ProjectActivity;

public class NotificationWorker extends com.zenbefen.android.notifications.NotificationWorker {

    /**
     * projectId is not put into the intent, so every notification opens the same project screen.
     */
    @Override
    protected Intent createIntent(Context context, int projectId) {
        Intent intent = new Intent(context, ProjectActivity.class);
        //open the project screen in a fresh task without a transition animation
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }
}

/*
 * Background job that loads hardware board models from the application's assets, honouring offline
 * mode, and hands the list back to the application. The application reference is dropped after a
 * run, a cancel or a failure, and a throwable never causes a retry.
 */
package com.zenbefen.android.task;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.model.boards.BoardsLoader;
import com.zenbefen.android.model.boards.HardwareModel;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.List;

public final class BoardsLoadTask extends Job {

    private ZenbefenBaseApp application;

    public BoardsLoadTask(ZenbefenBaseApp application) {
        // Params(1) gives this job priority 1 in the job queue.
        super(new Params(1));
        this.application = application;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        application = null;
        return false;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // This needs application to still be set, since success, cancel and failure each null it.
        List<HardwareModel> hardwareModelList = BoardsLoader.loadModels(application.getAssets(), application.isOfflineMode());
        application.setHardwareModels(hardwareModelList);
        application = null;
    }

    @Override
    protected void onCancel() {
        application = null;
    }

}

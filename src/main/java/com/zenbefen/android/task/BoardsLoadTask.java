package com.zenbefen.android.task;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.model.boards.BoardsLoader;
import com.zenbefen.android.model.boards.HardwareModel;
import com.c.a.a.c_2;
import com.c.a.a.g_2;

import java.util.List;

public final class BoardsLoadTask extends c_2 {

    private ZenbefenBaseApp application;

    public BoardsLoadTask(ZenbefenBaseApp application) {
        super(new g_2(1));
        this.application = application;
    }

    @Override
    protected boolean a(Throwable throwable) {
        application = null;
        return false;
    }

    @Override
    public void a() {
    }

    @Override
    public void b() throws Throwable {
        List<HardwareModel> hardwareModelList = BoardsLoader.loadModels(application.getAssets(), application.isOfflineMode());
        application.setHardwareModels(hardwareModelList);
        application = null;
    }

    @Override
    protected void c() {
        application = null;
    }

}

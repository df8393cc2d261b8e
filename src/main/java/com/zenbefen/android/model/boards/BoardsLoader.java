/*
 * Builds the list of board models from JSON files in the app assets. Release boards come first,
 * then the LightBlue-Bean file from the debug folder on every call, then, in debug builds only,
 * every other debug board. One parser is shared for the whole load. A file that fails to parse is
 * logged and skipped; a folder that cannot be listed ends loading and returns what was collected
 * so far.
 */
package com.zenbefen.android.model.boards;

import android.content.res.AssetManager;

import com.zenbefen.android.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BoardsLoader {

    private static final String PATH_BOARDS_RELEASE = "boards";
    private static final String PATH_BOARDS_DEBUG = "boards/debug";
    private static final String FILENAME_LBB = "LightBlue-Bean.json";
    private static final String BOARD_FILE_EXTENSION = "json";

    private static void loadBoard(List<HardwareModel> models, HardwareModelParser hmp,
                                  String path, String name) {
        // Any exception, including one thrown by Gson or by the HardwareModel constructor, is
        // logged and that board is left out, so one bad file does not stop the others.
        try {
            models.add(hmp.parse(path + "/" + name));
        } catch (Exception e) {
            AppLog.logError("Boards", "Error reading boards info. File '" + path + "/" + name + "'", e);
        }
    }

    public static List<HardwareModel> loadModels(AssetManager assetManager, boolean isDebug) {
        List<HardwareModel> models = new ArrayList<>();

        String[] fileList;
        try {
            fileList = assetManager.list(PATH_BOARDS_RELEASE);
        } catch (IOException e) {
            AppLog.logError("Boards", "Error listing boards assets", e);
            // Returns the empty list, so the LightBlue-Bean board is not loaded either.
            return models;
        }

        HardwareModelParser hmp = new HardwareModelParser(assetManager);

        for (String file : fileList) {
            // The suffix has no dot, so this matches any name ending in "json"; a subfolder name
            // such as "debug" does not match.
            if (file.endsWith(BOARD_FILE_EXTENSION)) {
                loadBoard(models, hmp, PATH_BOARDS_RELEASE, file);
            }
        }

        //load LBB always
        loadBoard(models, hmp, PATH_BOARDS_DEBUG, FILENAME_LBB);

        //load debug boards
        if (isDebug) {
            // A failure here still returns the release boards and the LightBlue-Bean board already
            // added.
            try {
                fileList = assetManager.list(PATH_BOARDS_DEBUG);
            } catch (IOException e) {
                AppLog.logError("Boards", "Error listing debug boards assets", e);
                return models;
            }

            for (String file : fileList) {
                // LightBlue-Bean is skipped here because it was already added above, which keeps
                // it from appearing twice.
                if (file.endsWith(BOARD_FILE_EXTENSION) && !file.equals(FILENAME_LBB)) {
                    loadBoard(models, hmp, PATH_BOARDS_DEBUG, file);
                }
            }
        }

        return models;
    }

    private BoardsLoader() {
    }

}

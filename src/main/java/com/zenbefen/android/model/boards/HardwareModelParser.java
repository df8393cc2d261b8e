/*
 * Reads one board JSON file from the assets with Gson and wraps the result in a HardwareModel. The
 * stream is closed in the finally block even when reading or parsing throws. The model is built
 * only after the stream is closed.
 */
package com.zenbefen.android.model.boards;

import android.content.res.AssetManager;

import com.zenbefen.android.model.boards.json.Board;
import com.zenbefen.android.utils.StreamUtils;
import com.zenbefen.android.utils.WidgetGsonFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class HardwareModelParser {

    private final Gson gson;
    private final AssetManager assetManager;

    HardwareModelParser(AssetManager assetManager) {
        this.assetManager = assetManager;
        this.gson = WidgetGsonFactory.createPlainGson();
    }

    public HardwareModel parse(String path) throws IOException {
        InputStream is = null;
        Board board;
        try {
            is = assetManager.open(path);
            // Gson returns null for empty input, and the HardwareModel constructor then throws;
            // BoardsLoader catches that and skips the file.
            board = gson.fromJson(new InputStreamReader(is, "UTF-8"), Board.class);
        } finally {
            StreamUtils.close(is);
        }
        return new HardwareModel(board);
    }

}

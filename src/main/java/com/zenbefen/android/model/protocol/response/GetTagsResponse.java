/*
 * Carries the list of tags returned from a tag query under a fixed type byte.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.ArrayList;

public class GetTagsResponse extends ServerResponse {

    private ArrayList<Tag> tags;

    public GetTagsResponse(int id, short status, ArrayList<Tag> tags) {
        super(id, status, (byte) 49);

        // Stores the caller's list reference directly, so later changes to it are visible through
        // getTags.
        this.tags = tags;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }
}

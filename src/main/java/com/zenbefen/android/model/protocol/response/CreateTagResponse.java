/*
 * Wraps the Tag returned when a tag is created; the given reference is stored unchanged and
 * returned by getTag.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.ServerResponse;

public class CreateTagResponse extends ServerResponse {

    private Tag tag;

    public CreateTagResponse(int id, short status, Tag tag) {
        super(id, status, (byte) 46);
        this.tag = tag;
    }

    public Tag getTag() {
        return tag;
    }
}

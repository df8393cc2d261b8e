/*
 * Project action carrying a retry counter that starts at 1 and a limit that defaults to 3, both
 * parcelled after the project id with the limit first.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

@SuppressLint("ParcelCreator")
public class RetryProjectServerAction extends ProjectServerAction {

    private static final int DEFAULT_MAX_RETRY_COUNT = 3;
    private int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    /**
     * Starts at 1 rather than 0; callers advance it with setRetryCount and can compare it with
     * getMaxRetryCount.
     */
    private int retryCount = 1;

    public RetryProjectServerAction(int projectId, byte actionId) {
        super(projectId, actionId);
    }

    protected RetryProjectServerAction(Parcel in) {
        super(in);
        // Reads must follow writeToParcel's order, limit before count, or the two values swap.
        maxRetryCount = in.readInt();
        retryCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Protected, so only subclasses or code in this package can change the limit.
     */
    protected void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.maxRetryCount);
        dest.writeInt(this.retryCount);
    }

}

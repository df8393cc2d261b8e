/*
 * Base fragment that keeps itself registered as a server response listener on its BaseActivity
 * only while it is resumed. onResume adds it and onPause removes it, so it is registered only
 * between those two calls. A host that is not a BaseActivity never registers it.
 */
package com.zenbefen.android.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.communication.CommunicationService;

public abstract class CommunicationFragment extends Fragment implements CommunicationService.ServerResponseListener {

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addListener(this);
        }
    }

}

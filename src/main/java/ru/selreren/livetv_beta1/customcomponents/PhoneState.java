/*
 * Forwards the telephony call-state callback to a MyPhoneStateListener. A null listener throws
 * NullPointerException on the first callback.
 */
package ru.selreren.livetv_beta1.customcomponents;

import android.telephony.PhoneStateListener;

public class PhoneState extends PhoneStateListener {
    public interface MyPhoneStateListener {
        void onCallStateChanged(int state, String incomingNumber);
    }

    private final MyPhoneStateListener listener;

    public PhoneState(MyPhoneStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        listener.onCallStateChanged(state, incomingNumber);
    }
}

package com.syrivan.skitudelibrary.Utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver whose target can be set and cleared, so a screen that passes it to another one
 * gets the results while it is attached and none after it has let go. Results that arrive with no
 * target are dropped.
 */
public class DetachableResultReceiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver mReceiver;

    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Passing null detaches. Results sent afterwards are dropped until a receiver is set again.
     */
    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Runs on the thread of the Handler given to the constructor.
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}

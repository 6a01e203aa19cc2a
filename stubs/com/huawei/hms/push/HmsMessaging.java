// Stand-in for Huawei Mobile Services push (not served by any registry): turning push on completes at once.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task turnOnPush() {
        return new Task();
    }

    public interface OnCompleteListener {
        void onComplete(Task task);
    }

    public static class Task {
        public Task addOnCompleteListener(OnCompleteListener listener) {
            listener.onComplete(this);
            return this;
        }

        public boolean isSuccessful() {
            return true;
        }

        public Exception getException() {
            return null;
        }
    }
}

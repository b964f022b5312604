/*
 * Carries a thread-pool size as an event value; its constructor is package-private, so only this
 * package can create one.
 */
package com.syrivan.skitudelibrary.Utils;

public class UploadEvents {
    public static class SendThreadPoolSize{
        int threadPoolSize;

        SendThreadPoolSize(int threadPoolSize){
            this.threadPoolSize = threadPoolSize;
        }

        public int getThreadPoolSize() {
            return threadPoolSize;
        }
    }
}

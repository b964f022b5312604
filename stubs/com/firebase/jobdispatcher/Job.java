// Stand-in for Firebase JobDispatcher's Job and its Builder (com.firebase.jobdispatcher): which
// JobService runs, under which tag, and when.
package com.firebase.jobdispatcher;

public final class Job {

    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final Trigger trigger;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
        this.recurring = builder.recurring;
        this.trigger = builder.trigger;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        /**
         * Defaults to a window of 0 to 30 seconds, where the library's builder defaults to
         * Trigger.NOW.
         */
        private Trigger trigger = Trigger.executionWindow(0, 30);

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}

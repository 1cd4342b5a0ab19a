// Stand-in for com.google.android.gms.gcm.PeriodicTask (play-services-gcm, served by no registry): a task run again every period.
package com.google.android.gms.gcm;

public class PeriodicTask {
    final Class<? extends GcmTaskService> service;
    final String tag;
    /** Seconds. */
    final long period;

    private PeriodicTask(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        period = builder.period;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private long period;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Seconds between runs; the first run is one period after scheduling. */
        public Builder setPeriod(long seconds) {
            this.period = seconds;
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}

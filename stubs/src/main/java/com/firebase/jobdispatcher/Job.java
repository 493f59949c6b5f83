// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, deprecated, not on Maven Central)
// com.firebase.jobdispatcher.Job and its builder.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    private final String service;
    private final String tag;
    private final boolean recurring;
    private final int lifetime;
    private final Trigger.ExecutionWindow trigger;
    private final boolean replaceCurrent;
    private final RetryStrategy retryStrategy;
    private final int constraints;
    private final Bundle extras;

    private Job(Builder b) {
        this.service = b.service;
        this.tag = b.tag;
        this.recurring = b.recurring;
        this.lifetime = b.lifetime;
        this.trigger = b.trigger;
        this.replaceCurrent = b.replaceCurrent;
        this.retryStrategy = b.retryStrategy;
        this.constraints = b.constraints;
        this.extras = b.extras;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public int getLifetime() {
        return lifetime;
    }

    public Trigger.ExecutionWindow getTrigger() {
        return trigger;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public int getConstraints() {
        return constraints;
    }

    public static final class Builder {
        private String service;
        private String tag;
        private boolean recurring;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private Trigger.ExecutionWindow trigger = Trigger.NOW;
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int constraints;
        private Bundle extras;

        Builder() {}

        public Builder setService(Class<? extends JobService> serviceClass) {
            this.service = serviceClass.getName();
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

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger.ExecutionWindow trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            int all = 0;
            for (int c : constraints) all |= c;
            this.constraints = all;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            if (service == null) throw new IllegalStateException("A job needs a service");
            if (tag == null) throw new IllegalStateException("A job needs a tag");
            return new Job(this);
        }
    }
}

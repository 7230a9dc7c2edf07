// Stand-in for ironSource Ad Quality's task (the served SDK can't run here): the job TaskManager keeps under a key,
// with the members TaskManager calls. A job holds the value it was made with and runs only once started.
package com.ironsource.adqualitysdk.sdk.tasks;

final class Job2 {
    private final String value;
    private boolean running;

    Job2(String value) {
        this.value = value;
    }

    boolean isRunning() {
        return running;
    }

    String getValue() {
        return value;
    }
}

// Stand-in for ironSource Ad Quality's task listener (the served SDK can't run here): the type TaskManager.Callback2 extends.
package com.ironsource.adqualitysdk.sdk.tasks;

public interface Listener {
}

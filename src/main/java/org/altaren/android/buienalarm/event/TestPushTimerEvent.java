package org.altaren.android.buienalarm.event;

/**
 * This event is sent when the test push timer is to start or stop
 */
public class TestPushTimerEvent {
    private final boolean startTimer;

    public TestPushTimerEvent(boolean startTimer) {
        this.startTimer = startTimer;
    }

    public boolean getStartTimer() {
        return startTimer;
    }
}

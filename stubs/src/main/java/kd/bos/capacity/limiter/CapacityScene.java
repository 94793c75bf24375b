/*
 * Stand-in for the platform's capacity-limit scene: what is limited (number and title), the
 * largest count allowed, and whether a count past it is logged, alarmed and refused.
 */
package kd.bos.capacity.limiter;

public class CapacityScene {
    private final String number;
    private final String title;
    private final int max;
    private final boolean logEnabled;
    private final boolean alarmEnabled;
    private final boolean refuseEnabled;
    private boolean messageAppend = true;

    public CapacityScene(String number, String title, int max, boolean logEnabled, boolean alarmEnabled,
            boolean refuseEnabled) {
        this.number = number;
        this.title = title;
        this.max = max;
        this.logEnabled = logEnabled;
        this.alarmEnabled = alarmEnabled;
        this.refuseEnabled = refuseEnabled;
    }

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public int getMax() {
        return max;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isRefuseEnabled() {
        return refuseEnabled;
    }

    public boolean isMessageAppend() {
        return messageAppend;
    }

    public void setMessageAppend(boolean messageAppend) {
        this.messageAppend = messageAppend;
    }
}

/*
 * Holds one parsed version file. The update policies subtract its version codes to compare
 * versions, and they compare its interval in milliseconds with the time since the last stored
 * update.
 */
package app.config.online;

public class VersionInfo {
    private int versionCode;
    private long intervalTime;

    public long getIntervalTime() {
        return intervalTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "TestVersion{" +
                "mVersionCode='" + versionCode + '\'' +
                ", mIntervalTime=" + intervalTime +
                '}';
    }
}

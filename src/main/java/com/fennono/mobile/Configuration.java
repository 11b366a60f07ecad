package com.fennono.mobile;

/**
 * Process-wide settings held in one instance created eagerly. The field is public and not final,
 * so it can be replaced.
 */
public class Configuration {

    public final static String FIRST_SALT_PART = "jleboroolRlxFnqqgoxlpavvhszxaxnm";

    public static Configuration instance = new Configuration();

    // The debug mode
    private boolean mDebugMode = false;

    // Max time between two adjacent sessions in millisecond.
    // Two adjacent sessions which time interval is less than or equal to this
    // value will be recognized as in the same time.
    private int mSessionTimeoutMillis = 1000 * 60 * 30;

    // Report policy, include REPORT_POLICY_AT_LAUNCH and
    // REPORT_POLICY_BY_INTERVAL
    private int mReportPolicy = 2;

    /**
     * Copy of the policy set by the int setter. The string setter changes only mReportPolicy, so
     * setReportPolicyToOld can undo it.
     */
    private int mReportPolicyOld = 2;

    // Default 30 seconds = 30000
    private int mReportAFIntervalMillis = 30000;

    // Report interval in millisecond
    private int mReportIntervalMillis = 30 * 1000;

    // Cached requests limit
    private int mCachedRequestLimit = 1000;

    private boolean openActivityDurationTrack = true;

    // 获取联系人信息标志，默认不获取
    private boolean mContacts = false;

    /**
     * In milliseconds: 3000 is 3 seconds. This accessor pair and the contacts and duration-track
     * pairs are not synchronized, unlike the rest.
     */
    private int connectTimeout = 3000;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public boolean isContacts() {
        return mContacts;
    }

    public void setContacts(boolean contacts) {
        this.mContacts = contacts;
    }

    public boolean isOpenActivityDurationTrack() {
        return openActivityDurationTrack;
    }

    public void setOpenActivityDurationTrack(boolean openActivityDurationTrack) {
        this.openActivityDurationTrack = openActivityDurationTrack;
    }

    public static Configuration getInstance() {
        return instance;
    }

    /**
     * Set debug mode. When it's in debug mode, some debugging information
     * is printed.
     * Default it's false.
     */
	public synchronized void setDebugMode(boolean debugMode) {
		this.mDebugMode = debugMode;
	}

	public synchronized boolean getDebugMode() {
		return mDebugMode;
	}

	public synchronized void setSessionTimeoutMillis(int sessionTimeoutMillis) {
		this.mSessionTimeoutMillis = sessionTimeoutMillis;
	}

	public synchronized int getSessionTimeoutMillis() {
		return mSessionTimeoutMillis;
	}

	/**
	 * Sets both the current and the saved policy, so a later setReportPolicyToOld returns to this
	 * value.
	 */
	public synchronized void setReportPolicy(int policy) {
		this.mReportPolicy = policy;
        this.mReportPolicyOld = policy;
    }

    /**
     * Maps "at_launch" to 1 and "by_interval" to 2. Null or any other ID leaves the policy
     * unchanged, and the saved policy is never touched.
     */
    public synchronized void setReportPolicy(String templateID) {
        if(templateID != null){
            if(templateID.equals("at_launch")){
                this.mReportPolicy = 1;
            }else if(templateID.equals("by_interval")){
                this.mReportPolicy = 2;
            }
        }
    }

    public synchronized void setReportPolicyToOld() {
        this.mReportPolicy = mReportPolicyOld;
    }

	/**
	 * Policy 3 makes AddRequest send each request at once. Policy 2 makes SendRequests reschedule
	 * itself after each run.
	 */
	public synchronized int getReportPolicy() {
		return mReportPolicy;
	}

    public synchronized void setReportIntervalMillis(int ms) {
        this.mReportIntervalMillis = ms;
    }

    public synchronized int getReportIntervalMillis() {
        return mReportIntervalMillis;
    }

    public synchronized void setReportAFIntervalMillis(int ms) {
        this.mReportAFIntervalMillis = ms;
    }

    public synchronized int getReportAFIntervalMillis() {
        return mReportAFIntervalMillis;
    }

    /**
     * Once a queue reaches this count, AddRequest starts a new array instead of appending.
     */
    public synchronized void setCachedRequestLimit(int count) {
        this.mCachedRequestLimit = count;
    }

    public synchronized int getCachedRequestLimit() {
        return mCachedRequestLimit;
    }
}

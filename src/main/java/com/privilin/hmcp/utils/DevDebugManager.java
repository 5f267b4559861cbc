package com.privilin.hmcp.utils;

/**
 * Developer debug switches; all off by default.
 */
public class DevDebugManager {
    private static final DevDebugManager sInstance = new DevDebugManager();

    private final DevDebugConfig mDevDebugConfig = new DevDebugConfig();

    public static DevDebugManager getInstance() {
        return sInstance;
    }

    public DevDebugConfig getDevDebugConfig() {
        return mDevDebugConfig;
    }

    /**
     * Plain public fields set directly by the app. The getters only read them.
     */
    public static class DevDebugConfig {
        /** Skip the connection to the instance WebSocket service. */
        public boolean notConnectWsService;
        /** Connect to the instance WebSocket service only after delayConnectWsServiceTime ms. */
        public boolean delayConnectWsService;
        /**
         * Delay in ms, used together with delayConnectWsService.
         */
        public long delayConnectWsServiceTime;

        public boolean isNotConnectWsService() {
            return notConnectWsService;
        }

        public boolean isDelayConnectWsService() {
            return delayConnectWsService;
        }

        public long getDelayConnectWsServiceTime() {
            return delayConnectWsServiceTime;
        }
    }
}

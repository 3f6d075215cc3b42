/*
 * Wires up the SDK's shared components and hands out API implementations. Setup creates the logger
 * first, then the user session, then the response handler, and publishes the first two through
 * LoggerHolder and UserSessionHolder. createApi repeats that setup, looks the requested interface
 * up in a static map and injects the shared requester into a fresh implementation instance. Any
 * failure is logged and gives null.
 */
package com.mob.bbssdk.core;

import com.mob.bbssdk.API;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.api.forum.BaseApi;
import com.mob.bbssdk.core.impl.LocalSessionStore;
import com.mob.bbssdk.core.impl.ResponseHandler;
import com.mob.bbssdk.core.impl.SdkLogger;

import java.util.HashMap;

public class ApiManager {

    /**
     * Static, so the double-checked setup is serialised across all manager instances and not just
     * within one.
     */
    public static final Object LOCK = new Object();

    private UserSession userSession;
    private Logger logger;
    private ApiRequester requester;

    /**
     * Maps each public API interface to the BaseApi subclass created for it; ForumAPI and UserAPI
     * are the only entries.
     */
    private static final HashMap<Class<? extends API>, Class<? extends BaseApi>> apiClassMap;

    static {
        apiClassMap = new HashMap<Class<? extends API>, Class<? extends BaseApi>>();
        apiClassMap.put(ForumAPI.class, com.mob.bbssdk.api.forum.ForumApiImpl.class);
        apiClassMap.put(UserAPI.class, com.mob.bbssdk.api.forum.UserApiImpl.class);
    }

    /**
     * Every step of the setup checks for null first, so calling it again after the first run
     * changes nothing.
     */
    public void init() {
        initComponents();
    }

    private void initComponents() {
        // The logger must come first, because createApi's catch block and ApiRequester call
        // LoggerHolder.getLogger, which throws until a logger is set.
        initLogger();
        initUserSession();
        initRequester();
    }

    private void initUserSession() {
        if (this.userSession == null) {
            synchronized (LOCK) {
                if (this.userSession == null) {
                    this.userSession = LocalSessionStore.getInstance();
                    UserSessionHolder.setUserSession(userSession);
                }
            }
        }
    }

    private void initLogger() {
        if (logger == null) {
            synchronized (LOCK) {
                if (logger == null) {
                    logger = SdkLogger.getInstance();
                    LoggerHolder.setLogger(logger);
                }
            }
        }
    }

    private void initRequester() {
        if (requester == null) {
            synchronized (LOCK) {
                if (requester == null) {
                    // One ResponseHandler per manager, shared by every API implementation this
                    // manager creates.
                    requester = new ResponseHandler();
                }
            }
        }
    }

    public <T extends API> T createApi(Class<T> cls) {
        try {
            initComponents();

            // For an interface that is not in the map, implCls is null and newInstance throws
            // NullPointerException. That exception is caught and logged, and the method returns
            // null.
            Class<? extends BaseApi> implCls = apiClassMap.get(cls);
            BaseApi impl = implCls.newInstance();
            impl.setRequester(requester);

            return (T) impl;
        } catch (Throwable e) {
            LoggerHolder.getLogger().d(e);
        }

        return null;
    }

}

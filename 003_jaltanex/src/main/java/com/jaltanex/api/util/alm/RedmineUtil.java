package com.jaltanex.api.util.alm;

import com.taskadapter.redmineapi.RedmineManager;
import com.taskadapter.redmineapi.RedmineManagerFactory;

import org.springframework.stereotype.Component;

/**
 * Clients for an on-premise Redmine server at its uri, signed in with the user's API key.
 */
@Component
public class RedmineUtil {

    public RedmineManager createRedmineOnPremiseCommunicator(String uri, String apiKey) {
        return RedmineManagerFactory.createWithApiKey(checkServerInfoPath(uri), apiKey);
    }

    /**
     * The server uri without a trailing "/", so API paths (which start with "/") can be appended.
     */
    public String checkServerInfoPath(String uri) {
        return uri != null && uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
    }
}

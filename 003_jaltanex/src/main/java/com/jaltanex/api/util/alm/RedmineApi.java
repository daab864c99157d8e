package com.jaltanex.api.util.alm;

import lombok.Getter;

import org.springframework.stereotype.Component;

/**
 * Paths of the Redmine REST API relative to the server's uri; {id} stands for a record's id.
 */
@Getter
@Component
public class RedmineApi {

    private final Endpoint endpoint = new Endpoint();

    @Getter
    public static class Endpoint {
        private final String project = "/projects/{id}.json";
    }

    public String replaceID(String endpoint, String id) {
        return endpoint.replace("{id}", id);
    }
}

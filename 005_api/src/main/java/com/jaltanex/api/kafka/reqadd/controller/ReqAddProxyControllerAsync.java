/*
 * Exposes four JSON endpoints under the async prefix that turn node add, update, remove and move
 * requests into queued messages. Each handler passes the path table name and the raw request body
 * string to ReqAddProxyServiceAsync.publishToKafka, together with a fixed operation name and a
 * method label. It returns the service's Mono unchanged, so the map that Mono emits becomes the
 * JSON response body.
 */
package com.jaltanex.api.kafka.reqadd.controller;

import com.jaltanex.api.kafka.reqadd.service.ReqAddProxyServiceAsync;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/auth-user/api/arms/reqAdd/async")
public class ReqAddProxyControllerAsync {

    private static final Logger log = LoggerFactory.getLogger(ReqAddProxyControllerAsync.class);
    private final ReqAddProxyServiceAsync reqAddProxyServiceAsync;

    /**
     * The consumes setting matches only requests whose Content-Type is application/json, and
     * Spring rejects other requests before this method runs. The body is bound as an unparsed
     * String, so no JSON validation happens at this layer.
     */
    @PostMapping(
            value = "/{changeReqTableName}/addNode.do",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public Mono<Map<String, Object>> addNode(
            @PathVariable String changeReqTableName,
            @RequestBody String payload) {

        // The "POST" label is just a value handed to the service and has no effect on routing.
        // updateNode and moveNode below also pass "POST", while the sync controller labels the
        // same operations "PUT".
        return reqAddProxyServiceAsync.publishToKafka(
                "ADD_NODE",
                "POST",
                changeReqTableName,
                payload
        );
    }

    @PostMapping(
            value = "/{changeReqTableName}/updateNode.do",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public Mono<Map<String, Object>> updateNode(
            @PathVariable String changeReqTableName,
            @RequestBody String payload) {

        return reqAddProxyServiceAsync.publishToKafka(
                "UPDATE_NODE",
                "POST",
                changeReqTableName,
                payload
        );
    }

    /**
     * This DELETE mapping still requires a JSON request body, and that body is forwarded as the
     * payload exactly like in the POST handlers.
     */
    @DeleteMapping(
            value = "/{changeReqTableName}/removeNode.do",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public Mono<Map<String, Object>> removeNode(
            @PathVariable String changeReqTableName,
            @RequestBody String payload) {

        return reqAddProxyServiceAsync.publishToKafka(
                "REMOVE_NODE",
                "DELETE",
                changeReqTableName,
                payload
        );
    }

    @PostMapping(
            value = "/{changeReqTableName}/moveNode.do",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public Mono<Map<String, Object>> moveNode(
            @PathVariable String changeReqTableName,
            @RequestBody String payload) {

        return reqAddProxyServiceAsync.publishToKafka(
                "MOVE_NODE",
                "POST",
                changeReqTableName,
                payload
        );
    }

    /**
     * Spring injects the service through this constructor, and it is the only collaborator the
     * handlers call.
     */
    public ReqAddProxyControllerAsync(final ReqAddProxyServiceAsync reqAddProxyServiceAsync) {
        this.reqAddProxyServiceAsync = reqAddProxyServiceAsync;
    }
}

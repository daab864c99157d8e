/*
 * Exposes six endpoints under the sync prefix that read the request body themselves and hand it to
 * ReqAddProxyServiceSync.publishToKafka with a fixed operation name and method label. Each handler
 * chains RequestBodyExtractor.extract into the service with flatMap, so publishing starts only
 * after the body has been fully read. The map the service emits becomes the response body. Unlike
 * the async controller, these mappings declare no consumes constraint, so requests with any
 * Content-Type reach the extractor.
 */
package com.jaltanex.api.kafka.reqadd.controller;

import com.jaltanex.api.kafka.reqadd.service.ReqAddProxyServiceSync;
import com.jaltanex.api.util.RequestBodyExtractor;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/auth-user/api/arms/reqAdd/sync")
public class ReqAddProxyControllerSync {

    private static final Logger log = LoggerFactory.getLogger(ReqAddProxyControllerSync.class);
    private final ReqAddProxyServiceSync reqAddProxyServiceSync;
    private final RequestBodyExtractor requestBodyExtractor;

    @PostMapping("/{changeReqTableName}/addNode.do")
    public Mono<Map<String, Object>> addNode(
            @PathVariable String changeReqTableName,
            ServerHttpRequest request) {
        // If extract completes without a value, flatMap never calls the service and the handler
        // emits nothing. If extract signals an error, that error propagates unchanged, because the
        // service turns into maps only the errors raised inside publishToKafka.
        return requestBodyExtractor.extract(request)
                .flatMap(payload ->
                        reqAddProxyServiceSync.publishToKafka(
                                "ADD_NODE",
                                "POST",
                                changeReqTableName,
                                payload
                        )
                );
    }

    @PostMapping("/{changeReqTableName}/updateNode.do")
    public Mono<Map<String, Object>> updateNode(
            @PathVariable String changeReqTableName,
            ServerHttpRequest request) {

        // The label is "PUT" although the route is mapped with POST. The label travels inside the
        // Kafka message and does not affect how this endpoint is matched.
        return requestBodyExtractor.extract(request)
                .flatMap(payload->
                        reqAddProxyServiceSync.publishToKafka(
                                "UPDATE_NODE",
                                "PUT",
                                changeReqTableName,
                                payload
                        )
                );
    }

    /**
     * The payload for this DELETE comes from the request body, read by the same extractor as the
     * other handlers.
     */
    @DeleteMapping("/{changeReqTableName}/removeNode.do")
    public Mono<Map<String, Object>> removeNode(
            @PathVariable String changeReqTableName,
            ServerHttpRequest request) {
        return requestBodyExtractor.extract(request)
                .flatMap(payload ->reqAddProxyServiceSync.publishToKafka(
                        "REMOVE_NODE",
                        "DELETE",
                        changeReqTableName,
                        payload
                ));
    }

    @PostMapping("/{changeReqTableName}/moveNode.do")
    public Mono<Map<String, Object>> moveNode(
            @PathVariable String changeReqTableName,
            ServerHttpRequest request) {

        return requestBodyExtractor.extract(request)
                .flatMap(payload->reqAddProxyServiceSync.publishToKafka(
                        "MOVE_NODE",
                        "PUT",
                        changeReqTableName,
                        payload
                ));
    }

    /**
     * UPDATE_DATABASE and UPDATE_DATE below exist only on this controller. They follow the same
     * extract-then-publish chain with a "PUT" label.
     */
    @PostMapping("/{changeReqTableName}/updateDataBase.do")
    public Mono<Map<String, Object>> updateDataBase(
            @PathVariable String changeReqTableName,
            ServerHttpRequest request) {
        return requestBodyExtractor.extract(request)
                .flatMap(payload->reqAddProxyServiceSync.publishToKafka(
                        "UPDATE_DATABASE",
                        "PUT",
                        changeReqTableName,
                        payload
                ));
    }

    @PostMapping("/{changeReqTableName}/updateDate.do")
    public Mono<Map<String, Object>> updateDate(
            @PathVariable String changeReqTableName,
            ServerHttpRequest request) {
        return requestBodyExtractor.extract(request)
                .flatMap(payload->reqAddProxyServiceSync.publishToKafka(
                        "UPDATE_DATE",
                        "PUT",
                        changeReqTableName,
                        payload
                ));
    }

    /**
     * Spring injects both collaborators. The extractor must yield the body as the String payload
     * that publishToKafka expects.
     */
    public ReqAddProxyControllerSync(final ReqAddProxyServiceSync reqAddProxyServiceSync, final RequestBodyExtractor requestBodyExtractor) {
        this.reqAddProxyServiceSync = reqAddProxyServiceSync;
        this.requestBodyExtractor = requestBodyExtractor;
    }
}

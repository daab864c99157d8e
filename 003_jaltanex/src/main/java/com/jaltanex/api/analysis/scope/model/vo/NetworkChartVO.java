/*
 * Carries a graph of links and nodes for a network chart. The outer class and both nested classes
 * expose Lombok getters and no setters. Each is built through its constructors, or through a
 * builder that passes fields in declaration order.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import lombok.Builder;
import lombok.Getter;

import java.util.List;

@Builder
@Getter
public class NetworkChartVO {

    /**
     * These fields are package-private but have public getters; the lists are the caller's own
     * references.
     */
    List<Link> links;

    List<Node> nodes;

    @Builder
    @Getter
    public static class Link {
        /**
         * Source and target are plain strings, and nothing here checks that they match a node id.
         */
        String source;

        String target;

        String relation;

        public Link() {
        }

        public Link(String source, String target, String relation) {
            this.source = source;
            this.target = target;
            this.relation = relation;
        }
    }

    @Builder
    @Getter
    public static class Node {
        String id;
        String type;
        String key;
        String parentReqKey;

        Boolean isReq;

        List<Long> versions;

        String serverId;

        Long reqLink;

        public Node() {
        }

        public Node(String id, String type, String key, String parentReqKey, Boolean isReq, List<Long> versions, String serverId, Long reqLink) {
            this.id = id;
            this.type = type;
            this.key = key;
            this.parentReqKey = parentReqKey;
            this.isReq = isReq;
            this.versions = versions;
            this.serverId = serverId;
            this.reqLink = reqLink;
        }
    }

    public NetworkChartVO() {
    }

    public NetworkChartVO(List<Link> links, List<Node> nodes) {
        this.links = links;
        this.nodes = nodes;
    }
}

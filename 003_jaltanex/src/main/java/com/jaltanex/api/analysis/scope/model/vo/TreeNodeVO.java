/*
 * Models a tree in which each node carries an id, a list of string data, a type, a state, an int
 * status, an attribute object and child nodes.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.List;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TreeNodeVO {
    private String id;
    private List<String> data;
    private String type;
    private TreeNodeAttributes attr;
    private String state;
    private int status;
    /**
     * Children use this same class, so a whole tree nests under one root node.
     */
    private List<TreeNodeVO> children;

    /**
     * Static nested holder for rel, id and title; its id is separate from the node's own id.
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TreeNodeAttributes {
        private String rel;
        private String id;
        private String title;
    }
}

package com.jaltanex.egovframework.javaservice.treeframework;

/**
 * Every tree table starts with two rows (data.sql): the root node, c_id 1, and under it the first
 * node, c_id First_Node_CID, under which all other nodes are added. Neither is listed by
 * getNodesWithoutRoot, removed or moved.
 */
public final class TreeConstant {

    public static final Long First_Node_CID = 2L;

    private TreeConstant() {
    }
}

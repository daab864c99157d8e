package com.jaltanex.egovframework.javaservice.treeframework.service;

import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;

import java.util.List;

/**
 * Tree operations over the table of the entity passed in. A node names its parent with ref when
 * added or moved, and its place among the siblings with c_position (none or past the end: last).
 * Reads apply the entity's criterions and orders.
 */
public interface TreeService {

    /** Adds the node under ref and returns it with its new c_id. */
    <T extends TreeSearchEntity> T addNode(T treeSearchEntity) throws Exception;

    /** The node with the given c_id (and criterions); fails if there is none. */
    <T extends TreeSearchEntity> T getNode(T treeSearchEntity) throws Exception;

    /** The children of c_id; without c_id, every node the criterions match. */
    <T extends TreeSearchEntity> List<T> getChildNode(T treeSearchEntity) throws Exception;

    /** getChildNode, one page of it (pageIndex from 1, pageUnit rows). */
    <T extends TreeSearchEntity> List<T> getPaginatedChildNode(T treeSearchEntity) throws Exception;

    /** Every node the criterions match except the root and the first node. */
    <T extends TreeSearchEntity> List<T> getNodesWithoutRoot(T treeSearchEntity) throws Exception;

    /** Writes the given non-null fields, tree placement aside; 1 when the node exists, else 0. */
    <T extends TreeSearchEntity> int updateNode(T treeSearchEntity) throws Exception;

    /** Removes the node with its subtree; 0 when done. */
    <T extends TreeSearchEntity> int removeNode(T treeSearchEntity) throws Exception;

    /** Moves the node with its subtree under ref at c_position, or copies it there when copy is set. */
    <T extends TreeSearchEntity> T moveNode(T treeSearchEntity) throws Exception;
}

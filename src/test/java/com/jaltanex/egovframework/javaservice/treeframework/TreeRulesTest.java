/*
 * Calls the state category tree service directly and checks that inserts, moves, copies, updates
 * and removals keep the nested set intact. Each test builds a small tree under the first node and
 * acts on it. It then reads nodes fresh through getNode and getChildNode and walks them with
 * assertNestedSet, which checks the positions, bounds and levels of every descendant. Two further
 * tests cover paging by criteria and the interceptor that swaps a table name for one stored in the
 * session.
 */
package com.jaltanex.egovframework.javaservice.treeframework;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.requirement.reqstate_category_log.model.ReqStateCategoryLogEntity;
import com.jaltanex.api.requirement.reqstate_category_log.service.ReqStateCategoryLog;
import com.jaltanex.egovframework.javaservice.treeframework.interceptor.SessionUtil;
import com.jaltanex.egovframework.javaservice.treeframework.interceptor.TableNameInterceptor;

import java.util.List;
import java.util.UUID;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/** The nested set rules of the tree service, on the state category table. */
class TreeRulesTest extends IntegrationTest {

    /**
     * Picked by qualifier, so this exact tree service bean is injected.
     */
    @Autowired
    @Qualifier("reqStateCategoryLog")
    private ReqStateCategoryLog tree;

    @Test
    void insertsAtTheGivenPositionAndKeepsTheBounds() throws Exception {
        ReqStateCategoryLogEntity folder = add(TreeConstant.First_Node_CID, "folder", null);
        ReqStateCategoryLogEntity a = add(folder.getC_id(), "a", null);
        add(folder.getC_id(), "b", null);
        add(a.getC_id(), "a1", null);
        // Position 0 puts c first, and 99, beyond the last child, puts d at the end instead of
        // failing.
        add(folder.getC_id(), "c", 0L);
        add(folder.getC_id(), "d", 99L);
        assertThat(titles(children(folder.getC_id()))).containsExactly("c", "a", "b", "d");
        // a1 under a widens a's bounds, so the check also covers siblings that follow a
        // grandchild.
        assertNestedSet(node(folder.getC_id()));
    }

    @Test
    void movesSubtreesAndClosesTheirGaps() throws Exception {
        ReqStateCategoryLogEntity from = add(TreeConstant.First_Node_CID, "from", null);
        ReqStateCategoryLogEntity to = add(TreeConstant.First_Node_CID, "to", null);
        ReqStateCategoryLogEntity a = add(from.getC_id(), "a", null);
        add(a.getC_id(), "a1", null);
        add(from.getC_id(), "b", null);
        add(from.getC_id(), "c", null);
        add(to.getC_id(), "x", null);

        // Moves a, with its child, to position 1 under to, after x; copy 0 means a plain move.
        tree.moveNode(request(a.getC_id(), to.getC_id(), 1L, 0));
        assertThat(titles(children(from.getC_id()))).containsExactly("b", "c");
        assertThat(titles(children(to.getC_id()))).containsExactly("x", "a");
        // a1 keeps its depth below a, so it ends two levels under to.
        assertThat(children(a.getC_id())).extracting(ReqStateCategoryLogEntity::getC_level).containsExactly(node(to.getC_id()).getC_level() + 2);

        ReqStateCategoryLogEntity b = children(from.getC_id()).get(0);
        // A null position within the same parent sends b to the end, after c.
        tree.moveNode(request(b.getC_id(), from.getC_id(), null, 0));
        assertThat(titles(children(from.getC_id()))).containsExactly("c", "b");
        assertNestedSet(node(from.getC_id()));
        assertNestedSet(node(to.getC_id()));
        assertNestedSet(node(TreeConstant.First_Node_CID));

        // Moving to under a, which now lies inside to, is refused.
        assertThatThrownBy(() -> tree.moveNode(request(to.getC_id(), a.getC_id(), null, 0))).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void copyFlagCopiesTheSubtreeUnderNewTitles() throws Exception {
        ReqStateCategoryLogEntity folder = add(TreeConstant.First_Node_CID, "folder", null);
        ReqStateCategoryLogEntity a = add(folder.getC_id(), "a", null);
        add(a.getC_id(), "a1", null);
        // Copy flag 1 makes moveNode copy instead of move and return the new node.
        ReqStateCategoryLogEntity copy = request(a.getC_id(), folder.getC_id(), null, 1);

        ReqStateCategoryLogEntity copied = tree.moveNode(copy);
        assertThat(copied.getC_id()).isNotEqualTo(a.getC_id());
        // The copy is appended after a, and copy_ is put in front of each copied title, children
        // included; a keeps its own child.
        assertThat(titles(children(folder.getC_id()))).containsExactly("a", "copy_a");
        assertThat(titles(children(copied.getC_id()))).containsExactly("copy_a1");
        assertThat(titles(children(a.getC_id()))).containsExactly("a1");
        assertNestedSet(node(folder.getC_id()));
    }

    @Test
    void removeAndUpdateKeepThePlacementOfTheRest() throws Exception {
        ReqStateCategoryLogEntity folder = add(TreeConstant.First_Node_CID, "folder", null);
        ReqStateCategoryLogEntity a = add(folder.getC_id(), "a", null);
        add(a.getC_id(), "a1", null);
        ReqStateCategoryLogEntity b = add(folder.getC_id(), "b", null);

        ReqStateCategoryLogEntity change = new ReqStateCategoryLogEntity();
        change.setC_id(b.getC_id());
        change.setC_desc("changed");
        // A bound in an update should be ignored, as the nested set check below confirms.
        change.setC_left(-5L);
        assertThat(tree.updateNode(change)).isEqualTo(1);
        // Fields left null in the change, such as the title, keep their stored values.
        assertThat(node(b.getC_id())).extracting(ReqStateCategoryLogEntity::getC_desc, ReqStateCategoryLogEntity::getC_title)
                .containsExactly("changed", b.getC_title());

        // Removing a takes a1 with it and returns 0; b moves from position 1 to 0.
        assertThat(tree.removeNode(node(a.getC_id()))).isZero();
        assertThat(children(folder.getC_id())).extracting(ReqStateCategoryLogEntity::getC_title, ReqStateCategoryLogEntity::getC_position)
                .containsExactly(tuple("b", 0L));
        assertNestedSet(node(folder.getC_id()));
        change.setC_id(a.getC_id());
        // The id of a removed node updates no row.
        assertThat(tree.updateNode(change)).isZero();
        // The first node cannot be removed.
        assertThatThrownBy(() -> tree.removeNode(node(TreeConstant.First_Node_CID))).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void pagesThroughTheNodesTheCriteriaMatch() throws Exception {
        ReqStateCategoryLogEntity folder = add(TreeConstant.First_Node_CID, "folder", null);
        String mark = UUID.randomUUID().toString();
        for (String title : List.of("t1", "t2", "t3", "t4", "t5")) {
            ReqStateCategoryLogEntity node = entity(folder.getC_id(), title, null);
            // t3 gets a different mark, so four of the five nodes match the criteria.
            node.setC_etc(title.equals("t3") ? "other" : mark);
            tree.addNode(node);
        }
        ReqStateCategoryLogEntity search = new ReqStateCategoryLogEntity();
        search.getCriterions().add(Restrictions.eq("c_etc", mark));
        search.getOrder().add(Order.desc("c_title"));
        search.setPageIndex(2);
        search.setPageUnit(3);
        // Descending by title the matches are t5, t4, t2, t1. With three per page, page 2 holds
        // only t1 and page 1 holds the other three.
        assertThat(titles(tree.getPaginatedChildNode(search))).containsExactly("t1");
        search.setPageIndex(1);
        assertThat(titles(tree.getPaginatedChildNode(search))).containsExactly("t5", "t4", "t2");
        // The same criteria without paging return all four matches.
        assertThat(tree.getNodesWithoutRoot(search)).hasSize(4);
    }

    @Test
    void sessionTableNameReplacesTheBaseTable() {
        TableNameInterceptor interceptor = new TableNameInterceptor();
        String sql = "select c_id from T_ARMS_REQADD where c_id in (select c_id from T_ARMS_REQADD_STATE)";
        // The session value under this key replaces the base table name, and T_ARMS_REQADD_STATE
        // is expected to stay as it is.
        SessionUtil.setAttribute("getReqAddListByFilter", "T_ARMS_REQADD_12");
        assertThat(interceptor.inspect(sql)).isEqualTo("select c_id from T_ARMS_REQADD_12 where c_id in (select c_id from T_ARMS_REQADD_STATE)");
        SessionUtil.removeAttribute("getReqAddListByFilter");
        // Once the attribute is removed, the SQL passes through unchanged.
        assertThat(interceptor.inspect(sql)).isEqualTo(sql);
    }

    /** Children tile their parent: positions 0..n-1, bounds side by side inside the parent's, one level down. */
    private void assertNestedSet(ReqStateCategoryLogEntity parent) throws Exception {
        // next is the left bound the next child must have. A parent at 4 with one leaf child at
        // 5..6 ends with next at 7, which must then be the parent's right bound.
        long next = parent.getC_left() + 1;
        List<ReqStateCategoryLogEntity> children = children(parent.getC_id());
        for (int i = 0; i < children.size(); i++) {
            ReqStateCategoryLogEntity child = children.get(i);
            assertThat(child.getC_position()).isEqualTo(i);
            assertThat(child.getC_left()).isEqualTo(next);
            assertThat(child.getC_level()).isEqualTo(parent.getC_level() + 1);
            assertNestedSet(child);
            next = child.getC_right() + 1;
        }
        // After the last child, or at once for a leaf, the parent closes one past the last right
        // bound, so a leaf's right bound is its left plus one.
        assertThat(parent.getC_right()).isEqualTo(next);
    }

    private ReqStateCategoryLogEntity add(Long ref, String title, Long position) throws Exception {
        return tree.addNode(entity(ref, title, position));
    }

    private static ReqStateCategoryLogEntity entity(Long ref, String title, Long position) {
        ReqStateCategoryLogEntity node = new ReqStateCategoryLogEntity();
        node.setRef(ref);
        node.setC_title(title);
        node.setC_type("default");
        node.setC_position(position);
        return node;
    }

    private static ReqStateCategoryLogEntity request(Long cid, Long ref, Long position, long copy) {
        // The title stays null because a move or copy needs only the id, target parent, position
        // and copy flag.
        ReqStateCategoryLogEntity node = entity(ref, null, position);
        node.setC_id(cid);
        node.setCopy(copy);
        return node;
    }

    private ReqStateCategoryLogEntity node(Long cid) throws Exception {
        ReqStateCategoryLogEntity node = new ReqStateCategoryLogEntity();
        node.setC_id(cid);
        // Always reads from the database, since bounds shift after every change and a held entity
        // would be stale.
        return tree.getNode(node);
    }

    private List<ReqStateCategoryLogEntity> children(Long cid) throws Exception {
        ReqStateCategoryLogEntity node = new ReqStateCategoryLogEntity();
        node.setC_id(cid);
        return tree.getChildNode(node);
    }

    private static List<String> titles(List<ReqStateCategoryLogEntity> nodes) {
        return nodes.stream().map(ReqStateCategoryLogEntity::getC_title).toList();
    }
}

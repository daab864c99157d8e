/*
 * Keeps each entity's table as a nested set and carries out the tree operations on it through the
 * Hibernate session behind the injected EntityManager. Adding, removing, moving and copying share
 * two steps: makeRoom shifts positions and bounds to open a gap of the needed width under a parent
 * and reports where it is, and closeGap shifts them back over the width a subtree leaves. Those
 * shifts and the moves themselves are HQL bulk statements built by query, which take the entity
 * name from the request's class, so entities already loaded keep their old values; the operations
 * read node bounds before shifting and rely on that. Reads go through criteria, which adds the
 * request's criterions, and list, which adds its orders or else c_left.
 */
package com.jaltanex.egovframework.javaservice.treeframework.service;

import com.jaltanex.egovframework.javaservice.treeframework.TreeConstant;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.query.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * The tree operations as a nested set in the entity's table, through Hibernate. Placement is
 * changed with bulk statements only, so no stale node in the session is written back.
 */
@Transactional
public abstract class TreeServiceImpl implements TreeService {

    /**
     * Mapped properties that updateNode never copies from the request, so a node's placement
     * changes only through add, move, copy and remove.
     */
    private static final Set<String> PLACEMENT = Set.of("c_parentid", "c_position", "c_left", "c_right", "c_level");

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Places the node last or at its c_position under the ref parent, one level below it; a
     * missing or null ref fails in find before anything is written.
     */
    @Override
    public <T extends TreeSearchEntity> T addNode(T treeSearchEntity) throws Exception {
        T parent = find(typeOf(treeSearchEntity), treeSearchEntity.getRef());
        // A new node takes two places, its own left and right: appended under a parent with bounds
        // 1 and 6, it gets 6 and 7 and the parent's right bound becomes 8.
        long[] room = makeRoom(treeSearchEntity.getClass(), parent.getC_id(), treeSearchEntity.getC_position(), 2, 0L);
        // Cleared so that save inserts a new row with a generated c_id instead of updating the row
        // the request may name.
        treeSearchEntity.setC_id(null);
        treeSearchEntity.setC_parentid(parent.getC_id());
        treeSearchEntity.setC_position(room[0]);
        treeSearchEntity.setC_left(room[1]);
        treeSearchEntity.setC_right(room[1] + 1);
        treeSearchEntity.setC_level(parent.getC_level() + 1);
        session().save(treeSearchEntity);
        return treeSearchEntity;
    }

    /**
     * uniqueResult allows at most one row; without a c_id the criterions alone must single out the
     * node, and more than one match fails in Hibernate rather than here.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends TreeSearchEntity> T getNode(T treeSearchEntity) throws Exception {
        Criteria criteria = criteria(treeSearchEntity);
        if (treeSearchEntity.getC_id() != null) {
            criteria.add(Restrictions.eq("c_id", treeSearchEntity.getC_id()));
        }
        T node = (T) criteria.uniqueResult();
        if (node == null) {
            throw new IllegalArgumentException("no node " + treeSearchEntity.getC_id() + " in " + treeSearchEntity.getClass().getSimpleName());
        }
        return node;
    }

    @Override
    public <T extends TreeSearchEntity> List<T> getChildNode(T treeSearchEntity) throws Exception {
        return list(children(treeSearchEntity), treeSearchEntity);
    }

    @Override
    public <T extends TreeSearchEntity> List<T> getPaginatedChildNode(T treeSearchEntity) throws Exception {
        // pageIndex counts from 1: pageIndex 3 with pageUnit 10 skips 20 rows and returns up to
        // the next 10, in the order list adds.
        Criteria criteria = children(treeSearchEntity)
                .setFirstResult((treeSearchEntity.getPageIndex() - 1) * treeSearchEntity.getPageUnit())
                .setMaxResults(treeSearchEntity.getPageUnit());
        return list(criteria, treeSearchEntity);
    }

    @Override
    public <T extends TreeSearchEntity> List<T> getNodesWithoutRoot(T treeSearchEntity) throws Exception {
        // Keeps only c_id values above TreeConstant.First_Node_CID, the same bound movable uses
        // for the nodes that cannot be moved or removed.
        return list(criteria(treeSearchEntity).add(Restrictions.gt("c_id", TreeConstant.First_Node_CID)), treeSearchEntity);
    }

    /**
     * Null request fields and the placement columns keep their stored values; a null c_id or an
     * absent row returns 0 without writing anything.
     */
    @Override
    public <T extends TreeSearchEntity> int updateNode(T treeSearchEntity) throws Exception {
        if (treeSearchEntity.getC_id() == null) {
            return 0;
        }
        T stored = session().get(typeOf(treeSearchEntity), treeSearchEntity.getC_id());
        if (stored == null) {
            return 0;
        }
        ClassMetadata metadata = metadata(treeSearchEntity.getClass());
        for (String property : metadata.getPropertyNames()) {
            Object value = metadata.getPropertyValue(treeSearchEntity, property);
            if (value != null && !PLACEMENT.contains(property)) {
                metadata.setPropertyValue(stored, property, value);
            }
        }
        // Writes the changed stored entity now, inside the operation, instead of at commit.
        session().flush();
        return 1;
    }

    /**
     * Deletes every row whose left bound lies inside the node's bounds, which in a nested set is
     * exactly its subtree, then closes the gap with the bounds read before the delete: bounds 4
     * and 9 give width 6, so every bound above 9 drops by 6. Returns 0 on success; a missing node
     * or one in the root range throws.
     */
    @Override
    public <T extends TreeSearchEntity> int removeNode(T treeSearchEntity) throws Exception {
        Class<?> type = treeSearchEntity.getClass();
        T node = movable(typeOf(treeSearchEntity), treeSearchEntity.getC_id());
        long width = node.getC_right() - node.getC_left() + 1;
        bulk(type, "delete from %s where c_left between :l and :r", "l", node.getC_left(), "r", node.getC_right());
        closeGap(type, node, width);
        return 0;
    }

    @Override
    public <T extends TreeSearchEntity> T moveNode(T treeSearchEntity) throws Exception {
        Class<T> type = typeOf(treeSearchEntity);
        T node = movable(type, treeSearchEntity.getC_id());
        T parent = find(type, treeSearchEntity.getRef());
        long left = node.getC_left();
        long width = node.getC_right() - left + 1;
        // The target parent may be neither the node itself nor a descendant, since all of those
        // have left bounds within the node's bounds.
        if (parent.getC_left() >= left && parent.getC_left() <= node.getC_right()) {
            throw new IllegalArgumentException("node " + node.getC_id() + " cannot go under its own subtree");
        }
        // Added to every level in the subtree: a node at level 3 moved under a level-1 parent gets
        // a shift of -1 and lands at level 2.
        long levelShift = parent.getC_level() + 1 - node.getC_level();
        if (treeSearchEntity.isCopied()) {
            return copy(treeSearchEntity, node, parent.getC_id(), width, levelShift);
        }
        // Lift the subtree out (negative bounds), close its gap, open one at the new place, set it in.
        bulk(type, "update %s set c_left = -c_left, c_right = -c_right where c_left between :l and :r", "l", left, "r", node.getC_right());
        // Uses the node's old parent, position and right bound; the lifted rows now have negative
        // bounds, so neither this nor makeRoom shifts them.
        closeGap(type, node, width);
        // Skipping the node's own c_id matters because its row still names the old parent and
        // position; in a move among the same siblings it would otherwise be counted as one of
        // them.
        long[] room = makeRoom(type, parent.getC_id(), treeSearchEntity.getC_position(), width, node.getC_id());
        // At this point only the lifted subtree has negative left bounds; s - c_left turns each
        // stored -L into spot + (L - left), keeping offsets: old bounds 4 and 9 with spot 12
        // become 12 and 17.
        bulk(type, "update %s set c_left = :s - c_left, c_right = :s - c_right, c_level = c_level + :v where c_left < 0",
                "s", room[1] - left, "v", levelShift);
        bulk(type, "update %s set c_parentid = :p, c_position = :v where c_id = :s", "p", parent.getC_id(), "v", room[0], "s", node.getC_id());
        // The bulk statements bypass the loaded node, so refresh reloads its new bounds, level,
        // parent and position before it is returned.
        session().refresh(node);
        return node;
    }

    /** New nodes for the subtree under parentId, each relabelled by setFieldFromNewInstance(request). */
    @SuppressWarnings("unchecked")
    private <T extends TreeSearchEntity> T copy(T request, T node, Long parentId, long width, long levelShift) throws Exception {
        Class<T> type = typeOf(request);
        // Ordered by left bound so that every node's parent comes before it and the parent's new
        // c_id is already in copiedIds when the child is built.
        List<T> subtree = session().createCriteria(type)
                .add(Restrictions.between("c_left", node.getC_left(), node.getC_right()))
                .addOrder(Order.asc("c_left")).list();
        long[] room = makeRoom(type, parentId, request.getC_position(), width, 0L);
        // The originals were loaded before makeRoom ran, so their in-memory bounds are the old
        // ones, consistent with node.getC_left(); each copy keeps its offset from the subtree's
        // left bound.
        long shift = room[1] - node.getC_left();
        ClassMetadata metadata = metadata(type);
        Map<Long, Long> copiedIds = new HashMap<>();
        T top = null;
        for (T original : subtree) {
            T copied = type.getDeclaredConstructor().newInstance();
            // Copies every mapped property of the original; placement is overwritten below, and
            // setFieldFromNewInstance may change other fields.
            metadata.setPropertyValues(copied, metadata.getPropertyValues(original));
            copied.setC_left(original.getC_left() + shift);
            copied.setC_right(original.getC_right() + shift);
            copied.setC_level(original.getC_level() + levelShift);
            // Only the first row, the subtree's top, goes under the target parent at the position
            // makeRoom chose; the rest keep their sibling positions and map their old parent id to
            // that parent's copy.
            copied.setC_parentid(top == null ? parentId : copiedIds.get(original.getC_parentid()));
            copied.setC_position(top == null ? room[0] : original.getC_position());
            copied.setFieldFromNewInstance(request);
            session().save(copied);
            // Relies on save having assigned the copy's generated c_id.
            copiedIds.put(original.getC_id(), copied.getC_id());
            top = top == null ? copied : top;
        }
        return top;
    }

    /**
     * Opens width places for a node at position wanted among parentId's children (skipId not
     * counted) and returns {position, left bound}.
     */
    private long[] makeRoom(Class<?> type, Long parentId, Long wanted, long width, Long skipId) {
        // The children's left bounds in position order, so index i is the child now at position i;
        // this needs positions to run from 0 to n-1 without gaps.
        List<?> lefts = query(type, "select c_left from %s where c_parentid = :p and c_id <> :s order by c_position", "p", parentId, "s", skipId).list();
        // A null, negative or too large position means last: with three children, wanted 7 gives
        // 3.
        long position = wanted == null || wanted < 0 || wanted > lefts.size() ? lefts.size() : wanted;
        // Inserting before the child at that position opens the gap at its left bound; appending
        // opens it at the parent's right bound, so the parent widens too.
        long spot = position < lefts.size() ? (Long) lefts.get((int) position)
                : (Long) query(type, "select c_right from %s where c_id = :p", "p", parentId).uniqueResult();
        bulk(type, "update %s set c_position = c_position + 1 where c_parentid = :p and c_position >= :v and c_id <> :s",
                "p", parentId, "v", position, "s", skipId);
        // Every bound at or above spot rises by width, which widens all ancestors: children 2-3
        // and 4-5 under parent 1-6, position 1, width 2 give spot 4, the second child becomes 6-7,
        // the parent 1-8, and the gap is 4-5.
        bulk(type, "update %s set c_left = c_left + :w where c_left >= :v", "w", width, "v", spot);
        bulk(type, "update %s set c_right = c_right + :w where c_right >= :v", "w", width, "v", spot);
        return new long[]{position, spot};
    }

    /** Closes the place the node's subtree (width) leaves. */
    private void closeGap(Class<?> type, TreeSearchEntity node, long width) {
        // Siblings after the node's old position move up one place and every bound right of its
        // old right bound drops by width; the node's own rows must already be deleted or lifted to
        // negative bounds.
        bulk(type, "update %s set c_position = c_position - 1 where c_parentid = :p and c_position > :v",
                "p", node.getC_parentid(), "v", node.getC_position());
        bulk(type, "update %s set c_left = c_left - :w where c_left > :v", "w", width, "v", node.getC_right());
        bulk(type, "update %s set c_right = c_right - :w where c_right > :v", "w", width, "v", node.getC_right());
    }

    /**
     * A null cid or a missing row throws IllegalArgumentException instead of returning null, so
     * callers use the result directly.
     */
    private <T extends TreeSearchEntity> T find(Class<T> type, Long cid) {
        T node = cid == null ? null : session().get(type, cid);
        if (node == null) {
            throw new IllegalArgumentException("no node " + cid + " in " + type.getSimpleName());
        }
        return node;
    }

    private <T extends TreeSearchEntity> T movable(Class<T> type, Long cid) {
        T node = find(type, cid);
        // c_id values up to TreeConstant.First_Node_CID are the protected roots; removal and
        // moving both come through here.
        if (node.getC_id() <= TreeConstant.First_Node_CID) {
            throw new IllegalArgumentException("the root nodes cannot be removed or moved");
        }
        return node;
    }

    private Criteria children(TreeSearchEntity treeSearchEntity) {
        Criteria criteria = criteria(treeSearchEntity);
        if (treeSearchEntity.getC_id() != null) {
            criteria.add(Restrictions.eq("c_parentid", treeSearchEntity.getC_id()));
        }
        return criteria;
    }

    @SuppressWarnings("deprecation")
    private Criteria criteria(TreeSearchEntity treeSearchEntity) {
        Criteria criteria = session().createCriteria(treeSearchEntity.getClass());
        treeSearchEntity.getCriterions().forEach(criteria::add);
        return criteria;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(Criteria criteria, TreeSearchEntity treeSearchEntity) {
        // The request's own orders replace the default tree order by c_left rather than adding to
        // it.
        if (treeSearchEntity.getOrder().isEmpty()) {
            criteria.addOrder(Order.asc("c_left"));
        }
        treeSearchEntity.getOrder().forEach(criteria::addOrder);
        return criteria.list();
    }

    private void bulk(Class<?> type, String hql, Object... parameters) {
        query(type, hql, parameters).executeUpdate();
    }

    /** hql names the entity with %s; parameters come as name, value pairs. */
    private Query<?> query(Class<?> type, String hql, Object... parameters) {
        // String.format puts the entity's class name where %s stands, which HQL accepts as the
        // entity name; parameters must come in name, value pairs, and an odd count fails on the
        // missing value.
        Query<?> query = session().createQuery(String.format(hql, type.getName()));
        for (int i = 0; i < parameters.length; i += 2) {
            query.setParameter((String) parameters[i], parameters[i + 1]);
        }
        return query;
    }

    private ClassMetadata metadata(Class<?> type) {
        return session().getSessionFactory().getClassMetadata(type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends TreeSearchEntity> Class<T> typeOf(T treeSearchEntity) {
        return (Class<T>) treeSearchEntity.getClass();
    }

    private Session session() {
        return entityManager.unwrap(Session.class);
    }
}

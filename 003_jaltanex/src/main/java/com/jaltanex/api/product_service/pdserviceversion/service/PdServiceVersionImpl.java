/*
 * Adds to the inherited tree operations a lookup of versions by a list of c_ids, built as a
 * Hibernate criterion on a blank search entity.
 */
package com.jaltanex.api.product_service.pdserviceversion.service;

import com.jaltanex.api.product_service.pdserviceversion.model.PdServiceVersionEntity;
import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;

@Service("pdServiceVersion")
public class PdServiceVersionImpl extends TreeServiceImpl implements PdServiceVersion {

    @Override
    public List<PdServiceVersionEntity> getVersionListByCids(List<Long> cids) throws Exception {
        // A null or empty list returns early, so no query runs and no empty IN clause is built.
        if (cids == null || cids.isEmpty()) {
            // List.of() is unmodifiable.
            return List.of();
        }
        PdServiceVersionEntity search = new PdServiceVersionEntity();
        // An IN restriction on c_id. For ids [5, 9] only rows 5 and 9 can match.
        search.getCriterions().add(Restrictions.in("c_id", cids));
        return getChildNode(search);
    }
}

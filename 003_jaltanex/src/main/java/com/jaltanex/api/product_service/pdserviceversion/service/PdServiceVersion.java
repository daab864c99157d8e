package com.jaltanex.api.product_service.pdserviceversion.service;

import com.jaltanex.api.product_service.pdserviceversion.model.PdServiceVersionEntity;
import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

import java.util.List;

/**
 * The product service versions as tree nodes.
 */
public interface PdServiceVersion extends TreeService {

    /** The versions with the given c_ids, in tree order; none for no ids. */
    List<PdServiceVersionEntity> getVersionListByCids(List<Long> cids) throws Exception;
}

/*
 * Declares the board operations: creating posts and replies, checking passwords, editing
 * (optionally moving a thread to a new group id), deleting a post with its replies, listing,
 * searching, sorting, loading one thread and counting views.
 */
package com.jaltanex.api.bbs.service;

import com.jaltanex.api.bbs.model.dto.BbsDTO;
import com.jaltanex.api.bbs.model.entity.BbsEntity;
import com.jaltanex.api.bbs.model.vo.BbsVO;

import java.util.List;

public interface BbsService {

    String postMessage(final BbsDTO bbsDTO);

    String replyMessage(final BbsDTO bbsDTO);

    String checkPassword(final BbsDTO bbsDTO);

    String updateBbsAndNewGroupId(final BbsDTO bbsDTO);

    String updateBbsAndGetId(final BbsDTO bbsDTO);

    String deleteBbsAndGetId(final String deleteId);

    BbsVO bbsList(final BbsDTO bbsDTO);

    BbsVO searchBbs(final BbsDTO bbsDTO);

    BbsVO sortBbs(final BbsDTO bbsDTO, final String field, final String sortType);

    List<BbsEntity> findPathById(final String id);

    void asyncViewCountUp(final String id);

}

/*
 * Runs board operations against the bbs index through one repository wrapper. Posts and replies
 * are built from the DTO and saved with a view count of 0. Edits load a document, merge its
 * non-null fields and save it, and deletion removes a post together with every document whose path
 * starts with its path. The list, search and thread queries sort by group_id descending, then path
 * ascending, except sortBbs, which takes the second key from the caller. View counts go up
 * asynchronously.
 */
package com.jaltanex.api.bbs.service;

import com.jaltanex.api.bbs.model.dto.BbsDTO;
import com.jaltanex.api.bbs.model.entity.BbsEntity;
import com.jaltanex.api.bbs.model.vo.BbsVO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class BbsServiceImpl implements BbsService{

    private final EsCommonRepositoryWrapper<BbsEntity> esCommonRepositoryWrapper;


    @Override
    public String postMessage(final BbsDTO bbsDTO) {
        final BbsEntity bbsEntity = bbsDTO.toBbsEntityWithCreate();
        bbsEntity.viewCountInit();
        final BbsEntity save = this.esCommonRepositoryWrapper.save(bbsEntity);
        return save.getId();
    }

    @Override
    public String replyMessage(final BbsDTO bbsDTO) {

        // The first segment of the submitted path is the group id; if no document of that group
        // remains, the reply is refused because its thread was deleted.
        final DocumentResultWrapper<BbsEntity> hits = this.esCommonRepositoryWrapper.findHits(SimpleQuery.termQueryFilter("group_id", bbsDTO.getPath().split("/")[0]));
        if(hits.toDocs().isEmpty()) throw new IllegalArgumentException("삭제된 게시글입니다.");

        final BbsEntity bbsEntity = bbsDTO.toBbsEntityWithCreate();
        bbsEntity.viewCountInit();
        final BbsEntity save = this.esCommonRepositoryWrapper.save(bbsEntity);
        return save.getId();
    }

    @Override
    public String checkPassword(final BbsDTO bbsDTO) {
        final BbsEntity findBbsEntity = this.esCommonRepositoryWrapper.findDocById(bbsDTO.getId());
        if (findBbsEntity == null) throw new IllegalArgumentException("삭제된 게시글입니다.");
        // A stored password of null leaves the post open to anyone; otherwise a missing or
        // non-matching supplied password throws.
        if (findBbsEntity.getPassword() != null) {
            if(bbsDTO.getPassword() == null || !BbsDTO.PASSWORD_ENCODER.matches(bbsDTO.getPassword(), findBbsEntity.getPassword())) throw new IllegalArgumentException("비밀번호가 일치하지 않습니다.");
        }
        return findBbsEntity.getId();
    }

    @Override
    public String updateBbsAndNewGroupId(final BbsDTO bbsDTO) {
        // The order matters: the edit is saved and reloaded, only a POST passes the check, and the
        // thread is listed by the old group id before generateGroupId replaces it. Each listed
        // document then gets the new id swapped into its path and is saved.
        final String bbsId = updateBbsAndGetId(bbsDTO);
        final BbsEntity bbsEntity = this.esCommonRepositoryWrapper.findDocById(bbsId);
        bbsEntity.getPostType().checkPostType();
        final BbsDTO sourceBbsDTO = bbsDTO.toBbsDtoWithBoardTypeAndGroupId(bbsEntity);
        final BbsVO bbsVO = bbsList(sourceBbsDTO);
        bbsEntity.generateGroupId();
        bbsVO.getBbsEntities().forEach(bbs -> {
            bbs.updateGroupIdAndPath(bbsEntity.getGroupId());
            this.esCommonRepositoryWrapper.save(bbs);
        });

        return bbsDTO.getId();
    }

    @Override
    public String updateBbsAndGetId(final BbsDTO bbsDTO) {
        final BbsEntity findBbsEntity = this.esCommonRepositoryWrapper.findDocById(bbsDTO.getId());
        if (findBbsEntity == null) throw new IllegalArgumentException("삭제된 게시글입니다.");
        findBbsEntity.updateBbsEntity(bbsDTO.toBbsEntityWithUpdate());
        final BbsEntity save = this.esCommonRepositoryWrapper.save(findBbsEntity);

        return save.getId();
    }

    @Override
    public String deleteBbsAndGetId(final String deleteId) {

        final BbsEntity bbsEntity = this.esCommonRepositoryWrapper.findDocById(deleteId);
        if(bbsEntity == null) throw new IllegalArgumentException("게시글이 삭제 되어서 찾을수 없습니다..");

        // A reply's path starts with its parent's path, so the wildcard matches the post and all
        // replies below it; deleting "G/T1" also removes "G/T1/T3". Each hit is then deleted by
        // its id.
        final DocumentResultWrapper<BbsEntity> hits = this.esCommonRepositoryWrapper.findHits(SimpleQuery.wildQueryQueryFilter("path", bbsEntity.getPath() + "*"));
        final List<BbsEntity> bbsEntities = hits.toDocs();

        for(final BbsEntity docBbsEntity : bbsEntities) {
            this.esCommonRepositoryWrapper.deleteById(docBbsEntity.getId());
        }

        return deleteId;
    }

    @Override
    public BbsVO bbsList(final BbsDTO bbsDTO) {

        // Group ids are timestamps, so group_id descending puts the newest thread first, and path
        // ascending lists each root before its replies in tree order: "G", "G/T1", "G/T1/T3",
        // "G/T2".
        final DocumentResultWrapper<BbsEntity> docsBySearchAfter = this.esCommonRepositoryWrapper.findHits(SimpleQuery.search(bbsDTO)
                .andTermQueryFilter("board_type", bbsDTO.getBoardType())
                .andTermQueryFilter("post_type", bbsDTO.getPostType())
                .andTermQueryFilter("group_id", bbsDTO.getGroupId())
                .andTermQueryFilter("subject_name", bbsDTO.getSubjectName())
                .orderBy(
                        SortDTO.builder().field("group_id").sortType("desc").build(),
                        SortDTO.builder().field("path").sortType("asc").build()
                )
        );

        final List<BbsEntity> docs = docsBySearchAfter.toDocs();


        return BbsVO.builder()
                .bbsEntities(docs)
                .totalHits(docsBySearchAfter.getTotalHits())
                .searchAfter(docsBySearchAfter.getLastSortValue())
                .build();
    }

    /**
     * Runs the given query and packs hits, total count and last sort values the same way bbsList
     * does.
     */
    private BbsVO getList(final SimpleQuery<SearchDocDTO> simpleQuery) {
        final DocumentResultWrapper<BbsEntity> docsBySearchAfter = this.esCommonRepositoryWrapper.findHits(simpleQuery);
        final List<BbsEntity> docs = docsBySearchAfter.toDocs();
        return BbsVO.builder()
                .bbsEntities(docs)
                .totalHits(docsBySearchAfter.getTotalHits())
                .searchAfter(docsBySearchAfter.getLastSortValue())
                .build();
    }

    @Override
    public BbsVO searchBbs(final BbsDTO bbsDTO) {

        // Unlike the term filters in bbsList, this matches the subject through its analyzers
        // rather than as an exact term.
        return getList(SimpleQuery.search(bbsDTO)
                .andMatchQueryFilter("subject_name", bbsDTO.getSubjectName())
                .orderBy(
                        SortDTO.builder().field("group_id").sortType("desc").build(),
                        SortDTO.builder().field("path").sortType("asc").build()
                )
        );
    }

    @Override
    public BbsVO sortBbs(final BbsDTO bbsDTO, final String field, final String sortType) {
        // The caller picks the second sort key and its direction, while group_id descending stays
        // first so that threads remain grouped.
        return getList(SimpleQuery.termQueryFilter("board_type", bbsDTO.getBoardType())
                .andTermQueryFilter("post_type", bbsDTO.getPostType())
                .andTermQueryFilter("group_id", bbsDTO.getGroupId())
                .orderBy(
                        SortDTO.builder().field("group_id").sortType("desc").build(),
                        SortDTO.builder().field(field).sortType(sortType).build()
                )
        );
    }

    @Override
    public List<BbsEntity> findPathById(final String id) {
        final BbsEntity bbsEntity = this.esCommonRepositoryWrapper.findDocById(id);
        if(bbsEntity == null) throw new IllegalArgumentException("게시글이 삭제 되어서 찾을수 없습니다..");

        // Returns the post's whole thread within its board type, in tree order; an empty result is
        // treated as deleted.
        final DocumentResultWrapper<BbsEntity> hits = this.esCommonRepositoryWrapper.findHits(SimpleQuery.termQueryFilter("board_type", bbsEntity.getBoardType())
                .andTermQueryFilter("group_id", bbsEntity.getGroupId())
                .orderBy(
                        SortDTO.builder().field("group_id").sortType("desc").build(),
                        SortDTO.builder().field("path").sortType("asc").build()
                )
        );
        final List<BbsEntity> docs = hits.toDocs();
        if(docs.isEmpty()) throw new IllegalArgumentException("게시글이 삭제 되어서 찾을수 없습니다..");

        return docs;
    }

    /**
     * synchronized on this bean lets one read-increment-save finish before the next starts, so
     * concurrent views in this instance are not lost; a missing document is ignored.
     */
    @Async
    @Override
    public synchronized void asyncViewCountUp(final String id) {
        final BbsEntity bbsEntity = this.esCommonRepositoryWrapper.findDocById(id);
        if (bbsEntity == null) return;
        bbsEntity.viewCountUp();
        this.esCommonRepositoryWrapper.save(bbsEntity);
    }


}

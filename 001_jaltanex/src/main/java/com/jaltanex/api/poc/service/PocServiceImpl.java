/*
 * Manages POC records through one shared Elasticsearch repository wrapper. Create fills in a full
 * name when none is given, then saves. Update and delete first load the document by id and throw
 * IllegalArgumentException if it is missing; update then merges the changes into the stored
 * document and saves it, and delete removes it by id. Listing runs the DTO's search sorted by
 * inquiry date, newest first, and returns the page, the total hits and the last sort values for
 * paging.
 */
package com.jaltanex.api.poc.service;

import com.jaltanex.api.poc.model.dto.PocDTO;
import com.jaltanex.api.poc.model.entity.PocEntity;
import com.jaltanex.api.poc.model.vo.PocVO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Slf4j
@Component
public class PocServiceImpl implements PocService {
        /**
         * Every method here works through this single repository typed to PocEntity.
         */
        private final EsCommonRepositoryWrapper<PocEntity> esCommonRepositoryWrapper;

        @Override
        public String createPoc(PocDTO pocDTO) {
            PocEntity pocEntity = pocDTO.toPocEntityWithCreate();

            // 자동으로 c_poc_full_name 생성 (제공되지 않은 경우)
            if (pocEntity.getC_poc_full_name() == null || pocEntity.getC_poc_full_name().isEmpty()) {
                String fullName = formatFullName(pocEntity);
                pocEntity.setC_poc_full_name(fullName);
            }

            PocEntity save = esCommonRepositoryWrapper.save(pocEntity);
            // Returns the id from the saved result rather than from the input entity.
            return save.getId();
        }

        @Override
        public PocEntity getPoc(String id) {
            PocEntity pocEntity = esCommonRepositoryWrapper.findDocById(id);
            // A null lookup result means no document has this id; it becomes an exception instead
            // of a null return.
            if (pocEntity == null) {
                throw new IllegalArgumentException("POC를 찾을 수 없습니다: " + id);
            }
            return pocEntity;
        }

        @Override
        public PocVO getPocList(PocDTO pocDTO) {
            SimpleQuery<SearchDocDTO> query = SimpleQuery.search(pocDTO)
                    .orderBy(SortDTO.builder().field("c_poc_inquiry_date").sortType("desc").build());

            DocumentResultWrapper<PocEntity> docsBySearchAfter = esCommonRepositoryWrapper.findHits(query);
            List<PocEntity> pocList = docsBySearchAfter.toDocs();
            Long totalCount = docsBySearchAfter.getTotalHits();

            log.info("POC list fetched: totalCount={}", totalCount);

            // The last sort value of this page becomes searchAfter, so the next request can resume
            // after it.
            return PocVO.builder()
                    .pocEntities(pocList)
                    .totalHits(totalCount)
                    .searchAfter(docsBySearchAfter.getLastSortValue())
                    .build();
        }

        @Override
        public String updatePoc(PocDTO pocDTO) {
            // Loads the stored document so the update is merged into it before saving, rather than
            // saving the DTO as a new whole.
            PocEntity findPocEntity = esCommonRepositoryWrapper.findDocById(pocDTO.getId());
            if (findPocEntity == null) {
                throw new IllegalArgumentException("POC를 찾을 수 없습니다: " + pocDTO.getId());
            }

            PocEntity updateEntity = pocDTO.toPocEntityWithUpdate();
            findPocEntity.updatePocEntity(updateEntity);

            PocEntity save = esCommonRepositoryWrapper.save(findPocEntity);
            return save.getId();
        }

        @Override
        public String deletePoc(String id) {
            // Checks existence before deleting, so an unknown id raises an error instead of
            // reaching deleteById.
            PocEntity pocEntity = esCommonRepositoryWrapper.findDocById(id);
            if (pocEntity == null) {
                throw new IllegalArgumentException("POC를 찾을 수 없습니다: " + id);
            }

            esCommonRepositoryWrapper.deleteById(id);
            return id;
        }

        /**
         * 국가 코드에 따라 full name을 포맷팅합니다.
         */
        private String formatFullName(PocEntity pocEntity) {
            // Null name parts and a null country become empty strings, so the result is never
            // null; with both names missing it is a single space.
            String firstName = pocEntity.getC_poc_first_name() != null ? pocEntity.getC_poc_first_name() : "";
            String lastName = pocEntity.getC_poc_last_name() != null ? pocEntity.getC_poc_last_name() : "";
            String country = pocEntity.getC_poc_country() != null ? pocEntity.getC_poc_country() : "";

            // 한국, 일본, 중국
            if (country.equals("KR") || country.equals("JP") || country.equals("CN")) {
                return lastName + " " + firstName;
            }
            // 그 외 국가
            return firstName + " " + lastName;
        }
}

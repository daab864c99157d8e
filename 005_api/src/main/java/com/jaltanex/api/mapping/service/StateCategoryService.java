/*
 * Manages StateCategory entries in StateCategoryRepository and finds a state's category in two
 * lookups. It first gets the State from StateService, then uses that State's categoryMappingId as
 * the key into this repository. Callers replace the stored set by calling deleteStateCategory and
 * then init.
 */
package com.jaltanex.api.mapping.service;

import com.jaltanex.api.mapping.domain.State;
import com.jaltanex.api.mapping.domain.StateCategory;
import com.jaltanex.api.mapping.repository.StateCategoryRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class StateCategoryService {

    private final StateService stateService;
    private final StateCategoryRepository stateCategoryRepository;

    public void init(List<StateCategory> stateCategoryList) {
        stateCategoryRepository.saveAll(stateCategoryList);
    }

    public void deleteStateCategory() {
        stateCategoryRepository.deleteAll();
    }

    // 모든 정보 조회
    public List<StateCategory> getAllStateCategories() {
        List<StateCategory> list = new ArrayList<>();
        stateCategoryRepository.findAll().forEach(list::add);
        // An empty store gives the shared immutable empty list, so callers must not add to the
        // result.
        return list.isEmpty() ? Collections.emptyList() : list;
    }

    /**
     * A null id gives null, and so does a state with no category mapping. When the id is absent,
     * StateService returns a built State rather than null, so only the categoryMappingId check
     * decides that case.
     */
    public StateCategory getArmsStateCategoryByStateId(String stateId) {
        if (stateId == null) {
            return null;
        }
        // ARMS State를 가져옵니다.
        State state = stateService.getArmsStateById(stateId);

        // ARMS State가 없거나 categoryMappingId가 null인 경우 null을 반환
        if (state != null && state.getCategoryMappingId() != null) {
            // An unknown category id yields an empty builder-made StateCategory, unlike
            // getArmsStateCategory, which returns null.
            String categoryMappingId = state.getCategoryMappingId();
            // Redis에서 ARMS State Category를 가져옵니다.
            StateCategory stateCategory =
                    stateCategoryRepository.findById(categoryMappingId).orElseGet(() -> StateCategory.builder().build());
            return stateCategory;
        } else {
            return null;
        }
    }

    public StateCategory getArmsStateCategory(String categoryId) {
        // Redis에서 ARMS State Category를 가져옵니다.
        StateCategory stateCategory = stateCategoryRepository.findById(categoryId).orElse(null);
        return stateCategory;
    }
}

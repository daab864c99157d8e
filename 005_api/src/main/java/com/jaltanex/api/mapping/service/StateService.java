/*
 * Keeps ARMS State entries in StateRepository. StateCategoryService reads them through
 * getArmsStateById when it looks up a state's category.
 */
package com.jaltanex.api.mapping.service;

import com.jaltanex.api.mapping.domain.State;
import com.jaltanex.api.mapping.repository.StateRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class StateService {

    private final StateRepository stateRepository;

    public void init(List<State> stateList) {
        stateRepository.saveAll(stateList);
    }

    public void deleteState() {
        stateRepository.deleteAll();
    }

    // 모든 정보 조회
    public List<State> getAllStates() {
        List<State> list = new ArrayList<>();
        stateRepository.findAll().forEach(list::add);
        // An empty store gives the immutable empty list.
        return list.isEmpty() ? Collections.emptyList() : list;
    }


    /**
     * Never returns null: an unknown id gives an empty builder-made State, so callers must check
     * its fields rather than test for null.
     */
    public State getArmsStateById(String stateId) {
        // Redis에서 ARMS State를 가져옵니다.
        return stateRepository.findById(stateId).orElseGet(() -> State.builder().build());
    }
}

package com.jaltanex.api.mapping.service;

import com.jaltanex.api.mapping.domain.AlmIssueStatus;
import com.jaltanex.api.mapping.repository.AlmIssueStatusRepository;
import com.jaltanex.api.util.redisrepo.util.RedisUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AlmIssueStatusService {

    private final AlmIssueStatusRepository almIssueStatusRepository;

    /**
     * The pattern covers the ids ("s1-P-*"); the stored keys start with the hash prefix, so it is
     * put in front ("almIssueStatus:s1-P-*").
     */
    public void deleteAlmIssueStatus(String pattern) {
        almIssueStatusRepository.deleteByPattern(RedisUtil.getRedisHashPrefix(AlmIssueStatus.class) + ":" + pattern);
    }

    public void initAlmIssueStatus(List<AlmIssueStatus> almIssueStatusList) {
        almIssueStatusRepository.saveAll(almIssueStatusList);
    }

    /**
     * Never returns null. An absent key yields an empty AlmIssueStatus.
     */
    public AlmIssueStatus getAlmIssueStatus(String key) {
        return almIssueStatusRepository.findById(key).orElseGet(() -> AlmIssueStatus.builder().build());
    }

    public List<AlmIssueStatus> getAllAlmIssueStatus() {
        List<AlmIssueStatus> list = new ArrayList<>();
        almIssueStatusRepository.findAll().forEach(list::add);
        return list.isEmpty() ? Collections.emptyList() : list;
    }
}

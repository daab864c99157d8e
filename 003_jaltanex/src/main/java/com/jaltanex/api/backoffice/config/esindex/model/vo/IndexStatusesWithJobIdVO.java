package com.jaltanex.api.backoffice.config.esindex.model.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * job of index 전후 인덱스 상태를 나타내는 VO
 */
@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class IndexStatusesWithJobIdVO {

    /**
     * job 실행 시의 jobId
     */
    private String jobId;

    /**
     * index alias 명
     */
    private String indexAliasName;

    /**
     * index job 실행 전 해당 index pattern 의 index
     */
    private final Set<String> beforeJobIndexNames = new HashSet<>();

    /**
     * index job 실행 전 해당 index pattern 의 index 개수
     */
    private Integer beforeIndexCount;

    /**
     * index job 실행 후 해당 index pattern 의 index
     */
    private final Set<String> afterJobIndexNames = new HashSet<>();

    /**
     * index job 실행 후 해당 index pattern 의 index 개수
     */
    private Integer afterIndexCount;

    /**
     * job 시작 timestamp
     */
    private Date jobStartTime;

    /**
     * job 종료 timestamp
     */
    private Date jobEndTime;

    /**
     * jobId 에 따른 작업(생성, 추가, 삭제 등)에 대한 전후 인덱스 상태 정보를 나타낸다.
     */
    private final List<IndexStatusWithJobIdVO> jobHistories = new ArrayList<>();
}

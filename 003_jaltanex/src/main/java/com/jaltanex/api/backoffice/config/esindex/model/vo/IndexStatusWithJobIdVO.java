package com.jaltanex.api.backoffice.config.esindex.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * job of index 전후 index 상태를 나타내는 VO
 */
@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class IndexStatusWithJobIdVO {

    /**
     * index job 실행 전 상태
     */
    private IndexStatusVO beforeIndexStatusVO;

    /**
     * index job 실행 후 상태
     */
    private IndexStatusVO afterIndexStatusVO;

}

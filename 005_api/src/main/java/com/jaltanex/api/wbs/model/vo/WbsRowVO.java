/*
 * Stores one parsed WBS row in the Redis hash excelWbs, with its status, missing ancestor,
 * validity, message and completion flag.
 */
package com.jaltanex.api.wbs.model.vo;

import com.jaltanex.api.wbs.model.dto.ServerDataDTO;
import com.jaltanex.api.wbs.model.enums.WbsStatus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.redis.core.RedisHash;

@RedisHash(value = "excelWbs")
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class WbsRowVO {

    @Id
    private String id;
    private ServerDataDTO data;
    private WbsStatus status;
    private String missingAncestor;
    /**
     * Without Builder.Default, rows built by the builder would start with valid set to false.
     */
    @Builder.Default
    private boolean valid =true;
    private boolean requestComplete =false;

    private String message;


    public void setRequestComplete(){
        this.requestComplete = true;
    };

    // 서비스 ID와 데이터 해시로 Redis 키를 만든다
    public void idByServiceId(Long serviceId){
        // The id depends only on the service id and jobName, so rows that share a job name under
        // one service get the same key. data must be set before this is called.
        this.id = serviceId + ":" + this.data.hashCode();
    }





}

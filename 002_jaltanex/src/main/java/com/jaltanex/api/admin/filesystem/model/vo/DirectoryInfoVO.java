package com.jaltanex.api.admin.filesystem.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 파일 or 폴더 정보 VO 클래스
 *
 * 역할:
 * - 파일 or 폴더 정보를 담는 VO 클래스.
 * - 파일 or 폴더의 유형, 명, 경로, 크기, 최근 수정 시간을 저장
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DirectoryInfoVO {

    /**
     * The type is "folder" or "default"; lastModified is empty when attributes were unreadable.
     */
    private String type;
    private String name;
    private String path;
    private long size;
    private String lastModified;

}

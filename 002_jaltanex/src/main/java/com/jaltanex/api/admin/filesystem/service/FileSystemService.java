package com.jaltanex.api.admin.filesystem.service;

import com.jaltanex.api.admin.filesystem.model.vo.DirectoryInfoVO;

import java.util.List;

import org.springframework.http.codec.multipart.FilePart;

import reactor.core.publisher.Mono;

/**
 * 파일 시스템 관리 Service 인터페이스
 */
public interface FileSystemService {

    /**
     * 지정된 상대 경로 기준으로 바로 아래 하위 디렉토리 목록 조회
     *
     * @param path 상대 경로 (null이면 base-directory 루트)
     * @return 하위 디렉토리 정보 목록
     */
    List<DirectoryInfoVO> getDirectories(String path);

    /**
     * 지정된 상대 경로의 파일 내용 읽기
     *
     * @param path 파일 상대 경로
     * @return 파일 내용 (문자열)
     */
    String readFile(String path);

    /**
     * 파일 업로드
     *
     * @param path  업로드할 대상 디렉토리 상대 경로 (null 이면 base 루트)
     * @param files 업로드할 파일 목록
     * @return 업로드된 파일 정보 목록
     */
    Mono<List<DirectoryInfoVO>> uploadFiles(String path, List<FilePart> files);

    /**
     * 파일 삭제
     *
     * @param paths 삭제할 파일 상대 경로 목록
     * @return 삭제가 성공한 파일 상대 경로 목록
     */
    List<String> deleteFiles(List<String> paths);

    /**
     * 폴더 삭제 (하위 전체 재귀 삭제)
     *
     * @param path 삭제할 폴더 상대 경로
     */
    void deleteDirectory(String path);

    /**
     * 폴더 생성
     *
     * @param path 생성할 폴더 상대 경로
     * @return 생성된 폴더 정보
     */
    DirectoryInfoVO createDirectory(String path);

}

package com.jaltanex.egovframework.javaservice.gcframework.provider;

import com.jaltanex.egovframework.javaservice.gcframework.model.FileContent;
import com.jaltanex.egovframework.javaservice.gcframework.model.GitFileInfo;
import com.jaltanex.egovframework.javaservice.gcframework.model.RepoType;

import java.util.List;

/**
 * Git 저장소와의 상호작용을 위한 추상화 인터페이스입니다.
 * 다양한 Git 플랫폼에 대해 일관된 방식으로 접근할 수 있도록 합니다.
 */
public interface GitRepositoryProvider {

    /**
     * 이 Provider가 지원하는 저장소 타입을 반환합니다.
     * @return RepoType Enum 값
     */
    RepoType getType();

    // ===== 파일 및 디렉토리 읽기 =====

    /**
     * 지정된 저장소, 브랜치, 디렉토리 경로의 파일 및 디렉토리 목록을 가져옵니다.
     * @param owner 저장소 소유자
     * @param repoName 저장소 이름
     * @param directoryPath 조회할 디렉토리의 상대 경로
     * @param branch 대상 브랜치 이름
     * @return GitFileInfo 객체 리스트
     */
    List<GitFileInfo> getListFilesAndDirectories(String owner, String repoName, String directoryPath, String branch);

    /**
     * 지정된 저장소의 파일 내용을 가져옵니다.
     * @param owner 저장소 소유자
     * @param repoName 저장소 이름
     * @param branch 대상 브랜치 이름
     * @param filePath 조회할 파일의 전체 경로
     * @return FileContent 객체
     */
    FileContent getFileContent(String owner, String repoName, String branch, String filePath);

    // ===== 파일 쓰기 (생성, 수정, 삭제) =====

    /**
     * 파일을 생성하거나 업데이트합니다.
     *
     * @param owner         저장소 소유자
     * @param repoName      저장소 이름
     * @param branch        대상 브랜치 이름
     * @param filePath      대상 파일 경로
     * @param content       원본 파일 내용
     * @param commitMessage 커밋 메시지
     * @return 성공 여부
     */
	boolean upsertFile(String owner, String repoName, String branch, String filePath, String content, String commitMessage);

    /**
     * 지정된 파일을 삭제합니다.
     * @param owner         저장소 소유자
     * @param repoName      저장소 이름
     * @param branch        대상 브랜치 이름
     * @param filePath      삭제할 파일 경로
     * @param commitMessage 커밋 메시지
     * @return 성공 여부
     */
    boolean deleteFile(String owner, String repoName, String branch, String filePath, String commitMessage);
}

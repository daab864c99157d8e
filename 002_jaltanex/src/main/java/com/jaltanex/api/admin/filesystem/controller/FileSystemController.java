package com.jaltanex.api.admin.filesystem.controller;

import com.jaltanex.api.admin.filesystem.model.vo.DirectoryInfoVO;
import com.jaltanex.api.admin.filesystem.service.FileSystemService;
import com.jaltanex.api.util.response.CommonResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

/**
 * 파일 시스템 관리 API 컨트롤러
 * - 하위 디렉토리 목록 조회
 */
@Tag(name = "FileSystem", description = "파일 시스템 디렉토리 조회 API")
@RestController
@RequestMapping("/admin/filesystem")
@RequiredArgsConstructor
public class FileSystemController {

    private final FileSystemService fileSystemService;

    /**
     * 하위 디렉토리 목록 조회
     *
     * @param path 조회할 상대 경로 (null이면 base-directory 루트 조회)
     * @return 디렉토리 목록
     */
    @Operation(summary = "하위 디렉토리 목록 조회", description = "지정된 경로의 바로 아래 하위 디렉토리 목록을 조회합니다.")
    @GetMapping("/directories")
    public ResponseEntity<CommonResponse.ApiResult<List<DirectoryInfoVO>>> getDirectories(
            @RequestParam(value = "path", required = false) String path) {

        // A null or blank path lists the base-directory root. A missing path or a non-directory
        // yields an empty list, not an error.
        List<DirectoryInfoVO> result = fileSystemService.getDirectories(path);
        return ResponseEntity.ok(CommonResponse.success(result));
    }

    /**
     * 파일 내용 조회
     *
     * @param path 파일 상대 경로
     * @return 파일 내용 (문자열)
     */
    @Operation(summary = "파일 내용 조회", description = "지정된 경로의 파일 내용을 읽어 반환합니다.")
    @GetMapping("/file")
    public ResponseEntity<CommonResponse.ApiResult<String>> readFile(
            @RequestParam("path") String path) {

        // The path is required here. A directory, a missing file, or a blank path (which resolves
        // to the root) raises IllegalArgumentException.
        String content = fileSystemService.readFile(path);
        return ResponseEntity.ok(CommonResponse.success(content));
    }

    /**
     * 파일 업로드
     *
     * @param path  업로드할 대상 디렉토리 상대 경로 (null 이면 base 루트)
     * @param files 업로드할 파일 목록
     * @return 업로드된 파일 정보 목록
     */
    @Operation(summary = "파일 업로드", description = "지정된 경로에 파일을 업로드합니다.")
    @PostMapping(value = "/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public Mono<ResponseEntity<CommonResponse.ApiResult<List<DirectoryInfoVO>>>> uploadFiles(
            @RequestPart(value = "path", required = false) String path,
            @RequestPart("files") List<FilePart> files) {

        // A missing path part uploads into the base root. The response is emitted only after every
        // file is transferred, and entries keep the order of the files list.
        return fileSystemService.uploadFiles(path, files)
                .map(result -> ResponseEntity.ok(CommonResponse.success(result)));
    }

    /**
     * 파일 삭제
     *
     * @param paths 삭제할 파일 경로 목록
     * @return 삭제된 파일 경로 목록
     */
    @Operation(summary = "파일 삭제", description = "지정된 파일 경로 목록을 삭제합니다.")
    @DeleteMapping("/files")
    public ResponseEntity<CommonResponse.ApiResult<List<String>>> deleteFiles(
            @RequestBody List<String> paths) {

        // The result holds only the paths actually deleted, as sent by the caller. Missing,
        // non-regular or failing entries are silently absent, so callers compare it with the
        // request.
        List<String> result = fileSystemService.deleteFiles(paths);
        return ResponseEntity.ok(CommonResponse.success(result));
    }

    /**
     * 폴더 삭제
     *
     * @param path 삭제할 폴더 상대 경로
     * @return 삭제된 폴더 경로
     */
    @Operation(summary = "폴더 삭제", description = "지정된 경로의 폴더를 삭제합니다.")
    @DeleteMapping("/directory")
    public ResponseEntity<CommonResponse.ApiResult<String>> deleteDirectory(
            @RequestParam("path") String path) {

        // Blank and root-equivalent paths are rejected before anything is deleted.
        fileSystemService.deleteDirectory(path);
        // This echoes the requested path as sent, not the normalized one.
        return ResponseEntity.ok(CommonResponse.success(path));
    }

    /**
     * 폴더 생성
     *
     * @param path 생성할 폴더 상대 경로
     * @return 생성된 폴더 정보
     */
    @Operation(summary = "폴더 생성", description = "지정된 경로에 폴더를 생성합니다.")
    @PostMapping("/directory")
    public ResponseEntity<CommonResponse.ApiResult<DirectoryInfoVO>> createDirectory(
            @RequestParam("path") String path) {

        // Blank or already existing paths are rejected; missing parent folders are created too.
        DirectoryInfoVO result = fileSystemService.createDirectory(path);
        return ResponseEntity.ok(CommonResponse.success(result));
    }
}

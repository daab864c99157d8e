/*
 * Serves an admin file tree rooted at a configured base directory, listing, reading, uploading,
 * deleting and creating entries named by paths relative to that root. Every public method turns
 * its input into a real path through resolvePath, which maps null or blank to the root and falls
 * back to the root when the normalized result would leave it. Listing, creation and upload
 * describe entries with toDirectoryInfoVO, which reports each path back relative to the root
 * through toRelativePath.
 */
package com.jaltanex.api.admin.filesystem.service;

import com.jaltanex.api.admin.filesystem.model.vo.DirectoryInfoVO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * 파일 시스템 관리 Service 구현체
 * 로컬 파일 시스템의 디렉토리 정보를 조회한다.
 */
@Slf4j
@Service
public class FileSystemServiceImpl implements FileSystemService {

    /**
     * Root for all resolved paths; kept as a string, so resolvePath, toRelativePath and
     * deleteDirectory each normalize it again on every call.
     */
    @Value("${filesystem.base-directory:/mnt/vector_file}")
    private String baseDirectory;

    @Override
    public List<DirectoryInfoVO> getDirectories(String path) {
        Path targetPath = resolvePath(path);

        if (!Files.exists(targetPath) || !Files.isDirectory(targetPath)) {
            log.warn("[디렉토리 조회 실패] 경로가 존재하지 않거나 디렉토리가 아닙니다: {}", targetPath);
            return Collections.emptyList();
        }

        // The stream from Files.list holds an open directory handle, so try-with-resources closes
        // it. The first sort key is true for non-folders and false for folders, and false sorts
        // first, so folders come before files; within each group lastModified strings are compared
        // in reverse, which puts an empty value (unreadable attributes) last.
        try (Stream<Path> entries = Files.list(targetPath)) {
            List<DirectoryInfoVO> children = entries
                    .map(this::toDirectoryInfoVO)
                    .sorted(Comparator
                            .comparing((DirectoryInfoVO vo) -> !"folder".equals(vo.getType()))
                            .thenComparing(DirectoryInfoVO::getLastModified, Comparator.reverseOrder()))
                    .toList();

            // toList() returns an unmodifiable list; copying gives callers a mutable one.
            return new ArrayList<>(children);
        } catch (IOException e) {
            log.error("[디렉토리 조회 실패] path: {}, error: {}", targetPath, e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Path를 DirectoryInfoVO로 변환
     */
    private DirectoryInfoVO toDirectoryInfoVO(Path dirPath) {
        // These defaults stay when attributes cannot be read, so the entry is still listed with
        // size 0 and an empty lastModified.
        long size = 0;
        String lastModified = "";

        try {
            BasicFileAttributes attrs = Files.readAttributes(dirPath, BasicFileAttributes.class);
            size = attrs.size();
            lastModified = String.valueOf(attrs.lastModifiedTime());
        } catch (IOException e) {
            log.debug("[파일 속성 조회 실패] path: {}", dirPath);
        }

        // Anything that is not a directory, regular file or otherwise, is reported as "default".
        String type = Files.isDirectory(dirPath) ? "folder" : "default";

        // getFileName() is null for a root path, so the whole path is used as the name then.
        return DirectoryInfoVO.builder()
                .type(type)
                .name(dirPath.getFileName() != null ? String.valueOf(dirPath.getFileName()) : String.valueOf(dirPath))
                .path(toRelativePath(dirPath))
                .size(size)
                .lastModified(lastModified)
                .build();
    }

    /**
     * 절대 경로를 base-directory 기준 상대 경로로 변환
     */
    private String toRelativePath(Path path) {
        // Both sides are made absolute and normalized so relativize compares like with like, e.g.
        // base /mnt/vector_file and /mnt/vector_file/a/b.txt give "a/b.txt"; the base itself gives
        // an empty string. Backslashes are swapped so Windows separators come out as "/".
        Path basePath = Paths.get(baseDirectory).toAbsolutePath().normalize();
        Path absolutePath = path.toAbsolutePath().normalize();

        return String.valueOf(basePath.relativize(absolutePath))
                .replace("\\", "/");
    }

    @Override
    public String readFile(String path) {
        Path filePath = resolvePath(path);

        // Missing paths and directories are both reported as not found, quoting the caller's
        // relative path.
        if (!Files.exists(filePath) || !Files.isRegularFile(filePath)) {
            log.warn("[파일 읽기 실패] 경로가 존재하지 않거나 파일이 아닙니다: {}", filePath);
            throw new IllegalArgumentException("파일을 찾을 수 없습니다: " + path);
        }

        try {
            // Files.readString decodes as UTF-8; bytes that are not valid UTF-8 raise an
            // IOException and end up in the RuntimeException below.
            return Files.readString(filePath);
        } catch (IOException e) {
            log.error("[파일 읽기 실패] path: {}, error: {}", filePath, e.getMessage());
            throw new RuntimeException("파일 읽기에 실패했습니다: " + path, e);
        }
    }

    @Override
    public Mono<List<DirectoryInfoVO>> uploadFiles(String path, List<FilePart> files) {
        Path targetDir = resolvePath(path);

        // Directory creation blocks, so it runs inside fromCallable on the boundedElastic
        // scheduler rather than on the request thread.
        return Mono.fromCallable(() -> {
                    if (!Files.exists(targetDir)) {
                        Files.createDirectories(targetDir);
                        log.info("[디렉토리 생성] path: {}", targetDir);
                    }
                    return targetDir;
                })
                .subscribeOn(Schedulers.boundedElastic())
                .flatMapMany(dir -> Flux.fromIterable(files)
                        .flatMapSequential(filePart -> {
                            // 클라이언트가 보낸 파일명에서 디렉토리 부분을 제거하여 대상 디렉토리 밖으로 쓰지 않도록 함
                            Path fileName = Paths.get(filePart.filename()).getFileName();
                            Path filePath = dir.resolve(fileName != null ? fileName : Paths.get(""));
                            log.info("[파일 업로드] path: {}", filePath);
                            // flatMapSequential lets transfers overlap but emits results in the
                            // order of the files list. The VO is built only after transferTo
                            // completes, so its size reflects the written file.
                            return filePart.transferTo(filePath)
                                    .then(Mono.fromCallable(() -> toDirectoryInfoVO(filePath)));
                        })
                )
                .collectList();
    }

    @Override
    public List<String> deleteFiles(List<String> paths) {
        List<String> deleted = new ArrayList<>();

        // Each path is handled on its own: missing entries and delete errors are logged and
        // skipped, and the result holds only the caller's strings that were deleted, in input
        // order.
        for (String filePath : paths) {
            Path target = resolvePath(filePath);

            if (!Files.exists(target) || !Files.isRegularFile(target)) {
                log.warn("[파일 삭제 실패] 파일이 존재하지 않습니다: {}", target);
                continue;
            }

            try {
                Files.delete(target);
                log.info("[파일 삭제] path: {}", target);
                deleted.add(filePath);
            } catch (IOException e) {
                log.error("[파일 삭제 실패] path: {}, error: {}", target, e.getMessage());
            }
        }

        return deleted;
    }

    @Override
    public void deleteDirectory(String path) {
        // Blank input must be refused here because resolvePath would map it to the root.
        if (path == null || path.isBlank()) {
            throw new IllegalArgumentException("root 경로는 삭제할 수 없습니다.");
        }

        Path targetDir = resolvePath(path);

        // Catches inputs that resolve to the root anyway, e.g. "." or "../x", which resolvePath
        // redirects to the base directory.
        if (targetDir.toAbsolutePath().normalize().equals(Paths.get(baseDirectory).toAbsolutePath().normalize())) {
            throw new IllegalArgumentException("root 경로는 삭제할 수 없습니다.");
        }

        if (!Files.exists(targetDir) || !Files.isDirectory(targetDir)) {
            throw new IllegalArgumentException("폴더를 찾을 수 없습니다: " + path);
        }

        try (Stream<Path> walk = Files.walk(targetDir)) {
            // In reverse order a child such as a/b sorts before its parent a, so each directory is
            // already empty when it is deleted. The first failing delete throws out of forEach,
            // leaving entries deleted so far gone.
            walk.sorted(Comparator.reverseOrder())
                    .forEach(p -> {
                        try {
                            Files.delete(p);
                        } catch (IOException e) {
                            log.error("[폴더 삭제 실패] path: {}, error: {}", p, e.getMessage());
                            throw new RuntimeException("폴더 삭제에 실패했습니다: " + path, e);
                        }
                    });
            log.info("[폴더 삭제] path: {}", targetDir);
        } catch (IOException e) {
            // Reached when Files.walk itself cannot read the tree.
            log.error("[폴더 삭제 실패] path: {}, error: {}", targetDir, e.getMessage());
            throw new RuntimeException("폴더 삭제에 실패했습니다: " + path, e);
        }
    }

    @Override
    public DirectoryInfoVO createDirectory(String path) {
        // Blank input would resolve to the root, which always exists, so it is refused with its
        // own message.
        if (path == null || path.isBlank()) {
            throw new IllegalArgumentException("폴더 경로를 지정해주세요.");
        }

        Path targetDir = resolvePath(path);

        // An existing file at the path is rejected the same way as an existing folder.
        if (Files.exists(targetDir)) {
            throw new IllegalArgumentException("이미 존재하는 폴더입니다: " + path);
        }

        try {
            // Missing parents are created too, e.g. "a/b/c" when only "a" exists.
            Files.createDirectories(targetDir);
            log.info("[폴더 생성] path: {}", targetDir);
            return toDirectoryInfoVO(targetDir);
        } catch (IOException e) {
            log.error("[폴더 생성 실패] path: {}, error: {}", targetDir, e.getMessage());
            throw new RuntimeException("폴더 생성에 실패했습니다: " + path, e);
        }
    }

    /**
     * 상대 경로를 절대 경로로 변환 (base-directory 기준)
     * 경로 조작(path traversal) 방지를 위해 base-directory 범위 내로 제한
     */
    private Path resolvePath(String path) {
        if (path == null || path.isBlank()) {
            return Paths.get(baseDirectory);
        }

        // Joining with "/" as a string keeps an input like "/etc" under the base instead of
        // replacing it.
        Path resolved = Paths.get(baseDirectory + "/" + path);

        // Path Traversal 방어: 결과 경로가 baseDirectory 하위인지 검증
        if (!resolved.toAbsolutePath().normalize().startsWith(Paths.get(baseDirectory).toAbsolutePath().normalize())) {
            log.warn("[경로 접근 제한] 허용되지 않는 경로: {}, baseDirectory: {}", path, baseDirectory);
            // Escaping paths are not rejected but quietly redirected to the root, so callers that
            // must not touch the root check for it again.
            return Paths.get(baseDirectory);
        }

        // Returned unnormalized, so "." or ".." segments that stay inside the base remain in the
        // path.
        return resolved;
    }

}

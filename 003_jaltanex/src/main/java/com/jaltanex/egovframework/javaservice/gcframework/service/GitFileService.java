/*
 * Declares operations to read, list, write and delete files in a repository chosen by a RepoType
 * and repository name, and to parse fetched content into a typed value object.
 */
package com.jaltanex.egovframework.javaservice.gcframework.service;

import com.jaltanex.egovframework.javaservice.gcframework.model.AbstractContentVO;
import com.jaltanex.egovframework.javaservice.gcframework.model.FileContent;
import com.jaltanex.egovframework.javaservice.gcframework.model.GitFileInfo;
import com.jaltanex.egovframework.javaservice.gcframework.model.RepoType;

import java.util.List;

public interface GitFileService {
    /**
     * The returned FileContent is the input that parseFileContent takes, together with a separate
     * sha.
     */
    FileContent getFileContent(RepoType repoType, String repo, String path);

    <T extends AbstractContentVO> boolean upsertFileContent(RepoType repoType, String repo, String path, T contentVO, String accessToken);

    List<GitFileInfo> listFilesAndDirectories(RepoType repoType, String repo, String path);

    /**
     * Writing and deleting require an access token, while reading and listing do not; both report
     * their outcome as a boolean.
     */
    boolean deleteFile(RepoType repoType, String repo, String path, String accessToken);

    <T extends AbstractContentVO> T parseFileContent(FileContent fileContent, String sha, Class<T> valueType);
}

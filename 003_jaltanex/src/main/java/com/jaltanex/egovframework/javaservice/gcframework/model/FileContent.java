package com.jaltanex.egovframework.javaservice.gcframework.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One file of a git repository as its server answers it; content is in the given encoding
 * (Gitea: base64).
 */
@Getter
@Setter
@NoArgsConstructor
public class FileContent {
    private String fileName;
    private String filePath;
    private String content;
    private String encoding;
    private String sha;
    private long size;
}

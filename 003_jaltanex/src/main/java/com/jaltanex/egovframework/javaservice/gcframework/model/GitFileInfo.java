package com.jaltanex.egovframework.javaservice.gcframework.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One entry of a git repository folder listing; url is the entry's API address.
 */
@Getter
@Setter
@NoArgsConstructor
public class GitFileInfo {
    private String name;
    private String path;
    private String sha;
    private long size;
    private String url;
}

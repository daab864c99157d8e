package com.jaltanex.egovframework.javaservice.gcframework.model;

/**
 * The git server kinds a GitRepositoryProvider serves.
 */
public enum RepoType {
    GITEA
}

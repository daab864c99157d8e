package com.jaltanex.config;

import lombok.Getter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The Gitea account, branch and addresses the Gitea clients use.
 */
@Getter
@Component
public class GiteaUserConfig {

    @Value("${spring.cloud.config.server.git.username}")
    private String gitUsername;

    @Value("${spring.cloud.config.server.git.password}")
    private String gitPassword;

    @Value("${spring.cloud.config.server.git.default-label}")
    private String gitBranch;

    /**
     * Gitea's address, to which the API paths (/api/v1/repos/...) are added.
     */
    @Value("${gitea.base-url}")
    private String baseUrl;

    /**
     * Takes the place of "scheme://host/gitea" in the entry URLs Gitea answers with.
     */
    @Value("${gitea.replace-url}")
    private String replaceUrl;
}

/*
 * Every public method looks up the provider for the repository type and passes it the configured
 * user name as owner and the configured branch. Writing turns a content object into pretty-printed
 * text before the upload, and parseFileContent reverses this after a read. The same suffix rule
 * picks the mapper in both directions, so a file is read back in the format it was written in.
 */
package com.jaltanex.egovframework.javaservice.gcframework.service;

import com.jaltanex.config.GiteaUserConfig;
import com.jaltanex.egovframework.javaservice.gcframework.model.AbstractContentVO;
import com.jaltanex.egovframework.javaservice.gcframework.model.FileContent;
import com.jaltanex.egovframework.javaservice.gcframework.model.GitFileInfo;
import com.jaltanex.egovframework.javaservice.gcframework.model.RepoType;
import com.jaltanex.egovframework.javaservice.gcframework.provider.GitRepositoryProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Git file access through the provider of each repository type, in the repositories of the
 * configured account (GiteaUserConfig: owner and branch). Files are JSON, or YAML when their name
 * ends in .yml or .yaml. The providers sign in with the configured account, so the access token
 * of the writing calls is not sent.
 */
@Service
public class GitFileServiceImpl implements GitFileService {

    private final Map<RepoType, GitRepositoryProvider> providers;
    private final GiteaUserConfig giteaUserConfig;
    private final ObjectMapper jsonMapper;
    private final ObjectMapper yamlMapper;

    public GitFileServiceImpl(List<GitRepositoryProvider> providers, GiteaUserConfig giteaUserConfig, ObjectMapper objectMapper) {
        // Keyed by each provider's own type; two providers of the same type make Collectors.toMap
        // throw IllegalStateException, so the service cannot be created.
        this.providers = providers.stream().collect(Collectors.toMap(GitRepositoryProvider::getType, Function.identity()));
        this.giteaUserConfig = giteaUserConfig;
        this.jsonMapper = objectMapper;
        // The injected mapper serves JSON; YAML gets a mapper of its own, with the modules found
        // on the classpath registered.
        this.yamlMapper = new ObjectMapper(new YAMLFactory()).findAndRegisterModules();
    }

    @Override
    public FileContent getFileContent(RepoType repoType, String repo, String path) {
        return provider(repoType).getFileContent(giteaUserConfig.getGitUsername(), repo, giteaUserConfig.getGitBranch(), path);
    }

    @Override
    public <T extends AbstractContentVO> boolean upsertFileContent(RepoType repoType, String repo, String path, T contentVO, String accessToken) {
        try {
            // The suffix test runs on the full path: "conf/app.yaml" is written as YAML,
            // "conf/app.json" as JSON.
            String content = mapperFor(path).writerWithDefaultPrettyPrinter().writeValueAsString(contentVO);
            return provider(repoType).upsertFile(giteaUserConfig.getGitUsername(), repo, giteaUserConfig.getGitBranch(), path, content, "Update " + path);
        } catch (Exception e) {
            // The try also covers the provider lookup and the upload, so an unknown repository
            // type or a provider failure ends here as IllegalStateException too.
            throw new IllegalStateException("Cannot write " + path + ": " + e.getMessage(), e);
        }
    }

    @Override
    public List<GitFileInfo> listFilesAndDirectories(RepoType repoType, String repo, String path) {
        // This provider call takes the path before the branch, unlike the other calls.
        return provider(repoType).getListFilesAndDirectories(giteaUserConfig.getGitUsername(), repo, path, giteaUserConfig.getGitBranch());
    }

    @Override
    public boolean deleteFile(RepoType repoType, String repo, String path, String accessToken) {
        return provider(repoType).deleteFile(giteaUserConfig.getGitUsername(), repo, giteaUserConfig.getGitBranch(), path, "Delete " + path);
    }

    /**
     * The file's text (base64 unless another encoding is named) read into valueType. The file
     * content read carries its own sha, so the sha argument plays no part in reading.
     */
    @Override
    public <T extends AbstractContentVO> T parseFileContent(FileContent fileContent, String sha, Class<T> valueType) {
        // equalsIgnoreCase is false for null, so the separate null test is what sends content
        // without an encoding to the decoder. The MIME decoder skips line breaks inside the base64
        // text. Decoding runs before the try, so invalid base64 raises the decoder's
        // IllegalArgumentException without being wrapped.
        String text = "base64".equalsIgnoreCase(fileContent.getEncoding()) || fileContent.getEncoding() == null
                ? new String(Base64.getMimeDecoder().decode(fileContent.getContent()), StandardCharsets.UTF_8)
                : fileContent.getContent();
        try {
            // Here the mapper is picked by the file name, not the path.
            return mapperFor(fileContent.getFileName()).readValue(text, valueType);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + fileContent.getFilePath() + ": " + e.getMessage(), e);
        }
    }

    private GitRepositoryProvider provider(RepoType repoType) {
        GitRepositoryProvider provider = providers.get(repoType);
        if (provider == null) {
            // A type without a registered provider fails before any remote call is made.
            throw new IllegalArgumentException("No git provider for " + repoType);
        }
        return provider;
    }

    private ObjectMapper mapperFor(String fileName) {
        // The test is case-sensitive: "a.YML" and a null name are both handled as JSON.
        return fileName != null && (fileName.endsWith(".yml") || fileName.endsWith(".yaml")) ? yamlMapper : jsonMapper;
    }
}

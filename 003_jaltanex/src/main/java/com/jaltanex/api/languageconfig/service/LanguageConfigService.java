/*
 * Declares the operations on language packs. It can list pack files, per RepoType or through the
 * _old variant, and read all packs or a single one by language. It can refresh one or all packs,
 * and write a pack from a key-to-text map, which may throw IOException. It can also delete a pack
 * by file name and check a list of keys against a language.
 */
package com.jaltanex.api.languageconfig.service;

import com.jaltanex.api.languageconfig.model.vo.LanguagePackFileVO;
import com.jaltanex.api.languageconfig.model.vo.SingleLanguagePackVO;
import com.jaltanex.egovframework.javaservice.gcframework.model.RepoType;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface LanguageConfigService {
    List<LanguagePackFileVO> getLanguagePackFiles(RepoType repoType);

    List<LanguagePackFileVO> getLanguagePackFiles_old();

    List<SingleLanguagePackVO> getAllLanguagePackContents();

    SingleLanguagePackVO getSingleLanguagePack(String language);

    SingleLanguagePackVO refreshSingleLanguagePack(String language);

    String updateSingleLanguagePack(String fileName, Map<String, String> content) throws IOException;

    String deleteSingleLanguagePack(String fileName);

    List<SingleLanguagePackVO> refreshAllLanguagePackContents();

    List<String> checkLanguageKeyExists(String language, List<String> keys);

}

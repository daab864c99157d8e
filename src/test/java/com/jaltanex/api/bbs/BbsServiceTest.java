/*
 * Saves a board post with a plaintext password through BbsService.postMessage, then reads the
 * stored document through the repository to check that the stored password is non-blank and
 * doesn't contain the plaintext. checkPassword must then return the post's id for the right
 * password and throw the mismatch message for a wrong one and for null.
 */
package com.jaltanex.api.bbs;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.bbs.model.dto.BbsDTO;
import com.jaltanex.api.bbs.model.entity.BbsEntity;
import com.jaltanex.api.bbs.service.BbsService;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Board posts have no route; the service is called as the program builds it. */
class BbsServiceTest extends IntegrationTest {

    @Autowired
    private BbsService bbsService;
    @Autowired
    private EsCommonRepositoryWrapper<BbsEntity> bbsRepository;

    @Test
    void aPostsPasswordIsStoredHashedAndOnlyTheRightOneIsAccepted() {
        BbsDTO post = new BbsDTO();
        post.setSubjectName("hello");
        post.setContents("first post");
        post.setUserName("ann");
        post.setPassword("pw-1234");
        // postMessage returns the document id, which is used both for the repository lookup and
        // for the password check.
        String id = bbsService.postMessage(post);

        assertThat(bbsRepository.findDocById(id).getPassword()).isNotBlank().doesNotContain("pw-1234");
        BbsDTO check = new BbsDTO();
        check.setId(id);
        check.setPassword("pw-1234");
        assertThat(bbsService.checkPassword(check)).isEqualTo(id);
        // "pw-12345" starts with the right password, so a prefix match would wrongly accept it.
        // hasMessage needs the exact mismatch text for null as well, so a null password has to
        // take the same refusal path as a wrong one.
        for (String wrong : Arrays.asList("pw-12345", null)) {
            check.setPassword(wrong);
            assertThatThrownBy(() -> bbsService.checkPassword(check)).hasMessage("비밀번호가 일치하지 않습니다.");
        }
    }
}

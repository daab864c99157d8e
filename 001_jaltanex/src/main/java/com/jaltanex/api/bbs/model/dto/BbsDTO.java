/*
 * Board post request that maps its fields to a BbsEntity for update or create, hashing any
 * password with the shared BCrypt encoder; creation also starts a group or derives a path.
 */
package com.jaltanex.api.bbs.model.dto;

import com.jaltanex.api.bbs.model.entity.BbsEntity;
import com.jaltanex.api.bbs.model.enums.BoardType;
import com.jaltanex.api.bbs.model.enums.PostType;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import lombok.Getter;
import lombok.Setter;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.ObjectUtils;

@Getter
@Setter
public class BbsDTO extends SearchRequestDTO {

    /**
     * A post's password is stored as its BCrypt hash; checkPassword matches the given one against it.
     */
    public static final PasswordEncoder PASSWORD_ENCODER = new BCryptPasswordEncoder();

    private String id;
    private String subjectName;
    private String contents;
    private BoardType boardType;
    private PostType postType;
    private String path;
    private String groupId;
    private String userName;
    private String password;

    /**
     * Reads nothing from this instance: the new DTO holds only the entity's board type and group
     * id, every other field null.
     */
    public BbsDTO toBbsDtoWithBoardTypeAndGroupId(BbsEntity bbsEntity) {
        BbsDTO bbsDTO = new BbsDTO();
        bbsDTO.boardType = bbsEntity.getBoardType();
        bbsDTO.groupId = bbsEntity.getGroupId();
        return bbsDTO;
    }

    public BbsEntity toBbsEntityWithUpdate() {
        return createEntity();
    }

    public BbsEntity toBbsEntityWithCreate() {
        BbsEntity bbsEntity = createEntity();
        // The two checks are complementary, so exactly one runs: a null or empty path starts a new
        // group id, otherwise the entity derives its path from it.
        if (ObjectUtils.isEmpty(path)) {
            bbsEntity.generateGroupId();
        }
        if (!ObjectUtils.isEmpty(path)) {
            bbsEntity.generatePath(path);
        }
        return bbsEntity;
    }

    private BbsEntity createEntity() {
        // BCrypt salts each encoding, so one password hashes differently on every call; a null
        // password stays null instead of being encoded.
        return BbsEntity.builder()
                .subjectName(subjectName)
                .boardType(boardType)
                .postType(postType)
                .path(path)
                .contents(contents)
                .userName(userName)
                .password(password != null ? PASSWORD_ENCODER.encode(password) : null)
                .build();
    }
}

/*
 * Maps one board post or reply to a document in the bbs Elasticsearch index, with field names,
 * analyzers and index settings set by annotations. Threads are stored as a tree in string form:
 * groupId names the thread, path holds slash-separated timestamp segments from the root down, and
 * indent is the depth. generateGroupId starts a thread, generatePath places a reply under a
 * parent, and updateGroupIdAndPath moves a document into another thread. The service mutates
 * loaded entities through these methods before saving them.
 */
package com.jaltanex.api.bbs.model.entity;

import com.jaltanex.api.admin.indexdata.annotation.MonthBackup;
import com.jaltanex.api.bbs.model.enums.BoardType;
import com.jaltanex.api.bbs.model.enums.PostType;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchCreatedDate;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchUpdateDate;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.Setting;

@Document(indexName = "bbs")
@Setting(settingPath = "/es-settings/bbs-index-settings.json")
@MonthBackup
@Getter
@AllArgsConstructor
@Builder
public class BbsEntity implements BaseEntity {

    @Id
    @Field(type = FieldType.Keyword, name = "id")
    private String id;

    @Field(type = FieldType.Keyword, name = "post_type")
    private PostType postType;

    @Field(type = FieldType.Keyword, name = "group_id")
    private String groupId;

    @Field(type = FieldType.Text, name = "subject_name", analyzer = "ngram_analyzer", searchAnalyzer = "standard")
    private String subjectName;

    @Field(type = FieldType.Text, name = "contents")
    private String contents;

    @Field(type = FieldType.Keyword, name = "board_type")
    private BoardType boardType;

    @Field(type = FieldType.Text, name = "user_name")
    private String userName;

    @Field(type = FieldType.Text, name = "password")
    private String password;

    @Field(type = FieldType.Date, name = "created_date")
    @ElasticSearchCreatedDate
    @Setter
    private Date createdDate;

    @Field(type = FieldType.Date, name = "updated_date")
    @ElasticSearchUpdateDate
    @Setter
    private Date updatedDate;

    //경로
    @Field(type = FieldType.Keyword, name = "path")
    private String path;

    @Field(type = FieldType.Integer, name = "indent")
    private Integer indent;

    @Field(type = FieldType.Integer, name = "view_count")
    private Integer viewCount;

    /**
     * Starts a new thread: the current time, formatted down to fraction-of-second digits, becomes
     * both groupId and path, and indent is 0 because a root has no parent.
     */
    public void generateGroupId() {
        final LocalDateTime now = LocalDateTime.now();
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSSSSSSS");
        this.groupId = now.format(formatter);
        this.path = this.groupId;
        this.indent = 0;
    }

    /**
     * Places a reply under parentUpperPath: groupId is its first segment, a new timestamp segment
     * is appended, and indent counts the separators, so parent "G/T1" gives path "G/T1/T2" and
     * indent 2.
     */
    public void generatePath(final String parentUpperPath) {
        final LocalDateTime now = LocalDateTime.now();
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSSSSSSS");
        this.groupId = parentUpperPath.split("/")[0];
        this.path = parentUpperPath + "/" + now.format(formatter);
        this.indent = this.path.split("/").length - 1;
    }

    /**
     * Copies only the non-null subject, board type, post type, path and contents, so a partial
     * update keeps the stored values; name, password, group, indent and view count are not touched
     * here.
     */
    public void updateBbsEntity(final BbsEntity bbsEntity) {
        if(bbsEntity.subjectName != null) this.subjectName = bbsEntity.subjectName;
        if(bbsEntity.boardType != null) this.boardType = bbsEntity.boardType;
        if(bbsEntity.postType != null) this.postType = bbsEntity.postType;
        if(bbsEntity.path != null) this.path = bbsEntity.path;
        if(bbsEntity.contents != null) this.contents = bbsEntity.contents;
    }

    /**
     * Every occurrence of the old groupId in the path is replaced, so path "G1/T2" with new id
     * "G2" becomes "G2/T2"; the path must be rewritten before groupId is overwritten.
     */
    public void updateGroupIdAndPath(final String groupId) {
        this.path = this.path.replace(this.groupId, groupId);
        this.groupId = groupId;
    }

    public void viewCountUp() {
        // A null count is treated as 0, so the first view gives 1; viewCountInit only turns null
        // into 0.
        this.viewCount = Optional.ofNullable(this.viewCount).orElse(0) + 1;
    }

    public void viewCountInit() {
        this.viewCount = Optional.ofNullable(this.viewCount).orElse(0);
    }

    private BbsEntity() {}
}

/*
 * Maps one stored ALM issue snapshot to search fields, nesting project, people, status and other
 * issue objects as object fields whose sub-fields carry prefixed names. generateId sets the
 * document id equal to the recent id, so every save of the same server, project and key shares one
 * id. The annotations mark the recent flag, the grouping key, the save time and the rolling index
 * suffix for the search framework. Helper methods derive the key, test emptiness and requirement
 * status, and format dates.
 */
package com.jaltanex.api.issue.almapi.model.entity;

import com.jaltanex.api.admin.indexdata.annotation.MonthBackup;
import com.jaltanex.api.admin.indexdata.annotation.MonthMerge;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchIndex;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchTemplateConfig;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchUpdateDate;
import com.jaltanex.egovframework.javaservice.esframework.annotation.Recent;
import com.jaltanex.egovframework.javaservice.esframework.annotation.RecentId;
import com.jaltanex.egovframework.javaservice.esframework.annotation.RollingIndexName;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.ReadOnlyProperty;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * ALM(Jira, Redmine) 이슈 문서. 인덱스명은 arms-index-name.jiraissue 설정값(별칭)이며, 문서는 일자별
 * 롤링 인덱스(별칭-yyyy-MM-dd)에 저장된다. 같은 이슈(recent_id)의 저장 이력이 쌓이고, 가장 최근 것만
 * recent:true 이다.
 *
 * Text fields whose sub-objects are queried as "x.y.keyword" (summary, assignee, status, project
 * ...) are left to dynamic mapping, which indexes them as text with a keyword sub-field.
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
@Setter
@Document(indexName = "#{@jiraissue}", createIndex = false)
@ElasticSearchTemplateConfig
@ElasticSearchIndex
@MonthBackup
@MonthMerge
public class AlmIssueEntity implements BaseEntity {

    /**
     * Read-only, so the mapper does not write it into the document source; generateId sets it to
     * the recent id.
     */
    @Id
    @ReadOnlyProperty
    private String id;

    /** "서버아이디_프로젝트키_이슈키", 이슈 저장 이력을 하나로 묶는 키 */
    @RecentId
    @Field(type = FieldType.Keyword, name = "recent_id")
    private String recentId;

    /**
     * Primitive, so a document without the flag reads as false rather than null.
     */
    @Recent
    @Field(type = FieldType.Boolean, name = "recent")
    private boolean recent;

    /**
     * First part of the recent id; a null server id shows up as "null" in it.
     */
    @Field(type = FieldType.Keyword, name = "jira_server_id")
    private String jira_server_id;

    /**
     * Boxed, so it can be missing; izReqTrue treats null as not a requirement.
     */
    @Field(type = FieldType.Boolean, name = "isReq")
    private Boolean isReq;

    @Field(type = FieldType.Keyword, name = "upperKey")
    private String upperKey;

    @Field(type = FieldType.Keyword, name = "parentReqKey")
    private String parentReqKey;

    @Field(type = FieldType.Keyword, name = "issueID")
    private String issueID;

    /**
     * Last part of the recent id.
     */
    @Field(type = FieldType.Keyword, name = "key")
    private String key;

    @Field(type = FieldType.Keyword, name = "self")
    private String self;

    @Field(type = FieldType.Object, name = "project")
    private Project project;

    @Field(type = FieldType.Object, name = "issuetype")
    private IssueType issuetype;

    @Field(type = FieldType.Object, name = "creator")
    private Creator creator;

    @Field(type = FieldType.Object, name = "reporter")
    private Reporter reporter;

    @Field(type = FieldType.Object, name = "assignee")
    private Assignee assignee;

    /**
     * Keyword list: each label is matched whole, not split into words.
     */
    @Field(type = FieldType.Keyword, name = "labels")
    private List<String> labels;

    @Field(type = FieldType.Object, name = "priority")
    private Priority priority;

    @Field(type = FieldType.Object, name = "status")
    private 상태 status;

    @Field(type = FieldType.Object, name = "resolution")
    private Resolution resolution;

    @Field(type = FieldType.Date, name = "resolutiondate")
    private Date resolutiondate;

    @Field(type = FieldType.Date, name = "created")
    private Date created;

    @Field(type = FieldType.Date, name = "updated")
    private Date updated;

    /** 이슈와 연결된 이슈들까지 포함한 최종 갱신일 */
    @Field(type = FieldType.Date, name = "overallUpdatedDate")
    private Date overallUpdatedDate;

    /** 삭제 일자: 삭제된 이슈에만 있고, 삭제 철회로 지워진다 */
    @Field(type = FieldType.Date, name = "deletedDate")
    private Date deletedDate;

    /**
     * Worklog times stay as strings here, and each worklog carries its own author objects.
     */
    @Field(type = FieldType.Object, name = "worklogs")
    private List<Worklogs> worklogs;

    @Field(type = FieldType.Integer, name = "timespent")
    private Integer timespent;

    @Field(name = "summary")
    private String summary;

    @Field(type = FieldType.Long, name = "cReqStatusId")
    private Long cReqStatusId;

    @Field(type = FieldType.Long, name = "pdServiceId")
    private Long pdServiceId;

    /**
     * A terms query on the versions matches a document when any element equals an asked id.
     */
    @Field(type = FieldType.Long, name = "pdServiceVersions")
    private List<Long> pdServiceVersions;

    @Field(type = FieldType.Long, name = "cReqLink")
    private Long cReqLink;

    /** 연결된 이슈들의 recent_id */
    @Field(type = FieldType.Keyword, name = "linkedIssues")
    private List<String> linkedIssues;

    @Field(type = FieldType.Long, name = "linkedIssuePdServiceIds")
    private List<Long> linkedIssuePdServiceIds;

    @Field(type = FieldType.Long, name = "linkedIssuePdServiceVersions")
    private List<Long> linkedIssuePdServiceVersions;

    @Field(type = FieldType.Object, name = "cReqProperty")
    private CReqProperty cReqProperty;

    @Field(type = FieldType.Keyword, name = "armsStateCategory")
    private String armsStateCategory;

    /**
     * Not indexed, so the raw payload comes back with the document but cannot be searched on.
     */
    @Field(type = FieldType.Text, name = "rawData", index = false)
    private String rawData;

    /** 저장 시각, 저장할 때마다 갱신 */
    @ElasticSearchUpdateDate
    @Field(type = FieldType.Date, name = "@timestamp")
    private Date timestamp;

    /**
     * Same "serverId_projectKey_issueKey" form as AlmIssueVO.recentId, from this document's own
     * fields; a missing project gives "null" for its key.
     */
    public String recentId() {
        // String concatenation turns each null part into "null"; e.g. server "s1", project key "P"
        // and key "P-7" give "s1_P_P-7".
        return this.jira_server_id + "_" + (this.project == null ? null : this.project.getKey()) + "_" + this.key;
    }

    /**
     * Sets the recent id (and the id) from the server, project and key of the built document.
     */
    public void generateId() {
        // Call after jira_server_id, project and key are set, or the id holds "null" parts; id and
        // recentId end up identical.
        this.recentId = recentId();
        this.id = this.recentId;
    }

    /**
     * A document read back empty (no stored match) has no recent id.
     */
    public boolean izNotEmpty() {
        // Null and empty both count as empty.
        return this.recentId != null && !this.recentId.isEmpty();
    }

    public boolean izReqTrue() {
        // Boolean.TRUE.equals keeps a null isReq from unboxing into a NullPointerException.
        return Boolean.TRUE.equals(this.isReq);
    }

    public boolean izReqFalse() {
        // Also true when isReq is null, so an issue with no flag falls on the non-requirement
        // side.
        return !izReqTrue();
    }

    /** created as an ISO-8601 UTC instant, e.g. "2025-05-17T03:00:00Z"; null when unset */
    public String stringValueOfCreatedDate() {
        // Instant.toString always renders UTC with a Z suffix, whatever the JVM time zone.
        return this.created == null ? null : this.created.toInstant().toString();
    }

    /** updated as an ISO-8601 UTC instant; null when unset */
    public String stringValueOfUpdatedDate() {
        return this.updated == null ? null : this.updated.toInstant().toString();
    }

    /** The rolling index suffix: today as yyyy-MM-dd, the form the monthly backup and merge read. */
    @RollingIndexName
    public String rollingIndexName() {
        // Uses the time of the call, not the issue's dates, in the JVM default time zone, so a
        // save just after local midnight goes to the next day's index.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Project {
        /**
         * Its key is the middle part of the recent id.
         */
        @Field(name = "project_id")
        private String id;
        @Field(name = "project_key")
        private String key;
        @Field(name = "project_name")
        private String name;
        @Field(name = "project_self")
        private String self;
    }

    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class IssueType {
        @Field(name = "issuetype_self")
        private String self;
        @Field(name = "issuetype_id")
        private String id;
        @Field(name = "issuetype_description")
        private String description;
        @Field(name = "issuetype_name")
        private String name;
        @Field(name = "issuetype_subtask")
        private Boolean subtask;
        @Field(name = "issuetype_untranslatedName")
        private String untranslatedName;
        @Field(name = "issuetype_hierarchyLevel")
        private Integer hierarchyLevel;
    }

    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Creator {
        @Field(name = "creator_accountId")
        private String accountId;
        @Field(name = "creator_emailAddress")
        private String emailAddress;
        @Field(name = "creator_displayName")
        private String displayName;
    }

    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Reporter {
        @Field(name = "reporter_accountId")
        private String accountId;
        @Field(name = "reporter_emailAddress")
        private String emailAddress;
        @Field(name = "reporter_displayName")
        private String displayName;
    }

    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Assignee {
        @Field(name = "assignee_accountId")
        private String accountId;
        @Field(name = "assignee_emailAddress")
        private String emailAddress;
        @Field(name = "assignee_displayName")
        private String displayName;
    }

    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Priority {
        @Field(name = "priority_self")
        private String self;
        @Field(name = "priority_id")
        private String id;
        @Field(name = "priority_name")
        private String name;
        @Field(name = "priority_description")
        private String description;
        /**
         * Primitive, so a missing value reads as false; Lombok names the accessors isDefault() and
         * setDefault(boolean).
         */
        @Field(name = "priority_isDefault")
        private boolean isDefault;
    }

    /** 이슈 상태 */
    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class 상태 {
        @Field(name = "status_self")
        private String self;
        @Field(name = "status_id")
        private String id;
        @Field(name = "status_name")
        private String name;
        @Field(name = "status_description")
        private String description;
    }

    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Resolution {
        @Field(name = "resolution_self")
        private String self;
        @Field(name = "resolution_id")
        private String id;
        @Field(name = "resolution_name")
        private String name;
        @Field(name = "resolution_description")
        private String description;
        @Field(name = "resolution_isDefault")
        private boolean isDefault;
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Worklogs {
        private String self;
        /**
         * The author objects carry no prefixed field names, unlike the issue sub-objects above.
         */
        @Field(type = FieldType.Object)
        private Author author;
        @Field(type = FieldType.Object)
        private UpdateAuthor updateAuthor;
        /**
         * Not declared as dates here, so these keep the text the server sent.
         */
        private String created;
        private String updated;
        private String started;
        private String timeSpent;
        private Integer timeSpentSeconds;
        private String id;
        private String issueId;
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Author {
        private String accountId;
        private String emailAddress;
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UpdateAuthor {
        private String accountId;
        private String emailAddress;
    }

    /** 요구사항 속성: 우선순위, 난이도, 상태의 링크와 이름 */
    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CReqProperty {
        /**
         * Each link is a numeric id paired with its display name.
         */
        private Long cReqPriorityLink;
        private String cReqPriorityName;
        private Long cReqDifficultyLink;
        private String cReqDifficultyName;
        private Long cReqStateLink;
        private String cReqStateName;
    }
}

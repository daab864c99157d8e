package com.jaltanex.api.report.weekly.model.vo;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The middle proxy's state mapping: ALM issue statuses (id = "serverId[-project-issueTypeId]-statusId") mapped to
 * ARMS states (armsStateMappingId), and ARMS states mapped to state categories (categoryMappingId).
 */
@Getter
@Setter
@NoArgsConstructor
public class StateMappingInfo {
    private List<Map<String, String>> categories = List.of();
    private List<Map<String, String>> states = List.of();
    private List<Map<String, String>> almIssueStatuses = List.of();

    /**
     * The category name of an ALM issue status key; "기타" when the status, its state or its category is not mapped.
     */
    public String resolveCategory(String almIssueStatusKey) {
        String stateId = field(almIssueStatuses, almIssueStatusKey, "armsStateMappingId");
        String categoryId = field(states, stateId, "categoryMappingId");
        String categoryName = field(categories, categoryId, "name");
        return categoryName == null ? "기타" : categoryName;
    }

    private static String field(List<Map<String, String>> rows, String id, String name) {
        return id == null ? null : rows.stream()
                .filter(row -> id.equals(row.get("id")))
                .map(row -> row.get(name))
                .filter(Objects::nonNull)
                .findFirst().orElse(null);
    }
}

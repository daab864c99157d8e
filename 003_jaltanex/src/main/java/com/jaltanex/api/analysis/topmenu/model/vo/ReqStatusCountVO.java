/*
 * Counts requirements per CategoryStatus. The list constructor groups entries by their category
 * status, uses zero for any status that never appears, and sets the total to the list size minus
 * folders. The builder and all-args constructor take the counts exactly as given.
 */
package com.jaltanex.api.analysis.topmenu.model.vo;

import com.jaltanex.api.analysis.topmenu.model.CategoryStatus;
import com.jaltanex.api.requirement.reqadd.model.entity.ReqAddEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Getter
@Builder
@AllArgsConstructor
public class ReqStatusCountVO {
    private final Long openCount;
    private final Long inProgressCount;
    private final Long resolvedCount;
    private final Long closedCount;
    private final Long etcCount;
    private final Long nullCount;
    private final Long folderCount;
    private final Long totalCount;

    /**
     * An empty list gives all zeros. Example: 3 OPEN, 1 CLOSED and 2 FOLDER entries give openCount
     * 3, closedCount 1 and folderCount 2, and totalCount is 6 - 2 = 4.
     */
    public ReqStatusCountVO(List<ReqAddEntity> filteredReqList) {
        // Collectors.groupingBy throws if any entry's category status is null, so the NULL
        // constant must be used for those entries.
        Map<CategoryStatus, Long> statusCountMap = filteredReqList.stream()
                .collect(Collectors.groupingBy(ReqAddEntity::카테고리_상태, Collectors.counting()));

        this.openCount = statusCountMap.getOrDefault(CategoryStatus.OPEN, 0L);
        this.inProgressCount = statusCountMap.getOrDefault(CategoryStatus.IN_PROGRESS, 0L);
        this.resolvedCount = statusCountMap.getOrDefault(CategoryStatus.RESOLVED, 0L);
        this.closedCount = statusCountMap.getOrDefault(CategoryStatus.CLOSED, 0L);
        this.etcCount = statusCountMap.getOrDefault(CategoryStatus.ETC, 0L);
        this.nullCount = statusCountMap.getOrDefault(CategoryStatus.NULL, 0L);
        this.folderCount = statusCountMap.getOrDefault(CategoryStatus.FOLDER, 0L);
        // 폴더는 전체 개수에서 제외
        this.totalCount = (long) filteredReqList.size() - statusCountMap.getOrDefault(CategoryStatus.FOLDER, 0L);
    }
}

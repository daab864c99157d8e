/*
 * Builds the top-menu summary shown with the requirement list from four parts. Requirement status
 * counts come through ReqAdd with a version filter, the overall version date span comes from
 * PdServiceVersion, and the request/subtask totals and per-assignee issue statistics come from
 * AggregationService. getTopMenuData calls these parts in a fixed order and packs the results into
 * one TopMenuVO. The requirement lookup relies on a session attribute holding the change-request
 * table name, which is set just before the ReqAdd call and removed right after it.
 */
package com.jaltanex.api.analysis.topmenu.service;

import com.jaltanex.api.analysis.resource.model.dto.ResourceDTO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeIssueStatusVO;
import com.jaltanex.api.analysis.topmenu.model.dto.TopMenuAnalysisDTO;
import com.jaltanex.api.analysis.topmenu.model.vo.ReqAndIssueTotalCountVO;
import com.jaltanex.api.analysis.topmenu.model.vo.ReqAndSubtaskByAssigneeTotalVO;
import com.jaltanex.api.analysis.topmenu.model.vo.ReqStatusCountVO;
import com.jaltanex.api.analysis.topmenu.model.vo.TopMenuVO;
import com.jaltanex.api.analysis.topmenu.model.vo.VersionPeriodVO;
import com.jaltanex.api.product_service.pdserviceversion.model.PdServiceVersionEntity;
import com.jaltanex.api.product_service.pdserviceversion.service.PdServiceVersion;
import com.jaltanex.api.requirement.reqadd.model.entity.ReqAddEntity;
import com.jaltanex.api.requirement.reqadd.service.ReqAdd;
import com.jaltanex.api.util.RangeUtil;
import com.jaltanex.api.util.communicate.external.AggregationService;
import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.treeframework.interceptor.SessionUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;

import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * TopMenu 서비스 구현체
 *
 * @see 요구사항 목록 조회시 보여지는 TopMenu 정보 조회를 위한 서비스<br />
 */
@Service
public class TopMenuServiceImpl implements TopMenuService {

    private static final Logger log = LoggerFactory.getLogger(TopMenuServiceImpl.class);
    /**
     * Remote aggregation client that supplies the request/subtask totals and the per-assignee
     * issue status list.
     */
    private final AggregationService aggregationService;
    /**
     * Read through getChildNode with a criteria-filtered ReqAddEntity to count requirements by
     * status.
     */
    private final ReqAdd reqAdd;
    /**
     * Resolves version ids to entities whose start and end strings set the reported period.
     */
    private final PdServiceVersion pdServiceVersion;

    @Override
    public TopMenuVO getTopMenuData(String changeReqTableName, TopMenuAnalysisDTO topMenuAnalysisDTO) throws Exception {
        // These version ids decide which requirements are counted, while the other three parts
        // receive the whole DTO.
        PdServiceAndIsReqDTO pdServiceAndIsReq = topMenuAnalysisDTO.getPdServiceAndIsReq();
        List<Long> pdServiceVersionLinks = pdServiceAndIsReq.getPdServiceVersionLinks();

        /// 요구사항 API 호출을 위한 처리
        SessionUtil.setAttribute("getReqAddListByFilter", changeReqTableName);
        // When the version list is null or empty, no criterion is added, so the lookup is not
        // narrowed by version.
        ReqAddEntity reqAddEntity = new ReqAddEntity();
        if (pdServiceVersionLinks != null && !pdServiceVersionLinks.isEmpty()) {
            Disjunction orCondition = Restrictions.disjunction();
            for (Long version : pdServiceVersionLinks) {
                // Each id is matched anywhere in the version-set column with its surrounding
                // escaped quotes included, so id 12 does not match a stored 123. The disjunction
                // keeps a requirement linked to any of the ids.
                orCondition.add(Restrictions.like("c_req_pdservice_versionset_link", "\\\"" + version + "\\\"", MatchMode.ANYWHERE));
            }
            reqAddEntity.getCriterions().add(orCondition);
        }
        // ReqStatusCountVO derives its counts from the returned nodes, and this call must run
        // while the session attribute is still set.
        ReqStatusCountVO reqStatusCountVO = new ReqStatusCountVO(reqAdd.getChildNode(reqAddEntity));
        // Removed right after the lookup so the table name applies only to this call.
        SessionUtil.removeAttribute("getReqAddListByFilter");

        /// 버전 기간
        VersionPeriodVO versionPeriodVO = this.topMenuVersionPeriod(topMenuAnalysisDTO);

        ///  요구사항 및 이슈 건수
        ReqAndIssueTotalCountVO reqAndIssueTotalCountVO = topMenuTotalCountWithReqAndSubtask(topMenuAnalysisDTO);

        ///  요구사항 및 이슈 리소스 건수
        ReqAndSubtaskByAssigneeTotalVO reqAndSubtaskByAssigneeTotalVO = topMenuResourceInfoWithReqAndSubtask(topMenuAnalysisDTO);

        /// TopMenuVO return
        return TopMenuVO.builder()
                .reqStatusCountVO(reqStatusCountVO)
                .versionPeriodVO(versionPeriodVO)
                .reqAndIssueTotalCountVO(reqAndIssueTotalCountVO)
                .reqAndSubtaskByAssigneeTotalVO(reqAndSubtaskByAssigneeTotalVO)
                .build();
    }

    /**
     * Repeats getTopMenuData's version-filtered requirement count with the table name and version
     * ids passed in directly, then logs the result.
     */
    @Override
    public ReqStatusCountVO analysisTopMenuReqStatusSummary(String changeReqTableName, Long pdServiceId, List<Long> pdServiceVersionLinks) throws Exception {

        /// 요구사항 API 호출을 위한 처리
        SessionUtil.setAttribute("getReqAddListByFilter", changeReqTableName);
        ReqAddEntity reqAddEntity = new ReqAddEntity();
        if (pdServiceVersionLinks != null && !pdServiceVersionLinks.isEmpty()) {
            Disjunction orCondition = Restrictions.disjunction();
            for (Long version : pdServiceVersionLinks) {
                orCondition.add(Restrictions.like("c_req_pdservice_versionset_link", "\\\"" + version + "\\\"", MatchMode.ANYWHERE));
            }
            reqAddEntity.getCriterions().add(orCondition);
        }
        ReqStatusCountVO reqStatusCountVO = new ReqStatusCountVO(reqAdd.getChildNode(reqAddEntity));
        SessionUtil.removeAttribute("getReqAddListByFilter");

        // The non-open count is computed as total minus open, so 10 total with 4 open logs 6.
        log.info("[TopMenuServiceImpl  :: 톱메뉴_버전별_요구사항_자료] :: 버전_요구사항_상태별_합계 :: 총합 = {}, 열림_요구사항 = {}, 열림아닌_요구사항 = {}"
                , reqStatusCountVO.getTotalCount()
                , reqStatusCountVO.getOpenCount()
                , reqStatusCountVO.getTotalCount() - reqStatusCountVO.getOpenCount());

        return reqStatusCountVO;
    }

    /**
     * 톱메뉴 데이터
     */
    @Override
    public ReqAndIssueTotalCountVO topMenuTotalCountWithReqAndSubtask(TopMenuAnalysisDTO topMenuAnalysisDTO) {
        // Returns the response body unchanged; a body of any other type fails the cast with
        // ClassCastException.
        return (ReqAndIssueTotalCountVO) aggregationService.topMenuTotalCountWithReqAndSubtask(topMenuAnalysisDTO)
                                                           .getBody();
    }


    /**
     * 톱메뉴 데이터
     */
    @Override
    public ReqAndSubtaskByAssigneeTotalVO topMenuResourceInfoWithReqAndSubtask(TopMenuAnalysisDTO topMenuAnalysisDTO) throws Exception {
        // Only the service and version selection is carried into the ResourceDTO sent to the
        // aggregation call.
        PdServiceAndIsReqDTO pdServiceAndIsReq = topMenuAnalysisDTO.getPdServiceAndIsReq();
        ResourceDTO resourceDTO = new ResourceDTO();
        resourceDTO.setPdServiceAndIsReq(pdServiceAndIsReq);

        /// 담당자별 이슈 상태 목록 조회
        List<UniqueAssigneeIssueStatusVO> uniqueAssigneeIssueStatusList = aggregationService.issueStatusDataByAssignee(resourceDTO);

        // A null or empty list yields all-zero statistics, including the minimums, rather than the
        // starting values used in the loop.
        if (uniqueAssigneeIssueStatusList == null || uniqueAssigneeIssueStatusList.isEmpty()) {
            return ReqAndSubtaskByAssigneeTotalVO.builder()
                    .resource(0L)
                    .reqIssue(0L)
                    .reqIssueMax(0L)
                    .reqIssueMin(0L)
                    .notReqIssue(0L)
                    .notReqIssueMax(0L)
                    .notReqIssueMin(0L)
                    .build();
        } else {
            // The list size is reported as the resource count.
            Long resource = (long) uniqueAssigneeIssueStatusList.size();
            Long reqTotal = 0L;
            Long notReqTotal = 0L;
            Long reqIssueMax = 0L;
            // Minimums start from 1000000 and maximums from 0, then each assignee's counts are
            // folded in through RangeUtil.
            Long reqIssueMin = 1000000L;
            Long notReqIssueMax = 0L;
            Long notReqIssueMin = 1000000L;
            for (UniqueAssigneeIssueStatusVO vo : uniqueAssigneeIssueStatusList) {
                Long reqIssueCount = vo.getReqIssueCount();
                Long notReqIssueCount = vo.getNotReqIssueCount();

                // The sums unbox each count, so a null count throws NullPointerException. For two
                // assignees with 3 and 5 request issues, reqIssue ends at 8 and resource at 2.
                reqTotal = reqTotal + reqIssueCount;
                notReqTotal = notReqTotal + notReqIssueCount;

                reqIssueMax = RangeUtil.returnIfGreater(reqIssueCount, reqIssueMax);
                reqIssueMin = RangeUtil.returnIfLess(reqIssueCount, reqIssueMin);
                notReqIssueMax = RangeUtil.returnIfGreater(notReqIssueCount, notReqIssueMax);
                notReqIssueMin = RangeUtil.returnIfLess(notReqIssueCount, notReqIssueMin);
            }

            return ReqAndSubtaskByAssigneeTotalVO.builder()
                    .resource(resource)
                    .reqIssue(reqTotal)
                    .reqIssueMax(reqIssueMax)
                    .reqIssueMin(reqIssueMin)
                    .notReqIssue(notReqTotal)
                    .notReqIssueMax(notReqIssueMax)
                    .notReqIssueMin(notReqIssueMin)
                    .build();
        }
    }


    @Override
    public VersionPeriodVO topMenuVersionPeriod(TopMenuAnalysisDTO topMenuAnalysisDTO) throws Exception {
        // Each version id from the DTO is resolved to its entity; an empty result makes both ends
        // of the period today.
        List<PdServiceVersionEntity> pdServiceVersionList = pdServiceVersion.getVersionListByCids(topMenuAnalysisDTO.pdServiceVersionLinks());

        LocalDate today = LocalDate.now();

        // The period runs from the earliest start to the latest end across the selected versions.
        // A placeholder date counts as today, so a version whose end is "end" pushes the latest
        // end to at least today.
        Optional<LocalDate> optionalEarliestStartDate = pdServiceVersionList.stream()
                .map(versionEntity -> parseDateOrDefault(versionEntity.getC_pds_version_start_date(), today))
                .min(LocalDate::compareTo);
        Optional<LocalDate> optionalLatestEndDate = pdServiceVersionList.stream()
                .map(versionEntity -> parseDateOrDefault(versionEntity.getC_pds_version_end_date(), today))
                .max(LocalDate::compareTo);

        String earliestStartDate = optionalEarliestStartDate.orElse(today).toString();
        String latestEndDate = optionalLatestEndDate.orElse(today).toString();

        return new VersionPeriodVO(earliestStartDate, latestEndDate);
    }

    /**
     * Maps the placeholder words start and end, in any letter case, to the default date. Any other
     * string must match yyyy/MM/dd HH:mm and is cut down to its date part.
     */
    private LocalDate parseDateOrDefault(String dateString, LocalDate defaultDate) {
        if ("start".equalsIgnoreCase(dateString) || "end".equalsIgnoreCase(dateString)) {
            return defaultDate;
        } else {
            // A null or mismatched string throws from parse, which fails the whole period lookup.
            return LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")).toLocalDate();
        }
    }

    public TopMenuServiceImpl(final AggregationService aggregationService, final ReqAdd reqAdd, final PdServiceVersion pdServiceVersion) {
        this.aggregationService = aggregationService;
        this.reqAdd = reqAdd;
        this.pdServiceVersion = pdServiceVersion;
    }

}

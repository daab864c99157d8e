/*
 * Contract for two assignee queries: listing the assignees seen for a product and its versions,
 * and resolving one assignee's account id and display name.
 */
package com.jaltanex.api.report.rolling3m.assignee.service;

import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.assignee.model.vo.AssigneeInfo;
import com.jaltanex.api.report.rolling3m.assignee.model.vo.AssigneeVO;

import java.util.List;

public interface AssigneeService {

    List<AssigneeInfo> selectRolling3mAssigneeList(Rolling3mDTO rolling3mDTO);

    AssigneeVO selectAssigneeDisplayName(Rolling3mDTO rolling3mDTO);
}

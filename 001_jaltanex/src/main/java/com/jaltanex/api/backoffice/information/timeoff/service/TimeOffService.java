/*
 * Contract that supplies the user records as a list of UsersInfoVO.
 */
package com.jaltanex.api.backoffice.information.timeoff.service;

import com.jaltanex.api.backoffice.information.timeoff.modal.vo.UsersInfoVO;

import java.util.List;

public interface TimeOffService {
    public List<UsersInfoVO> getUsersInfo();
}

/*
 * Declares the lookup that returns an organization's system information as a SystemInfoVO.
 */
package com.jaltanex.api.systeminfo.service;

import com.jaltanex.api.systeminfo.model.SystemInfoVO;

public interface SystemInfo {
	public SystemInfoVO getSystemInfo(Long orgLink) throws Exception;
}

/*
 * Declares holiday operations on HolidayDTO: a post, two update variants and a delete by id each
 * return a String, and bbsList returns a HolidayVO page.
 */
package com.jaltanex.api.holidayadmin.service;

import com.jaltanex.api.holidayadmin.model.dto.HolidayDTO;
import com.jaltanex.api.holidayadmin.model.vo.HolidayVO;

public interface HolidayService {
    public String postMessage(HolidayDTO holidayDTO);
    public String updateBbsAndNewGroupId(HolidayDTO holidayDTO);
    public String updateBbsAndGetId(HolidayDTO holidayDTO);
    public String deleteBbsAndGetId(String id);
    public HolidayVO bbsList(HolidayDTO holidayDTO);
}

/*
 * Keeps one shared ScheduleMapVO in a singleton bean: callers replace it with the setter and read
 * it through the Lombok getter, and it stays null until first set.
 */
package com.jaltanex.api.schedule.util;

import com.jaltanex.api.schedule.model.vo.ScheduleMapVO;

import lombok.Getter;
import org.springframework.stereotype.Component;

@Getter
@Component
public class ScheduleMapProvider {
  private ScheduleMapVO scheduleMapVO;

  /**
   * @param scheduleMapVO 스케줄 데이터 ScheduleMapVO
   */
  public void setScheduleMapVO(final ScheduleMapVO scheduleMapVO) {
    this.scheduleMapVO = scheduleMapVO;
  }

}

/*
 * Request DTO for holidays: it adds id, name and holiday to the search fields it inherits from
 * SearchRequestDTO, and turns name and holiday into a HolidayEntity for create and update calls.
 */
package com.jaltanex.api.holidayadmin.model.dto;

import com.jaltanex.api.holidayadmin.model.entity.HolidayEntity;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import lombok.Getter;
import lombok.Setter;

public class HolidayDTO extends SearchRequestDTO {

    @Getter
    @Setter
    private String id;

    @Getter
    private String name;

    @Getter
    private String holiday;

    public HolidayDTO toBbsDtoWithBoardTypeAndGroupId(HolidayEntity holidayEntity) {
        HolidayDTO holidayDTO = new HolidayDTO();
        return holidayDTO;
    }

    public HolidayEntity toBbsEntityWithUpdate() {
        return createEntity();
    }

    public HolidayEntity toBbsEntityWithCreate() {
        HolidayEntity holidayEntity = createEntity();
        return holidayEntity;
    }

    /**
     * Only name and holiday are copied into the built entity; its id and both dates stay null.
     */
    private HolidayEntity createEntity() {
        return HolidayEntity.builder()
                .name(name)
                .holiday(holiday)
                .build();
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setHoliday(final String holiday) {
        this.holiday = holiday;
    }
}

package com.jaltanex.api.poc.model.dto;

import com.jaltanex.api.poc.model.entity.PocEntity;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A POC inquiry as it is sent: the document id (for updates) and the inquirer's fields, with the
 * search and paging fields of SearchRequestDTO for the list query.
 */
@Getter
@Setter
public class PocDTO extends SearchRequestDTO {

    private String id;
    private String c_poc_first_name;
    private String c_poc_last_name;
    private String c_poc_full_name;
    private String c_poc_country;
    private Date c_poc_inquiry_date;

    /**
     * A new inquiry: no id (the index gives one), dated now unless a date is given.
     */
    public PocEntity toPocEntityWithCreate() {
        PocEntity pocEntity = toPocEntity();
        if (pocEntity.getC_poc_inquiry_date() == null) {
            pocEntity.setC_poc_inquiry_date(new Date());
        }
        return pocEntity;
    }

    /**
     * The changed fields only; unset fields stay null, so PocEntity.updatePocEntity keeps their
     * stored values.
     */
    public PocEntity toPocEntityWithUpdate() {
        return toPocEntity();
    }

    private PocEntity toPocEntity() {
        return PocEntity.builder()
                .c_poc_first_name(c_poc_first_name)
                .c_poc_last_name(c_poc_last_name)
                .c_poc_full_name(c_poc_full_name)
                .c_poc_country(c_poc_country)
                .c_poc_inquiry_date(c_poc_inquiry_date)
                .build();
    }
}

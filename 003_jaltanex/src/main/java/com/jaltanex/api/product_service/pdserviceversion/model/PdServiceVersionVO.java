/*
 * Read-only value object built from a PdServiceVersionEntity through Lombok's builder, exposing
 * getters for the id, title and two version date strings.
 */
package com.jaltanex.api.product_service.pdserviceversion.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 서비스버전 Model
 *
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PdServiceVersionVO {
    private Long c_id;
    private String c_title;
    private String c_pds_version_start_date;
    private String c_pds_version_end_date;

    /**
     * Copies only the id and title, so both date fields stay null in the result.
     */
    public static PdServiceVersionVO toVO(PdServiceVersionEntity pdServiceVersionEntity) {
        return PdServiceVersionVO.builder()
                .c_id(pdServiceVersionEntity.getC_id())
                .c_title(pdServiceVersionEntity.getC_title())
                .build();
    }

    /**
     * Same as toVO, but also copies the start and end date strings, filling all four fields.
     */
    public static PdServiceVersionVO toVOWithDate(PdServiceVersionEntity pdServiceVersionEntity) {
        return PdServiceVersionVO.builder()
                .c_id(pdServiceVersionEntity.getC_id())
                .c_title(pdServiceVersionEntity.getC_title())
                .c_pds_version_start_date(pdServiceVersionEntity.getC_pds_version_start_date())
                .c_pds_version_end_date(pdServiceVersionEntity.getC_pds_version_end_date())
                .build();
    }
}

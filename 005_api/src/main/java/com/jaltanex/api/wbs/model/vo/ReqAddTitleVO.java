/*
 * Holds a single title string. Its toString also prints Object's identity string because callSuper
 * is set.
 */
package com.jaltanex.api.wbs.model.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

//엑셀에서 쓸 타이틀

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString(callSuper = true)
public class ReqAddTitleVO {
    private String title;



}

package com.jaltanex.api.issue.almapi.model.dto;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One entry of a Jira issue's change history: when it was made and the changed fields.
 */
@Setter
@Getter
@NoArgsConstructor
public class HistoriesDTO {
	String id;
	String created;
	List<ItemsDTO> items;
}

/*
 * Holds an issue's change history as a mutable list of history entries.
 */
package com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec;

import com.jaltanex.api.issue.almapi.model.dto.HistoriesDTO;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ChangeLogVO {
    private List<HistoriesDTO> histories;

}

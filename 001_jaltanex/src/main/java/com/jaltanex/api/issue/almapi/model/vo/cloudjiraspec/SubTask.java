package com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A sub-task listed in a Jira issue's fields.
 */
@Getter
@Setter
@NoArgsConstructor
public class SubTask {
    private String id;
    private String key;
    private String self;
}

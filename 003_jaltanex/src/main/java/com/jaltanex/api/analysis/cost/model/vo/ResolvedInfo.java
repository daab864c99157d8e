/*
 * Record carrying a resolution date together with a separate resolved flag.
 */
package com.jaltanex.api.analysis.cost.model.vo;

import java.util.Date;

public record ResolvedInfo(Date resolutionDate, boolean isResolved) {
}

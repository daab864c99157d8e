package com.jaltanex.api.dashboard.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The nodes (product, versions, workers) and links of the version-to-worker Sankey chart.
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class SankeyData {
    private List<SankeyNode> nodes;
    private List<SankeyLink> links;

    /**
     * parent holds the ids of the nodes it hangs under, joined by commas; empty for product and versions.
     */
    @Getter
    @Setter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class SankeyNode {
        private String id;
        private String name;
        private String type;
        private String parent;
    }

    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class SankeyLink {
        private String source;
        private String target;
    }
}

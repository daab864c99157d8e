package com.jaltanex.api.report.export_service.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * A chart slide: its id (for section references), title, type, the labels of the x axis (or the
 * pie's slices) and one or more series of values; drawn by ChartImageGenerator unless an image
 * rendered elsewhere is given.
 */
@Getter
@Builder
public class ChartData {

    public enum ChartType {
        BAR, LINE, PIE
    }

    private String chartId;
    private String title;
    @Builder.Default
    private ChartType type = ChartType.BAR;
    @Builder.Default
    private List<String> labels = new ArrayList<>();
    @Builder.Default
    private List<DataSeries> series = new ArrayList<>();
    @Builder.Default
    private ChartOptions options = ChartOptions.builder().build();
    private byte[] renderedImage;

    public boolean hasRenderedImage() {
        return renderedImage != null && renderedImage.length > 0;
    }

    /**
     * A named series; color is a hex string or null for the default palette.
     */
    @Getter
    @Builder
    public static class DataSeries {
        private String name;
        private String color;
        @Builder.Default
        private List<Double> values = new ArrayList<>();
    }

    /**
     * Image size in pixels, and whether a legend and the values on the bars are drawn.
     */
    @Getter
    @Builder
    public static class ChartOptions {
        @Builder.Default
        private int width = 800;
        @Builder.Default
        private int height = 500;
        @Builder.Default
        private boolean showLegend = true;
        @Builder.Default
        private boolean showValues = false;
    }
}

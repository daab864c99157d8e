/*
 * Renders a chart description into PNG bytes by drawing with Java AWT on an in-memory image.
 * generateChartImage sizes the canvas from the chart options, paints it white, hands the
 * Graphics2D to the bar, line or pie routine chosen by chart type, optionally draws a legend on
 * top, and encodes the result through toByteArray. The drawing routines and the legend share
 * getSeriesColor, which prefers a series' own hex color and otherwise cycles through a fixed
 * palette by index. Exceptions thrown inside the drawing and encoding block are logged and
 * answered with a gray error image of the same size instead of being propagated.
 */
package com.jaltanex.api.report.export_service.generator;

import com.jaltanex.api.report.export_service.model.ChartData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Generates chart images using Java AWT (Abstract Window Toolkit).
 * Creates simple, professional-looking charts without external dependencies.
 */
@Component
public class ChartImageGenerator {
    
    private static final Logger log = LoggerFactory.getLogger(ChartImageGenerator.class);
    
    /**
     * Default chart colors.
     */
    private static final Color[] DEFAULT_COLORS = {
            new Color(0x42, 0x85, 0xF4),  // Blue
            new Color(0xEA, 0x43, 0x35),  // Red
            new Color(0xFB, 0xBC, 0x05),  // Yellow
            new Color(0x34, 0xA8, 0x53),  // Green
            new Color(0x9B, 0x59, 0xB6),  // Purple
            new Color(0x34, 0x49, 0x5E),  // Dark blue
            new Color(0xE6, 0x7E, 0x22),  // Dark orange
            new Color(0x1A, 0xBC, 0x9C)   // Teal
    };
    
    /**
     * Generates a chart image based on the chart data.
     * 
     * @param chartData The chart data including type, labels, and series
     * @return PNG image as byte array
     */
    public byte[] generateChartImage(ChartData chartData) {
        // Width and height also size the error image; a zero or negative value makes the
        // BufferedImage constructor throw IllegalArgumentException here, before the try block, so
        // that failure reaches the caller.
        int width = chartData.getOptions().getWidth();
        int height = chartData.getOptions().getHeight();
        
        // The image has an alpha channel, but the white fill below covers every pixel, so the PNG
        // comes out opaque.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        
        // Enable anti-aliasing for better quality
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        // Fill background
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, width, height);
        
        // The finally clause disposes this Graphics2D on both the success and the error path;
        // createErrorImage creates and disposes its own.
        try {
            // A null chart type makes this switch throw NullPointerException, which the catch
            // below turns into the error image.
            switch (chartData.getType()) {
                case BAR:
                    drawBarChart(g2d, chartData, width, height);
                    break;
                case LINE:
                    drawLineChart(g2d, chartData, width, height);
                    break;
                case PIE:
                    drawPieChart(g2d, chartData, width, height);
                    break;
                // Any other chart type is rendered as a bar chart.
                default:
                    drawBarChart(g2d, chartData, width, height);
                    break;
            }
            
            // Draw legend if enabled
            if (chartData.getOptions().isShowLegend()) {
                // The legend is drawn last so it paints over whatever the chart drew in the
                // top-right corner.
                drawLegend(g2d, chartData, width, height);
            }
            
            return toByteArray(image);
            
        } catch (Exception e) {
            log.error("Failed to generate chart image", e);
            return createErrorImage(width, height);
        } finally {
            g2d.dispose();
        }
    }
    
    /**
     * Layout uses a 60 px margin on every side plus 30 px extra at the bottom for labels; for an
     * 800x600 image the plot area is 680x450, from y=60 down to the x axis at y=510.
     */
    private void drawBarChart(Graphics2D g2d, ChartData chartData, int width, int height) {
        int margin = 60;
        int chartWidth = width - 2 * margin;
        int chartHeight = height - 2 * margin - 30;
        
        List<String> labels = chartData.getLabels();
        List<ChartData.DataSeries> seriesList = chartData.getSeries();
        
        // With no labels or no series only the white background (and any legend) remains.
        if (labels.isEmpty() || seriesList.isEmpty()) {
            return;
        }
        
        // Find max value
        double maxValue = seriesList.stream()
                .flatMap(s -> s.getValues().stream())
                .max(Double::compareTo)
                .orElse(100.0);
        
        // All sizes use integer division: with 680 px and 4 labels each group is 170 px; with 2
        // series each bar slot is (170-10)/2 = 80 px, filled 78 px wide to leave a 2 px gap.
        int numBars = labels.size();
        int numSeries = seriesList.size();
        int groupWidth = chartWidth / numBars;
        int barWidth = (groupWidth - 10) / numSeries;
        
        // Draw axes
        g2d.setColor(Color.BLACK);
        g2d.drawLine(margin, margin, margin, margin + chartHeight); // Y axis
        g2d.drawLine(margin, margin + chartHeight, margin + chartWidth, margin + chartHeight); // X axis
        
        // Draw bars
        for (int i = 0; i < numBars; i++) {
            // The 5 px offset plus the 10 px removed from the group width leaves a gap between
            // neighbouring groups.
            int groupX = margin + i * groupWidth + 5;
            
            for (int s = 0; s < numSeries; s++) {
                ChartData.DataSeries series = seriesList.get(s);
                // A series shorter than the label list draws zero-height bars for the missing
                // positions; values past the last label are ignored.
                double value = i < series.getValues().size() ? series.getValues().get(i) : 0;
                
                // Bars scale against the largest value across all series: with a maximum of 200
                // and a value of 100 on a 450 px plot the bar is 225 px tall. Screen y grows
                // downward, so the top edge is the baseline minus the height.
                int barHeight = (int) ((value / maxValue) * chartHeight);
                int barX = groupX + s * barWidth;
                int barY = margin + chartHeight - barHeight;
                
                g2d.setColor(getSeriesColor(s, series.getColor()));
                g2d.fillRect(barX, barY, barWidth - 2, barHeight);
                
                // Draw value on top of bar if enabled
                if (chartData.getOptions().isShowValues()) {
                    g2d.setColor(Color.BLACK);
                    g2d.setFont(new Font("SansSerif", Font.PLAIN, 10));
                    // The value is printed rounded to a whole number, 5 px above the bar and a
                    // quarter of a slot in from its left edge.
                    g2d.drawString(String.format("%.0f", value), barX + barWidth/4, barY - 5);
                }
            }
            
            // Draw label
            g2d.setColor(Color.BLACK);
            g2d.setFont(new Font("SansSerif", Font.PLAIN, 11));
            String label = labels.get(i);
            int labelWidth = g2d.getFontMetrics().stringWidth(label);
            // Subtracting 5 undoes the groupX offset, so the label is centred on the full group
            // rather than on the bars.
            g2d.drawString(label, groupX + groupWidth/2 - labelWidth/2 - 5, margin + chartHeight + 20);
        }
    }
    
    /**
     * Uses the same margins and plot area as the bar chart so the two kinds of chart line up.
     */
    private void drawLineChart(Graphics2D g2d, ChartData chartData, int width, int height) {
        int margin = 60;
        int chartWidth = width - 2 * margin;
        int chartHeight = height - 2 * margin - 30;
        
        List<String> labels = chartData.getLabels();
        List<ChartData.DataSeries> seriesList = chartData.getSeries();
        
        if (labels.isEmpty() || seriesList.isEmpty()) {
            return;
        }
        
        // Find max value
        double maxValue = seriesList.stream()
                .flatMap(s -> s.getValues().stream())
                .max(Double::compareTo)
                .orElse(100.0);
        
        int numPoints = labels.size();
        // Points span the full plot width, first on the y axis and last at the right end: 5 labels
        // on 680 px give a 170 px gap. With a single label only index 0 is used, so that point
        // sits on the y axis.
        int pointGap = numPoints > 1 ? chartWidth / (numPoints - 1) : chartWidth;
        
        // Draw axes
        g2d.setColor(Color.BLACK);
        g2d.drawLine(margin, margin, margin, margin + chartHeight);
        g2d.drawLine(margin, margin + chartHeight, margin + chartWidth, margin + chartHeight);
        
        // Draw lines
        for (int s = 0; s < seriesList.size(); s++) {
            ChartData.DataSeries series = seriesList.get(s);
            g2d.setColor(getSeriesColor(s, series.getColor()));
            g2d.setStroke(new BasicStroke(2f));
            
            int[] xPoints = new int[numPoints];
            int[] yPoints = new int[numPoints];
            
            for (int i = 0; i < numPoints; i++) {
                // As with bars, missing values are plotted as zero and extra values are ignored.
                double value = i < series.getValues().size() ? series.getValues().get(i) : 0;
                xPoints[i] = margin + i * pointGap;
                yPoints[i] = margin + chartHeight - (int) ((value / maxValue) * chartHeight);
            }
            
            g2d.drawPolyline(xPoints, yPoints, numPoints);
            
            // Draw points
            for (int i = 0; i < numPoints; i++) {
                // Each data point gets an 8x8 dot centred on it, in the series color that is still
                // set from the line.
                g2d.fillOval(xPoints[i] - 4, yPoints[i] - 4, 8, 8);
            }
        }
        
        // Draw labels
        g2d.setColor(Color.BLACK);
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 11));
        for (int i = 0; i < numPoints; i++) {
            String label = labels.get(i);
            int labelWidth = g2d.getFontMetrics().stringWidth(label);
            g2d.drawString(label, margin + i * pointGap - labelWidth/2, margin + chartHeight + 20);
        }
    }
    
    /**
     * Radius is a third of the smaller side, so an 800x600 image gives a 400 px diameter disc
     * centred in the canvas.
     */
    private void drawPieChart(Graphics2D g2d, ChartData chartData, int width, int height) {
        int centerX = width / 2;
        int centerY = height / 2;
        int radius = Math.min(width, height) / 3;
        
        List<ChartData.DataSeries> seriesList = chartData.getSeries();
        if (seriesList.isEmpty() || seriesList.get(0).getValues().isEmpty()) {
            return;
        }
        
        // Use first series for pie chart
        List<Double> values = seriesList.get(0).getValues();
        double total = values.stream().mapToDouble(Double::doubleValue).sum();
        
        int startAngle = 0;
        for (int i = 0; i < values.size(); i++) {
            double value = values.get(i);
            // Each slice angle is rounded on its own, in degrees counter-clockwise from three
            // o'clock, so the total need not be exactly 360: seven equal values give 51 each, 357
            // in all.
            int arcAngle = (int) Math.round((value / total) * 360);
            
            // Slices take palette colors by value index and ignore the series' own color; the
            // legend, by contrast, lists series rather than slices.
            g2d.setColor(getSeriesColor(i, null));
            g2d.fillArc(centerX - radius, centerY - radius, radius * 2, radius * 2, 
                    startAngle, arcAngle);
            
            startAngle += arcAngle;
        }
        
        // Draw outline
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(2f));
        // Recomputing the same rounded angles from zero makes the white arcs match the filled
        // slices; drawArc strokes only the curved edge, not the radii.
        startAngle = 0;
        for (Double value : values) {
            int arcAngle = (int) Math.round((value / total) * 360);
            g2d.drawArc(centerX - radius, centerY - radius, radius * 2, radius * 2, 
                    startAngle, arcAngle);
            startAngle += arcAngle;
        }
    }
    
    private void drawLegend(Graphics2D g2d, ChartData chartData, int width, int height) {
        List<ChartData.DataSeries> seriesList = chartData.getSeries();
        if (seriesList.isEmpty()) {
            return;
        }
        
        // The legend occupies a fixed column 150 px from the right edge, starting 20 px from the
        // top, with one 20 px row per series, a 15 px swatch and the name 20 px to its right.
        int legendX = width - 150;
        int legendY = 20;
        int itemHeight = 20;
        
        for (int i = 0; i < seriesList.size(); i++) {
            ChartData.DataSeries series = seriesList.get(i);
            
            // Draw color box
            g2d.setColor(getSeriesColor(i, series.getColor()));
            g2d.fillRect(legendX, legendY + i * itemHeight, 15, 15);
            
            // Draw label
            g2d.setColor(Color.BLACK);
            g2d.setFont(new Font("SansSerif", Font.PLAIN, 11));
            // Unnamed series are labelled with their 1-based position, for example "Series 3".
            String name = series.getName() != null ? series.getName() : "Series " + (i + 1);
            g2d.drawString(name, legendX + 20, legendY + i * itemHeight + 12);
        }
    }
    
    /**
     * Color.decode accepts forms such as "#RRGGBB"; a string it cannot parse is logged and the
     * palette color is used. The palette wraps with modulo, so index 8 reuses the first color.
     */
    private Color getSeriesColor(int index, String colorHex) {
        if (colorHex != null && !colorHex.isEmpty()) {
            try {
                return Color.decode(colorHex);
            } catch (NumberFormatException e) {
                log.warn("Invalid color hex: {}", colorHex);
            }
        }
        return DEFAULT_COLORS[index % DEFAULT_COLORS.length];
    }
    
    private byte[] toByteArray(BufferedImage image) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // IOException is wrapped as an unchecked exception, which generateChartImage catches
            // like any drawing failure.
            ImageIO.write(image, "PNG", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Failed to convert image to byte array", e);
        }
    }
    
    private byte[] createErrorImage(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(Color.LIGHT_GRAY);
        g2d.fillRect(0, 0, width, height);
        g2d.setColor(Color.RED);
        g2d.setFont(new Font("SansSerif", Font.BOLD, 14));
        // The message starts at a quarter of the width and half the height, without measuring the
        // text.
        g2d.drawString("Chart generation failed", width/4, height/2);
        g2d.dispose();
        return toByteArray(image);
    }
}

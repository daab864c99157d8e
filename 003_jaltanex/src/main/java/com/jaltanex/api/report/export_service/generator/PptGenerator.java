/*
 * Builds a PowerPoint presentation from report data with Apache POI's XSLF API and returns it as
 * bytes. generate loads the named template when it exists, otherwise creates a deck holding one
 * title slide, runs placeholder resolution once over the slides present at that point, and then
 * appends slides in a fixed order: one per section, one per table, one per chart. Chart slides
 * embed either a pre-rendered image from the chart data or one drawn by ChartImageGenerator. The
 * slide show is closed on success by writeToByteArray and on failure by generate, and I/O failures
 * are rethrown as ReportExportException.
 */
package com.jaltanex.api.report.export_service.generator;

import com.jaltanex.api.report.export_service.config.ReportConfig;
import com.jaltanex.api.report.export_service.exception.ReportExportException;
import com.jaltanex.api.report.export_service.model.ChartData;
import com.jaltanex.api.report.export_service.model.ReportData;
import com.jaltanex.api.report.export_service.model.ReportSection;
import com.jaltanex.api.report.export_service.model.TableData;
import com.jaltanex.api.report.export_service.template.PlaceholderResolver;
import com.jaltanex.api.report.export_service.template.TemplateLoader;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFSlideMaster;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTableCell;
import org.apache.poi.xslf.usermodel.XSLFTableRow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Lombok generates a constructor for the four final collaborators, so the bean keeps no per-report
 * state in fields.
 */
@Component
@RequiredArgsConstructor
public class PptGenerator {
    
    private static final Logger log = LoggerFactory.getLogger(PptGenerator.class);
    
    private final TemplateLoader templateLoader;
    private final PlaceholderResolver placeholderResolver;
    private final ReportConfig reportConfig;
    private final ChartImageGenerator chartImageGenerator;
    
    public byte[] generate(ReportData data) {
        try {
            XMLSlideShow ppt = loadOrCreatePresentation(data);
            
            // This inner try exists to close the slide show when building fails; success leaves
            // closing to writeToByteArray.
            try {
                Map<String, String> placeholders = data.buildDefaultPlaceholders();
                placeholderResolver.resolveAllSlides(ppt, placeholders);
                
                for (ReportSection section : data.getSections()) {
                    addSectionSlide(ppt, section, data);
                }
                
                for (TableData table : data.getTables()) {
                    addTableSlide(ppt, table);
                }
                
                for (ChartData chart : data.getCharts()) {
                    addChartSlide(ppt, chart);
                }
            } catch (RuntimeException | IOException e) {
                try {
                    ppt.close();
                } catch (IOException closeError) {
                    // A failure while closing is attached to the original exception so the first
                    // cause is kept.
                    e.addSuppressed(closeError);
                }
                // RuntimeExceptions, including a NumberFormatException from a bad table color,
                // leave generate unchanged; only IOExceptions reach the outer catch and become
                // ReportExportException.
                throw e;
            }
            
            return writeToByteArray(ppt);
            
        } catch (IOException e) {
            log.error("Failed to generate PPT", e);
            throw new ReportExportException(
                    "PPT_GENERATION_ERROR",
                    "Failed to generate PPT",
                    e
            );
        }
    }
    
    private XMLSlideShow loadOrCreatePresentation(ReportData data) {
        // A named template that does not exist falls back silently to the default deck, logged
        // only at info level.
        if (data.getTemplateName() != null && templateLoader.templateExists(data.getTemplateName())) {
            log.info("Loading template: {}", data.getTemplateName());
            return templateLoader.loadPptTemplate(data.getTemplateName());
        }
        
        log.info("Creating default presentation (no template)");
        return createDefaultPresentation(data);
    }
    
    private XMLSlideShow createDefaultPresentation(ReportData data) {
        XMLSlideShow ppt = new XMLSlideShow();
        
        // A new XMLSlideShow comes with a default slide master whose layouts supply the title,
        // content and blank slides used throughout this class.
        XSLFSlideMaster master = ppt.getSlideMasters().get(0);
        XSLFSlideLayout titleLayout = master.getLayout(SlideLayout.TITLE);
        XSLFSlide titleSlide = ppt.createSlide(titleLayout);
        
        XSLFTextShape title = titleSlide.getPlaceholder(0);
        if (title != null) {
            title.setText(data.getTitle());
            // Styling has to follow setText because setTextStyle only touches the text runs that
            // exist when it is called.
            setTextStyle(title, reportConfig.getPpt().getTitleFontSize(), true);
        }
        
        XSLFTextShape subtitle = titleSlide.getPlaceholder(1);
        if (subtitle != null && data.getSubtitle() != null) {
            subtitle.setText(data.getSubtitle());
        }
        
        return ppt;
    }
    
    private void addSectionSlide(XMLSlideShow ppt, ReportSection section, ReportData data) {
        XSLFSlideMaster master = ppt.getSlideMasters().get(0);
        XSLFSlideLayout contentLayout = master.getLayout(SlideLayout.TITLE_AND_CONTENT);
        XSLFSlide slide = ppt.createSlide(contentLayout);
        
        XSLFTextShape title = slide.getPlaceholder(0);
        if (title != null) {
            title.setText(section.getTitle());
        }
        
        // Placeholder 1 is the body area of the title-and-content layout; its template text is
        // cleared before the section's own content goes in.
        XSLFTextShape content = slide.getPlaceholder(1);
        if (content != null) {
            content.clearText();
            
            switch (section.getType()) {
                case BULLET_LIST:
                    addBulletPoints(content, section.getBulletPoints());
                    break;
                case TEXT:
                    addTextContent(content, section.getContent());
                    break;
                // Table and chart sections replace the body with a one-line pointer to the
                // matching table or chart, which gets its own slide later in generate.
                case TABLE:
                    addTableReference(slide, section, data);
                    break;
                case CHART:
                    addChartReference(slide, section, data);
                    break;
                // Any other section type is written as plain text.
                default:
                    addTextContent(content, section.getContent());
            }
        }
        
        // A section image is added whether or not the layout had a body placeholder, using the
        // default centred box of the four-argument overload.
        if (section.hasImage()) {
            addImageToSlide(ppt, slide, section.getImage(), section.getImageCaption());
        }
    }
    
    private void addBulletPoints(XSLFTextShape textShape, List<String> bulletPoints) {
        if (bulletPoints == null || bulletPoints.isEmpty()) {
            return;
        }
        
        for (int i = 0; i < bulletPoints.size(); i++) {
            List<XSLFTextParagraph> paragraphs = textShape.getTextParagraphs();
            XSLFTextParagraph paragraph;
            
            // The first bullet reuses the paragraph left after clearText so the list has no empty
            // leading line; three bullets give the reused paragraph plus two new ones.
            if (i == 0 && !paragraphs.isEmpty()) {
                paragraph = paragraphs.get(0);
            } else {
                paragraph = textShape.addNewTextParagraph();
            }
            
            paragraph.setBullet(true);
            XSLFTextRun run = paragraph.addNewTextRun();
            run.setText(bulletPoints.get(i));
            run.setFontSize((double) reportConfig.getPpt().getBodyFontSize());
        }
    }
    
    /**
     * The whole content becomes a single run in the first paragraph; a null content leaves the
     * body empty.
     */
    private void addTextContent(XSLFTextShape textShape, String content) {
        if (content == null) {
            return;
        }
        
        List<XSLFTextParagraph> paragraphs = textShape.getTextParagraphs();
        XSLFTextParagraph paragraph;
        
        if (paragraphs.isEmpty()) {
            paragraph = textShape.addNewTextParagraph();
        } else {
            paragraph = paragraphs.get(0);
        }
        
        paragraph.setBullet(false);
        XSLFTextRun run = paragraph.addNewTextRun();
        run.setText(content);
        run.setFontSize((double) reportConfig.getPpt().getBodyFontSize());
    }
    
    private void addTableSlide(XMLSlideShow ppt, TableData tableData) {
        XSLFSlideMaster master = ppt.getSlideMasters().get(0);
        XSLFSlideLayout blankLayout = master.getLayout(SlideLayout.BLANK);
        XSLFSlide slide = ppt.createSlide(blankLayout);
        
        // The title box sits 50 pt from the left and 30 pt from the top, 620 pt wide, above the
        // table area that starts at 80 pt.
        if (tableData.getTableName() != null) {
            XSLFTextBox titleBox = slide.createTextBox();
            titleBox.setAnchor(new Rectangle2D.Double(50, 30, 620, 40));
            XSLFTextParagraph p = titleBox.addNewTextParagraph();
            XSLFTextRun r = p.addNewTextRun();
            r.setText(tableData.getTableName());
            r.setFontSize(20.0);
            r.setBold(true);
        }
        
        int numRows = tableData.getRowCount() + 1; // +1 for header
        int numCols = tableData.getColumnCount();
        
        // On a column-less table the slide is still kept, showing only its title when one was set.
        if (numCols == 0) {
            log.warn("Table has no columns, skipping");
            return;
        }
        
        XSLFTable table = slide.createTable(numRows, numCols);
        table.setAnchor(new Rectangle2D.Double(50, 80, 620, 400));
        
        // Columns share the 620 pt width equally: four columns are 155 pt each.
        double colWidth = 620.0 / numCols;
        for (int i = 0; i < numCols; i++) {
            table.setColumnWidth(i, colWidth);
        }
        
        XSLFTableRow headerRow = table.getRows().get(0);
        for (int col = 0; col < numCols; col++) {
            XSLFTableCell cell = headerRow.getCells().get(col);
            // The header list must have at least numCols entries, and the header background must
            // be a string Color.decode can parse, or a runtime exception ends generation.
            cell.setText(tableData.getHeaders().get(col));
            
            cell.setFillColor(Color.decode(tableData.getStyle().getHeaderBackgroundColor()));
            
            setCellTextStyle(cell, true, Color.WHITE);
        }
        
        for (int row = 0; row < tableData.getRowCount(); row++) {
            XSLFTableRow dataRow = table.getRows().get(row + 1);
            List<String> rowData = tableData.getRows().get(row);
            
            for (int col = 0; col < numCols; col++) {
                XSLFTableCell cell = dataRow.getCells().get(col);
                // Short data rows are padded with empty cells; values beyond numCols are dropped.
                String cellText = col < rowData.size() ? rowData.get(col) : "";
                cell.setText(cellText);
                
                // Odd row indexes, the second, fourth and later data rows, get the alternate fill;
                // the others keep the table default.
                if (tableData.getStyle().isHasAlternateRowColor() && row % 2 == 1) {
                    cell.setFillColor(Color.decode(tableData.getStyle().getAlternateRowColor()));
                }
                
                // Cell styling runs after setText so it applies to the runs just created.
                setCellTextStyle(cell, false, Color.BLACK);
            }
        }
    }
    
    private void addChartSlide(XMLSlideShow ppt, ChartData chartData) throws IOException {
        XSLFSlideMaster master = ppt.getSlideMasters().get(0);
        XSLFSlideLayout blankLayout = master.getLayout(SlideLayout.BLANK);
        XSLFSlide slide = ppt.createSlide(blankLayout);
        
        // Add title
        if (chartData.getTitle() != null) {
            XSLFTextBox titleBox = slide.createTextBox();
            titleBox.setAnchor(new Rectangle2D.Double(50, 30, 620, 40));
            XSLFTextParagraph p = titleBox.addNewTextParagraph();
            XSLFTextRun r = p.addNewTextRun();
            r.setText(chartData.getTitle());
            r.setFontSize(20.0);
            r.setBold(true);
        }
        
        // Get or generate chart image
        byte[] chartImage;
        
        // A pre-rendered image is used as is; otherwise the chart is drawn here, and the drawer
        // returns an error image rather than throwing when drawing fails.
        if (chartData.hasRenderedImage()) {
            chartImage = chartData.getRenderedImage();
        } else {
            // Generate the chart image using Java AWT
            chartImage = chartImageGenerator.generateChartImage(chartData);
        }
        
        // The chart fills a 600x420 pt box under the title area.
        addImageToSlide(ppt, slide, chartImage, null, 60, 80, 600, 420);
    }
    
    private void addImageToSlide(XMLSlideShow ppt, XSLFSlide slide, byte[] imageData, String caption) {
        // Section images use a default 420x300 pt box at (150, 150).
        addImageToSlide(ppt, slide, imageData, caption, 150, 150, 420, 300);
    }
    
    private void addImageToSlide(XMLSlideShow ppt, XSLFSlide slide, byte[] imageData, 
            String caption, double x, double y, double width, double height) {
        try {
            // Image bytes are always registered as PNG, so callers are expected to pass PNG data.
            XSLFPictureData pictureData = ppt.addPicture(imageData, PictureData.PictureType.PNG);
            XSLFPictureShape picture = slide.createPicture(pictureData);
            
            picture.setAnchor(new Rectangle2D.Double(x, y, width, height));
            
            if (caption != null && !caption.isEmpty()) {
                XSLFTextBox captionBox = slide.createTextBox();
                // The caption box sits 10 pt below the picture and matches its width.
                captionBox.setAnchor(new Rectangle2D.Double(x, y + height + 10, width, 30));
                XSLFTextParagraph p = captionBox.addNewTextParagraph();
                XSLFTextRun r = p.addNewTextRun();
                r.setText(caption);
                r.setFontSize(10.0);
                r.setItalic(true);
            }
        } catch (Exception e) {
            log.error("Failed to add image to slide", e);
        }
    }
    
    private void addTableReference(XSLFSlide slide, ReportSection section, ReportData data) {
        for (TableData table : data.getTables()) {
            // The first table whose id equals the section's reference wins; with no match the body
            // stays empty after clearText.
            if (table.getTableId() != null && table.getTableId().equals(section.getTableRef())) {
                XSLFTextShape content = slide.getPlaceholder(1);
                if (content != null) {
                    content.setText("See table: " + table.getTableName());
                }
                break;
            }
        }
    }
    
    private void addChartReference(XSLFSlide slide, ReportSection section, ReportData data) {
        for (ChartData chart : data.getCharts()) {
            if (chart.getChartId() != null && chart.getChartId().equals(section.getChartRef())) {
                XSLFTextShape content = slide.getPlaceholder(1);
                if (content != null) {
                    content.setText("See chart: " + chart.getTitle());
                }
                break;
            }
        }
    }
    
    /**
     * Applies the size and weight only to runs already present, so it must be called after the
     * text is set.
     */
    private void setTextStyle(XSLFTextShape textShape, int fontSize, boolean bold) {
        for (XSLFTextParagraph p : textShape.getTextParagraphs()) {
            for (XSLFTextRun r : p.getTextRuns()) {
                r.setFontSize((double) fontSize);
                r.setBold(bold);
            }
        }
    }
    
    private void setCellTextStyle(XSLFTableCell cell, boolean bold, Color fontColor) {
        for (XSLFTextParagraph p : cell.getTextParagraphs()) {
            for (XSLFTextRun r : p.getTextRuns()) {
                // Table text size comes from the PPT config, separate from the body font size used
                // for sections.
                r.setFontSize((double) reportConfig.getPpt().getTableFontSize());
                r.setBold(bold);
                r.setFontColor(fontColor);
            }
        }
    }
    
    private byte[] writeToByteArray(XMLSlideShow ppt) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ppt.write(out);
            return out.toByteArray();
        } finally {
            // The finally closes the slide show even when writing fails; the byte array is taken
            // before the close.
            ppt.close();
        }
    }
}

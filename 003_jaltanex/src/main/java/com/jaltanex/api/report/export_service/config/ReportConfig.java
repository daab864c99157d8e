/*
 * Holds report-export settings bound from properties under the report prefix and turns them into
 * Spring Resource handles for templates and fonts. Spring constructs it with a ResourceLoader,
 * binds any configured values over the field defaults, and then calls init, which fills in three
 * template mappings only if none were bound. getTemplateResource looks a name up in that mapping
 * and falls back to the PPT default template, while the font methods join fontPath with a file
 * name. The nested PptConfig and PdfConfig objects carry per-format sizes and margins, bound from
 * report.ppt and report.pdf.
 */
package com.jaltanex.api.report.export_service.config;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * Binding goes through the public setters and the nested getters, so a property such as
 * report.font-path replaces a field default only when it is present.
 */
@Configuration
@ConfigurationProperties(prefix = "report")
public class ReportConfig {

    private static final Logger log = LoggerFactory.getLogger(ReportConfig.class);
    /**
     * 템플릿 기본 경로
     */
    private String templatePath = "classpath:templates/report/";

    /**
     * 폰트 기본 경로
     */
    private String fontPath = "classpath:fonts/";

    /**
     * 기본 폰트 (한글)
     */

    private String defaultFont = "NanumGothic.ttf";


    /**
     *  굵은 폰트
     */
    private String boldFont = "NanumGothicBold.ttf";

    /**
     * 회사명
     */
    private String companyName = "Example Corp";

    /**
     * 회사 로고 파일 경로
     */
    private String companyLogo = "classpath:static/313_logo_large_drop.png";

    /**
     * PPT 설정
     */
    private PptConfig ppt = new PptConfig();

    /**
     * PDF 설정
     */
    private PdfConfig pdf = new PdfConfig();

    /**
     * 템플릿 매핑
     */
    private Map<String, String> templates = new HashMap<>();

    /**
     * Runs after property binding, so the emptiness check below sees the configured map rather
     * than the initial empty one.
     */
    @PostConstruct
    public void init() {
        log.info("Initializing ReportConfig...");
        // 기본 템플릿 매핑 등록
        if (templates.isEmpty()) {
            // The defaults are all-or-nothing: if even one report.templates entry was bound, none
            // of these three keys is added, so configuring only 'default' leaves 'analysis' and
            // 'summary' to fall back to ppt.defaultTemplate.
            templates.put("default", "default-template.pptx");
            templates.put("analysis", "analysis-template.pptx");
            templates.put("summary", "summary-template.pptx");
            log.info("Default templates registered: {}", templates.keySet());
        }
        log.info("ReportConfig initialized - templatePath: {}, fontPath: {}", templatePath, fontPath);
    }

    /**
     * 템플릿 리소스 경로 반환
     */
    public Resource getTemplateResource(String templateName) {
        // An unknown or unmapped name falls back to ppt.defaultTemplate; e.g. 'summary' gives
        // classpath:templates/report/summary-template.pptx, and 'missing' gives
        // classpath:templates/report/default-template.pptx.
        String templateFile = templates.getOrDefault(templateName, ppt.getDefaultTemplate());
        // Plain concatenation, so templatePath must end with a separator; a configured value
        // without the trailing slash would join the directory and file names into one segment.
        String fullPath = templatePath + templateFile;
        log.debug("Loading template: {} -> {}", templateName, fullPath);
        // getResource only builds a handle; whether the file exists is not checked here, so
        // callers find out when they open it.
        return resourceLoader.getResource(fullPath);
    }

    /**
     * 폰트 리소스 반환
     */
    public Resource getFontResource(String fontName) {
        // fontName is appended unchanged, e.g. NanumGothicBold.ttf becomes
        // classpath:fonts/NanumGothicBold.ttf; the same trailing-separator rule as templatePath
        // applies.
        return resourceLoader.getResource(fontPath + fontName);
    }

    /**
     * 기본 폰트 리소스 반환
     */
    public Resource getDefaultFontResource() {
        // Same result as getFontResource(defaultFont), using whatever value is bound at the time
        // of the call.
        return resourceLoader.getResource(fontPath + defaultFont);
    }

    /**
     * 볼드 폰트 리소스 반환
     */
    public Resource getBoldFontResource() {
        return resourceLoader.getResource(fontPath + boldFont);
    }

    // Getters and Setters
    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    public String getTemplatePath() {
        return this.templatePath;
    }

    public String getFontPath() {
        return this.fontPath;
    }

    public String getDefaultFont() {
        return this.defaultFont;
    }

    public String getBoldFont() {
        return this.boldFont;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public String getCompanyLogo() {
        return this.companyLogo;
    }

    public PptConfig getPpt() {
        return this.ppt;
    }

    public PdfConfig getPdf() {
        return this.pdf;
    }

    /**
     * Returns the live map, not a copy, so entries a caller adds or removes change later
     * getTemplateResource lookups.
     */
    public Map<String, String> getTemplates() {
        return this.templates;
    }

    public void setTemplatePath(final String templatePath) {
        this.templatePath = templatePath;
    }

    public void setFontPath(final String fontPath) {
        this.fontPath = fontPath;
    }

    public void setDefaultFont(final String defaultFont) {
        this.defaultFont = defaultFont;
    }

    public void setBoldFont(final String boldFont) {
        this.boldFont = boldFont;
    }

    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyLogo(final String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public void setPpt(final PptConfig ppt) {
        this.ppt = ppt;
    }

    public void setPdf(final PdfConfig pdf) {
        this.pdf = pdf;
    }

    /**
     * Replaces the whole map; when binding supplies a non-empty map here, init leaves it as is.
     */
    public void setTemplates(final Map<String, String> templates) {
        this.templates = templates;
    }

    /**
     * Injected through the constructor and shared by every resource method; prefixes such as
     * classpath: in the configured paths are interpreted by this loader.
     */
    private final ResourceLoader resourceLoader;

    public ReportConfig(final ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    /**
     * Settings bound from report.ppt.*; only defaultTemplate is read in this class, as the
     * template fallback, while the three font sizes are exposed through getters.
     */
    public static class PptConfig {


        /**
         * Same file name that init maps to 'default', so an unknown template name and 'default'
         * resolve to the same file unless either is reconfigured.
         */
        private String defaultTemplate = "default-template.pptx";
        private int titleFontSize = 32;
        private int bodyFontSize = 14;
        private int tableFontSize = 11;

        public String getDefaultTemplate() {
            return this.defaultTemplate;
        }

        public int getTitleFontSize() {
            return this.titleFontSize;
        }

        public int getBodyFontSize() {
            return this.bodyFontSize;
        }

        public int getTableFontSize() {
            return this.tableFontSize;
        }

        public void setDefaultTemplate(final String defaultTemplate) {
            this.defaultTemplate = defaultTemplate;
        }

        public void setTitleFontSize(final int titleFontSize) {
            this.titleFontSize = titleFontSize;
        }

        public void setBodyFontSize(final int bodyFontSize) {
            this.bodyFontSize = bodyFontSize;
        }

        public void setTableFontSize(final int tableFontSize) {
            this.tableFontSize = tableFontSize;
        }
    }

    /**
     * Settings bound from report.pdf.*: four page margins and three font sizes, none of which this
     * class reads itself.
     */
    public static class PdfConfig {


        private float marginTop = 50f;
        private float marginBottom = 50f;
        private float marginLeft = 50f;
        private float marginRight = 50f;
        private int titleFontSize = 20;
        private int headerFontSize = 14;
        private int bodyFontSize = 11;

        public float getMarginTop() {
            return this.marginTop;
        }

        public float getMarginBottom() {
            return this.marginBottom;
        }

        public float getMarginLeft() {
            return this.marginLeft;
        }

        public float getMarginRight() {
            return this.marginRight;
        }

        public int getTitleFontSize() {
            return this.titleFontSize;
        }

        public int getHeaderFontSize() {
            return this.headerFontSize;
        }

        public int getBodyFontSize() {
            return this.bodyFontSize;
        }

        public void setMarginTop(final float marginTop) {
            this.marginTop = marginTop;
        }

        public void setMarginBottom(final float marginBottom) {
            this.marginBottom = marginBottom;
        }

        public void setMarginLeft(final float marginLeft) {
            this.marginLeft = marginLeft;
        }

        public void setMarginRight(final float marginRight) {
            this.marginRight = marginRight;
        }

        public void setTitleFontSize(final int titleFontSize) {
            this.titleFontSize = titleFontSize;
        }

        public void setHeaderFontSize(final int headerFontSize) {
            this.headerFontSize = headerFontSize;
        }

        public void setBodyFontSize(final int bodyFontSize) {
            this.bodyFontSize = bodyFontSize;
        }
    }
}

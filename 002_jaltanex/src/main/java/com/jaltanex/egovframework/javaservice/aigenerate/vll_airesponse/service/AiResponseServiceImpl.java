package com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.service;

import com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.model.AiRequestResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model.AiResponseRequestVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model.AiResponseResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model.OutputType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.springframework.stereotype.Service;

/**
 * AI 응답 변환 Service 구현체
 *
 * <h3>지원 포맷별 라이브러리</h3>
 * <ul>
 *   <li>PDF   → Apache PDFBox 3.x</li>
 *   <li>JSON  → Jackson ObjectMapper</li>
 *   <li>WORD  → Apache POI XWPF (.docx)</li>
 *   <li>PPT   → Apache POI XSLF (.pptx)</li>
 *   <li>EXCEL → Apache POI XSSF (.xlsx)</li>
 * </ul>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class AiResponseServiceImpl implements AiResponseService {

    private final ObjectMapper objectMapper;

    /**
     * DateTimeFormatter is immutable, so this single static instance serves concurrent calls.
     */
    private static final DateTimeFormatter TS_FMT =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    /**
     * {@inheritDoc}
     * <p>
     * outputType별로 각 write~() 메서드에 위임하며,
     * 출력 디렉토리가 없으면 자동 생성한다.
     */
    @Override
    public AiResponseResultVO convert(AiResponseRequestVO request) {
        log.info("AiResponseServiceImpl :: convert | outputType={}, outputPath={}",
                request.getOutputType(), request.getOutputPath());

        try {
            // 출력 디렉토리 생성
            File dir = ensureDirectory(request.getOutputPath());

            // 파일명 조합 (이름 미지정 시 타임스탬프 사용)
            String name = resolveFileName(request.getFileName(), request.getOutputType());
            File file = new File(dir, name);
            // Resolve both paths canonically so that names with "..", absolute paths or symlinks
            // cannot place the file outside the output directory. A name that resolves to the
            // directory itself is also rejected. Either case throws an IOException, which the
            // catch below turns into a success=false result.
            if (!file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())
                    || file.getCanonicalFile().equals(dir.getCanonicalFile())) {
                throw new IOException("파일명이 출력 디렉토리를 벗어납니다: " + name);
            }

            // 포맷별 저장
            switch (request.getOutputType()) {
                case PDF   -> writePdf  (request.getAiResult(), file);
                case JSON  -> writeJson (request.getAiResult(), file);
                case WORD  -> writeWord (request.getAiResult(), file);
                case PPT   -> writePpt  (request.getAiResult(), file);
                case EXCEL -> writeExcel(request.getAiResult(), file);
                default    -> { }
            }

            // The writer closed its stream when its try-with-resources block ended, so
            // file.length() below reflects the fully written file.
            log.info("AiResponseServiceImpl :: convert 완료 | file={}", file.getAbsolutePath());
            return AiResponseResultVO.builder()
                    .filePath(file.getAbsolutePath())
                    .outputType(request.getOutputType())
                    .fileSizeBytes(file.length())
                    .success(true)
                    .build();

        } catch (Exception e) {
            log.error("AiResponseServiceImpl :: convert 실패 | outputType={} | error={}",
                    request.getOutputType(), e.getMessage(), e);
            return AiResponseResultVO.builder()
                    .outputType(request.getOutputType())
                    .success(false)
                    .errorMessage(e.getMessage())
                    .build();
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * {@link OutputType}의 모든 값에 대해 개별 convert() 호출을 반복한다.
     * 포맷별 실패는 전체 중단 없이 해당 결과에만 기록된다.
     */
    @Override
    public List<AiResponseResultVO> convertAll(AiRequestResultVO aiResult,
                                                String outputPath, String fileName) {
        log.info("AiResponseServiceImpl :: convertAll | outputPath={}", outputPath);

        List<AiResponseResultVO> results = new ArrayList<>();

        for (OutputType type : OutputType.values()) {
            AiResponseRequestVO req = AiResponseRequestVO.builder()
                    .aiResult(aiResult)
                    .outputPath(outputPath)
                    .outputType(type)
                    .fileName(fileName)
                    .build();
            // Results are in OutputType declaration order, one per format. A failing format only
            // sets success=false in its own entry and does not stop the others.
            results.add(convert(req));
        }

        return results;
    }

    // ═════════════════════════════════════════════════════════════
    // PDF 생성 — Apache PDFBox 3.x
    // ═════════════════════════════════════════════════════════════

    /**
     * AI 분석 결과를 PDF 파일로 저장
     * <p>
     * 텍스트는 A4 용지 기준 1페이지 최대 45줄(줄마다 페이지 폭 이내)로 분할되며,
     * 그 이상은 자동으로 페이지를 추가한다.
     *
     * @param result AI 분석 결과
     * @param file   저장할 PDF 파일 객체
     */
    private void writePdf(AiRequestResultVO result, File file) throws IOException {
        try (PDDocument doc = new PDDocument()) {  // 이거 무조건 닫아야함

            // 한글 출력을 위해 TTF 폰트(나눔바른고딕, resources/fonts) 사용
            PDType0Font font;
            try (InputStream in = getClass().getResourceAsStream("/fonts/NanumBarunGothic.ttf")) {
                font = PDType0Font.load(doc, in);
            }

            String text = buildTextContent(result).replace("\r", "").replace('\t', ' ');
            List<String> lines = wrapByWidth(splitLines(text, 90), font, 10,
                    PDRectangle.A4.getWidth() - 80);
            int linesPerPage = 45;
            // Round up so a partial last page still gets a page. For example, 100 lines at 45 per
            // page give 3 pages holding 45, 45 and 10 lines. The text always contains the section
            // labels, so there is at least one page.
            int totalPages = (int) Math.ceil((double) lines.size() / linesPerPage);

            for (int p = 0; p < totalPages; p++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);

                // Each page's content stream is closed, and beginText is paired with endText,
                // before the next page is added. The stream must be closed before doc.save, or the
                // page content is incomplete.
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(font, 10);
                    cs.setLeading(14f);
                    // PDF coordinates start at the bottom-left, so y=780 is near the top of the
                    // 842pt-high A4 page. With 14pt leading, the 45th line sits at 780 - 44*14 =
                    // 164, which keeps a full page above the bottom margin.
                    cs.newLineAtOffset(40, 780);

                    int from = p * linesPerPage;
                    int to   = Math.min(from + linesPerPage, lines.size());
                    for (String line : lines.subList(from, to)) {
                        cs.showText(line);
                        cs.newLine();
                    }

                    cs.endText();
                }
            }

            doc.save(file);
        }

        log.info("writePdf 완료 | {}", file.getAbsolutePath());
    }

    private List<String> wrapByWidth(List<String> lines, PDType0Font font,
                                     float fontSize, float maxWidth) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            StringBuilder cur = new StringBuilder();
            for (int i = 0; i < line.length(); ) {
                int cp = line.codePointAt(i);
                String ch = new String(Character.toChars(cp));
                if (cur.length() > 0
                        && font.getStringWidth(cur + ch) / 1000f * fontSize > maxWidth) {
                    out.add(cur.toString());
                    cur.setLength(0);
                }
                cur.append(ch);
                i += Character.charCount(cp);
            }
            out.add(cur.toString());
        }
        return out;
    }

    // ═════════════════════════════════════════════════════════════
    // JSON 생성 — Jackson ObjectMapper
    // ═════════════════════════════════════════════════════════════

    /**
     * AI 분석 결과를 들여쓰기 적용(Pretty Print)된 JSON 파일로 저장
     * <p>
     * 쿼리·키워드·통계·답변을 LinkedHashMap으로 구성하며,
     * {@code SerializationFeature.INDENT_OUTPUT}을 켜서 가독성을 높인다.
     *
     * @param result AI 분석 결과
     * @param file   저장할 JSON 파일 객체
     */
    private void writeJson(AiRequestResultVO result, File file) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("queryText",      result.getContext().getQueryText());
        data.put("keywords",       result.getContext().getKeywords());
        // size() assumes both lists are non-null. A null list throws here and ends the JSON
        // conversion as a failed result.
        data.put("ragResultCount", result.getContext().getRagResults().size());
        data.put("searchDocCount", result.getContext().getSearchDocuments().size());
        data.put("answer",         result.getAnswer());
        data.put("generatedAt",    LocalDateTime.now().format(TS_FMT));

        objectMapper.writer(SerializationFeature.INDENT_OUTPUT)
                    .writeValue(file, data);

        log.info("writeJson 완료 | {}", file.getAbsolutePath());
    }

    // ═════════════════════════════════════════════════════════════
    // WORD 생성 — Apache POI XWPF (.docx)
    // ═════════════════════════════════════════════════════════════

    /**
     * AI 분석 결과를 Word(.docx) 파일로 저장
     * <p>
     * 섹션(제목/본문)별로 크기·볼드를 다르게 적용하며,
     * AI 답변은 {@code \n} 기준으로 문단을 분리한다.
     *
     * @param result AI 분석 결과
     * @param file   저장할 Word 파일 객체
     */
    private void writeWord(AiRequestResultVO result, File file) throws IOException {
        try (XWPFDocument doc  = new XWPFDocument();
             FileOutputStream fos = new FileOutputStream(file)) {

            addWordParagraph(doc, "AI 분석 보고서", true, 20);
            addWordParagraph(doc, "", false, 11);

            addWordParagraph(doc, "■ 사용자 질의", true, 12);
            addWordParagraph(doc, result.getContext().getQueryText(), false, 11);
            addWordParagraph(doc, "", false, 11);

            addWordParagraph(doc, "■ 핵심 키워드", true, 12);
            addWordParagraph(doc, String.join(", ", result.getContext().getKeywords()), false, 11);
            addWordParagraph(doc, "", false, 11);

            addWordParagraph(doc, "■ AI 답변", true, 12);
            // Each newline starts a new paragraph. Trailing empty lines are dropped by split, and
            // a "\r" from CRLF text stays at the end of its line.
            for (String line : result.getAnswer().split("\n")) {
                addWordParagraph(doc, line, false, 11);
            }

            doc.write(fos);
        }

        log.info("writeWord 완료 | {}", file.getAbsolutePath());
    }

    /**
     * Word 문서에 텍스트 문단을 추가하는 헬퍼 메서드
     *
     * @param doc      XWPFDocument 객체
     * @param text     문단 텍스트
     * @param bold     볼드 여부
     * @param fontSize 폰트 크기 (pt)
     */
    private void addWordParagraph(XWPFDocument doc, String text,
                                   boolean bold, int fontSize) {
        XWPFParagraph para = doc.createParagraph();
        XWPFRun run = para.createRun();
        run.setBold(bold);
        run.setFontSize(fontSize);
        run.setText(text);
    }

    // ═════════════════════════════════════════════════════════════
    // PPT 생성 — Apache POI XSLF (.pptx)
    // ═════════════════════════════════════════════════════════════

    /**
     * AI 분석 결과를 PowerPoint(.pptx) 파일로 저장
     * <p>
     * 슬라이드 구성:
     * <ol>
     *   <li>표지 — 질의 요약</li>
     *   <li>키워드 슬라이드</li>
     *   <li>답변 슬라이드 (최대 500자/슬라이드, 자동 분할)</li>
     * </ol>
     * 답변이 길면 "AI 답변 1/3", "AI 답변 2/3" 식으로 자동 페이지 분할된다.
     *
     * @param result AI 분석 결과
     * @param file   저장할 PPT 파일 객체
     */
    private void writePpt(AiRequestResultVO result, File file) throws IOException {
        try (XMLSlideShow ppt   = new XMLSlideShow();
             FileOutputStream fos = new FileOutputStream(file)) {

            // 슬라이드 크기: 16:9
            ppt.setPageSize(new Dimension(960, 540));

            // Slide 1 — 표지
            addPptSlide(ppt, "AI 분석 보고서",
                    "질의: " + result.getContext().getQueryText());

            // Slide 2 — 키워드
            addPptSlide(ppt, "핵심 키워드",
                    String.join("\n", result.getContext().getKeywords()));

            // Slide 3+ — AI 답변 (500자 초과 시 자동 분할)
            List<String> answerChunks = splitChunks(result.getAnswer(), 500);
            for (int i = 0; i < answerChunks.size(); i++) {
                // The title numbering uses the total chunk count, for example "AI 답변 2/3" for the
                // second of three chunks.
                addPptSlide(ppt, "AI 답변 " + (i + 1) + "/" + answerChunks.size(),
                        answerChunks.get(i));
            }

            ppt.write(fos);
        }

        log.info("writePpt 완료 | {}", file.getAbsolutePath());
    }

    /**
     * PPT 슬라이드를 추가하고 제목 + 본문 텍스트박스를 삽입하는 헬퍼 메서드
     *
     * @param ppt   XMLSlideShow 객체
     * @param title 슬라이드 제목
     * @param body  본문 텍스트 (줄바꿈 포함)
     */
    private void addPptSlide(XMLSlideShow ppt, String title, String body) {
        XSLFSlide slide = ppt.createSlide();

        // Title
        XSLFTextBox titleBox = slide.createTextBox();
        titleBox.setAnchor(new Rectangle2D.Double(40, 20, 880, 60));
        XSLFTextParagraph tp = titleBox.addNewTextParagraph();
        XSLFTextRun tr = tp.addNewTextRun();
        tr.setText(title);
        tr.setBold(true);
        tr.setFontSize(28.0);
        tr.setFontColor(Color.decode("#1F3864"));

        // Body
        XSLFTextBox bodyBox = slide.createTextBox();
        // The body box starts below the title box, which ends at y=80, and ends at y=500, leaving
        // 40pt at the bottom of the 540pt slide.
        bodyBox.setAnchor(new Rectangle2D.Double(40, 100, 880, 400));
        for (String line : body.split("\n")) {
            XSLFTextParagraph bp = bodyBox.addNewTextParagraph();
            XSLFTextRun br = bp.addNewTextRun();
            br.setText(line);
            br.setFontSize(14.0);
        }
    }

    // ═════════════════════════════════════════════════════════════
    // EXCEL 생성 — Apache POI XSSF (.xlsx)
    // ═════════════════════════════════════════════════════════════

    /**
     * AI 분석 결과를 Excel(.xlsx) 파일로 저장
     * <p>
     * 시트 구성:
     * <ul>
     *   <li>요약 시트 — 질의·키워드·문서 수·생성시각</li>
     *   <li>AI 답변 시트 — 줄바꿈 단위로 행 분리</li>
     *   <li>키워드 시트 — 키워드를 개별 셀로 나열</li>
     * </ul>
     * 헤더 행은 DARK_BLUE 배경 + WHITE 볼드 폰트 스타일을 적용한다.
     *
     * @param result AI 분석 결과
     * @param file   저장할 Excel 파일 객체
     */
    private void writeExcel(AiRequestResultVO result, File file) throws IOException {
        try (XSSFWorkbook wb    = new XSSFWorkbook();
             FileOutputStream fos = new FileOutputStream(file)) {

            // 헤더 스타일
            XSSFCellStyle headerStyle = wb.createCellStyle();
            headerStyle.setFillForegroundColor(IndexedColors.DARK_BLUE.getIndex());
            headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            XSSFFont hf = wb.createFont();
            hf.setColor(IndexedColors.WHITE.getIndex());
            hf.setBold(true);
            headerStyle.setFont(hf);

            // ── Sheet 1: 요약 ───────────────────────────────────
            Sheet s1 = wb.createSheet("요약");
            String[][] summary = {
                {"항목", "내용"},
                {"사용자 질의",   result.getContext().getQueryText()},
                {"핵심 키워드",   String.join(", ", result.getContext().getKeywords())},
                {"RAG 유사 문서 수", String.valueOf(result.getContext().getRagResults().size())},
                {"검색 문서 수",     String.valueOf(result.getContext().getSearchDocuments().size())},
                {"생성 시각",     LocalDateTime.now().format(TS_FMT)}
            };
            for (int r = 0; r < summary.length; r++) {
                Row row = s1.createRow(r);
                for (int c = 0; c < summary[r].length; c++) {
                    Cell cell = row.createCell(c);
                    cell.setCellValue(summary[r][c]);
                    // Only row 0 gets the header style, so the label/value rows stay plain.
                    if (r == 0) cell.setCellStyle(headerStyle);
                }
            }
            // Column widths are in 1/256 of a character width, so 6000 is about 23 characters and
            // 20000 about 78.
            s1.setColumnWidth(0, 6000);
            s1.setColumnWidth(1, 20000);

            // ── Sheet 2: AI 답변 ─────────────────────────────────
            Sheet s2 = wb.createSheet("AI 답변");
            Row ah = s2.createRow(0);
            Cell ahCell = ah.createCell(0);
            ahCell.setCellValue("AI 답변");
            ahCell.setCellStyle(headerStyle);

            String[] answerLines = result.getAnswer().split("\n");
            for (int i = 0; i < answerLines.length; i++) {
                // The offset of one keeps row 0 for the header; answer line i goes to row i+1.
                Row row = s2.createRow(i + 1);
                row.createCell(0).setCellValue(answerLines[i]);
            }
            s2.setColumnWidth(0, 30000);

            // ── Sheet 3: 키워드 ──────────────────────────────────
            Sheet s3 = wb.createSheet("키워드");
            Row kh = s3.createRow(0);
            Cell khCell = kh.createCell(0);
            khCell.setCellValue("키워드");
            khCell.setCellStyle(headerStyle);

            List<String> keywords = result.getContext().getKeywords();
            for (int i = 0; i < keywords.size(); i++) {
                s3.createRow(i + 1).createCell(0).setCellValue(keywords.get(i));
            }
            s3.setColumnWidth(0, 10000);

            wb.write(fos);
        }

        log.info("writeExcel 완료 | {}", file.getAbsolutePath());
    }

    // ═════════════════════════════════════════════════════════════
    // 공통 헬퍼
    // ═════════════════════════════════════════════════════════════

    /**
     * 지정된 경로의 디렉토리를 확보하는 메서드
     * <p>
     * 디렉토리가 없으면 {@code mkdirs()}로 상위 경로까지 생성한다.
     * 이미 존재하면 아무 동작도 하지 않는다.
     *
     * @param outputPath 생성할 디렉토리 경로 문자열
     * @return File 객체 (디렉토리 핸들)
     */
    private File ensureDirectory(String outputPath) {
        File dir = new File(outputPath);
        if (!dir.exists()) {
            // If mkdirs fails, nothing is thrown here. The later file write then fails with an
            // IOException that convert reports as a failed result.
            boolean created = dir.mkdirs();
            if (created) log.info("AiResponseServiceImpl :: 디렉토리 생성 | {}", dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * 확장자를 포함한 최종 파일명을 생성하는 메서드
     * <p>
     * 파일명이 없으면 현재 타임스탬프({@code TS_FMT}) 기반 이름을 자동 생성한다.
     * 예: {@code ai_result_20250101_093000.pdf}
     *
     * @param fileName 사용자 지정 파일명 (확장자 제외, null 허용)
     * @param type     출력 포맷
     * @return 확장자 포함 최종 파일명
     */
    private String resolveFileName(String fileName, OutputType type) {
        // A blank or null name falls back to a per-second timestamp. Each convert call computes
        // its own, so convertAll may produce different stamps if the second changes between
        // formats. Two conversions of the same type within one second get the same name, and the
        // later write replaces the earlier file.
        String base = (fileName == null || fileName.isBlank())
                ? "ai_result_" + LocalDateTime.now().format(TS_FMT)
                : fileName;
        // getExtension is joined after a dot, so it is expected without one. For example,
        // "ai_report" with PDF becomes "ai_report.pdf".
        return base + "." + type.getExtension();
    }

    /**
     * PDF 페이지에 삽입할 전체 텍스트 내용을 조합하는 메서드
     * <p>
     * 질의 → 키워드 → 답변 순으로 섹션 레이블과 빈 줄을 붙여 구성한다.
     *
     * @param result AI 분석 결과
     * @return 섹션 구분 문자열 (줄바꿈 포함)
     */
    private String buildTextContent(AiRequestResultVO result) {
        return "[ 사용자 질의 ]\n" + result.getContext().getQueryText() + "\n\n" +
               "[ 핵심 키워드 ]\n" + String.join(", ", result.getContext().getKeywords()) + "\n\n" +
               "[ AI 답변 ]\n"    + result.getAnswer();
    }

    /**
     * 긴 텍스트를 최대 행 길이 기준으로 줄바꿈하는 메서드
     * <p>
     * 원본 텍스트를 {@code \n}으로 먼저 분리하고,
     * 각 줄이 {@code lineWidth}를 초과하면 추가로 분할한다.
     *
     * @param text      원본 텍스트
     * @param lineWidth 한 줄 최대 글자 수
     * @return 분할된 줄 목록
     */
    private List<String> splitLines(String text, int lineWidth) {
        List<String> lines = new ArrayList<>();
        // String.split drops trailing empty strings, so blank lines at the end of the text produce
        // no lines. Long lines are cut every lineWidth chars: a 200-char line at width 90 becomes
        // 90, 90 and 20.
        for (String raw : text.split("\n")) {
            if (raw.length() <= lineWidth) {
                lines.add(raw);
            } else {
                for (int i = 0; i < raw.length(); i += lineWidth) {
                    lines.add(raw.substring(i, Math.min(i + lineWidth, raw.length())));
                }
            }
        }
        return lines;
    }

    /**
     * 텍스트를 최대 글자 수 기준으로 균등 분할하는 메서드
     * <p>
     * PPT 슬라이드에 긴 텍스트를 넣을 때 사용한다.
     * 단어 경계를 고려하지 않으므로 마지막 조각이 짧아질 수 있다.
     *
     * @param text      분할할 텍스트
     * @param maxLength 분할 기준 최대 글자 수
     * @return 분할된 텍스트 청크 목록 (빈 텍스트 시 원본 1개 포함)
     */
    private List<String> splitChunks(String text, int maxLength) {
        List<String> chunks = new ArrayList<>();
        for (int i = 0; i < text.length(); i += maxLength) {
            chunks.add(text.substring(i, Math.min(i + maxLength, text.length())));
        }
        // Empty text produces no chunks in the loop, so one empty chunk is returned instead. This
        // means writePpt always emits at least one answer slide, titled "AI 답변 1/1".
        return chunks.isEmpty() ? List.of(text) : chunks;
    }
}

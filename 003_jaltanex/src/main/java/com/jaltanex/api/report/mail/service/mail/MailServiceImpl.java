package com.jaltanex.api.report.mail.service.mail;

import com.jaltanex.api.report.mail.modal.EmailSendResult;
import com.jaltanex.api.report.mail.modal.dto.sender.SenderDTO;
import com.jaltanex.api.report.mail.modal.entity.receiver.ReceiverEntity;
import com.jaltanex.api.report.mail.modal.entity.sender.SenderEntity;
import com.jaltanex.api.report.mail.modal.vo.TopMenuResourceVO;
import com.jaltanex.api.report.mail.modal.vo.TopMenuScopeVO;
import com.jaltanex.api.report.mail.modal.vo.TopMenuTimeVO;
import com.jaltanex.api.report.mail.service.mailreport.MailReportService;
import com.jaltanex.api.report.mail.service.receiver.ReceiverService;
import com.jaltanex.api.report.mail.service.sender.SenderService;
import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import jakarta.mail.internet.MimeMessage;

import lombok.AllArgsConstructor;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;

/**
 * The generated constructor takes senderService, receiverService and mailReportService in that
 * order. The initialized logger fields are left out of it.
 */
@Service("mailService")
@AllArgsConstructor
public class MailServiceImpl extends TreeServiceImpl implements MailService {
    /**
     * Only sendEmailsToAllUsers logs through this static logger. All other methods use the
     * instance logger below.
     */
    private static final Logger log = LoggerFactory.getLogger(MailServiceImpl.class);
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final SenderService senderService;
    private final ReceiverService receiverService;
    /**
     * This field is not final but is still a constructor parameter, so it is injected like the two
     * services above.
     */
    private MailReportService mailReportService;

    /**
     * SMTP 설정 검증
     * <p>
     * 사용자가 입력한 SMTP 설정이 올바른지 확인하기 위해 테스트 연결을 수행합니다.
     * </p>
     *
     * @param senderDTO SMTP 설정 정보를 담고 있는 DTO
     * @return 검증 성공 여부
     */
    @Override
    public EmailSendResult validateSmtpConfig(SenderDTO senderDTO) throws Exception {
        // JavaMailSenderImpl 객체 생성 및 설정
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setHost(senderDTO.getC_smtp_server());
        mailSender.setPort(senderDTO.getC_smtp_port());
        mailSender.setUsername(senderDTO.getC_sender_email());
        mailSender.setPassword(senderDTO.getC_sender_password());

        // These properties are set here independently of createMailSender, so a change to one set
        // does not reach the other.
        Properties props = mailSender.getJavaMailProperties();
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.ssl.enable", "true");
        props.put("mail.smtp.ssl.protocols", "TLSv1.2");

        // Connection failures never propagate from this method. They come back as this result with
        // success false and the exception message.
        EmailSendResult result = new EmailSendResult(null, true, null);

        try {
            // Opens and closes a connection to the server without sending any message.
            mailSender.testConnection(); // 연결만 확인
            result.setSuccess(true);
            return result;
        } catch (Exception e) {
            logger.error("SMTP 설정 검증 실패: " + e.getMessage());
            result.setSuccess(false);
            result.setErrorMessage(e.getMessage());
            return result;
        }
    }

    /**
     * 모든 사용자에게 테스트 이메일 발송
     * <p>
     * 전체 사용자에게 테스트 이메일을 발송합니다.
     * </p>
     *
     * @return 발송 결과를 담은 리스트
     */
    @Override
    public List<EmailSendResult> sendTestEmailsToAllUsers() throws Exception {

        // SMTP 설정 가져오기
        SenderEntity smtpConfig = getSenderConfig();

        // 전체 수신자 리스트 가져오기
        List<ReceiverEntity> receiverList = getReceiverList();

        // JavaMailSender 설정
        JavaMailSenderImpl mailSender = createMailSender(smtpConfig);

        // Holds one entry per receiver, in receiver order. A failed send is recorded and does not
        // stop the loop. The activate flag is not checked here.
        List<EmailSendResult> sendResults = new ArrayList<>();

        // 각 수신자에게 테스트 메일 전송
        for (ReceiverEntity receiver : receiverList) {
            // The result starts as a success and is flipped only by the catch below.
            EmailSendResult result = new EmailSendResult(receiver.getC_receiver_email(), true, null);
            try {
                // 간단한 텍스트 메일 전송
                SimpleMailMessage message = new SimpleMailMessage();
                message.setTo(receiver.getC_receiver_email());
                message.setFrom(smtpConfig.getC_sender_email());
                message.setSubject("A-RMS 테스트 이메일");
                message.setText("이메일 발송 테스트입니다.");

                mailSender.send(message);
                logger.info("테스트 메일을 " + receiver.getC_receiver_email() + "에게 전송하였습니다.");
            } catch (Exception e) {
                // 에러 발생 시 실패 정보를 설정
                result.setSuccess(false);
                result.setErrorMessage(e.getMessage());
                logger.error("테스트 메일 전송 실패: " + e.getMessage());
            }

            sendResults.add(result);
        }

        return sendResults; // 발송 결과 반환
    }

    /**
     * 단일 사용자에게 테스트 이메일 발송
     * <p>
     * 지정된 사용자에게 테스트 이메일을 발송합니다.
     * <p>
     *
     * @param userEmail 수신자 이메일 주소
     * @return 발송 결과
     */
    @Override
    public EmailSendResult sendTestEmail(String userEmail) throws Exception {

        // SMTP 설정 가져오기
        SenderEntity smtpConfig = getSenderConfig();

        // JavaMailSender 설정
        JavaMailSenderImpl mailSender = createMailSender(smtpConfig);

        EmailSendResult result = new EmailSendResult(userEmail, true, null);

        try {
            // 간단한 텍스트 메일 전송
            SimpleMailMessage message = new SimpleMailMessage();
            message.setTo(userEmail);
            message.setFrom(smtpConfig.getC_sender_email());
            message.setSubject("A-RMS 테스트 이메일");
            // Uses the server's default time zone at minute precision, so two sends within the
            // same minute show the same time.
            String dateTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            message.setText("이메일 발송 테스트입니다.\n\n발송 시각: " + dateTime);

            mailSender.send(message);
            logger.info("테스트 메일을 " + userEmail + "에게 전송하였습니다.");
        } catch (Exception e) {
            // 에러 발생 시 실패 정보를 설정
            result.setSuccess(false);
            result.setErrorMessage(e.getMessage());
            logger.error("테스트 메일 전송 실패: " + e.getMessage());
        }

        return result;
    }


    /**
     * Sends the HTML report to activated receivers, but only when called at the configured send
     * time. Otherwise it returns an empty list.
     */
    @Override
    public List<EmailSendResult> sendEmailsToAllUsers() throws Exception {

        // SMTP 설정 가져오기
        SenderEntity smtpConfig = getSenderConfig();

        //발송 시간이 현재 시간이랑 맞을때만 발송 실행
        LocalTime sendTime = smtpConfig.getC_send_time();
        LocalTime now = LocalTime.now().truncatedTo(ChronoUnit.MINUTES);

        // This check runs before the receivers, the sender and the HTML are loaded, so a mismatch
        // returns without touching them. A null send time throws here.
        if (!sendTime.truncatedTo(ChronoUnit.MINUTES).equals(now)) {
            log.info(" 현재 시간이 발송 시간과 일치하지 않습니다. 이메일 발송을 중단합니다. ");
            // An empty list also results when no receiver is activated, so callers cannot tell the
            // two cases apart from the list alone.
            return Collections.emptyList();
        }

        // 전체 수신자 리스트 가져오기
        List<ReceiverEntity> receiverList = getReceiverList();

        // JavaMailSender 설정
        JavaMailSenderImpl mailSender = createMailSender(smtpConfig);

        // HTML 메일 데이터 가져오기
        String htmlContent = fetchHtmlData();

        // The HTML is rendered once above and shared by every receiver.
        List<EmailSendResult> sendResults = new ArrayList<>();

        // 수신자 리스트를 순회하며 On/Off가 True인 경우에만 메일 발송
        for (ReceiverEntity receiver : receiverList) {
            // On/Off 값이 "true"인 경우에만 메일 발송
            String receiverActivate = receiver.getC_receiver_activate();
            // Only a case-insensitive "true" activates a receiver. Null, "yes" or "1" all leave it
            // skipped.
            boolean isActivated = receiverActivate != null && Boolean.parseBoolean(receiverActivate);

            if (isActivated) {
                // Skipped receivers get no entry, so this list can be shorter than receiverList.
                sendResults.add(sendHtmlEmail(
                        mailSender,
                        receiver.getC_receiver_email(),
                        smtpConfig.getC_sender_email()
                        , smtpConfig.getC_email_subject(),
                        htmlContent
                ));
            }
        }

        return sendResults; // 발송 결과 반환
    }

    /**
     * 저장된 SMTP 설정 가져오기
     * <p>
     * 시스템에 저장된 SMTP 설정 중 첫 번째 설정을 가져옵니다.
     * </p>
     *
     * @return SMTP 설정 엔티티
     * @throws Exception SMTP 설정이 없을 경우 예외 발생
     */
    @Override
    public SenderEntity getSenderConfig() throws Exception {
        // senderService를 사용하여 SMTP 설정 정보 가져오기
        List<SenderEntity> senderInfo = senderService.getNodesWithoutRoot(new SenderEntity());

        // A null or empty list throws before any mail is built, which aborts every caller that
        // needs a sender.
        if (senderInfo == null || senderInfo.isEmpty()) {
            throw new RuntimeException("SMTP 설정을 찾을 수 없습니다.");
        }

        // Only the first configuration in service order is used. Any further entries are ignored.
        return senderInfo.get(0); // 첫 번째 SMTP 설정 반환
    }

    /**
     * 수신자 리스트 가져오기
     * <p>
     * 시스템에 저장된 전체 수신자 목록을 가져옵니다.
     * </p>
     *
     * @return 수신자 리스트
     * @throws Exception 수신자 목록이 없을 경우 예외 발생
     */
    private List<ReceiverEntity> getReceiverList() throws Exception {
        // receiverService를 사용하여 수신자 리스트 가져오기
        List<ReceiverEntity> receiverList = receiverService.getNodesWithoutRoot(new ReceiverEntity());

        // An empty receiver list throws, so a bulk send fails before any mail is attempted.
        if (receiverList == null || receiverList.isEmpty()) {
            throw new RuntimeException("수신자 이메일이 존재하지 않습니다.");
        }

        return receiverList;
    }

    /**
     * JavaMailSender 설정 생성
     * <p>
     * SMTP 설정 정보를 바탕으로 이메일 전송을 위한 JavaMailSender 객체를 생성합니다.
     * </p>
     *
     * @param smtpConfig SMTP 설정 정보를 담고 있는 엔티티
     * @return JavaMailSender 객체
     */
    @Override
    public JavaMailSenderImpl createMailSender(SenderEntity smtpConfig) {
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setHost(smtpConfig.getC_smtp_server());
        mailSender.setPort(smtpConfig.getC_smtp_port());
        mailSender.setUsername(smtpConfig.getC_sender_email());
        mailSender.setPassword(smtpConfig.getC_sender_password());

        // SMTP 서버의 인증 설정
        Properties props = mailSender.getJavaMailProperties();
        props.put("mail.smtp.auth", "true"); // SMTP 인증 필요
        // TLS starts at connect time rather than through STARTTLS. The configured port must
        // therefore expect TLS immediately, as SMTPS on 465 does. A plain port fails the
        // handshake.
        props.put("mail.smtp.ssl.enable", "true");
        props.put("mail.smtp.starttls.enable", "false"); // STARTTLS 비활성화
        // Limits the handshake to TLSv1.2. A server that offers only other versions cannot
        // connect.
        props.put("mail.smtp.ssl.protocols", "TLSv1.2");

        return mailSender;
    }

    /**
     * HTML 이메일 전송
     *
     * @param mailSender  설정된 JavaMailSender 객체
     * @param toEmail     수신자 이메일 주소
     * @param fromEmail   발신자 이메일 주소
     * @param subject     이메일 제목
     * @param htmlContent 이메일 본문 (HTML 형식)
     * @return 발송 결과
     */
    private EmailSendResult sendHtmlEmail(JavaMailSenderImpl mailSender, String toEmail, String fromEmail, String subject, String htmlContent) {
        // Errors never propagate from here. Every failure, including a missing logo resource,
        // becomes a failed result.
        EmailSendResult result = new EmailSendResult(toEmail, true, null);
        try {
            // MimeMessage 객체 생성
            MimeMessage mimeMessage = mailSender.createMimeMessage();
            // Multipart mode is required for addInline. Without it the helper refuses inline
            // parts.
            MimeMessageHelper helper = new MimeMessageHelper(mimeMessage, true, "UTF-8");
            helper.setTo(toEmail);
            helper.setFrom(fromEmail);
            helper.setSubject(subject);
            helper.setText(htmlContent, true); // HTML 형식으로 본문 설정

            // 이미지 인라인 추가 (cid로 참조할 이미지 ID: "logoImage")
            ClassPathResource imageResource = new ClassPathResource("static/313_logo_large_drop.png");
            // Added after setText because the helper expects the body first so that the
            // cid:logoImage reference resolves in mail clients.
            helper.addInline("logoImage", imageResource); // HTML에서 이미지 참조 가능

            // 이메일 전송
            mailSender.send(mimeMessage);

            logger.info("HTML 메일을 " + toEmail + "에게 전송하였습니다.");
        } catch (Exception e) {
            // 에러 발생 시 실패 정보를 설정
            result.setSuccess(false);
            result.setErrorMessage(e.getMessage());
            logger.error("HTML 메일 전송 실패: " + e.getMessage());
        }
        return result;
    }


    /**
     * 지정된 형식의 주간 주제와 시간 데이터로 HTML 생성
     *
     * @return 메일용 HTML 콘텐츠
     */
    @Override
    public String fetchHtmlData() throws Exception {

        // 데이터 생성
        TopMenuTimeVO timeData = mailReportService.getTopMenuTime();
        TopMenuScopeVO scopeData = mailReportService.getTopMenuScope();
        TopMenuResourceVO resourceData = mailReportService.getTopMenuResource();

        // 이전 주의 월요일과 일요일 계산
        LocalDate now = LocalDate.now();

        // This always yields the Monday-to-Sunday week before the current one. Run on a Monday it
        // goes back 7 days; run on a Sunday, 13 days.
        LocalDate previousMonday = now.minusWeeks(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // This is always six days after previousMonday.
        LocalDate previousSunday = previousMonday.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));

        // 날짜 포맷 설정
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy년 MM월 dd일");
        String formattedStartDate = previousMonday.format(formatter);
        String formattedEndDate = previousSunday.format(formatter);

        // Thymeleaf 엔진 설정
        ClassLoaderTemplateResolver templateResolver = new ClassLoaderTemplateResolver();
        // With this prefix and suffix, the name "mail" resolves to /templates/mail.html on the
        // classpath.
        templateResolver.setPrefix("/templates/");
        templateResolver.setSuffix(".html");
        templateResolver.setTemplateMode("HTML");
        templateResolver.setCharacterEncoding("UTF-8");

        // A new engine is built on every call, so nothing is cached between reports.
        TemplateEngine templateEngine = new TemplateEngine();
        templateEngine.setTemplateResolver(templateResolver);

        // Thymeleaf Context 생성 및 데이터 전달
        Context context = new Context();
        // These variable names must match the expressions used in mail.html.
        context.setVariable("startDate", formattedStartDate); // 시작 날짜
        context.setVariable("endDate", formattedEndDate);     // 종료 날짜
        context.setVariable("timeData", timeData);
        context.setVariable("scopeData", scopeData);
        context.setVariable("resourceData", resourceData);

        // Only template processing is wrapped. Exceptions from the report service calls above
        // propagate unchanged.
        try {
            // 템플릿 엔진을 사용해 HTML 생성
            return templateEngine.process("mail", context); // mail.html 템플릿 사용
        } catch (Exception e) {
            logger.error("mail.html 템플릿 처리 중 오류 발생: " + e.getMessage());
            throw new Exception("mail.html 템플릿 처리 중 오류 발생.", e);
        }
    }


    /**
     * chart.html을 헤드리스 브라우저로 열어 차트 렌더링을 트리거
     *
     * @return 성공 메시지
     */
    @Override
    public String generateChartImage() throws Exception {

        // ChromeDriver 설정
        WebDriverManager.chromedriver().setup();

        // ChromeDriver 옵션 설정
        ChromeOptions options = new ChromeOptions();
        options.addArguments("--headless"); // 헤드리스 모드
        options.addArguments("--disable-gpu"); // GPU 비활성화
        // Fixes the viewport so the chart lays out at the same size on every run.
        options.addArguments("--window-size=1920,1080"); // 브라우저 크기 설정

        // ChromeDriver 실행
        WebDriver driver = new ChromeDriver(options);

        try {
            // 로컬 서버의 chart.html 열기
            driver.get("http://localhost:31313/html/mail/chart.html");

            // 차트 요소가 나타날 때까지 기다림
            WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));
            // Waits up to 10 seconds for the element to be present in the DOM. This does not
            // confirm that drawing has finished. A timeout is rethrown wrapped.
            wait.until(ExpectedConditions.presenceOfElementLocated(By.id("progress-overview-chart")));

            // Only this fixed string is returned. No screenshot or file is produced in this
            // method.
            return "success"; // 성공 메시지 반환
        } catch (Exception e) {
            throw new Exception("Failed to trigger", e);
        } finally {
            // Runs on success, timeout or error alike, so the Chrome process always ends.
            driver.quit(); // 브라우저 종료
        }
    }
}

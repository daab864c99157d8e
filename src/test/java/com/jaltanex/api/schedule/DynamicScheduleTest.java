/*
 * Checks the cron tasks that DynamicSchedulerConfig holds after reading schedule YAML files from
 * the folder in gitea.schedule-config, and the licence check of ScheduleService. The tasks are
 * read from the config's private scheduledTasks list by reflection, and each POST to
 * /actuator/refresh makes it register the folder's schedules again. One test writes its own file
 * over HTTP, runs its tasks by hand against captured log output, and finally deletes the file and
 * refreshes so the other tests see only the served files.
 */
package com.jaltanex.api.schedule;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.schedule.model.dto.ScheduleInfoDTO;
import com.jaltanex.api.schedule.service.ScheduleService;
import com.jaltanex.api.systeminfo.model.SystemInfoVO;
import com.jaltanex.api.systeminfo.service.SystemInfo;
import com.jaltanex.config.DynamicSchedulerConfig;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpMethod;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.reactive.function.client.WebClient;

/** The schedules read from the Gitea stand-in, their registration at start and on refresh, and the licence gate. */
@ExtendWith(OutputCaptureExtension.class)
class DynamicScheduleTest extends IntegrationTest {

    @Autowired
    DynamicSchedulerConfig dynamicSchedulerConfig;
    @Autowired
    ScheduleService scheduleService;
    @Autowired
    SystemInfo systemInfo;
    @Value("${gitea.schedule-config}")
    String scheduleFolder;

    @Test
    void servedSchedulesAreRegisteredWithTheirCronWhenEnabled() {
        // Four served expressions must be registered and the other two must not.
        assertThat(tasks()).extracting(CronTask::getExpression)
                .contains("0 0 2 * * *", "0 30 2 * * *", "0 0 3 * * *", "0 0 1 * * *")
                .doesNotContain("0 15 3 * * *", "0 45 3 * * *");
    }

    @Test
    void editedScheduleFileIsRegisteredAgainOnRefresh(CapturedOutput output) throws Exception {
        String file = "test-" + UUID.randomUUID();
        // Eight hex characters of the UUID keep the job name unique, and no method is mapped to
        // it.
        String unmappedName = "noSuchJob" + file.substring(5, 13);
        String mapped = uniqueCron();
        String unmapped = uniqueCron();
        String edited = uniqueCron();
        gitea(HttpMethod.POST, file, Map.of("message", "add", "branch", "main", "content", base64(
                "- {name: cacheStatusMappingData, cron: '" + mapped + "', notes: mapped, enabled: true}\n"
                        + "- {name: " + unmappedName + ", cron: '" + unmapped + "', notes: unmapped, enabled: true}\n")));
        try {
            refresh();
            // Runs the task body directly instead of waiting for its date.
            task(unmapped).getRunnable().run();
            assertThat(output).contains("Executing [" + unmappedName + "] from [" + file + "] - unmapped (No business logic mapped)");
            task(mapped).getRunnable().run();
            assertThat(output).contains("Method cacheStatusMappingData executed (void return type).",
                    "Finished [cacheStatusMappingData] from [" + file + "]");

            // The mapped job gets a new cron and the unmapped one is disabled. After the refresh
            // only the edited cron remains, so a refresh replaces the file's earlier tasks instead
            // of adding to them.
            assertThat(scheduleService.saveScheduleList(file, List.of(
                    new ScheduleInfoDTO("cacheStatusMappingData", edited, "edited", true),
                    new ScheduleInfoDTO(unmappedName, unmapped, "off", false)))).isEqualTo("200");
            refresh();
            assertThat(tasks()).extracting(CronTask::getExpression).contains(edited).doesNotContain(mapped, unmapped);
        } finally {
            // Deleting needs the file's current sha, so it is read first.
            String sha = (String) gitea(HttpMethod.GET, file, null).get("sha");
            gitea(HttpMethod.DELETE, file, Map.of("message", "remove", "branch", "main", "sha", sha));
            refresh();
        }
    }

    @Test
    void licenceGateRefusesTheReindexWithoutALicenceNumber() throws Exception {
        SystemInfoVO served = systemInfo.getSystemInfo(0L);
        assertThat(served.getSystemInfoDetails().getGeneralSettings().getProduct_name()).isEqualTo("jaltanex");
        assertThat(served.isExistLicenseNumber()).isFalse();
        assertThatThrownBy(() -> scheduleService.almIssueMergeWithReindex())
                .isInstanceOf(IllegalStateException.class).hasMessage("라이센스 정보 가져오기 실패.");
    }

    @SuppressWarnings("unchecked")
    private List<CronTask> tasks() {
        // Each entry is cast to CronTask, so a non-cron task in the list would make this throw.
        List<ScheduledTask> tasks = (List<ScheduledTask>) ReflectionTestUtils.getField(dynamicSchedulerConfig, "scheduledTasks");
        return tasks.stream().map(task -> (CronTask) task.getTask()).toList();
    }

    private CronTask task(String cron) {
        // Throws NoSuchElementException when no registered task has exactly this expression.
        return tasks().stream().filter(task -> task.getExpression().equals(cron)).findFirst().orElseThrow();
    }

    private void refresh() {
        client.post().uri("/actuator/refresh").exchange().expectStatus().isOk();
    }

    /** A cron of 29 February, unique to the test. */
    private static String uniqueCron() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // 29 February occurs only in leap years, and the random second, minute and hour make a
        // clash with another cron unlikely.
        return random.nextInt(60) + " " + random.nextInt(60) + " " + random.nextInt(24) + " 29 2 *";
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> gitea(HttpMethod method, String file, Map<String, String> body) {
        WebClient.RequestBodySpec request = WebClient.create().method(method).uri(scheduleFolder + file + ".yml")
                .headers(headers -> headers.setBasicAuth("test", "test"));
        // A null body sends a bodyless request, as the GET needs; block waits for the JSON reply
        // as a map.
        return (body == null ? request : request.bodyValue(body)).retrieve().bodyToMono(Map.class).block();
    }
}

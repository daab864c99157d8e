/*
 * Drives the add, read, list, update, move and remove routes of two tree controllers over HTTP.
 * Each parameterized test runs once per base path, so both controllers must behave alike. Nodes
 * are added under node 2 or under folders made in the same test, with titles made unique by a
 * random suffix so runs and bases never collide. Every call goes through result, which requires
 * status 200 and success true and hands back the response field; refused calls are checked for 400
 * directly.
 */
package com.jaltanex.egovframework.javaservice.treeframework;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.IntegrationTest;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.test.web.reactive.server.WebTestClient.RequestHeadersSpec;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.BodyInserters;

/** The tree routes of both tree controllers, run against MariaDB. */
class TreeRoutesTest extends IntegrationTest {

    private static final String CATEGORY = "/arms/reqStateCategoryLog";
    private static final String SENDER = "/arms/report/mail-sender-log";

    @ParameterizedTest
    @ValueSource(strings = {CATEGORY, SENDER})
    void addNodePlacesTheNodeUnderItsParent(String base) {
        // A child of node 2 ends on level 2. A new leaf has nothing inside it, so its right bound
        // is its left plus one.
        Map<String, Object> node = add(base, 2, "folder", null);
        assertThat(node).containsEntry("c_parentid", 2).containsEntry("c_level", 2);
        assertThat(((Number) node.get("c_right")).longValue()).isEqualTo(((Number) node.get("c_left")).longValue() + 1);
    }

    @ParameterizedTest
    @ValueSource(strings = {CATEGORY, SENDER})
    void getNodeReadsOneNode(String base) {
        Map<String, Object> node = add(base, 2, "read", null);
        assertThat(get(base + "/getNode.do?c_id=" + node.get("c_id"))).containsEntry("c_title", node.get("c_title"));
    }

    @ParameterizedTest
    @ValueSource(strings = {CATEGORY, SENDER})
    void getChildNodeListsChildrenInOrder(String base) {
        long folder = id(add(base, 2, "parent", null));
        String first = (String) add(base, folder, "a", null).get("c_title");
        // Position 0 puts b before a, which was appended without a position.
        String second = (String) add(base, folder, "b", 0L).get("c_title");
        assertThat(titles(list(base + "/getChildNode.do?c_id=" + folder))).containsExactly(second, first);
    }

    @ParameterizedTest
    @ValueSource(strings = {CATEGORY, SENDER})
    void getPaginatedChildNodeGivesOnePage(String base) {
        long folder = id(add(base, 2, "pages", null));
        add(base, folder, "a", null);
        add(base, folder, "b", null);
        String third = (String) add(base, folder, "c", null).get("c_title");
        // Page 2 of size 2 over three children holds only the third, so page numbers start at one
        // here.
        assertThat(titles(list(base + "/getPaginatedChildNode.do?c_id=" + folder + "&pageIndex=2&pageUnit=2"))).containsExactly(third);
    }

    @ParameterizedTest
    @ValueSource(strings = {CATEGORY, SENDER})
    void getNodesWithoutRootLeavesOutTheRootNodes(String base) {
        long node = id(add(base, 2, "listed", null));
        List<Object> ids = list(base + "/getNodesWithoutRoot.do").stream().map(n -> n.get("c_id")).toList();
        // Ids come back from JSON as integers, hence the int cast; nodes 1 and 2 are the ones left
        // out as roots.
        assertThat(ids).contains((int) node).doesNotContain(1, 2);
    }

    @ParameterizedTest
    @ValueSource(strings = {CATEGORY, SENDER})
    void getNodesWhereInIdsReadsTheGivenNodes(String base) {
        long a = id(add(base, 2, "a", null));
        id(add(base, 2, "b", null));
        long c = id(add(base, 2, "c", null));
        // b is left out, and the rest come back in the order asked.
        List<Map<String, Object>> nodes = result(client.post().uri(base + "/getNodesWhereInIds.do").bodyValue(List.of(a, c)));
        assertThat(nodes).extracting(n -> ((Number) n.get("c_id")).longValue()).containsExactly(a, c);
    }

    @ParameterizedTest
    @ValueSource(strings = {CATEGORY, SENDER})
    void updateNodeWritesTheGivenFields(String base) {
        Map<String, Object> node = add(base, 2, "old", null);
        Integer updated = result(client.put().uri(base + "/updateNode.do")
                .body(BodyInserters.fromFormData(form("c_id", node.get("c_id"), "c_title", "renamed"))));
        // The route answers with the count of changed rows, and the bounds stay where they were.
        assertThat(updated).isEqualTo(1);
        assertThat(get(base + "/getNode.do?c_id=" + node.get("c_id")))
                .containsEntry("c_title", "renamed").containsEntry("c_left", node.get("c_left"));
    }

    @ParameterizedTest
    @ValueSource(strings = {CATEGORY, SENDER})
    void moveNodePutsTheNodeUnderTheNewParent(String base) {
        long from = id(add(base, 2, "from", null));
        long to = id(add(base, 2, "to", null));
        add(base, from, "stays", null);
        long moved = id(add(base, from, "moves", null));
        add(base, to, "there", null);
        // Moving to position 0 under to puts the node ahead of there, and from keeps only stays.
        Map<String, Object> node = result(client.put().uri(base + "/moveNode.do")
                .body(BodyInserters.fromFormData(form("c_id", moved, "ref", to, "c_position", 0))));
        assertThat(node).containsEntry("c_parentid", (int) to).containsEntry("c_position", 0);
        assertThat(list(base + "/getChildNode.do?c_id=" + from)).hasSize(1);
    }

    @ParameterizedTest
    @ValueSource(strings = {CATEGORY, SENDER})
    void removeNodeRemovesTheSubtree(String base) {
        long folder = id(add(base, 2, "gone", null));
        long child = id(add(base, folder, "child", null));
        Integer removed = result(client.delete().uri(base + "/removeNode.do?c_id=" + folder));
        // Removal answers 0 on success, and reading the removed child afterwards fails with 400.
        assertThat(removed).isZero();
        client.get().uri(base + "/getNode.do?c_id=" + child).exchange().expectStatus().isBadRequest();
    }

    @ParameterizedTest
    @ValueSource(strings = {CATEGORY, SENDER})
    void refusedRequestsAnswer400(String base) {
        // Node 2 may not be removed, and a parent id that cannot exist makes addNode fail too.
        client.delete().uri(base + "/removeNode.do?c_id=2").exchange().expectStatus().isBadRequest()
                .expectBody().jsonPath("$.success").isEqualTo(false);
        client.post().uri(base + "/addNode.do").body(BodyInserters.fromFormData(form("ref", Long.MAX_VALUE, "c_title", "x")))
                .exchange().expectStatus().isBadRequest();
    }

    @Test
    void senderSettingsBindAndComeBack() {
        // Port and send time are bound from the form; the time comes back with seconds added.
        Map<String, Object> sender = result(client.post().uri(SENDER + "/addNode.do").body(BodyInserters.fromFormData(form(
                "ref", 2, "c_title", "smtp", "c_smtp_server", "smtp.example.test", "c_smtp_port", 587, "c_send_time", "09:30"))));
        assertThat(get(SENDER + "/getNode.do?c_id=" + sender.get("c_id")))
                .containsEntry("c_smtp_server", "smtp.example.test").containsEntry("c_smtp_port", 587).containsEntry("c_send_time", "09:30:00");
    }

    private Map<String, Object> add(String base, long ref, String title, Long position) {
        // c_position is sent only when given; without it the node goes after its siblings, which
        // the ordering tests rely on.
        MultiValueMap<String, String> form = form("ref", ref, "c_title", title + "-" + UUID.randomUUID(), "c_type", "default");
        if (position != null) {
            form.add("c_position", String.valueOf(position));
        }
        return result(client.post().uri(base + "/addNode.do").body(BodyInserters.fromFormData(form)));
    }

    private Map<String, Object> get(String uri) {
        return result(client.get().uri(uri));
    }

    private List<Map<String, Object>> list(String uri) {
        return result(client.get().uri(uri));
    }

    @SuppressWarnings("unchecked")
    private <T> T result(RequestHeadersSpec<?> request) {
        // Reads every body as a map, so a non-200 status or a success other than true fails the
        // test here.
        Map<String, Object> body = request.exchange().expectStatus().isOk()
                .expectBody(new ParameterizedTypeReference<Map<String, Object>>() { }).returnResult().getResponseBody();
        assertThat(body).containsEntry("success", true);
        // The cast is unchecked: the caller's declared type decides what the response is taken as.
        return (T) body.get("response");
    }

    private static MultiValueMap<String, String> form(Object... pairs) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // Pairs alternate name and value. Names must be strings, and values are sent in their
        // string form, so ref, 2 becomes ref=2.
        for (int i = 0; i < pairs.length; i += 2) {
            form.add((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return form;
    }

    private static long id(Map<String, Object> node) {
        // Read as Number, since JSON numbers may come back as Integer or Long.
        return ((Number) node.get("c_id")).longValue();
    }

    private static List<Object> titles(List<Map<String, Object>> nodes) {
        return nodes.stream().map(n -> n.get("c_title")).toList();
    }
}

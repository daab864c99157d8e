/*
 * Integration tests for the requirement, product and version tree services against the live
 * database. The first test copies two rows of T_ARMS_REQADD into a throw-away table and points the
 * requirement service at it through a session attribute. It then checks that the main table's tree
 * is left untouched. The second test adds versions and a product, links them, and reads them back
 * by id.
 */
package com.jaltanex.egovframework.javaservice.treeframework;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.product_service.pdservice.model.PdServiceEntity;
import com.jaltanex.api.product_service.pdservice.service.PdService;
import com.jaltanex.api.product_service.pdserviceversion.model.PdServiceVersionEntity;
import com.jaltanex.api.product_service.pdserviceversion.service.PdServiceVersion;
import com.jaltanex.api.requirement.reqadd.model.entity.ReqAddEntity;
import com.jaltanex.api.requirement.reqadd.service.ReqAdd;
import com.jaltanex.egovframework.javaservice.treeframework.interceptor.SessionUtil;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** The services over the product and requirement tables that the analysis reads. */
class TreeServicesTest extends IntegrationTest {

    @Autowired
    private ReqAdd reqAdd;
    @Autowired
    private PdService pdService;
    @Autowired
    private PdServiceVersion pdServiceVersion;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void sessionTableNameSendsTheTreeToTheProductTable() throws Exception {
        // The nanoTime suffix gives each run its own table, so a table left over from an earlier
        // or concurrent run cannot clash with this one.
        String table = "T_ARMS_REQADD_" + System.nanoTime();
        jdbc.execute("CREATE TABLE " + table + " LIKE T_ARMS_REQADD");
        // Only the rows with c_id 1 and 2 are copied, so the child list starts with exactly those
        // two ids.
        jdbc.execute("INSERT INTO " + table + " SELECT * FROM T_ARMS_REQADD WHERE c_id <= 2");
        try {
            // While this attribute names the copy, the test expects the requirement service to
            // read from and write to that table.
            SessionUtil.setAttribute("getReqAddListByFilter", table);
            ReqAddEntity requirement = new ReqAddEntity();
            requirement.setRef(TreeConstant.First_Node_CID);
            requirement.setC_type("default");
            Long cid = reqAdd.addNode(requirement).getC_id();
            // The new node must come after 1 and 2, since containsExactly also checks the order.
            assertThat(reqAdd.getChildNode(new ReqAddEntity())).extracting(ReqAddEntity::getC_id).containsExactly(1L, 2L, cid);
        } finally {
            // The finally block clears the attribute and drops the copy even when an assertion
            // fails, so later tests use T_ARMS_REQADD again.
            SessionUtil.removeAttribute("getReqAddListByFilter");
            jdbc.execute("DROP TABLE " + table);
        }
        // With the root's left bound at 1, a consistent nested set has a root right bound of twice
        // its row count (3 rows give 6), so the add must not have shifted the main table.
        assertThat(jdbc.queryForObject("SELECT c_right FROM T_ARMS_REQADD WHERE c_id = 1", Long.class)).isEqualTo(
                jdbc.queryForObject("SELECT 2 * COUNT(*) FROM T_ARMS_REQADD", Long.class));
    }

    @Test
    void versionsComeByIdsAndWithTheirProduct() throws Exception {
        PdServiceVersionEntity first = version("v1");
        PdServiceVersionEntity second = version("v2");
        // v3 is created but never requested, so the next check also shows that only the listed ids
        // come back.
        version("v3");
        // The ids are passed as second, first, but the titles must come back as v1, v2, so the
        // call does not keep the order of its argument list.
        assertThat(pdServiceVersion.getVersionListByCids(List.of(second.getC_id(), first.getC_id())))
                .extracting(PdServiceVersionEntity::getC_title).containsExactly("v1", "v2");
        // An empty id list must give an empty result, not an error.
        assertThat(pdServiceVersion.getVersionListByCids(List.of())).isEmpty();

        PdServiceEntity product = new PdServiceEntity();
        product.setRef(TreeConstant.First_Node_CID);
        product = pdService.addNode(product);
        product.setPdServiceVersionEntities(Set.of(first, second));
        // updateNode stores the links to both versions given on the line above.
        pdService.updateNode(product);
        // The read entity carries only the id, so the versions have to come from the stored links.
        PdServiceEntity read = new PdServiceEntity();
        read.setC_id(product.getC_id());
        // containsExactlyInAnyOrder is used because the versions come back as a Set, which has no
        // order.
        assertThat(pdService.getNode(read).getPdServiceVersionEntities()).extracting(PdServiceVersionEntity::getC_id)
                .containsExactlyInAnyOrder(first.getC_id(), second.getC_id());
    }

    /**
     * Adds a version under the first node with the given title and returns the stored entity,
     * whose c_id the tests use.
     */
    private PdServiceVersionEntity version(String title) throws Exception {
        PdServiceVersionEntity version = new PdServiceVersionEntity();
        version.setRef(TreeConstant.First_Node_CID);
        version.setC_title(title);
        return pdServiceVersion.addNode(version);
    }
}

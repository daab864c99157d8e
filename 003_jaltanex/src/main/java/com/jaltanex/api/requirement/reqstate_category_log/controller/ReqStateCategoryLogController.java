/*
 * Exposes requirement-state category logs under /arms/reqStateCategoryLog by plugging the log
 * service and entity class into the generic TreeAbstractController. After Spring injects the
 * service bean, the startup hook passes both values to the inherited setters, and the base class
 * then works with them.
 */
package com.jaltanex.api.requirement.reqstate_category_log.controller;

import com.jaltanex.api.requirement.reqstate_category_log.model.ReqStateCategoryLogDTO;
import com.jaltanex.api.requirement.reqstate_category_log.model.ReqStateCategoryLogEntity;
import com.jaltanex.api.requirement.reqstate_category_log.service.ReqStateCategoryLog;
import com.jaltanex.egovframework.javaservice.treeframework.controller.TreeAbstractController;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * @유형 : Controller
 * @설명 : Controller of ReqStateCategoryLog class
 */
@Controller
@RequestMapping("/arms/reqStateCategoryLog")
@Slf4j
public class ReqStateCategoryLogController extends TreeAbstractController<ReqStateCategoryLog, ReqStateCategoryLogDTO, ReqStateCategoryLogEntity> {
    /**
     * The qualifier picks the bean named reqStateCategoryLog, so the service is not chosen by type
     * alone.
     */
    @Autowired
    @Qualifier("reqStateCategoryLog")
    private ReqStateCategoryLog reqStateCategoryLog;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Runs after field injection, so reqStateCategoryLog is already set when it is handed to the
     * base class; calling the setters earlier would pass null.
     */
    @PostConstruct
    public void initialize() {
        setTreeService(reqStateCategoryLog);
        setTreeEntity(ReqStateCategoryLogEntity.class);
    }

}

/*
 * Each route builds a fresh entity of the subclass's class from the bound DTO and hands it to one
 * service method inside run. The service's result is answered wrapped as a successful ApiResult.
 * Both setters must have been called before the first request, since the fields start null. An
 * IllegalArgumentException thrown by the service reaches refused as the Mono's error; other
 * failures are not mapped here.
 */
package com.jaltanex.egovframework.javaservice.treeframework.controller;

import com.jaltanex.api.kafka.reqadd.model.TreeBaseDTO;
import com.jaltanex.api.util.response.CommonResponse;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;
import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

import java.util.List;
import java.util.concurrent.Callable;

import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * The tree routes of a controller, under its own mapping. The subclass hands over its service and
 * entity class (setTreeService, setTreeEntity). Query or form values bind to the DTO, whose values
 * are copied onto a new entity; the database work runs off the event loop. A request the tree
 * refuses (no such node, a root node, a node under its own subtree) answers 400.
 */
@ResponseBody
public abstract class TreeAbstractController<S extends TreeService, D extends TreeBaseDTO, E extends TreeSearchEntity> {

    private S treeService;
    private Class<E> treeEntity;

    public void setTreeService(S treeService) {
        this.treeService = treeService;
    }

    public void setTreeEntity(Class<E> treeEntity) {
        this.treeEntity = treeEntity;
    }

    @PostMapping("/addNode.do")
    public Mono<CommonResponse.ApiResult<E>> addNode(D treeDTO) {
        return run(() -> treeService.addNode(toEntity(treeDTO)));
    }

    @GetMapping("/getNode.do")
    public Mono<CommonResponse.ApiResult<E>> getNode(D treeDTO) {
        return run(() -> treeService.getNode(toEntity(treeDTO)));
    }

    @GetMapping("/getChildNode.do")
    public Mono<CommonResponse.ApiResult<List<E>>> getChildNode(D treeDTO) {
        return run(() -> treeService.getChildNode(toEntity(treeDTO)));
    }

    @GetMapping("/getPaginatedChildNode.do")
    public Mono<CommonResponse.ApiResult<List<E>>> getPaginatedChildNode(D treeDTO,
            @RequestParam(defaultValue = "1") int pageIndex, @RequestParam(defaultValue = "10") int pageUnit) {
        return run(() -> {
            E entity = toEntity(treeDTO);
            // The paging values are set after the copy, so they override any pageIndex or pageUnit
            // the DTO carried. A request without them asks for page 1 with 10 rows.
            entity.setPageIndex(pageIndex);
            entity.setPageUnit(pageUnit);
            return treeService.getPaginatedChildNode(entity);
        });
    }

    @GetMapping("/getNodesWithoutRoot.do")
    public Mono<CommonResponse.ApiResult<List<E>>> getNodesWithoutRoot(D treeDTO) {
        return run(() -> treeService.getNodesWithoutRoot(toEntity(treeDTO)));
    }

    @PostMapping("/getNodesWhereInIds.do")
    public Mono<CommonResponse.ApiResult<List<E>>> getNodesWhereInIds(@RequestBody List<Long> ids) {
        return run(() -> {
            // The ids arrive as a JSON array body, e.g. [3,5,8]. The entity is otherwise left
            // blank and carries only the c_id IN (3,5,8) criterion, and that is what the service
            // receives.
            E entity = treeEntity.getDeclaredConstructor().newInstance();
            entity.getCriterions().add(Restrictions.in("c_id", ids));
            return treeService.getChildNode(entity);
        });
    }

    @PutMapping("/updateNode.do")
    public Mono<CommonResponse.ApiResult<Integer>> updateNode(D treeDTO) {
        return run(() -> treeService.updateNode(toEntity(treeDTO)));
    }

    @DeleteMapping("/removeNode.do")
    public Mono<CommonResponse.ApiResult<Integer>> removeNode(D treeDTO) {
        return run(() -> treeService.removeNode(toEntity(treeDTO)));
    }

    @PutMapping("/moveNode.do")
    public Mono<CommonResponse.ApiResult<E>> moveNode(D treeDTO) {
        return run(() -> treeService.moveNode(toEntity(treeDTO)));
    }

    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<CommonResponse.ApiResult<String>> refused(IllegalArgumentException e) {
        // The payload holds success false and the exception message, so a client can tell a
        // refused request by the flag as well as by the status.
        return ResponseEntity.badRequest().body(new CommonResponse.ApiResult<>(false, e.getMessage()));
    }

    private E toEntity(D treeDTO) throws Exception {
        // The entity class needs a no-argument constructor. BeanUtils copies only properties that
        // both classes share by name with compatible types; the rest keep the entity's defaults.
        E entity = treeEntity.getDeclaredConstructor().newInstance();
        BeanUtils.copyProperties(treeDTO, entity);
        return entity;
    }

    private <T> Mono<CommonResponse.ApiResult<T>> run(Callable<T> work) {
        // fromCallable defers the work until subscription, and subscribeOn moves it to the bounded
        // elastic pool, off the event loop. A null result completes the Mono empty, so map is
        // skipped and no ApiResult is sent. An exception thrown by the work becomes the Mono's
        // error.
        return Mono.fromCallable(work).subscribeOn(Schedulers.boundedElastic()).map(CommonResponse::success);
    }
}

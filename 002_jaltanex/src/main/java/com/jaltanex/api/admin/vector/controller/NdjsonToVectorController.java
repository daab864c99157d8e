/*
 * Exposes the same three admin operations as the JSON controller under /admin/vector/ndjson, each
 * delegating to the service bean named ndjsonVectorService. They preview field classification of
 * one file, store vectors from caller-supplied field roles, and auto-classify a directory. Each
 * endpoint returns OK only after the service call returns, so a service exception ends the request
 * before any response body is built.
 */
package com.jaltanex.api.admin.vector.controller;

import com.jaltanex.api.admin.document.classifier.vo.FieldClassificationResponseVO;
import com.jaltanex.api.admin.vector.model.dto.VectorizedDTO;
import com.jaltanex.api.admin.vector.service.VectorService;
import com.jaltanex.api.util.response.CommonResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/admin/vector/ndjson")
public class NdjsonToVectorController {
	private final VectorService<FieldClassificationResponseVO> vectorService;

	public NdjsonToVectorController(
		@Qualifier("ndjsonVectorService") VectorService<FieldClassificationResponseVO> vectorService
	) {
		this.vectorService = vectorService;
	}

	@GetMapping("/classify")
	public ResponseEntity<CommonResponse.ApiResult<FieldClassificationResponseVO>> classifyFields(@RequestParam String path) {
		FieldClassificationResponseVO response = vectorService.classifyFields(path);

		return ResponseEntity.ok(CommonResponse.success(response));
	}

	/**
	 * The service processes the batch in list order, and a failing entry stops the entries after
	 * it.
	 */
	@PostMapping
	public ResponseEntity<CommonResponse.ApiResult<String>> ndjsonToVectorStore(@RequestBody List<VectorizedDTO> vectorizedDTOS) {
		vectorService.vectorStore(vectorizedDTOS);

		return ResponseEntity.ok(CommonResponse.success("OK"));
	}

	@PostMapping("/auto-classify")
	public ResponseEntity<CommonResponse.ApiResult<String>> autoVectorise(@RequestParam String dirPath) {
		vectorService.autoClassifyAndVectorise(dirPath);

		return ResponseEntity.ok(CommonResponse.success("OK"));
	}

}

/*
 * Exposes admin HTTP endpoints for JSON files under a configured base directory: one previews
 * field classification, one stores vectors using caller-supplied field roles, and one runs
 * automatic classification and vectorisation. Those three delegate to the service bean named
 * jsonVectorService. The test endpoint instead drives JsonVectoriser directly. It first confines
 * the output path to the base directory, then writes the documents to a file as one JSON line
 * each.
 */
package com.jaltanex.api.admin.vector.controller;

import com.jaltanex.api.admin.document.classifier.vo.FieldClassificationResponseVO;
import com.jaltanex.api.admin.document.vectoriser.JsonVectoriser;
import com.jaltanex.api.admin.vector.model.dto.VectorizedDTO;
import com.jaltanex.api.admin.vector.service.VectorService;
import com.jaltanex.api.util.response.CommonResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.document.Document;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/admin/vector")
public class JsonToVectorController {
	/**
	 * Root for test output files; defaults to /mnt/vector_file when the property is absent.
	 */
	@Value("${filesystem.base-directory:/mnt/vector_file}")
	private String baseDirectory;
	private final VectorService<FieldClassificationResponseVO> vectorService;
	private final JsonVectoriser jsonVectoriser;
	private final ObjectMapper objectMapper;
	
	/**
	 * The qualifier picks the JSON implementation by bean name, because an NDJSON VectorService
	 * bean also exists.
	 */
	public JsonToVectorController(
		@Qualifier("jsonVectorService") VectorService<FieldClassificationResponseVO> vectorService,
		JsonVectoriser jsonVectoriser, ObjectMapper objectMapper
	) {
		this.vectorService = vectorService;
		this.jsonVectoriser = jsonVectoriser;
		this.objectMapper = objectMapper;
	}
	
	@GetMapping(value = "/classify")
	public ResponseEntity<CommonResponse.ApiResult<FieldClassificationResponseVO>> classifyFields(@RequestParam String path) {
		FieldClassificationResponseVO response = vectorService.classifyFields(path);
		
		return ResponseEntity.ok(CommonResponse.success(response));
	}

	@PostMapping
	public ResponseEntity<CommonResponse.ApiResult<String>> jsonToVectorStore(@RequestBody List<VectorizedDTO> vectorizedDTOS) {
		vectorService.vectorStore(vectorizedDTOS);

		return ResponseEntity.ok(CommonResponse.success("OK"));
	}

	@PostMapping("/auto-classify")
	public ResponseEntity<CommonResponse.ApiResult<String>> autoVectorise(@RequestParam String dirPath) {
		vectorService.autoClassifyAndVectorise(dirPath);

		return ResponseEntity.ok(CommonResponse.success("OK"));
	}

	@PostMapping("/auto-classify/test")
	public ResponseEntity<CommonResponse.ApiResult<String>> autoVectoriseToFile(
		@RequestParam String dirPath,
		@RequestParam String outputPath
	) {
		// Resolved before vectorising starts, so an outputPath outside the base directory fails
		// the request before any file is read or written.
		String resolvedOutputPath = resolveOutputPath(outputPath);
		jsonVectoriser.vectorise(dirPath, documents -> writeToFile(documents, resolvedOutputPath));
		return ResponseEntity.ok(CommonResponse.success("OK"));
	}

	/**
	 * Joins outputPath onto the base, normalises it, and rejects results that leave the base or
	 * equal it. With base /mnt/vector_file, out/a.ndjson becomes /mnt/vector_file/out/a.ndjson,
	 * while ../x normalises to /mnt/x and is refused. Path.startsWith compares whole name
	 * elements, so /mnt/vector_file2 is refused too.
	 */
	private String resolveOutputPath(String outputPath) {
		Path base = Path.of(baseDirectory).toAbsolutePath().normalize();
		Path target = Path.of(baseDirectory, outputPath).toAbsolutePath().normalize();
		if (!target.startsWith(base) || target.equals(base)) {
			throw new IllegalArgumentException("Invalid outputPath: " + outputPath);
		}
		return target.toString();
	}

	private void writeToFile(List<Document> documents, String outputPath) {
		// Opened in append mode, so each batch the vectoriser passes in goes after earlier ones
		// instead of overwriting the file.
		try (FileWriter writer = new FileWriter(outputPath, true)) {
			for (Document document : documents) {
				writer.write(objectMapper.writeValueAsString(document));
				writer.write(System.lineSeparator());
			}
		} catch (IOException e) {
			log.error("[Test] 파일 저장 실패: {}", outputPath, e);
			// writeToFile declares no checked exceptions, so the failure is logged and rethrown
			// unchecked rather than swallowed.
			throw new UncheckedIOException(e);
		}
	}

}

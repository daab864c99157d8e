/*
 * Implements the same workflow as the JSON service for files whose reader yields one ArrayNode of
 * records. classifyFields classifies that whole array. processVector rebuilds the classification
 * from caller-supplied roles, reads the array, and copies its elements into a list. It then builds
 * documents and replaces what is stored for the path. autoClassifyAndVectorise uses the same
 * JsonVectoriser as the JSON service, so directory runs follow the vectoriser's path, not this
 * class's processVector.
 */
package com.jaltanex.api.admin.vector.service;

import com.jaltanex.api.admin.document.builder.component.DocumentBuilder;
import com.jaltanex.api.admin.document.classifier.component.Classifier;
import com.jaltanex.api.admin.document.classifier.factory.FieldClassificationFactory;
import com.jaltanex.api.admin.document.classifier.vo.FieldClassificationResponseVO;
import com.jaltanex.api.admin.document.classifier.vo.FieldClassificationVO;
import com.jaltanex.api.admin.document.classifier.vo.VectorizeContextVO;
import com.jaltanex.api.admin.document.filereader.component.FileContentReader;
import com.jaltanex.api.admin.document.vectoriser.JsonVectoriser;
import com.jaltanex.api.admin.vector.model.dto.VectorizedDTO;
import com.jaltanex.api.admin.vector.repository.VectorRepository;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.document.Document;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Service;

@Slf4j
@Service("ndjsonVectorService")
@RequiredArgsConstructor
public class NdjsonVectorServiceImpl implements VectorService<FieldClassificationResponseVO> {
	@Value("${filesystem.base-directory:/mnt/vector_file}")
	private String baseDirectory;
	/**
	 * Typed to ArrayNode, so both classification and vectorising read a file into a single array.
	 */
	private final FileContentReader<ArrayNode> fileContentReader;
	private final Classifier<JsonNode> classifier;
	private final DocumentBuilder<JsonNode> documentBuilder;
	private final VectorRepository vectorRepository;
	private final JsonVectoriser jsonVectoriser;

	@Override
	public FieldClassificationResponseVO classifyFields(String path) {
		FileSystemResource resource = new FileSystemResource(Path.of(baseDirectory, path));
		ArrayNode arrayNode = fileContentReader.read(resource);

		// The ArrayNode is passed as a JsonNode, so the classifier sees the whole array in one
		// call.
		FieldClassificationVO classification = classifier.classify(arrayNode);

		return FieldClassificationResponseVO.builder()
			.name(resource.getFilename())
			.path(path)
			.fieldRoles(classification.getFieldRoles())
			.contentKeys(classification.getContentKeys())
			.contentComponentKeys(classification.getContentComponentKeys())
			.metadataKeys(classification.getMetadataKeys())
			.jsonKeysToUse(classification.getJsonKeysToUse())
			.build();
	}

	@Override
	public void vectorStore(List<VectorizedDTO> vectorizedDTO) {
		// Entries run one at a time. An exception in one stops the rest, while entries already
		// processed stay saved.
		vectorizedDTO.forEach(this::processVector);
	}

	private void processVector(VectorizedDTO vectorizedDTO) {
		FileSystemResource resource = new FileSystemResource(Path.of(baseDirectory, vectorizedDTO.getPath()));
		FieldClassificationVO classification = FieldClassificationFactory.from(
			vectorizedDTO.getFieldRoles()
		);

		log.info("벡터화 필드 분류 - contentKeys: {}, contentComponentKeys: {}, metadataKeys: {}",
			classification.getContentKeys(),
			classification.getContentComponentKeys(),
			classification.getMetadataKeys());

		VectorizeContextVO context = new VectorizeContextVO(
			resource.getFilename(),
			vectorizedDTO.getPath(),
			classification
		);

		// The file is read again here instead of reusing an earlier classify result, so the
		// documents reflect its current content.
		ArrayNode arrayNode = fileContentReader.read(resource);
		List<JsonNode> items = toList(arrayNode);
		List<Document> documents = documentBuilder.buildAll(items, context);

		log.info("생성된 documents 수: {}", documents.size());

		// Deletion comes after the documents are built, so a read or build failure leaves stored
		// vectors untouched. On success, the path's old documents are replaced, provided the
		// builder records that path in metadata.
		vectorRepository.deleteByPath(vectorizedDTO.getPath());
		vectorRepository.save(documents);

		log.info("벡터 저장 완료 - path: {}, documents: {}건", vectorizedDTO.getPath(), documents.size());
	}

	/**
	 * Copies array elements in order; an empty array gives an empty list.
	 */
	private List<JsonNode> toList(ArrayNode arrayNode) {
		List<JsonNode> items = new ArrayList<>();
		arrayNode.forEach(items::add);
		return items;
	}

	@Override
	public void autoClassifyAndVectorise(String dirPath) {
		jsonVectoriser.vectorise(dirPath, vectorRepository::save);
	}
}

/*
 * Contract for vector services, where T is the classification result that classifyFields returns.
 */
package com.jaltanex.api.admin.vector.service;

import com.jaltanex.api.admin.vector.model.dto.VectorizedDTO;

import java.util.List;

public interface VectorService<T> {
	T classifyFields(String path);
	void vectorStore(List<VectorizedDTO> vectorizedDTO);
	void autoClassifyAndVectorise(String dirPath);
}

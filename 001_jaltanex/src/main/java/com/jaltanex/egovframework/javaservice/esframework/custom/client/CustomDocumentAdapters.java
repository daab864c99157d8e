package com.jaltanex.egovframework.javaservice.esframework.custom.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.opensearch.common.document.DocumentField;
import org.opensearch.common.xcontent.XContentFactory;
import org.opensearch.core.common.bytes.BytesReference;
import org.opensearch.core.xcontent.XContentBuilder;
import org.opensearch.data.client.orhlc.DocumentAdapters;
import org.opensearch.search.SearchHit;
import org.springframework.data.elasticsearch.core.document.SearchDocument;

/**
 * Turns a raw search hit into the document the converter reads an entity from. A hit with _source
 * is taken as is. A hit without it (top_hits with fetchSource off) carries only doc value fields
 * under dotted names such as "status.status_name.keyword"; these are put back into the nested
 * shape of the source ({status: {status_name: ...}}), without the ".keyword" sub-field suffix, so
 * the entity's nested properties are filled.
 */
public final class CustomDocumentAdapters {

  private static final String KEYWORD_SUFFIX = ".keyword";

  private CustomDocumentAdapters() {
  }

  public static SearchDocument from(SearchHit hit) {
    if (hit.hasSource() || hit.getFields().isEmpty()) {
      return DocumentAdapters.from(hit);
    }

    Map<String, Object> source = new LinkedHashMap<>();
    for (DocumentField field : hit.getFields().values()) {
      String path = field.getName().endsWith(KEYWORD_SUFFIX)
          ? field.getName().substring(0, field.getName().length() - KEYWORD_SUFFIX.length())
          : field.getName();
      List<Object> fieldValues = field.getValues();
      putPath(source, path.split("\\."), fieldValues.size() == 1 ? fieldValues.get(0) : fieldValues);
    }

    SearchHit sourceHit = new SearchHit(hit.docId(), hit.getId(), Map.of(), Map.of());
    sourceHit.sourceRef(toBytes(source));
    return DocumentAdapters.from(sourceHit);
  }

  @SuppressWarnings("unchecked")
  private static void putPath(Map<String, Object> source, String[] path, Object value) {
    Map<String, Object> node = source;
    for (int i = 0; i < path.length - 1; i++) {
      node = (Map<String, Object>) node.computeIfAbsent(path[i], key -> new LinkedHashMap<String, Object>());
    }
    node.put(path[path.length - 1], value);
  }

  private static BytesReference toBytes(Map<String, Object> source) {
    try (XContentBuilder builder = XContentFactory.jsonBuilder()) {
      return BytesReference.bytes(builder.map(source));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}

/*
 * Decides, for each dotted field path in sampled JSON objects, whether it is CONTENT,
 * CONTENT_COMPONENT or METADATA. The sampler picks the objects and the flattener collects every
 * leaf value under its path. Each path's values are then reduced to statistics and run through an
 * ordered chain of rules, where the first rule that fires sets the role. The lenient chain checks
 * only the identifier pattern before the shared statistical rules, while the strict chain adds
 * cardinality, emptiness and length rules first. The per-field results go to the factory, which
 * builds the final key lists.
 */
package com.jaltanex.api.admin.document.classifier.component;

import com.jaltanex.api.admin.document.classifier.enums.FieldRole;
import com.jaltanex.api.admin.document.classifier.factory.FieldClassificationFactory;
import com.jaltanex.api.admin.document.classifier.vo.ClassifiedFieldVO;
import com.jaltanex.api.admin.document.classifier.vo.FieldClassificationVO;
import com.jaltanex.api.admin.document.classifier.vo.FieldStatsVO;
import com.jaltanex.api.admin.document.classifier.vo.FieldValuesGroupVO;
import com.jaltanex.api.admin.document.classifier.vo.FieldValuesVO;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class JsonFieldClassifier implements Classifier<JsonNode> {

    private final JsonNodeFlattener jsonNodeFlattener;
    private final JsonNodeSampler jsonNodeSampler;

    /**
     * Case-insensitive and tested on the leaf name only: it matches names that are exactly "id" or
     * "key", that end in "_id" or "_key", or that contain "uuid" anywhere. So "user_id" and
     * "UUIDValue" match, but "identity" does not.
     */
    private final Pattern ID_PATTERN = Pattern.compile(
            "(?i)(^id$|_id$|uuid|_key$|^key$)" 
    );

    @Override
    public FieldClassificationVO classify(JsonNode jsonData) {
        return doClassify(jsonData, false);
    }

    @Override
    public FieldClassificationVO classifyStrict(JsonNode jsonData) {
        return doClassify(jsonData, true);
    }

    /**
     * The strict flag only picks which per-field rule chain runs; sampling, grouping and the
     * factory step are shared, and only strict runs log the resulting key lists.
     */
    private FieldClassificationVO doClassify(JsonNode jsonData, boolean strict) {
        List<JsonNode> jsonNodes = jsonNodeSampler.sample(jsonData);
        // An input with no sampled objects, such as null, a scalar or an array without objects,
        // returns a classification built with no fields set, and the flattener and factory are
        // never called.
        if (jsonNodes.isEmpty()) return FieldClassificationVO.builder().build();

        FieldValuesGroupVO group = jsonNodeFlattener.groupByField(jsonNodes);
        Map<String, ClassifiedFieldVO> classifiedFields = strict
                ? group.toMap(this::classifyFieldStrict)
                : group.toMap(this::classifyField);

        FieldClassificationVO result = FieldClassificationFactory.fromClassified(classifiedFields);

        if (strict) {
            log.info("[Classifier] 강화 분류 완료");
            log.info("[Classifier] CONTENT: {}", result.getContentKeys());
            log.info("[Classifier] CONTENT_COMPONENT: {}", result.getContentComponentKeys());
            log.info("[Classifier] METADATA: {}", result.getMetadataKeys());
        }

        return result;
    }

    /**
     * Identifier-named fields go straight to METADATA; every other field is decided only by
     * classifyByStats.
     */
    private ClassifiedFieldVO classifyField(FieldValuesVO fieldValuesVO) {
        if (isIdentifierField(fieldValuesVO.getKey())) {
            return ClassifiedFieldVO.of(FieldRole.METADATA);
        }

        FieldStatsVO stats = FieldStatsVO.from(fieldValuesVO.getValues());
        return classifyByStats(stats);
    }

    /**
     * Rules run in order and the first match wins; only a field that passes every rule reaches
     * classifyByStats.
     */
    private ClassifiedFieldVO classifyFieldStrict(FieldValuesVO fieldValuesVO) {
        
        String key = fieldValuesVO.getKey();
        FieldStatsVO stats = FieldStatsVO.from(fieldValuesVO.getValues());

        if (isIdentifierField(key)) return ClassifiedFieldVO.of(FieldRole.METADATA);

        if (stats.isNonStringDominant()) return ClassifiedFieldVO.of(FieldRole.METADATA);

        if (stats.isComplexTypeDominant()) return ClassifiedFieldVO.of(FieldRole.METADATA);

        // At most one distinct value across the sample, such as a status that is always the same,
        // makes the field METADATA.
        if (stats.getUniqueValueCount() <= 1) return ClassifiedFieldVO.of(FieldRole.METADATA);

        // Low cardinality: 10 present values with 3 distinct gives 0.3 and becomes METADATA, while
        // 4 distinct gives 0.4 and moves on. The double cast avoids integer division, which would
        // give 0 for every ratio below 1.
        if (stats.getPresentCount() > 1 && (double) stats.getUniqueValueCount() / stats.getPresentCount() <= 0.3) {
            return ClassifiedFieldVO.of(FieldRole.METADATA);
        }

        // Every present value is distinct and at least one is a string, e.g. 10 values that are
        // all different.
        if (stats.getPresentCount() > 1 &&
                stats.getUniqueValueCount() == stats.getPresentCount() &&
                stats.hasString()) {
            return ClassifiedFieldVO.of(FieldRole.METADATA);
        }

        // More null or empty values than present ones, e.g. 3 present and 7 null or empty, marks
        // the field as sparse.
        if (stats.getPresentCount() > 0 && stats.getNullOrEmptyCount() > stats.getPresentCount()) {
            return ClassifiedFieldVO.of(FieldRole.METADATA);
        }

        // Boolean-only fields, with no strings or numbers among the values.
        if (stats.getBooleanCount() > 0 && stats.getStringCount() == 0 && stats.getNumberCount() == 0) {
            return ClassifiedFieldVO.of(FieldRole.METADATA);
        }

        // An average string length above 200 goes to METADATA but keeps the length, so the factory
        // can still promote this field to CONTENT when no field is content.
        if (stats.hasString() && stats.averageStringLength() > 200) {
            return ClassifiedFieldVO.of(FieldRole.METADATA, stats.averageStringLength());
        }

        return classifyByStats(stats);
    }

    /**
     * Only the last dotted segment is tested, so "author.user_id" checks "user_id"; with no dot,
     * lastIndexOf gives -1 and substring(0) keeps the whole name.
     */
    private boolean isIdentifierField(String field) {
        int lastDot = field.lastIndexOf('.');
        String leafField = field.substring(lastDot + 1);
        return ID_PATTERN.matcher(leafField).find();
    }

    /**
     * Type checks run before the string-length bands: short strings become CONTENT_COMPONENT,
     * medium ones CONTENT and long ones METADATA, and each band keeps its average length. The band
     * limits come from FieldStatsVO, and any field left over becomes METADATA without a length.
     */
    private ClassifiedFieldVO classifyByStats(FieldStatsVO fieldStatsVO) {

        if (fieldStatsVO.isAllUniqueNonString()) return ClassifiedFieldVO.of(FieldRole.METADATA);

        if (fieldStatsVO.isNonStringDominant()) return ClassifiedFieldVO.of(FieldRole.METADATA);

        if (fieldStatsVO.isComplexTypeDominant()) return ClassifiedFieldVO.of(FieldRole.METADATA);

        if (fieldStatsVO.isShortString()) {
            return ClassifiedFieldVO.of(FieldRole.CONTENT_COMPONENT, fieldStatsVO.averageStringLength());
        }

        if (fieldStatsVO.isMediumString()) {
            return ClassifiedFieldVO.of(FieldRole.CONTENT, fieldStatsVO.averageStringLength());
        }

        if(fieldStatsVO.isLongString()) {
            return ClassifiedFieldVO.of(FieldRole.METADATA, fieldStatsVO.averageStringLength());
        }

        return ClassifiedFieldVO.of(FieldRole.METADATA);
    }

}

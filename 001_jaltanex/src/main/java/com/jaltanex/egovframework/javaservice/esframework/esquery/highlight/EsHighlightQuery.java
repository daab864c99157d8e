package com.jaltanex.egovframework.javaservice.esframework.esquery.highlight;

import org.opensearch.search.fetch.subphase.highlight.HighlightBuilder;

/**
 * Highlight setting for a search: which fields get highlighted fragments.
 */
public class EsHighlightQuery {
	private final HighlightBuilder highlightBuilder;

	private EsHighlightQuery(HighlightBuilder highlightBuilder) {
		this.highlightBuilder = highlightBuilder;
	}

	/**
	 * Highlights every field; requireFieldMatch is off, so a query on one field still marks the
	 * matched terms in the others.
	 */
	public static EsHighlightQuery esHighlightAll() {
		return new EsHighlightQuery(new HighlightBuilder().field("*").requireFieldMatch(false));
	}

	public HighlightBuilder highlight() {
		return highlightBuilder;
	}
}

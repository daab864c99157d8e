/*
 * Declares listing, lookup, creation, update and deletion of recommended cards, which the
 * implementation keeps in one shared Redis hash.
 */
package com.jaltanex.api.aichat.service;

import com.jaltanex.api.aichat.domain.RecommendedCard;

import java.util.List;

public interface RecommendedCardService {
    List<RecommendedCard> findAllCards();
    RecommendedCard findCardById(String cardId);
    RecommendedCard saveCard(RecommendedCard card);
    RecommendedCard updateCard(String cardId, RecommendedCard card);
    void deleteCard(String cardId);
}

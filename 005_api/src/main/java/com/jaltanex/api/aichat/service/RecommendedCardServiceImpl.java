/*
 * Manages recommended cards as entries of one Redis hash keyed by card id. The startup initializer
 * seeds this hash, and AiChatServiceImpl reads it for card context. Listing returns every card
 * sorted by ascending sortOrder. Saving gives the card a new random id and places it after the
 * highest existing sortOrder. Updating replaces an existing entry whole under the given id, and
 * deleting removes the entry. Any save or delete that leaves the hash with a count other than the
 * initializer's default count makes the next startup clear and reseed it.
 */
package com.jaltanex.api.aichat.service;

import com.jaltanex.api.aichat.domain.RecommendedCard;
import com.jaltanex.api.util.redisrepo.RedisFramework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RecommendedCardServiceImpl implements RecommendedCardService {

    private static final Logger log = LoggerFactory.getLogger(RecommendedCardServiceImpl.class);

    private final RedisFramework redisFramework;

    @Override
    public List<RecommendedCard> findAllCards() {
        Map<Object, Object> entries = redisFramework.hash().getAll("ai:chat:recommended-cards");

        if (entries == null || entries.isEmpty()) {
            return Collections.emptyList();
        }

        List<RecommendedCard> cards = new ArrayList<>();
        // Values are cast directly to RecommendedCard, unlike findCardContext, which converts them
        // with an ObjectMapper.
        for (Object obj : entries.values()) {
            cards.add((RecommendedCard) obj);
        }
        cards.sort(Comparator.comparingInt(RecommendedCard::getSortOrder));
        return cards;
    }

    @Override
    public RecommendedCard findCardById(String cardId) {
        Object card = redisFramework.hash().get("ai:chat:recommended-cards", cardId);
        // Returns null when the hash has no entry for the id.
        if (card == null) {
            return null;
        }
        return (RecommendedCard) card;
    }

    /**
     * synchronized makes saves on this bean run one at a time, so two saves in this instance
     * cannot read the same maximum sortOrder. It gives no ordering against other writers of the
     * hash, such as updateCard or another process.
     */
    @Override
    public synchronized RecommendedCard saveCard(RecommendedCard card) {
        // Any cardId the caller set is overwritten, so this always adds a new entry and never
        // replaces one.
        card.setCardId(UUID.randomUUID().toString());

        Map<Object, Object> entries = redisFramework.hash().getAll("ai:chat:recommended-cards");

        int maxOrder = 0;
        if (entries != null && !entries.isEmpty()) {
            for (Object obj : entries.values()) {
                RecommendedCard existing = (RecommendedCard) obj;
                if (existing.getSortOrder() > maxOrder) {
                    maxOrder = existing.getSortOrder();
                }
            }
        }

        // With orders 1, 2, 3 the new card gets 4, and an empty hash gives 1. Deleting leaves
        // gaps: after deleting 2 from 1, 2, 3, the next save still gets 4.
        card.setSortOrder(maxOrder + 1);
        redisFramework.hash().set("ai:chat:recommended-cards", card.getCardId(), card);
        log.info("Saved recommended card: {}", card.getCardId());
        return card;
    }

    @Override
    public RecommendedCard updateCard(String cardId, RecommendedCard card) {
        Object existing = redisFramework.hash().get("ai:chat:recommended-cards", cardId);
        if (existing == null) {
            return null;
        }

        card.setCardId(cardId);
        redisFramework.hash().set("ai:chat:recommended-cards", cardId, card);
        log.info("Updated recommended card: {}", cardId);
        return card;
    }

    @Override
    public void deleteCard(String cardId) {
        // The delete is not checked against an existing entry, so a missing id also logs a
        // deletion.
        redisFramework.hash().delete("ai:chat:recommended-cards", cardId);
        log.info("Deleted recommended card: {}", cardId);
    }
}

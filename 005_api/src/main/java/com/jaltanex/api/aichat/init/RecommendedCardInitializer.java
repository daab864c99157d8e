/*
 * Seeds the shared Redis hash of recommended cards with three default questions when the
 * application starts. It skips the seeding when the hash already holds exactly as many entries as
 * the default list. Otherwise it clears any entries that are there and writes each default as a
 * new card.
 */
package com.jaltanex.api.aichat.init;

import com.jaltanex.api.aichat.domain.RecommendedCard;
import com.jaltanex.api.util.redisrepo.RedisFramework;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class RecommendedCardInitializer implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(RecommendedCardInitializer.class);

    private final RedisFramework redisFramework;

    private static final List<String> DEFAULT_CARDS = List.of(
            "Time을 분석해줘",
            "Scope을 분석해줘",
            "Resource를 분석해줘"
    );

    @Override
    public void run(ApplicationArguments args) {
        Map<Object, Object> existing = redisFramework.hash().getAll("ai:chat:recommended-cards");
        // Only the entry count is compared, so three edited or replaced cards also count as
        // initialized, while any other non-zero count causes a full reseed.
        if (existing != null && existing.size() == DEFAULT_CARDS.size()) {
            log.info("Recommended cards already initialized. Skipping.");
            return;
        }

        // Clearing first stops old cards, which have other random ids, from remaining next to the
        // new defaults.
        if (existing != null && !existing.isEmpty()) {
            redisFramework.delete(List.of("ai:chat:recommended-cards"));
        }

        // sortOrder is the 1-based list position, so the defaults get 1, 2 and 3 and keep this
        // order when readers sort by sortOrder.
        for (int i = 0; i < DEFAULT_CARDS.size(); i++) {
            RecommendedCard card = RecommendedCard.builder()
                    .cardId(UUID.randomUUID().toString())
                    .question(DEFAULT_CARDS.get(i))
                    .sortOrder(i + 1)
                    .build();
            redisFramework.hash().set("ai:chat:recommended-cards", card.getCardId(), card);
        }

        log.info("Recommended cards initialized. count: {}", DEFAULT_CARDS.size());
    }
}

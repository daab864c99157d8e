package com.jaltanex;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Base of the tests that run against the started program and its hosts. All of them share one
 * context; the program listens on its own port (server.port, PORT) because it calls its own routes.
 */
// Answers read in tests may exceed the default 256 KB buffer where shared hosts hold earlier data.
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = "spring.codec.max-in-memory-size=64MB")
@AutoConfigureWebTestClient(timeout = "120s")
public abstract class IntegrationTest {

    @Autowired
    protected WebTestClient client;
}

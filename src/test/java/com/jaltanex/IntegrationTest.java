package com.jaltanex;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Base of the tests that run against the started program and its hosts. All of them share one
 * context; the program listens on its own port (server.port, PORT) because it calls its own routes.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@AutoConfigureWebTestClient(timeout = "120s")
public abstract class IntegrationTest {

    @Autowired
    protected WebTestClient client;
}

// Stand-in host: an embedded single Kafka 3.9 broker (KRaft, broker and controller in one) for local runs and tests;
// not part of the program. It runs the served org.apache.kafka jars (kafka_2.13), as `kafka-server-start.sh` would.
// Usage: java -Xmx512m [-Dhosts.port=9092] [-Dhosts.dir=DIR] -cp "target/classes:target/lib/*" com.jaltanex.hosts.KafkaLauncher
//   Clients on 127.0.0.1:hosts.port (default 9092), controller on 127.0.0.1:-Dhosts.kafka.controller.port (default 9093).
//   Log dir hosts.dir (default target/data/kafka): formatted on first start, kept between runs; delete it to wipe.
package com.jaltanex.hosts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.metadata.storage.Formatter;

public final class KafkaLauncher {

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(System.getProperty("hosts.dir", "target/data/kafka")).toAbsolutePath();
        String port = System.getProperty("hosts.port", "9092");
        String controllerPort = System.getProperty("hosts.kafka.controller.port", "9093");
        Properties p = new Properties();
        p.put("process.roles", "broker,controller");
        p.put("node.id", "1");
        p.put("controller.quorum.voters", "1@127.0.0.1:" + controllerPort);
        p.put("listeners", "PLAINTEXT://127.0.0.1:" + port + ",CONTROLLER://127.0.0.1:" + controllerPort);
        p.put("advertised.listeners", "PLAINTEXT://127.0.0.1:" + port);
        p.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
        p.put("controller.listener.names", "CONTROLLER");
        p.put("inter.broker.listener.name", "PLAINTEXT");
        p.put("log.dirs", dir.toString());
        p.put("auto.create.topics.enable", "true");
        p.put("num.partitions", "1");
        p.put("offsets.topic.replication.factor", "1");
        p.put("transaction.state.log.replication.factor", "1");
        p.put("transaction.state.log.min.isr", "1");
        p.put("group.initial.rebalance.delay.ms", "0");
        KafkaConfig config = KafkaConfig.fromProps(p, false);

        if (!Files.exists(dir.resolve("meta.properties"))) { // first start: format the storage, as `kafka-storage.sh format` does
            Files.createDirectories(dir);
            new Formatter()
                .setPrintStream(System.out)
                .setNodeId(1)
                .setClusterId(Uuid.randomUuid().toString())
                .addDirectory(dir.toString())
                .setMetadataLogDirectory(dir.toString())
                .setControllerListenerName("CONTROLLER")
                .run();
        }

        KafkaRaftServer server = new KafkaRaftServer(config, Time.SYSTEM);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown, "kafka-stop"));
        server.startup();
        System.out.println("Kafka up on 127.0.0.1:" + port + " (log dir " + dir + ")");
        server.awaitShutdown();
    }
}

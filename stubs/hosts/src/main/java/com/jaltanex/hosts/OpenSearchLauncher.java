// Stand-in host: an embedded OpenSearch 2.19 node for local runs and tests; not part of the program.
// It runs the served org.opensearch jars with the modules netty4 (HTTP), analysis-common, lang-painless,
// reindex and the k-NN plugin loaded from the classpath, the way OpenSearch's own MockNode does.
// Usage: java -Xmx1g [-Dhosts.port=9200] [-Dhosts.dir=DIR] -cp "target/classes:target/lib/*" com.jaltanex.hosts.OpenSearchLauncher
//   HTTP on 127.0.0.1:hosts.port (default 9200), transport on 127.0.0.1:-Dhosts.opensearch.transport.port (default 9300).
//   Data under hosts.dir (default target/data/opensearch), kept between runs: delete the folder to wipe it.
//   Security is off (no security plugin is loaded); new indices get 0 replicas, so one node is green.
package com.jaltanex.hosts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.opensearch.action.ActionRequest;
import org.opensearch.action.admin.indices.create.CreateIndexRequest;
import org.opensearch.action.admin.indices.mapping.put.PutMappingRequest;
import org.opensearch.action.support.ActionFilter;
import org.opensearch.common.settings.Settings;
import org.opensearch.common.xcontent.XContentHelper;
import org.opensearch.common.xcontent.json.JsonXContent;
import org.opensearch.core.action.ActionListener;
import org.opensearch.env.Environment;
import org.opensearch.node.InternalSettingsPreparer;
import org.opensearch.node.Node;
import org.opensearch.plugins.ActionPlugin;
import org.opensearch.plugins.Plugin;

public final class OpenSearchLauncher {

    static final String[] PLUGINS = {
        "org.opensearch.transport.Netty4Plugin",
        "org.opensearch.analysis.common.CommonAnalysisPlugin",
        "org.opensearch.painless.PainlessPlugin",
        "org.opensearch.index.reindex.ReindexPlugin",
        "org.opensearch.knn.plugin.KNNPlugin",
        "com.jaltanex.hosts.OpenSearchLauncher$LuceneOnlyKnn",
    };

    /** A node whose plugins come from the classpath instead of a plugins folder. */
    static final class ClasspathNode extends Node {
        ClasspathNode(Environment env, Collection<Class<? extends Plugin>> plugins) {
            super(env, plugins, true);
        }
    }

    /**
     * k-NN's faiss and nmslib engines need native libraries that Maven Central does not serve; indexing into such a
     * field kills the shard's writer and hangs the request. This filter refuses such mappings at once, with a clear error.
     */
    public static final class LuceneOnlyKnn extends Plugin implements ActionPlugin {
        @Override
        public List<ActionFilter> getActionFilters() {
            return List.of(new ActionFilter.Simple() {
                @Override
                public int order() {
                    return Integer.MIN_VALUE;
                }

                @Override
                protected boolean apply(String action, ActionRequest request, ActionListener<?> listener) {
                    String bad = null;
                    if (request instanceof CreateIndexRequest) {
                        CreateIndexRequest create = (CreateIndexRequest) request;
                        boolean knnIndex = create.settings().getAsBoolean("index.knn", create.settings().getAsBoolean("knn", false));
                        bad = nativeKnnField(create.mappings(), knnIndex);
                    } else if (request instanceof PutMappingRequest) {
                        bad = nativeKnnField(((PutMappingRequest) request).source(), false);
                    }
                    if (bad == null) {
                        return true;
                    }
                    listener.onFailure(new IllegalArgumentException("knn_vector field [" + bad + "] needs k-NN's native engines (faiss/nmslib), "
                        + "which this stand-in OpenSearch lacks: map it with \"method\": {\"name\": \"hnsw\", \"engine\": \"lucene\"}"));
                    return false;
                }
            });
        }

        static String nativeKnnField(String mappings, boolean knnIndex) {
            if (mappings == null || !mappings.contains("knn_vector")) {
                return null;
            }
            return walk(XContentHelper.convertToMap(JsonXContent.jsonXContent, mappings, false), knnIndex);
        }

        /** The first knn_vector field that would use a native engine (explicitly, or by default in an index.knn index). */
        static String walk(Map<?, ?> node, boolean knnIndex) {
            for (Map.Entry<?, ?> e : node.entrySet()) {
                if (!(e.getValue() instanceof Map)) {
                    continue;
                }
                Map<?, ?> field = (Map<?, ?>) e.getValue();
                if ("knn_vector".equals(field.get("type"))) {
                    Object method = field.get("method");
                    Object engine = method instanceof Map ? ((Map<?, ?>) method).get("engine") : null;
                    if (field.containsKey("model_id") || (method == null ? knnIndex : !"lucene".equals(engine))) {
                        return String.valueOf(e.getKey());
                    }
                } else {
                    String bad = walk(field, knnIndex);
                    if (bad != null) {
                        return bad;
                    }
                }
            }
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        Path home = Path.of(System.getProperty("hosts.dir", "target/data/opensearch")).toAbsolutePath();
        Files.createDirectories(home.resolve("config"));
        Settings settings = Settings.builder()
            .put("path.home", home.toString())
            .put("path.data", home.resolve("data").toString())
            .put("path.logs", home.resolve("logs").toString())
            .put("cluster.name", "jaltanex-local")
            .put("node.name", "opensearch-local")
            .put("discovery.type", "single-node")
            .put("network.host", "127.0.0.1")
            .put("http.port", System.getProperty("hosts.port", "9200"))
            .put("transport.port", System.getProperty("hosts.opensearch.transport.port", "9300"))
            // a nearly full disk must not turn the indices read-only on a developer's or CI's machine
            .put("cluster.routing.allocation.disk.threshold_enabled", false)
            .build();
        List<Class<? extends Plugin>> plugins = new ArrayList<>();
        for (String name : PLUGINS) {
            plugins.add(Class.forName(name).asSubclass(Plugin.class));
        }
        Environment env = InternalSettingsPreparer.prepareEnvironment(settings, java.util.Map.of(), home.resolve("config"), () -> "opensearch-local");
        Node node = new ClasspathNode(env, plugins);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                node.close();
                node.awaitClose(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "opensearch-stop"));
        node.start();
        // one node holds no replicas: new indices default to 0 of them, so the cluster stays green
        node.client().admin().cluster().prepareUpdateSettings()
            .setPersistentSettings(Settings.builder().put("cluster.default_number_of_replicas", 0)).get();
        System.out.println("OpenSearch up on http://127.0.0.1:" + settings.get("http.port") + " (data " + home + ")");
        Thread.currentThread().join(); // the node's threads are daemons: keep the JVM up until it is stopped
    }
}

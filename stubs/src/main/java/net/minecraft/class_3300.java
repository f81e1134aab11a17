// Stand-in for the game's ResourceManager: reads assets/<namespace>/<path> from resource-pack folders (first), then from the classpath.
package net.minecraft;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class class_3300 {
    private final List<Path> roots = new ArrayList<>();
    public class_3300(Path... packs) throws IOException, URISyntaxException {
        for (Path pack : packs) roots.add(pack.resolve("assets"));
        // Classpath asset folders count only when on disk, so jar entries are skipped; the game
        // also serves assets from jars.
        for (URL url : Collections.list(ClassLoader.getSystemResources("assets"))) if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()));
    }
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        Map<class_2960, class_3298> found = new LinkedHashMap<>();
        for (Path root : roots) {
            try (Stream<Path> files = Files.isDirectory(root) ? Files.walk(root) : Stream.empty()) {
                files.filter(Files::isRegularFile).map(root::relativize).filter(f -> f.getNameCount() > 1).forEach(f -> {
                    class_2960 id = new class_2960(f.getName(0).toString(), f.subpath(1, f.getNameCount()).toString().replace('\\', '/'));
                    if (id.path().startsWith(startingPath + "/") && allowedPathPredicate.test(id)) found.putIfAbsent(id, new class_3298(root.resolve(f)));
                });
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }
        return found;
    }
    public Optional<class_3298> method_14486(class_2960 id) {
        return roots.stream().map(r -> r.resolve(id.namespace()).resolve(id.path())).filter(Files::isRegularFile).findFirst().map(class_3298::new);
    }
}

// Stand-in for Fabric Loader's API: reads fabric.mod.json files and builds their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.*;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.*;

public class FabricLoader {
  /**
   * Returns a new object on each call, where Fabric Loader returns one shared instance.
   */
  public static FabricLoader getInstance() { return new FabricLoader(); }

  public static List<String> names(String... path) {
    List<String> r = new ArrayList<>();
    try {
      for (URL u : Collections.list(ClassLoader.getSystemResources("fabric.mod.json")))
        try (var in = new InputStreamReader(u.openStream())) {
          JsonElement e = JsonParser.parseReader(in);
          for (String p : path) if (e != null) e = e.getAsJsonObject().get(p);
          if (e != null) for (JsonElement n : e.getAsJsonArray()) r.add(n.getAsString());
        }
    } catch (Exception e) { throw new RuntimeException(e); }
    return r;
  }

  public <T> List<T> getEntrypoints(String key, Class<T> type) {
    List<T> r = new ArrayList<>();
    try {
      for (String n : names("entrypoints", key)) r.add(type.cast(Class.forName(n).getConstructor().newInstance()));
    } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    return r;
  }
}

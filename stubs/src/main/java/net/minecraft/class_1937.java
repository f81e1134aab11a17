// Stand-in for the game's World: keeps its entities and finds them by id.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1937 {
    public final List<class_1297> entities = new ArrayList<>();
    private final boolean client;
    public class_1937(boolean client) { this.client = client; }
    public boolean method_8608() { return client; }
    public class_1297 method_8469(int id) { return entities.stream().filter(e -> e.method_5628() == id).findFirst().orElse(null); }
}

// Stand-in for Fabric Loader's Knot: a Java agent, also the Mixin service, that applies mixins to net/minecraft classes.
package net.fabricmc.loader.impl;

import java.io.*;
import java.lang.instrument.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.*;
import net.fabricmc.loader.api.FabricLoader;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.logging.*;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;

@SuppressWarnings("unchecked")
public class Knot extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
  record K(String n) implements IPropertyKey {}
  Map<IPropertyKey, Object> p = new HashMap<>();

  public static void premain(String a, Instrumentation i) throws Exception {
    MixinBootstrap.init();
    // The side is fixed to client here, whereas Fabric Loader sets the side to match the
    // environment it launched in.
    MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
    for (String n : FabricLoader.names("mixins")) Mixins.addConfiguration(n);
    Method g = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
    g.setAccessible(true);
    g.invoke(null, Phase.INIT);
    g.invoke(null, Phase.DEFAULT);
    IMixinTransformer t = ((Knot) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
    i.addTransformer(new ClassFileTransformer() {
      public byte[] transform(ClassLoader l, String n, Class<?> c, ProtectionDomain d, byte[] b) {
        try {
          // Only classes under net/minecraft/ pass through the mixin transformer, whereas Fabric
          // Loader's Knot also applies mixins to the mod and library classes it loads.
          return n != null && n.startsWith("net/minecraft/") ? t.transformClassBytes(n = n.replace('/', '.'), n, b) : null;
        } catch (Throwable e) {
          e.printStackTrace();
          System.exit(1);
          return null;
        }
      }
    });
  }

  public String getName() { return "Knot"; }
  public boolean isValid() { return true; }
  public IClassProvider getClassProvider() { return this; }
  public IClassBytecodeProvider getBytecodeProvider() { return this; }
  public ITransformerProvider getTransformerProvider() { return null; }
  public IClassTracker getClassTracker() { return null; }
  public IMixinAuditTrail getAuditTrail() { return null; }
  public Collection<String> getPlatformAgents() { return List.of(); }
  public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(""); }
  public InputStream getResourceAsStream(String n) { return ClassLoader.getSystemResourceAsStream(n); }
  protected ILogger createLogger(String n) { return new LoggerAdapterJava(n); }

  public URL[] getClassPath() { return new URL[0]; }
  public Class<?> findClass(String n) throws ClassNotFoundException { return findClass(n, true); }
  public Class<?> findClass(String n, boolean i) throws ClassNotFoundException { return Class.forName(n, i, ClassLoader.getSystemClassLoader()); }
  public Class<?> findAgentClass(String n, boolean i) throws ClassNotFoundException { return findClass(n, i); }

  public ClassNode getClassNode(String n) throws IOException { return getClassNode(n, true, 0); }
  public ClassNode getClassNode(String n, boolean r) throws IOException { return getClassNode(n, r, 0); }
  public ClassNode getClassNode(String n, boolean r, int f) throws IOException {
    ClassNode c = new ClassNode();
    new ClassReader(getResourceAsStream(n.replace('.', '/') + ".class")).accept(c, f);
    return c;
  }

  public IPropertyKey resolveKey(String n) { return new K(n); }
  public <T> T getProperty(IPropertyKey k) { return (T) p.get(k); }
  public void setProperty(IPropertyKey k, Object v) { p.put(k, v); }
  public <T> T getProperty(IPropertyKey k, T d) { return (T) p.getOrDefault(k, d); }
  public String getPropertyString(IPropertyKey k, String d) { return Objects.toString(p.get(k), d); }
}

// Stand-in host (not Forge): the Mixin service and java agent that weave the mod's mixins into classes as they load.
package host;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.*;
import java.util.jar.Manifest;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;

public final class MixinHost extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
    private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();

    private record Key(String name) implements IPropertyKey {}

    /** Applies the mixin configs that the manifests on the classpath name, as Forge applies a mod file's MixinConfigs. */
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.service", MixinHost.class.getName());
        MixinBootstrap.init();
        // Reads every manifest on the classpath, library jars included, whereas Forge takes
        // MixinConfigs only from mod files.
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                for (String config : configs == null ? new String[0] : configs.split(",")) {
                    Mixins.addConfiguration(config.trim());
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((MixinHost)MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> type, ProtectionDomain domain, byte[] bytes) {
                // The JDK, Mixin and the libraries it runs on are never targets.
                if (loader == null || name.matches("(java|javax|jdk|sun|com/sun|org/spongepowered|org/objectweb|com/google)/.*")) {
                    return null;
                }
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    t.printStackTrace(); // the JVM would drop it silently
                    return null;
                }
            }
        });
    }

    @Override public String getName() { return "StandInHost"; }
    @Override public boolean isValid() { return true; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return ClassLoader.getSystemResourceAsStream(name); }
    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name); }
    @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, ClassLoader.getSystemClassLoader()); }
    @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException { return getClassNode(name, true, 0); }
    @Override public ClassNode getClassNode(String name, boolean transform) throws ClassNotFoundException { return getClassNode(name, transform, 0); }

    /**
     * The transform flag is ignored: the bytes are read from the classpath untouched, while
     * Forge's service can run the loader's transformers first.
     */
    @Override
    public ClassNode getClassNode(String name, boolean transform, int flags) throws ClassNotFoundException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, flags);
            return node;
        } catch (Exception e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @Override public void setProperty(IPropertyKey key, Object value) { PROPERTIES.put(key, value); }
    @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key) { return (T)PROPERTIES.get(key); }
    @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key, T value) { return (T)PROPERTIES.getOrDefault(key, value); }
    @Override public String getPropertyString(IPropertyKey key, String value) { return Objects.toString(PROPERTIES.getOrDefault(key, value), null); }
}

// Stand-in host, not Forge or Minecraft: starts the mod as Forge 47 does and runs client frames as Minecraft 1.20.1 does.
package host;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.loading.ForgeLoadingOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.earlydisplay.DisplayWindow;

import org.objectweb.asm.*;

public final class Host {
    private static final List<Method> LISTENERS = new ArrayList<>();
    /** The draw calls of the frame being traced, or null. */
    public static List<String> drawn;

    public static void draw(String call) {
        if (drawn != null) {
            drawn.add(call);
        }
    }

    /**
     * Constructs the @Mod class of the modId in mods.toml and subscribes its client @Mod.EventBusSubscriber classes,
     * found in the bytecode as Forge finds them, so no other class loads: Mixin forbids loading the mixin package.
     */
    public static Object load() throws Exception {
        URL toml = ClassLoader.getSystemResource("META-INF/mods.toml");
        Matcher id = Pattern.compile("modId\\s*=\\s*\"(.+?)\"").matcher(new String(toml.openStream().readAllBytes()));
        id.find();
        Path root = Path.of(toml.toURI()).resolve("../..").normalize();
        List<String> marks = List.of(Type.getDescriptor(Mod.class), Type.getDescriptor(Mod.EventBusSubscriber.class));
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(f -> f.toString().endsWith(".class")).toList();
        }
        Object mod = null;
        LISTENERS.clear();
        for (Path file : files) {
            List<String> annotations = new ArrayList<>();
            new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    annotations.add(descriptor);
                    return null;
                }
            }, ClassReader.SKIP_CODE);
            if (Collections.disjoint(annotations, marks)) {
                continue;
            }
            Class<?> type = Class.forName(root.relativize(file).toString().replace(".class", "").replace('/', '.'));
            Mod main = type.getAnnotation(Mod.class);
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (main != null && main.value().equals(id.group(1))) {
                mod = type.getConstructor().newInstance();
            }
            if (subscriber != null && subscriber.modid().equals(id.group(1)) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                Arrays.stream(type.getMethods()).filter(method -> method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())).forEach(LISTENERS::add);
            }
        }
        LISTENERS.sort(Comparator.comparing(method -> method.getAnnotation(SubscribeEvent.class).priority()));
        return Objects.requireNonNull(mod, "no @Mod class for " + id.group(1));
    }

    /** Hands the event to each listener that takes its type, in priority order. */
    public static void post(Object event) throws ReflectiveOperationException {
        for (Method listener : LISTENERS) {
            if (listener.getParameterTypes()[0].isInstance(event)) {
                listener.invoke(null, event);
            }
        }
    }

    /** One client frame: RenderTickEvent START, the overlay if one is set or else the open screen, then END. */
    public static void frame() throws ReflectiveOperationException {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
        if (mc.m_91265_() != null) {
            mc.m_91265_().m_88315_(graphics, 0, 0, 0.0F);
        } else if (mc.f_91080_ != null) {
            graphics.m_280509_(0, 0, graphics.m_280182_(), graphics.m_280206_(), 0xFF3C6E9E); // the title screen
        }
        post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
    }

    /** Starts the mod and runs the client over a reload that takes 1.5 s, or fails with the argument "fail". */
    public static void main(String[] args) throws Exception {
        load();
        Minecraft mc = Minecraft.m_91087_();
        long start = Util.m_137550_();
        mc.m_91150_(new ForgeLoadingOverlay(mc, new ReloadInstance() {
            @Override public float m_7750_() { return Math.min(1.0F, (Util.m_137550_() - start) / 1500.0F); }
            @Override public boolean m_7746_() { return m_7750_() >= 1.0F; }

            @Override
            public void m_7748_() {
                if (List.of(args).contains("fail")) {
                    throw new IllegalStateException("stand-in reload failed");
                }
            }
        }, error -> {
            error.ifPresent(e -> System.out.println("[host] reload failed: " + e));
            mc.f_91080_ = new Screen();
            System.out.println("[host] title screen opened");
        }, new DisplayWindow()));
        // Stops once the title screen has been up for 3.5 s, time for the menu cover to end, or after 40 s.
        for (long now = start, traced = 0L, shown = 0L; now - start < 40_000L && (shown == 0L || now - shown < 3_500L); now = Util.m_137550_()) {
            shown = shown == 0L && mc.f_91080_ != null ? now : shown;
            drawn = now - traced >= 500L ? new ArrayList<>() : null;
            frame();
            if (drawn != null) {
                traced = now;
                System.out.println("frame at " + (now - start) + " ms, overlay " + (mc.m_91265_() != null ? "up" : "none")
                    + ", screen " + (mc.f_91080_ != null ? "title" : "none") + ":");
                drawn.forEach(call -> System.out.println("  " + call));
            }
            Thread.sleep(16L);
        }
    }
}

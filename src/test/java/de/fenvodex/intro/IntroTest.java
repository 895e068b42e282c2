package de.fenvodex.intro;

import static org.junit.jupiter.api.Assertions.*;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraftforge.client.loading.ForgeLoadingOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.earlydisplay.DisplayWindow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IntroTest {
    private static final Minecraft MC = Minecraft.m_91087_();
    /**
     * Each Optional passed to the overlay's onFinish callback, empty on success or holding the
     * thrown failure.
     */
    private final List<Optional<Throwable>> finished = new ArrayList<>();
    private float progress;
    private boolean done;
    private RuntimeException failure;

    /**
     * Reads the test's fields on every call, so a test can change progress, completion or failure
     * between frames.
     */
    private final ReloadInstance reload = new ReloadInstance() {
        @Override public float m_7750_() { return progress; }
        @Override public boolean m_7746_() { return done; }
        @Override public void m_7748_() { Optional.ofNullable(failure).ifPresent(e -> { throw e; }); }
    };

    // Runs frames for at least the given time and returns the draw calls of the last one.
    private static List<String> frames(long millis) throws Exception {
        long end = Util.m_137550_() + millis;
        // Runs at least one frame, so frames(0L) traces exactly one; only the last frame's calls
        // remain.
        do {
            Host.drawn = new ArrayList<>();
            Host.frame();
            Thread.sleep(16L);
        } while (Util.m_137550_() < end);
        return Host.drawn;
    }

    @BeforeAll
    static void start() throws Exception {
        Host.load();
    }

    // Lets a cover still running fade out over a title screen.
    @BeforeEach
    void endCover() throws Exception {
        MC.m_91150_(null);
        MC.f_91080_ = new Screen();
        // Stops after 5 s, so a cover that never ends cannot hang the suite.
        for (long start = Util.m_137550_(); MenuTransition.active() && Util.m_137550_() - start < 5_000L; ) {
            frames(0L);
        }
    }

    @Test
    void startConstructsTheModAndSubscribesTheCover() throws Exception {
        // A second load must return the mod too; Host.load clears its listeners first, so none are
        // doubled.
        assertInstanceOf(StruppisIntro.class, Host.load());
        MenuTransition.begin();
        assertTrue(frames(0L).stream().anyMatch(call -> call.startsWith("text \"Loading")));
    }

    @Test
    void loadingIntroHoldsTheMenuUntil2200msAndKeepsTheBar() throws Exception {
        MC.f_91080_ = null;
        MC.m_91150_(new ForgeLoadingOverlay(MC, reload, finished::add, new DisplayWindow()));
        long first = Util.m_137550_();
        progress = 0.8F;
        // The bar's right edge at progress 0.8 is a floor: dropping progress to 0.2 must not
        // shrink it.
        int bar = whiteFillEnd(frames(400L));
        progress = 0.2F;
        assertTrue(whiteFillEnd(frames(200L)) >= bar);
        done = true;
        // done is set at least 600 ms in, yet onFinish must not run while the overlay stays.
        while (MC.m_91265_() != null && Util.m_137550_() - first < 5_000L) {
            assertEquals(List.of(), finished);
            frames(0L);
        }
        assertTrue(Util.m_137550_() - first >= 2_200L);
        frames(100L);
        assertEquals(List.of(Optional.empty()), finished);
        assertNull(MC.m_91265_());
        assertTrue(MenuTransition.active());
    }

    private static int whiteFillEnd(List<String> calls) {
        // Last white fill: "fill 10,100 250,104 #FFFFFFFF" split on spaces and commas gives fill,
        // 10, 100, 250, 104, so index 3 is 250.
        String fill = calls.stream().filter(call -> call.startsWith("fill") && call.endsWith("#FFFFFFFF")).reduce((a, b) -> b).orElseThrow();
        return Integer.parseInt(fill.split("[ ,]")[3]);
    }

    @Test
    void failedReloadIsHandedOnAtOnceWithoutCover() throws Exception {
        // A failed reload must reach onFinish at the first frame, drop the overlay and start no
        // cover.
        done = true;
        failure = new IllegalStateException("broken pack");
        MC.m_91150_(new ForgeLoadingOverlay(MC, reload, finished::add, new DisplayWindow()));
        frames(0L);
        assertEquals(List.of(Optional.of(failure)), finished);
        assertNull(MC.m_91265_());
        assertFalse(MenuTransition.active());
    }

    @Test
    void coverStaysFullUnderAnOverlayOrWithoutScreenThenFades() throws Exception {
        // Full at 1.5 s, halfway at 2.1 s, gone by 2.7 s.
        assertEquals(1.0F, MenuTransition.opacity(1_500L));
        assertEquals(0.5F, MenuTransition.opacity(2_100L), 1e-6F);
        assertEquals(0.0F, MenuTransition.opacity(2_700L));
        MenuTransition.begin();
        Host.drawn = new ArrayList<>();
        Host.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
        assertEquals(List.of(), Host.drawn);
        MC.m_91150_(new Overlay() {
            @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
        });
        frames(1_700L);
        assertEquals(1.0F, MenuTransition.lastOpacity());
        MC.m_91150_(null);
        MC.f_91080_ = null;
        frames(1_700L);
        assertEquals(1.0F, MenuTransition.lastOpacity());
        // Once a screen opens the cover must end 2.7 s to 4.5 s later.
        long shown = Util.m_137550_();
        endCover();
        assertFalse(MenuTransition.active());
        assertTrue(Util.m_137550_() - shown >= 2_700L && Util.m_137550_() - shown < 4_500L);
    }

    @Test
    void introEnvelope() {
        assertEquals(0.0F, IntroTiming.alpha(199L));
        assertEquals(0.5F, IntroTiming.alpha(800L), 1e-6F);
        assertEquals(1.0F, IntroTiming.alpha(2_000L));
        assertEquals(0.0F, IntroTiming.alpha(4_400L));
    }
}

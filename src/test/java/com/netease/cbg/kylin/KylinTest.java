/*
 * Exercises Kylin's hot patching with a patch whose entrance is TestEntrance. That entrance maps
 * CurrencyUtil to CurrencyThunder and InputTools to InputThunder. applyPatch waits until the app's
 * bundled patch is applied, re-initialises Kylin with a callback that records result codes, adds
 * an empty jar naming the test entrance, and blocks until the apply callback fires. The tests then
 * check three things: that matched methods run the thunder while others keep their bodies, that an
 * unpatched class runs normally, and that NameMatcher needs a parameter signature when a name is
 * overloaded. tearDown clears the static thunder fields that applying the patch sets, because they
 * outlive a test in the JVM.
 */
package com.netease.cbg.kylin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.netease.cbg.kylin.util.NameMatchUtil;
import com.netease.cbg.util.CurrencyUtil;
import com.netease.cbg.util.InputTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KylinTest {

    /** The patch's entrance, as a patch jar ships it. */
    public static class TestEntrance extends AbsPatchEntrance {
        @Override
        public List<PatchedClassInfo> getPatchedClassesInfo() {
            // This registers the alias "format" for fen2yuan(String) with a count of 1. With that
            // count the bare alias is enough to match; the last test shows a bare name fails once
            // the count is 2.
            NameMatchUtil.setMethodRealName("com.netease.cbg.util.CurrencyUtil#format", "com.netease.cbg.util.CurrencyUtil#fen2yuan(java.lang.String)");
            NameMatchUtil.setMethodCount("com.netease.cbg.util.CurrencyUtil#format", 1);
            return Arrays.asList(new PatchedClassInfo(CurrencyUtil.class, CurrencyThunder.class),
                    new PatchedClassInfo(InputTools.class, InputThunder.class));
        }
    }

    /** Takes over fen2yuan(String), found through the name registered above. */
    public static class CurrencyThunder implements Thunder {
        static final NameMatcher FORMAT = new NameMatcher(CurrencyUtil.class, "format", 2);

        @Override
        public boolean canDrop(MethodInfo mi) {
            return FORMAT.matcher(mi);
        }

        @Override
        public Object drop(MethodInfo mi) {
            // The first argument is echoed behind "patched ", so fen2yuan("1234") returns "patched
            // 1234".
            return "patched " + mi.paramArray[0];
        }
    }

    public static class InputThunder implements Thunder {
        /**
         * This list is static, so the test can read which views the patched method received.
         */
        static final List<Object> calls = new ArrayList<>();
        static final NameMatcher HIDE = new NameMatcher(InputTools.class, "hideKeyboard(android.view.View)", 2);

        @Override
        public boolean canDrop(MethodInfo mi) {
            return HIDE.matcher(mi);
        }

        @Override
        public Object drop(MethodInfo mi) {
            calls.add(mi.paramArray[0]);
            // hideKeyboard is void, so the returned null is discarded and the method's own body
            // does not run.
            return null;
        }
    }

    @After
    public void tearDown() {
        // Without this reset, a thunder left by patchTakesOverMatchedMethodsOnly would make
        // classWithoutThunderRunsItsOwnBody fail whenever it runs later.
        CurrencyUtil.thunder = null;
        InputTools.thunder = null;
    }

    private void applyPatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File jar = new File(app.getFilesDir(), "patch.jar");
        // createNewFile returns false when the file is already there, so the exists check keeps a
        // leftover jar from failing the test.
        assertTrue(jar.createNewFile() || jar.exists());
        final CountDownLatch applied = new CountDownLatch(1);
        final List<Integer> codes = new ArrayList<>();
        // the app's start adds its bundled patch to Kylin's list and applies it on its own threads:
        // let both happen before this test's patch goes into a new list
        java.lang.reflect.Field started = Kylin.class.getDeclaredField("mPatches");
        started.setAccessible(true);
        List<Patch> bundled = (List<Patch>) started.get(Kylin.get());
        // The loop polls at most 100 times, 100 ms apart, so it gives up after about 10 s whether
        // or not the bundled patch was applied.
        for (int i = 0; i < 100 && (bundled.isEmpty() || !bundled.get(0).isApply()); i++) {
            Thread.sleep(100);
        }
        Kylin.get().init(app, new AbsLogCallBack() {
            public void apply(int errorCode, String message) {
                codes.add(errorCode);
                applied.countDown();
            }

            public void error(int errorCode, String message) {
                codes.add(errorCode);
            }

            public void onException(Exception e) {
            }
        });
        Patch patch = new Patch();
        patch.setPath(jar.getAbsolutePath());
        // Kylin finds the patch's classes through this entrance name rather than through the jar's
        // contents.
        patch.setPatchEntranceClassName(TestEntrance.class.getName());
        Kylin.get().addPatch(patch);
        Kylin.get().fly();
        assertTrue(applied.await(10, TimeUnit.SECONDS));
        // apply() marks the patch applied after its callback: wait for the mark
        for (int i = 0; i < 100 && !patch.isApply(); i++) {
            Thread.sleep(100);
        }
        assertTrue(patch.isApply());
        // Every recorded code, from apply or from error, must be 2000. Comparing against nCopies
        // of the same length also fails if any error was reported.
        assertEquals(Collections.nCopies(codes.size(), 2000), codes);
    }

    @Test
    public void patchTakesOverMatchedMethodsOnly() throws Exception {
        applyPatch();
        assertTrue(CurrencyUtil.thunder instanceof ProxyThunder);
        // non-void, matched through NameMatchUtil's registered name
        assertEquals("patched 1234", CurrencyUtil.fen2yuan("1234"));
        // same class, other methods: their own bodies (fen2yuan(long) calls the patched one)
        assertEquals("-patched 1234", CurrencyUtil.fen2yuan(-1234L));
        // yuanToFen is not matched by either thunder, so it still turns "12.50" into 1250.
        assertEquals(1250L, CurrencyUtil.yuanToFen("12.50"));
        // void method: the body is skipped, the patch runs
        View view = new View(RuntimeEnvironment.getApplication());
        InputTools.hideKeyboard(view);
        assertEquals(Arrays.<Object>asList(view), InputThunder.calls);
    }

    @Test
    public void classWithoutThunderRunsItsOwnBody() {
        assertNull(CurrencyUtil.thunder);
        // Unpatched, fen2yuan divides by 100: "1234" becomes "12.34".
        assertEquals("12.34", CurrencyUtil.fen2yuan("1234"));
    }

    @Test
    public void matcherNeedsParametersWhenTheNameIsAmbiguous() throws Exception {
        MethodInfo mi = new MethodInfo(CurrencyUtil.class.getName(), "fen2yuan");
        mi.targetMethod = CurrencyUtil.class.getDeclaredMethod("fen2yuan", long.class);
        // A count of 2 marks fen2yuan as overloaded, so a name without a parameter list no longer
        // identifies it.
        NameMatchUtil.setMethodCount("com.netease.cbg.util.CurrencyUtil#fen2yuan", 2);
        assertFalse(new NameMatcher(CurrencyUtil.class, "fen2yuan", 2).matcher(mi));
        // Only the signature that matches the target method's parameter type, long, is accepted.
        assertTrue(new NameMatcher(CurrencyUtil.class, "fen2yuan(long)", 2).matcher(mi));
        assertFalse(new NameMatcher(CurrencyUtil.class, "fen2yuan(java.lang.String)", 2).matcher(mi));
    }
}

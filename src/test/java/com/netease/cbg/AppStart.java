package com.netease.cbg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): starts the app from its launcher with the stand-in server, then
 * carries out the steps of the file given as -Dsteps=FILE, printing the screen after each. Its name
 * keeps it out of the test run; -Dtest=AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("steps", "");
        List<String> steps = file.isEmpty() ? new ArrayList<String>()
                : new ArrayList<>(Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8));
        AppDriver driver = new AppDriver();
        try {
            // leading server steps set the stand-in's state before the launch
            while (!steps.isEmpty() && steps.get(0).trim().startsWith("server ")) {
                System.out.println("> " + steps.get(0).trim());
                driver.step(steps.remove(0));
            }
            // the splash, with its start-up ad when the config allows, then where the app goes
            System.out.println(driver.launch().waitFor(0.6).screen());
            System.out.println(driver.waitFor(3).screen());
            for (String step : steps) {
                if (step.trim().isEmpty() || step.trim().startsWith("#")) {
                    continue;
                }
                System.out.println("> " + step.trim());
                driver.step(step);
                System.out.println(driver.screen());
            }
        } finally {
            System.err.println("SERVED " + driver.server.requests);
            driver.stop();
        }
    }
}

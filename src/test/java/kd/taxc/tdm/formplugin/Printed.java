/*
 * Swaps System.out for an in-memory stream while one scenario runs and splits what was captured
 * into lines. The swap affects the whole process, so anything else printing at the same time is
 * captured too.
 */
package kd.taxc.tdm.formplugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostRunner;

/** Runs a scenario through the host runner and returns the lines that the runner printed. */
public final class Printed {

    private Printed() {
    }

    public static List<String> run(JSONObject scenario) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on and UTF-8 is used both here and when decoding, so Chinese message text
        // comes back intact.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            HostRunner.run(scenario);
        } finally {
            // Restored in finally so that a failing run does not leave later output captured.
            System.setOut(console);
        }
        // lines() splits on any line terminator and drops a trailing empty piece.
        return printed.toString(StandardCharsets.UTF_8).lines().toList();
    }
}

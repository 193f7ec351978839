/*
 * Runs the MIDlet twice, each time in a child JVM whose user.home is the same temporary directory,
 * so the second start reads the record files the first one wrote. startOnce builds the java
 * command, merges stderr into stdout, and returns the last line holding "REPORT ". value pulls
 * single name=value fields out of that line so the test can compare the two starts.
 */
package com.au.fenrivia.baron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Jobs 2, 3 and 9 across starts: two starts of the MIDlet, each in a JVM of its own, share their
 * record files.
 */
public class RestartTest {

	private static String startOnce(File home, String... args) throws Exception {
		String[] command = new String[6 + args.length];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "-Djava.awt.headless=true";
		command[4] = "-Duser.home=" + home;
		command[5] = Phone.class.getName();
		System.arraycopy(args, 0, command, 6, args.length);
		Process start = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(start.getInputStream()));
		String report = null;
		// The whole output is drained before waitFor, so the child cannot stall on a full pipe; a
		// later report line replaces an earlier one.
		for (String line; (line = out.readLine()) != null;) {
			if (line.contains("REPORT ")) {
				report = line.substring(line.indexOf("REPORT "));
			}
		}
		assertTrue("the start did not end", start.waitFor(60, TimeUnit.SECONDS));
		assertTrue("no report from the start", report != null);
		return report;
	}

	private static String value(String report, String name) {
		// The asked field must be in the report and followed by a space, since the value ends at
		// the next space.
		int from = report.indexOf(name + "=") + name.length() + 1;
		return report.substring(from, report.indexOf(' ', from));
	}

	@Test
	public void secondStartReadsBackRecordsAndUsesATrial() throws Exception {
		File home = Files.createTempDirectory("phone").toFile();
		String first = startOnce(home, "options");
		assertEquals("4", value(first, "trials"));
		assertEquals("0", value(first, "record"));
		assertEquals("false", value(first, "normal"));
		assertEquals("false", value(first, "effects"));

		String second = startOnce(home);
		assertEquals("3", value(second, "trials"));
		// Only the fourth character of the kept value is checked.
		assertEquals("3", value(second, "kept").substring(3, 4));
		assertEquals("true", value(second, "flagB"));
		assertEquals("false", value(second, "normal"));
		assertEquals("false", value(second, "effects"));
		assertEquals(value(first, "code"), value(second, "code"));
	}
}

/*
 * Checks that PXConfiguration values survive a process boundary. The test stores values, starts a
 * fresh JVM that runs this class's main, and compares what that process prints. A second round
 * removes one key and stores unparsable text under the other, so both reads must fall back to
 * their defaults.
 */
package org.torvaria.pxfoundation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PXConfigurationTest
{
	/**
	 * Keeps the test's keys apart from those of any other domain.
	 */
	private static final String DOMAIN = "torvaria-test";

	/** Run in a new JVM: prints what the launcher would read. */
	public static void main(String[] args)
	{
		// Prints the port and host name separated by a space; 8081 and "none" appear when a key is
		// missing or unreadable.
		System.out.print(PXConfiguration.getInt("servletPort", null, DOMAIN, 8081) + " "
			+ PXConfiguration.getString("wanHostname", null, DOMAIN, "none"));
	}

	@Test
	public void aNewJvmReadsTheStoredValuesAndRemovedKeysFallBack() throws Exception
	{
		PXConfiguration.putInt("servletPort", Integer.valueOf(9123), null, DOMAIN);
		PXConfiguration.putString("wanHostname", "photos.example.org", null, DOMAIN);
		assertEquals("9123 photos.example.org", runInNewJvm());

		PXConfiguration.remove("wanHostname", null, DOMAIN);
		// Text under an int key makes getInt in the child fall back to 8081, just as the removed
		// host name falls back to "none".
		PXConfiguration.putString("servletPort", "not a number", null, DOMAIN);
		assertEquals("8081 none", runInNewJvm());
		assertEquals(true, PXConfiguration.getBoolean("missing", null, DOMAIN, true));
	}

	private String runInNewJvm() throws Exception
	{
		Process aProcess = new ProcessBuilder(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
			"-cp", System.getProperty("java.class.path"), PXConfigurationTest.class.getName())
			.redirectErrorStream(false).start();
		// Reads the child's whole output before waitFor, so the child cannot block on a full pipe.
		String anOutput = new String(aProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		aProcess.waitFor();
		return anOutput;
	}
}

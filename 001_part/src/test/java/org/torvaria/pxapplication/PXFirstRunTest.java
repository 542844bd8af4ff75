/*
 * Starts the program unconfigured and checks what happens before and during its first
 * configuration. One test checks the root page, the refused icon, and that a second start on the
 * same port stops with a message. The other walks the Basic configuration form through its
 * refusals to a saved setup, then logs in over FTP with the credentials the Lightbox offers.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlPage;
import org.junit.BeforeClass;
import org.junit.Test;

public class PXFirstRunTest extends PXWebTestSupport
{
	@BeforeClass
	public static void start() throws Exception
	{
		startProgram(false);
	}

	@Test
	public void startRedirectsRefusesTheIconAndOpensHome() throws Exception
	{
		// Loads the bare response rather than a parsed page, so only its status and HTML text are
		// checked.
		WebResponse aRoot = _browser.loadWebResponse(new org.htmlunit.WebRequest(new java.net.URL("http://127.0.0.1:" + _port + "/")));
		assertEquals(200, aRoot.getStatusCode());
		assertTrue(aRoot.getContentAsString().contains("<span class=\"application\">Torvaria</span>"));
		assertEquals(403, _browser.getPage("http://127.0.0.1:" + _port + "/favicon.ico").getWebResponse().getStatusCode());

		File aSecondLayout = new File(_run, "second");
		new File(aSecondLayout, "lib/pxapplication.war").mkdirs();
		// Starts a second JVM with this JVM's port, class path and preferences root, from a
		// separate working folder; --add-opens gives it the reflective access to java.lang.
		Process aSecond = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-Dservlet.port=" + _port, "-Dbrowser.launch=false", "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
			"-cp", System.getProperty("java.class.path"), "ServletContainer").directory(aSecondLayout).redirectErrorStream(true).start();
		// Reads the output to its end before waitFor, so the child cannot block on a full pipe;
		// merging stderr lets one read collect both streams.
		String anOutput = new String(aSecond.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The second start must exit with 0 and report that the program is already running.
		assertEquals(0, aSecond.waitFor());
		assertTrue(anOutput, anOutput.contains("already running"));
	}

	@Test
	public void theFirstRunConfiguresTheOwnerAndTheImageRoot() throws Exception
	{
		HtmlPage aPage = open("service=page/Home");
		assertEquals("Basic configuration", aPage.getTitleText());
		assertTrue(text(aPage).contains("The application is not configured"));

		// Each save corrects one field more: first the missing image root is named, then the
		// non-alphanumeric username, then SMTP authentication without an SMTP username.
		aPage = submit(aPage, "save", "imageRoot", new File(_run, "missing").getPath(), "username", "bad name!",
			"password", PASSWORD, "emailAddress", "owner@example.org");
		assertTrue(text(aPage), text(aPage).contains("invalid image root"));
		aPage = submit(aPage, "save", "imageRoot", _imageRoot.getPath(), "username", "bad name!",
			"password", PASSWORD, "emailAddress", "owner@example.org");
		assertTrue(text(aPage), text(aPage).contains("alphanumeric"));
		aPage = submit(aPage, "save", "imageRoot", _imageRoot.getPath(), "username", USERNAME, "password", PASSWORD,
			"emailAddress", "owner@example.org", "smtpAuthenticate", "true");
		assertTrue(text(aPage), text(aPage).contains("needs an SMTP username"));

		aPage = configure();
		assertTrue(text(aPage), text(aPage).contains("The configuration was saved."));
		// A fresh browser with no session sees the public home page of the configured owner.
		HtmlPage aHome = newBrowser().getPage(_url);
		assertEquals("Public albums by Olive Owner", aHome.getTitleText());
		assertEquals(_imageRoot, org.torvaria.pxmodel.PXAlbumManager.getInstance().getAlbumRoot());

		// The FTP link's user info holds the username and password separated by a colon.
		String[] someCredentials = new java.net.URI(login(USERNAME, PASSWORD).getAnchorByText("Upload by FTP").getHrefAttribute()).getUserInfo().split(":");
		org.apache.commons.net.ftp.FTPClient anFtp = new org.apache.commons.net.ftp.FTPClient();
		anFtp.connect("127.0.0.1", _ftpPort);
		assertTrue(anFtp.login(someCredentials[0], someCredentials[1]));
		anFtp.disconnect();
	}
}

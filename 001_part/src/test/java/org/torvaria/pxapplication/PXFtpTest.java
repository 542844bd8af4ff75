/*
 * Checks the FTP server using the credentials carried by the Lightbox's upload link. Before each
 * test the composer logs in on the web, opens the trips/beach album and reads that link, which
 * must point at the FTP port and the album's path. loginToFtp then logs in with the link's user
 * info. Tests cover who may log in, that browsing cannot leave the image root, uploads in both
 * modes, and renames, folders and deletions that end up in a trash folder.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torvaria.pximage.PXTestImages;

/**
 * FTP upload into the albums, logged in with the composer's FTP link from the Lightbox.
 */
public class PXFtpTest extends PXWebTestSupport
{
	private static File _album;
	private URI _ftpUrl;
	private FTPClient _ftp = new FTPClient();

	@BeforeClass
	public static void startWithAnAlbum() throws Exception
	{
		startProgram(true);
		_album = new File(_imageRoot, "trips/beach");
		_album.mkdirs();
		PXTestImages.gif(new File(_album, "a.gif"), 120, 80);
	}

	@Before
	public void loginAndConnect() throws Exception
	{
		HtmlPage aLightbox = click(click(login(USERNAME, PASSWORD), "trips"), "beach");
		// The link's path is the album's path relative to the image root.
		_ftpUrl = new URI(aLightbox.getAnchorByText("Upload by FTP").getHrefAttribute());
		assertEquals(_ftpPort, _ftpUrl.getPort());
		assertEquals("/trips/beach", _ftpUrl.getPath());
		_ftp.connect("127.0.0.1", _ftpPort);
	}

	@After
	public void disconnect() throws Exception
	{
		_ftp.disconnect();
	}

	private void loginToFtp() throws Exception
	{
		// Splits the user info at the colon into username and password.
		String[] someCredentials = _ftpUrl.getUserInfo().split(":");
		assertTrue(_ftp.login(someCredentials[0], someCredentials[1]));
		// Binary type keeps the JPEG bytes unchanged, which the byte comparison after uploading
		// depends on.
		_ftp.setFileType(FTP.BINARY_FILE_TYPE);
		_ftp.enterLocalPassiveMode();
	}

	@Test
	public void onlyTheComposerWithItsSessionIdLogsIn() throws Exception
	{
		// 530 is the FTP reply for not logged in; 257, after login, is the reply that carries the
		// working directory.
		assertEquals(530, _ftp.pwd());
		// The composer's username with another password is refused, and so is another username
		// with the right password.
		assertFalse(_ftp.login(USERNAME, "not-the-session"));
		assertFalse(_ftp.login("stranger", _ftpUrl.getUserInfo().split(":")[1]));
		loginToFtp();
		assertEquals(257, _ftp.pwd());
		assertTrue(_ftp.logout());
	}

	@Test
	public void browsingStaysUnderTheImageRoot() throws Exception
	{
		loginToFtp();
		// The FTP root is the image root, whose only listed entry here is trips.
		assertEquals("/", _ftp.printWorkingDirectory());
		assertArrayEquals(new String[] {"trips"}, _ftp.listNames());
		assertTrue(_ftp.changeWorkingDirectory("trips"));
		assertEquals("beach", _ftp.listFiles()[0].getName());
		assertTrue(_ftp.changeWorkingDirectory(_ftpUrl.getPath()));
		assertEquals("/trips/beach", _ftp.printWorkingDirectory());
		FTPFile aPhoto = Arrays.stream(_ftp.listFiles()).filter(f -> f.getName().equals("a.gif")).findFirst().get();
		assertEquals(new File(_album, "a.gif").length(), aPhoto.getSize());
		// From /trips/beach, two steps up reach /, a third step is refused, and so is ../.. from
		// the root, which stays at /.
		assertTrue(_ftp.changeToParentDirectory());
		assertTrue(_ftp.changeToParentDirectory());
		assertFalse(_ftp.changeToParentDirectory());
		assertFalse(_ftp.changeWorkingDirectory("../.."));
		assertEquals("/", _ftp.printWorkingDirectory());
	}

	@Test
	public void uploadsInPassiveAndActiveModeAppearInTheAlbum() throws Exception
	{
		loginToFtp();
		assertTrue(_ftp.changeWorkingDirectory(_ftpUrl.getPath()));
		byte[] aPhoto = Files.readAllBytes(PXTestImages.jpegWithExif(new File(_run, "b.jpg"), 64, 48).toPath());
		assertTrue(_ftp.storeFile("b.jpg", new ByteArrayInputStream(aPhoto)));
		// Switches to active mode for the second upload, so both modes are used.
		_ftp.enterLocalActiveMode();
		assertTrue(_ftp.storeFile("c.jpg", new ByteArrayInputStream(aPhoto)));
		// The bytes written into the album folder equal the ones uploaded.
		assertArrayEquals(aPhoto, Files.readAllBytes(new File(_album, "c.jpg").toPath()));
		// Moves the folder's modification time 2 seconds ahead before the Lightbox is opened; the
		// Lightbox then counts three cells, the GIF from the setup and the two uploads.
		_album.setLastModified(System.currentTimeMillis() + 2000);

		HtmlPage aLightbox = open("service=page/Lightbox");
		assertEquals(3, aLightbox.getByXPath("//div[@class='album_cell']").size());
	}

	@Test
	public void deletionsGoToTheTrashAndRenamesAndFoldersWork() throws Exception
	{
		loginToFtp();
		// Absolute paths start at the image root, so /trips/party makes that folder on disk.
		assertTrue(_ftp.makeDirectory("/trips/party"));
		File aParty = new File(_imageRoot, "trips/party");
		assertTrue(aParty.isDirectory());
		PXTestImages.gif(new File(aParty, "p.gif"), 50, 50);
		assertTrue(_ftp.changeWorkingDirectory("/trips/party"));
		assertTrue(_ftp.rename("p.gif", "q.gif"));
		assertTrue(new File(aParty, "q.gif").exists());
		// A deleted file is moved to .torvaria/trash under the image root and keeps its name.
		assertTrue(_ftp.deleteFile("q.gif"));
		File aTrash = new File(_imageRoot, ".torvaria/trash");
		assertTrue(new File(aTrash, "q.gif").exists());
		// Deleting q.gif twice more while the trash already holds q.gif gives the third copy the
		// name q.gif.2.
		for (int i = 0; i < 2; i++) {
			PXTestImages.gif(new File(aParty, "q.gif"), 50, 50);
			assertTrue(_ftp.deleteFile("q.gif"));
		}
		assertTrue(new File(aTrash, "q.gif.2").exists());
		assertTrue(_ftp.changeToParentDirectory());
		// Removing a folder moves the whole folder into the trash as well.
		assertTrue(_ftp.removeDirectory("party"));
		assertFalse(aParty.exists());
		assertTrue(Arrays.asList(aTrash.list()).contains("party"));
		// 221 is the reply to QUIT.
		assertEquals(221, _ftp.quit());
	}
}

/*
 * Checks what a visitor sees by driving the running program through HtmlUnit. Setup adds viewer
 * Bob and builds three albums with makeAlbum: public beach with five photos, public ski with one,
 * and family, shared by list with Bob only. makeAlbum writes the photos, dates them and configures
 * the album through changeAlbum. The returned id goes into service URLs as "sp=S" followed by the
 * id.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.htmlunit.Page;
import org.htmlunit.html.HtmlImage;
import org.htmlunit.html.HtmlPage;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torvaria.pximage.PXTestImages;
import org.torvaria.pxmodel.PXAlbumFace;
import org.torvaria.pxmodel.PXUserAccount;

/**
 * What a visitor sees: the album list, an album's index and pages, the full photo, its metadata
 * and the download.
 */
public class PXViewerTest extends PXWebTestSupport
{
	/**
	 * Photo file dates; the home page test expects beach under 2004 and ski under 2003.
	 */
	private static final long YEAR_2003 = 1057000000000L;
	private static final long YEAR_2004 = 1089000000000L;

	private static String _bobPassword;
	private static String _beachId;

	@BeforeClass
	public static void startWithAlbums() throws Exception
	{
		startProgram(true);
		_bobPassword = addViewer("bob@example.org", "Bob");
		_beachId = makeAlbum("beach", 5, YEAR_2004, "public");
		makeAlbum("ski", 1, YEAR_2003, "public");
		makeAlbum("family", 1, YEAR_2004, "list");
		inStore(() -> {
			PXAlbumFace.getFaceForPath(new File(_imageRoot, "family").getPath()).setSharesFromContactNames(
				java.util.Set.of("Bob"), PXUserAccount.getAdminAccount().getPerson());
			return null;
		});
	}

	/**
	 * Photo i gets last-modified date plus i seconds, so with date D, p1 has D+1000 and p5 D+5000
	 * ms. A 1-row, 2-column index shows two photos per batch, and properties and metadata are
	 * shown. p1.jpg, present since every call makes at least one photo, gets a caption and a
	 * narrative.
	 */
	private static String makeAlbum(String name, int photoCount, long date, String shareMethod) throws Exception
	{
		File anAlbum = new File(_imageRoot, name);
		anAlbum.mkdirs();
		for (int i = 1; i <= photoCount; i++)
		{
			File aPhoto = PXTestImages.jpegWithExif(new File(anAlbum, "p" + i + ".jpg"), 640, 480);
			aPhoto.setLastModified(date + i * 1000);
		}
		return changeAlbum(anAlbum, c -> {
			c.setDisplayName(name + " album");
			c.setShareMethod(shareMethod);
			c.setAlbumIndexNumRows(Integer.valueOf(1));
			c.setAlbumIndexNumColumns(Integer.valueOf(2));
			c.setIncludeImageProperties(Boolean.TRUE);
			c.setIncludeImageMetadata(Boolean.TRUE);
			c.getPhotoNamed("p1.jpg").setCaption("First of " + name);
			c.getPhotoNamed("p1.jpg").setNarrative("The story of " + name);
		});
	}

	@Test
	public void homeListsTheVisibleAlbumsByYearNewestFirst() throws Exception
	{
		String aText = text(open(null));
		assertTrue(aText, aText.indexOf("2004") < aText.indexOf("beach album") && aText.indexOf("beach album") < aText.indexOf("2003")
			&& aText.indexOf("2003") < aText.indexOf("ski album"));
		assertTrue(aText, !aText.contains("family album") && aText.contains("July"));
		// The first album cell's cover image is fetched and decoded; it must be 150 pixels wide,
		// smaller than the 640-pixel source.
		HtmlImage aCover = (HtmlImage)open(null).getByXPath("//div[@class='album_cell']//img").get(0);
		assertEquals(150, ImageIO.read(new ByteArrayInputStream(_browser.getPage(open(null).getFullyQualifiedUrl(aCover.getSrcAttribute())).getWebResponse().getContentAsStream().readAllBytes())).getWidth());

		// Only a logged-in Bob sees the list-shared family album, and it disappears again after
		// logging out.
		HtmlPage aPage = login("bob@example.org", _bobPassword);
		assertTrue(text(aPage).contains("family album") && text(aPage).contains("bob@example.org"));
		aPage = click(aPage, "Log out");
		assertTrue(!text(aPage).contains("family album") && text(aPage).contains("Log in"));
	}

	@Test
	public void theIndexShowsTheAlbumInBatches() throws Exception
	{
		HtmlPage aPage = ((org.htmlunit.html.HtmlAnchor)open(null).getFirstByXPath("//a[contains(., 'beach album')]")).click();
		assertEquals("beach album", aPage.getTitleText());
		// With two photos per batch, five photos form batches 1 - 2, 3 - 4 and 5 - 5; next, last
		// and first move between them.
		assertTrue(text(aPage), text(aPage).contains("1 - 2 of 5"));
		assertEquals(2, aPage.getByXPath("//div[@class='album_cell']").size());
		aPage = click(aPage, "next");
		assertTrue(text(aPage), text(aPage).contains("3 - 4 of 5"));
		aPage = click(aPage, "last");
		assertTrue(text(aPage), text(aPage).contains("5 - 5 of 5"));
		aPage = click(aPage, "first");
		assertTrue(text(aPage), text(aPage).contains("1 - 2 of 5"));

		// A public album whose only photo is private still opens under its own title but shows no
		// photo cells.
		String aDraftsId = makeAlbum("drafts", 1, YEAR_2003, "public");
		changeAlbum(new File(_imageRoot, "drafts"), c -> c.getPhotoNamed("p1.jpg").setIsPrivate(Boolean.TRUE));
		aPage = open("service=albumpage/AlbumIndex&sp=S" + aDraftsId);
		assertEquals(text(aPage), "drafts album", aPage.getTitleText());
		assertEquals(0, aPage.getByXPath("//div[@class='album_cell']").size());
	}

	@Test
	public void aPageShowsOnePhotoWithItsTextsPropertiesAndLinks() throws Exception
	{
		// sp=1 selects the first of five photos; caption, narrative and the properties line come
		// from makeAlbum's settings.
		HtmlPage aPage = open("service=albumpage/AlbumPage&sp=S" + _beachId + "&sp=1");
		assertTrue(text(aPage), text(aPage).contains("1 of 5") && text(aPage).contains("First of beach")
			&& text(aPage).contains("The story of beach") && text(aPage).contains("JPEG: 640x480x24"));
		HtmlImage anImage = (HtmlImage)aPage.getByXPath("//img").get(0);
		// The page shows the photo scaled to 480 pixels wide.
		assertEquals(480, ImageIO.read(new ByteArrayInputStream(_browser.getPage(aPage.getFullyQualifiedUrl(anImage.getSrcAttribute())).getWebResponse().getContentAsStream().readAllBytes())).getWidth());
		aPage = click(aPage, "next");
		assertTrue(text(aPage), text(aPage).contains("2 of 5"));

		// The link around the page's image opens the full photo, served at its original 640-pixel
		// width.
		HtmlPage aFull = aPage.getAnchorByHref(((HtmlImage)aPage.getByXPath("//img").get(0)).getEnclosingElement("a").getAttribute("href")).click();
		anImage = (HtmlImage)aFull.getByXPath("//img").get(0);
		assertEquals(640, ImageIO.read(new ByteArrayInputStream(_browser.getPage(aFull.getFullyQualifiedUrl(anImage.getSrcAttribute())).getWebResponse().getContentAsStream().readAllBytes())).getWidth());
		// The metadata page lists the EXIF camera make written by PXTestImages.
		String aMetadata = text(click(aPage, "Photo metadata"));
		assertTrue(aMetadata, aMetadata.contains("Camera make") && aMetadata.contains(PXTestImages.MAKE));
	}

	@Test
	public void theDownloadStreamsTheAlbumAsAZip() throws Exception
	{
		HtmlPage aPage = open("service=albumpage/AlbumDownload&sp=S" + _beachId);
		assertTrue(text(aPage), text(aPage).contains("Photos\t5") && text(aPage).contains("Archive"));
		Page aZip = aPage.getAnchorByText("Download").click();
		assertEquals("application/zip", aZip.getWebResponse().getContentType());
		// Entry names are sorted before the comparison, so the order inside the archive is not
		// checked.
		List someNames = new ArrayList();
		try (ZipInputStream aStream = new ZipInputStream(aZip.getWebResponse().getContentAsStream()))
		{
			for (java.util.zip.ZipEntry anEntry; (anEntry = aStream.getNextEntry()) != null;)
			{
				someNames.add(anEntry.getName());
			}
		}
		assertEquals(List.of("p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg"), someNames.stream().sorted().toList());
	}
}

/*
 * Exercises the file helpers the album code relies on, inside a temporary folder under target:
 * finding a file by name pattern, reading an extension, summing sizes, zipping a file list that
 * contains a null, and moving a folder only to a free name. A second test checks the password
 * generator and cipher.
 */
package org.torvaria.pxfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PXFileUtilityTest
{
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder(new File("target"));

	@Test
	public void moveFindSizeAndZipAsTheAlbumCodeUsesThem() throws Exception
	{
		File anAlbum = _folder.newFolder("album");
		File aPhoto = write(new File(anAlbum, "a.jpg"), "12345");
		File aMeta = write(new File(anAlbum, "0a1b_1_1.alb"), "<x/>");
		// The pattern is matched against file names in the folder; the matching File is returned,
		// or null when none matches.
		assertEquals(aMeta, PXFileUtility.fileMatching(anAlbum, ".*_1_1\\.alb"));
		assertNull(PXFileUtility.fileMatching(anAlbum, ".*\\.zip"));
		assertEquals("jpg", PXFileUtility.getExtension(aPhoto));
		// 5 bytes plus 4 bytes gives 9; the null entry adds nothing.
		assertEquals(9, PXFileUtility.getSize(new File[] {aPhoto, null, aMeta}));

		// The null entry is left out, so the archive holds just the two files.
		File anArchive = PXZip.getInstance().zip(null, new File[] {aPhoto, null, aMeta}, new File(_folder.getRoot(), "album.zip"));
		List someNames = new ArrayList();
		try (ZipFile aZip = new ZipFile(anArchive))
		{
			aZip.stream().forEach(e -> someNames.add(e.getName()));
		}
		// Sorted first, because the order of entries in the zip is not what is being checked.
		Collections.sort(someNames);
		assertEquals(List.of("0a1b_1_1.alb", "a.jpg"), someNames);

		File aTrash = _folder.newFolder("trash");
		write(new File(aTrash, "album"), "taken");
		// The target name is already taken by a file, so the move reports false and the album
		// stays where it is.
		assertFalse(PXFileUtility.move(anAlbum, new File(aTrash, "album"), null));
		// Under a free name the move succeeds, the contents arrive, and the source folder is gone.
		assertTrue(PXFileUtility.move(anAlbum, new File(aTrash, "album.1"), null));
		assertTrue(new File(aTrash, "album.1/a.jpg").exists());
		assertFalse(anAlbum.exists());
	}

	@Test
	public void passwordsAreStoredAsDeterministicCipherTexts()
	{
		String aPassword = PXPasswordGenerator.generate(6);
		// Six characters, letters and digits only.
		assertTrue(aPassword.matches("[A-Za-z0-9]{6}"));
		// The same input always gives the same cipher text, which differs from the clear text.
		assertEquals(PXCipher.getCipherText(aPassword), PXCipher.getCipherText(aPassword));
		assertNotEquals(aPassword, PXCipher.getCipherText(aPassword));
		// Inputs differing only in case give different cipher texts.
		assertNotEquals(PXCipher.getCipherText("secret"), PXCipher.getCipherText("Secret"));
	}

	private static File write(File file_, String text_) throws Exception
	{
		Files.write(file_.toPath(), text_.getBytes("UTF-8"));
		return file_;
	}
}

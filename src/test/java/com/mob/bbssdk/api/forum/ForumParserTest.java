/*
 * Calls ForumParser's static helpers directly, with no SDK set-up.
 */
package com.mob.bbssdk.api.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ForumParserTest {

	@Test
	public void filterImagesKeepsImageUrlsAndDotlessOnes() {
		// The jpg with a query, the URL whose only dot is in its query and the gif are kept, in
		// order. The empty string and the .txt are dropped, and a null list gives an empty list,
		// not null.
		ArrayList<String> in = new ArrayList<>(Arrays.asList("http://a/x.jpg?w=1", "", "http://a/img?id=3.5",
				"http://a/file.txt", "http://a/b.gif"));
		assertEquals(Arrays.asList("http://a/x.jpg?w=1", "http://a/img?id=3.5", "http://a/b.gif"),
				ForumParser.filterImages(in));
		assertEquals(0, ForumParser.filterImages(null).size());
	}

	@Test
	public void fileExtensionIsTheLowercasedTextAfterTheLastDot() {
		// Only the text after the last dot counts, lowercased. A trailing dot gives "", while a
		// name with no dot, or null, gives null.
		assertEquals("gz", ForumParser.getFileExtension("a.tar.GZ"));
		assertEquals("", ForumParser.getFileExtension("name."));
		assertNull(ForumParser.getFileExtension("README"));
		assertNull(ForumParser.getFileExtension(null));
	}

	@Test
	public void nickNameFallsBackToUserName() {
		Map<String, Object> map = new HashMap<>();
		map.put("userName", "ann");
		// With no nickName in the map, userName is used as the nickname. emailStatus stays null
		// when the map has no such key.
		assertEquals("ann", ForumParser.parseUser(map).nickName);
		map.put("nickName", "Annie");
		assertEquals("Annie", ForumParser.parseUser(map).nickName);
		assertNull(ForumParser.parseUser(map).emailStatus);
	}
}
